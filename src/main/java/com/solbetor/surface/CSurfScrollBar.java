package com.solbetor.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.Matrix;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.GraphicSource;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Image;
import com.solbetor.opengl.HLSurfaceRenderer;

public class CSurfScrollBar extends CSurf
{
	/**
	 * Two states indexed by orientation (0 and 1), each with its own image settings, bar position
	 * and bar size; rendering, touch handling and animation pick the entry for the current
	 * orientation.
	 */
	ScrollBarState[] m_States;

	public static final int MAX_SLAVES = 8;
	/**
	 * Slave ids as received in SetSurfaceProps; m_iNSlaveID counts the valid entries.
	 */
	int[] m_SlaveID;
	int m_iNSlaveID;
	/**
	 * Surfaces resolved from m_SlaveID by ReEvaluate, packed from index 0; m_iNSlaves can be
	 * smaller than m_iNSlaveID when an id is not found.
	 */
	CSurf[] m_pSlaves;
	int m_iNSlaves;


	boolean m_bTouch;		/* touch dragging? */
	int m_iPosTouchDown;	/* initial position prior to dragging, total position */
	int m_iYTouchDown;		/* initial y touch point */
	int m_iDYDragAccum;		/* visible drag since touch */


	public CSurfScrollBar(CSurf pParent, int iID, RectI rectLS, RectI rectPT)
	{
		super(pParent, iID, rectLS, rectPT);

		m_States = null;
		m_SlaveID = null;
		m_pSlaves = null;
		m_iNSlaveID = 0;
		m_iNSlaves = 0;
		m_bTouch = false;
		m_iPosTouchDown = 0;
		m_iYTouchDown = 0;
		m_iDYDragAccum = 0;


		m_States = new ScrollBarState[2];
		m_States[0] = new ScrollBarState();
		m_States[1] = new ScrollBarState();

		m_SlaveID = new int[MAX_SLAVES];
		m_pSlaves = new CSurf[MAX_SLAVES];
	}

	@Override
	public void OnDelete()
	{
		m_States[0].ReleaseAll();
		m_States[1].ReleaseAll();

		super.OnDelete();
	}

	public void OnGLContextLost()
	{
		m_States[0].OnGLContextLost();
		m_States[1].OnGLContextLost();

		super.OnGLContextLost();
	}

/**
 * Reads the message in a fixed order: two int image ids, two byte stretch insets, a byte slave
 * count, then that many int slave ids.
 */
public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags)
{
	int i;

	for (i=0; i<2; i++)
		m_States[i].m_iImageID =
			pMSG.getInt();
	for (i=0;i<2;i++)
		m_States[i].m_iStretchInset = pMSG.getIntFromByte();
	
	int iNSlaveID = pMSG.getIntFromByte();
	// Clamps the stored count to 0..MAX_SLAVES, so an announced count of 10 keeps 8 ids.
	m_iNSlaveID = Math.min( Math.max( 0, iNSlaveID ), MAX_SLAVES );
	// Loops over the announced count, not the clamped one, so every id is consumed from the
	// message even when only the first MAX_SLAVES are stored.
	for (i=0;i<iNSlaveID;i++)
	{
		int iSlaveID = pMSG.getInt();
		if (i < MAX_SLAVES)
			m_SlaveID[i] = iSlaveID;
	}

	ReEvaluate();

}

public void SetAttributeWithTime(int iAttrib, int iVal, int iTime, int iOrientation)
{
	switch (iAttrib)
	{
	// Attribute 65536 only re-runs ReEvaluate; its value and time are ignored.
	case 65536:
		ReEvaluate();
		break;

	default:
		super.SetAttributeWithTime(iAttrib, iVal, iTime, iOrientation);
		break;
	}
}

public boolean SetPosition(RectI rect, int iOrientation, POSITION_CONTEXT ctx)
{
	// Only command-driven resizes set STATE_SIZECHANGED; RenderThis consumes the flag and calls
	// ReEvaluate, because bar size depends on this surface's width and height.
	if (ctx == POSITION_CONTEXT.CONTEXT_COMMAND)
	{
		/* if size changed, force re-evaluation */
		if (
				(rect.m_iDX != this.m_Position[iOrientation].m_iDX)
				|| (rect.m_iDY != this.m_Position[iOrientation].m_iDY)
			)
			m_iState |= STATE_SIZECHANGED;
	}

	return super.SetPosition( rect, iOrientation, ctx);
}


/**
 * A hidden bar (alpha 0 or less) or a point outside ignores the hit; inside, a child's result
 * wins, otherwise the bar claims the touch exclusively.
 */
public int HitTest( int iX, int iY, int iOrientation )
{
	int iRes;
	if (m_iAlpha <= 0)
	{
		iRes = HITTEST_IGNORE;
	}
	else if (!IsPointInside( iX, iY, iOrientation ))
	{
		iRes = HITTEST_IGNORE;
	}
	else
	{
		iRes = super.HitTest( iX, iY, iOrientation);
		if (iRes == HITTEST_IGNORE)
		{
			iRes = HITTEST_EXCLUSIVE;
		}	
	}
	return iRes;
}

public boolean OnTouchMove(
		int iX, int iY, int iOrientation )
{
	boolean bRes;
	if (m_bTouch && m_bTouch)
	{
		/* total y accumulation */
		int iDY = iY - m_iYTouchDown;
		// m_iYTouchDown is moved to the current point on each move, so iDY is only the step since
		// the last event and m_iDYDragAccum holds the total drag.
		m_iYTouchDown = iY;
		m_iDYDragAccum += iDY;

		ScrollBarState pState = m_States[iOrientation];
		int iDYThis =  m_Position[iOrientation].m_iDY;
		int iDYBar = pState.m_iBarSize;

		/* new pos */
		int iPos = m_iPosTouchDown + m_iDYDragAccum;
		iPos = Math.max( 0, iPos );
		// Keeps the bar within its track, e.g. height 200 and bar 50 with start 100 plus drag 80
		// gives 180, clamped to 150.
		iPos = Math.min( iPos, iDYThis - iDYBar );
		if (iPos != pState.m_iPos)
		{
			pState.m_iPos = iPos;

			/* relocate slaves */
			int iTravelThis = iDYThis - iDYBar;
			for (int i=0; i<m_iNSlaves; i++)
			{
				CSurf pSurf = m_pSlaves[i];
				CSurf pParent = pSurf.m_pParent;

				/* compute total */
				int iDYSurf = pSurf.m_Position[iOrientation].m_iDY;
				int iDYParent = pParent.m_Position[iOrientation].m_iDY;
				int iTravelSurf = iDYSurf - iDYParent;
				// Maps bar position to slave offset proportionally, multiplying before dividing:
				// position 75 on a travel of 150 with slave height 1000 and parent 400 gives
				// 75*600/150 = 300, so the slave's y becomes -300.
				int iPosSurf = pState.m_iPos * 
					(iDYSurf - iDYParent) / (iTravelThis);
				iPosSurf = Math.min( Math.max(0,iPosSurf),iTravelSurf);

				RectI r = new RectI(pSurf.m_Position[iOrientation]);
				r.m_iY = -iPosSurf;
				pSurf.SetPosition( r, iOrientation, POSITION_CONTEXT.CONTEXT_COMMAND);
			}

			bRes = true;	
            // Slaves were moved directly rather than animated, so a redraw is requested here.
            HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
			return bRes;
		}
		else
			return true;

	}
	else
		return super.OnTouchMove( iX, iY, iOrientation );
}

/**
 * Children get the touch first in their own coordinates; otherwise a touch above the bar pages
 * back, below it pages forward, and on it starts a drag. With no bar (size below 1) the touch is
 * not consumed.
 */
public boolean OnTouchDown(
		int iX, int iY, int iOrientation )
{
	boolean bRes=false;
	if (m_iAlpha > 0)
	{
		/* check children */
		for (CSurf pSurf= m_pChildHead; pSurf!= null; pSurf=pSurf.m_pNextSurface)
		{
			RectI r = pSurf.m_Position[iOrientation];
			int iXChild = iX - r.m_iX;
			int iYChild = iY - r.m_iY;
			if (pSurf.OnTouchDown(iXChild,iYChild,iOrientation))
				return true;
		}

		/* target within boundaries? */
		if (IsPointInside( iX,iY,iOrientation))
		{
			/* check target */
			ScrollBarState pState = m_States[iOrientation];

			/* invisible? */
			if (pState.m_iBarSize < 1)
			{
			}
			else
			{
				/* determine target sub-element */
				if (iY < pState.m_iPos)
				{
					/* page backwards */
					AnimatePage(-1,iOrientation);
					bRes=true;
				}
				else if (iY > (pState.m_iPos+pState.m_iBarSize))
				{
					/* page forewards */
					AnimatePage(1,iOrientation);
					bRes=true;
				}
				else
				{
					/* on scroller */
					m_iPosTouchDown = pState.m_iPos;
					m_iDYDragAccum = 0;
					m_iYTouchDown = iY;
					m_bTouch = true;
					bRes=true;
				}
			}
		}
	}
	return bRes;
}

public boolean OnTouchUp(
		int iX, int iY, int iOrientation )
{
	for (CSurf pSurf= m_pChildHead; pSurf!= null; pSurf=pSurf.m_pNextSurface)
	{
		RectI r =  pSurf.m_Position[ iOrientation ];
		int iX_Child = iX - r.m_iX;
		int iY_Child = iY - r.m_iY;
		if (pSurf.OnTouchUp(iX_Child,iY_Child,iOrientation))
			return true;
	}
	// Returns false when no drag is active; otherwise the first slave's final position is sent to
	// the server with parent id, slave id, x and y, and the drag ends.
	if (!m_bTouch)
		return false;
	else
	{
		if (m_iNSlaves > 0)
		{
			CSurf pSlave = m_pSlaves[0];
			HLMessage pMSG = new HLMessage( (short)0, (short)20207);
			pMSG.putInt(pSlave.m_pParent.m_iID);
			pMSG.putInt(pSlave.m_iID);
			pMSG.putInt(pSlave.m_Position[iOrientation].m_iX);
			pMSG.putInt(pSlave.m_Position[iOrientation].m_iY);
            HLCommunicationServer.instance().sendMessage(pMSG);
		}

		m_bTouch = false;
		return true;
	}
}

/**
 * Animation types 11 and 12 are the ones AnimatePage starts, and they set the bar position of
 * orientation 0 and 1 respectively.
 */
public void ProcessAnimationUpdate( int iType, int iVal, int iOrientation)
{
	switch (iType)
	{
	case 11:
		m_States[0].m_iPos = iVal;
		break;
	case 12:
		m_States[1].m_iPos = iVal;
		break;
	}
}


public void RenderThis( int orientation, int iAlpha, GL_Clip pClipper, float[] matrix )
{
	/* check size changed */
	if ( (m_iState & STATE_SIZECHANGED) != 0)
	{
	ReEvaluate();
	// The flag is cleared after ReEvaluate so the recomputation runs once per size change.
	m_iState &= ~STATE_SIZECHANGED;
	}

	int iDX = this.m_Position[orientation].m_iDX;
	m_States[orientation].Render( iDX, iAlpha, pClipper, matrix );
}

/**
 * Slave surfaces are looked up again by id through the renderer; ids with no surface are skipped.
 */
protected void ReEvaluate()
{
	m_iNSlaves = 0;
	for (int i=0; i<MAX_SLAVES; i++)
		m_pSlaves[i] = null;

	/* collect actual slave surfaces */
	HLSurfaceRenderer pRender = HLCommunicationServer.instance().getClientSession().getRenderer();
	for (int i=0;i<m_iNSlaveID;i++)
	{
		int iID = m_SlaveID[i];
		CSurf pSurf = pRender.FindSurface(iID);
		if (pSurf != null)
		{
			m_pSlaves[m_iNSlaves] = pSurf;
			m_iNSlaves++;
		}
	}

	/* evaluate images, positions for states */
	for (int i=0; i<2; i++)
	{
		Evaluate(m_States[i],i);
	}
}

/**
 * Bar size is track height scaled by the first slave's visible fraction: height 200, parent 400
 * and slave 1000 give 200*400/1000 = 80. It is zero without slaves or when the slave fits its
 * parent; m_iPos is left unchanged here.
 */
void Evaluate(ScrollBarState pState,int iOrientation)
{
	/* compute bar size */
	if (m_iNSlaves < 1)
		pState.m_iBarSize = 0;
	else
	{
		CSurf pView = m_pSlaves[0];
		CSurf pParent = pView.m_pParent;
		RectI rView =  pView.m_Position[iOrientation];
		RectI rParent =  pParent.m_Position[iOrientation];
		if (rView.m_iDY <= rParent.m_iDY)
			pState.m_iBarSize = 0;
		else
		{
			int iDYThis =  m_Position[iOrientation].m_iDY;
			int iDYBar = (iDYThis * rParent.m_iDY) / rView.m_iDY;
			/* limit by minimal size */
			iDYBar = Math.max( iDYBar, pState.m_iStretchInset * 2 );

			/* bar is at least as long as it is wide */
			iDYBar = Math.max( iDYBar, m_Position[iOrientation].m_iDX );
			pState.m_iBarSize = iDYBar;
		}
	}

}


/**
 * Moves the offset by one parent height per step of iD and clamps it to [0, slave height - parent
 * height]. For slave 1000, parent 400 and y -300, a forward page gives 700, clamped to 600.
 */
void AnimatePage(int iD, int iOrientation)
{
	if (m_iNSlaves >= 1)
	{
		CSurf pSlave = m_pSlaves[0];
		int iDYSlave = pSlave.m_Position[iOrientation].m_iDY;
		int iDYParent = pSlave.m_pParent.m_Position[iOrientation].m_iDY;


		int iOffset =  -pSlave.m_Position[iOrientation].m_iY;
		iOffset +=  iD * iDYParent;
		iOffset = Math.max( 0, iOffset );
		iOffset = Math.min( iOffset, iDYSlave - iDYParent );

		/* animate scroll position */
		ScrollBarState pState = m_States[iOrientation];
		int iAnimationType = 11;
		if (iOrientation == 1)
			iAnimationType = 12;
		int iDYTravel = m_Position[iOrientation].m_iDY - pState.m_iBarSize;
		// Converts the target offset back to a bar position: with a travel of 120, offset 600 of
		// 600 ends the bar at 120.
		int iPosEnd = (iDYTravel * iOffset) / (iDYSlave - iDYParent);
		Animate( iAnimationType, iOrientation, pState.m_iPos
			,iPosEnd,250,0);

		/* animate slaves */
		int iY = - iOffset;
		RectI r = new RectI(pSlave.m_Position[iOrientation]);
		// Slaves are animated and the server told only when the first slave's y would actually
		// change.
		if (r.m_iY != iY)
		{
			for (int i=0; i<m_iNSlaves; i++)
			{
				pSlave = m_pSlaves[i];
				RectI r1 = new RectI(pSlave.m_Position[iOrientation]);
				r1.m_iY = iY;
				pSlave.AnimatePosition( iOrientation, pSlave.m_Position[iOrientation]
					, r1, 0, 250 );	
			}


			/* confirmation message */
			HLMessage pMSG = new HLMessage( (short)0, (short)20207);
			pMSG.putInt(pSlave.m_pParent.m_iID);
			pMSG.putInt(pSlave.m_iID);
			pMSG.putInt(pSlave.m_Position[iOrientation].m_iX);
			pMSG.putInt(iY);

            HLCommunicationServer.instance().sendMessage(pMSG);
		}
	}

}
/**
 * Per-orientation settings, position and cached bar image; the image is rebuilt whenever the bar's
 * width or length no longer matches.
 */
public class ScrollBarState
{
	/* settings */
	public int m_iImageID;
	public int m_iStretchInset;

	/* state */
	public int m_iPos;					/* position relative to origin */
	public int m_iBarSize;				/* size of bar */

	/* internal */
	GL_Image m_pImage;

	public ScrollBarState()
	{
		m_iImageID = 0;
		m_iStretchInset = 0;
		m_pImage = null;
		m_iPos = 0;
		m_iBarSize = 0;
	}

	public void ReleaseAll()
	{
		if (m_pImage != null)
		{
			m_pImage.ReleaseAll();
			m_pImage = null;
		}
	}

	/**
	 * Drops the image without calling ReleaseAll, so the next Render rebuilds it in the new
	 * context.
	 */
	public void OnGLContextLost()
	{
		m_pImage = null;
	}

	public void Render( int iDX, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{
		if (m_iBarSize < 1)
			return;

		/* validate current bar */
		if (m_pImage!= null)
		{
			// A cached image built for another width or bar size is freed and rebuilt at the
			// current size.
			if ( (m_pImage.m_iDXSrc != iDX)
				|| (m_pImage.m_iDYSrc != m_iBarSize)
				)
			{
				/* bar is out of date */
				m_pImage.ReleaseAll();
				m_pImage = null;
			}
		}

		/* recreate bar? */
		if (m_pImage==null)
		{
			InitBar(iDX,m_iBarSize);
		}

		/* render frame */
		if (m_pImage != null)
		{
			// translateM changes the caller's matrix in place, shifting the bar down by m_iPos.
			Matrix.translateM(pMatrix, 0, 0, m_iPos, 0.0f);
			m_pImage.Render( iAlpha, pClipper, pMatrix);
		}
	}

	/* creates a new bar image, stretching the middle of the base image */
	public void InitBar(int iDX, int iDY)
	{
		if (m_pImage != null)
			m_pImage.ReleaseAll();

		m_pImage = null;

		/* if no source, done */
		GL_Image pBaseImage = GetImage( m_iImageID ,false);
		// With no base image, source or bitmap, m_pImage stays null, nothing is drawn, and Render
		// tries InitBar again on the next frame.
		if (pBaseImage != null)
		{
			GraphicSource pSource = pBaseImage.m_pSource;
			if (pSource != null)
			{
				/* create bitmap directly */
				Bitmap pBaseBMP = pSource.CreateBitmap();
				if (pBaseBMP != null)
				{
					/* create new Bitmap */
					Bitmap pMyBMP = Bitmap.createBitmap(
							iDX, iDY,
							pBaseBMP.getConfig());
					Canvas canvas = new Canvas(pMyBMP);

					RectI rDst = new RectI(0,0,iDX,iDY);
					RectI rSrc = new RectI(0,0,
							pBaseBMP.getWidth(),
							pBaseBMP.getHeight());
					RectI rDst1 = rDst.BreakOffTop(m_iStretchInset);
					RectI rDst2 = rDst.BreakOffBottom(m_iStretchInset);
					RectI rSrc1 = rSrc.BreakOffTop(m_iStretchInset);
					RectI rSrc2 = rSrc.BreakOffBottom(m_iStretchInset);
					
					
					Paint p = new Paint();
					
					
				// The three draws copy the top strip, the middle and the bottom strip, so only the
				// middle is scaled to the new length and the inset-high ends keep their shape.
				canvas.drawBitmap(pBaseBMP, rSrc1.GetRect(), rDst1.GetRect(), p);
				canvas.drawBitmap(pBaseBMP, rSrc.GetRect(), rDst.GetRect(), p);
				canvas.drawBitmap(pBaseBMP, rSrc2.GetRect(), rDst2.GetRect(), p);

					// Only the new bitmap is kept by the GL_Image, so the base bitmap is recycled
					// once drawn.
					pBaseBMP.recycle();

					/* produce new image */
					m_pImage = new GL_Image( 0, pMyBMP, false );
				}
			}
		}

	}

}

}
