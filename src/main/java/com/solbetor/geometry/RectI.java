/*
 * Integer rectangle kept as a top-left position plus width and height, changed in place to carve
 * up an area. Each BreakOff call cuts a strip from one edge, returns it as a new RectI and shrinks
 * this one by the same amount, so repeated calls on one parent tile it without overlap. It can
 * also be recentred on a smaller size, moved, compared field by field, and converted to an
 * android.graphics.Rect.
 */
package com.solbetor.geometry;

import android.graphics.Rect;

public class RectI 
{
	// position of rectangle
	public int				m_iX, m_iY;
	public int				m_iDX, m_iDY;	// dim of rectangle	

	public RectI()
	{
		m_iX = m_iY = 0;
		m_iDX = m_iDY = 0;
	}
		
	public RectI(RectI pRect)
	{
		m_iX  = pRect.m_iX;
		m_iY  = pRect.m_iY;
		m_iDX = pRect.m_iDX;
		m_iDY = pRect.m_iDY;
	}

	public RectI(int iX, int iY, int iDX, int iDY)
	{
		m_iX  = iX;
		m_iY  = iY;
		m_iDX = iDX;
		m_iDY = iDY;
	}

	/**
	 * The strip is clamped to the current width, so asking for more than is left returns the whole
	 * rectangle and leaves this one zero wide; e.g. X=10, DX=100, BreakOffLeft(30) returns X=10
	 * DX=30 and leaves X=40 DX=70.
	 */
	public RectI BreakOffLeft(int iDX)
	{
		iDX = Math.min(iDX, m_iDX);
		RectI pRect = new RectI(m_iX, m_iY, iDX, m_iDY);

		// Shrink parent rectangle 
		m_iX += iDX;
		m_iDX -= iDX;

		return pRect;
	}
	
	public RectI BreakOffRight(int iDX)
	{
		iDX = Math.min(iDX, m_iDX);
		RectI pRect = new RectI(m_iX + m_iDX - iDX, m_iY, iDX, m_iDY);

		// Shrink parent rectangle 
		m_iDX -= iDX;

		return pRect;
	}
	
	public RectI BreakOffTop(int iDY)
	{
		iDY = Math.min(iDY, m_iDY);
		RectI pRect = new RectI(m_iX, m_iY, m_iDX, iDY);

		// Shrink parent rectangle 
		m_iY  += iDY;
		m_iDY -= iDY;

		return pRect;
	}
	
	public RectI BreakOffBottom(int iDY)
	{
		iDY = Math.min(iDY, m_iDY);
		RectI pRect = new RectI(m_iX, m_iY + m_iDY - iDY, m_iDX, iDY);

		// Shrink parent rectangle 
		m_iDY -= iDY;

		return pRect;
	}
	
	public void CenterDownToX(int iDX)
	{
		// Both halves truncate, e.g. X=0 DX=101 centred down to 50 gives X=50-25=25, so odd sizes
		// can sit up to one pixel off centre.
		m_iX  = m_iX + m_iDX/2 - iDX/2;
		m_iDX = iDX;
	}

	public void CenterDownToY(int iDY)
	{
		m_iY  = m_iY  + m_iDY/2 - iDY/2;
		m_iDY = iDY;
	}
	
	public Rect GetRect()
	{
		return new Rect(m_iX, m_iY, m_iX + m_iDX, m_iY + m_iDY);
	}
	
	/**
	 * This is an inclusive edge, one less than the exclusive right that GetRect passes to Rect.
	 */
	public int XRight()
	{
		return m_iX + m_iDX - 1;
	}
		
	public int YBottom()
	{
		return m_iY + m_iDY - 1;
	}
	
	public boolean IsEqualTo(RectI pRect)
	{
		if ( m_iX != pRect.m_iX ) return false;
		if ( m_iY != pRect.m_iY ) return false;
		if ( m_iDX != pRect.m_iDX ) return false;
		if ( m_iDY != pRect.m_iDY ) return false;
		return true;
	}
	
	public void Translate(int iXOffset, int iYOffset)
	{
		m_iX += iXOffset;
		m_iY += iYOffset;
		return;
	}
}
