/*
 * Builds a surface object from a numeric type code, passing the same parent, ID and two rectangles
 * to the matching CSurf subclass constructor. Codes that match no case give null, so callers must
 * check the result before use.
 */
package com.solbetor.surface;

import com.solbetor.geometry.RectI;

public class SurfaceFactory
  {
    public static CSurf CreateSurface( int iType, CSurf pParent, int iID, RectI rLS, RectI rPT )
    {
        CSurf surf;

        // Case order has no effect on which code is matched. The codes in use are 0 to 10, 12, 14,
        // 15, 17 and 19.
        switch ( iType )
        {
            case 0:
                surf = new CSurf( pParent, iID, rLS, rPT );
                break;

            case 1:
                surf = new CSurfRect( pParent, iID, rLS, rPT );
                break;

            case 2:
                surf = new CSurfImageStore( pParent, iID, rLS, rPT );
                break;

            case 3:
                surf = new CSurfImageLocal( pParent, iID, rLS, rPT );
                break;

            case 4:
                surf = new CSurfButton( pParent, iID, rLS, rPT );
                break;

            case 10:
                surf = new CSurfXAlign( pParent, iID, rLS, rPT );
                break;

            case 6:
                surf = new CSurfText( pParent, iID, rLS, rPT );
                break;

            case 7:
                surf = new CSurfGradient( pParent, iID, rLS, rPT );
                break;

            case 9:
                surf = new CSurfMirror( pParent, iID, rLS, rPT );
                break;

            case 8:
                surf = new CSurfToolBarButton( pParent, iID, rLS, rPT );
                break;

            case 14:
                surf = new CSurfScrollBar( pParent, iID, rLS, rPT );
                break;

            case 12:
                surf = new CSurfButtonBar( pParent, iID, rLS, rPT );
                break;

            case 19:
                surf = new CSurfRTSP( pParent, iID, rLS, rPT );
                break;

            case 17:
                surf = new CSurfDraw( pParent, iID, rLS, rPT );
                break;

            case 15:
                surf = new CSurfWaitGraphic( pParent, iID, rLS, rPT );
                break;

            case 5:
                surf = new CSurfScroll( pParent, iID, rLS, rPT );
                break;

            // Any other code, such as 11, 13, 16, 18, a negative value or a value above 19,
            // returns null instead of throwing.
            default:
                surf = null;
        }
        return surf;
    }
  }
