/*
 * Draws a toolbar button as up to three layered looks, normal, checked and flashing, each a
 * rectangle with one-pixel edges and a vertical gradient fill. The checked and flashing layers
 * fade with the button's check and flash levels. SetSurfaceProps reads the colors of all three
 * looks from the message in order. Deletion and context loss are passed on to every gradient. When
 * the clipper's mirror alpha is positive, RenderThis draws the layers a second time with alpha
 * scaled by it.
 */
package com.solbetor.surface;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Gradient;

public class CSurfToolBarButton extends CSurfButton
{
	/**
	 * Index 0 is the normal look, 1 checked and 2 flashing; all three are created in the
	 * constructor.
	 */
	ToolBarButtonDef[] m_ButtonStates = new ToolBarButtonDef[3];

	public CSurfToolBarButton(CSurf pParent, int iID, RectI rectLS, RectI rectPT)
	{
		super(pParent, iID, rectLS, rectPT);
		
		for(int i = 0; i < 3; i++)
		{
			m_ButtonStates[i] = new ToolBarButtonDef();
		}
	}

	@Override
	public void OnDelete()
	{
		for(int i = 0; i < 3; i++)
		{
			m_ButtonStates[i].OnDelete();
		}

		super.OnDelete();
	}

	@Override
	public void OnGLContextLost()
	{
		for(int i = 0; i < 3; i++)
		{
			m_ButtonStates[i].OnGLContextLost();
		}

		super.OnGLContextLost();
	}

	@Override
	public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags)
	{
		for(int i = 0; i < 3; i++)
		{
			// Each look reads four colors, in look order.
			m_ButtonStates[i].LoadFrom(pMSG);
		}
	}

	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{

		RectI pos = m_Position[orientation];

		// The normal layer is skipped once the check or flash layer is fully opaque, or when
		// attribute bit 0x40000 is set.
		if(m_iFlashLevel < FLASH_MAX && m_iCheckLevel < FLASH_MAX && (m_iAttribs & 0x40000) == 0)
		{
			m_ButtonStates[0].Render(pos.m_iDX, pos.m_iDY, iAlpha, pMatrix);
		}

		if(m_iCheckLevel > 0 && m_iFlashLevel < FLASH_MAX)
		{
			// Alpha scales by the check level, e.g. half of FLASH_MAX at alpha 200 gives 100;
			// multiplying first keeps integer precision.
			int iCheckLevel = m_iCheckLevel * iAlpha/FLASH_MAX;
			m_ButtonStates[1].Render(pos.m_iDX, pos.m_iDY, iCheckLevel, pMatrix);
		}

		if(m_iFlashLevel > 0)
		{
			int iFlashLevel = m_iFlashLevel * iAlpha/FLASH_MAX;
			m_ButtonStates[2].Render(pos.m_iDX, pos.m_iDY, iFlashLevel, pMatrix);
		}

        // The second pass uses alpha times mirror alpha over 255, e.g. 200 * 128 / 255 = 100, with
        // the same matrix and size.
        int iAlphaMirror = pClipper.m_iMirrorAlpha;

        if(iAlphaMirror > 0)
        {
            iAlpha = iAlpha * iAlphaMirror/255;

            if(m_iFlashLevel < FLASH_MAX && m_iCheckLevel < FLASH_MAX && (m_iAttribs & 0x40000) == 0)
            {
                m_ButtonStates[0].Render(pos.m_iDX, pos.m_iDY, iAlpha, pMatrix);
            }

            if(m_iCheckLevel > 0 && m_iFlashLevel < FLASH_MAX)
            {
                int iCheckLevel = m_iCheckLevel * iAlpha/FLASH_MAX;
                m_ButtonStates[1].Render(pos.m_iDX, pos.m_iDY, iCheckLevel, pMatrix);
            }

            if(m_iFlashLevel > 0)
            {
                int iFlashLevel = m_iFlashLevel * iAlpha/FLASH_MAX;
                m_ButtonStates[2].Render(pos.m_iDX, pos.m_iDY, iFlashLevel, pMatrix);
            }
        }
	}

	/**
	 * One look: top and bottom edge colors, a side color derived from them, and a top-to-bottom
	 * fill.
	 */
	public class ToolBarButtonDef
	{
		private int m_rgbT 				= 0;
		private int m_rgbB 				= 0;
		private int m_rgbTEdge 			= 0;
		private int m_rgbBEdge 			= 0;
		private int m_rgbSide 			= 0;

		private GL_Gradient m_pT		= new GL_Gradient();
		private GL_Gradient m_pB		= new GL_Gradient();
		private GL_Gradient m_pL		= new GL_Gradient();
		private GL_Gradient m_pR		= new GL_Gradient();
		private GL_Gradient m_pC		= new GL_Gradient();

		void LoadFrom(HLMessage pMSG)
		{
			m_rgbT 		= pMSG.getColor();
			m_rgbB 		= pMSG.getColor();
			m_rgbTEdge 	= pMSG.getColor();
			m_rgbBEdge 	= pMSG.getColor();
			
			// Side color is the per-channel average of the two edge colors, and the alpha byte is
			// dropped. Masking keeps each channel in its byte: green 0xff00 + 0x0100 = 0x10000
			// halves to 0x8000, and 0xff00 + 0 halves to 0x7f80, masked to 0x7f00.
			int iR = ((m_rgbTEdge & 0xff) + (m_rgbBEdge & 0xff)) / 2;
			int iG = ((m_rgbTEdge & 0xff00) + (m_rgbBEdge & 0xff00)) / 2;
			int iB = ((m_rgbTEdge & 0xff0000) + (m_rgbBEdge & 0xff0000)) / 2;

			iR &= 0xff;
			iG &= 0xff00;
			iB &= 0xff0000;
			
			m_rgbSide = iR | iG | iB;
		}

		void OnDelete()
		{
			m_pT.OnDelete();
			m_pB.OnDelete();
			m_pL.OnDelete();
			m_pR.OnDelete();
			m_pC.OnDelete();
		}

		void OnGLContextLost()
		{
			m_pT.OnGLContextLost();
			m_pB.OnGLContextLost();
			m_pL.OnGLContextLost();
			m_pR.OnGLContextLost();
			m_pC.OnGLContextLost();
		}

		/**
		 * One-pixel strips are broken off each side; the top and bottom strips use the edge
		 * colors, the left and right strips the side color, and rect gets the m_rgbT to m_rgbB
		 * gradient.
		 */
		void Render(int iDX, int iDY, int iAlpha, float[] pMatrix)
		{
			RectI rect = new RectI(0, 0, iDX, iDY);

			RectI rT = rect.BreakOffTop(1);
			RectI rB = rect.BreakOffBottom(1);
			RectI rL = rect.BreakOffLeft(1);
			RectI rR = rect.BreakOffRight(1);

			m_pT.Render(rT, m_rgbTEdge, m_rgbTEdge, iAlpha, pMatrix);
			m_pB.Render(rB, m_rgbBEdge, m_rgbBEdge, iAlpha, pMatrix);
			m_pR.Render(rR, m_rgbSide, m_rgbSide, iAlpha, pMatrix);
			m_pL.Render(rL, m_rgbSide, m_rgbSide, iAlpha, pMatrix);
			m_pC.Render(	rect, m_rgbT, m_rgbB, iAlpha, pMatrix);
		}

	}
}
