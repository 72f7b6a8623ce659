package com.solbetor.graphics.graphicencoder;

import com.solbetor.opengl.GL_Clip;

/**
 * Base list node. The render and lifecycle hooks are no-ops that subclasses override.
 */
public class GraphicEncoder_Primitive
{
	public GraphicEncoder_Primitive m_pNext;

	public GraphicEncoder_Primitive()
	{
		m_pNext = null;
	}

	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{

	}

	public void OnDelete()
	{

	}

	public void OnGLContextLost()
	{

	}
	
	//--------------------------------------------------------------------------
    /**
     * Extract 0->1 for rgb from a hl color specification.
     * 
     * @param rgb - The color
     * @return fRGB - float[3] {r, g, b} 0->1
     */
    float[] ExtractRGB(int rgb)
    {
		int iB = rgb & 0xFF;
		int iG = (0xFF00 & rgb) >> 8;
		int iR = (0xFF0000 & rgb) >> 16;
		// Example: 0xFF8000 gives {1.0, 128/255 ≈ 0.502, 0.0}.
		float[] fRGB = {iR/255f, iG/255f, iB/255f};
		return fRGB;    	
    }
}
