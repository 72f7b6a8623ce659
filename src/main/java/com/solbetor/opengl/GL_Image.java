package com.solbetor.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.GraphicSource;
import com.solbetor.shaders.Shader_Texture;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

// ====================================================================
//  Description : An image uploaded as an OpenGL texture
//
// ====================================================================
public class GL_Image {

	/**
	 * Texture coordinates stop at these fractions so the padding is never sampled. For example,
	 * 125x99 padded to 128x128 gives 125/128 = 0.977 and 99/128 = 0.773.
	 */
	public float		m_fSafeXScaleFactor = 1.0f;	// The scale factor we use to offset the fact that
	public float		m_fSafeYScaleFactor = 1.0f;	// we will have to enlarge the image to a power of 2 number of pixels
	public int			m_iDXSrc = 0;			// The ACTUAL dimension of this image (e.g. a png that was 125x99)
	public int			m_iDYSrc = 0;			// we aren't ALLOWED to have it be 125x99... have to make it 128x128
	public int			m_iDXOut = 0;			// The intended output size of this image (e.g. 125x99)
	public int			m_iDYOut = 0;			// It will be output at the intended output size
	public int			m_iFlags = 0;			// Flags from the command that got this image
	public int 			m_iXScaleEdge0 = 0;
	public int 			m_iXScaleEdge1 = 0;
	public GraphicSource	m_pSource = null;		// Source that was used to create this GL_Image
	protected int		m_iID = -1;			// The image ID
	protected Bitmap	m_pBitmap = null;		// The bitmap image - might be null
	protected int[]		m_GLTexID = null;		// The OpenGL texture handle
	protected int[]		m_GLVtxID = null;		// The OpenGL Vertex Buffer Object to describe coords for the texture
	FloatBuffer m_TextureVertices = null;
	FloatBuffer m_OutputVertices = null;
	/**
	 * The sharing constructor clears this on its source image. The ReleaseAll methods then skip
	 * deleting a texture that another image now holds.
	 */
	boolean				m_bOwnTex = true;		// True IF the texture that this image holds, is owned by this class
	boolean				m_bFixAspectRatio = false;
	boolean				m_bRotate180 = false;

	/**
	 * No GL objects are made here. Render creates the texture and vertex buffer lazily, and pBM is
	 * left unrecycled for the caller.
	 */
	public GL_Image( int iID, Bitmap pBM, boolean bFixAspectRatio )
	{
		m_bFixAspectRatio    = bFixAspectRatio;
		m_iID                = iID;
		m_pBitmap            = pBM;
		m_iDXSrc             = pBM.getWidth();
		m_iDYSrc             = pBM.getHeight();
		m_iDXOut             = m_iDXSrc;
		m_iDYOut             = m_iDYSrc;  // By default it is full-sized
		
		int inewWidth	= GL_Factory.pow2( m_iDXSrc );
		int inewHeight = GL_Factory.pow2( m_iDYSrc );

		// Pad the bitmap out to a power of 2 size
		if ( m_iDXSrc != inewWidth || m_iDYSrc != inewHeight )
		{
		    // Drawn at the top-left so the image starts at texture coordinate 0,0 and the padding
		    // lies right and below.
		    Bitmap safeBitmap = Bitmap.createBitmap( inewWidth, inewHeight, m_pBitmap.getConfig());
		    Canvas c = new Canvas (safeBitmap);
		    c.drawBitmap( pBM, 0, 0, null);
		    m_pBitmap = safeBitmap;
		    m_fSafeXScaleFactor = (float)m_iDXSrc/(float)inewWidth;
		    m_fSafeYScaleFactor = (float)m_iDYSrc/(float)inewHeight;
		}
	}

	// For deferred jobs, assign a pSource; the bitmap is created from it later
	public GL_Image( int iID, byte[] pBytes, int iOffset, int iLen, boolean bFixAspectRatio, int iFlags, int iXScaleEdge0, int iXScaleEdge1 )
	{
		m_iFlags     = iFlags;
		m_iXScaleEdge0 = iXScaleEdge0;
		m_iXScaleEdge1 = iXScaleEdge1;
		m_bFixAspectRatio	 = bFixAspectRatio;
		m_iID				 = iID;
		m_pSource             = new GraphicSource(pBytes, iOffset, iLen, 2);
	}

	/**
	 * Issues GL calls at once, so this must run where a GL context is current.
	 */
	public GL_Image( Bitmap pBM, int iDXSrc, int iDYSrc, int iDXOut, int iDYOut, boolean bFixAspectRatio, boolean bRotate180 )
	{
		m_bFixAspectRatio  = bFixAspectRatio;  // Must come first for later calls to CreateOutputRect
		m_bRotate180	= bRotate180;
		m_iID			   = 0;
		m_pBitmap			= pBM;
		m_iDXSrc			 = iDXSrc;
		m_iDYSrc			 = iDYSrc;
		m_iDXOut			= iDXOut;
		m_iDYOut			  = iDYOut;

		int inewWidth	= GL_Factory.pow2( m_iDXSrc );
		int inewHeight = GL_Factory.pow2( m_iDYSrc );
		boolean bScaleDown = false;
		// Each pass halves both sides, keeping the aspect ratio within rounding, until neither
		// padded side reaches 4096.
		while (inewWidth>=4096 || inewHeight>=4096 )
		{
			bScaleDown = true;
			m_iDXSrc /= 2;
			m_iDYSrc /= 2;
			inewWidth = GL_Factory.pow2( m_iDXSrc );
			inewHeight = GL_Factory.pow2( m_iDYSrc );
		}
		
		if ( !bScaleDown && m_iDXSrc == inewWidth && m_iDYSrc == inewHeight )
			GetGLTexID(null);  // (this creates the texture now)
		else
		{
			// Resample it to be a power of 2 size
			Bitmap safeBitmap = Bitmap.createBitmap(inewWidth,inewHeight,m_pBitmap.getConfig());
			Canvas c = new Canvas (safeBitmap);
			if ( bScaleDown )
			{
				Paint p = new Paint();
				p.setAntiAlias(true);
		        p.setFilterBitmap(true);
		        p.setDither(true);
		        // The source rect uses the original parameters, not the halved fields, so the
		        // whole image is scaled to the halved size, which keeps its aspect ratio, and padded.
		        c.drawBitmap(pBM, new Rect(0,0,iDXSrc,iDYSrc), new Rect(0,0,m_iDXSrc,m_iDYSrc), p );  // Filtered scaling
				m_fSafeXScaleFactor = (float)m_iDXSrc/(float)inewWidth;
				m_fSafeYScaleFactor = (float)m_iDYSrc/(float)inewHeight;
			}
			else
			{
				c.drawBitmap( pBM, 0, 0, null );
				m_fSafeXScaleFactor = (float)m_iDXSrc/(float)inewWidth;
				m_fSafeYScaleFactor = (float)m_iDYSrc/(float)inewHeight;
			}
			m_pBitmap = safeBitmap;
		}

		m_GLVtxID            = new int[1];
		// Only the vertex buffer is built here; in the resampled case the texture is uploaded from
		// m_pBitmap on first render.
		RectI r = CreateOutputRect( iDXOut, iDYOut );
		m_GLVtxID[0] = GL_Factory.createVertexBuffer( null, m_fSafeXScaleFactor, m_fSafeYScaleFactor, r.m_iX, r.m_iY, r.m_iDX, r.m_iDY, m_bRotate180 );
	}

	/**
	 * The texture is made from pSource on first render; an output size of 0 or less is replaced by
	 * the decoded size.
	 */
	public GL_Image( GraphicSource pSource, int iDXOut, int iDYOut, boolean bFixAspectRatio, boolean bRotate180 )
	{
		m_bFixAspectRatio  = bFixAspectRatio;  // Must come first for later calls to CreateOutputRect
		m_bRotate180	= bRotate180;
		m_iDXOut			= iDXOut;
		m_iDYOut			  = iDYOut;
		m_pSource			   = pSource;
	}
	
	public GL_Image( GraphicSource pSource, boolean bFixAspectRatio )
	{
		m_bFixAspectRatio    = bFixAspectRatio;  // Must come first for later calls to CreateOutputRect
		m_pSource            = pSource;
	}

	// Wraps a texture ID created elsewhere
	public GL_Image( int iTexID, int iDX, int iDY, int iDXTex, int iDYTex )
	{
		m_bFixAspectRatio  = false;
		m_iID              = 0;
		m_pBitmap          = null;
		m_iDXSrc           = iDX;
		m_iDYSrc           = iDY;
		m_GLTexID          = new int[1];
		m_GLTexID[0]       = iTexID;
		m_fSafeXScaleFactor = (float)iDX / (float)iDXTex;
		m_fSafeYScaleFactor = (float)iDY / (float)iDYTex;

		m_GLVtxID          = new int[1];
		m_GLVtxID[0]       = GL_Factory.createVertexBuffer( null, m_fSafeXScaleFactor, m_fSafeYScaleFactor, 0, iDY, iDX, -iDY, m_bRotate180 );
	}

	// Copy another image's GLID, but resize and optionally rotate it
	public GL_Image( GL_Image pSrc, int iDXOut, int iDYOut, boolean bFixAspectRatio, boolean bRotate180 )
	{
		m_bFixAspectRatio  = bFixAspectRatio;  // Must come first for later calls to CreateOutputRect
		m_bRotate180	= bRotate180;
		m_iID			   = 0;
		m_pBitmap			= pSrc.m_pBitmap;
		m_iDXSrc			 = pSrc.m_iDXSrc;
		m_iDYSrc			 = pSrc.m_iDYSrc;
		m_GLTexID            = new int[1];
		m_GLTexID[0]		  = pSrc.m_GLTexID[0];
		m_fSafeXScaleFactor  = pSrc.m_fSafeXScaleFactor;
		m_fSafeYScaleFactor = pSrc.m_fSafeYScaleFactor;
		m_GLVtxID            = new int[1];
		m_GLVtxID[0] = GL_Factory.createVertexBuffer( null, m_fSafeXScaleFactor, m_fSafeYScaleFactor, 0, 0, iDXOut, iDYOut, m_bRotate180);

		pSrc.m_bOwnTex = false;  // This object is now responsible for releasing the texture
	}

	/**
	 * Letterboxes the source into the output, centred. Ratios are compared in integer hundredths.
	 * Example: 200x100 into 100x100 gives ratios 200 and 100, so iDY = 100*100/200 = 50, iY =
	 * 50-25 = 25, rect (0,25,100,50). iDYOut must be non-zero when fixing the ratio.
	 */
	public RectI CreateOutputRect( int iDXOut, int iDYOut )
	{
		RectI rout;
		// A source height of 0, as before decoding, falls back to the full output rect.
		if ( m_bFixAspectRatio && m_iDYSrc > 0 )
		{
			int iAspectThis = (m_iDXSrc*100)/m_iDYSrc;
			int iAspectOut  = (iDXOut*100)/iDYOut;
			int iDX = iDXOut;
			int iDY = iDYOut;
			if ( iAspectThis > iAspectOut )
			{
				iDY = (m_iDYSrc*iDXOut)/m_iDXSrc;  // Source is wider than the dest: keep the width, shrink the height
			}
			else
			{
				iDX = (m_iDXSrc*iDYOut)/m_iDYSrc;  // Height won't change! Make the new width the same aspect ratio as the original
			}
			int iX = iDXOut/2 - iDX/2;  // Center in this direction
			int iY = iDYOut/2 - iDY/2;  // Center in this direction
			rout = new RectI( iX, iY, iDX, iDY );
		}
		else
			rout = new RectI( 0, 0, iDXOut, iDYOut );
		return rout;
	}


	/**
	 * Decodes only when neither a texture nor a bitmap exists. The output size is reset to the
	 * decoded size, discarding any size set earlier.
	 */
	public void PreRender()
	{
		if (m_GLTexID == null && m_pBitmap == null && m_pSource != null)
		{
			m_pBitmap = m_pSource.CreateBitmap();
			m_iDXSrc = m_pBitmap.getWidth();
			m_iDYSrc = m_pBitmap.getHeight();
			m_iDXOut = m_iDXSrc;
			m_iDYOut = m_iDYSrc;
			int inewWidth    = GL_Factory.pow2( m_iDXSrc );
			int inewHeight  = GL_Factory.pow2( m_iDYSrc );
			m_fSafeXScaleFactor = 1.0f;
			m_fSafeYScaleFactor = 1.0f;

			if ( m_iDXSrc != inewWidth || m_iDYSrc != inewHeight )
			{
				// Pad the bitmap out to a power of 2 size
				Bitmap safeBitmap = Bitmap.createBitmap( inewWidth, inewHeight, m_pBitmap.getConfig() );
				Canvas c = new Canvas( safeBitmap );
				c.drawBitmap( m_pBitmap, 0, 0, null );
				// The unpadded decode is no longer needed once copied into the padded bitmap.
				m_pBitmap.recycle();
				m_pBitmap = safeBitmap;
				m_fSafeXScaleFactor = (float)m_iDXSrc / (float)inewWidth;
				m_fSafeYScaleFactor = (float)m_iDYSrc / (float)inewHeight;
			}
		}
	}
	/**
	 * Returns a new bitmap the caller owns. Once the bitmap was freed after upload, the source is
	 * decoded again.
	 */
	public Bitmap CreateCroppedBitmap()
	{
        if ( m_pBitmap == null )
        	if ( m_pSource != null )
        		return m_pSource.CreateBitmap();
        	else
        		return null;
        else
        {
        	// Crop away the power of 2 padding
        	return Bitmap.createBitmap( m_pBitmap, 0, 0, m_iDXSrc, m_iDYSrc );
        }
	}

	/**
	 * Does not store iDX/iDY in m_iDXOut/m_iDYOut; UpdateFrom does that after calling this. Needs
	 * a current GL context.
	 */
	public void ResetOutputDimensions( int iDX, int iDY )
	{
		m_GLVtxID = GL_Factory.DeleteVertexBuffer( m_GLVtxID );
		RectI r = CreateOutputRect( iDX, iDY );
		if ( m_GLVtxID == null  )
		{
			m_GLVtxID = new int[1];
		}
		m_GLVtxID[0] = GL_Factory.createVertexBuffer( null, m_fSafeXScaleFactor, m_fSafeYScaleFactor, r.m_iX, r.m_iY, r.m_iDX, r.m_iDY, m_bRotate180 );
	}

	/**
	 * Needs a current GL context. The old output size must still be in the fields for the
	 * comparison below, so they are assigned afterwards.
	 */
	public void UpdateFrom( GraphicSource pSource, int iDXOut, int iDYOut )
	{
		m_pSource				   = pSource;
		m_GLTexID                   = GL_Factory.DeleteTexture( m_GLTexID );
		if ( m_GLVtxID != null && (iDXOut != m_iDXOut || iDYOut != m_iDYOut) )
		{
			ResetOutputDimensions( iDXOut, iDYOut );
		}
		m_iDXOut = iDXOut;
		m_iDYOut = iDYOut;
		// The texture is recreated from the new source on the next render
	}

	/**
	 * The handles died with the context, so they are dropped without deleting. The next Render
	 * recreates both from the bitmap or the source.
	 */
	public void OnGLContextLost()
	{
		m_GLTexID = null;
		m_GLVtxID = null;
	}

	/**
	 * When no renderer is found, nothing is released and the handles are kept. The bitmap is
	 * recycled only if a GL handle existed.
	 */
	public void ReleaseAll( HLSurfaceRenderer pRenderer )
	{
		if ( m_GLTexID != null || m_GLVtxID != null )
		{
			if ( pRenderer == null )
				pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer();
			if ( pRenderer != null )
			{
				if ( m_GLTexID != null && m_bOwnTex )
				{
					pRenderer.ReleaseGLTexture(m_GLTexID[0] );
				}
				if ( m_GLVtxID != null )
					pRenderer.ReleaseGLBuffer(m_GLVtxID[0] );
				if ( m_pBitmap != null )
				{
					m_pBitmap.recycle();
					m_pBitmap = null;
				}
				m_GLTexID = null;
				m_GLVtxID = null;
			}
		}
	}

	// Release all sources (graphic carrying and memory structures)
	public void ReleaseAll()
	{
		if (m_bOwnTex)
			m_GLTexID = GL_Factory.DeleteTexture( m_GLTexID );
		
		m_GLVtxID = GL_Factory.DeleteVertexBuffer( m_GLVtxID );
		
		if ( m_pBitmap != null )
		{
			m_pBitmap.recycle();
			m_pBitmap = null;
		}
		m_GLTexID = null;
		m_GLVtxID = null;
	}

	public void ReleaseAll( GL10 gl )
	{
		if (m_bOwnTex)
			m_GLTexID = GL_Factory.DeleteTexture( m_GLTexID );
		
		m_GLVtxID = GL_Factory.DeleteVertexBuffer( m_GLVtxID );
		
		if ( m_pBitmap != null )
		{
			m_pBitmap.recycle();
			m_pBitmap = null;
		}
		m_GLTexID = null;
		m_GLVtxID = null;
	}

	/**
	 * Source size without padding, not the texture or output size.
	 */
	public int getWidth(){return m_iDXSrc;}
	public int getHeight(){return m_iDYSrc;}

	public void Render( int iAlpha, GL_Clip pClipper, float[] pMatrix )
	{
		// Texture first: decoding sets the scale factors that GetGLVtxID bakes into the vertex
		// buffer.
		int iTexID = GetGLTexID(null);  // Do NOT use m_GLTexID and m_GLVtxID directly
		int iVtxID = GetGLVtxID(null);  // The buffer MAY get created lazily here
		int iStride = 20; // 5 floats per vertex * 4 bytes

		Shader_Texture pShader = Shader_Texture.g_pInstance;
		pShader.Init( iAlpha );

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iTexID);  // texID
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, iVtxID);

		GLES20.glEnable(GLES20.GL_BLEND);
		// A source factor of ONE expects premultiplied colour, which Android bitmaps hold.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Each vertex is u,v then x,y,z, so the position starts 2 floats (8 bytes) in.
		GLES20.glVertexAttribPointer(pShader.m_VtxHandle, 3, GLES20.GL_FLOAT, false, iStride, 8);
		GLES20.glVertexAttribPointer( pShader.m_TexHandle, 2, GLES20.GL_FLOAT, false, iStride, 0 );
		GLES20.glEnableVertexAttribArray(pShader.m_VtxHandle);
		GLES20.glEnableVertexAttribArray(pShader.m_TexHandle);

		GLES20.glUniformMatrix4fv( pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0 );  // mvpMatrix
		// Four vertices as a strip make one quad.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );

		// Mirrored reflection
		int iAlphaMirror = pClipper.m_iMirrorAlpha;
		if ( iAlphaMirror > 0 )
		{
			// Scales the mirror alpha by the image alpha, e.g. 200*128/255 = 100.
			int iNewAlpha = (iAlpha * iAlphaMirror)/255;
			pShader.Init( iNewAlpha );
			pClipper.UpdateMirrorMatrix( pMatrix );
			GLES20.glUniformMatrix4fv( pShader.m_MVPMatrixHandle, 1, false, pClipper.m_pMirrorMatrix, 0 );
			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
		}
	}

	// Same as "Render()" except caller provides vertex buffer object ID and point count
	public void RenderWithVtxID( int iAlpha, GL_Clip pClipper, int iVtxID, int iNPts, float[] pMatrix )
	{
		Shader_Texture pShader = Shader_Texture.g_pInstance;
		pShader.Init( iAlpha );

		int iStride   = 20;  // 5 floats per vertex * 4 bytes
		
		int iTexID = GetGLTexID(null);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iTexID);  // texID
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, iVtxID);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glVertexAttribPointer( pShader.m_VtxHandle, 3, GLES20.GL_FLOAT, false, iStride, 8 );
		GLES20.glVertexAttribPointer( pShader.m_TexHandle, 2, GLES20.GL_FLOAT, false, iStride, 0 );
		GLES20.glEnableVertexAttribArray(pShader.m_VtxHandle);
		GLES20.glEnableVertexAttribArray(pShader.m_TexHandle);

		GLES20.glUniformMatrix4fv( pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0 );  // mvpMatrix
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, iNPts );

		// Mirrored reflection
		int iAlphaMirror = pClipper.m_iMirrorAlpha;
		if ( iAlphaMirror > 0 )
		{
			int iNewAlpha = (iAlpha * iAlphaMirror)/255;
			pShader.Init( iNewAlpha );
			pClipper.UpdateMirrorMatrix( pMatrix );
			GLES20.glUniformMatrix4fv( pShader.m_MVPMatrixHandle, 1, false, pClipper.m_pMirrorMatrix, 0 );
			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, iNPts );
		}
	}

	/**
	 * Creates and uploads the texture on first call; the parameter is unused. The bitmap is freed
	 * after upload only when the source can recreate it.
	 */
	public int GetGLTexID( GL10 unused )
	{
		int iReturn;
		if ( m_GLTexID != null )
			iReturn = m_GLTexID[0];
		else
		{
			m_GLTexID = new int[1];
			GLES20.glGenTextures(1, m_GLTexID, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_GLTexID[0]);

			// Set filtering
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );

			// Is the image in local memory, or bytes that need processed yet?
			if ( m_pBitmap != null )
			{
				GLUtils.texImage2D(  GLES20.GL_TEXTURE_2D, 0, m_pBitmap, 0 );
				if ( m_pSource != null  )  // The bitmap can be recreated from the source, so free it
				{
					m_pBitmap.recycle();
					m_pBitmap = null;
				}
			} else
				if (m_pSource != null)  // Decode the bytes
				{
					Bitmap bm = m_pSource.CreateBitmap();
					if (bm != null)
					{
						m_iDXSrc	 = bm.getWidth();
						m_iDYSrc	 = bm.getHeight();
						// The deferred constructors leave these at 0, meaning "use the decoded
						// size".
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
						}
						else
						{
							Bitmap b = Bitmap.createBitmap(inewWidth, inewHeight, bm.getConfig());
							Canvas c = new Canvas(b);
							c.drawBitmap(bm, 0, 0, null);
							bm = b;
							m_fSafeXScaleFactor = (float)m_iDXSrc/(float)inewWidth;
							m_fSafeYScaleFactor = (float)m_iDYSrc/(float)inewHeight;
						}
						GLUtils.texImage2D(  GLES20.GL_TEXTURE_2D, 0, bm, 0 );
						bm.recycle();
					}
				}
	
			if ( m_GLTexID != null )
			{
				GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
				iReturn = m_GLTexID[0];
			}
			else
				iReturn = -1;
		}
		return iReturn;
	}

	/**
	 * Builds the buffer from the current scale factors, so call this after GetGLTexID. Returns -1
	 * while no texture exists, even though the buffer is then stored and returned on the next
	 * call.
	 */
	public int GetGLVtxID( GL11 unused )
	{
		int iReturn;
		if ( m_GLVtxID != null )
			iReturn = m_GLVtxID[0];
		else
		{
			m_GLVtxID = new int[1];
			RectI r = CreateOutputRect( m_iDXOut, m_iDYOut );
			int iID = GL_Factory.createVertexBuffer( null, m_fSafeXScaleFactor, m_fSafeYScaleFactor, r.m_iX, r.m_iY, r.m_iDX, r.m_iDY, m_bRotate180 );
			m_GLVtxID[0] = iID;
			if ( m_GLTexID == null )
				iReturn = -1;
			else
				iReturn = m_GLVtxID[0];
		}
		return iReturn;
	}
}
