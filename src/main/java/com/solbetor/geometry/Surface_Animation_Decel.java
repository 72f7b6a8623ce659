package com.solbetor.geometry;

import com.solbetor.surface.CSurf;

/**
 * Starts moving at speed iV0 and slows at rate iA, held within iMin..iMax.
 */
public class Surface_Animation_Decel extends Surface_Animation	
{
	protected	int		m_iV0;
	protected	int		m_iA;
	protected	int		m_iMin;
	protected	int		m_iMax;
	//=========================================================================================================
	//=========================================================================================================
	//
	public			Surface_Animation_Decel ( CSurf pSurface, int iType, int iOrientation, int iStart, int iV0, int iA, int iMin, int iMax )
	{
		// The 250 ms here stays as the duration only when iA is not positive.
		super( pSurface, iType, iOrientation, iStart, 0, 250, 0 );
		
		if ( iA > 0 )
		{
			// This is the time to stop in ms, e.g. speed 1200 and deceleration 600 give 2000 ms.
			m_lDuration	=	( Math.abs( iV0 ) * 1000 ) / iA;
		}
		
		m_iStart	=	iStart;		//	Remember the start so we can cancel the animation if needed !
		m_iPos		=	iStart;		//	Where the object should actually be right now.....

		m_iV0		=	iV0;
		m_iA		=	iA;
		m_iMin		=	iMin;
		m_iMax		=	iMax;
	}
	//=========================================================================================================
	//=========================================================================================================
	//    			
	@Override
	public boolean Update ( long lTime )		//	TRUE if it needs to be refreshed
	{
		boolean bRefresh	=	true;
		
		if ( m_lDuration <= 0 )
		{
			m_pSurface.ProcessAnimationUpdate( m_iType, m_iPos, m_iOrientation );
			m_bDone	=	true;
		}
		else
		{	
			int		dwMSEC	=	(int)( lTime - m_lStartTime );

			if ( dwMSEC > m_lDuration )
			{
				//	Force end
				//
				m_bDone	=	true;
				dwMSEC	=	(int) m_lDuration;
			}

			//	Compute new position
			//
			int		iMSEC	=	dwMSEC;
			// The deceleration takes the sign of iV0, so it always works against the motion.
			int		iA		=	m_iA / 10;
			
			if ( m_iV0 < 0 )
				iA	=	-m_iA / 10;

			// Position is start + v0·t − a·t²/2, with t in seconds, e.g. v0 1200, a 600 and t 1000
			// ms give start + 900.
			int	iThisPos	=	m_iStart + m_iV0 * iMSEC / 1000 - iA * iMSEC * iMSEC / ( 200 * 1000 );

			if( iThisPos == m_iPos )
			{
				//	No need for a refresh
				//
				bRefresh	=	false;
			}
			else
			{
				// Done only when the limit is crossed from inside. The position is then clamped to
				// it.
				if ( iThisPos > m_iMax )
				{	
					if ( m_iPos <= m_iMax )
					{
						m_bDone		=	true;
					}
					
					//	Don't go past max
					//
					iThisPos	=	m_iMax;
				}
				if ( iThisPos < m_iMin )
				{
					if ( m_iPos >= m_iMin )
					{
						m_bDone	=	true;
					}
					
					//	Don't go past min
					//
					iThisPos	=	m_iMin;
				}

				m_iPos	=	iThisPos;
				
				//	Refresh
				//
				m_pSurface.ProcessAnimationUpdate( m_iType, m_iPos, m_iOrientation );
			}
		}

		return ( bRefresh );
	}

}
