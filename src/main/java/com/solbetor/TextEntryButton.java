/*
 * An ImageButton that shows an engine-supplied image, decoded from bytes and scaled to fit the
 * button's height.
 */
package com.solbetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageButton;

import com.solbetor.controller.ClientSession;
import com.solbetor.graphics.TSClientEngine;

public class TextEntryButton extends ImageButton
{
	int m_iDX = 128;
	int m_iDY = 128;
	
	public TextEntryButton(Context context, int iDX)
	{
		super(context);
		m_iDX = iDX;
		// The height is three quarters of the width; for example, a width of 200 gives 150.
		m_iDY = (m_iDX * 3) / 4;
	}
	
	/**
	 * Shows nothing when GetBitmap has no bitmap for iStandard.
	 */
	public void Load(ClientSession cs, int iStandard, int iDX, int iDY)
	{
		final Bitmap bmp0 = GetBitmap(iStandard);
		if (bmp0 == null)
			return;
		// The image is sized to 75% of the button height, with its width kept in proportion. For
		// example, a height of 150 gives 112, and a 64x32 bitmap then scales to 224 wide.
		int iDY1 = (m_iDY * 75) / 100;
		int iDX1 = (iDY1 * bmp0.getWidth()) / bmp0.getHeight();
		final Bitmap bmp1 = Bitmap.createScaledBitmap(bmp0, iDX1, iDY1, false);
		setImageBitmap(bmp1);
    }
	
	protected int DX() { return m_iDX; }
	protected int DY() { return m_iDY; }
	
    /**
     * Returns null when the engine has no bytes for the number, or when BitmapFactory cannot
     * decode them.
     */
    public static Bitmap GetBitmap(int iBitmapNumber)
    {
    	final byte [] bytes = TSClientEngine.GetImageResource(iBitmapNumber);
        if (bytes != null)
        {
			BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDither = false;
            o.inPurgeable = true;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            // NOT scaling
            o.inSampleSize = 1;
    		final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);            
            return bitmap;
        }
        
        return null;
    }
    
}
