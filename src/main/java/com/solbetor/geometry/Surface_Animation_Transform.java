/*
 * Eases a surface's offset and scale from one transform to another, using the same
 * accelerate-then-decelerate curve as the position animation. Update maps elapsed time to a
 * fraction out of 1024 and blends the four values. It writes the result into the surface's
 * transform object, creating that object when absent. When the result has scale 1000 on both axes
 * and zero offsets, it clears the object to null instead.
 */
package com.solbetor.geometry;

import com.solbetor.opengl.GL_Transform;
import com.solbetor.surface.CSurf;

//=========================================================================================================
//=========================================================================================================
//
public class Surface_Animation_Transform extends Surface_Animation
{
	int	m_iOffsetX0;					
	int	m_iOffsetY0;					
	int	m_iScaleX0;						
	int	m_iScaleY0;

	int	m_iOffsetX1;					
	int	m_iOffsetY1;					
	int	m_iScaleX1;						
	int	m_iScaleY1;
	
	int m_iOffsetX;				
	int m_iOffsetY;			
	int m_iScaleX;			
	int m_iScaleY;
	int m_dwA;			
	int m_dwD;	
	//=========================================================================================================
	//=========================================================================================================
	//
	public	Surface_Animation_Transform( CSurf pSurface, GL_Transform p1, GL_Transform p2, int iFlags, long lDuration	)
	{
		// Orientation is passed as -1 and the base start and end values are unused.
		super( pSurface, Surface_Animation.ANIMATE_TRANSFORM, -1, 0, 0, lDuration, 0 );
		
		//	Handle NULL params
		//
		if ( p1 == null )
			p1	=	new GL_Transform();

		if ( p2 == null )
			p2	=	new GL_Transform();

		m_iOffsetX0	=	p1.m_iOffsetX;					
		m_iOffsetY0	=	p1.m_iOffsetY;					
		m_iScaleX0	=	p1.m_iScaleX;
		m_iScaleY0	=	p1.m_iScaleY;

		m_iOffsetX1	=	p2.m_iOffsetX;					
		m_iOffsetY1	=	p2.m_iOffsetY;					
		m_iScaleX1	=	p2.m_iScaleX;
		m_iScaleY1	=	p2.m_iScaleY;

		m_iOffsetX	=	m_iOffsetX0;					
		m_iOffsetY	=	m_iOffsetY0;					
		m_iScaleX	=	m_iScaleX0;
		m_iScaleY	=	m_iScaleY0;

		m_lDuration		=	lDuration;

		m_dwA		=	600;
		// Half-duration distance, as in the position animation: 300 ms gives 150*150*600/10000 =
		// 1350.
		m_dwD		=	( ( (int)m_lDuration / 2 ) * ( (int)m_lDuration / 2 ) * m_dwA ) / 10000;		// distance to cover = Area of triangle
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
			System.out.println( "WARNING: Bad Animation Time2" );

		// At or past the duration, the exact target values are applied and the animation is marked
		// done.
		if ( dwElapsed >= m_lDuration )
		{
			//	Force to end
			//
			m_iOffsetX	=	m_iOffsetX1;					
			m_iOffsetY	=	m_iOffsetY1;					
			m_iScaleX	=	m_iScaleX1;
			m_iScaleY	=	m_iScaleY1;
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
				dwD	=	m_dwD - ( dwTToEnd * dwTToEnd * m_dwA ) / 20000;	//	distance remaining
			}

			// 168 of 1350 gives 168*1024/1350 = 127.
			long 	dwPos	=	( dwD << 10 ) / m_dwD;				//	0 .. 1024
			int		iPos	=	(int) dwPos;
			int		_iPos	=	1024 - iPos;

			int		iOffsetX	=	( m_iOffsetX0 * _iPos + m_iOffsetX1 * iPos ) >> 10;
			int		iOffsetY	=	( m_iOffsetY0 * _iPos + m_iOffsetY1 * iPos ) >> 10;
			// Scale from 1000 to 2000 at fraction 512 gives (1000*512 + 2000*512)>>10 = 1500.
			int		iScaleX		=	( m_iScaleX0 * _iPos  + m_iScaleX1  * iPos ) >> 10;
			int		iScaleY		=	( m_iScaleY0 * _iPos  + m_iScaleY1  * iPos ) >> 10;

			// The surface is rewritten only when a value actually changed.
			boolean bSame	=	true;
			if ( iOffsetX		!= m_iOffsetX ) 	bSame = false;
			if ( iOffsetY		!= m_iOffsetY ) 	bSame = false;
			if ( iScaleX		!= m_iScaleX ) 		bSame = false;
			if ( iScaleY		!= m_iScaleY ) 		bSame = false;

			m_iOffsetX	=	iOffsetX;
			m_iOffsetY	=	iOffsetY;
			m_iScaleX	=	iScaleX;
			m_iScaleY	=	iScaleY;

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
		// The code treats scale 1000 on both axes with zero offsets as identity.
		boolean bIdentity	=	true; 
				
		if ( m_iScaleX			!= 1000 ) 	bIdentity = false;
		if ( m_iScaleY			!= 1000 ) 	bIdentity = false;
		if ( m_iOffsetX			!= 0 )		bIdentity = false;
		if ( m_iOffsetY			!= 0 )		bIdentity = false;

		if ( bIdentity )
		{
			// Identity drops the transform object entirely rather than storing neutral values.
			m_pSurface.m_pTransform	=	null;
		}
		else
		{
			// An existing transform object is changed in place, so any other holder of that same
			// object sees each step.
			if ( m_pSurface.m_pTransform == null )
			{
				m_pSurface.m_pTransform	=	new GL_Transform( m_iOffsetX, m_iOffsetY, m_iScaleX, m_iScaleY );
			}
			else
			{
				m_pSurface.m_pTransform.m_iOffsetX	=	m_iOffsetX;
				m_pSurface.m_pTransform.m_iOffsetY	=	m_iOffsetY;
				m_pSurface.m_pTransform.m_iScaleX	=	m_iScaleX;
				m_pSurface.m_pTransform.m_iScaleY	=	m_iScaleY;		
			}
		}	
	}
	

}
