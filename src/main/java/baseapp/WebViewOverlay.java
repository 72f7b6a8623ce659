/*
 * Shows a web page in a WebView placed at a rectangle received in a message, and sends a message
 * back when closed. The constructor enables JavaScript and DOM storage and clears the cache. Load
 * reads the placement and URL from an HLMessage and starts loading, onLayout positions the WebView
 * at that rectangle, and Dismiss notifies the sender and cancels the view through the session's
 * web control handler.
 */
package baseapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import baseapp.communication.HLMessage;
import baseapp.controller.ClientSession;
import baseapp.geometry.RectI;

public class WebViewOverlay extends ViewGroup implements View.OnClickListener
{
	
	public WebViewOverlay( Context p_pContext )
	{
		super( p_pContext );
		m_pWebView = new WebView( p_pContext );
		addView( m_pWebView );
		WindowManager pWindowManager = (WindowManager)p_pContext.getSystemService(Context.WINDOW_SERVICE);        
		DisplayMetrics metrics = new DisplayMetrics();
		pWindowManager.getDefaultDisplay().getMetrics( metrics );
        int iMinDimen = Math.min( metrics.widthPixels, metrics.heightPixels );
        int iButtonHeight = ( ( iMinDimen / 10 ) * 4 ) / 3;
        m_pWebView.clearCache( true );
        m_pWebView.getSettings().setJavaScriptEnabled( true);
        m_pWebView.getSettings().setDomStorageEnabled( true );
        m_pWebView.setWebViewClient( new ELANWebViewClient() );
	}
	
	/**
	 * Setting a WebViewClient, even one with no overrides, makes links load inside this WebView
	 * rather than being handed to another app.
	 */
	public class ELANWebViewClient extends WebViewClient 
	{ 
	}
	
	
	/**
	 * Fields are read in the order the message carries them, two rectangles, the URL, a duration
	 * and two ids, so the reads must keep this order; the first rectangle decides placement in
	 * onLayout.
	 */
	public void Load( HLMessage p_pMessage, ClientSession p_pByebyeTarget )
	{
		m_R0 = p_pMessage.getRect();
		m_R1 = p_pMessage.getRect();
		String url = p_pMessage.getString();
		int iDuration = p_pMessage.getInt();
		int iGrandParentId = p_pMessage.getInt();
		int iParentId = p_pMessage.getInt();

		if( m_bNeedLayout )
		{
			requestLayout();
		}
		System.out.print(" Webviewoverlay loadurl url=" + url);
		m_pWebView.loadUrl( url );
	}
	
	@Override
	protected void onLayout(boolean p_bChanged, int p_iLeft, int p_iTop, int p_iRight, int p_iBottom) 
	{
		RectI rDim = new RectI( p_iLeft, p_iTop, p_iRight - p_iLeft, p_iBottom - p_iTop );

		// The WebView is placed at m_R0 in this group's coordinates at first layout and again
		// whenever the size changes.
		if ( ( rDim.m_iDX != m_iDX ) || ( rDim.m_iDY != m_iDY ) || ( m_bNeedLayout ) )
		{
			m_iDX = rDim.m_iDX;
			m_iDY = rDim.m_iDY;
			m_bNeedLayout = false;
			RectI r = m_R0;
			SetPosition( m_pWebView, r );
		}
	}
	
	@Override
	public void onClick( View v )
	{
	}
	
	protected void SetPosition( View p_pView, RectI p_rPosition )
	{
		p_pView.layout( p_rPosition.m_iX, p_rPosition.m_iY, p_rPosition.m_iX + p_rPosition.m_iDX, p_rPosition.m_iY + p_rPosition.m_iDY );
	}
	
	
	/**
	 * Sends a message carrying 0, then asks the session's web control handler to cancel the
	 * overlay.
	 */
	public void Dismiss()
	{
        HLMessage pMessage = new HLMessage( (short) 0, (short) 20232 );
        pMessage.putInt( 0 );
        pMessage.Send();
        GViewerActivity.g_pSession.m_WebCtrlHandler.CancelWebView();
	}
	int m_iResponderID = 0;
	public WebView m_pWebView = null;
	
	 int m_iMinTextWidth = 0;
	 int m_iPrefTextWidth = 0;
	 RectI m_R0 = null;
	 RectI m_R1 = null;

 	 protected boolean m_bNeedLayout = true;
 	 protected int m_iDX = 0;
 	 protected int m_iDY = 0;

}
