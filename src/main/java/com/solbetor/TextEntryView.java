/*
 * Shows a text-entry prompt: an icon, a title and one editable field, plus a cancel button, all
 * laid out by hand over a tinted background. Load fills the prompt from a server message and
 * decides whether layout must be redone, and onLayout places the children from the measured text
 * widths. The prompt ends either through an editor action, which sends the typed text back, or
 * through the cancel button, which sends an empty cancel reply. Either way it then asks the
 * session's text input handler to close the entry.
 */
package com.solbetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;
import com.solbetor.controller.ClientSession;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.FontServer;

public class TextEntryView extends ViewGroup implements TextView.OnEditorActionListener, View.OnClickListener {

    public EditText m_pEdit = null;
    public TextView m_pTitle = null;
    public ImageView m_pIcon = null;
    public TextEntryButton m_pCancel = null;

    /**
     * Forces onLayout to reposition children even when the view's size has not changed; it is
     * cleared once positions are applied.
     */
    protected boolean m_bNeedLayout = true;

    /**
     * Size seen by the last repositioning onLayout, compared against each new layout to skip
     * unchanged passes.
     */
    protected int m_iDX = 0;
    protected int m_iDY = 0;

    /**
     * Taken from the message in Load and echoed as the first int of the reply, so the server can
     * match the answer to its request.
     */
    int m_iResponderID = 0;
    
    int m_iMinTextWidth = 0;
    int m_iPrefTextWidth = 0;
   
    /**
     * May be null, so every use below is guarded and falls back to the default typeface.
     */
    Typeface m_typeFace = FontServer.GetFont();
    
    public TextEntryView(Context ctx, HLMessage m)
    {
        super(ctx);
        
        m_pTitle = new TextView(ctx);
        if (null != m_typeFace)
        {
        	m_pTitle.setTypeface(m_typeFace);
        }
        m_pTitle.setTextSize(20.0f);
        
        m_pEdit = new EditText(ctx);
        if (null != m_typeFace)
        {
        	m_pEdit.setTypeface(m_typeFace);
        }
        m_pEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        m_pEdit.setOnEditorActionListener(this);
    	// Application type 1 or 2 picks a fixed colour scheme; any other value uses the dark
    	// default, where platform type 1 also darkens the edit field's own background.
    	if (1 == GConnectActivity.s_iApplicationType) 
    	{
            this.setBackgroundColor(0x70000000);
            m_pTitle.setTextColor(0xff10c7d2);
    	}
    	else if(2 == GConnectActivity.s_iApplicationType) 
    	{
           this.setBackgroundColor(0x707f7f7f);
           m_pTitle.setTextColor(0xff000000);
           m_pEdit.setTextColor(0xff000000);
    	}
    	else
   	    {        	
           this.setBackgroundColor(0xdc000000);
           m_pTitle.setTextColor(0xffffffff);
           if(1 == GConnectActivity.s_iPlatformType) 
	    	{
   	    	  m_pEdit.setBackgroundColor(0xdc000000);
	    	}
           m_pEdit.setTextColor(0xffffffff);
   	    }     
        
        m_pTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        addView(m_pTitle);
        addView(m_pEdit);

        
        WindowManager pWM = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        
        DisplayMetrics metrics = new DisplayMetrics();
        
        pWM.getDefaultDisplay().getMetrics(metrics);
        
        // Example: a 1080 x 1920 screen gives 1080 / 8 = 135, then 135 * 4 / 3 = 180 for the
        // cancel button. Dividing first drops the remainder before scaling.
        int iDX = Math.min( metrics.widthPixels, metrics.heightPixels );
        iDX /= 8;
        
        iDX *= 4;
        iDX /= 3;
        
        m_pCancel = new TextEntryButton(ctx,iDX);
        addView(m_pCancel);
        m_pCancel.setOnClickListener(this);
        
        m_pIcon = new ImageView(ctx);
        addView(m_pIcon);
        
        this.setClickable(true);
        
        // Measure the width a 20 character reference string takes in the edit field's font;
        // this is the minimum width of the text column.
        float fAlphaSize = m_pEdit.getTextSize();
        TextPaint pP = new TextPaint();
        if (null != m_typeFace)
        {
        	 pP.setTypeface(m_typeFace);
        }
        pP.setTextSize((float) fAlphaSize);
        Rect tr = new Rect();
        int iReferenceTextLength = 20;
        pP.getTextBounds("12345678901234567890", 0, iReferenceTextLength, tr);
        m_iMinTextWidth = tr.right - tr.left;
    }
    
    public void Load(HLMessage m, ClientSession pCS)
    {
        m_iResponderID = m.getInt();
        String sTitle = m.getString();
        String sText = m.getString();
        int iRFID = m.getInt();
        int iEscFlag = m.getInt();
        int iDX = m.getInt();
        int iDY = m.getInt();

        m_pTitle.setText(sTitle);
        m_pEdit.setText(sText);
        m_pCancel.Load(pCS, iEscFlag, iDX, iDY);
        
        Bitmap pB = TextEntryButton.GetBitmap(iRFID);
        m_pIcon.setImageBitmap(pB);        

        // Measure the size this thing wants to make its text.
        float fAlphaSize = m_pEdit.getTextSize();
        TextPaint pP = new TextPaint();
           if (null != m_typeFace)
        {
        	 pP.setTypeface(m_typeFace);
        }
        pP.setTextSize((float) fAlphaSize);
        Rect tr = new Rect();
        // Checked before the width is overwritten, so a layout is also requested when the previous
        // content was wider than the minimum and the new one may be narrower.
        if(m_iPrefTextWidth > m_iMinTextWidth)
        {
            m_bNeedLayout = true;
        }
        // Two extra "W" characters add a margin of wide glyphs; the end index counts them so the
        // whole padded string is measured.
        pP.getTextBounds(sText + "WW", 0, sText.length() + 2, tr);
        m_iPrefTextWidth = tr.right - tr.left;
        pP.getTextBounds(sTitle + "WW", 0, sTitle.length() + 2, tr);
        m_iPrefTextWidth = Math.max(m_iPrefTextWidth, tr.right - tr.left);
        if(m_iPrefTextWidth > m_iMinTextWidth)
        {
            m_bNeedLayout = true;
        }

        
        if (m_bNeedLayout)
        {
            requestLayout();
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {   
        RectI R0 = new RectI(l, t, r - l, b - t);
        // Children are only repositioned when the size changed or Load flagged new content; other
        // layout passes leave them where they are.
        if(R0.m_iDX != m_iDX || R0.m_iDY != m_iDY || m_bNeedLayout)
        {
            m_iDX = R0.m_iDX;
            m_iDY = R0.m_iDY;
            m_bNeedLayout = false;
            // The top half holds the icon on the left with the title and text field beside it.
            
            RectI R1 = R0.BreakOffTop(R0.m_iDY / 2);
            
            int iReqdTextWidth = m_iMinTextWidth;
            if(m_iPrefTextWidth > iReqdTextWidth)
            {
                iReqdTextWidth = m_iPrefTextWidth;
            }
            // Measured here only to read their heights below; widths come from the calculation
            // that follows.
            m_pEdit.measure(iReqdTextWidth, R1.m_iDY);
            m_pTitle.measure(iReqdTextWidth, R1.m_iDY);
            
            int iFieldHeight = m_pEdit.getMeasuredHeight();
            int iTitleHeight = m_pTitle.getMeasuredHeight();
            
            // The icon starts at twice the field height and is shrunk below to leave room for the
            // text.
            int iImageWidth = 2 * iFieldHeight;
            
            // Example: a 1000 px wide top half, field height 50, minimum 300 and preferred 800:
            // the text gets min(800, 1000 - 150) = 800, and the icon stays min(100, 200 * 90 /
            // 100, 150) = 100.
            if(iReqdTextWidth > m_iMinTextWidth)
            {
                // Wide text yields to the icon and a one-field-height gap, but never drops below
                // the reference minimum.
                iReqdTextWidth = Math.min(iReqdTextWidth,R1.m_iDX -(iImageWidth + iFieldHeight));
                if(iReqdTextWidth < m_iMinTextWidth)
                {
                    iReqdTextWidth = m_iMinTextWidth;
                }
                iImageWidth = Math.min(iImageWidth, (R1.m_iDX - iReqdTextWidth) * 90 / 100);
    
                iImageWidth = Math.min(iImageWidth, iFieldHeight * 3);
            }
            else
            {
                iImageWidth = Math.min(iImageWidth, (R1.m_iDX - iReqdTextWidth) * 90 / 100);
            }
            
            // Center the icon, a gap and the text column horizontally.
            RectI R2 = new RectI(R1);
    
            // Total width is text column, icon and a one-field-height gap between them.
            R2.CenterDownToX(iReqdTextWidth + iImageWidth + iFieldHeight);
    
            RectI R3 = R2.BreakOffLeft(iImageWidth);
    
            R2.BreakOffLeft(iFieldHeight);
    
            // The icon is kept square, iImageWidth on each side, centred vertically in its strip.
            R3.CenterDownToY(iImageWidth);
            
            SetPosition(m_pIcon,R3);
            
            // The column is tall enough for the field plus a two-line title, and at least two
            // field heights.
            R2.CenterDownToY(Math.max(iFieldHeight * 2, iFieldHeight + 2 * iTitleHeight));
    
            RectI R5 = R2.BreakOffTop(iTitleHeight * 2);
            
            SetPosition(m_pTitle,R5);
            m_pTitle.setWidth(R2.m_iDX);
            
            //--Text Field
    
            RectI R6 = R2.BreakOffBottom(iFieldHeight);
            SetPosition(m_pEdit,R6);
            
            int iButtonWidth = m_pCancel.DX(); 
            int iButtonHeight = m_pCancel.DY();
    
            // The cancel button sits 4 px in from the right and top edges at the size it reports.
            RectI R9 = new RectI(r - iButtonWidth - 4 , 4, iButtonWidth, iButtonHeight);
            SetPosition(m_pCancel,R9);
        }
    }

    protected void SetPosition(View pView, RectI R0)
    {
        int x = R0.m_iX;
        int y = R0.m_iY;
        pView.layout(x,y,x + R0.m_iDX, y + R0.m_iDY);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
    {
        // Every listed action, including an unspecified one, submits the text; returning true
        // consumes it so the editor takes no default action.
        if(actionId == EditorInfo.IME_ACTION_DONE || 
                actionId == EditorInfo.IME_ACTION_GO || 
                actionId == EditorInfo.IME_ACTION_NEXT || 
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
        {
            String sText = m_pEdit.getText().toString();
            
            HLMessage msg = new HLMessage((short)0,(short)20208);
            msg.putInt(m_iResponderID);
            msg.putInt(1); // 0 = cancelled, 1 = returned
            msg.putString(sText);
            HLCommunicationServer.instance().sendMessage(msg);
    
            // Closing comes after the reply is sent, so the server gets the text before the prompt
            // goes away.
            HLCommunicationServer.instance().getClientSession().m_TextInputHandler.CancelUserTextEntry();
            return true;        
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        if(v == m_pCancel)
        {
            Dismiss();
        }
    }

    /**
     * Sends the same reply type as a submission, but with status 0 and an empty string, then
     * closes the entry.
     */
    public void Dismiss()
    {
        HLMessage msg = new HLMessage((short)0,(short)20208);
        msg.putInt(m_iResponderID);
        msg.putInt(0); // 0 = cancelled, 1 = returned
        msg.putString("");
        HLCommunicationServer.instance().sendMessage(msg);
        HLCommunicationServer.instance().getClientSession().m_TextInputHandler.CancelUserTextEntry();        
    }
}
