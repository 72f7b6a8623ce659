/*
 * Hosts a single WebView as an overlay whose position comes from a server message. Load reads two
 * rectangles, a URL and three trailing ints, asks for layout and starts loading the URL; onLayout
 * then places the WebView at the first rectangle. Dismiss sends a reply carrying a single zero and
 * asks the session's web control handler to close the view.
 */
package com.solbetor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;
import com.solbetor.controller.ClientSession;
import com.solbetor.geometry.RectI;

public class WebViewOverlay extends ViewGroup implements View.OnClickListener {
    public WebView m_pWebView = null;

    /**
     * Forces the first onLayout to place the WebView even if the size looks unchanged.
     */
    protected boolean m_bNeedLayout = true;

    protected int m_iDX = 0;
    protected int m_iDY = 0;

    int m_iResponderID = 0;

    int m_iMinTextWidth = 0;
    int m_iPrefTextWidth = 0;

    /**
     * Null until Load runs; onLayout positions the WebView with it, so Load must precede the first
     * layout that repositions children.
     */
    RectI m_R0 = null;
    RectI m_R1 = null;

    public WebViewOverlay(Context ctx)
    {
        super(ctx);

        m_pWebView = new WebView(ctx);
        addView(m_pWebView);

        WindowManager pWM = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        pWM.getDefaultDisplay().getMetrics(metrics);

        int iDX = Math.min(metrics.widthPixels, metrics.heightPixels);
        iDX /= 10;

        iDX *= 4;
        iDX /= 3;

        // The true argument clears disk files as well as the in-memory cache, so each overlay
        // starts without cached pages.
        m_pWebView.clearCache(true);
        m_pWebView.getSettings().setJavaScriptEnabled(true);
        m_pWebView.getSettings().setDomStorageEnabled(true);
        // Installing a client, even one with no overrides, keeps link navigation inside this
        // WebView.
        m_pWebView.setWebViewClient(new ELANWebViewClient());

    }

    public void Load(HLMessage m, ClientSession pCS)
    {
        m_R0 = m.getRect();
        m_R1 = m.getRect();
        String url = m.getString();
        // Read only to advance past them, so the message is consumed in its expected order.
        m.getInt();
        m.getInt();
        m.getInt();

        if (m_bNeedLayout)
        {
            requestLayout();
        }

        System.out.print(" Webviewoverlay loadurl url=" + url);
        m_pWebView.loadUrl(url);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        RectI R0 = new RectI(l, t, r - l, b - t);
        // The WebView is repositioned only on a size change or the first pass; its bounds come
        // from the message, not from the overlay's own size.
        if (R0.m_iDX != m_iDX || R0.m_iDY != m_iDY || m_bNeedLayout)
        {
            m_iDX = R0.m_iDX;
            m_iDY = R0.m_iDY;
            m_bNeedLayout = false;

            SetPosition(m_pWebView, m_R0);
        }
    }

    protected void SetPosition(View pView, RectI R0)
    {
        int x = R0.m_iX;
        int y = R0.m_iY;
        pView.layout(x, y, x + R0.m_iDX, y + R0.m_iDY);
    }

    @Override
    public void onClick(View v)
    {

    }

    public void Dismiss()
    {

        HLMessage msg = new HLMessage((short) 0, (short) 20232);
        msg.putInt(0);
        HLCommunicationServer.instance().sendMessage(msg);
        HLCommunicationServer.instance().getClientSession().m_WebCtrlHandler
                .CancelWebView();
    }

    public class ELANWebViewClient extends WebViewClient {

    }

}
