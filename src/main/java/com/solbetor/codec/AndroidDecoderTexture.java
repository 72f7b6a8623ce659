/*
 * Wraps a SurfaceTexture that a codec renders into, counting frame signals so that each
 * PrepareRender call latches at most one pending image and sends the current transform matrix to a
 * shader uniform.
 */
package com.solbetor.codec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

public class AndroidDecoderTexture extends SurfaceTexture
{
	protected int m_iHandle=0;
	float[] m_pTransformMatrix=null;
	int m_iUpdateImage=0;
	boolean m_bHaveImage=false;

	public AndroidDecoderTexture(int texname, int id)
	{
		super(texname);
		m_iHandle = id;
		m_pTransformMatrix = new float[16];
	}
	
	public int ID()
	{
		return m_iHandle;
	}
	
	public int PrepareRender(int uniformPosition)
	{
		if(!m_bHaveImage)
			return 0;
		
		// Each frame signal allows one updateTexImage call, and any extra signals stay queued for
		// later renders.
		if(m_iUpdateImage>0)
		{
			updateTexImage();
			m_iUpdateImage--;
		}
		getTransformMatrix(m_pTransformMatrix);
		
		// Set the transformation.
        GLES20.glUniformMatrix4fv(uniformPosition, 1, false, m_pTransformMatrix, 0);
        return 1;
	}

	public void SetImageReady()
	{
		m_iUpdateImage++;
		if(m_iUpdateImage>1)
			System.err.println("UpdateImage "+ m_iUpdateImage);
		m_bHaveImage = true;
	}
}
