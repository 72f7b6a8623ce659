/*
 * Image button whose height is three quarters of its given width, showing a bitmap decoded from an
 * engine image resource and scaled to fit that height while keeping its aspect ratio.
 */
package baseapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageButton;

import baseapp.controller.ClientSession;
import baseapp.graphics.TSClientEngine;

public class TextEntryButton extends ImageButton
{
	
	public TextEntryButton( Context p_pContext, int p_iDX )
	{
		super( p_pContext );
		m_iDX = p_iDX;
		m_iDY = ( p_iDX * 3 ) / 4;
		
	}
	public void Load( ClientSession p_pSession, int p_iOrgX, int p_iOrgY, int p_iImageID )
	{
		Bitmap pBitmap = GetBitmap( p_iImageID );
		if ( pBitmap == null )
			return;
		// For width 200, m_iDY is 150, the height is 75 * 150 / 100 = 112, and a 64x32 bitmap
		// becomes 112 * 64 / 32 = 224 wide.
		int iHeight = ( 75 * m_iDY ) / 100;
		int iWidth = ( iHeight * pBitmap.getWidth() ) / pBitmap.getHeight();
		this.setImageBitmap( Bitmap.createScaledBitmap( pBitmap, iWidth, iHeight, false ) );
	}

	public static Bitmap GetBitmap( int p_iImageID )
	{
		Bitmap pBitmap = null;
		byte[] ba = TSClientEngine.GetImageResource( p_iImageID );
		// The result is null when the engine has no bytes for the id or when decoding fails.
		if ( ba != null )
		{
		    BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false; //Disable Dithering mode
			options.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1;
			pBitmap = BitmapFactory.decodeByteArray( ba, 0, ba.length, options );
		}
		return pBitmap;
	}
	protected int DX()
	{
		return m_iDX;
	}
	protected int DY()
	{
 		return m_iDY;
	}

	int m_iDX;
	int m_iDY = 128;
}
