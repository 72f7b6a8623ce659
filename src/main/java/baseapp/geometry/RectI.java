/*
 * Integer rectangle stored as a top-left corner plus width and height, with operations that carve
 * strips off its sides, shrink it around its center, move it and convert it to an Android Rect.
 * The break-off methods change this rectangle and return the removed strip, so repeated calls
 * split a region into adjacent parts.
 */
package baseapp.geometry;

import android.graphics.Rect;

public class RectI
{
  // Top-left corner (m_iX, m_iY) and size (m_iDX, m_iDY) of the rectangle
  public int m_iX, m_iY, m_iDX, m_iDY;

  public RectI()
  {
    m_iX = m_iY = m_iDX = m_iDY = 0;
  }

  public RectI(RectI r)
  {
    m_iX = r.m_iX;
    m_iY = r.m_iY;
    m_iDX = r.m_iDX;
    m_iDY = r.m_iDY;
  }

  public RectI(int x, int y, int dx, int dy)
  {
    m_iX = x;
    m_iY = y;
    m_iDX = dx;
    m_iDY = dy;
  }

  // Remove up to iDX pixels from the left side and return them as a
  // new rectangle; this rectangle keeps the remainder
  public RectI BreakOffLeft(int iDX)
  {
    // Clamping to the width keeps the remainder non-negative; example: width 100 and iDX 30 return
    // a 30-wide strip at m_iX and leave this one at m_iX+30 with width 70.
    iDX = Math.min(iDX, m_iDX);
    RectI res = new RectI(m_iX, m_iY, iDX, m_iDY);
    m_iX += iDX;
    m_iDX -= iDX;
    return res;
  }

  // Remove up to iDX pixels from the right side and return them as a
  // new rectangle; this rectangle keeps the remainder
  public RectI BreakOffRight(int iDX)
  {
    iDX = Math.min(iDX, m_iDX);
    // The strip starts at the right edge minus its width; m_iX stays because only the right end
    // moves.
    RectI res = new RectI(m_iX + m_iDX - iDX, m_iY, iDX, m_iDY);
    m_iDX -= iDX;
    return res;
  }

  // Remove up to iDY pixels from the top and return them as a
  // new rectangle; this rectangle keeps the remainder
  public RectI BreakOffTop(int iDY)
  {
      iDY = Math.min(iDY, m_iDY);
      RectI res = new RectI(m_iX, m_iY, m_iDX, iDY);
      m_iY += iDY;
      m_iDY -= iDY;
      return res;
  }

  // Remove up to iDY pixels from the bottom and return them as a
  // new rectangle; this rectangle keeps the remainder
  public RectI BreakOffBottom(int iDY)
  {
      iDY = Math.min(iDY, m_iDY);
      RectI res = new RectI(m_iX, m_iY + m_iDY - iDY, m_iDX, iDY);
      m_iDY -= iDY;
      return res;
  }

  // Shrink the width to dxNewSize, keeping the rectangle centered
  public void CenterDownToX(int dxNewSize)
  {
    if (dxNewSize >= m_iDX)
      return;

    // Example: width 100 down to 40 moves m_iX by 50-20 = 30, leaving 30 pixels on each side.
    m_iX += ((m_iDX / 2) - (dxNewSize / 2));
    m_iDX = dxNewSize;
  }

  // Shrink the height to dyNewSize, keeping the rectangle centered
  public void CenterDownToY(int dyNewSize)
  {
    if (dyNewSize >= m_iDY)
      return;

    m_iY += ((m_iDY / 2) - (dyNewSize / 2));
    m_iDY = dyNewSize;
  }

  // Shrink to insetted size, making sure to keep non-negative size
  public void Inset(int dx, int dy)
  {
      // Each size shrinks by the clamped amount and the corner moves by half of it; example: width
      // 20 and dx 30 clamp to 10, giving width 10 at m_iX+5.
      dx = Math.min(m_iDX / 2, dx);
      dy = Math.min(m_iDY / 2, dy);
      m_iDX -= dx;
      m_iDY -= dy;
      m_iX += (dx / 2);
      m_iY += (dy / 2);
  }

  public Rect GetRect()
  {
    // Android Rect right and bottom are exclusive, one past XRight and YBottom.
    return new Rect(m_iX, m_iY, m_iX + m_iDX, m_iY + m_iDY);
  }

  public boolean IsEqualTo(RectI r)
  {
    return  (m_iX == r.m_iX && m_iY == r.m_iY && m_iDX == r.m_iDX && m_iDY == r.m_iDY );
  }

  public void Translate(int ptPointX, int ptPointY)
  {
    m_iX += ptPointX;
    m_iY += ptPointY;
  }

  // Returns the x coordinate of the last pixel on the right hand side
  public int XRight()
  {
    return (m_iX + m_iDX - 1);
  }

  // Returns the y coordinate of the last pixel at the bottom
  public int YBottom()
  {
    return  (m_iY + m_iDY - 1);
  }


}
