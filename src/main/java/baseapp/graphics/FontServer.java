/*
 * Measures strings and renders them into alpha-only OpenGL textures, returning the results as byte
 * arrays of four-byte ints written by Pack. SetFontName loads an asset typeface and installs it as
 * the shared typeface that every measuring and rendering call applies to its TextPaint. Each of
 * those calls first maps the requested size through GetCorrectedFontSize, so size n gives text
 * whose line spacing fits within n pixels. CreateGLDIB needs a current GLES 2.0 context on the
 * calling thread because it creates and uploads a texture.
 */
package baseapp.graphics;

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

import baseapp.opengl.GL_Factory;
import baseapp.system.ByteHelper;

import com.solbetor.GConnectActivity;

public class FontServer
{
  /**
   * CreateGLDIB reads only the horizontal flags: HL_HLEFT wins over HL_HRIGHT, and neither means
   * centered.
   */
  public static final int HL_HLEFT = 0x1;
  public static final int HL_HCENTER = 0x2;
  public static final int HL_HRIGHT = 0x4;
  public static final int HL_VBOTTOM = 0x8;
  public static final int HL_VCENTER = 0x10;
  public static final int HL_VTOP = 0x20;
  public static final int HL_VFLAGS = HL_VTOP | HL_VCENTER | HL_VBOTTOM;

  /**
   * Sizes 1 to MAX_FONT_MAP-1 are cached in g_FontSizeMap; other sizes are measured on every call.
   */
  public static final int MAX_FONT_MAP = 200;

  public enum TEXT_RENDER_MODE
  {
      TEXT_RENDER_MODE_ANDROID,
      TEXT_RENDER_MODE_NATIVE
  }

  public static TEXT_RENDER_MODE g_eRenderMode = TEXT_RENDER_MODE.TEXT_RENDER_MODE_ANDROID;

  private static int[] g_FontSizeMap = null;
  private static Typeface g_typeFace = null;

  protected static Typeface m_pFont = null;
  protected static String m_szFontName;

  public static void SetFontName(Context pContext, String szString)
  {
    // m_pFont is cleared first, so it stays null unless this load succeeds.
    m_szFontName = "fonts/" + szString + ".ttf";
    m_pFont = null;

    // Only these application types, or IsTPx, load the font; otherwise, and on a failed load, the
    // previous shared typeface stays in effect.
    if (GConnectActivity.s_iApplicationType == 0 ||
        GConnectActivity.s_iApplicationType == 3 ||
        GConnectActivity.IsTPx())
    {
      try {
        m_pFont = Typeface.createFromAsset(pContext.getAssets(), m_szFontName);
        SetTypeFace(m_pFont);
      }
      catch (Exception e)
      {
        m_pFont = null;
      }
    }
  }

  // Largest text size (down to 5) whose line spacing fits within the requested size; results are cached
  public static int GetCorrectedFontSize(int size)
  {
    int iRet = 0;

    // A zero entry marks an uncomputed size; stored results are never zero because the loop stops
    // at 5 or at the starting size.
    if (g_FontSizeMap == null)
    {
      g_FontSizeMap = new int[MAX_FONT_MAP];
      for (int i = 0; i < MAX_FONT_MAP; i++)
        g_FontSizeMap[i] = 0;
    }

    if (size > 0 && size < MAX_FONT_MAP)
    {
      iRet = g_FontSizeMap[size];
      if (iRet != 0)
        return iRet;
    }

    TextPaint textPaint = new TextPaint();
    if (g_typeFace != null)
      textPaint.setTypeface(g_typeFace);
    textPaint.setAlpha(255);
    textPaint.setTextSize(size);

    iRet = (int)(textPaint.getFontSpacing()+0.5f);

    int iSize = size;
    // Steps down one size at a time until the rounded spacing fits; example: for 20, if spacing
    // rounds to 23 it tries 19, 18 and so on, never below 5.
    while((iRet > size) && (iSize > 5))
    {
      iSize--;
      textPaint.setTextSize(iSize);
      iRet = (int)(textPaint.getFontSpacing()+0.5f);
    }

    if (size > 0 && size < MAX_FONT_MAP)
      g_FontSizeMap[size] = iSize;

    return iSize;
  }

  public static byte[] GetTextExtent(int size, String szInString)
  {
    // Ink-bounds width goes at offset 0 and height at offset 4.
    byte[] pReturn = new byte[8];

    TextPaint textPaint = new TextPaint();
    Typeface tf = GetTypeFace();
    if (tf != null)
      textPaint.setTypeface(tf);

    textPaint.setAlpha(0xff);
    textPaint.setTextSize(GetCorrectedFontSize(size));
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.LEFT);
    textPaint.setColor(0xffffffff);

    Rect cRect = new Rect();
    textPaint.getTextBounds(szInString, 0, szInString.length(),  cRect);

    Pack(pReturn, 0, cRect.width());
    Pack(pReturn, 4, cRect.height());

    return pReturn;
  }

  public static int MaxCharsInLine(int size, String szInString, int iWidth, int iHeight)
  {
    TextPaint textPaint = new TextPaint();
    Typeface tf = GetTypeFace();
    if (tf != null)
      textPaint.setTypeface(tf);

    textPaint.setAlpha(0xff);
    textPaint.setTextSize(GetCorrectedFontSize(size));
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.LEFT);
    textPaint.setColor(0xffffffff);

    Rect cRect = new Rect();
    textPaint.getTextBounds(szInString, 0, szInString.length(),  cRect);

    int iNum = szInString.length();

    // Drops one trailing character at a time until the prefix's ink width fits iWidth; returns
    // that prefix length, or 0.
    while (cRect.width() > iWidth && iNum > 0)
      textPaint.getTextBounds(szInString, 0, --iNum,  cRect);

    return iNum;
  }

  public static byte[] CreateGLDIB(int size, String szInString, int iFlags, int iMaxWidth,
                                   int iMaxHeight, int iTruncateBehavior, int iMaxLines)
  {
    TextPaint textPaint = new TextPaint();
    Typeface tf = GetTypeFace();
    if (tf != null)
      textPaint.setTypeface(tf);

    textPaint.setAlpha(0xff);
    textPaint.setTextSize(GetCorrectedFontSize(size));
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.LEFT);
    textPaint.setColor(0xffffffff);

    Rect cRect = new Rect();
    textPaint.getTextBounds(szInString, 0, szInString.length(),  cRect);

    int iLineHeight = (int)(textPaint.getFontSpacing()+0.5f);
    int iTextHeight = Math.max(iLineHeight, cRect.height());
    int iTextWidth = cRect.width();

    CharSequence szText = szInString;
    StaticLayout cLayout = null;
    // Embedded newlines switch to a StaticLayout as wide as the widest line, with one line spacing
    // of height per laid-out line.
    if (szInString.indexOf('\n') >= 0)
    {
      SpannableString sstrText = new SpannableString(szInString);
      Layout.Alignment cAlign = Layout.Alignment.ALIGN_CENTER;

      if ((iFlags & FontServer.HL_HLEFT) != 0)
        cAlign = Layout.Alignment.ALIGN_NORMAL;
      else if ((iFlags & FontServer.HL_HRIGHT) != 0)
        cAlign = Layout.Alignment.ALIGN_OPPOSITE;

      iTextWidth = (int)StaticLayout.getDesiredWidth(sstrText, textPaint);
      cLayout = new StaticLayout(sstrText, textPaint, iTextWidth, cAlign, 1f, 0f, false);
      iTextHeight = iLineHeight * cLayout.getLineCount();
    }

    // Afterwards iMaxWidth holds the width actually used for rendering
    if (iMaxWidth < iTextWidth)
    {
      if (iTruncateBehavior == 0)
      {
        // Mode 0 ellipsizes only single-line text; a multi-line layout keeps its full width and is
        // clipped when drawn.
        if (cLayout == null)
          szText = TextUtils.ellipsize(szInString, textPaint, iMaxWidth, TextUtils.TruncateAt.END);
      }
      else if (iTruncateBehavior == 1)
      {
        SpannableString sstrText = new SpannableString(szInString);
        Layout.Alignment cAlign = Layout.Alignment.ALIGN_CENTER;

        if ((iFlags & FontServer.HL_HLEFT) != 0)
          cAlign = Layout.Alignment.ALIGN_NORMAL;
        else if ((iFlags & FontServer.HL_HRIGHT) != 0)
          cAlign = Layout.Alignment.ALIGN_OPPOSITE;

        cLayout = new StaticLayout(sstrText, textPaint, iMaxWidth, cAlign, 1f, 0f, false);
        // Mode 1 wraps at iMaxWidth and caps the lines at those fitting iMaxHeight, then at
        // iMaxLines if positive, with at least one; example: 4 lines, line height 20, iMaxHeight
        // 50 and iMaxLines 0 give 2 lines, height 40.
        int iNumLines = Math.max(Math.min(cLayout.getLineCount(), iMaxHeight / iLineHeight), 1);
        iTextHeight = iLineHeight * ((iMaxLines > 0) ? Math.min(iNumLines, iMaxLines) : iNumLines);
      }
      else if (iTruncateBehavior != 4)
      {
        // Other modes are logged and ellipsized like mode 0; mode 4 instead widens the used width
        // to the full text width.
        System.out.println("UNKNOWN TRUNCATE METHOD:" + iTruncateBehavior);
        szText = TextUtils.ellipsize(szInString, textPaint, iMaxWidth, TextUtils.TruncateAt.END);
      }
      else
        iMaxWidth = iTextWidth;
    }
    else
      iMaxWidth = iTextWidth;

    int iAscent = iTextHeight / 2;
    int iCanvasWidth, iCanvasHeight;

    if(GConnectActivity.s_iPlatformType == 1)
    {
      // Platform type 1 rounds the width up to a multiple of 4 (37 gives 36, then 40) and keeps
      // the exact height; other platforms size both sides through GL_Factory.pow2.
      iCanvasWidth = (iMaxWidth/4)*4;
      if(iCanvasWidth < iMaxWidth)
        iCanvasWidth +=4;
      iCanvasHeight = iTextHeight;
    }
    else
    {
      iCanvasHeight = GL_Factory.pow2(iTextHeight);
      iCanvasWidth = GL_Factory.pow2(iMaxWidth);
    }

    int[] pGLID = new int[1];

    // A zero-sized canvas makes no texture, and the returned id stays 0.
    if (iCanvasWidth > 0 && iCanvasHeight > 0)
    {
      Bitmap cBitmap = Bitmap.createBitmap(iCanvasWidth, iCanvasHeight, Bitmap.Config.ALPHA_8);
      Canvas cCanvas = new Canvas(cBitmap);

      // Single-line text shifts left by the ink's left offset, with its baseline one descent above
      // the bottom; a layout is clipped to the used width and text height.
      if (cLayout == null)
        cCanvas.drawText(szText, 0, szText.length(), -cRect.left, iTextHeight - textPaint.descent(),  textPaint);
      else
      {
        cCanvas.clipRect(new Rect(0, 0, iMaxWidth, iTextHeight));
        cLayout.draw(cCanvas);
      }

      GLES20.glGenTextures(1, pGLID, 0);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pGLID[0]);

      // The bitmap can be recycled after upload because texImage2D copies the pixels into the
      // texture.
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, cBitmap, 0);
      cBitmap.recycle();
    }

    // Seven ints at offsets 0 to 24: texture id, canvas width and height, used width, text height,
    // ascent (half the text height) and measured text width.
    byte[] cReturn = new byte[28];

    Pack(cReturn, 0, pGLID[0]);
    Pack(cReturn, 4, iCanvasWidth);
    Pack(cReturn, 8, iCanvasHeight);
    Pack(cReturn, 12, iMaxWidth);
    Pack(cReturn, 16, iTextHeight);
    Pack(cReturn, 20, iAscent);
    Pack(cReturn, 24, iTextWidth);

    return cReturn;
  }

  static void Pack(byte cBuf[], int i, int v)
  {
      // The caller must leave room in cBuf for bytes i through i+3.
      byte[] dest = ByteHelper.getLittleEndianInt(v);
      cBuf[i] = dest[0];
      cBuf[i + 1] = dest[1];
      cBuf[i + 2] = dest[2];
      cBuf[i + 3] = dest[3];
  }

  public static Typeface GetFont() { return m_pFont;}
  public static Typeface GetTypeFace() { return g_typeFace; }
  public static void SetTypeFace(Typeface typeFace) {  g_typeFace = typeFace; }
}
