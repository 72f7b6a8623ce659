/*
 * Hosts a single EditText placed at one of two rectangles, chosen by whether the view is wider
 * than tall, and reports the entered text when the user confirms or dismisses. The constructor
 * sets the input type, font, border, a 40-character limit and selection of the initial text;
 * onLayout positions the field; onEditorAction, Commit and Dismiss deliver the result. Depending
 * on the context value, results go directly to TSClientEngine or as an HLMessage carrying the
 * surface id, a status (1 on confirm, 0 on dismiss) and the text.
 */
package baseapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import baseapp.communication.HLMessage;
import baseapp.geometry.RectI;
import baseapp.graphics.Border;
import baseapp.graphics.FontServer;
import baseapp.graphics.TSClientEngine;

public class TextEntryView extends ViewGroup implements TextView.OnEditorActionListener, View.OnClickListener
{
	public TextEntryView( Context p_pContext, String p_sInitialText, RectI p_rLS, RectI p_rPT, int p_iSurfId, int p_iTextType, TEXT_ENTRY_CTX p_eCTX  )
	{
		super( p_pContext );
		m_eCTX = p_eCTX;
		m_typeFace = FontServer.GetFont();
		m_pEdit = new EditText( p_pContext );		
		InitEditText( m_pEdit );
		if ( m_typeFace != null )
		{
			m_pEdit.setTypeface( m_typeFace );
		}
		m_pEdit.setTextAppearance( p_pContext, android.R.style.TextAppearance_Medium );		
		m_pEdit.setTextColor( Color.WHITE );
		
		// The border takes half the portrait rectangle's height and a quarter of that: a height of
		// 80 gives Border(10, 40).
		int iHeight = p_rPT.m_iDY / 2 ;
		
		m_pEdit.setBackground( new Border( iHeight / 4, iHeight ) );
		switch( p_iTextType )
		{
		
		case TextEntryView.TEXT_TYPE_NUMBER:
			m_pEdit.setInputType( InputType.TYPE_CLASS_NUMBER );
			break;
		case TextEntryView.TEXT_TYPE_PHONE_NUMBER:
			m_pEdit.setInputType( InputType.TYPE_CLASS_PHONE );
			break;
		case TextEntryView.TEXT_TYPE_EMAIL:
			m_pEdit.setInputType( InputType.TYPE_CLASS_TEXT
				       | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
			break;
		case TextEntryView.TEXT_TYPE_PASSWORD:
			m_pEdit.setInputType( InputType.TYPE_CLASS_TEXT
	                 | InputType.TYPE_TEXT_VARIATION_PASSWORD ); 
			break;
		// TEXT_TYPE_DEFAULT and any unknown value fall back to plain text.
		default:
			m_pEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}		
		
		m_pEdit.setOnEditorActionListener( this );
		m_pEdit.setText( p_sInitialText );
		m_rLS = p_rLS;
		m_rPT = p_rPT;
		m_iSurfId = p_iSurfId;
		this.setBackgroundColor( Color.TRANSPARENT );
    
		InputFilter[] pFilters = new InputFilter[1];
		pFilters[0] = new InputFilter.LengthFilter( 40 );
        m_pEdit.setFilters( pFilters );
        // Posting delays the selection until after the text is set and the field is attached, so
        // all of the initial text is selected.
        m_pEdit.post( new Runnable( ) 
        {
			public void run() 
			{
				m_pEdit.setSelection( 0, m_pEdit.getText().length() );
			}
		});
        this.addView( m_pEdit );
	}
	
	@Override
	protected void onLayout( boolean p_bChanged, int p_iLeft, int p_iTop, int p_iRight, int p_iBottom) 
	{
		RectI rDim = new RectI( p_iLeft, p_iTop, p_iRight - p_iLeft, p_iBottom - p_iTop );

		// Positioning is redone only when the size changes or on the first pass, which
		// m_bNeedLayout forces.
		if (( rDim.m_iDX != m_iDX) || ( rDim.m_iDY != m_iDY ) || ( m_bNeedLayout ) )
		{
			m_iDX = rDim.m_iDX;
			m_iDY = rDim.m_iDY;
			m_bNeedLayout = false;
			
			RectI rTarget;
			if ( m_iDX > m_iDY ) 
				rTarget = m_rLS;
			else
				rTarget = m_rPT;
			
			int iX = 0;
			m_pEdit.measure( rTarget.m_iDX, rTarget.m_iDY );
			int iActualDX = m_pEdit.getMeasuredWidth();
			int iActualDY = m_pEdit.getMeasuredHeight();
			// A wider field grows around the target's centre, capped at the view width and clamped
			// inside it: target x 100, width 200, measured 260 in a 1000-wide view gives diff 60
			// and x 70. The rectangle is changed in place, so later layouts start from the
			// adjusted values.
			if ( iActualDX > rTarget.m_iDX )
			{
				iActualDX = Math.min( iActualDX, m_iDX );
				int iDiff = iActualDX - rTarget.m_iDX;
				iX = rTarget.m_iX - ( iDiff / 2 );
				iX = Math.max( 0, iX );
				iX = Math.min( iX, m_iDX - iActualDX );
				rTarget.m_iX = iX;
				rTarget.m_iDX = iActualDX;
			}
			// A taller field grows equally up and down, without clamping.
			if ( iActualDY > rTarget.m_iDY  )
			{
				int iDiff = iActualDY - rTarget.m_iDY;
				rTarget.m_iY = rTarget.m_iY - iDiff / 2;
				rTarget.m_iDY = iActualDY;
			}

			SetPosition( m_pEdit, rTarget );
		}
	}
	protected void SetPosition( View p_pView, RectI p_rPosition )
	{
		p_pView.layout( p_rPosition.m_iX, p_rPosition.m_iY, p_rPosition.m_iX + p_rPosition.m_iDX, p_rPosition.m_iY + p_rPosition.m_iDY );
	}
	
	
	@Override
	public void onClick(View p_pButton) 
	{
		
		
	}

	/**
	 * Reports through TSClientEngine with status 1 regardless of the context.
	 */
	public void Commit()
	{
		TSClientEngine.HandleTextInputResult( 1, m_pEdit.getText().toString(), m_iSurfId );
	}
	
	@Override
	public boolean onEditorAction(TextView p_pTextView, int p_iActionId, KeyEvent p_pEvent) 
	{
		boolean bHandled = false;
		// Each listed action confirms the entry; other action ids return false so the default
		// handling runs.
		switch ( p_iActionId )
		{
		case EditorInfo.IME_ACTION_UNSPECIFIED:
		case EditorInfo.IME_ACTION_DONE:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_GO:		   	
			bHandled = true;
			String sResult = m_pEdit.getText().toString();

			if ( m_eCTX == TEXT_ENTRY_CTX.TEXT_ENTRY_CTX_2 )
			{
				TSClientEngine.HandleTextInputResult( 1, sResult, m_iSurfId );
			}
			else
			{
				HLMessage pMessage = new HLMessage( (short) 0, (short) 20208 );
				pMessage.putInt( m_iSurfId );
				pMessage.putInt( 1 );
				pMessage.putString( sResult );
				pMessage.Send();
			}
		
		
			GViewerActivity.g_pInstance.CancelUserTextEntry();
			break;
		}
		return bHandled;
	}
	
	/**
	 * Reports status 0 with an empty string; the entry is cancelled before the engine call in
	 * context 2 and after the message is sent otherwise.
	 */
	public void Dismiss()
	{
		if ( m_eCTX == TEXT_ENTRY_CTX.TEXT_ENTRY_CTX_2 )
		{
			GViewerActivity.g_pInstance.CancelUserTextEntry();
			TSClientEngine.HandleTextInputResult( 0, "", m_iSurfId );
		}
		else
		{
			HLMessage pMessage = new HLMessage( (short) 0, (short) 20208 );
			pMessage.putInt( m_iSurfId );
			pMessage.putInt( 0 );
			pMessage.putString( "" );
			pMessage.Send();
			GViewerActivity.g_pInstance.CancelUserTextEntry();
		}
	}
	
	/**
	 * GO is the keyboard action, which onEditorAction accepts as confirmation.
	 */
	protected void InitEditText( EditText p_pEditText )
	{
		m_pEdit.setPrivateImeOptions( "nm" );
		m_pEdit.setImeOptions( EditorInfo.IME_ACTION_GO );
		
	}
	
	public TEXT_ENTRY_CTX TextEntryCTX()
	{
		return m_eCTX;
	}
	
	public enum TEXT_ENTRY_CTX
	{
		TEXT_ENTRY_CTX_1,
		TEXT_ENTRY_CTX_2
	}
	 public EditText m_pEdit = null;
	 int m_iMinTextWidth = 0;
	 int m_iPrefTextWidth = 0;
	 RectI m_rLS;
	 RectI m_rPT;

	 Typeface m_typeFace = null;
 	 protected boolean m_bNeedLayout = true;
 	 protected int m_iDX = 0;
 	 protected int m_iDY = 0;
 	 int m_iSurfId = 0;
 	 TEXT_ENTRY_CTX m_eCTX;
 	 
 	 /**
 	  * Values accepted as p_iTextType by the constructor.
 	  */
 	 final static int TEXT_TYPE_DEFAULT = 0;
 	 final static int TEXT_TYPE_NUMBER = 1;
 	 final static int TEXT_TYPE_PHONE_NUMBER = 2;
 	 final static int TEXT_TYPE_EMAIL = 3;
 	 final static int TEXT_TYPE_PASSWORD = 4;
}
