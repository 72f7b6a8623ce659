/*
 * Animates one surface value linearly from a start to an end value over a duration measured from
 * construction time. A caller passes the current time in milliseconds to Update. Update computes
 * the value, pushes it to the surface through ProcessAnimationUpdate when it changes or on the
 * final pass, and returns whether the surface needs a refresh. Subclasses override Update with
 * their own motion. Instances can be chained through a link field.
 */
package com.solbetor.geometry;

import com.solbetor.surface.CSurf;

public class Surface_Animation	
{
	public static final int ANIMATE_FLASH			=	0;
	public static final int ANIMATE_CHECK			=	1;
	public static final int ANIMATE_ALPHA			=	2;
	public static final int ANIMATE_OFFSETX_LS		=	3;
	public static final int ANIMATE_OFFSETY_LS		=	4;
	public static final int ANIMATE_OFFSETX_PT		=	5;
	public static final int ANIMATE_OFFSETY_PT		=	6;
	public static final int ANIMATE_POSITION		=	7;
	public static final int ANIMATE_TRANSFORM		=	8;
	public static final int ANIMATE_SCROLL_ALPHA	=	9;
	public static final int ANIMATE_CHECK_BLEND		=	10;
	public static final int ANIMATE_POS_LS			=	11;
	public static final int ANIMATE_POS_PT			=	12;
	public static final int	ANIMATE_XROT			=	13;
	public static final int ANIMATE_YROT			=	14;
	public static final int ANIMATE_ZROT			=	15;

	/**
	 * Link to another animation, so instances can form a singly linked chain.
	 */
	public	 Surface_Animation		m_pNext			=	null;
	public	 int					m_iType			=	0;			//	One of the above ANIMATE_ values
	
	/**
	 * Current value; starts at the start value and is only changed by Update.
	 */
	public	 int			m_iPos			=	0;
	public	 int			m_iStart		=	0;
	public	 int			m_iEnd			=	0;
	/**
	 * Bits 0x400 and 0x800 are read by Update for the rotation types and then cleared.
	 */
	int						m_iFlags		=	0;
	public	 CSurf			m_pSurface		=	null;
	int						m_iOrientation	=	0;
	/**
	 * Taken from System.currentTimeMillis at construction, so Update expects times from the same
	 * clock.
	 */
	long					m_lStartTime	=	0;
	long					m_lDuration		=	0;					//	in milliseconds
	boolean					m_bDone	=	false;					//	Whether or not we're completed
	//=========================================================================================================
	//=========================================================================================================
	//
	public			Surface_Animation( CSurf pSurface, int iType, int iOrientation, int iStart, int iEnd, long lDuration, int iFlags )
	{
		m_pSurface		=	pSurface;
		m_iType			=	iType;
		m_iOrientation	=	iOrientation;
		m_iStart		=	iStart;
		m_iEnd			=	iEnd;
		m_lDuration		=	lDuration;
		m_iPos			=	iStart;
		m_iFlags		=	iFlags;
		m_lStartTime	=	System.currentTimeMillis();
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	int				Type( )
	{
		return m_iType;
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	CSurf			Surface()
	{
		return m_pSurface;
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	boolean			Update( long lTime )		//	TRUE if it needs to be refreshed
	{
		// Both timing checks only print a warning; the update still proceeds.
		if ( lTime < m_lStartTime )
			System.out.println( "WARNING: Bad Animation Time1" );
		
		boolean bRefresh	=	false;

		if ( !m_bDone )
		{
			long lDuration			=	lTime - m_lStartTime;

			if ( lDuration > 2000 )
				System.out.println( "WARNING: Bad Animation Time2" );
			
			// Elapsed time is clamped so the last value lands exactly on the end. Done is set
			// here, but this same pass still computes and pushes that final value.
			if ( lDuration > m_lDuration )
			{	
				lDuration	=	m_lDuration;
				m_bDone	=	true;	//	The end is reached but we must do this one more time to ensure the end state
			}

			// A zero or negative duration jumps straight to the end value and also avoids dividing
			// by zero below.
			if ( m_lDuration <= 0 )
			{
				m_iPos		=	m_iEnd;
				m_bDone		=	true;
				bRefresh	=	true;
				m_pSurface.ProcessAnimationUpdate( m_iType, m_iPos, m_iOrientation );
			}
			else
			{
				int	iD	=	m_iEnd - m_iStart;
				// The value is interpolated linearly with integer division: start 0, end 255,
				// duration 500 and 250 ms elapsed give 0 + 255*250/500 = 127.
				int	iPos	=	(int)(	m_iStart + ( iD * lDuration ) / m_lDuration );
				
				// An unchanged value skips the surface call, except on the final pass, which
				// always pushes so the end state is applied.
				if( iPos != m_iPos || m_bDone )
				{
					m_iPos				=	iPos;
					bRefresh			=	true;		//	Refresh the surface

					m_pSurface.ProcessAnimationUpdate( m_iType, m_iPos, m_iOrientation );	
					
					//	Animation specific handling
					//
					switch( m_iType )
					{
						case ANIMATE_ZROT:
						case ANIMATE_YROT:
						case ANIMATE_XROT:
						{
							//	0x400 shows the surface, 0x800 hides it, once the second half of the rotation is reached
							//
							if ( ( ( m_iFlags & ( 0x400 | 0x800 ) ) != 0 ) && ( lDuration > m_lDuration / 2 ) )
							{
								if ( ( m_iFlags & 0x400 ) != 0 )
								{
									m_pSurface.m_iAlpha = 255;
								}
								if ( ( m_iFlags & 0x800 ) != 0 )
								{
									m_pSurface.m_iAlpha = 0;
								}
								
								m_iFlags	&= ~( 0x400 | 0x800 );
							}
							
						}
					}
				}
			}
		}					
		return bRefresh;
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	boolean	IsType( CSurf pSurface, int iType )
	{
		// Compares the surface by reference, not with equals.
		return ( ( pSurface == m_pSurface )  && ( iType == m_iType ) );	
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	boolean	IsDone()
	{
		return m_bDone;
	}

};
