/*
 * Reads a colour, a pen size and a list of short x,y points from a message, and draws them as one
 * connected line strip. The constructor fills a client-side buffer of three floats per point. The
 * first RenderThis uploads it to a GL vertex buffer that later calls reuse. OnGLContextLost
 * forgets that id so the next render uploads again, and OnDelete frees it.
 */
package com.solbetor.graphics.graphicencoder;

import android.opengl.GLES20;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.shaders.Shader_ConstColor;

import java.nio.FloatBuffer;

public class GraphicEncoder_PLine extends GraphicEncoder_Primitive
{
	FloatBuffer m_pFloatBuffer = null;
	int m_iPenSize = 1;
	int m_iNPts = 0;
	int m_rgb = 0;
	int[] m_BufferID = null;

	public GraphicEncoder_PLine(HLMessage pMSG)
	{
		//--- Initialize
		m_rgb = pMSG.getColor();
		m_iPenSize = pMSG.getByte();
		m_iNPts = pMSG.getInt();
		
		//--- The vertex buffer size in bytes must fit in an int.
		if (m_iNPts < 0 || m_iNPts > Integer.MAX_VALUE / (3*4))
		{
			// A negative count, or one above Integer.MAX_VALUE/12 (3 floats of 4 bytes per point),
			// becomes zero and leaves m_pFloatBuffer null, so RenderThis returns early.
			m_iNPts = 0;
			return;
		}
		
		float[] pVertices = new float[ m_iNPts*3 ]; // 3 = (3 floats/vertex)

		//--- Read all the points into a vertex buffer.
		for(int i=0; i<m_iNPts; i++)
		{
			int iX = pMSG.getShort();
			int iY = pMSG.getShort();

			// Point 4 lands at floats 12 to 14, and z is always 0.
			int iIndex = i*3;

			pVertices[iIndex + 0] = iX;
			pVertices[iIndex + 1] = iY;
			pVertices[iIndex + 2] = 0;
		}
		
		//--- Convert to a FloatBuffer for quick blasting via glDrawArrays
		m_pFloatBuffer = GL_Factory.makeFloatBuffer(pVertices);		
	}

	@Override
	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{		
		//--- Create the vertex buffer if needed.
		if (m_BufferID==null)
		{
			//--- If pointless, return.
			if (m_pFloatBuffer==null) return;
			
			m_BufferID = new int[1];
			GLES20.glGenBuffers(1, m_BufferID,0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);										
			int iNFloats = m_iNPts*3;
			int iSize = iNFloats*4;
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iSize, m_pFloatBuffer, GLES20.GL_STATIC_DRAW);
		}
		
		//--- Render from the vertex buffer.
		Shader_ConstColor pShader = Shader_ConstColor.g_pInstance;
		
		// The packed colour is split into 8-bit channels, so 0x3366CC gives R 0x33, G 0x66 and B
		// 0xCC; bits above the low 24 are ignored.
		int iB = m_rgb & 0xFF;
		int iG = (m_rgb & 0xFF00) >> 8;
		int iR = (m_rgb & 0xFF0000) >> 16;
		
		// The incoming alpha goes to the shader unchanged, unlike the fill rect, which scales it
		// by its own alpha.
		pShader.Init(iR, iG, iB, iAlpha);
		
		final int iStride = 3*4;
		
		GLES20.glLineWidth(2);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);				
		GLES20.glVertexAttribPointer(pShader.m_PositionHandle, 3, GLES20.GL_FLOAT, false, iStride, 0);
		GLES20.glEnableVertexAttribArray(pShader.m_PositionHandle);
		GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);
		// GL_LINE_STRIP joins consecutive points, so n points give n-1 segments and fewer than two
		// draw nothing.
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, m_iNPts);
		
		// Unbinding leaves GL_ARRAY_BUFFER at 0 for whatever draws next.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public void OnDelete()
	{
		m_BufferID = GL_Factory.DeleteVertexBuffer(m_BufferID);
	}

	@Override
	public void OnGLContextLost()
	{
		m_BufferID = null;
	}
}
