/*
 * Draws a rectangle filled with a gradient between colours read from a message, once normally and,
 * when the clipper's mirror alpha is above zero, once more as a faded mirror image.
 * SetSurfaceProps fills per-orientation colour slots, where index 0 is landscape and index 1 is
 * portrait. RenderThis creates the GL_Gradient renderer on first use and picks the slot that
 * matches the orientation. The renderer belongs to this surface, so OnDelete and OnGLContextLost
 * forward to it before the base class.
 */
package com.solbetor.surface;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Gradient;

/** CSurface subclass specific for rectangles that render a gradient */
public class CSurfGradient extends CSurf
{
	/** gradient renderer object -- null if unused */
	GL_Gradient			m_pGradient = null;
	/** color 1 (landscape, portrait) */
	int[]				m_rgb1 = new int[2];
	/** color 2 (landscape, portrait) */
	int[]				m_rgb2 = new int[2];
	/** color 3 (landscape, portrait) */
	int[]				m_rgb3 = new int[2];
	/** type of gradient */
	int					m_iType;

	//-----------------------------------------------------------------------------
	public CSurfGradient(CSurf pParent,int iID,RectI rectLS,RectI rectPT)
 	//-----------------------------------------------------------------------------
	{
		super(pParent,iID,rectLS,rectPT);
	}

	//-----------------------------------------------------------------------------
	public void OnDelete()
	//-----------------------------------------------------------------------------
	{
		// The renderer exists only after the first RenderThis, so a surface deleted before it was
		// ever drawn has nothing to free.
		if(m_pGradient!=null){
			m_pGradient.OnDelete();
		}
		super.OnDelete();
	}

	//-----------------------------------------------------------------------------
	public void OnGLContextLost()
	//-----------------------------------------------------------------------------
	{
		if(m_pGradient!=null){
			m_pGradient.OnGLContextLost();
		}
		super.OnGLContextLost();
	}

	//-----------------------------------------------------------------------------
	public void SetSurfaceProps(HLMessage pMSG,int iFormatFlags)
	//-----------------------------------------------------------------------------
	{
		// The message stores colours interleaved by orientation: landscape colours 1, 2 and 3,
		// then portrait colours 1, 2 and 3. The reading order here must match that layout.
		for(int i=0;i<2;i++){
			m_rgb1[i] = pMSG.getColor();
			m_rgb2[i] = pMSG.getColor();
			m_rgb3[i] = pMSG.getColor();
		}
		// The gradient type is a single byte that follows all six colours.
		m_iType = pMSG.getIntFromByte();
	
	}

	//-----------------------------------------------------------------------------
	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	//-----------------------------------------------------------------------------
	{
		if(m_pGradient==null){
			m_pGradient = new GL_Gradient();
		}
		// The position is copied so that zeroing its origin leaves m_Position unchanged. The
		// offset comes from the matrix instead, as in CSurfImageLocal's child loop, which
		// translates by each child's position before rendering it.
		RectI rThis = new RectI(m_Position[orientation]);
		rThis.m_iX = 0;
		rThis.m_iY = 0;
		// Type 0 passes colour 1 as both ends, which gives a flat fill. Any other type blends
		// colour 1 into colour 2.
		if(m_iType==0){
			m_pGradient.Render(rThis,m_rgb1[orientation],m_rgb1[orientation],iAlpha,pMatrix);
		}else{
			m_pGradient.Render(rThis,m_rgb1[orientation],m_rgb2[orientation],iAlpha,pMatrix);
		}

		int iAlphaMirror = pClipper.m_iMirrorAlpha;
		if(iAlphaMirror>0){
			// Mirror alpha scales this draw's alpha on a 0..255 scale. For example, mirror 128
			// with alpha 200 gives 128*200/255 = 100.
			int i = (iAlphaMirror*iAlpha)/255;
			// The clipper's mirror matrix is refreshed from the current matrix before it is used
			// for drawing.
			pClipper.UpdateMirrorMatrix(pMatrix);
			if(m_iType==0){
				m_pGradient.Render(rThis,m_rgb1[orientation],m_rgb1[orientation],i,pClipper.m_pMirrorMatrix);
			}else{
				m_pGradient.Render(rThis,m_rgb1[orientation],m_rgb2[orientation],i,pClipper.m_pMirrorMatrix);
			}
		}
	}
}
