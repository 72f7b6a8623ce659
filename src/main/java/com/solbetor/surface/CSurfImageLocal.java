/*
 * Draws a surface whose content comes from a remote GraphicEncoder, an H.264 session run through
 * RTSPLIB, or raster bytes that are turned into a GL_Image texture. UpdateImageData, plus
 * UpdateImageDataSub for images sent in fragments, picks the source and drops the others. Render
 * uses the encoder first, then the H.264 session, and otherwise the raster texture; it shows a
 * borrowed startup surface until the texture exists, then renders the children. The texture's
 * lifetime follows the m_iImageLock count, which other surfaces raise with RetainImage when they
 * borrow this one as their startup image. GetRasterImage builds the texture on the render path,
 * and STATE_SIZECHANGED, set by SetPosition and OnOrientationChanged, makes it reset its output
 * size.
 */
package com.solbetor.surface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.GraphicSource;
import com.solbetor.graphics.RTSPLIB;
import com.solbetor.graphics.graphicencoder.GraphicEncoder;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Image;
import com.solbetor.opengl.GL_ImageMJPEG;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.shaders.Shader_YUV;

/**
 * CSurface subclass specific for local raster images or the mechanisms
 * that generate them.
 */
 
public class CSurfImageLocal extends CSurf
{

	/** image source */
	GraphicSource		m_pSource = null;
	/** remote encoder object */
	GraphicEncoder		m_pEncoder = null;
	/** old encoder - being faded out */
	GraphicEncoder		_m_pEncoder = null;
	/** source data size */
	int					m_iDXJPEG = 0;
	/** source data size */
	int					m_iDYJPEG = 0;
	/** output raster size  */
	int					m_iDXOut = 0;
	/** output raster size  */
	int					m_iDYOut = 0;

	/** rendered image wrapped in a GL texture */
	GL_Image			m_pImage = null;
	/** surface to render in place of m_pImage until it's ready */
	CSurf				m_pStartupSurf = null;

	/** byte collection buffer for jumbo jpegs */
	byte[]				m_pLargeDataBuffer = null;
	/** size of above */
	int					m_iLargeDataSize = 0;
	/** need to rotate output 180 degrees */
	boolean				m_bRotate180 = false;

	/** image asset refCount */
	int					m_iImageLock = 1;

	/** if lives in +ve domain, ID of H.264 session */
	int					m_iH264_Session = -1;

	//-----------------------------------------------------------------------------
	public CSurfImageLocal(CSurf pParent,int iID,RectI rectLS,RectI rectPT)
	//-----------------------------------------------------------------------------
	{
		super(pParent,iID,rectLS,rectPT);
		// The count starts at 1 for this surface's own hold, which the ReleaseImage call in
		// OnDelete gives up.
		m_iImageLock = 1;
	}

	//-----------------------------------------------------------------------------
	public void OnDelete()
	//-----------------------------------------------------------------------------
	{
		// Frees the texture only if no other surface still holds it as a startup image.
		ReleaseImage();

		// Balances the RetainImage made on the startup surface in SetSurfaceProps.
		if(m_pStartupSurf!=null){
			m_pStartupSurf.ReleaseImage();
			m_pStartupSurf = null;
		}
		if(m_pEncoder!=null){
			m_pEncoder.ReleaseAll();
		}
		// -1 means no session, so resetting the ID stops Render and OnGLContextLost from using a
		// closed session.
		if(m_iH264_Session>=0){
			RTSPLIB.CloseSession(m_iH264_Session);  
			m_iH264_Session = -1;
		}
	}

	//-----------------------------------------------------------------------------
	public void RetainImage()
	//-----------------------------------------------------------------------------
	{
		m_iImageLock++;
	}

	//-----------------------------------------------------------------------------
	public void ReleaseImage()
	//-----------------------------------------------------------------------------
	{
		// The texture is freed only when the count reaches exactly zero; later calls push it below
		// zero and free nothing.
		m_iImageLock--;
		if(m_iImageLock==0 && m_pImage!=null){
			m_pImage.ReleaseAll();
			m_pImage = null;
		}
	}

	//-----------------------------------------------------------------------------
	public void OnGLContextLost()
	//-----------------------------------------------------------------------------
	{
		if(m_pImage!=null){
			m_pImage.OnGLContextLost();
		}
		if(m_pEncoder!=null){
			m_pEncoder.OnGLContextLost();
		}
		if(m_iH264_Session>=0){
			RTSPLIB.OnGLContextLost(m_iH264_Session);
		}
		super.OnGLContextLost();
	}

	//-----------------------------------------------------------------------------
	public void SetSurfaceProps(HLMessage pMSG,int iFormatFlags)
	//-----------------------------------------------------------------------------
	{
		// The message holds a source surface ID and then one byte that is skipped; an ID of zero
		// means no startup surface.
		int iSourceID = pMSG.getInt();
		pMSG.getByte();
		if(iSourceID != 0){
			// The source is looked up in the renderer's main surface tree and retained, so its
			// texture lives on until this surface draws its own.
			HLSurfaceRenderer pRenderer = HLCommunicationServer.instance().getClientSession().getRenderer(); 
			CSurf pMain = pRenderer.m_pSurface;
			m_pStartupSurf = pMain.FindSurface(iSourceID);
			if(m_pStartupSurf!=null){
				m_pStartupSurf.RetainImage();
			}
		}
	}

	//-----------------------------------------------------------------------------
	public void Render(int orientation,int iAlpha,GL_Clip pClipper, float[] pMatrix)
	//-----------------------------------------------------------------------------
	{
		// An encoder replaced in UpdateImageData is kept until the next render and released here,
		// before anything is drawn.
		if(_m_pEncoder!=null){
			/** old encoder being faded out */
			_m_pEncoder.ReleaseAll();
			_m_pEncoder = null;
		}

		// Attribute bit 0x20 hides the surface in landscape and 0x40 hides it in portrait; any
		// other orientation value skips both checks.
		switch(orientation){
			case 0:{ /* landscape */
				if((m_iAttribs & 0x20) !=0){
					return;
				}
				break;
			}

			case 1:{ /* portrait */
				if((m_iAttribs & 0x40) !=0){
					return;
				}
				break;
			}
		}

		// Alphas multiply on a 0 to 255 scale: 128 and 255 give 128, while 128 and 1 give 0, so
		// nothing is drawn.
		int iThisAlpha = m_iAlpha*iAlpha/255;
		if(iThisAlpha < 1){
			return;
		}

		// This return comes before any PushClip, so there is nothing to pop.
		RectI pRect = m_Position[orientation];
		if(pRect.m_iDX<1 || pRect.m_iDY<1){
			return;
		}

		int iClip;
		// Moves to the centre plus the transform offset, scales, rotates about X, Y and Z, then
		// undoes only the centre move. For a 200x100 rect with offset (10,0), content turns about
		// (100,50) and ends up shifted 10 to the right.
		if(m_pTransform!=null || m_iRotationX!=0 || m_iRotationY!=0 || m_iRotationZ!=0){
			int iXMid = pRect.m_iDX/2;
			int iYMid = pRect.m_iDY/2;

			int iXFormOffX = 0;
			int iXFormOffY = 0;

			if(m_pTransform!=null){
				iXFormOffX = m_pTransform.m_iOffsetX;
				iXFormOffY = m_pTransform.m_iOffsetY;
			}

			/* move to centre of ourselves, apply any rotations etc, and then pull back to corner */
			Matrix.translateM(pMatrix,0,iXMid+iXFormOffX,iYMid+iXFormOffY,(float)0.0);

			if(m_pTransform!=null){
				// Scale is stored in thousandths: 1000 gives 1.0 and 500 gives 0.5.
				float fScaleX = ((float)m_pTransform.m_iScaleX)/1000.0F;
				float fScaleY = ((float)m_pTransform.m_iScaleY)/1000.0F;

				Matrix.scaleM(pMatrix,0,fScaleX,fScaleY,(float)1.0);
			}

			if(m_iRotationX != 0){
				Matrix.rotateM(pMatrix,0,(float)m_iRotationX,1.0F,0.0F,0.0F);
			}

			if(m_iRotationY != 0){
				Matrix.rotateM(pMatrix,0,(float)m_iRotationY,0.0F,1.0F,0.0F);
			}

			if(m_iRotationZ != 0){
				Matrix.rotateM(pMatrix,0,(float)m_iRotationZ,0.0F,0.0F,1.0F);
			}
			Matrix.translateM(pMatrix,0,-iXMid,-iYMid,(float)0.0);

			// Unlike the untransformed path, a clip result of 2 does not end the render here.
			iClip = pClipper.PushClip(pRect.m_iX,pRect.m_iY,pRect.m_iDX,pRect.m_iDY);

			if((m_iAttribs & 0x2000)!=0){
				iClip = 1;
			}
		}else{
			iClip = pClipper.PushClip(pRect.m_iX,pRect.m_iY,pRect.m_iDX,pRect.m_iDY);
		
			if(iClip==2){  // out of range, don't display anything
				pClipper.PopClip(pRect.m_iX,pRect.m_iY);
				return;
			}
			if((m_iAttribs & 0x2000)!=0){
				iClip = 1;
			}else {
				// Without 0x2000, the clip is kept only if the orientation's bit is set (0x100 for
				// landscape, 0x200 otherwise). With iClip at 0, ReleaseClip is skipped, but
				// PopClip still runs.
				if(orientation==0){
					if((m_iAttribs & 0x100)==0) iClip = 0;
				}else{
					if((m_iAttribs & 0x200)==0) iClip = 0;
				}
			}
		}

		// Scratch matrix for the startup stretch and for each child; it is refilled from pMatrix
		// each time, so pMatrix itself stays unchanged.
		float[] pSubMatrix = new float[16];
		if(m_pEncoder!=null){
			m_pEncoder.Render(orientation,iThisAlpha,pClipper,pMatrix);
		}else if(m_iH264_Session >= 0){
			// H.264 path: the shared YUV shader gets the MVP matrix, and a four-vertex strip is
			// drawn only when RenderDecoder returns a positive result.
			Shader_YUV pShader = Shader_YUV.g_pInstance;

			GLES20.glUseProgram(pShader.m_hProgramHandle);
			GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle,1,false,pMatrix,0);
			boolean bRotate180 = false;
			int iResult = RTSPLIB.RenderDecoder(m_iH264_Session,pRect.m_iDX,pRect.m_iDY,iAlpha,pShader.m_VtxHandle,pShader.m_TexHandle,pShader.m_AlphaHandle,pShader.m_XOffHandle,pShader.m_YOffHandle,bRotate180);
			if(iResult > 0){
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
			}
		}else{
			// The texture is built at the rect's size, and the first time it renders, the startup
			// surface is released for good.
			GL_Image pImage = GetRasterImage(pRect.m_iDX,pRect.m_iDY);
			if(pImage!=null){
				pImage.Render(iThisAlpha,pClipper,pMatrix);

				if(m_pStartupSurf!=null){
					m_pStartupSurf.ReleaseImage();
					m_pStartupSurf = null;
				}
			}else if(m_pStartupSurf!=null){
				/* stretch out the startup image to the current rect */
				System.arraycopy(pMatrix, 0, pSubMatrix, 0, pMatrix.length);
				// Together the three matrix steps map a point p to scale times p. If this surface
				// is 400 wide and the startup surface 200, the scale is 2.0 and the startup's x
				// range 0 to 200 fills 0 to 400.
				float fScaleX = (float)(m_Position[orientation].m_iDX)/m_pStartupSurf.m_Position[orientation].m_iDX;
				float fScaleY = (float)(m_Position[orientation].m_iDY)/m_pStartupSurf.m_Position[orientation].m_iDY;
				float fOffX = (float)m_Position[orientation].m_iDX/2.0F;
				float fOffY = (float)m_Position[orientation].m_iDY/2.0F;

				Matrix.translateM(pSubMatrix,0,fOffX,fOffY,(float)0.0);
				Matrix.scaleM(pSubMatrix,0,fScaleX,fScaleY,(float)1.0);
				Matrix.translateM(pSubMatrix,0,-(fOffX/fScaleX),-(fOffY/fScaleY),(float)0.0);	

				m_pStartupSurf.Render(orientation,iAlpha,pClipper,pSubMatrix);
			}
		}

		// recurse thru children
		for(CSurf pSurf = m_pChildHead;pSurf!=null;pSurf=pSurf.m_pNextSurface){
			// Each child is placed at its own x,y relative to this surface and gets iThisAlpha, so
			// fades compound down the tree.
			System.arraycopy(pMatrix, 0, pSubMatrix, 0, pMatrix.length);
			RectI pRectChild = pSurf.m_Position[orientation];
			Matrix.translateM(pSubMatrix,0,pRectChild.m_iX,pRectChild.m_iY,(float)0.0);
			pSurf.Render(orientation,iThisAlpha,pClipper,pSubMatrix);
		}

		// PopClip always pairs with the PushClip above; ReleaseClip runs only when iClip is not
		// zero.
		if(iClip!=0){
			pClipper.ReleaseClip();
		}
		pClipper.PopClip(pRect.m_iX,pRect.m_iY);
	}

	//-----------------------------------------------------------------------------
	public void AnimatePosition(int iOrientation,RectI rSrc,RectI rDst,int iFlags,long lDuration)
	//-----------------------------------------------------------------------------
	{
		super.AnimatePosition(iOrientation,rSrc,rDst,iFlags,lDuration);
	}

	//-----------------------------------------------------------------------------
	public void OnOrientationChanged(int iFrom,int iTo)
	//-----------------------------------------------------------------------------
	{
		// Makes GetRasterImage reset the texture's output size on the next render.
		m_iState |= STATE_SIZECHANGED;
		super.OnOrientationChanged(iFrom,iTo);
	}

	//-----------------------------------------------------------------------------
	public boolean SetPosition(RectI rect,int iOrientation,POSITION_CONTEXT ctx)
	//-----------------------------------------------------------------------------
	{
		// The old size is captured before the base class updates it, so a move alone does not flag
		// a resize, but a change of width or height does.
		int iDX = m_Position[iOrientation].m_iDX;
		int iDY = m_Position[iOrientation].m_iDY;
	
		boolean bRet = super.SetPosition(rect,iOrientation,ctx);
	
		if(iDX != rect.m_iDX || iDY != rect.m_iDY){
			m_iState |= STATE_SIZECHANGED;
		}
		return bRet;
	}

	//-----------------------------------------------------------------------------
	public int PreferredSizeDY(int iOrientation, int iWidth)
	//-----------------------------------------------------------------------------
	{
		// Narrower widths shrink the height in proportion: a 400x300 surface asked for width 200
		// gives 150. Equal or wider widths go to the base class.
		if(iWidth<m_Position[iOrientation].m_iDX){
			return (m_Position[iOrientation].m_iDY*iWidth)/m_Position[iOrientation].m_iDX;
		}else{
			return super.PreferredSizeDY(iOrientation, iWidth);
		}
	}

	//-----------------------------------------------------------------------------
	public void UpdateImageData(HLMessage pMSG)
	//-----------------------------------------------------------------------------
	{
		// message has encode type as int,
		// then the landscape rect if 0x10000 is set,
		// then the portrait rect if 0x20000 is set,
		// then data len.

		int iEncodeType = pMSG.getInt(); 

		// The low 16 bits give the base type. Bits 0x10000 and 0x20000 say a landscape rect and a
		// portrait rect follow, and they must be read in that order.
		int iBaseEncodeType = iEncodeType & 0x0000FFFF;

		RectI	prLS = null;
		RectI	prPT = null;
		
		if((iEncodeType & 0x00010000)!=0){
			prLS = pMSG.getRect();
		}

		if((iEncodeType & 0x00020000)!=0){
			prPT = pMSG.getRect();
		}
		
		int iDataSize = pMSG.getInt();

		// Type 7 keeps the previous encoder in _m_pEncoder for Render to release and drops the
		// raster source and texture; an open H.264 session is left alone, but Render checks the
		// encoder first.
		if(iBaseEncodeType==7){   // remote graphic encoder data
			_m_pEncoder = m_pEncoder;
			m_pEncoder = new GraphicEncoder(pMSG);
			m_pSource = null;

			if(m_pImage!=null){
				m_pImage.ReleaseAll();
				m_pImage = null;
			}
		}else if(iBaseEncodeType==9){   // H.264 stream data
			if(m_pEncoder!=null){
				m_pEncoder.ReleaseAll();
				m_pEncoder = null;
			}
			// The session is created once and reused. Each chunk is passed from the message's
			// current read position for iDataSize bytes.
			if(m_iH264_Session < 0){
				int iTagUDP = 0;
				int iTagH264 = 2;

				m_iH264_Session = RTSPLIB.CreateSession("","","","",iTagUDP,iTagH264,0,null,0);
			}

			RTSPLIB.DecodeCompressedChunk(m_iH264_Session,pMSG.asByteArray(),pMSG.getReadPosition(),iDataSize);
		}else{
			// Any other type is raster data. The encoder and the H.264 session are both removed so
			// that Render reaches the texture branch.
			if(m_pEncoder!=null){
				m_pEncoder.ReleaseAll();
				m_pEncoder = null;
			}
			if(m_iH264_Session>=0){
				RTSPLIB.CloseSession(m_iH264_Session);
				m_iH264_Session = -1;
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = false;
			opt.inPurgeable = true;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			
			// Type 8 sets the flag that GetRasterImage passes to the image constructors;
			// UpdateFrom does not receive it.
			if(iBaseEncodeType==8){
				m_bRotate180 = true;
			}else{
				m_bRotate180 = false;
			}

			// The source wraps the message bytes from the read position, and PreRender is called
			// at once.
			m_pSource = new GraphicSource(pMSG.asByteArray(),pMSG.getReadPosition(),iDataSize,2);

			/** fire off a preload */
			m_pSource.PreRender();
		}

		// The rects are stored directly rather than through SetPosition, so STATE_SIZECHANGED is
		// not set, and any transform is dropped.
		if(prLS!=null){
			m_pTransform = null;
			m_Position[0] = prLS;
		}
		if(prPT!=null){
			m_pTransform = null;
			m_Position[1] = prPT;
		}
	}

	//-----------------------------------------------------------------------------
	public void UpdateImageDataSub(HLMessage pMSG)
	//-----------------------------------------------------------------------------
	{
		/** a fragment of a large image has come in */
		int iOffset = pMSG.getInt();
		// A fragment holds an offset, a packet size and a total image size, followed by the packet
		// bytes. The buffer is reallocated only when the total size changes.
		int iPacketSize = pMSG.getInt();
		int iImageSize = pMSG.getInt();

		if(m_iLargeDataSize != iImageSize){
			m_pLargeDataBuffer = new byte[iImageSize];
			m_iLargeDataSize = iImageSize;
		}
		// read packet data
		byte[] pSrc = pMSG.asByteArray();
		int readpos = pMSG.getReadPosition();
		System.arraycopy(pSrc, readpos, m_pLargeDataBuffer, iOffset, iPacketSize);

		/** once the data reaches the end of the image, build the source from it */
		if(iPacketSize + iOffset >= m_iLargeDataSize){
			m_pSource = new GraphicSource(m_pLargeDataBuffer,0,m_iLargeDataSize,2);
			m_pSource.PreRender();
			// Clearing the buffer and size means the next large image allocates a fresh buffer.
			m_pLargeDataBuffer = null;
			m_iLargeDataSize = 0;
		}
	}

	//-----------------------------------------------------------------------------
	private GL_Image GetRasterImage(int iDXOut, int iDYOut)
	//-----------------------------------------------------------------------------
	{
		GL_Image pImage = null;

		// source data is null once it has been turned into a texture

		if(m_pImage == null || m_pSource != null){
			// With no texture and no source, the result is null, and Render falls back to the
			// startup surface.
			if(m_pSource == null){
				pImage  = null;
			}else{
				/* then regenerate texture */
				if((m_iAttribs & 0x800000)!=0){  /* MJPEG format? */
					if(m_pImage == null){
						m_pImage = new GL_ImageMJPEG(m_pSource,iDXOut,iDYOut,(m_iAttribs & 0x20000)!=0,m_bRotate180);
					}else{
						m_pImage.UpdateFrom(m_pSource,iDXOut,iDYOut);
					}
				}else{
					if(m_pImage == null){
						m_pImage = new GL_Image(m_pSource,iDXOut,iDYOut,(m_iAttribs & 0x20000)!=0,m_bRotate180);
					}else{
						m_pImage.ReleaseAll();
						m_pImage.UpdateFrom(m_pSource,iDXOut,iDYOut);
					}
				}
				// The source is cleared once used, so later renders reuse the texture until new
				// data comes in. A size flag raised at this point stays set until a render that
				// has no pending source.
				m_pSource = null;
				pImage = m_pImage;
			}
		}else{
			// A resize with no new data resets the output size instead of rebuilding the texture,
			// and the flag is cleared.
			if((m_iState & STATE_SIZECHANGED)!=0){
				m_pImage.ResetOutputDimensions(iDXOut,iDYOut);
				m_iState &= ~((int)STATE_SIZECHANGED);
			}
			pImage = m_pImage;
		}
		return pImage;
	}
}
