/*
 * Reads one colour, an alpha and a list of rectangles from a message, turns each rectangle into
 * two triangles, and draws them all with one glDrawArrays call. The constructor builds a
 * client-side float buffer, and the first RenderThis uploads it to a GL vertex buffer that later
 * calls reuse. OnGLContextLost forgets that id so the next render uploads again, while OnDelete
 * frees it through GL_Factory.
 */
package com.solbetor.graphics.graphicencoder;

import android.opengl.GLES20;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.shaders.Shader_FixedColor;

import java.nio.FloatBuffer;

public class GraphicEncoder_FillRect extends GraphicEncoder_Primitive
{
	int m_iNRects = 0;
	FloatBuffer m_pFloatBuffer = null;
	int[] m_BufferID = null;
	int m_iAlpha = 0;
	int m_rgb = 0;

	public GraphicEncoder_FillRect(HLMessage pMSG)
	{
		//--- Initialize
		m_rgb = pMSG.getColor();
		m_iAlpha = pMSG.getInt();
		m_iNRects = pMSG.getInt();
		
		//--- The vertex buffer size in bytes must fit in an int.
		if (m_iNRects < 0 || m_iNRects > Integer.MAX_VALUE / (18*4))
		{
			// A rejected count is set to zero and leaves m_pFloatBuffer null, so RenderThis
			// returns before any GL call. A count is rejected if it is negative or above
			// Integer.MAX_VALUE/72, since each rect takes 18 floats of 4 bytes.
			m_iNRects = 0;
			return;
		}
		
		int iNFloatsPerVertex = 3;
		int iNVerticesPerQuad = 6;
		int i = iNFloatsPerVertex*iNVerticesPerQuad;
		
		float[] pVertices = new float[ m_iNRects*18 ]; // 18 = (3 floats/vertex) * 6 vertices/quad.

		//--- Read all the rects into a vertex buffer.
		for(int iRect=0; iRect<m_iNRects; iRect++)
		{
			RectI rect = pMSG.getShortRect();

			// Each rect owns 18 consecutive floats, so rect 2 starts at float 36.
			int iIndex = iRect*18;

			// Corners go top-left, top-right, bottom-left, then bottom-left, top-right,
			// bottom-right: two triangles sharing a diagonal. For example, (10,20) sized 30x5
			// gives (10,20), (40,20), (10,25) and (40,25).
			pVertices[iIndex + 0] = rect.m_iX;
			pVertices[iIndex + 1] = rect.m_iY;
			pVertices[iIndex + 2] = 0;
			
			pVertices[iIndex + 3] = rect.m_iX+rect.m_iDX;
			pVertices[iIndex + 4] = rect.m_iY;
			pVertices[iIndex + 5] = 0;
			
			pVertices[iIndex + 6] = rect.m_iX;
			pVertices[iIndex + 7] = rect.m_iY+rect.m_iDY;			
			pVertices[iIndex + 8] = 0;
			
			pVertices[iIndex + 9] = rect.m_iX;
			pVertices[iIndex + 10] = rect.m_iY+rect.m_iDY;
			pVertices[iIndex + 11] = 0;
			
			pVertices[iIndex + 12] = rect.m_iX+rect.m_iDX;
			pVertices[iIndex + 13] = rect.m_iY;
			pVertices[iIndex + 14] = 0;		

			pVertices[iIndex + 15] = rect.m_iX+rect.m_iDX;
			pVertices[iIndex + 16] = rect.m_iY+rect.m_iDY;
			pVertices[iIndex + 17] = 0;

		}
		
		//--- Convert to a FloatBuffer for quick blasting via glDrawArrays
		m_pFloatBuffer = GL_Factory.makeFloatBuffer(pVertices);		
	}

	@Override
	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{
		//--- Scale the rect's alpha by the incoming alpha (0-255).
		int iAlphaScaled = (int)((m_iAlpha*iAlpha)/255);
		
		//--- Create the vertex buffer if needed.
		if (m_BufferID==null)
		{
			//--- If pointless, return.
			if (m_pFloatBuffer==null) return;
			
			m_BufferID = new int[1];
			GLES20.glGenBuffers(1, m_BufferID,0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);										
			// The byte size matches the constructor's float count times 4, which the count check
			// keeps within int range.
			int iBufferSize = m_iNRects*18*4; // 18 = (3 floats/vertex) * 6 vertices/quad.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, m_pFloatBuffer, GLES20.GL_STATIC_DRAW);
		}
		
		//--- Render from the vertex buffer.
		Shader_FixedColor pShader = Shader_FixedColor.g_pInstance;
		// The alpha is scaled by integer division, so m_iAlpha 200 with iAlpha 128 gives 25600/255
		// = 100.
		pShader.Init(m_rgb, iAlphaScaled);		

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);				
		// The stride is 12 bytes because each vertex is three packed floats starting at offset 0
		// of the bound buffer.
		GLES20.glVertexAttribPointer(pShader.m_VtxHandle, 3, GLES20.GL_FLOAT, false, 3*4, 0);
		GLES20.glEnableVertexAttribArray(pShader.m_VtxHandle);
		GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);
		// Six vertices per rect, so 3 rects draw 18 vertices.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m_iNRects*6);
	}

	@Override
	public void OnDelete()
	{
		m_BufferID = GL_Factory.DeleteVertexBuffer(m_BufferID);
	}

	@Override
	public void OnGLContextLost()
	{
		// The id is dropped without a GL delete, and the float buffer is kept so the next
		// RenderThis can re-upload it.
		m_BufferID = null;
	}
}
