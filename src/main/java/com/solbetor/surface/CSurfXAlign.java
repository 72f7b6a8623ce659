/*
 * Arranges a surface's children in a single horizontal row for each of two orientations, indexed 0
 * and 1. SetSurfaceProps reads one X center per orientation from a message. Render re-runs the
 * layout for an orientation only while that orientation's dirty bit is set, then clears the bit
 * and draws through the base class. XAlignChildren centers the row on the stored X center or, if
 * it does not fit there, on the container's middle, shrinking adjustable children when even that
 * overflows.
 */
package com.solbetor.surface;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;

public class CSurfXAlign extends CSurf  
  {
    /**
     * Per-orientation X center offsets, measured from this surface's left edge: index 0 for
     * orientation 0, index 1 for orientation 1.
     */
    int[]             m_iXCenter = new int[2];

    public CSurfXAlign( CSurf pParent, int iID, RectI rectLS, RectI rectPT )
    {
        super(pParent, iID, rectLS, rectPT );
        // Flags this surface as the alignment master in the shared state bitmask.
        m_iState |= STATE_X_ALIGN_MASTER;
    }

    @Override
    public void SetSurfaceProps( HLMessage pMSG, int iFormatFlags )
    {
        // Two shorts are read in order, first for orientation 0, then for orientation 1.
        m_iXCenter[0] = pMSG.getShort();
        m_iXCenter[1] = pMSG.getShort();
    }

    @Override
    public void Render( int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix )
    {
        boolean bCalc = false;
        if ( orientation == 0 && (m_iState & STATE_X_ALIGN_DIRTY_0) != 0 )
            bCalc = true;

        if ( orientation == 1 && (m_iState & STATE_X_ALIGN_DIRTY_1) != 0 )
            bCalc = true;

        // Layout runs once per dirty period, so later frames skip the child scan until the bit is
        // set again.
        if ( bCalc )
        {
            XAlignChildren(orientation);

            if ( orientation == 0 )
                m_iState &= ~STATE_X_ALIGN_DIRTY_0;

            if ( orientation == 1 )
                m_iState &= ~STATE_X_ALIGN_DIRTY_1;
        }

        // Children are repositioned before the base render, so this frame already draws them in
        // their new places.
        super.Render(orientation, iAlpha, pClipper, pMatrix);
    }

    void XAlignChildren( int iOrientation )
    {
        if ( m_pChildHead != null )
        {
           CSurf pSurf = null;
            // If the entire widget list can't fit between the
            // X centers of the master widget, then just center all
            int iDXAll = 0;
            for ( pSurf = m_pChildHead; pSurf != null; pSurf = pSurf.m_pNextSurface )
                iDXAll += pSurf.PreferredSizeDX( iOrientation );

            int iDXThis = m_Position[iOrientation].m_iDX;
            int iXCenter = m_iXCenter[iOrientation];

            // Space available left and right of the X center; the row needs half its total width
            // on each side to stay centered there.
            int iDXL = m_iXCenter[iOrientation];
            int iDXR = iDXThis - m_iXCenter[iOrientation];

            // Example: width 200, center 40, children 60 and 40 give a total of 100; the left side
            // is 40 < 50, so the center becomes 100 and the row starts at 50.
            if ( ( iDXL < iDXAll/2 ) || ( iDXR < iDXAll/2 ) )
            {
                iXCenter = iDXThis/2;

                // If the preferred sizes of all children exceed the size of the
                // container widget, shrink the adjustable children to fit
                if ( iDXAll > iDXThis )
                {
                    int iDXFixed = 0;
                    int iDXFreeIdeal = 0;
                    // Fixed children keep their preferred width, and only adjustable ones share
                    // what is left.
                    for ( pSurf = m_pChildHead; pSurf != null; pSurf = pSurf.m_pNextSurface )
                    {
                        if ( (pSurf.m_iState & STATE_X_ALIGN_ADJUSTABLE) == 0 )
                            iDXFixed += pSurf.PreferredSizeDX( iOrientation );
                        else
                            iDXFreeIdeal += pSurf.PreferredSizeDX( iOrientation );
                    }

                    // The position of the next object to be placed
                    int iDXFree = iDXThis - iDXFixed;
                    int iX0     = 0;
                    for ( pSurf = m_pChildHead; pSurf != null; pSurf = pSurf.m_pNextSurface )
                    {
                        int iDXThisSurf;
                        if ( (pSurf.m_iState & STATE_X_ALIGN_ADJUSTABLE) == 0 )
                            iDXThisSurf = pSurf.PreferredSizeDX( iOrientation );
                        else
                            iDXThisSurf = pSurf.PreferredSizeDX( iOrientation ) * iDXFree / iDXFreeIdeal;

                        // If fixed children alone exceed the width, free space is negative, and
                        // this clamp stops negative widths.
                        iDXThisSurf = Math.max(0, iDXThisSurf);
                        RectI rPos = pSurf.m_Position[iOrientation];
                        // Only X and width change; each child keeps its current Y and height.
                        RectI rNew = new RectI( iX0, rPos.m_iY, iDXThisSurf, rPos.m_iDY );
                        pSurf.SetPosition( rNew, iOrientation, POSITION_CONTEXT.CONTEXT_ANIMATION );
                        iX0 += iDXThisSurf;
                    }
                    // The shrunk row already starts at 0 and fills the width, so the centered
                    // placement below is skipped.
                    return;
                }
            }

            // Place the children side by side, centered on the X center
            int iX0 = iXCenter - iDXAll/2;
            for ( pSurf = m_pChildHead; pSurf != null; pSurf = pSurf.m_pNextSurface )
            {
                RectI rPos = pSurf.m_Position[iOrientation];
                int iDX = pSurf.PreferredSizeDX( iOrientation );
                RectI rNewPos = new RectI( iX0, rPos.m_iY, iDX, rPos.m_iDY );
                pSurf.SetPosition( rNewPos, iOrientation, POSITION_CONTEXT.CONTEXT_ANIMATION );
                iX0 += iDX;
            }
        }
    }
  }
