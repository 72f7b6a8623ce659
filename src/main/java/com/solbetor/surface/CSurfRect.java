/*
 * Draws a filled rectangle in one of two colors chosen by orientation. With a nonzero radius, a
 * rounded rectangle is painted into a bitmap and drawn as a GL_Image. With a zero radius, the
 * rectangle is drawn from a cached four-vertex buffer with the fixed-color shader, plus a second,
 * mirrored draw when the clipper carries a mirror alpha. The same surface can serve as a progress
 * bar: SetProgressDX and AnimateProgressDX size it as a percentage of its parent's width, and
 * attribute bits register it with the media player as a volume or progress tracker. Cached GL
 * objects are rebuilt whenever the size or radius changes.
 */
package com.solbetor.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.opengl.GL_Image;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.shaders.Shader_FixedColor;

import java.nio.FloatBuffer;

public class CSurfRect extends CSurf 
{	
	/**
	 * Size and radius the cached GL objects were built for; compared against current values on
	 * each render.
	 */
	int m_iGL_DX;
	int m_iGL_DY;
	int m_iGL_Rad;


	/**
	 * Colors for orientation 0 and 1, read in that order from the message.
	 */
	int []	m_rgb = null;
	int []	m_GLVtxID = null;
	GL_Image m_pImage = null;
	/**
	 * Corner radius; zero selects the plain vertex-buffer path.
	 */
	int m_iRad;

	public CSurfRect(CSurf pParent, int iID, RectI pLSRect,RectI pPTRect)
	{
		super(pParent, iID, pLSRect, pPTRect);
		m_rgb = new int[2];
	}	


	/**
	 * Undoes the tracker registrations made in SetAttribMask, then deletes the GL objects.
	 */
	@Override public void OnDelete()
	{
		if((m_iAttribs & 0x10000) != 0)
			HLCommunicationServer.instance().getClientSession().getMediaPlayer().clearVolumeTracker(this);
		if((m_iAttribs & 0x20000) != 0)
			HLCommunicationServer.instance().getClientSession().getMediaPlayer().clearProgressTracker(this);

		m_GLVtxID = GL_Factory.DeleteVertexBuffer(m_GLVtxID);

		if(m_pImage != null)
		{
			m_pImage.ReleaseAll();
			m_pImage = null;
		}
	}


	@Override public void  OnGLContextLost()
	{
		// Only drops references, so the next render rebuilds the vertex buffer or image instead of
		// deleting objects from the lost context.
		m_GLVtxID = null;
		m_pImage = null;
		super.OnGLContextLost(); 
	}

	@Override public void SetSurfaceProps(HLMessage pMSG,int iFormatFlags)
	{
		m_rgb[0]            = pMSG.getColor();
		m_rgb[1]            = pMSG.getColor();
		m_iRad				= pMSG.getIntFromByte();
	}

	@Override public void SetProgressDX(int iPCT)
	{
		HLSurfaceRenderer pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer();
		int iOrientation = pRenderer.GetOrientation();

		RectI rThis = m_Position[iOrientation];
		// On first use, the bar is placed at x 1 and the radius is set to half the parent's inner
		// height.
		if(rThis.m_iDY < 1)						// We need to set Y Before thsi occurred
		{	rThis.m_iX = 1;
			m_iRad = (m_pParent.m_Position[iOrientation].m_iDY -2) / 2;
			HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
		}

		// Width is a percentage of the parent's inner width. For a parent 202x22 with radius 10,
		// 50% gives progress 100, y 1 and height 20. 3% gives 6, which is under the radius, so
		// height 12 is centred at y (22-12)/2 = 5.
		int progress = ((m_pParent.m_Position[iOrientation].m_iDX-2) * iPCT) / 100;
		if(progress != rThis.m_iDX)
		{
			if(progress < m_iRad)
			{	rThis.m_iY = (m_pParent.m_Position[iOrientation].m_iDY - (progress * 2)) / 2;
				rThis.m_iDY = progress * 2;
			}
			else
			{	rThis.m_iY = 1;
				rThis.m_iDY = m_pParent.m_Position[iOrientation].m_iDY -2;
			}

			rThis.m_iDX = progress;

			HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
		}
	}



	/**
	 * Uses the same size computation as SetProgressDX, but animates from the current rectangle to
	 * the new one instead of setting it directly.
	 */
	@Override public void AnimateProgressDX(int iPCT,int iFlags,long lDuration)
	
	{
		HLSurfaceRenderer pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer();
		int iOrientation = pRenderer.GetOrientation();

		RectI rThis = m_Position[iOrientation];
		if(rThis.m_iDY < 1)						// We need to set Y Before thsi occurred
		{	rThis.m_iX = 1;
			m_iRad = (m_pParent.m_Position[iOrientation].m_iDY -2) / 2;
		}

		RectI rNew = new RectI(rThis);
		int progress = ((m_pParent.m_Position[iOrientation].m_iDX-2) * iPCT) / 100;
		if(progress != rThis.m_iDX)
		{
			if(progress < m_iRad)
			{	rNew.m_iY = (m_pParent.m_Position[iOrientation].m_iDY - (progress * 2)) / 2;
				rNew.m_iDY = progress * 2;
			}
			else
			{	rNew.m_iY = 1;
				rNew.m_iDY = m_pParent.m_Position[iOrientation].m_iDY -2;
			}

			rNew.m_iDX = progress;

			AnimatePosition(iOrientation, rThis, rNew,iFlags,lDuration);
		}
	}





	@Override public void RenderThis(int orientation,int iAlpha,GL_Clip pClipper,float[] pMatrix)
	{	if(pMatrix == null)
	return;
	RectI pRect = m_Position[orientation];

	boolean bOK = true;
	if(m_iGL_DX != pRect.m_iDX)
		bOK = false;
	if(m_iGL_DY != pRect.m_iDY)
		bOK = false;
	if(m_iGL_Rad != m_iRad)
		bOK = false;

	// Any change in size or radius discards the cached buffer and image so they are rebuilt below
	// at the new size.
	if(!bOK)								// Any Change
	{
		ReleaseAll();
	}

	m_iGL_Rad = m_iRad;				// Mirror the Values
	m_iGL_DX = pRect.m_iDX;
	m_iGL_DY = pRect.m_iDY;

	if(m_iRad > 0)							// Start using a bitmap
	{
		if(m_pImage == null)
		{
			Paint p = new Paint();
			p.setAlpha(255);
			p.setAntiAlias(true);
			p.setColor(m_rgb[orientation]);
			// The bitmap uses the dimensions from GL_Factory.pow2, while only the real size is
			// painted and passed to GL_Image.
			int iDXPOT = GL_Factory.pow2(pRect.m_iDX);
			int iDYPOT = GL_Factory.pow2(pRect.m_iDY);

			Bitmap bmp = Bitmap.createBitmap(iDXPOT, iDYPOT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			RectF rectf = new RectF(0,0,pRect.m_iDX,pRect.m_iDY);

			canvas.drawRoundRect(rectf,m_iRad,m_iRad,p);
			m_pImage = new GL_Image(bmp,pRect.m_iDX,pRect.m_iDY,pRect.m_iDX, pRect.m_iDY,false,false);
		}
		m_pImage.Render(iAlpha,pClipper,pMatrix);
	}
	else											// Pure block
	{
		if(m_GLVtxID == null)
		{
			float foX = 0;
			float foY = 0;
			float foDX = pRect.m_iDX;
			float foDY = pRect.m_iDY;


			// Corners are ordered top-left, top-right, bottom-left, bottom-right, so the triangle
			// strip forms two triangles covering the rectangle.
			float vertices[] =	{	foX,          foY,           0,  
					foX + foDX, foY,           0,  
					foX,          foY + foDY,    0,  
					foX + foDX, foY + foDY,    0   
			};

			FloatBuffer vertexBuffer = GL_Factory.makeFloatBuffer(vertices);

			m_GLVtxID = new int[1];  // get a number (id) for our buffer

			GLES20.glGenBuffers(1, m_GLVtxID, 0);       // generate a new buffer and put the number(id) of that buffer into m_GLVtxID
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[0]);                // bind the buffer (the following calls will affect this buffer

			int iBufferSize = vertices.length * 4;			// size of float

			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, vertexBuffer, GLES20.GL_STATIC_DRAW);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}

		Shader_FixedColor pShader = Shader_FixedColor.g_pInstance;
		pShader.Init(m_rgb[orientation], iAlpha);		// Reset the Shader 

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[0]);
		// Stride 12 is three 4-byte floats per vertex.
		GLES20.glVertexAttribPointer(pShader.m_VtxHandle, 3, GLES20.GL_FLOAT, false,12,0);
		GLES20.glEnableVertexAttribArray(pShader.m_VtxHandle);

		GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false,pMatrix,0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// A mirror alpha set by an enclosing mirror surface triggers a second draw. For example,
		// alpha 200 with mirror 128 draws at 100 using the clipper's mirror matrix.
		int iAlphaMirror = pClipper.m_iMirrorAlpha;
		if(iAlphaMirror > 0)
		{	
			int iMirrorAlpha = (iAlpha * iAlphaMirror) / 255;
			pShader.Init(m_rgb[orientation], iMirrorAlpha);		// Reset the Shader 
			pClipper.UpdateMirrorMatrix(pMatrix);

			GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pClipper.m_pMirrorMatrix,0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		}
	}

	}

	/**
	 * Registers with the media player as volume tracker for bit 0x10000 and as progress tracker
	 * for bit 0x20000; OnDelete clears the same registrations.
	 */
	@Override public void SetAttribMask(int iAttribs)
	{
		super.SetAttribMask(iAttribs);
		if((m_iAttribs & 0x10000) != 0)
			 HLCommunicationServer.instance().getClientSession().getMediaPlayer().setVolumeTracker(this);
		if((m_iAttribs & 0x20000) != 0)
			 HLCommunicationServer.instance().getClientSession().getMediaPlayer().setProgressTracker(this);

	}

	/**
	 * DeleteVertexBuffer's return value is stored back, and the image is nulled, so RenderThis
	 * recreates whichever one it needs.
	 */
	void ReleaseAll()
	{
		m_GLVtxID = GL_Factory.DeleteVertexBuffer(m_GLVtxID);
		if(m_pImage != null)
		{
			m_pImage.ReleaseAll();			// Release the OpenGL Objects
			m_pImage = null;
		}

	}

}
