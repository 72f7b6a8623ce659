/*
 * Shows a video stream as a surface. An RTSP decoder is created lazily during rendering from an
 * RTSPProfile that SetSurfaceProps reads from a message. While the decoder has produced no frame,
 * a "startup" surface looked up by ID is drawn scaled to fill this surface. The decoder is driven
 * by a state bitmask (video enable, image valid, size changed) and a pending-frame count set
 * through SetReadyFrames. That count requests redraws until queued frames are consumed. An image
 * lock count governs when the decoder is torn down. Online/offline transitions and frame rates are
 * reported to the server as messages.
 */
package com.solbetor.surface;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.Matrix;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.RTSP;
import com.solbetor.graphics.RTSPProfile;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.HLSurfaceRenderer;

public class CSurfRTSP extends CSurf  
{

	//
	// STATEs
	//
	protected final static int STATE_IMAGE_VALID = 0x1;
	/**
	 * Set by the constructor, so video starts enabled; attribute 0x20000 toggles it.
	 */
	protected final static int STATE_VIDEO_ENABLE = 0x2;

	protected RTSPProfile m_pProfile = null;
	protected RTSP m_pRTSP = null;
	protected float[] m_pTextureMatrix = new float[16];

	/**
	 * Set by SetReadyFrames and decremented once per rendered frame.
	 */
	public int m_iNPendingFrames = 0;					// Frames In the Surface Flinger Pipeline

	protected CSurf m_pStartupSurf = null;
	
	/**
	 * Reference count starting at 1 for this surface itself; when ReleaseImage brings it to 0, the
	 * decoder is stopped and freed.
	 */
	public int m_iImageLock = 1;

	Bitmap m_pLastBM = null;

	
	public CSurfRTSP(CSurf pParent, int iID, RectI pLSRect,RectI pPTRect)
	{
		super(pParent, iID, pLSRect, pPTRect);
		m_iImageLock = 1;
		
		// Replaces the whole state word, so only video enable is set initially.
		m_iState = STATE_VIDEO_ENABLE;

	}	

	/**
	 * The decoder is dropped but the profile is kept, so the next RenderThis recreates and
	 * restarts it in the new context.
	 */
	@Override public void  OnGLContextLost()
	{
		if(m_pRTSP != null)
		{
			m_pRTSP.Stop();
			m_pRTSP.OnGLContextLost();
			m_pRTSP = null;
		}
		m_iNPendingFrames = 0;
		
		super.OnGLContextLost();
	}
	/**
	 * The profile is cleared first so no later render can restart the decoder; the retained
	 * startup surface is then released.
	 */
	@Override public void OnDelete()
	{	
		if(m_pRTSP != null)
			m_pRTSP.Stop();

		m_pProfile = null;
		ReleaseImage();

		if(m_pStartupSurf != null)
		{
			m_pStartupSurf.ReleaseImage();
			m_pStartupSurf = null;
		}
		super.OnDelete();
	}
	
	@Override public void  RetainImage()
	{
		m_iImageLock++;
	}
	
	
	@Override public void  ReleaseImage()
	{
		m_iImageLock--;
		if(m_iImageLock == 0 && m_pRTSP != null)
		{
			m_pRTSP.Stop();
			m_pRTSP.ReleaseAll();
			m_pRTSP = null;
		}
	}

	/**
	 * Reads a source ID, a status byte and, if the status is nonzero, a profile. Any running
	 * decoder is torn down and reported offline between the reads, so a new one starts on the next
	 * render.
	 */
	@Override public void SetSurfaceProps(HLMessage pMSG,int iFormatFlags)
	{
		int iSourceID = pMSG.getInt();
		if(iSourceID != 0)
		{
			HLSurfaceRenderer pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer();
			CSurf pMain = pRenderer.m_pSurface;
			// The startup surface is found from the renderer's root surface and retained, so it
			// stays valid while shown here.
			m_pStartupSurf = pMain.FindSurface(iSourceID);
			if(m_pStartupSurf != null)
				m_pStartupSurf.RetainImage();
		}

		if(m_pRTSP != null)
		{
			m_pRTSP.Stop();
			m_pRTSP.ReleaseAll();
			m_pRTSP = null;
			SetOnLineState(false);
		}
		m_pProfile = null;
		byte byStatus = pMSG.getByte();
		if(byStatus != 0)
		{
			m_pProfile = new RTSPProfile();
			m_pProfile.ReadFrom(pMSG);
		}
	}

	@Override public void  SetAttributeWithTime(int iAttrib,int iVal,int iTime, int iOrientation)
	{
		switch(iAttrib)
		{
		case 0x20000:
			// Enabling while visible with no decoder requests a render so RenderThis can create
			// one; disabling only stops the decoder and keeps the object.
			if(iVal != 0)
				m_iState |= STATE_VIDEO_ENABLE;
			else
				m_iState &= ~STATE_VIDEO_ENABLE;
			
			if((m_iState & STATE_VIDEO_ENABLE) != 0)
			{
				if(isShowing() && m_pRTSP == null)
					 HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
			}
			else
			{	if(m_pRTSP != null)
					m_pRTSP.Stop();
			}

			break;
		}
		super.SetAttributeWithTime(iAttrib,iVal,iTime, iOrientation);
	}

	@Override public void  OnOrientationChanged(int iFrom,int iTo)
	{
		m_iState |= STATE_SIZECHANGED;
		super.OnOrientationChanged(iFrom,iTo);
	}

	@Override public boolean SetPosition(RectI rLocation, int iOrientation,POSITION_CONTEXT ctx)
	{
		// The old size is captured before the base call so a size change can be detected against
		// the requested rectangle.
		int iDX = m_Position[iOrientation].m_iDX;
		int iDY = m_Position[iOrientation].m_iDY;
		
		boolean bRet = super.SetPosition(rLocation, iOrientation,ctx);
		if(iDX != rLocation.m_iDX || iDY != rLocation.m_iDY)
			m_iState |= STATE_SIZECHANGED;

		return(bRet);
	}

	@Override public void RenderThis(int orientation,int iAlpha,GL_Clip pClipper,float[] pMatrix)
	{

		// The decoder is started only here, so nothing plays until the surface is first rendered.
		if(m_pRTSP == null && m_pProfile != null && (m_iState & STATE_VIDEO_ENABLE) != 0)
		{
			m_pRTSP = new RTSP(m_pProfile,this);
			m_pRTSP.Start();
		}

		int iResult = RenderDecoder(orientation,iAlpha,pClipper,pMatrix);


		if(iResult > 0) 
		{
			m_iNPendingFrames--;
			System.out.println(m_iNPendingFrames+" Images Pending");
			// Keeps requesting renders while more than two frames remain queued, to drain the
			// backlog.
			if(m_iNPendingFrames > 2)				// Invalidate to get next image
				HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
		}
		else
		{
			if(m_pStartupSurf != null)
			{
				// Maps the startup surface onto this one. For example, this 400x300 and startup
				// 200x150 give scale 2. The translate(200,150), scale 2, translate(-100,-75) chain
				// nets to x' = 2x, so the startup surface fills 0..400. This modifies the caller's
				// matrix in place.
				float fScaleX = ((float) m_Position[orientation].m_iDX) / ((float)m_pStartupSurf.m_Position[orientation].m_iDX);
				float fScaleY = ((float) m_Position[orientation].m_iDY) / ((float)m_pStartupSurf.m_Position[orientation].m_iDY);
				float fOffX = ((float) m_Position[orientation].m_iDX)/2.0f;
				float fOffY = ((float) m_Position[orientation].m_iDY)/2.0f;

				Matrix.translateM(pMatrix, 0, fOffX,fOffY, 0);	// Shift center to left to top
				Matrix.scaleM(pMatrix, 0, fScaleX, fScaleY, 1.0f);
				Matrix.translateM(pMatrix, 0, -fOffX/fScaleX, -fOffY/fScaleY, 0);		// Shift center

				m_pStartupSurf.Render(orientation, iAlpha, pClipper,pMatrix);
			}
		}
	}


    /**
     * Returns 0 when there is no decoder; a positive result means a frame was drawn. Bit 0x10000
     * asks the decoder to rotate.
     */
    int RenderDecoder(int orientation,int iAlpha,GL_Clip pClipper,float[] pMatrix)
    {
	    int iResult = 0;
		if(m_pRTSP != null)
		{
			boolean bRotate = false;
			if((m_iAttribs & 0x10000) != 0)
				bRotate = true;
			iResult = m_pRTSP.RenderDecoder(m_Position[orientation].m_iDX,m_Position[orientation].m_iDY,iAlpha,pClipper,pMatrix,bRotate);
		}
		return (iResult);
	}


	public void SetReadyFrames(int iN) 
	{
		m_iNPendingFrames = iN;
		HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();

	}

    public boolean onError(MediaPlayer mp, int what, int extra) 
    {
		return false;
	}
	/**
	 * Sends message 20217 only on a real transition of STATE_IMAGE_VALID, carrying parent ID, own
	 * ID and 1 or 0.
	 */
	public void SetOnLineState(boolean bOnLine)
	{
		int iState = 0;
		if(bOnLine)
		{
			if((m_iState & STATE_IMAGE_VALID) != 0)
				return;
			m_iState |= STATE_IMAGE_VALID;
			iState  = 1;
		}
		else
		{
			if((m_iState & STATE_IMAGE_VALID) == 0)
				return;
			m_iState  &= ~STATE_IMAGE_VALID;
			iState  = 0;
		}

		HLMessage msg = new HLMessage((short)0,(short)20217);
		msg.putInt(m_pParent.m_iID);
		msg.putInt(m_iID);
		msg.putInt(iState);

		HLCommunicationServer.instance().sendMessage(msg);
	}

	/**
	 * Sends message 20218 with parent ID, own ID, a zero, and iFPS100.
	 */
	public void ReportFPS(int iFPS100)
	{

		HLMessage msg = new HLMessage((short)0,(short)20218);
		msg.putInt(m_pParent.m_iID);
		msg.putInt(m_iID);
		msg.putInt(0);
		msg.putInt(iFPS100);

		HLCommunicationServer.instance().sendMessage(msg);
	}



}
