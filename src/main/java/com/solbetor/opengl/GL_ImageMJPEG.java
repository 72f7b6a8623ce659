package com.solbetor.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.solbetor.graphics.GraphicSource;

/**
 * Keeps one texture across frames and decodes each frame into the previous frame's bitmap to avoid
 * reallocating.
 */
public class GL_ImageMJPEG extends GL_Image {

	Bitmap	m_pSourceBM;
	/**
	 * Creates the GL texture at once, so this needs a current GL context.
	 */
	public GL_ImageMJPEG( GraphicSource pSource, int iDXOut, int iDYOut, boolean bFixAspectRatio, boolean bRotate180  )
	{
		super( pSource, iDXOut, iDYOut, bFixAspectRatio, bRotate180 );
		m_pSourceBM = null;
		CreateFrom( pSource );
	}

	protected void CreateFrom( GraphicSource pSource )
	{
		// First setup texture for all frames
		m_GLTexID = new int[1];
		
		GLES20.glGenTextures( 1, m_GLTexID, 0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_GLTexID[0] );

		// Now setup our filtering and other properties
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );

		// Kept unpadded for reuse by the next frame; only the padded copy is recycled after
		// upload.
		m_pSourceBM = pSource.CreateBitmap();
		if ( m_pSourceBM != null )
		{
			// Unpadded sizes; UpdateFrom compares each new frame against them.
			m_iDXSrc = m_pSourceBM.getWidth();
			m_iDYSrc = m_pSourceBM.getHeight();
			if (m_iDXOut <= 0)
				m_iDXOut = m_iDXSrc;
			if (m_iDYOut <= 0)
				m_iDYOut = m_iDYSrc;
			int inewWidth = GL_Factory.pow2( m_iDXSrc );
			int inewHeight = GL_Factory.pow2( m_iDYSrc );
			if ( m_iDXSrc == inewWidth && m_iDYSrc == inewHeight )
			{
				m_fSafeXScaleFactor = 1.0f;
				m_fSafeYScaleFactor = 1.0f;
				GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, m_pSourceBM, 0 );
			}
			else
			{
				Bitmap b = Bitmap.createBitmap(inewWidth, inewHeight, m_pSourceBM.getConfig());
				Canvas c = new Canvas(b);
				c.drawBitmap(m_pSourceBM, 0, 0, null);
				m_fSafeXScaleFactor = (float)m_iDXSrc/(float)inewWidth;
				m_fSafeYScaleFactor = (float)m_iDYSrc/(float)inewHeight;
				GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, b, 0 );
				b.recycle();
			}
		}
		
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
	}

	// This will always either make a new texture or reuse our existing one
	@Override
	public void UpdateFrom( GraphicSource pSource, int iDXOut, int iDYOut )
	{
		Bitmap pNewBitmap = null;
		try {
			pNewBitmap = pSource.CreateBitmap(m_pSourceBM);  // STEP ONE: Try to load it with our existing memory
		} catch (Exception e)
		{
			// Reuse can fail, for example if the old bitmap does not fit the new frame.
			pNewBitmap = pSource.CreateBitmap();  // Try again without reusing the old bitmap
		}
		 
		if ( pNewBitmap != null )
		{
			// -1 never matches a real size, forcing a full rebuild when there is no texture.
			if ( m_GLTexID == null )
			{
				m_iDXSrc = -1;
				m_iDYSrc = -1;
			}
			
			// See if the size of this graphic has changed
			int iDX = pNewBitmap.getWidth();
			int iDY = pNewBitmap.getHeight();
			if ( iDX == m_iDXSrc && iDY == m_iDYSrc )
			{
					// Same size: replace the texture data in place
					GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_GLTexID[0] );
					// Writes at 0,0 inside the padded texture; the unchanged size keeps the
					// existing scale factors valid.
					GLUtils.texSubImage2D( GLES20.GL_TEXTURE_2D, 0, 0, 0, pNewBitmap );
					GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
			} else
			{
					m_GLTexID = GL_Factory.DeleteTexture( m_GLTexID );
					CreateFrom( pSource );
			}
			
			// Save the bitmap; try to use it again next time
			m_pSourceBM = pNewBitmap;
		}
	}
}
