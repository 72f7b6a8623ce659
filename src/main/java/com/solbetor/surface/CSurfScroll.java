package com.solbetor.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.opengl.Matrix;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.GraphicSource;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Image;
import com.solbetor.opengl.HLSurfaceRenderer;

//---------------------------------------------------------------------------
// CSurfScroll
public class CSurfScroll extends CSurf
{
	// Constants
	protected static final int VT_INFO = 0;
	/**
	 * Index into m_ScrollInfo. Value 1 also selects left/right slicing in InitBar.
	 */
	protected static final int HZ_INFO = 1;

	public class Scroll_Info
	{		
		// attribs
		protected int m_iType;
		protected int m_iImageID;
		int m_iThickness;
		int m_iShortAxisInset;
		int m_iLongAxisInset1;
		int m_iLongAxisInset2;
		protected int m_iLongAxisStretchInset1;
		protected int m_iLongAxisStretchInset2;
		int m_iTravelNotify;
		
		// dynamic elements
		RectI m_pBounds = null;
		/**
		 * m_iTravel is how far the thumb moves inside m_pBounds, m_iBarSize is its length, and
		 * m_iPos is its offset from the start of the bounds.
		 */
		int m_iTravel;
		int m_iBarSize;
		int m_iPos;
		
		// complex logic
		GL_Image m_pImage = null;
		boolean m_bEnable;
		
		public Scroll_Info(int iType)
		{
			m_iType = iType;
		}
		
		public void LoadFrom(HLMessage pMSG)
		{
			int iLocationParams = pMSG.getInt();
			int iImageID = pMSG.getInt();
			int iStretchParams = pMSG.getInt();
			int iThreshold = pMSG.getInt();

			m_iImageID = iImageID;			
			// Location params pack four bytes, high to low: thickness, short-axis inset, long-axis
			// inset 1 and inset 2. Example: 0x0A040206 gives thickness 10, inset 4, long insets 2
			// and 6. Only the low two bytes of the stretch params are used.
			m_iThickness = (iLocationParams & 0xff000000) >> 24;
			m_iShortAxisInset = (iLocationParams & 0x00ff0000) >> 16;
			m_iLongAxisInset1 = (iLocationParams & 0x0000ff00) >> 8;
			m_iLongAxisInset2 = (iLocationParams & 0x000000ff);
			m_iLongAxisStretchInset1 = (iStretchParams & 0x0000ff00) >> 8;
			m_iLongAxisStretchInset2 = (iStretchParams & 0x000000ff);			
			m_iTravelNotify = iThreshold;
		}
		public void ReleaseAll()
		{
			// ReleaseAll frees the GL image; OnGLContextLost only drops the reference.
			if (m_pImage != null) m_pImage.ReleaseAll();
			m_pImage = null;
			m_pBounds = null;
		}
		
		public void OnGLContextLost()
		{
			m_pImage = null;
			m_pBounds = null;
		}
		
		public RectI GetBounds()
		{
			return m_pBounds;
		}
		
		public void SetBounds(RectI _Bounds)
		{
			m_pBounds = new RectI(_Bounds);
		}
		
		public void InitBar(int iDX, int iDY)
		{
			if (m_pImage != null) m_pImage.ReleaseAll();
			m_pImage = null;
			
			GL_Image pBaseImage = CSurfScroll.GetImage(m_iImageID, false);
			if (pBaseImage == null) return;
			GraphicSource pSource = pBaseImage.m_pSource;
			if (pSource == null)  return;
			
			Bitmap pBaseBMP = pSource.CreateBitmap();

			Bitmap pMyBMP = Bitmap.createBitmap(iDX, iDY, pBaseBMP.getConfig());			
			Canvas canvas = new Canvas(pMyBMP);
			
			RectI rDst = new RectI(0,0,iDX,iDY);
			RectI rSrc = new RectI(0,0,pBaseBMP.getWidth(), pBaseBMP.getHeight());
			RectI rDst1, rDst2, rSrc1, rSrc2;
			// Three-slice stretch. The two long-axis end caps are copied at their inset size, and
			// the middle is stretched to fill. BreakOff* trims rDst and rSrc in place, leaving the
			// middles. Type 1 (HZ_INFO) cuts left/right; VT cuts top/bottom.
			if (m_iType == 1)
			{
				rDst1 = rDst.BreakOffLeft(m_iLongAxisStretchInset1);
				rDst2 = rDst.BreakOffRight(m_iLongAxisStretchInset2);
				rSrc1 = rSrc.BreakOffLeft(m_iLongAxisStretchInset1);
				rSrc2 = rSrc.BreakOffRight(m_iLongAxisStretchInset2);				
			}
			else
			{
				rDst1 = rDst.BreakOffTop(m_iLongAxisStretchInset1);
				rDst2 = rDst.BreakOffBottom(m_iLongAxisStretchInset2);
				rSrc1 = rSrc.BreakOffTop(m_iLongAxisStretchInset1);
				rSrc2 = rSrc.BreakOffBottom(m_iLongAxisStretchInset2);				
			}
			
			Paint p = new Paint();
			canvas.drawBitmap(pBaseBMP, rSrc1.GetRect(), rDst1.GetRect(), p);
			canvas.drawBitmap(pBaseBMP, rSrc.GetRect(), rDst.GetRect(), p);
			canvas.drawBitmap(pBaseBMP, rSrc2.GetRect(), rDst2.GetRect(), p);
			// pBaseBMP is recycled once drawn; only pMyBMP goes to the GL_Image.
			pBaseBMP.recycle();
			
			// have the image - should be stretched to the proper size
			m_pImage = new GL_Image(0, pMyBMP, false);
		}
	};
	/**
	 * Index 0 is VT and 1 is HZ. The per-orientation arrays below use 0 for landscape and 1 for
	 * portrait.
	 */
	protected Scroll_Info m_ScrollInfo[] = new Scroll_Info[2];

	// Location Info
	protected int m_ContentSizeDX[] = new int[2];
	protected int m_ContentSizeDY[] = new int[2];
	protected int m_ContentOffsetX[] = new int[2];
	protected int m_ContentOffsetY[] = new int[2];
	protected boolean m_ContentLayoutCurrent[] = new boolean[2];
	
	// tracking info
	protected final static int MAX_TRACK_PTS = 32;
	protected int m_iTouchCaptureX = 0;  // capture coords for initial touch
	protected int m_iTouchCaptureY = 0;
	protected int m_iTouchLastX = 0;
	protected int m_iTouchLastY = 0;
	protected int m_iContentOffsetCaptureX = 0;
	protected int m_iContentOffsetCaptureY = 0;
	protected int m_iOffsetNotifyX = 0;
	protected int m_iOffsetNotifyY = 0;
	protected int m_OffsetTrackDX[] = null, m_OffsetTrackDY[] = null;
	protected long m_OffsetTrackT[] = null;
	protected int m_iTrackDataWritePtr = 0;
	protected int m_iNTrackData = 0;
	protected boolean m_bOffsetNotifyEnable = true;
	protected boolean m_bWaitNotifyHZ = false;
	protected boolean m_bWaitNotifyVT = false;
	protected int m_iScrollInfoOrientation = -1;
	protected long m_liLastTrack = 0;
	protected int m_iDXTarget = 0, m_iDYTarget = 0;
	protected int m_iScrollAlpha = 255;  // scroll alpha
	protected final static int PASSTHROUGH_DELAY = 100;    
    
    // capture states
	protected final static int SCROLL_CAPTURE_NONE = 0;
	protected final static int SCROLL_CAPTURE_FIELD_DELAY = 1;
	protected final static int SCROLL_CAPTURE_FIELD_ACTIVE = 2;
	protected final static int SCROLL_CAPTURE_FIELD_ACTIVE_MOVED = 3;
	protected final static int SCROLL_CAPTURE_VT_SCROLL_BAR = 4;
	protected final static int SCROLL_CAPTURE_HZ_SCROLL_BAR = 5;
	
	// active header support
	CSurf m_pActiveHeader = null;
	
	// current capture state
	int m_Capture = SCROLL_CAPTURE_NONE;
	
	//-----------------------------------------------------------------------
	// Construction
	//-----------------------------------------------------------------------
	public CSurfScroll(CSurf pParent, int iID, RectI rectLS, RectI rectPT)
	{
		super(pParent, iID, rectLS, rectPT);
		
		m_ScrollInfo[0] = new Scroll_Info(VT_INFO);
		m_ScrollInfo[1] = new Scroll_Info(HZ_INFO);
		
		// init storage for tracking
		m_OffsetTrackDX = new int[MAX_TRACK_PTS];
		m_OffsetTrackDY = new int[MAX_TRACK_PTS];
		m_OffsetTrackT = new long[MAX_TRACK_PTS];
		
		// -1 marks the target size as unknown; Render fills it from the current position.
		m_iDXTarget = -1;
		m_iDYTarget = -1;
	}	
	@Override
	public int XScreenClient(int iOrientation, int iX)
	{
		// Screen coordinates add the content offset, then this surface's position, then the
		// parent's mapping.
		int iResult = iX + m_ContentOffsetX[iOrientation];
		if (m_pParent != null)
		{
			int iParentX = iResult + m_Position[iOrientation].m_iX;
			iResult = m_pParent.XScreenClient(iOrientation, iParentX);
		}
		return iResult;
	}
	@Override
	public int YScreenClient(int iOrientation, int iY)
	{
		int iResult = iY + m_ContentOffsetY[iOrientation];
		if (m_pParent != null)
		{
			int iParentY = iResult + m_Position[iOrientation].m_iY;
			iResult = m_pParent.YScreenClient(iOrientation, iParentY);
		}
		return iResult;
	}	
	@Override
	public void OnDelete()
	{
		m_ScrollInfo[0].ReleaseAll();
		m_ScrollInfo[1].ReleaseAll();
		super.OnDelete();
	}
	@Override
	public void OnGLContextLost()
	{
		m_ScrollInfo[0].OnGLContextLost();
		m_ScrollInfo[1].OnGLContextLost();
		super.OnGLContextLost();
	}	
	@Override
	public void OnOrientationChanged(int iFrom, int iTo)
	{
		// Stop all animations
		StopAnimation(3);
		StopAnimation(4);
		StopAnimation(5);
		StopAnimation(6);
		
		// Dimension the target size per the new orientation
		m_iDXTarget = m_Position[iTo].m_iDX;
		m_iDYTarget = m_Position[iTo].m_iDY;
		
		// handle super
		super.OnOrientationChanged(iFrom, iTo);
	}
	
	//-----------------------------------------------------------------------
	// Layout support
	//-----------------------------------------------------------------------
	private void checkContentSize(int orientation)
	{
		// bail out if not enabled
		if ((m_iAttribs & 0x1000000) == 0) return;
		// Children are stacked top to bottom. The result is kept per orientation until
		// m_ContentLayoutCurrent is cleared; attribute bit 0x1000000 enables this layout.
		if (m_ContentLayoutCurrent[orientation]) return;
		
		// if here then we work
		int iX = 0;
		int iY = 0;
		int iDX = 0;
		int iDY = 0;
		int iThisDX = m_Position[orientation].m_iDX;
		
		// set it up as if we're only the one-level deep
		m_ContentSizeDX[orientation] = iThisDX;
		CSurf pSurf = m_pChildHead;
		while (pSurf != null)
		{
			int iPrefDY = pSurf.PreferredSizeDY(orientation, iThisDX);			
			// vertical layout with full width given
			iDX = pSurf.m_Position[orientation].m_iDX;
			iDY = iPrefDY;
			// if height is unspecified, make the width default to full width
			if (iDY != pSurf.m_Position[orientation].m_iDY) iDX = iThisDX;
			// use it
			RectI rect = new RectI(iX,iY,iDX,iDY);
			pSurf.SetPosition(rect, orientation, CSurf.POSITION_CONTEXT.CONTEXT_ANIMATION);
			iY += iDY;			
			pSurf = pSurf.m_pNextSurface;
		}
		
		// remember size
		m_ContentSizeDY[orientation] = iY;
		m_ContentLayoutCurrent[orientation] = true;
	}
	
	//-----------------------------------------------------------------------
	// Rendering
	//-----------------------------------------------------------------------
	@Override
	public void Render(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{
		// check layout
		checkContentSize(orientation);
				
		// get our alpha
		int iThisAlpha = (m_iAlpha * iAlpha) / 0xff;
		// Alpha is scaled by the parent alpha to 0..255. A fully transparent or empty surface
		// draws nothing.
		if (iThisAlpha < 1) return;
		RectI pRect = m_Position[orientation];
		if (pRect.m_iDX < 1) return;
		if (pRect.m_iDY < 1) return;
				
		// bounds-check scroll info
		if (m_iScrollInfoOrientation != orientation)
		{
			if (m_iDXTarget <= 0 || m_iDYTarget <= 0)
			{
				m_iDXTarget = m_Position[orientation].m_iDX; 
				m_iDYTarget = m_Position[orientation].m_iDY;
			}

			UpdateScrollBarConfig(orientation);
			m_iScrollInfoOrientation = orientation;
		}
		
		// account for surface offset
		int iClip = pClipper.PushClip(pRect.m_iX, pRect.m_iY, pRect.m_iDX, pRect.m_iDY);
		// The early return still pops, so pushes and pops stay paired.
		if (iClip == 2)
		{
			pClipper.PopClip(pRect.m_iX, pRect.m_iY);
			return;
		}
		// iClip is reused as a flag for the clip region. 0x2000 always clips; 0x100 (landscape) or
		// 0x200 (portrait) clip only when the content overflows.
		iClip = 0;
		if ((m_iAttribs & 0x2000) != 0) iClip = 1;
		else if (orientation == 0)
		{
			if ((m_iAttribs & 0x100) != 0)
			{
				if (m_ContentSizeDX[0] > m_Position[0].m_iDX) iClip = 1;
				if (m_ContentSizeDY[0] > m_Position[0].m_iDY) iClip = 1;
			}
		}
		else if ((m_iAttribs & 0x200) != 0)
		{
			if (m_ContentSizeDX[1] > m_Position[1].m_iDX) iClip = 1;
			if (m_ContentSizeDY[1] > m_Position[1].m_iDY) iClip = 1;
		}
		int iContentOffsetX = m_ContentOffsetX[orientation];
		int iContentOffsetY = m_ContentOffsetY[orientation];			
		pClipper.Translate(iContentOffsetX, iContentOffsetY);
		if (iClip != 0)
		{
			AllocClipper(pRect.m_iDX, pRect.m_iDY);
			pClipper.SetClip(m_ClipVtxID, pMatrix);			
		}
		
		// render children
		CSurf pSurf = m_pChildHead;
		float[] pSubMatrix = new float[16];
		while (pSurf!=null)
		{
			// recenter to local coord origin
			System.arraycopy(pMatrix, 0, pSubMatrix, 0, pMatrix.length);
			RectI pRectChild = pSurf.m_Position[orientation];
			Matrix.translateM(pSubMatrix, 0, (float)pRectChild.m_iX + iContentOffsetX, (float)pRectChild.m_iY + iContentOffsetY, 0.0f);
				
			pSurf.Render(orientation, iThisAlpha, pClipper, pSubMatrix);
			pSurf = pSurf.m_pNextSurface;
		}
		
		// Scroll info
			// VT
		GL_Image pVTBar = m_ScrollInfo[VT_INFO].m_pImage;
		if (pVTBar != null)
		{
			RectI pBarRect = m_ScrollInfo[VT_INFO].GetBounds();
			int iXBar = pBarRect.m_iX;
			int iYBar = pBarRect.m_iY + m_ScrollInfo[VT_INFO].m_iPos;
			System.arraycopy(pMatrix, 0, pSubMatrix, 0, pMatrix.length);
			Matrix.translateM(pSubMatrix, 0, iXBar, iYBar, 0.0f);
		
			// Example: scroll alpha 255 and surface alpha 255 give (255*255)>>8 = 254.
			pVTBar.Render((m_iScrollAlpha*iThisAlpha) >> 8, pClipper, pSubMatrix);
		}
			// HZ
		GL_Image pHZBar = m_ScrollInfo[HZ_INFO].m_pImage;
		if (pHZBar!=null)
		{
			RectI pBarRect = m_ScrollInfo[HZ_INFO].GetBounds();
			int iYBarOff = (-iContentOffsetX * pBarRect.m_iDX) / m_ContentSizeDX[orientation];
			int iXBar = pBarRect.m_iX + iYBarOff;
			int iYBar = pBarRect.m_iY;
			System.arraycopy(pMatrix, 0, pSubMatrix, 0, pMatrix.length);
			Matrix.translateM(pSubMatrix, 0, iXBar, iYBar, 0.0f);
			
			pHZBar.Render((m_iScrollAlpha*iThisAlpha) >> 8, pClipper, pSubMatrix);	
		}
		
		// clean up
		pClipper.Translate(-iContentOffsetX, -iContentOffsetY);
		pClipper.PopClip(pRect.m_iX, pRect.m_iY);
		if (iClip != 0) pClipper.ReleaseClip();
	}

	
	//----------------------------------------------------------------------
	// Animation support
	//----------------------------------------------------------------------
	@Override
	public void AnimatePosition(int iOrientation, RectI rSrc, RectI rDst, int iFlags, long lDuration)
	{
		// call super
		super.AnimatePosition(iOrientation, rSrc, rDst, iFlags, lDuration);
		
		// track final size
		if (rDst.m_iDX != m_iDXTarget || rDst.m_iDY != m_iDYTarget)
		{
			m_iDXTarget = rDst.m_iDX;
			m_iDYTarget = rDst.m_iDY;
			m_iScrollInfoOrientation = -1;
		}
	}
	
	@Override
	public boolean SetPosition(RectI rect, int iOrientation, CSurf.POSITION_CONTEXT ctx)
	{
		if (ctx == CSurf.POSITION_CONTEXT.CONTEXT_COMMAND)
		{
			// Only commanded resizes in the renderer's current orientation change the target size.
			// All calls still reach super.
			if (rect.m_iDX != m_Position[iOrientation].m_iDX || rect.m_iDY != m_Position[iOrientation].m_iDY)
			{
				HLSurfaceRenderer pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer();
				// do special work in command mode to track final size
				if (iOrientation == pRenderer.GetOrientation())
				{
					m_iDXTarget = rect.m_iDX;
					m_iDYTarget = rect.m_iDY;
					m_iScrollInfoOrientation = -1;
				}				
			}
		}
		return super.SetPosition(rect, iOrientation, ctx);	
	}
	
	
	//----------------------------------------------------------------------
	// Property support
	//----------------------------------------------------------------------
	@Override
	public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags)
	{
		// read properties
		m_ContentSizeDX[0] = pMSG.getInt();
		m_ContentSizeDY[0] = pMSG.getInt();
		m_ContentSizeDX[1] = pMSG.getInt();
		m_ContentSizeDY[1] = pMSG.getInt();
		System.out.println("ContentSize Props LS " + m_ContentSizeDY[0] + " PT " + m_ContentSizeDY[1]);

		// Attribs 0x10000 and 0x20000 enable the VT and HZ bars. InitScrollInfo still drops a bar
		// when the content fits.
		if ((this.m_iAttribs & 0x10000) != 0) m_ScrollInfo[VT_INFO].m_bEnable = true;
		else m_ScrollInfo[VT_INFO].m_bEnable = false;
		if ((this.m_iAttribs & 0x20000) != 0) m_ScrollInfo[HZ_INFO].m_bEnable = true;
		else m_ScrollInfo[HZ_INFO].m_bEnable = false;
		m_ScrollInfo[VT_INFO].LoadFrom(pMSG);
		m_ScrollInfo[HZ_INFO].LoadFrom(pMSG);
		
		// reload if needed eventually
		m_iScrollInfoOrientation = -1;		
		
		// offsets are only present with this format flag
		if ((iFormatFlags & 2) != 0)
		{		
			// get the offset parms
			for (int i=0; i<2; i++)
			{
				m_ContentOffsetX[i] = pMSG.getInt();
				m_ContentOffsetY[i] = pMSG.getInt();
			}			
			return;
		}
	}	
	
	//-----------------------------------------------------------------------
	// Touch capture/handling - must normalize
	//-----------------------------------------------------------------------
	@Override
	public boolean OnTouchDown(int iX, int iY, int iOrientation)
	{
		// check bounds
		if (!IsPointInside(iX, iY, iOrientation)) return false;
		
		// we only care if this is the touch target otherwise
		if (isShowing() == false) return false;
		
		m_liLastTrack = System.currentTimeMillis();
		m_iTouchCaptureX = iX;
		m_iTouchCaptureY = iY;
		m_iTouchLastX = iX;
		m_iTouchLastY = iY;
		m_iContentOffsetCaptureX = m_ContentOffsetX[iOrientation];
		m_iContentOffsetCaptureY = m_ContentOffsetY[iOrientation];
		m_iNTrackData = 0;
		m_iTrackDataWritePtr = 0;
		
		// kill any running animation on the scroller and reset capture counters
			// have to track the fact we were moving while touched up
			// WARNING: animation IDs depend on the orientation
		int iAniType1 = 3;
		int iAniType2 = 4;
		if (iOrientation == 1)
		{
			iAniType1 = 5; iAniType2 = 6;
		}
		// A touch that stops a running fling is captured as a scroll, not passed to children, so
		// stopping a fling does not also activate a child.
		boolean bWasMoving = false;
		if (FindAnimation(iAniType1)) bWasMoving = true;
		if (FindAnimation(iAniType2)) bWasMoving = true;
		StopAnimation(iAniType1);
		StopAnimation(iAniType2);
		
		// see if we hit any scroll bars
			// VT bar
		if (HandleScrollBarTouchDown(iX, iY, VT_INFO, iOrientation))
			return true;
			// Hz Bar
		if (HandleScrollBarTouchDown(iX, iY, HZ_INFO, iOrientation))
			return true;
		
		// if the content doesn't scroll at all, we pass to all children as normal
		int iDXThis = DX(iOrientation);
		int iDYThis = DY(iOrientation);
		// Content that fits on both axes makes this a plain container: children get the touch
		// directly and nothing is captured.
		if (m_ContentSizeDX[iOrientation] <= iDXThis && 
			m_ContentSizeDY[iOrientation] <= iDYThis)
		{
			// A no-scroll container - a page, acts like a custom container
			CSurf pSurf = m_pChildHead;
			while (pSurf != null)
			{
				RectI r = pSurf.m_Position[iOrientation];
				int iXChild = iX - r.m_iX - m_ContentOffsetX[iOrientation];
				int iYChild = iY - r.m_iY - m_ContentOffsetY[iOrientation];
				boolean bRes = pSurf.OnTouchDown(iXChild, iYChild, iOrientation);
				if (bRes) return true;
				
				pSurf = pSurf.m_pNextSurface;
			}
		
			// not a scrollable container so ignore
			return false;			
		}
		
		// if here then we act like a scroller if we are not moving
		if (!bWasMoving)
		{
			int result = HITTEST_IGNORE;
			
			// try the active header (if any)
			if (m_pActiveHeader != null)
			{
		    	Point pt = new Point(iX, iY);
		    	ConvertToChildCoords(m_pActiveHeader, pt, iOrientation);
		    	result = m_pActiveHeader.HitTest(pt.x, pt.y, iOrientation);
				if (result == HITTEST_EXCLUSIVE) return m_pActiveHeader.OnTouchDown(pt.x, pt.y, iOrientation);
				if (result == HITTEST_EXCLUSIVE_PASSTHROUGH) return m_pActiveHeader.OnTouchDown(pt.x, pt.y, iOrientation);				
			}	
			
			// try the normal children
			CSurf pSurf = m_pChildHead;
			while (pSurf != null && result == HITTEST_IGNORE)
			{
				RectI r = pSurf.m_Position[iOrientation];
				int iXChild = iX - r.m_iX - m_ContentOffsetX[iOrientation];
				int iYChild = iY - r.m_iY - m_ContentOffsetY[iOrientation];
				result = pSurf.HitTest(iXChild, iYChild, iOrientation);
				if (result == HITTEST_EXCLUSIVE) return pSurf.OnTouchDown(iXChild, iYChild, iOrientation);				
				// A passthrough child receives the touch-down. The loop then ends because result
				// is no longer HITTEST_IGNORE, and the scroller still captures.
				if (result == HITTEST_EXCLUSIVE_PASSTHROUGH) pSurf.OnTouchDown(iXChild, iYChild, iOrientation);
								
				pSurf = pSurf.m_pNextSurface;
			}
			
			// if willhandle, delay pass-through
			if (result == HITTEST_WILLHANDLE)
			{
				m_Capture = SCROLL_CAPTURE_FIELD_DELAY;
				SetTimer(PASSTHROUGH_DELAY, false);
				return true;
			}
		}

		// not started, so capture starts from scratch
		m_Capture = SCROLL_CAPTURE_FIELD_ACTIVE;
		return true;
	}
	@Override
	public boolean OnTouchUp(int iX, int iY, int iOrientation)
	{
		// handle delayed pass-through
		if (m_Capture == SCROLL_CAPTURE_FIELD_DELAY)
		{
			// cancel the delay
			CancelTimer();
			
			// try the active header (if any)
			if (m_pActiveHeader != null)
			{
		    	Point pt = new Point(iX, iY);
		    	ConvertToChildCoords(m_pActiveHeader, pt, iOrientation);
		    	int result = m_pActiveHeader.HitTest(pt.x, pt.y, iOrientation);
				if (result != HITTEST_IGNORE)
				{
					// deliver down and up event
					m_pActiveHeader.OnTouchDown(pt.x, pt.y, iOrientation);
					m_pActiveHeader.OnTouchUp(pt.x, pt.y, iOrientation);
					m_Capture = SCROLL_CAPTURE_NONE;
					return true;
				}
				
				// fall thru to normal processing
			}
			
			// send to any children that actually care
			CSurf pSurf = m_pChildHead;
			while (pSurf != null)
			{
				RectI r = pSurf.m_Position[iOrientation];
				int iXChild = iX - r.m_iX - m_ContentOffsetX[iOrientation];
				int iYChild = iY - r.m_iY - m_ContentOffsetY[iOrientation];
				int result = pSurf.HitTest(iXChild, iYChild, iOrientation);
				if (result != HITTEST_IGNORE)
				{
					// deliver down and up event
					pSurf.OnTouchDown(iXChild, iYChild, iOrientation);
					pSurf.OnTouchUp(iXChild, iYChild, iOrientation);
				}
				
				pSurf = pSurf.m_pNextSurface;
			}	
			m_Capture = SCROLL_CAPTURE_NONE;
			return true;
		}
		
		// if capturing, then the track continues rather than the pass through down/up
		if (m_Capture == SCROLL_CAPTURE_NONE)
		{
			// Without capture, the up event goes to the base class with the content offset
			// removed.
			return super.OnTouchUp(iX - m_ContentOffsetX[iOrientation], iY - m_ContentOffsetY[iOrientation], iOrientation);
		}
		
		// different action for active and already scrolling
		if (m_Capture == SCROLL_CAPTURE_FIELD_ACTIVE || m_Capture == SCROLL_CAPTURE_FIELD_ACTIVE_MOVED)
		{		
			// pass the end of the touch down the tree
			CSurf pSurf = m_pChildHead;
			while (pSurf != null)
			{
				RectI r = pSurf.m_Position[iOrientation];
				int iXChild = iX - r.m_iX - m_ContentOffsetX[iOrientation];
				int iYChild = iY - r.m_iY - m_ContentOffsetY[iOrientation];
				
				// if we moved, then alert children of a cancel
				if (m_Capture == SCROLL_CAPTURE_FIELD_ACTIVE_MOVED)
				{
					pSurf.OnTouchCancel(iXChild, iYChild, iOrientation);
				}
				// else send standard
				else
				{
					pSurf.OnTouchUp(iXChild, iYChild, iOrientation);
				}
				
				pSurf = pSurf.m_pNextSurface;
			}
			m_Capture = SCROLL_CAPTURE_NONE;
			
			// notify the offset directly instead of a fling
			if ((m_iAttribs & 0x200000) != 0)
			{
				NotifyOffset(iOrientation);	
				return true;
			}
			
			// handle scrollable container (now a normal ending)
			CalculateExitVelocity(iOrientation);
		}
		else
			m_Capture = SCROLL_CAPTURE_NONE;
		
		return true;
	}
	@Override
	public void OnTimer()
	{
		super.OnTimer();

		// handle delayed pass through by faking a down event
		if (m_Capture == SCROLL_CAPTURE_FIELD_DELAY)
		{
			// move to active state
			m_Capture = SCROLL_CAPTURE_FIELD_ACTIVE;
			
			// simulate passthrough
			HLSurfaceRenderer pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer();
			int iOrientation = pRenderer.GetOrientation();
			int iX = m_iTouchCaptureX;
			int iY = m_iTouchCaptureY;			
			
			// handle active header first
			if (m_pActiveHeader != null)
			{
		    	Point pt = new Point(iX, iY);
		    	ConvertToChildCoords(m_pActiveHeader, pt, iOrientation);
				if (m_pActiveHeader.OnTouchDown(pt.x, pt.y, iOrientation)) return;
				
				// fall thru to normal processing
			}
			
			// send to children
			CSurf pSurf = m_pChildHead;			
			while (pSurf != null)
			{
				RectI r = pSurf.m_Position[iOrientation];
				int iXChild = iX - r.m_iX - m_ContentOffsetX[iOrientation];
				int iYChild = iY - r.m_iY - m_ContentOffsetY[iOrientation];
				if (pSurf.OnTouchDown(iXChild, iYChild, iOrientation))
					return;
				
				pSurf = pSurf.m_pNextSurface;
			}
		}
	}
	@Override
	public boolean OnTouchMove(int iX, int iY, int iOrientation)
	{
		if (m_Capture == SCROLL_CAPTURE_NONE)
		{
			// not capturing, just translate down the tree
			CSurf pSurf = m_pChildHead;
			while (pSurf != null)
			{
				RectI r = pSurf.m_Position[iOrientation];
				int iXChild = iX - r.m_iX - m_ContentOffsetX[iOrientation];
				int iYChild = iY - r.m_iY - m_ContentOffsetY[iOrientation];
				if (pSurf.OnTouchMove(iXChild, iYChild, iOrientation))
					return true;
				pSurf = pSurf.m_pNextSurface;
			}
			
			return false;
		}		
		else
		{
			// get difference
			int iDXTouch = iX - m_iTouchCaptureX;
			int iDYTouch = iY - m_iTouchCaptureY;
			int iDXThisMove = iX - m_iTouchLastX;
			int iDYThisMove = iY - m_iTouchLastY;
			int iDXThis = DX(iOrientation);
			int iDYThis = DY(iOrientation);			
			boolean bMoved = false;
			int iDXThreshold = 100;
			int iDYThreshold = 100;
			// a lower threshold along axes that can scroll
			if (m_ContentSizeDX[iOrientation] > iDXThis) iDXThreshold = 10;
			if (m_ContentSizeDY[iOrientation] > iDYThis) iDYThreshold = 10;

			if (Math.abs(iDXTouch) > iDXThreshold || Math.abs(iDYTouch) > iDYThreshold) bMoved = true;

			// Moving past the threshold during the pass-through delay cancels the timer. The child
			// never gets the faked touch-down, and the gesture becomes a scroll.
			if (m_Capture == SCROLL_CAPTURE_FIELD_DELAY)
			{
				// are we movable at all?
				if (!bMoved) return true;
				
				// if we've moved at all, ignore the timer and simulate full field touch
				m_Capture = SCROLL_CAPTURE_FIELD_ACTIVE_MOVED;
				CancelTimer();
				// note, retention of MOVED state handles capture due to no trailing touch down event on field
			}
			
			if (m_Capture == SCROLL_CAPTURE_FIELD_ACTIVE && bMoved)
				m_Capture = SCROLL_CAPTURE_FIELD_ACTIVE_MOVED;
			if (m_Capture == SCROLL_CAPTURE_FIELD_ACTIVE || m_Capture == SCROLL_CAPTURE_FIELD_ACTIVE_MOVED)
			{
				long liNow = System.currentTimeMillis();
				int iMSEC = (int)(liNow - m_liLastTrack);
				// Samples closer than 5 ms apart are skipped, which also keeps the divide below
				// off zero. The last-touch point only advances with a sample, so iDXThisMove spans
				// the whole gap since the previous sample. Example: 12 px in 16 ms records 750
				// px/s.
				if (iMSEC > 5)
				{
					m_iTouchLastX = iX;
					m_iTouchLastY = iY;
					m_liLastTrack = liNow;
					int iDXV = (iDXThisMove * 1000) / iMSEC;
					int iDYV = (iDYThisMove * 1000) / iMSEC;
					m_OffsetTrackDX[m_iTrackDataWritePtr] = iDXV;
					m_OffsetTrackDY[m_iTrackDataWritePtr] = iDYV;
					m_OffsetTrackT[m_iTrackDataWritePtr] = liNow;
					m_iTrackDataWritePtr++;
					// 32-entry ring buffer. The write pointer wraps and the count stops at
					// MAX_TRACK_PTS, so the oldest sample is overwritten.
					if (m_iTrackDataWritePtr == MAX_TRACK_PTS) m_iTrackDataWritePtr = 0;
					if (m_iNTrackData < MAX_TRACK_PTS) m_iNTrackData++;
				}
			}
			
			// handle scroll bar move
			if (m_Capture == SCROLL_CAPTURE_VT_SCROLL_BAR)
			{
				Scroll_Info pInfo = m_ScrollInfo[VT_INFO];
				int iTravelThis = m_ContentSizeDY[iOrientation] - m_Position[iOrientation].m_iDY;
				// Maps thumb travel onto content travel. Example: 1500 of content travel over 300
				// of thumb travel gives factor 5, so dragging the thumb 10 px down moves the
				// offset by -50. The sign is negated because offsets grow negative as content
				// scrolls down.
				float fFactor = (float)(iTravelThis) / (float)(pInfo.m_iTravel);
				iDYTouch = (int)((float)(-iDYTouch) * fFactor);
			}
			if (m_Capture == SCROLL_CAPTURE_HZ_SCROLL_BAR)
			{
				Scroll_Info pInfo = m_ScrollInfo[HZ_INFO];
				int iTravelThis = m_ContentSizeDX[iOrientation] - m_Position[iOrientation].m_iDX;
				float fFactor = (float)(iTravelThis) / (float)(pInfo.m_iTravel);
				iDXTouch = (int)((float)(-iDXTouch) * fFactor);
			}
			
			// Offsets are relative to the offset captured at touch-down, then clamped to [view -
			// content, 0]. A view of 500 and content of 2000 allow -1500 to 0.
			iDXTouch += m_iContentOffsetCaptureX;
			iDYTouch += m_iContentOffsetCaptureY;
			iDXTouch = Math.min(iDXTouch, 0);
			iDYTouch = Math.min(iDYTouch, 0);
			iDXTouch = Math.max(iDXTouch, iDXThis - m_ContentSizeDX[iOrientation]);
			iDYTouch = Math.max(iDYTouch, iDYThis - m_ContentSizeDY[iOrientation]);	
			int iAniType1 = 3; 
			int iAniType2 = 4;
			if (iOrientation == 1)
			{
				iAniType1 = 5; iAniType2 = 6;
			}			
			// Channels 3/4 (landscape) or 5/6 (portrait) are the X/Y offsets that
			// ProcessAnimationUpdate writes back. A duration of 0 makes the offset follow the
			// finger.
			Animate(iAniType1, iOrientation, m_ContentOffsetX[iOrientation], iDXTouch, 0, 0);
			Animate(iAniType2, iOrientation, m_ContentOffsetY[iOrientation], iDYTouch, 0, 0);
			
			return true;
		}		
	}
	
	//-----------------------------------------------------------------------
	// Capture/Handling Animation Completion
	//-----------------------------------------------------------------------
	@Override
	public void OnAnimationComplete(int iType)
	{
		HLSurfaceRenderer pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer();
		int iOrientation = pRenderer.GetOrientation();
		if (m_Capture == SCROLL_CAPTURE_NONE)
		{
			// paging scroller?
			boolean bPaging;
			if ((m_iAttribs & 0x4000000) != 0) bPaging = true;
			else bPaging = false;
						
			switch (iType)
			{
				case 5:
				case 3:
				{
					// ignore animations of the other orientation
					if (iOrientation == 1 && iType == 3) break;
					if (iOrientation == 0 && iType == 5) break;
					
					// let any animation find its position and then process HZ offset (need to send for basic scroller..)
					Scroll_Info pInfo = m_ScrollInfo[HZ_INFO];
					// Paging only counts when the offset lands exactly on a page boundary. A
					// zero-width surface turns it off, which also keeps the modulo off zero.
					if (m_Position[iOrientation].m_iDX < 1) bPaging = false;
					else if ((-m_ContentOffsetX[iOrientation] % m_Position[iOrientation].m_iDX) != 0) bPaging = false;
					// && binds tighter than ||, so an aligned paging scroller always notifies.
					// Otherwise a notify needs a nonzero threshold that has been exceeded since
					// the last notify.
					if ((pInfo.m_iTravelNotify != 0 || bPaging) && Math.abs(m_ContentOffsetX[iOrientation] - m_iOffsetNotifyX) > pInfo.m_iTravelNotify || bPaging)
					{
						if (m_bOffsetNotifyEnable || bPaging) NotifyOffset(iOrientation);
						else m_bWaitNotifyHZ = true;
					}
					break;
				}
				case 6:
				case 4:
				{
					// ignore animations of the other orientation
					if (iOrientation == 1 && iType == 4) break;
					if (iOrientation == 0 && iType == 6) break;
					
					// let any animation find its position and then process VT offset (need to send for basic scroller..)
					if (m_Position[iOrientation].m_iDY < 1) bPaging = false;
					else if ((-m_ContentOffsetY[iOrientation] % m_Position[iOrientation].m_iDY) != 0) bPaging = false;
					Scroll_Info pInfo = m_ScrollInfo[VT_INFO];
					if ((pInfo.m_iTravelNotify != 0 || bPaging) && Math.abs(m_ContentOffsetY[iOrientation] - m_iOffsetNotifyY) > pInfo.m_iTravelNotify || bPaging)
					{
						if (m_bOffsetNotifyEnable || bPaging) NotifyOffset(iOrientation);
						else m_bWaitNotifyVT = true;
					}					
					break;
				}
			}
		}
	}
	
	//-----------------------------------------------------------------------
	// Animation nofication
	//-----------------------------------------------------------------------
	@Override
	public void ProcessAnimationUpdate(int iType, int iVal, int iOrientation)
	{
		switch (iType)
		{		
			case 3:
			case 5:
			{
				int iAxis = 0;
				if (iType == 5) iAxis = 1;
				
				m_ContentOffsetX[iAxis] = iVal;
				
				// see if we've moved more than the notify threshold, notify
				Scroll_Info pInfo = m_ScrollInfo[HZ_INFO];
				if (pInfo.m_iTravelNotify != 0 && Math.abs(iVal - m_iOffsetNotifyX) > pInfo.m_iTravelNotify)
				{
					// do immediate if enabled (trailing from touch event) otherwise wait until end
					if (m_bOffsetNotifyEnable) NotifyOffset(iAxis);
					else m_bWaitNotifyHZ = true;
					// After one immediate notify, later threshold crossings only set the wait flag
					// until attribute 0x100000 re-enables notifying.
					m_bOffsetNotifyEnable = false;
				}
				
				// update scroller position
				UpdateScrollBarPosition(pInfo, iAxis);
				break;
			}
			case 4:
			case 6:
			{
				int iAxis = 0;
				if (iType == 6) iAxis = 1;
				
				m_ContentOffsetY[iAxis] = iVal;
				
				// see if we've moved more than the notify threshold, notify
				Scroll_Info pInfo = m_ScrollInfo[VT_INFO];
				if (pInfo.m_iTravelNotify != 0 && Math.abs(iVal - m_iOffsetNotifyY) > pInfo.m_iTravelNotify)
				{
					// do immediate if enabled (trailing from touch event) otherwise wait until end
					if (m_bOffsetNotifyEnable) NotifyOffset(iAxis);
					else m_bWaitNotifyVT = true;
					m_bOffsetNotifyEnable = false;
				}				
				
				// update scroller position
				UpdateScrollBarPosition(pInfo, iAxis);
				
				// handle header
				UpdateHeaderOffset(iAxis);
				
				// process cross-axis linkage, if needed
				if ((m_iAttribs & 0x400000) != 0)
				{
					int iOtherOrientation = 0;
					if (iAxis == 0) iOtherOrientation = 1;
					
					// all offset or enable?
					if ((m_iAttribs & 0x800000) != 0)
					{
						// use fraction to slave
						int iTravelThis = m_ContentSizeDY[iAxis] - m_Position[iAxis].m_iDY;
						int iTravelOther = m_ContentSizeDY[iOtherOrientation] - m_Position[iOtherOrientation].m_iDY;
						int iOtherPos = 0;
						if (iTravelThis > 0 && iTravelOther > 0)
							iOtherPos = (m_ContentOffsetY[iAxis] * iTravelOther) / iTravelThis;
						m_ContentOffsetY[iOtherOrientation] = iOtherPos;
					}
					else
					{
						// only enable/disable
						if (m_ContentSizeDY[iOtherOrientation] > m_Position[iOtherOrientation].m_iDY)
						{
							int iMinTravel = m_Position[iOtherOrientation].m_iDY - m_ContentSizeDY[iOtherOrientation];
							int max = Math.max(iVal, iMinTravel);
							m_ContentOffsetY[iOtherOrientation] = max;
						}
						// else - we can scroll, but this orientation can't
					}
				}				
				break;
			}
			// Channel 9 drives scroll bar alpha, set through attribute 0xC000000.
			case 9:
			{
				m_iScrollAlpha = iVal;
				break;
			}
			default:
			{
				super.ProcessAnimationUpdate(iType, iVal, iOrientation);
				break;
			}
		}
	}

	//-----------------------------------------------------------------------
	// Attrib set
	//-----------------------------------------------------------------------
	@Override
	public void SetAttributeWithTime(int iAttrib, int iVal, int iTime, int iOrientation)
	{
		switch (iAttrib)
		{
			// Handshake for offset notifies. If a notify is pending it is sent now and notifying
			// stays disabled; with nothing pending, the next threshold crossing may notify at
			// once.
			case 0x100000:	// offset notify control
			{
				// send off any pending offset notify
				boolean bSendNewOffset = false;
				if (m_bWaitNotifyHZ) bSendNewOffset = true;
				if (m_bWaitNotifyVT) bSendNewOffset = true;
				
				// if no movement pending, allow out-of-animation to directly notify
				if (bSendNewOffset)
				{
					NotifyOffset(iOrientation);
					m_bWaitNotifyHZ = false;
					m_bWaitNotifyVT = false;
					m_bOffsetNotifyEnable = false;
				}
				else
				{
					m_bOffsetNotifyEnable = true;
				}
				break;
			}
			case 0x1000000:	// active header
			{
				// find the surface to set active
				CSurf pSurf = FindSurface(iVal);
				if (pSurf != m_pActiveHeader)
				{
					// handle old active header
					if (m_pActiveHeader != null)
					{
						// reset its position
						m_pActiveHeader.m_Position[iOrientation].m_iY = 0;
					}
					
					// process new one
					m_pActiveHeader = pSurf;
					UpdateHeaderOffset(iOrientation);
				}
				break;
			}
			
			// set content offset
			case 0x2000000:	// HZ offset, landscape
			{
				if (iTime == 0) m_ContentOffsetX[0] = iVal;
				else
				{
					Animate(3, iOrientation, m_ContentOffsetX[0], iVal, iTime, 0);
				}
				break;
			}
			case 0x3000000:	// VT offset, landscape
			{
				if (iTime == 0) m_ContentOffsetY[0] = iVal;
				else
				{
					Animate(4, iOrientation, m_ContentOffsetY[0], iVal, iTime, 0);
				}
				break;
			}
			case 0x4000000:	// HZ offset, portrait
			{
				if (iTime == 0) m_ContentOffsetX[1] = iVal;
				else
				{
					Animate(5, iOrientation, m_ContentOffsetX[1], iVal, iTime, 0);
				}
				break;
			}
			case 0x5000000:	// VT offset, portrait
			{
				if (iTime == 0) m_ContentOffsetY[1] = iVal;
				else
				{
					Animate(6, iOrientation, m_ContentOffsetY[1], iVal, iTime, 0);
				}
				break;
			}			
			case 0x6000000:	// HZ offset range, landscape
			case 0x8000000:	// HZ offset range, portrait
			{
				int iAxis = 0;
				int iAniType = 3;
				if (iAttrib == 0x8000000) {iAxis = 1; iAniType = 5;}
				// Packs two 16-bit extents, min in the high half and max in the low half. Both are
				// negated because offsets run negative. Example: 0x012C0000 gives min -300 and max
				// 0.
				int iMin = (iVal & 0xffff0000) >> 16;
				int iMax = (iVal & 0x0000ffff);
				iMin = -iMin;
				iMax = -iMax;
				
				// With no time, the offset is clamped at once and the bar moved. With a time, only
				// an out-of-range offset is animated back into range.
				if (iTime == 0)
				{
					boolean bChanged = false;
					if (m_ContentOffsetX[iAxis] < iMin) {m_ContentOffsetX[iAxis] = iMin; bChanged = true;}
					if (m_ContentOffsetX[iAxis] > iMax) {m_ContentOffsetX[iAxis] = iMax; bChanged = true;}
					if (bChanged) 
					{
						UpdateScrollBarPosition(m_ScrollInfo[HZ_INFO], iAxis);
					}
				}
				else
				{
					if (m_ContentOffsetX[iAxis] < iMin)
						Animate(iAniType, iAxis, m_ContentOffsetX[iAxis], iMin, iTime, 0);
					if (m_ContentOffsetX[iAxis] > iMax)
						Animate(iAniType, iAxis, m_ContentOffsetX[iAxis], iMax, iTime, 0);
				}
				break;
			}
			case 0x7000000:	// VT offset range, landscape
			case 0x9000000:	// VT offset range, portrait
			{
				int iAxis = 0;
				int iAniType = 4;
				if (iAttrib == 0x9000000) {iAxis = 1; iAniType = 6;}
				int iMin = (iVal & 0xffff0000) >> 16;
				int iMax = (iVal & 0x0000ffff);
				iMin = -iMin;
				iMax = -iMax;
				
				if (iTime == 0)
				{
					boolean bChanged = false;
					if (m_ContentOffsetY[iAxis] < iMin) {m_ContentOffsetY[iAxis] = iMin; bChanged = true;}
					if (m_ContentOffsetY[iAxis] > iMax) {m_ContentOffsetY[iAxis] = iMax; bChanged = true;}
					if (bChanged) 
					{
						UpdateScrollBarPosition(m_ScrollInfo[VT_INFO], iAxis);
					}
				}
				else
				{
					if (m_ContentOffsetY[iAxis] < iMin)
						Animate(iAniType, iAxis, m_ContentOffsetY[iAxis], iMin, iTime, 0);
					if (m_ContentOffsetY[iAxis] > iMax)
						Animate(iAniType, iAxis, m_ContentOffsetY[iAxis], iMax, iTime, 0);
				}
				break;
			}
			case 0xC000000:	// scroll bar alpha
			{
				Animate(9, iOrientation, m_iScrollAlpha, iVal, iTime, 0);
				break;
			}
						
			default:
			{
				super.SetAttributeWithTime(iAttrib, iVal, iTime, iOrientation);
				break;
			}
		}
	}
	
	//-----------------------------------------------------------------------
	// Extended attrib set - 8 byte parm
	//-----------------------------------------------------------------------
	@Override
	public void SetAttributeWithTimeExt(int iAttrib, int iVal1, int iVal2, int iTime, int iOrientation)
	{
		switch (iAttrib)
		{
			case 0x6000000:	// HZ offset range, landscape
			case 0x8000000:	// HZ offset range, portrait
			{
				int iAxis = 0;
				int iAniType = 3;
				if (iAttrib == 0x8000000) {iAxis = 1; iAniType = 5;}
				// Same as the packed form but with full 32-bit extents: iVal2 is the minimum and
				// iVal1 the maximum.
				int iMin = iVal2;
				int iMax = iVal1;
				iMin = -iMin;
				iMax = -iMax;
				
				if (iTime == 0)
				{
					boolean bChanged = false;
					if (m_ContentOffsetX[iAxis] < iMin) {m_ContentOffsetX[iAxis] = iMin; bChanged = true;}
					if (m_ContentOffsetX[iAxis] > iMax) {m_ContentOffsetX[iAxis] = iMax; bChanged = true;}
					if (bChanged) 
					{
						UpdateScrollBarPosition(m_ScrollInfo[HZ_INFO], iAxis);
					}
				}
				else
				{
					if (m_ContentOffsetX[iAxis] < iMin)
						Animate(iAniType, iAxis, m_ContentOffsetX[iAxis], iMin, iTime, 0);
					if (m_ContentOffsetX[iAxis] > iMax)
						Animate(iAniType, iAxis, m_ContentOffsetX[iAxis], iMax, iTime, 0);
				}
				break;
			}
			case 0x7000000:	// VT offset range, landscape
			case 0x9000000:	// VT offset range, portrait
			{
				int iAxis = 0;
				int iAniType = 4;
				if (iAttrib == 0x9000000) {iAxis = 1; iAniType = 6;}
				int iMin = iVal2;
				int iMax = iVal1;
				iMin = -iMin;
				iMax = -iMax;
				
				if (iTime == 0)
				{
					boolean bChanged = false;
					if (m_ContentOffsetY[iAxis] < iMin) {m_ContentOffsetY[iAxis] = iMin; bChanged = true;}
					if (m_ContentOffsetY[iAxis] > iMax) {m_ContentOffsetY[iAxis] = iMax; bChanged = true;}
					if (bChanged) 
					{
						UpdateScrollBarPosition(m_ScrollInfo[VT_INFO], iAxis);
					}
				}
				else
				{
					if (m_ContentOffsetY[iAxis] < iMin)
						Animate(iAniType, iAxis, m_ContentOffsetY[iAxis], iMin, iTime, 0);
					if (m_ContentOffsetY[iAxis] > iMax)
						Animate(iAniType, iAxis, m_ContentOffsetY[iAxis], iMax, iTime, 0);
				}
				break;
			}	
			case 0xA000000:	// content size, landscape
			case 0xB000000:	// content size, portrait
			{
				// if here we need to adjust the scroll bar boundaries
				int iThisOrientation = 0;
				if (iAttrib == 0xB000000) iThisOrientation = 1;
				m_ContentSizeDX[iThisOrientation] = iVal1;
				m_ContentSizeDY[iThisOrientation] = iVal2;
				System.out.println("ContentSize Attrib LS " + m_ContentSizeDY[0] + " PT " + m_ContentSizeDY[1]);
				// Forces the scroll bars to be rebuilt on the next Render.
				m_iScrollInfoOrientation = -1;
				break;
			}
			default:
			{
				super.SetAttributeWithTimeExt(iAttrib, iVal1, iVal2, iTime, iOrientation);
				break;
			}
		}
	}
	
	//-----------------------------------------------------------------------
	// Helpers
	//-----------------------------------------------------------------------
	private void UpdateHeaderOffset(int iOrientation)
	{
		// translate header as needed
		if (m_pActiveHeader == null) return;
		
		// find absolute offset from this surface to header's top so we can move header as needed
		int iYTopSurf = m_pActiveHeader.m_Position[iOrientation].m_iY + m_ContentOffsetY[iOrientation];
		CSurf pParent = m_pActiveHeader.m_pParent;
		while (pParent != this && pParent != null)
		{
			iYTopSurf += pParent.m_Position[iOrientation].m_iY;
			pParent = pParent.m_pParent;
		}
		
		// A header below the visible top moves up by at most its own y. One above the top moves
		// down so its top sits at the visible top. Example: y 200 and offset -250 give -50, so y
		// becomes 250.
		if (iYTopSurf > 0)
		{
			// header needs to be stuck to top - but is it already offset?
			RectI rSurf = m_pActiveHeader.m_Position[iOrientation];
			int iTranslateUp = Math.min(rSurf.m_iY, iYTopSurf);
			if (iTranslateUp != 0) rSurf.m_iY -= iTranslateUp;
		}
		else
		{
			// header should be pushed off the top, if needed
			RectI rSurf = m_pActiveHeader.m_Position[iOrientation];
			if (iYTopSurf != 0) rSurf.m_iY -= iYTopSurf;
		}
	}
	
	void UpdateScrollBarConfig(int iOrientation)
	{
		// setup the scroll bars
		InitScrollInfo(VT_INFO, iOrientation);
		InitScrollInfo(HZ_INFO, iOrientation);
	}
	void UpdateScrollBarPosition(Scroll_Info pInfo, int iOrientation)
	{
		// upadate scroller bar position based on offset
		int iContentSizeThis;
		int iSizeThis;
		int iOffsetThis;
		if (pInfo.m_iType == VT_INFO)
		{
			iContentSizeThis = m_ContentSizeDY[iOrientation];
			iSizeThis = m_Position[iOrientation].m_iDY;
			iOffsetThis = -m_ContentOffsetY[iOrientation];
		}
		else
		{
			iContentSizeThis = m_ContentSizeDX[iOrientation];
			iSizeThis = m_Position[iOrientation].m_iDX;
			iOffsetThis = -m_ContentOffsetX[iOrientation];			
		}
		
		// calculate the offset os the bar
		int iTravelThis = iContentSizeThis - iSizeThis;
		// Example: offset -750 with content 2000 and view 500 gives 750/1500 = 0.5, so m_iPos is
		// 150 on 300 px of travel.
		float fPos = (float)(iOffsetThis) / (float)(iTravelThis);
		pInfo.m_iPos = (int)(((float)pInfo.m_iTravel * fPos));
	}
	void InitScrollInfo(int Type, int iOrientation)
	{
		Scroll_Info pInfo = m_ScrollInfo[Type];
		boolean bNeeded = pInfo.m_bEnable;
		// Uses the target size, not the current position, so bars are laid out for the size an
		// animation is heading to.
		int iDimThis = m_iDXTarget;
		int iDimContent = m_ContentSizeDX[iOrientation];
		if (Type == VT_INFO)
		{
			iDimThis = m_iDYTarget;
			iDimContent = m_ContentSizeDY[iOrientation];
		}
		// No bar when disabled, when the size is unknown, or when the content fits. ReleaseAll
		// also nulls m_pImage, which Render and HandleScrollBarTouchDown test.
		if (iDimThis < 1)
			bNeeded = false;
		if (iDimThis >= iDimContent)
			bNeeded = false;
		
		if (!bNeeded)
		{
			pInfo.ReleaseAll();
			return;
		}
		
		// Each bar is cut from the right or bottom edge: first the short-axis inset, then the
		// thickness, then the two long-axis insets are trimmed.
		RectI rClient = new RectI(0,0,m_iDXTarget,m_iDYTarget);
		if (Type == VT_INFO)
		{
			rClient.BreakOffRight(pInfo.m_iShortAxisInset);
			RectI rBar = rClient.BreakOffRight(pInfo.m_iThickness);
			rBar.BreakOffTop(pInfo.m_iLongAxisInset1);
			rBar.BreakOffBottom(pInfo.m_iLongAxisInset2);
			pInfo.SetBounds(rBar);
		}
		if (Type == HZ_INFO)
		{
			rClient.BreakOffBottom(pInfo.m_iShortAxisInset);
			RectI rBar = rClient.BreakOffBottom(pInfo.m_iThickness);
			rBar.BreakOffLeft(pInfo.m_iLongAxisInset1);
			rBar.BreakOffRight(pInfo.m_iLongAxisInset2);
			pInfo.SetBounds(rBar);
		}
		
		// init the bar surface itself
		int iDXBar = pInfo.m_iThickness;
		int iDYBar = pInfo.m_iThickness;
		RectI rBounds = pInfo.GetBounds();
		if (Type == VT_INFO)
		{
			// Thumb length is proportional to the visible fraction, and at least m_iThickness.
			// Example: bounds of 400, a view of 500 and content of 2000 give a 100 px thumb and
			// 300 px of travel.
			iDYBar = rBounds.m_iDY * iDimThis / iDimContent;
			iDYBar = Math.max(iDYBar, pInfo.m_iThickness);
			pInfo.m_iTravel = rBounds.m_iDY - iDYBar;
			pInfo.m_iBarSize = iDYBar;
		}
		if (Type == HZ_INFO)
		{
			iDXBar = rBounds.m_iDX * iDimThis / iDimContent;
			iDXBar = Math.max(iDXBar, pInfo.m_iThickness);
			pInfo.m_iTravel = rBounds.m_iDX - iDXBar;
			pInfo.m_iBarSize = iDXBar;
		}
		
		pInfo.InitBar(iDXBar, iDYBar);
		UpdateScrollBarPosition(pInfo, iOrientation);
	}
	boolean HandleScrollBarTouchDown(int iX, int iY, int iType, int orientation)
	{
		Scroll_Info pInfo = m_ScrollInfo[iType];
		if (pInfo.m_pImage == null) return false;
		RectI r = pInfo.GetBounds();
		int iLocalX = iX - r.m_iX;
		int iLocalY = iY - r.m_iY;
		// Bounds edges count as inside.
		if (iLocalX < 0) return false;
		if (iLocalX > r.m_iDX) return false;
		if (iLocalY < 0) return false;
		if (iLocalY > r.m_iDY) return false;
		
		int iAniTypeX = 3, iAniTypeY = 4;
		if (orientation == 1)
		{
			iAniTypeX = 5; iAniTypeY = 6;
		}
		
		// did we touch in the bar vertically or above or below
		if (iType == VT_INFO)
		{
			// top piece?
			int iY0 = pInfo.m_iPos;
			int iY1 = iY0 + pInfo.m_iBarSize;
			if (iLocalY < iY0)
			{
				// page up animation
				int iYOff = m_ContentOffsetY[orientation] + DY(orientation);
				iYOff = Math.min(0, iYOff);
				Animate(iAniTypeY, orientation, m_ContentOffsetY[orientation], iYOff, 250, 0);
				return true;
			}
			if (iLocalY > iY1)
			{
				// page down amimation
				int iYOff = m_ContentOffsetY[orientation] - DY(orientation);
				iYOff = Math.max(iYOff, DY(orientation) - m_ContentSizeDY[orientation]);
				Animate(iAniTypeY, orientation, m_ContentOffsetY[orientation], iYOff, 250, 0);
				return true;
			}
			
			// we are touching the bar
			m_Capture = SCROLL_CAPTURE_VT_SCROLL_BAR;
			return true;
		}
		
		// same deal with horizontal bar
		if (iType == HZ_INFO)
		{
			// left piece?
			int iX0 = pInfo.m_iPos;
			int iX1 = iX0 + pInfo.m_iBarSize;
			if (iLocalX < iX0)
			{
				// page left animation
				int iXOff = m_ContentOffsetX[orientation] + DX(orientation);
				iXOff = Math.min(0, iXOff);
				Animate(iAniTypeX, orientation, m_ContentOffsetX[orientation], iXOff, 250, 0);
				return true;
			}
			if (iLocalX > iX1)
			{
				// page right amimation
				int iXOff = m_ContentOffsetX[orientation] - DX(orientation);
				iXOff = Math.max(iXOff, DX(orientation) - m_ContentSizeDX[orientation]);
				Animate(iAniTypeX, orientation, m_ContentOffsetX[orientation], iXOff, 250, 0);
				return true;
			}
			
			// we are touching the bar
			m_Capture = SCROLL_CAPTURE_HZ_SCROLL_BAR;
			return true;
		}
		return false;
	}
	void CalculateExitVelocity(int orientation)
	{
		int iAniTypeX = 3, iAniTypeY = 4;
		if (orientation == 1)
		{
			iAniTypeX = 5; iAniTypeY = 6;
		}
				
		// calculate exit velocity
		long liNow = System.currentTimeMillis();
		int iDXVSum = 0;
		int iDYVSum = 0;
		int iNPtsSum = 0;
		boolean bDone = false;
		// Walks back from the newest sample, averaging those taken within 100 ms of release; the
		// first older sample stops the walk. Used samples are removed from the count.
		while (m_iNTrackData > 0 && !bDone)
		{
			// backup a ptr and get ta time
			m_iTrackDataWritePtr--;
			if (m_iTrackDataWritePtr < 0) m_iTrackDataWritePtr = MAX_TRACK_PTS-1;
			long liPt = m_OffsetTrackT[m_iTrackDataWritePtr];
			int iMSEC = (int)(liNow - liPt);
			if (iMSEC > 100)
			{
				bDone = true;
			}
			else
			{
				iDXVSum += m_OffsetTrackDX[m_iTrackDataWritePtr];
				iDYVSum += m_OffsetTrackDY[m_iTrackDataWritePtr];
				iNPtsSum++;	
				m_iNTrackData--;
			}
		}
		if (iNPtsSum >= 1)
		{
			// sum has velocity - check for paged add it
			int iDXV = iDXVSum / iNPtsSum;
			int iDYV = iDYVSum / iNPtsSum;
			
			// Paging
			if ((m_iAttribs & 0x4000000) != 0)
			{
				int iTypeX = 3, iTypeY = 4;
				if (orientation == 1)
				{
					iTypeX = 5; iTypeY = 6;
				}			
				int iDXThis = m_Position[orientation].m_iDX;
				int iDYThis = m_Position[orientation].m_iDY;				
				AnimateToPage(iTypeX, m_ContentOffsetX[orientation], iDXThis, iDXV, iDXThis - m_ContentSizeDX[orientation], 0);
				int iOffsetY = m_ContentOffsetY[orientation];
				int iTravelY = iDYThis - m_ContentSizeDY[orientation]; 
				AnimateToPage(iTypeY, iOffsetY, iDYThis, iDYV, iTravelY, 0);
			}
			// Conventional scroll
			else
			{			
				// schedule
				int iA = 500;
				// With no velocity on an axis no animation will complete, so the offset is
				// reported here. With velocity but no overflow on that axis, nothing is animated
				// or sent.
				if (iDXV != 0)
				{
					if (m_ContentSizeDX[orientation] > DX(orientation))
						AnimateWithDecel(iAniTypeX, orientation, m_ContentOffsetX[orientation], iDXV, iA, DX(orientation) - m_ContentSizeDX[orientation], 0);
				}
				// else no animation so we have to notify here
				else
				{
					// do immediate if enabled (trailing from touch event) otherwise wait until end					
					if (m_bOffsetNotifyEnable) NotifyOffset(orientation);
					else m_bWaitNotifyHZ = true;
				}
				if (iDYV != 0)
				{
					if (m_ContentSizeDY[orientation] > DY(orientation))
						AnimateWithDecel(iAniTypeY, orientation, m_ContentOffsetY[orientation], iDYV, iA, DY(orientation) - m_ContentSizeDY[orientation], 0);
				}
				// else no animation so we have to notify here
				else
				{
					// do immediate if enabled (trailing from touch event) otherwise wait until end
					if (m_bOffsetNotifyEnable) NotifyOffset(orientation);
					else m_bWaitNotifyVT = true;
				}
			}
		}		
	}	
	protected void AnimateToPage(int iType, int iOffsetStart, int iPageSize, int iV, int iOffsetMin, int iOffsetMax)
	{
		// flip offset beginning as shift is negated
		int iStartPos = -iOffsetStart;
		
		// flip min/max - opposites for on-screen to offset
		int iEndMax = iOffsetMax;
		int iMaxEnd = -iEndMax;			
		int iEndMin = iOffsetMin;
		int iMinEnd = -iEndMin;
		
		iV = -iV;
		int iOrientation = 0;
		switch (iType)
		{
			case 5:
			case 6: iOrientation = 1; break;
		}
		
		// Rounds the on-screen position to the nearest page. Example: page 320 and offset -500
		// give start 500 and page (160+500)/320 = 2, so a slow release settles at offset -640.
		int iThisPage = (iPageSize/2 + iStartPos) / iPageSize;
		
		// if almost no velocity, then use position
		if (Math.abs(iV) < 50)
		{
			int iEndOffset = iThisPage * iPageSize;
			// limit to extents
			iEndOffset = Math.max(iEndOffset, iMaxEnd);
			iEndOffset = Math.min(iEndOffset, iMinEnd);
			// re-invert onscreen position to offset
			Animate(iType, iOrientation, -iStartPos, -iEndOffset, 250, 0);
		}
		// else: more than a certain velocity, determine page based on touch down position and scroll up/down based on velocity
		else
		{
			// get starting page based on capture location
			int iCapStart = 0;
			switch (iType)
			{
				case 3:
				case 5:iCapStart = -m_iContentOffsetCaptureX; break;
				case 4:
				case 6:iCapStart = -m_iContentOffsetCaptureY; break;
			}
			int iThisPage1 = (iPageSize/2 + iCapStart) / iPageSize;
			int iNextPage = iThisPage1;
			if (iV > 0) iNextPage++; else iNextPage--;
			int iEndOffset = iNextPage * iPageSize;
			// limit to extents
			iEndOffset = Math.max(iEndOffset, iMaxEnd);
			iEndOffset = Math.min(iEndOffset, iMinEnd);
			// re-invert onscreen position to offset
			Animate(iType, iOrientation, -iStartPos, -iEndOffset, 250, 0);			
		}
	}
	
	// notify of offset change
	protected void NotifyOffset(int orientation)
	{
		m_iOffsetNotifyX = m_ContentOffsetX[orientation];
		m_iOffsetNotifyY = m_ContentOffsetY[orientation];
		// send to the server
		HLMessage msg;
		// Message 20202 carries the parent ID, ID, orientation and both offsets. The sent offsets
		// become the base for the next threshold check. m_pParent must be non-null.
		msg = new HLMessage((short)0, (short)20202);
		msg.putInt(m_pParent.m_iID);
		msg.putInt(m_iID);
		msg.putInt(orientation);
		msg.putInt(m_iOffsetNotifyX);
		msg.putInt(m_iOffsetNotifyY);
		HLCommunicationServer.instance().sendMessage(msg);
	}
	
	void ConvertToChildCoords(CSurf pSurf, Point pt, int iOrientation)
	{
		int iX = pt.x - m_ContentOffsetX[iOrientation];
		int iY = pt.y - m_ContentOffsetY[iOrientation];
		// Walks from a descendant up to this surface, subtracting each position, so headers nested
		// under children resolve too.
		while (pSurf != null && pSurf != this)
		{
			RectI pRect = pSurf.m_Position[iOrientation];
			iX -= pRect.m_iX;
			iY -= pRect.m_iY;
			pSurf = pSurf.m_pParent;
		}
		pt.x = iX;
		pt.y = iY;
	}
}
