/*
 * Draws a spinning wait indicator from N_STEPS copies of one small disc image placed around an
 * ellipse inside the surface. Alpha rises from dot to dot, so the dots form a fading trail.
 * OnTimer advances m_iAng and requests a redraw, and RenderThis starts the ring at that angle. The
 * disc image is built on the first render and dropped on GL context loss so that it is rebuilt.
 */
package com.solbetor.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Image;
import com.solbetor.opengl.HLSurfaceView;
import com.solbetor.shaders.Shader_AlphaOnly;

public class CSurfWaitGraphic extends CSurf
{
	public static final int N_STEPS = 10;
	
	protected GL_Image m_pImage = null;

	protected int m_iGraphicSize = 0;

	public int m_iStep = 0;
	public int m_iAng = 0;

	public CSurfWaitGraphic(	CSurf pParent, int iID, RectI rectLS, RectI rectPT)
	{
		super(pParent, iID, rectLS, rectPT);

		SetTimer(20, true);

		int iDimMax	= Math.max(rectLS.m_iDX, rectPT.m_iDX);

		// Disc size is a quarter of the larger width of the two orientation rects, e.g. widths 200
		// and 120 give 50.
		m_iGraphicSize = iDimMax/4;
	}

	@Override
	public void OnDelete()
	{
		if(m_pImage != null)
			m_pImage.ReleaseAll();

		m_pImage = null;

		super.OnDelete();
	}

	@Override
	public void OnGLContextLost()
	{
		m_pImage = null;
		super.OnGLContextLost();
	}
	
	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix) 
	{
		if(m_pImage == null)
			m_pImage = CreateImage();

		int iStride = (3 + 2) * 4;

		int iR = 100;
		int iG = 100;
		int iB = 255;
		float fR = iR/255.0f;
		float fG = iG/255.0f;
		float fB = iB/255.0f;

		Shader_AlphaOnly pShader = Shader_AlphaOnly.g_pInstance;
        GLES20.glUseProgram(pShader.m_hProgramHandle);

	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_pImage.GetGLTexID(null));
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_pImage.GetGLVtxID(null));

        GLES20.glEnable(GLES20.GL_BLEND);
	    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glVertexAttribPointer(pShader.m_VtxHandle, 3, GLES20.GL_FLOAT, false, iStride, 8);
		GLES20.glVertexAttribPointer(pShader.m_TexHandle, 2, GLES20.GL_FLOAT, false, iStride, 0);

		GLES20.glEnableVertexAttribArray(pShader.m_VtxHandle);
		GLES20.glEnableVertexAttribArray(pShader.m_TexHandle);

		float fAng = m_iAng;

	    int iDXThis = m_Position[orientation].m_iDX;
	    int iDYThis = m_Position[orientation].m_iDY;
		// Radii leave room for the disc, e.g. a width of 200 with disc 50 gives radius 75, so dot
		// x runs from 0 to 150 and the disc ends at 200.
		float fRadX = (iDXThis - m_iGraphicSize)/2.0f;
		float fRadY = (iDYThis - m_iGraphicSize)/2.0f;

		float[] pMyMatrix = new float[16];

		for(int i = 0; i < N_STEPS; i++)
		{
			// Dot i gets i * 255 / 10, so 0, 25, 51 up to 229; the first dot is invisible.
			int iAlphaThisDot = i * 255/N_STEPS;
			int iThisAlpha = iAlpha * iAlphaThisDot/255;
			float fA = iThisAlpha/255f;

			float fAngRad = 3.14159f * fAng/180.0f;

			// Consecutive dots are 36 degrees apart.
			fAng += ((float)360.0f/N_STEPS);
			if(fAng >= 360.0f)
				fAng -= 360.0f;
			
			float fRadXThis = fRadX * (float)Math.cos(fAngRad);
			float fRadYThis = fRadY * (float)Math.sin(fAngRad);

			float fDX = (float)fRadX + fRadXThis;
			float fDY = (float)fRadY + fRadYThis;

			// Each dot starts from a fresh copy, so translations do not pile up and the caller's
			// matrix is not changed.
			System.arraycopy(pMatrix, 0, pMyMatrix, 0, pMatrix.length);

			Matrix.translateM(pMyMatrix, 0, fDX, fDY, 0.0f);
			// Color is premultiplied by fA to match the GL_ONE source blend.
			GLES20.glUniform4f(pShader.m_InputColorHandle, fR * fA, fG * fA, fB * fA, fA);

			GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMyMatrix, 0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	public void OnTimer()
	{
		m_iStep++;

		// Each tick turns the ring 18 degrees, half the spacing between dots; m_iStep cycles from
		// 0 to N_STEPS-1.
		m_iAng += 18;
		
		if(m_iAng >= 360)
			m_iAng -= 360;

		if(m_iStep >= N_STEPS)
			m_iStep = 0;

		HLSurfaceView pView = GetSurfaceView();
		if(pView != null)
			pView.requestRender();
	}

	protected GL_Image CreateImage()
	{
		Paint p = new Paint();
		p.setAlpha(255);
		p.setAntiAlias(true);

		Bitmap bmp 		= Bitmap.createBitmap(m_iGraphicSize, m_iGraphicSize, Bitmap.Config.ALPHA_8);
		Canvas canvas 	= new Canvas(bmp);

		RectF rectf = new RectF(0, 0, m_iGraphicSize, m_iGraphicSize);
		// A corner radius of half the side turns the square into a filled circle.
		int iRad = m_iGraphicSize/2;
		canvas.drawRoundRect(rectf,  iRad,  iRad, p);
		
		GL_Image pImage = new GL_Image(bmp, 	m_iGraphicSize, m_iGraphicSize, 
												m_iGraphicSize, m_iGraphicSize, 
												false, false);

		return pImage;
	}
}
