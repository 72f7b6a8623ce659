package com.solbetor.graphics.graphicencoder;

import android.opengl.GLES20;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.shaders.Shader_ConstColorAlpha;

import java.nio.FloatBuffer;

/**
 * Vertical gradient rectangles. Type 2 has two colors. Type 4 adds a solid edge frame around the
 * gradient.
 */
public class Graphic_EncoderGradient extends GraphicEncoder_Primitive
{

	/**
	 * Stored so RenderThis can recompute the quad count the constructor laid out.
	 */
	int m_iType = 0;
	FloatBuffer m_pFloatBuffer = null;
	int m_iNRects = 0;
	int[] m_BufferID = null;
	static final int EDGE_SIZE = 2;
	
	public Graphic_EncoderGradient(HLMessage pMSG, int iType)
	{
		m_iType = iType;
		
		//--- Type 4 is the 3 color gradient with an edge.
		if (iType==4)
		{
			//--- Read in 3 colors.
			int rgb1 = pMSG.getColor();
			int rgb2 = pMSG.getColor();
			int rgbEdge = pMSG.getColor();
			m_iNRects = pMSG.getInt();
			
			//--- Extract rgb's as 0->1f
			float[] frgb1 = ExtractRGB(rgb1);
			float[] frgb2 = ExtractRGB(rgb2);
			float[] frgbEdge = ExtractRGB(rgbEdge);
			
			//--- 7 floats per vertex(x,y,z,r,g,b,a)(Also when we set a quad, we set 6 vertices(2 triangles). 
		    int iNFloatsPerVertex = 7;
		    int iNVerticesPerQuad = 6;
		    int iNFloatsPerQuad = iNFloatsPerVertex*iNVerticesPerQuad;
		    
		    //--- The vertex buffer size in bytes must fit in an int.
		    if (m_iNRects < 0 || m_iNRects > Integer.MAX_VALUE / (2*iNFloatsPerQuad*4))
		    {
		    	m_iNRects = 0;
		    	return;
		    }
		    
		    //--- With a 3 part gradient we need to make 2 quads one for the edge and one for the inside.
		    int iNQuads = m_iNRects * 2;
		    int iNFloats = iNQuads*iNFloatsPerQuad;
		    
			float[] pVertices = new float[ iNFloats ]; 
	
			//--- Read all the rects into a vertex buffer.
		    int iThisQuad = 0;
		    int iVertexOffset = 0;
			for(int i=0; i<m_iNRects; i++)
			{
				//--- Read in the rect of the gradient.
				RectI rect = pMSG.getShortRect();
				
				//--- Convert the rect into vertices for the edge which doesn't move.
				iThisQuad = i*2;
				iVertexOffset = iThisQuad*iNFloatsPerQuad;
				SetQuad(pVertices,iVertexOffset,rect,frgbEdge,frgbEdge);
				
				//--- Make the rect smaller for the main drawing section of the gradient.
			    rect.m_iX += EDGE_SIZE;
			    rect.m_iY += EDGE_SIZE;
			    rect.m_iDX -= EDGE_SIZE * 2;
			    rect.m_iDY -= EDGE_SIZE * 2;
			    iVertexOffset += iNFloatsPerQuad;
			    SetQuad(pVertices,iVertexOffset,rect,frgb1,frgb2);
			}

			//--- Convert to a FloatBuffer for quick blasting via glDrawArrays
			m_pFloatBuffer = GL_Factory.makeFloatBuffer(pVertices);		
			
		}
		else
		{
			//--- Read in 2 colors(typical 2 color gradient)
			int rgb1 = pMSG.getColor();
			int rgb2 = pMSG.getColor();
			m_iNRects = pMSG.getInt();
			
			//--- Extract rgb's as 0->1f
			float[] frgb1 = ExtractRGB(rgb1);
			float[] frgb2 = ExtractRGB(rgb2);
			
			//--- 7 floats per vertex(x,y,z,r,g,b,a)(Also when we set a quad, we set 6 vertices(2 triangles). 
		    int iNFloatsPerVertex = 7;
		    int iNVerticesPerQuad = 6;
		    int i = iNFloatsPerVertex*iNVerticesPerQuad;
		    //--- The vertex buffer size in bytes must fit in an int.
		    if (m_iNRects < 0 || m_iNRects > Integer.MAX_VALUE / (i*4))
		    {
		    	m_iNRects = 0;
		    	return;
		    }
		    int iNFloats = m_iNRects*i;
		    
			float[] pVertices = new float[ iNFloats ]; 
	
			//--- Read all the rects into a vertex buffer.
			for(int iRect=0; iRect<m_iNRects; iRect++)
			{
				//--- Read in the rect of the gradient.
				RectI rect = pMSG.getShortRect();
				
				//--- Convert the rect into vertices.
			    int iVertexOffset = iRect*i;
				SetQuad(pVertices,iVertexOffset,rect,frgb1,frgb2);
			}
			
			//--- Convert to a FloatBuffer for quick blasting via glDrawArrays
			m_pFloatBuffer = GL_Factory.makeFloatBuffer(pVertices);
		}
	}
	
	@Override
	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{
		
	    int iNFloatsPerVertex = 7;
	    int iNVerticesPerQuad = 6;
	    int i = iNFloatsPerVertex*iNVerticesPerQuad;
	    // Must match the constructor's layout: one quad per rect for type 2, two per rect for type
	    // 4.
	    int iNQuads = m_iNRects;
		//--- The 3 color gradient uses 2 quads per rect.
		if (m_iType==4) iNQuads *= 2;
	    int iNFloats = iNQuads*i;
	    
		//--- Create the vertex buffer if needed.
		if (m_BufferID==null)
		{
			//--- If pointless, return.
			if (m_pFloatBuffer==null) return;
			
			m_BufferID = new int[1];
			GLES20.glGenBuffers(1, m_BufferID,0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);										
			int iBufferSize = iNFloats*4; 
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, m_pFloatBuffer, GLES20.GL_STATIC_DRAW);
		}
		
		//--- Render from the vertex buffer.
		final int iStride = (3+4)*4; //(7 floats per vertex - 3 xyz and 4 rgba)
		
		Shader_ConstColorAlpha pShader = Shader_ConstColorAlpha.g_pInstance;
		pShader.Init(iAlpha);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);				
		GLES20.glVertexAttribPointer(pShader.m_PositionHandle, 3, GLES20.GL_FLOAT, false, iStride, 0);
		GLES20.glVertexAttribPointer(pShader.m_ColorHandle, 4, GLES20.GL_FLOAT, false, iStride, 12);
		GLES20.glEnableVertexAttribArray(pShader.m_PositionHandle);
		GLES20.glEnableVertexAttribArray(pShader.m_ColorHandle);
		GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);
		// Six vertices per quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, iNQuads*6);

	}

	@Override
	public void OnDelete()
	{
		m_BufferID = GL_Factory.DeleteVertexBuffer(m_BufferID);
	}

	@Override
	public void OnGLContextLost()
	{
		// Only the id is dropped, because the buffer died with the context. The retained
		// FloatBuffer is uploaded again on the next render.
		m_BufferID = null;
	}
	
	//--------------------------------------------------------------------------
    /**
     * Given a rect and gradient specifications fill out the gradient. 
     * 
     * @param pVertices - The vertex array to fill.
     * @param iOffset - Offset of the first float of the quad.
     * @param rect - The gradient rect
     * @param rgbT - The top color
     * @param rgbB - The bottom color
     */
    protected void SetQuad(float[] pVertices,int iOffset,RectI rect,float[] rgbT, float[] rgbB)
    {
		//--- Vertices(x,y,z,r,g,b,a)
    	SetVertex(pVertices,iOffset,0, rect.m_iX,rect.m_iY,rgbT);
    	SetVertex(pVertices,iOffset,1, rect.m_iX + rect.m_iDX,rect.m_iY,rgbT);
    	SetVertex(pVertices,iOffset,2, rect.m_iX,rect.m_iY + rect.m_iDY,rgbB);
    	SetVertex(pVertices,iOffset,3, rect.m_iX,rect.m_iY + rect.m_iDY,rgbB);
    	SetVertex(pVertices,iOffset,4, rect.m_iX + rect.m_iDX,rect.m_iY,rgbT);
    	SetVertex(pVertices,iOffset,5, rect.m_iX + rect.m_iDX,rect.m_iY + rect.m_iDY,rgbB);
    }
    
    //--------------------------------------------------------------------------
    /**
     * Given an index into a vertex array, x,y,z, and r,g,b,a store the values.
     * Assumes a standard of 7 floats per set.. x,y,z then r,g,b,a
     * 
     * @param pVertices - The float array
     * @param iOffset - The starting position of this quad.
     * @param iIndex - The vertex index in the quad.
     * @param iX - X value for the vertex.
     * @param iY - Y value for the vertex.
     * @param rgb - 3 float array with r,g,b as 0->1f.
     */
	protected void SetVertex(float[] pVertices,int iOffset,int iIndex, int iX, int iY, float[] rgb)
	{
		// Must stay 7 to match the 28-byte stride set in RenderThis.
		int iNBPerVertex = 7;
		int iIndexStart = iOffset + (iIndex*iNBPerVertex);

		int i = iIndexStart + 0;
		pVertices[i] = iX; 															i++;
		pVertices[i] = iY;															i++;
		pVertices[i] = 0;															i++;
		
		pVertices[i] = rgb[0]; 														i++;
		pVertices[i] = rgb[1]; 														i++;
		pVertices[i] = rgb[2]; 														i++;		
		// Per-vertex alpha is always 1.
		pVertices[i] = 1; 																i++;
	}
}
