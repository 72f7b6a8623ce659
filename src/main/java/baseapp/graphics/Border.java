/*
 * Drawable that paints a black filled rounded rectangle, then a two-pixel anti-aliased outline
 * over the bounds it was last given. Before any bounds arrive, both intrinsic dimensions report
 * the default height.
 */
package baseapp.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class Border extends Drawable
{
  protected int m_iRad, m_iDefaultHeight;
  public Rect bounds_rect;
  /**
   * One Paint serves both passes; draw resets its color and style each time.
   */
  public Paint paint = new Paint();

  public Border(int r, int default_height)
  {
    m_iRad = r;
    m_iDefaultHeight = default_height;
  }

  public void draw(Canvas canvas)
  {
    RectF rect = new RectF(bounds_rect);

    paint.setColor(0xff000000);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRoundRect(rect, m_iRad, m_iRad, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0x96ffffff);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(2.0f);
    // The edges move in by half a pixel so the outline stroke sits slightly inside the filled
    // shape's edge.
    rect.left = (float)(rect.left + .5);
    rect.right = (float)(rect.right - .5);
    rect.top = (float)(rect.top + .5);
    rect.bottom = (float)(rect.bottom - .5);
    canvas.drawRoundRect(rect, m_iRad, m_iRad, paint);
  }

  public int getIntrinsicWidth()
  {
    if(bounds_rect == null)
    {
      return m_iDefaultHeight;
    }
    return (bounds_rect.right - bounds_rect.left);
  }

  public int getIntrinsicHeight()
  {
    if(bounds_rect == null)
    {
        return m_iDefaultHeight;
    }
    return (bounds_rect.bottom - bounds_rect.top);
  }

  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }

  public void onBoundsChange(Rect b)
  {
    // Keeps the given Rect itself; draw and the intrinsic sizes read it from here.
    bounds_rect = b;
  }

  /**
   * Alpha and color filters are ignored; draw always uses its fixed colors.
   */
  public void setAlpha(int a) {}
  public void setColorFilter(ColorFilter cf) {}
}
