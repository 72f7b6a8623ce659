/*
 * Draws a rectangle shaded vertically from a top color to a bottom color, with the overall alpha
 * applied through Shader_ConstColorAlpha. Render calls Init, which rebuilds the cached vertex
 * buffer only when the rectangle or either color changed or no buffer exists, and then draws it as
 * a four-vertex triangle strip. OnDelete frees the buffer, while OnGLContextLost only forgets its
 * id, so the next Render generates a new one.
 */
package com.solbetor.opengl;

import android.opengl.GLES20;

import com.solbetor.geometry.RectI;
import com.solbetor.shaders.Shader_ConstColorAlpha;

import java.nio.FloatBuffer;

public class GL_Gradient 
{			
	protected int m_rgbT;
	protected int m_rgbB;			
	
	int [] m_GLVtxID = null;
		
	// construct data.
	RectI m_pRect = new RectI();
			
	public void Render(RectI rect, int rgbT, int rgbB, int iAlpha, float [] pMatrix)
	{				
		Init(rect, rgbT, rgbB);									
		// Each vertex is 7 floats (28 bytes), with the position at byte 0 and the RGBA color at
		// byte 12.
		int iStride = 28;
		Shader_ConstColorAlpha pShader = Shader_ConstColorAlpha.g_pInstance;		
		// Vertex alphas are fixed at 1.0, so iAlpha reaches the output only through the shader.
		pShader.Init(iAlpha);		
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[0]);
		GLES20.glVertexAttribPointer(pShader.m_PositionHandle, 3, GLES20.GL_FLOAT, false, iStride, 0);
		GLES20.glVertexAttribPointer(pShader.m_ColorHandle, 4, GLES20.GL_FLOAT, false, iStride, 12);			
		GLES20.glEnableVertexAttribArray(pShader.m_PositionHandle);			 
		GLES20.glEnableVertexAttribArray(pShader.m_ColorHandle);
        GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);        
        
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);				
	}
	
	
	public void OnDelete()
	{		
		m_GLVtxID		= GL_Factory.DeleteVertexBuffer(m_GLVtxID);					
	}
	
	public void OnGLContextLost()
	{		
		m_GLVtxID = null;			
	}	
		
	public void Init(RectI rect, int rgbT, int rgbB)
	{		
		boolean bDiff = false;		
		
		if ( m_pRect.IsEqualTo(rect) == false )				
			bDiff = true;
		
		if ( rgbT != m_rgbT )
			bDiff = true;
				
		if ( rgbB != m_rgbB )
			bDiff = true;
		
		if (m_GLVtxID == null)
			bDiff = true;
		
		if (bDiff)
		{
						
			// Keeps its own RectI built from rect rather than the caller's reference.
			m_pRect 	= new RectI(rect);
			m_rgbT		= rgbT;
			m_rgbB		= rgbB;
						
			// The old buffer is deleted first; if DeleteVertexBuffer returns null, a fresh id
			// array is made for glGenBuffers.
			m_GLVtxID = GL_Factory.DeleteVertexBuffer(m_GLVtxID);
			
			if (m_GLVtxID == null)
				m_GLVtxID = new int[1];
							
			GLES20.glGenBuffers(1, m_GLVtxID, 0);
			
			// 4 vertices of 7 floats (x, y, z, r, g, b, a)
			float [] pVertices = new float [4 * 7];
			int		 iX0	   = rect.m_iX;
			int		 iY0	   = rect.m_iY;
			// The right and bottom edges sit one unit past XRight() and YBottom().
			int		 iX1	   = rect.XRight() + 1;
			int		 iY1	   = rect.YBottom() + 1;			
			
			// The order top-left, top-right, bottom-left, bottom-right forms two triangles in a
			// strip. The top pair gets rgbT and the bottom pair gets rgbB.
			InitVertex(pVertices, 0, iX0, iY0, rgbT, 255);
			InitVertex(pVertices, 1, iX1, iY0, rgbT, 255);
			InitVertex(pVertices, 2, iX0, iY1, rgbB, 255);
			InitVertex(pVertices, 3, iX1, iY1, rgbB, 255);
			
			FloatBuffer pOutputVertices = GL_Factory.makeFloatBuffer(pVertices);
			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[0]);
			// The size is in bytes: 28 floats times 4 gives 112.
			int iBufferSize = pOutputVertices.capacity() * 4;
			
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, pOutputVertices, GLES20.GL_STATIC_DRAW);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);			
		}
	}
		
	void InitVertex(float [] pVertices, int iIndex, int iX, int iY, int iRGB, int iAlpha)
	{
		// Reads 0xRRGGBB and ignores the top byte. For example, 0x336699 gives 51, 102 and 153,
		// which become 0.2, 0.4 and 0.6.
		int byR = (iRGB & 0x00ff0000) >> 16;
		byR = byR & 0xff;
		int byG = (iRGB & 0x0000ff00) >> 8;
		byG = byG & 0xff;
		int byB = iRGB & 0x000000ff;
		byB = byB & 0xff;		
		
		float fR = (float)byR/255;
		float fG = (float)byG/255;
		float fB = (float)byB/255;
		float fA = (float)iAlpha/255;
			
		// Vertex iIndex starts at float iIndex*7, and its z is always 0.
		iIndex *= 7;
		pVertices[iIndex++]	= iX;
		pVertices[iIndex++]	= iY;		
		pVertices[iIndex++]	= 0;		
		pVertices[iIndex++]	= fR;		
		pVertices[iIndex++]	= fG;
		pVertices[iIndex++]	= fB;
		pVertices[iIndex++]	= fA;
	}	
}
