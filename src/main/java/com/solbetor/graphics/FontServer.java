/*
 * Measures and draws text for an OpenGL ES 2.0 display using Android's text classes. SetFontName
 * loads an asset typeface into shared static state, which every measuring and drawing method reads
 * through GetTypeFace; when no typeface is loaded the paint's default is used.
 * GetCorrectedFontSize maps a requested line height to a paint text size whose font spacing fits
 * it, caching results per height, and GetTextExtent, MaxCharsInLine and CreateGLDIB all size their
 * paint through it. CreateGLDIB draws the string into an alpha-only bitmap, uploads it as a GL
 * texture and returns the texture id and dimensions, packed as ints by Pack.
 */
package com.solbetor.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.solbetor.GConnectActivity;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.system.ByteHelper;

public class FontServer 
{
	/**
	 * These flags are combined into CreateGLDIB's iAlignment, which only tests HL_HLEFT and
	 * HL_HRIGHT; a value with neither set lays out multiline text centred.
	 */
	public static final int HL_HLEFT  		= 0x0001;  // align on left in X
	public static final int HL_HCENTER 	= 0x0002;  // center in X
	public static final int HL_HRIGHT     	= 0x0004;  // align on right in X
	public static final int HL_VFLAGS     	= 0x0038;	// mask for following Y
	public static final int HL_VBOTTOM    	= 0x0008;
	public static final int HL_VCENTER    	= 0x0010;
	public static final int HL_VTOP       	= 0x0020;

	// default rendering mode for text on opengl (native or android)
	public enum TEXT_RENDER_MODE
	{
		TEXT_RENDER_MODE_ANDROID,
		TEXT_RENDER_MODE_NATIVE
	}

	static public TEXT_RENDER_MODE				g_eRenderMode = TEXT_RENDER_MODE.TEXT_RENDER_MODE_ANDROID;

	protected static String 	m_szFontName;
	protected static Typeface	m_pFont; 

	public static 	Typeface GetFont()
	{
		return m_pFont;
	}

	/**
	 * Cache indexed by requested height 1..MAX_FONT_MAP-1 that holds the corrected text size,
	 * where 0 marks an entry not yet computed; it is created on the first GetCorrectedFontSize
	 * call.
	 */
	private static int[] g_FontSizeMap = null;
	private static Typeface	g_typeFace = null; 

	static public void SetTypeFace(Typeface tf)
	{
		g_typeFace = tf;
	}

	public static Typeface GetTypeFace()
	{
		return g_typeFace;
	}

	/**
	 * Builds an asset path under fonts/ with a .ttf suffix and clears m_pFont first, loading only
	 * for application types 0 and 3 or when IsTPx holds; a failed load leaves m_pFont null and the
	 * shared typeface unchanged from any earlier call.
	 */
	public static void SetFontName(Context context, String szFontName)
	{
		m_szFontName = "fonts/" + szFontName + ".ttf";

		m_pFont 	= null;
		boolean isHLUI = GConnectActivity.s_iApplicationType == 0 ||
				GConnectActivity.s_iApplicationType == 3;
		if (isHLUI || GConnectActivity.IsTPx())
		{
			try
			{
				m_pFont = Typeface.createFromAsset(context.getAssets(), m_szFontName);
				SetTypeFace(m_pFont);
			}
			catch (Exception e) 
			{
			}
		}
	}

	public static final int MAX_FONT_MAP = 200;
	/**
	 * Steps down from iFontHeight to the largest text size whose rounded font spacing is no more
	 * than iFontHeight, never going below 5. E.g. a request of 20 whose spacing measures 23 tries
	 * 19, 18 and so on until the spacing is 20 or less. Heights outside 1..199 are recomputed on
	 * every call and never cached.
	 */
	static public int GetCorrectedFontSize(int iFontHeight)
	{
		int iActualHeight = 0;
		if ( g_FontSizeMap == null )
		{
			g_FontSizeMap = new int[MAX_FONT_MAP];
			for ( int iNdx=0; iNdx<MAX_FONT_MAP; iNdx++)
				g_FontSizeMap[iNdx] = 0;
		}

		if ( iFontHeight > 0 && iFontHeight < MAX_FONT_MAP )
			if ( g_FontSizeMap[iFontHeight] != 0 )
				return g_FontSizeMap[iFontHeight];  // we were here before....

		TextPaint pPaint = new TextPaint();

		Typeface TF = GetTypeFace();
		if ( TF != null )
			pPaint.setTypeface(TF);

		pPaint.setAlpha(255);
		pPaint.setTextSize(iFontHeight);		

		iActualHeight = (int)(pPaint.getFontSpacing() + 0.5f);
		int iNewFont = iFontHeight;  // start high and come down
		while ( iActualHeight > iFontHeight && iNewFont > 5 )
		{
			iNewFont--;
			pPaint.setTextSize(iNewFont);
			iActualHeight = (int)(pPaint.getFontSpacing() + 0.5f);  // fudge factor about the size of the device pixel
		}

		if ( iFontHeight > 0 && iFontHeight < MAX_FONT_MAP )
			g_FontSizeMap[iFontHeight] = iNewFont;


		return iNewFont;
	}

	// returns width and height of the text bounds, packed as two ints
	static public byte[] GetTextExtent(int iFontHeight, String szString)
	{
		byte[] ReturnVal = new byte[8];

		TextPaint pPaint = new TextPaint();

		Typeface TF = GetTypeFace();
		if ( TF != null )
			pPaint.setTypeface(TF);

		pPaint.setAlpha(255);
		// The corrected size is the same one CreateGLDIB uses for this height, so the extent
		// matches what it draws.
		pPaint.setTextSize(GetCorrectedFontSize(iFontHeight));
		pPaint.setAntiAlias(true);
		pPaint.setTextAlign(Paint.Align.LEFT);
		pPaint.setColor(0xFFFFFFFF);


		Rect pRectBounds = new Rect();
		pPaint.getTextBounds(szString, 0, szString.length(), pRectBounds);

		Pack(ReturnVal,0,pRectBounds.width());
		Pack(ReturnVal,4,pRectBounds.height());

		return ReturnVal;
	}

	// number of leading characters that fit within iMaxX
	static public int MaxCharsInLine(int iFontHeight, String szString, int iMaxX, int iJunk)
	{
		TextPaint pPaint = new TextPaint();

		Typeface TF = GetTypeFace();
		if ( TF != null )
			pPaint.setTypeface(TF);

		pPaint.setAlpha(255);
		pPaint.setTextSize(GetCorrectedFontSize(iFontHeight));
		pPaint.setAntiAlias(true);
		pPaint.setTextAlign(Paint.Align.LEFT);
		pPaint.setColor(0xFFFFFFFF);

		Rect pRectBounds = new Rect();

		int iNCharsToWriteY = szString.length(); 

		pPaint.getTextBounds(szString, 0, iNCharsToWriteY , pRectBounds);
		// Removes one character at a time from the end and remeasures, so the cost grows with
		// string length; an empty string, or one whose first character alone is too wide, returns
		// 0.
		while ( pRectBounds.width() > iMaxX && iNCharsToWriteY > 0 )
		{
			iNCharsToWriteY--;
			pPaint.getTextBounds(szString, 0, iNCharsToWriteY, pRectBounds);
		}

		return iNCharsToWriteY;
	}

	/**
	 * iX is the requested line height. iMethod chooses what happens when the text is wider than
	 * iMaxX: 0 ellipsizes single-line text at the end, 1 wraps at iMaxX and keeps only the lines
	 * that fit in iMaxY (and in iMaxLines when positive), and any other value logs and ellipsizes.
	 * iMaxY is read only by method 1.
	 */
	static public byte[] CreateGLDIB(int iX, String szString, int iAlignment, int iMaxX, int iMaxY, int iMethod, int iMaxLines)
	{
		TextPaint pPaint = new TextPaint();

		Typeface TF = GetTypeFace();
		if ( TF != null )
			pPaint.setTypeface(TF);

		pPaint.setAlpha(255);
		pPaint.setTextSize(GetCorrectedFontSize(iX));
		pPaint.setAntiAlias(true);
		pPaint.setTextAlign(Paint.Align.LEFT);
		pPaint.setColor(0xFFFFFFFF);

		Rect pRectBounds = new Rect();

		pPaint.getTextBounds(szString, 0, szString.length(), pRectBounds);

		// The height is the larger of one rounded line spacing and the ink height, so a single
		// line always gets at least a full line.
		int iRequiredHeight = Math.max((int)(pPaint.getFontSpacing() + 0.5f) , pRectBounds.height());
		int iRequiredWidth  = pRectBounds.width();

		int iNLines = 0;
		StaticLayout pLayout = null;
		CharSequence szPaintableString = szString;

		// Text with explicit newlines is laid out at its widest line's width, and its height
		// becomes line count times rounded spacing, e.g. 3 lines at spacing 18 gives 54.
		if (szString.indexOf('\n') >= 0 )
		{
			SpannableString spanText = new SpannableString(szString);
			Layout.Alignment eAlign = Layout.Alignment.ALIGN_CENTER;
			if ((iAlignment & HL_HLEFT) != 0)
				eAlign = Layout.Alignment.ALIGN_NORMAL;
			else
				if ((iAlignment & HL_HRIGHT) != 0)
					eAlign = Layout.Alignment.ALIGN_OPPOSITE;

			iRequiredWidth = (int)StaticLayout.getDesiredWidth(spanText, pPaint);

			pLayout = new StaticLayout((CharSequence)spanText, pPaint, iRequiredWidth, eAlign, 1.f, 0.0f, false);	       
			iNLines = pLayout.getLineCount();

			iRequiredHeight = iNLines * (int)(pPaint.getFontSpacing() + 0.5f);
		}

		if ( iMaxX < iRequiredWidth )
		{
			if ( iMethod == 0 )
			{
				// Under method 0, multiline text that was already laid out is left as is; the
				// later clip to iMaxX cuts off whatever is wider.
				if ( pLayout == null )
					szPaintableString = TextUtils.ellipsize(szString, pPaint, iMaxX, TextUtils.TruncateAt.END);
			}
			else
				if ( iMethod == 1 )
				{
					SpannableString spanText = new SpannableString(szString);
					Layout.Alignment eAlign = Layout.Alignment.ALIGN_CENTER;
					if ((iAlignment & HL_HLEFT) != 0)
						eAlign = Layout.Alignment.ALIGN_NORMAL;
					else
						if ((iAlignment & HL_HRIGHT) != 0)
							eAlign = Layout.Alignment.ALIGN_OPPOSITE;

					pLayout = new StaticLayout((CharSequence)spanText, pPaint, iMaxX, eAlign, 1.f, 0.0f, false);	       
					// The line count is capped at the number of whole rounded lines that fit in
					// iMaxY and then raised to at least one; e.g. 7 wrapped lines with iMaxY 50
					// and spacing 18 keeps 2.
					iNLines = Math.min(pLayout.getLineCount(), iMaxY / (int)(pPaint.getFontSpacing() + 0.5f));
					iNLines = Math.max(iNLines,1);  // we want at least 1
					if ( iMaxLines > 0)
						iNLines = Math.min(iNLines, iMaxLines); 

					iRequiredHeight = iNLines * (int)(pPaint.getFontSpacing() + 0.5f);
				}
				else
				{
					System.out.println("UNKNOWN TRUNCATE METHOD:" + iMethod);
					szPaintableString = TextUtils.ellipsize(szString, pPaint, iMaxX, TextUtils.TruncateAt.END);
				}
		}
		else
			iMaxX = iRequiredWidth;

		int nTGAWidth, nTGAHeight;
		// Platform type 1 rounds the width up to a multiple of 4 (e.g. 37 to 40) and keeps the
		// exact height; other platforms pass both through GL_Factory.pow2.
		if ( GConnectActivity.s_iPlatformType == 1 )
		{
			nTGAWidth	= ((iMaxX/4)*4);
			if ( nTGAWidth < iMaxX ) nTGAWidth += 4;
			nTGAHeight	= iRequiredHeight;
		}
		else
		{
			nTGAHeight	= GL_Factory.pow2(iRequiredHeight);
			nTGAWidth   = GL_Factory.pow2(iMaxX);
		}

		int[] iTexNoBuffer = new int[1];
		// ---------------------------------
		// WRITE THE TEXT
		if ( nTGAWidth > 0 && nTGAHeight > 0 )
		{
			Bitmap pDIB  = Bitmap.createBitmap(nTGAWidth, nTGAHeight,  Bitmap.Config.ALPHA_8);


			// Create a Canvas on the bitmap
			Canvas pCanvas = new Canvas(pDIB);		
			if ( pLayout == null )
				pCanvas.drawText(szPaintableString, 0, szPaintableString.length(), -pRectBounds.left, iRequiredHeight  - pPaint.descent(), pPaint);
			else
			{
				// Clipping to the used area keeps wrapped lines beyond iNLines out of the texture.
				pCanvas.clipRect(new Rect(0, 0, iMaxX, iRequiredHeight));
				pLayout.draw(pCanvas);
			}

			// This needs a current GL context on the calling thread. The new texture is bound and
			// uploaded with nearest filtering, then the bitmap is recycled; the texture itself is
			// not deleted here.
			GLES20.glGenTextures(1, iTexNoBuffer, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iTexNoBuffer[0]);// // bind the texture so that we are talking about this texture number
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT); 
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT); 

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pDIB,0);
			pDIB.recycle();
		}

		byte[] nByteArray = new byte[7 * 4];  // seven ints
		Pack(nByteArray,0,iTexNoBuffer[0]);
		Pack(nByteArray,4,nTGAWidth);
		Pack(nByteArray,8,nTGAHeight);
		Pack(nByteArray,12,iMaxX);
		Pack(nByteArray,16,iRequiredHeight); 
		Pack(nByteArray,20,iRequiredHeight/2); // height to base of text (assume half)
		Pack(nByteArray,24,iRequiredWidth);  // longest line

		return nByteArray;
	}

	/**
	 * Copies the four bytes that ByteHelper.getLittleEndianInt returns for iValue into byData
	 * starting at iIndex, so iIndex+3 must be within the array.
	 */
	static void Pack(byte[] byData, int iIndex, int iValue)
	{
		byte[] byTemp = ByteHelper.getLittleEndianInt(iValue);

		byData[iIndex+0] = byTemp[0];
		byData[iIndex+1] = byTemp[1];
		byData[iIndex+2] = byTemp[2];
		byData[iIndex+3] = byTemp[3];

		return;
	}
}
