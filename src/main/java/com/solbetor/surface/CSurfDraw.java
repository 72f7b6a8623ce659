/*
 * Lets the user draw a freehand line on the surface and sends it on when the finger lifts. Touch
 * down starts a capture if no child takes the touch, and each move appends a point. Each new point
 * requests a redraw. RenderThis uploads the points to a GL buffer when they have changed and draws
 * them as a line strip in a constant colour. Touch up packs the points, scaled to a 0..2000 range,
 * into a message for the communication server and clears the capture.
 */
package com.solbetor.surface;

import android.opengl.GLES20;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.shaders.Shader_ConstColor;

import java.nio.FloatBuffer;

public class CSurfDraw extends CSurf
{
	/**
	 * Maximum points per stroke; moves past this are ignored but still reported as handled.
	 */
	static final int  MAX_POINTS = 4096 ;
	
	/**
	 * Three floats per point: x, y and 0.
	 */
	float[] m_pVertices = null ;
	int     m_iNPts = 0 ;
	/**
	 * m_bModified marks the uploaded buffer as stale, so the next render rebuilds it.
	 */
	boolean m_bCapture = false,
			m_bModified = false ;
	int[]	m_BufferID ;
	int[]   m_rgb ;

//******************************************************************************************************************************

	public CSurfDraw(CSurf pParent, int iID, RectI rectLS, RectI rectPT) 
	{
		super(pParent, iID, rectLS, rectPT);
		m_BufferID = null ;
		m_rgb = new int[3] ;
		// The line colour starts as RGB 255, 255, 0, and SetSurfaceProps here leaves it unchanged.
		m_rgb[0] = 255 ; m_rgb[1] = 255 ; m_rgb[2] = 0 ;
	}

	@Override
	public void OnDelete()
	{
		m_BufferID = GL_Factory.DeleteVertexBuffer(m_BufferID) ;
		super.OnDelete() ;
	}

	@Override
	public void OnGLContextLost() 
	{
		// The buffer name is dropped without deletion because the context it belonged to is gone.
		m_BufferID = null ;
		super.OnGLContextLost() ;
	}

	@Override
	public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags) 
	{}

//	-----------------------------------------------------------------------------------------------------------------------------

	@Override
	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{
		// A stale buffer is deleted so the block below rebuilds it from every current point.
		if(m_BufferID != null && m_bModified)
		{
			m_BufferID = GL_Factory.DeleteVertexBuffer(m_BufferID) ;
			m_bModified = false ;
		}

		if(m_BufferID == null) // New points since the last upload: (re)create the vertex buffer
		{
			if(m_iNPts < 1)
				return ;
			m_BufferID = new int[1] ;
			GLES20.glGenBuffers(1, m_BufferID, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);
			FloatBuffer vertexBuffer = GL_Factory.makeFloatBuffer(m_pVertices) ;
			// Only the points in use are uploaded: 10 points give 30 floats, or 120 bytes.
			int iNFloats = m_iNPts * 3 ;
			int iSize = iNFloats * 4 ;
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iSize, vertexBuffer, GLES20.GL_STATIC_DRAW) ;
		}

		Shader_ConstColor pShader = Shader_ConstColor.g_pInstance ;
		pShader.Init(m_rgb[0], m_rgb[1], m_rgb[2], iAlpha) ;
		int iStride = 12 ;  // 3 ordinates x 4 bytes each for each point

		GLES20.glLineWidth(2.0f);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_BufferID[0]);
		GLES20.glVertexAttribPointer(pShader.m_PositionHandle, 3, GLES20.GL_FLOAT, false, iStride, 0);
		GLES20.glEnableVertexAttribArray(pShader.m_PositionHandle);

		GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);

		// The points join in the order they were captured.
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, m_iNPts);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

//	-----------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean OnTouchDown(int iX, int iY, int iOrientation)
	{
		boolean bResult = false ;
		// Only a visible surface containing the point starts a stroke.
		if(m_iAlpha > 0 && IsPointInside(iX, iY, iOrientation))
		{
			// Send through CSurfaces with children to let them have a shot at processing the click
			for(CSurf pSurf = m_pChildTail ; pSurf != null ; pSurf = pSurf.m_pPrevSurface)
			{
				RectI r = pSurf.m_Position[iOrientation] ;
				int iXChild = iX - r.m_iX ;
				int iYChild = iY - r.m_iY ;
				if(pSurf.OnTouchDown(iXChild, iYChild, iOrientation))
					return true ;
			}

			RenderLine(iX, iY, iX, iY) ;
			// A fresh array is allocated for each stroke, and the touch point becomes point 0.
			m_pVertices = new float[MAX_POINTS * 3] ;
			m_pVertices[0] = (float)iX ; m_pVertices[1] = (float)iY ; m_pVertices[2] = 0.0f ;
			m_iNPts = 1 ;
			m_bCapture = true ;
			HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
			return true ;
		}
		return bResult ;
	}

//	-----------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean OnTouchMove(int iX, int iY, int iOrientation)
	{
	// While capturing, append the point to the line; otherwise let the base class handle it
		boolean bResult = true ;
		if(!m_bCapture)
			bResult = super.OnTouchMove(iX, iY, iOrientation) ;
		else if(m_iNPts < MAX_POINTS)
		{
			// With 5 points stored, the new point goes in at float index 15.
			int iIndex = m_iNPts * 3 ;
			m_pVertices[iIndex+0] = (float)iX ; m_pVertices[iIndex+1] = (float)iY ; m_pVertices[iIndex+2] = 0.0f ;
			m_iNPts++ ;
			m_bModified = true ;
			HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
		}

		return bResult ;
	}

//	-----------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean OnTouchUp(int iX, int iY, int iOrientation)
	{
	// Send the captured line and reset
		if(m_bCapture)
		{
			// Each point takes two shorts (4 bytes), plus 128 bytes for the header fields. For
			// example, 100 points need 528 bytes.
			int iBufSize = (m_iNPts * 4) + 128 ;
			HLMessage msg = new HLMessage((short)0, (short)20216, iBufSize) ;
			// Payload order: parent ID, own ID, point count, then an x,y pair of shorts for each
			// point.
			msg.putInt(m_pParent.m_iID) ;
		// Now assemble by scaling all points to 2000x2000 and then the message can rescale at the other end
			msg.putInt(m_iID) ;
			msg.putInt(m_iNPts) ;
			int iDXThis = m_Position[iOrientation].m_iDX,
				iDYThis = m_Position[iOrientation].m_iDY, i ;
			for(i=0 ; i < m_iNPts ; i++)
			{
				int iXpt = (int)m_pVertices[(i*3)+0], iYpt = (int)m_pVertices[(i*3)+1] ;
				// Integer scaling by the surface size: x 150 on a width of 300 becomes 1000.
				// Division truncates toward zero.
				msg.putShort((short)((iXpt * 2000)/iDXThis)) ;
				msg.putShort((short)((iYpt * 2000)/iDYThis)) ;
			}
			HLCommunicationServer.instance().sendMessage(msg) ;
			// Clearing capture sends later moves and releases back to the base class until the
			// next touch down.
			m_iNPts = 0 ;
			m_pVertices = null ;
			m_bCapture = false ;
			return true ;
		}
		return super.OnTouchUp(iX, iY, iOrientation) ;
	}
//	-----------------------------------------------------------------------------------------------------------------------------

	protected void RenderLine(int iX1, int iY1, int iX2, int iY2)
	{
	// Hook for line rendering; does nothing here
	}
//	-----------------------------------------------------------------------------------------------------------------------------

}
