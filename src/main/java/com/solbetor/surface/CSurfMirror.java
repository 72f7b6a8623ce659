/*
 * Draws a surface, then its children with a mirror alpha and mirror position set on the shared
 * GL_Clip, so children that support it also draw a reflected copy of themselves. SetSurfaceProps
 * must run first to load the two mirror alphas and the two mirror positions from the message.
 * Render skips the surface by attribute bit, combines alpha, and optionally transforms the matrix
 * about the surface centre. It then pushes a clip, renders this surface, and walks the child list
 * with per-child matrices. Finally it clears the mirror alpha and releases its clips.
 */
package com.solbetor.surface;

import android.opengl.Matrix;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;

public class CSurfMirror extends CSurf 
{	
	/**
	 * Mirror alpha used in orientation 0; zero disables mirroring there.
	 */
	int m_iMirrorAlphaLS = 0;
	/**
	 * Mirror alpha used in orientation 1.
	 */
	int m_iMirrorAlphaPT = 0;
	/**
	 * Mirror position per orientation, indexed by the orientation passed to Render.
	 */
	int [] m_iMirrorPos = new int[2];


	public CSurfMirror(CSurf pParent, int iID, RectI pLSRect,RectI pPTRect)
	{
		super(pParent, iID, pLSRect, pPTRect);
	}	
	
	/**
	 * Fields must be read in message order: two alpha bytes, two shorts, then a color that is
	 * consumed but not kept.
	 */
	@Override public void SetSurfaceProps(HLMessage pMSG,int iFormatFlags)
	{
		m_iMirrorAlphaLS	= pMSG.getIntFromByte();
		m_iMirrorAlphaPT	= pMSG.getIntFromByte();
		m_iMirrorPos[0]		= pMSG.getShort();
		m_iMirrorPos[1]		= pMSG.getShort();
		@SuppressWarnings("unused")
		int iBkColor		= pMSG.getColor();
	}


	
	@Override public void Render(int orientation,int iAlpha,GL_Clip pClipper,float[] pMatrix)
	{

		{
			// Bit 0x20 hides the surface in orientation 0 and bit 0x40 hides it in orientation 1;
			// other orientations are never hidden here.
			switch(orientation)
			{
			case 0:
				if((m_iAttribs &  0x20) != 0)
					return;
				break;
			case 1:
				if((m_iAttribs &  0x40) != 0)
					return;
				break;
			default:break;
			}
		}

		// Alpha is scaled to 0..255, e.g. m_iAlpha 128 with iAlpha 255 gives 128; m_iAlpha 1 with
		// iAlpha 200 gives 0, so nothing is drawn.
		int iThisAlpha = m_iAlpha * iAlpha / 255;
		if(iThisAlpha < 1)
			return;


		RectI pRect = m_Position[orientation];
		if(pRect.m_iDX < 1 || pRect.m_iDY < 1)
			return;
		int iClip = 0;
		if(m_pTransform != null || m_iRotationX != 0 || m_iRotationY != 0 || m_iRotationZ != 0)
		{	int iXMid = pRect.m_iDX / 2;					// Rotate around Image Center
			int iYMid = pRect.m_iDY / 2;

			int iXFormOffX = 0;
			int iXFormOffY = 0;
			if(m_pTransform != null)
			{	iXFormOffX = m_pTransform.m_iOffsetX;
				iXFormOffY = m_pTransform.m_iOffsetY;
			}
			// The transform offset is added here but not subtracted later, so it stays as a net
			// shift of the surface.
			Matrix.translateM(pMatrix, 0, iXMid+iXFormOffX,iYMid+iXFormOffY, 0);	// Shift to left top


			if(m_pTransform != null)
			{	float fScaleX = ((float)m_pTransform.m_iScaleX) / 1000f;
				float fScaleY = ((float)m_pTransform.m_iScaleY) / 1000f;
				Matrix.scaleM(pMatrix, 0, fScaleX, fScaleY, 1);
			}



																							// Enter ROTATION TRANSFORM

			if(m_iRotationX != 0)
				Matrix.rotateM(pMatrix, 0, m_iRotationX, 1f, 0, 0);

			if(m_iRotationY != 0)
				Matrix.rotateM(pMatrix, 0, m_iRotationY, 0, 1f, 0);

			if(m_iRotationZ != 0)
				Matrix.rotateM(pMatrix, 0, m_iRotationZ, 0, 0, 1f);



			Matrix.translateM(pMatrix, 0, -iXMid, -iYMid, 0);						// Shift to center


			iClip = pClipper.PushClip(pRect.m_iX, pRect.m_iY,pRect.m_iDX,pRect.m_iDY);	

			// Bit 0x2000 forces a surface clip whatever PushClip returned.
			if((m_iAttribs & 0x2000) != 0)
				iClip = 1;

		}
		else
		{
			iClip = pClipper.PushClip(pRect.m_iX, pRect.m_iY,pRect.m_iDX,pRect.m_iDY);	
			if(iClip == 2)								// Fully clipped away
			{
				pClipper.PopClip(pRect.m_iX, pRect.m_iY);
				return;
			}
			if((m_iAttribs & 0x2000) != 0)
				iClip = 1;
			else
			{
				// Without bit 0x100 (orientation 0) or 0x200 (other orientations), the clip result
				// is dropped and no surface clip is set.
				if(orientation == 0)
				{
					if((m_iAttribs & 0x100) == 0)
						iClip = 0;
				}
				else
				{
					if((m_iAttribs & 0x200) == 0)
						iClip = 0;
				}
			}
		}
	

		if(iClip != 0)
		{
			AllocClipper(pRect.m_iDX,pRect.m_iDY);
			pClipper.SetClip(m_ClipVtxID,pMatrix);
		}


		RenderThis(orientation,iThisAlpha,pClipper,pMatrix);		// Render the Surface Itself 

		int iMirrorAlpha = m_iMirrorAlphaLS;
		if(orientation == 1)
			iMirrorAlpha = m_iMirrorAlphaPT;



		if(iMirrorAlpha > 0)
			pClipper.SetMirrorAlpha(iMirrorAlpha,m_iMirrorPos[orientation]);

		// One scratch matrix is reused; each child gets a fresh copy of this surface's matrix, so
		// sibling translations never accumulate.
		float[] pSubMatrix = new float[16];


		CSurf  pSurf = m_pChildHead;
		while(pSurf != null)
		{
			System.arraycopy(pMatrix, 0, pSubMatrix, 0, pMatrix.length);
			RectI p = pSurf.m_Position[orientation];
			Matrix.translateM(pSubMatrix, 0, p.m_iX, p.m_iY, 0.0f);
				pSurf.Render(orientation, iThisAlpha, pClipper,pSubMatrix);
			pSurf = pSurf.m_pNextSurface;
		}

		// Reset so surfaces drawn after this one are not mirrored.
		if(iMirrorAlpha > 0)
			pClipper.SetMirrorAlpha(0,0);


		// The release order depends on the path taken. Without a transform, PopClip comes after
		// ReleaseClip. With a transform, ReleaseClip runs after PopClip and only when the surface
		// clip was set.
		if(m_pTransform == null)
		{
			if(iClip != 0)
				pClipper.ReleaseClip();			// Release SurfaceClip
			pClipper.PopClip(pRect.m_iX, pRect.m_iY);	// Remove this Surface from the active clip set
		}
		else
		{
			pClipper.PopClip(pRect.m_iX, pRect.m_iY);	// Remove this Surface from the active clip set
			if(iClip != 0)
				pClipper.ReleaseClip();			// Release SurfaceClip
		}
	}
}
