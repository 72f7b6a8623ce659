/*
 * Renders a text string as an OpenGL textured quad. When the text, its size or the orientation
 * changes, RenderThis measures the string with a TextPaint and draws it into an alpha-only bitmap,
 * on one line or through a StaticLayout for embedded newlines or word wrap. It uploads that bitmap
 * as a texture and builds a vertex buffer placed within the surface rectangle by getOutputRect.
 * Later frames reuse the cached texture and buffer and tint them with m_iColor through the shared
 * alpha-only shader. SetSurfaceProps, SetPosition and OnGLContextLost set m_needsReCalc to force
 * the next rebuild.
 */
package com.solbetor.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.shaders.Shader_AlphaOnly;

import java.nio.FloatBuffer;

public class CSurfText extends CSurf
{
	/**
	 * Bit flags combined in m_iFormat; the horizontal bits choose layout alignment and x offset,
	 * and the vertical bits are masked with HL_VFLAGS in getOutputRect.
	 */
	public static final int HL_HLEFT		= 0x01;
	public static final int HL_HCENTER		= 0x02;
	public static final int HL_HRIGHT		= 0x04;
	public static final int HL_VBOTTOM		= 0x08;
	public static final int HL_VCENTER		= 0x10;
	public static final int HL_VTOP			= 0x20;
	public static final int HL_VFLAGS		= HL_VBOTTOM | HL_VCENTER | HL_VTOP;

	/**
	 * Length of the shared font size cache, so only requested sizes 1 to MAX_FONT_MAP-1 are
	 * cached.
	 */
	public static final int MAX_FONT_MAP 	= 200;
	
	private String m_sText						= "";
	private int m_iFontSize;
	/**
	 * Size actually given to TextPaint, derived from m_iFontSize by GetCorrectedFontSize.
	 */
	private int m_iCorrectedFontSize;
	private int m_iFormat;
	private int m_iColor;
	/**
	 * 0 ellipsizes at the end, 1 word wraps, and any other value is logged and ellipsized.
	 */
	private int m_iTruncateMethod;
	/**
	 * Caps wrapped lines only when positive.
	 */
	private int m_iMaxLines;
    private FloatBuffer[] m_OutputVertices	= new FloatBuffer[2];
    private int[] m_GLVtxID					= null;
    private int[] m_GLTexID					= null;
    /**
     * Orientation the cached texture was built for; -1 matches no orientation index before the
     * first build.
     */
    private int m_currentOrientation		= -1;
    private boolean m_needsReCalc			= true;

    /**
     * Shared by all instances and allocated lazily; an entry of 0 means that size is not computed
     * yet.
     */
    private static int[] g_FontSizeMap = null;

	public CSurfText(CSurf pParent, int iID, RectI rectLandscape, RectI rectPortrait)
	{
		super(pParent, iID, rectLandscape, rectPortrait);

		m_iID = iID;
		m_iState	|= STATE_X_ALIGN_ADJUSTABLE;
	}

	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{
		// Each vertex holds 2 texture floats at byte 0 and 3 position floats at byte 8, so the
		// stride is 5 floats of 4 bytes, 20 bytes.
		int iStride = (3 + 2) * 4;

		// Each orientation has its own rectangle in m_Position, so switching orientation needs a
		// new texture and vertex buffer.
		if(m_needsReCalc || m_currentOrientation != orientation)
		{
			TextPaint p = new TextPaint();
			p.setAlpha(255);
			p.setTextSize(m_iCorrectedFontSize);
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.LEFT);
			// Glyphs go into an ALPHA_8 bitmap, so only coverage survives; the visible color comes
			// from the shader at draw time.
			p.setColor(0xffffffff);

			Rect rect = new Rect();
			p.getTextBounds(m_sText, 0, m_sText.length(), rect);

			// Line height is rounded to the nearest pixel, e.g. spacing 23.6 gives 24, and the
			// text is never shorter than one line.
			int iLineSize		= (int)(p.getFontSpacing() + 0.5f);
			int iTextHeight 	= Math.max(iLineSize, rect.bottom-rect.top+1);
			int iTextWidth		= rect.right-rect.left+1;

			m_currentOrientation = orientation;
			m_needsReCalc = false;
			CharSequence paintChars = m_sText;

			StaticLayout sl = null;

			m_GLVtxID	= GL_Factory.DeleteVertexBuffer(m_GLVtxID);

			//
			// Multiline text is laid out with a StaticLayout to determine
			// how many lines will be needed.
			//
			if(m_sText.indexOf('\n') >= 0)
			{
				Layout.Alignment layoutAlign = Layout.Alignment.ALIGN_CENTER;

				SpannableString s = new SpannableString(m_sText);
				
				if((m_iFormat & HL_HLEFT) != 0)
					layoutAlign = Layout.Alignment.ALIGN_NORMAL;
				else if((m_iFormat & HL_HRIGHT) != 0)
					layoutAlign = Layout.Alignment.ALIGN_OPPOSITE;
				 
				// Width becomes the widest line and height the line count times the line height,
				// e.g. 3 lines at 24 px give 72.
				iTextWidth	= (int)StaticLayout.getDesiredWidth(s, p);
				sl 			= new StaticLayout(s, p, iTextWidth, layoutAlign, 1, 0, false);
				iTextHeight = sl.getLineCount() * iLineSize;
				
			}

			// Text is only cut or wrapped when wider than the surface, and its width is then
			// clamped to the surface width.
			if(m_Position[orientation].m_iDX < iTextWidth)
			{
				iTextWidth = m_Position[orientation].m_iDX;

				if(m_iTruncateMethod == 0)		// truncate at end
				{
					// A multiline layout already built is kept and is cut to the clamped width by
					// the clip rectangle when drawn.
					if(sl == null)
						paintChars = TextUtils.ellipsize(paintChars, p, iTextWidth, TextUtils.TruncateAt.END);
				}
				else if(m_iTruncateMethod == 1)	// word wrap
				{
					Layout.Alignment layoutAlign = Layout.Alignment.ALIGN_CENTER;

					SpannableString s = new SpannableString(m_sText);
					
					if((m_iFormat & HL_HLEFT) != 0)
						layoutAlign = Layout.Alignment.ALIGN_NORMAL;
					else if((m_iFormat & HL_HRIGHT) != 0)
						layoutAlign = Layout.Alignment.ALIGN_OPPOSITE;
					 
				 	sl = new StaticLayout(s, p, iTextWidth, layoutAlign, 1, 0, false);
					int iNLines = sl.getLineCount();

					iNLines = Math.min(iNLines, m_Position[orientation].m_iDY / iLineSize);
					iNLines = Math.max(iNLines, 1);

					if(m_iMaxLines > 0)
						iNLines = Math.min(iNLines, m_iMaxLines);

					iTextHeight = iNLines * iLineSize;	
				}
				else
				{
					System.out.println("UNKNOWN TRUNCATE METHOD:" + m_iTruncateMethod);
					paintChars = TextUtils.ellipsize(paintChars, p, iTextWidth, TextUtils.TruncateAt.END);
				}
			}

			// fDX and fDY below are the fractions of this bitmap the text covers, e.g. width 100
			// in a 128 wide image gives 0.78.
			int iImageHeight	= GL_Factory.pow2(iTextHeight);
			int iImageWidth		= GL_Factory.pow2(iTextWidth);

			Bitmap bmp = Bitmap.createBitmap(iImageWidth, iImageHeight, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(bmp);

            // The baseline sits one descent above the bottom, and shifting by -rect.left puts the
            // leftmost glyph pixel at x 0.
            if(sl == null)
            	canvas.drawText(paintChars, 0, paintChars.length() , -rect.left, iTextHeight-p.descent(), p);
            else
            {
            	// Clipping drops layout lines beyond the limited line count and pixels beyond the
            	// clamped width.
            	canvas.clipRect(new Rect(0, 0, iTextWidth, iTextHeight));
            	sl.draw(canvas);
            }

			m_GLVtxID = new int[1];

			float fDX = (float)iTextWidth / (float)iImageWidth;
			float fDY = (float)iTextHeight / (float)iImageHeight;

			RectI rOut = getOutputRect(iTextWidth, iTextHeight, m_Position[orientation], m_iFormat);
			m_GLVtxID[0] = GL_Factory.createVertexBuffer(null, fDX, fDY, rOut);

			// The old texture is freed here, just before its replacement is generated.
			m_GLTexID		= GL_Factory.DeleteTexture(m_GLTexID);
			m_GLTexID = new int[1];
			GLES20.glGenTextures(1, m_GLTexID, 0);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_GLTexID[0]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
			bmp.recycle();	// we're done with bitmap now
		}

		// Nothing is drawn until both GL objects exist.
		if(m_GLTexID != null && m_GLVtxID != null)
		{
			Shader_AlphaOnly pShader = Shader_AlphaOnly.g_pInstance;
	        pShader.Init(m_iColor, iAlpha);

		    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_GLTexID[0]);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[0]);

	        GLES20.glEnable(GLES20.GL_BLEND);
		    // GL_ONE for the source means the shader output is expected to be premultiplied by
		    // alpha.
		    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

	        GLES20.glVertexAttribPointer(pShader.m_VtxHandle, 3, GLES20.GL_FLOAT, false, iStride, 8);
			GLES20.glVertexAttribPointer(pShader.m_TexHandle, 2, GLES20.GL_FLOAT, false, iStride, 0);

			GLES20.glEnableVertexAttribArray(pShader.m_VtxHandle);
			GLES20.glEnableVertexAttribArray(pShader.m_TexHandle);

			GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);
			// Four strip vertices make one quad.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	/**
	 * The old size is read before super.SetPosition so the new rect can be compared with it; a
	 * change in the other orientation needs no flag because the orientation mismatch in RenderThis
	 * already forces a rebuild.
	 */
	@Override
	public boolean SetPosition(RectI rect, int iOrientation, POSITION_CONTEXT ctx)
	{
        int iDX = m_Position[iOrientation].m_iDX;
        int iDY = m_Position[iOrientation].m_iDY;

		boolean bReturn =  super.SetPosition(rect, iOrientation, ctx);

		if(rect.m_iDX != iDX || rect.m_iDY != iDY)
		{
			if(iOrientation == m_currentOrientation)
			{
				m_needsReCalc = true;
		    	m_OutputVertices[iOrientation] 	= null;
			}
		}

		return bReturn;
	}

	/**
	 * Fields must be read in this order after the base class has read its part: string, color,
	 * then one byte each for font size, format, truncate method and max lines. A slave in x
	 * alignment marks its parent dirty for both orientations, since its text width may change.
	 */
	@Override
	public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags)
	{
		super.SetSurfaceProps(pMSG, iFormatFlags);

		m_sText				= pMSG.getString();
		m_iColor			= pMSG.getColor();

		m_iFontSize			= pMSG.getIntFromByte();
		m_iFormat			= pMSG.getIntFromByte();

		m_iTruncateMethod	= pMSG.getIntFromByte();
		m_iMaxLines			= pMSG.getIntFromByte();

		m_iCorrectedFontSize = GetCorrectedFontSize(m_iFontSize);

		if((m_iState & CSurf.STATE_X_ALIGN_SLAVE) != 0)
		{
			m_pParent.m_iState |= CSurf.STATE_X_ALIGN_DIRTY_0;
			m_pParent.m_iState |= CSurf.STATE_X_ALIGN_DIRTY_1;
		}
		
    	m_needsReCalc = true;
	}

	/**
	 * GL names from a lost context are invalid, so they are dropped without deleting and a rebuild
	 * is forced.
	 */
	@Override
	public void OnGLContextLost()
	{
		m_GLVtxID	= null;
		m_GLTexID	= null;
		m_needsReCalc = true;

		super.OnGLContextLost();
	}

	@Override
	public void OnDelete()
	{
		m_GLVtxID = GL_Factory.DeleteVertexBuffer(m_GLVtxID);
		m_GLTexID = GL_Factory.DeleteTexture(m_GLTexID);
	}
	
	/**
	 * Single-line glyph bounds width at the corrected size; orientation and newlines are not
	 * considered.
	 */
	public int PreferredSizeDX(int iOrientation)
	{
		TextPaint p = new TextPaint();
		p.setAlpha(255);
		p.setTextSize(m_iCorrectedFontSize);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		Rect rect = new Rect();
		p.getTextBounds(m_sText, 0, m_sText.length(), rect);

		return rect.right-rect.left+1;
	}
	
	/**
	 * For word wrap the height comes from a StaticLayout at the given width; other methods defer
	 * to the base class.
	 */
	public int PreferredSizeDY(int iOrientation, int iWidth)
	{
		int height;
		
		if(m_iTruncateMethod == 1)
		{
			TextPaint		paint	= new TextPaint();
		
			paint.setTextSize(m_iCorrectedFontSize);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);		
		
			SpannableString s = new SpannableString(m_sText);
			StaticLayout sLayout = new StaticLayout(s, paint, iWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			
			height = sLayout.getHeight();
		}
		else
		{
			height = super.PreferredSizeDY(iOrientation, iWidth);
		}
		
		return height;
	}
	
	/**
	 * Steps the text size down by 1 from iSize until the rounded font spacing is no more than
	 * iSize or the size reaches 5; e.g. if a request of 20 has spacing 23, and size 17 has spacing
	 * 20, the result is 17.
	 */
	public static int GetCorrectedFontSize(int iSize)
	{
		int iCorrectedSize;
		
		if(g_FontSizeMap == null)
		{
			g_FontSizeMap = new int[MAX_FONT_MAP];
			
			for(int i = 0; i < MAX_FONT_MAP; i++)
			{
				g_FontSizeMap[i] = 0;
			}
		}

		if(iSize > 0 && iSize < MAX_FONT_MAP && g_FontSizeMap[iSize] != 0)
		{
			iCorrectedSize = g_FontSizeMap[iSize]; 
		}
		else
		{
			TextPaint p 			= new TextPaint();
			
			p.setAlpha(255);
			
			iCorrectedSize = iSize;
			p.setTextSize(iCorrectedSize);
			
			int iLineSize		= (int)(p.getFontSpacing() + 0.5f);
			
			while(iLineSize > iSize && iCorrectedSize > 5)
			{
				iCorrectedSize--;
				p.setTextSize(iCorrectedSize);
				iLineSize = (int)(p.getFontSpacing() + 0.5f);
			}
			
			if(iSize > 0 && iSize < 200)
				g_FontSizeMap[iSize] = iCorrectedSize;
		}
		
		return iCorrectedSize;
	}
	
	/**
	 * Places the text rectangle inside the surface in local coordinates: left by default, HCENTER
	 * wins over HRIGHT, and vertical centering is used for HL_VCENTER, no bits or several bits.
	 * E.g. surface 100x40, text 60x24 with HL_HCENTER|HL_VBOTTOM gives x 20, y 16.
	 */
	protected static RectI getOutputRect(int iTextW, int iTextH, RectI surfRect, int iFormat)
	{
		int x1 = 0;
		int y1 = 0;

		// defaults to Left
		int iDw = surfRect.m_iDX - iTextW;

		// center, 
		if((iFormat & HL_HCENTER) != 0)
		{	
			x1 += iDw/2;
		}
		// right
		else if((iFormat & HL_HRIGHT) != 0)
		{	
			x1 += iDw;
		}

		int iDh = surfRect.m_iDY - iTextH;
		
		// vertical
		switch(iFormat & HL_VFLAGS)
		{
		case HL_VBOTTOM:	y1 += iDh;
							break;
		case HL_VTOP:		break;

		case HL_VCENTER:
		default:			y1 += iDh/2;
		}

		return new RectI(x1, y1, iTextW, iTextH);
	}

}
