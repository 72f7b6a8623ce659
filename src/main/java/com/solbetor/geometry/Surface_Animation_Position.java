/*
 * Moves and resizes a surface from rectangle r1 to r2 with ease-in and ease-out. Motion uses
 * constant acceleration for the first half of the duration and mirrored deceleration for the
 * second. Update turns elapsed time into a distance, scales it to a fraction out of 1024, and
 * blends each of x, y, width and height with that fraction. Changed results go to the surface
 * through SetPosition in animation context. Update always returns true.
 */
package com.solbetor.geometry;

import com.solbetor.surface.CSurf;

//=========================================================================================================
//=========================================================================================================
//
public class Surface_Animation_Position extends Surface_Animation
{
	int					m_iX1;
	int					m_iY1;
	int					m_iDX1;
	int					m_iDY1;
	int					m_iX2;
	int					m_iY2;
	int					m_iDX2;
	int					m_iDY2;
	int					m_iX;
	int					m_iY;
	int					m_iDX;
	int					m_iDY;
	int					m_dwA;
	int					m_dwD;
	//=========================================================================================================
	//=========================================================================================================
	//
	public	Surface_Animation_Position( CSurf pSurface, int iOrientation, RectI r1, RectI r2, int iFlags, long lDuration )
	{
		// The base start and end values are unused here; movement uses the rectangle fields.
		super( pSurface, Surface_Animation.ANIMATE_POSITION, iOrientation, 0, 0, lDuration, 0 );
		
		m_iX1	=	r1.m_iX;
		m_iY1	=	r1.m_iY;
		m_iDX1	=	r1.m_iDX;
		m_iDY1	=	r1.m_iDY;

		m_iX2	=	r2.m_iX;
		m_iY2	=	r2.m_iY;
		m_iDX2	=	r2.m_iDX;
		m_iDY2	=	r2.m_iDY;

		m_iX	=	m_iX1;
		m_iY	=	m_iY1;
		m_iDX	=	m_iDX1;
		m_iDY	=	m_iDY1;

		m_lDuration		=	lDuration;

		m_dwA		=	600;
		// This is the distance covered by the first half. For a 400 ms duration it is
		// 200*200*600/10000 = 2400, which the first-half formula in Update also reaches at 200 ms
		// (40000*600/20000 = 1200, doubled by symmetry to the full 2400 at the end).
		m_dwD		=	( ( (int)m_lDuration / 2 ) * ( (int)m_lDuration / 2 ) * m_dwA ) / 10000;		// distance to cover = Area of triangle
																										// t/2	*	at/2
	}
	//=========================================================================================================
	//=========================================================================================================
	//    			
	@Override
	public boolean Update ( long lTime  )		//	TRUE if it needs to be refreshed
	{
		if ( lTime < m_lStartTime )
			System.out.println( "WARNING: Bad Animation Time1" );

		long dwElapsed	=	lTime - m_lStartTime;

		if ( dwElapsed > 2000 )
			System.out.println( "WARNING: Bad Animation Time1" );

		// At or past the duration, the exact r2 values are set, so fixed-point rounding cannot
		// leave the surface short of the target.
		if ( dwElapsed >= m_lDuration )
		{
			//	Force to end
			//
			m_iX	=	m_iX2;
			m_iY	=	m_iY2;
			m_iDX	=	m_iDX2;
			m_iDY	=	m_iDY2;
			UpdateSurface();
			
			m_bDone	=	true;
		}
		else
		{	
			long dwD;
			
			if ( dwElapsed <  m_lDuration / 2 )
			{
				//	Distance moved so far
				//
				dwD	=	dwElapsed * dwElapsed * m_dwA / 20000;
			}
			else
			{			
				long dwTToEnd	=	m_lDuration - dwElapsed;	
				// The second half mirrors the first: at 300 ms, 100 ms remain, giving 2400 - 300 =
				// 2100.
				dwD	=	m_dwD - ( dwTToEnd * dwTToEnd * m_dwA ) / 20000;	//	distance remaining
			}

			// Distance becomes a fraction out of 1024: 300 of 2400 gives 128, and 2100 gives 896.
			long 	dwPos	=	( dwD << 10 ) / m_dwD;				//	0 .. 1024
			int		iPos	=	(int) dwPos;
			int		_iPos	=	1024 - iPos;

			// Each field is weighted between the two rectangles: x from 0 to 100 at fraction 128
			// gives (100*128)>>10 = 12.
			int		iX		=	( m_iX1 * _iPos + m_iX2 * iPos ) >> 10;
			int		iY		=	( m_iY1 * _iPos + m_iY2 * iPos ) >> 10;
			int		iDX		=	( m_iDX1 * _iPos + m_iDX2 * iPos ) >> 10;
			int		iDY		=	( m_iDY1 * _iPos + m_iDY2 * iPos ) >> 10;

			// SetPosition is called only when at least one of the four values changed.
			boolean bSame	=	true;
			if ( iX		!= m_iX ) 	bSame = false;
			if ( iY		!= m_iY ) 	bSame = false;
			if ( iDX	!= m_iDX ) 	bSame = false;
			if ( iDY	!= m_iDY ) 	bSame = false;

			m_iX	=	iX;
			m_iY	=	iY;
			m_iDX	=	iDX;
			m_iDY	=	iDY;

			if ( !bSame )
			{
				UpdateSurface();
			}
		}

		return true;				//	always refresh
	}
	//=========================================================================================================
	//=========================================================================================================
	//    			
	void	UpdateSurface()
	{
		RectI	rThis = new RectI( m_iX, m_iY, m_iDX, m_iDY );
		
		//	Update surface
		//
		m_pSurface.SetPosition( rThis, m_iOrientation, CSurf.POSITION_CONTEXT.CONTEXT_ANIMATION );
	}
}
