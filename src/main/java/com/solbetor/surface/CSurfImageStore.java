/*
 * Draws images obtained through GetImage, one per orientation. It either delegates to
 * GL_Image.Render or, when attribute bit 0x10000 is set, draws with its own vertex buffer and the
 * shared texture shader. The own-buffer path rebuilds the buffer only when needsLayout reports an
 * orientation switch or a size change recorded by SetPosition or SetSurfaceProps, and it can
 * letterbox the image to keep its aspect ratio. The buffer is owned here: OnDelete frees it, and
 * OnGLContextLost forgets it and forces a rebuild.
 */
package com.solbetor.surface;

import android.opengl.GLES20;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.opengl.GL_Image;
import com.solbetor.shaders.Shader_Texture;

/** CSurface subclass specific for rectangles that render an image from the ImageStore */
public class CSurfImageStore extends CSurf
{
	/** pointer to image data in store */
	GL_Image		m_pImage[] = new GL_Image[2];

	/** Whether or not this surface's dimensions have changed */
	private boolean m_dimensionsChanged = true;
	/** most recent rendering orientation  */
	private int m_iCurOrientation = -1;
	/** vertex buffer required for initial rendering and resize */
	private int[] m_GLVtxID = null;

	public CSurfImageStore(CSurf pParent,int iID,RectI rectLS,RectI rectPT) {
		super(pParent, iID, rectLS, rectPT);
	}

	/**
	 * OR-ing keeps a pending change set until needsLayout consumes it, even if later calls leave
	 * the size unchanged.
	 */
	public boolean SetPosition(RectI rect,int iOrientation,POSITION_CONTEXT ctx) {
		/** the layout code will check if this has changed */
		m_dimensionsChanged |= m_Position[iOrientation].m_iDX != rect.m_iDX || m_Position[iOrientation].m_iDY != rect.m_iDY;
		return super.SetPosition(rect, iOrientation, ctx);
	}
	
	/** checks if the orientation has changed or if dimensions have changed */
	private boolean needsLayout(int orientation) {
		// Reading the flags also resets them, so each change triggers one rebuild. The first call
		// always rebuilds, because the orientation starts at -1 and the flag starts true.
		boolean changed = (m_iCurOrientation != orientation) || m_dimensionsChanged;
		
		m_iCurOrientation = orientation;
		m_dimensionsChanged = false;

		return changed;
	}


	//-----------------------------------------------------------------------------
	public void OnDelete()
	//-----------------------------------------------------------------------------
	{
		m_GLVtxID = GL_Factory.DeleteVertexBuffer(m_GLVtxID);
		super.OnDelete();
	}

	//-----------------------------------------------------------------------------
	public void OnGLContextLost()
	//-----------------------------------------------------------------------------
	{
		// Buffer IDs from the lost context are dropped without being deleted.
		m_GLVtxID = null;
		m_iCurOrientation = -1; /** force re-layout since vertex buffers lost */
		super.OnGLContextLost();
	}
	
	public void SetSurfaceProps(HLMessage pMSG,int iFormatFlags) {
		m_pImage[0] = GetImage(pMSG.getInt(), true);
		// When format flag bit 2 is set, one image ID serves both orientations. Otherwise a second
		// ID, for portrait, follows.
		if((iFormatFlags&2) != 0){
			m_pImage[1] = m_pImage[0];
		}else{
			m_pImage[1] = GetImage(pMSG.getInt(), true);
		}
		if(m_GLVtxID != null) m_dimensionsChanged = true;  // re-layout in RenderThis for the new image
	}

	public void RenderThis(int orientation, int alpha, GL_Clip pClipper, float[] pMatrix) {
		GL_Image pImage = m_pImage[orientation];
		if(pImage !=null){
			if((m_iAttribs & 0x10000)!=0) {

				if(needsLayout(orientation)) {				
					int dx,dy;
					int iX0 = 0, iY0 = 0;
			        dx = m_Position[orientation].m_iDX;
			        dy = m_Position[orientation].m_iDY;
			        // Bit 0x20000 fits the image inside the rectangle while keeping its aspect
			        // ratio, comparing width/height times 100. For example, a 200x100 image in a
			        // 100x100 rectangle gives 200 > 100. The height then becomes 100*100/200 = 50
			        // and is centred at y = 50-25 = 25.
			        if((m_iAttribs & 0x20000) !=0) {
			            int iDXDYThis100 = 100*pImage.m_iDXSrc/pImage.m_iDYSrc;
			            int iDXDYOut100 = 100*dx/dy;
			            if(iDXDYThis100 > iDXDYOut100) { // too wide, shrink height and centre on Y
			            	int iDY = dy/2;
			                dy = dx*pImage.m_iDYSrc/pImage.m_iDXSrc;
			                iY0 = iDY-dy/2;
			            }else { // too high, shrink width and centre on X
			            	int iDX = dx/2;
			                dx = dy*pImage.m_iDXSrc/pImage.m_iDYSrc;
			                iX0 = iDX-dx/2;
			            }
			        }

					recalcBuffers(pImage, iX0, iY0, dx - 1, dy - 1);
				}

				Shader_Texture pShader = Shader_Texture.g_pInstance;
				pShader.Init(alpha);
				
				// Each vertex holds 2 texture floats followed by 3 position floats, 20 bytes in
				// all. Positions therefore start at byte offset 8 and texture coordinates at 0.
				int iStride = (2+3)*4;
				
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,pImage.GetGLTexID(null));
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,m_GLVtxID[0]);
			
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(1,771);  

				GLES20.glVertexAttribPointer(pShader.m_VtxHandle,3,GLES20.GL_FLOAT,false,iStride,8);  
				GLES20.glVertexAttribPointer(pShader.m_TexHandle,2,GLES20.GL_FLOAT,false,iStride,0);
				GLES20.glEnableVertexAttribArray(pShader.m_VtxHandle);
				GLES20.glEnableVertexAttribArray(pShader.m_TexHandle);

				GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);

				int iAlphaMirror = pClipper.m_iMirrorAlpha;
				// The mirror draw reuses the bound buffer and texture, with alpha scaled by the
				// mirror alpha and the clipper's mirror matrix.
				if(iAlphaMirror > 0){
					int iNewAlpha = (alpha*iAlphaMirror)/255;  
					pShader.Init(iNewAlpha);
					
					pClipper.UpdateMirrorMatrix(pMatrix);
					GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pClipper.m_pMirrorMatrix, 0);
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
				}

			}else{
				pImage.Render(alpha, pClipper,pMatrix);
			}
		}
	}
	

	private void recalcBuffers(GL_Image pImage,int iX0, int iY0, int iDX, int iDY)
	//-----------------------------------------------------------------------------
	{
		// The previous buffer is deleted before its replacement is created, so rebuilds do not
		// pile up buffers.
		m_GLVtxID = GL_Factory.DeleteVertexBuffer(m_GLVtxID);
		m_GLVtxID = new int[1];
		m_GLVtxID[0] = GL_Factory.createVertexBuffer(null,pImage.m_fSafeXScaleFactor,pImage.m_fSafeYScaleFactor,iX0,iY0,iDX,iDY, false);
	}
}
