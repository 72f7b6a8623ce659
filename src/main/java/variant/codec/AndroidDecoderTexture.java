/*
 * Wraps a GL texture as a SurfaceTexture that counts frames signalled through SetImageReady and,
 * in PrepareRender, latches pending frames and uploads the frame transform to a shader uniform.
 */
package variant.codec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

public class AndroidDecoderTexture extends SurfaceTexture
{	
	float[] m_pTransformMatrix;
	protected int	m_iHandle;
	int		m_iUpdateImage = 0;
	
	boolean	m_bHaveImage = false;
	AndroidVideoDecoder m_pDecoder;

	public AndroidDecoderTexture(int texname, int handle, AndroidVideoDecoder dec)
	{
		super(texname);
		
		m_iHandle		  = handle;
		m_pTransformMatrix = new float[16];
		m_pDecoder		   = dec;
	}
	
	public int PrepareRender(int uniform_id)
	{
		if (!m_bHaveImage)
		{
			return 0;
		}
		// Each render consumes at most one pending frame, so a backlog of several frames drains
		// over several renders.
		if (m_iUpdateImage > 0)
		{
			updateTexImage();  
			m_iUpdateImage--;
		}
		
		getTransformMatrix(m_pTransformMatrix);
		GLES20.glUniformMatrix4fv(uniform_id, 1, false, m_pTransformMatrix, 0);
		
		return 1;
	}
		
	public void SetImageReady()
	{
		m_iUpdateImage++;
		m_bHaveImage = true;

		if (m_iUpdateImage > 1)
		{
			System.err.println("UpdateImage " + m_iUpdateImage);
		}
	}
	
	public int ID()
	{
		return m_iHandle;
	}
}
