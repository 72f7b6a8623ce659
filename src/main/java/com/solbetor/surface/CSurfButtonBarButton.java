/*
 * Draws one button inside a button bar, using images looked up from the bar's shared ID arrays for
 * both orientations. CreateVTXID picks the first image present and builds a vertex buffer for that
 * orientation. An image without mesh flag 1 gets the button's proportional slice of the texture. A
 * meshed image has fixed left and right edges and a stretched middle, and ParentTextureCoordinate
 * maps a parent x to texture x piecewise. A button inside the middle gets a 4-vertex quad, and a
 * button spanning both edges uses the base class. A button crossing one edge is split into a
 * 6-vertex fixed part and stretched part.
 */
package com.solbetor.surface;

import android.opengl.GLES20;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.opengl.GL_Image;

import java.nio.FloatBuffer;

// *****************************************************************************************************************************************

public class CSurfButtonBarButton extends CSurfButton
{
	/**
	 * Typed reference to the parent bar, kept so the image ID arrays can be read without a cast.
	 */
	CSurfButtonBar m_pButtonBar = null ;
	int[]		   m_GLVtxID0 = null ,
				   m_GLVtxID1 = null ;

	public CSurfButtonBarButton(CSurfButtonBar pParent, int iID, RectI rectLS, RectI rectPT) 
	{
		super(pParent, iID, rectLS, rectPT);
		m_pButtonBar = pParent ;
	}

//*****************************************************************************************************************************************

	@Override
	public void OnGLContextLost() 
	{
		// After the GL context is lost the buffer names no longer exist, so the references are
		// dropped without calling glDeleteBuffers.
		m_GLVtxID0 = null ;
		m_GLVtxID1 = null ;
		super.OnGLContextLost() ;
	}

	@Override
	public void OnDelete()
	{
		// Buffers are deleted here, while the context is still valid, before the base class tears
		// down the rest.
		if(m_GLVtxID0 != null || m_GLVtxID1 != null)
		{
			if(m_GLVtxID0 != null)
				GLES20.glDeleteBuffers(1, m_GLVtxID0, 0) ;
			if(m_GLVtxID1 != null)
				GLES20.glDeleteBuffers(1, m_GLVtxID1, 0) ;
		}
		m_GLVtxID0 = null ;
		m_GLVtxID1 = null ;
		super.OnDelete() ;
	}


	@Override
	public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags)
	{
		for(int i = 0 ; i < 2 ; i++)
		{
			// With attribute bit 0x40000 set there is no default image, so CreateVTXID falls
			// through to the flash or check images.
			if((m_iAttribs&0x40000) != 0)
				m_pDefault[i] = null ;
			else
				m_pDefault[i] = GetImage(m_pButtonBar.m_iID_Default[i], true) ;
			
			m_pFlash[i] = GetImage(m_pButtonBar.m_iID_Flash[i], false) ;
			m_pCheck1[i] = GetImage(m_pButtonBar.m_iID_Check1[i], false) ;
			if((m_iAttribs&0x20000000) != 0)
				m_pCheck2[i] = GetImage(m_pButtonBar.m_iID_Check2[i], false) ;
	    }
	}


	@Override
	protected boolean CreateVTXID(int iOrientation)
	{
		GL_Image pImage = null ;

		boolean  bResult = false ;
		// Geometry comes from the first image present, in the order default, flash, check1,
		// check2.
		if(m_pDefault[iOrientation] != null)
			pImage = m_pDefault[iOrientation] ;
		else if (m_pFlash[iOrientation] != null)
			pImage = m_pFlash[iOrientation] ;
		else if (m_pCheck1[iOrientation] != null)
			pImage = m_pCheck1[iOrientation] ;
		else if (m_pCheck2[iOrientation] != null)
			pImage = m_pCheck2[iOrientation] ;

		if(pImage == null)								// No images at all
			return false ;
		// Without mesh flag 1 the button simply takes its proportional share of the whole texture.
		if((pImage.m_iFlags&1) == 0)					// Just a standard image with standard mesh
			return CreateStdVTXID(iOrientation, pImage) ;

		// Meshed image: the button takes its slice of the button bar's stretched image
		float fDXParent = m_pButtonBar.m_Position[iOrientation].m_iDX ;
		// Edges are in parent pixels: iXEdge0 is the fixed left width and iXEdge1 is the parent
		// width minus the fixed right width. With a parent 300 wide and edges of 20 and 30, the
		// middle runs 20..270: a button at 40..90 is in the middle, 0..300 spans both edges, and
		// 0..60 crosses only the left edge.
		RectI rThis = m_Position[iOrientation] ;
		// An empty button gets no buffer and reports false.
		if(rThis.m_iDX < 1 || rThis.m_iDY < 1)
			return false ;

		int  iX0This = rThis.m_iX, iX1This = rThis.m_iX + rThis.m_iDX,
			 iXEdge0 = pImage.m_iXScaleEdge0, iXEdge1 = (int)fDXParent - pImage.m_iXScaleEdge1 ;
		if(iX0This >= iXEdge0 && iX1This <= iXEdge1)  // Entirely within the stretchable mid section?
			return CreateMidSectionVTXID(iOrientation, pImage) ;
		else if (iX0This < iXEdge0 && iX1This > iXEdge1)
		{
			bResult = super.CreateVTXID(iOrientation) ;
			return bResult ;
		}

	// The button crosses one of the scale edges, so it is split into a fixed part and a stretched part
		
		float[] fTexX = new float[6],
				fTexY = new float[6],
				fOutX = new float[6],
				fOutY = new float[6] ;

		// PreRender runs before the scale factors are read, here and in the other builders.
		pImage.PreRender() ;

		float fSrcSizeY = pImage.m_fSafeYScaleFactor ;
		
	// Y covers the full texture height; only X is split
		float fDXThis = m_Position[iOrientation].m_iDX,
		      fDYThis = m_Position[iOrientation].m_iDY ;

		// Three x positions A, B and C each get a top vertex (y 0) and a bottom vertex (button
		// height), and every vertex covers the full texture height.
		fTexY[0] = 0.0f ; fOutY[0] = 0.0f ;
		fTexY[1] = fSrcSizeY ; fOutY[1] = fDYThis ;
		fTexY[2] = 0.0f ; fOutY[2] = 0.0f ;
		fTexY[3] = fSrcSizeY; fOutY[3] = fDYThis ;
		fTexY[4] = 0.0f ; fOutY[4] = 0.0f ;
		fTexY[5] = fSrcSizeY; fOutY[5] = fDYThis ;


		// A is the button's left side (output 0) and C its right side (output width). B is the
		// point where the button crosses a scale edge.
		float fOutXA = 0.0f, fOutXB = 0.0f, fOutXC = fDXThis,
			  fTexXA = ParentTextureCoordinate(iOrientation, iX0This, pImage), fTexXB = 0.0f, fTexXC = ParentTextureCoordinate(iOrientation, iX0This+(int)fDXThis, pImage) ;

		// Crossing the left edge: for a button at 0..60 with iXEdge0 20, B lands 20 pixels into
		// the button. The case where both edges are crossed returned earlier, so at most one of
		// these two blocks applies.
		if(iX0This < iXEdge0)
		{
			fOutXB = iXEdge0 - iX0This ;
			fTexXB = ParentTextureCoordinate(iOrientation, iX0This+(int)fOutXB, pImage) ;
		}
		if(iX1This > iXEdge1)
		{
			// Crossing the right edge: with iXEdge1 270 and a button at 250..300, B is 20.
			fOutXB = iXEdge1 - iX0This ;
			fTexXB = ParentTextureCoordinate(iOrientation, iX0This+(int)fOutXB, pImage) ;
		}

		fTexX[0] = fTexXA ; fTexX[1] = fTexXA ;
		fTexX[2] = fTexXB ; fTexX[3] = fTexXB ;
		fTexX[4] = fTexXC ; fTexX[5] = fTexXC ;
		fOutX[0] = fOutXA ; fOutX[1] = fOutXA ;
		fOutX[2] = fOutXB ; fOutX[3] = fOutXB ;
		fOutX[4] = fOutXC ; fOutX[5] = fOutXC ;

		// Each vertex is 5 floats: texture x, texture y, output x, output y and 0.
		float vertices[] = new float[] { fTexX[0], fTexY[0], fOutX[0], fOutY[0], 0.0f,
											fTexX[1], fTexY[1], fOutX[1], fOutY[1], 0.0f,
											fTexX[2], fTexY[2], fOutX[2], fOutY[2], 0.0f,
											fTexX[3], fTexY[3], fOutX[3], fOutY[3], 0.0f,
											fTexX[4], fTexY[4], fOutX[4], fOutY[4], 0.0f,
											fTexX[5], fTexY[5], fOutX[5], fOutY[5], 0.0f } ;
		FloatBuffer vertexBuffer = GL_Factory.makeFloatBuffer(vertices) ;

	    // The generated buffer name goes into the m_GLVtxID slot for this orientation.
	    GLES20.glGenBuffers(1, m_GLVtxID, iOrientation) ;
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[iOrientation]);
	    // 4 bytes per float, so 30 floats upload 120 bytes.
	    int iBufferSize = (vertices.length) * 4 ;
	    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, vertexBuffer, GLES20.GL_STATIC_DRAW) ;
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

	    m_GLVtxID_Count[iOrientation] = 6 ;
	    return true ;
	}

// *****************************************************************************************************************************************

	@Override
	protected boolean CreateStdVTXID(int iOrientation, GL_Image pImage)
	{
		float fTexX[] = new float[4],
			  fTexY[] = new float[4],
			  fOutX[] = new float[4],
			  fOutY[] = new float[4] ;
		
		pImage.PreRender() ;

		float fSrcSizeX = pImage.m_fSafeXScaleFactor,
			  fSrcSizeY = pImage.m_fSafeYScaleFactor ;

		float fDXThis = m_Position[iOrientation].m_iDX,
	  	      fDYThis = m_Position[iOrientation].m_iDY,
		      fDXParent = m_pParent.m_Position[iOrientation].m_iDX,
	          fDYParent = m_pParent.m_Position[iOrientation].m_iDY ;

		RectI rPos = m_Position[iOrientation] ;

	// Texture coordinates are this button's position relative to the parent

		float fX0This = (rPos.m_iX) / fDXParent,
			  fY0This = (rPos.m_iY) / fDYParent,
			  fX1This = (rPos.m_iX+rPos.m_iDX) / fDXParent,
			  fY1This = (rPos.m_iY+rPos.m_iDY) / fDYParent ;

		fTexY[0] = fY0This * fSrcSizeY ; fOutY[0] = 0.0f ;
		fTexY[1] = fY1This * fSrcSizeY ; fOutY[1] = fDYThis ;
		fTexY[2] = fY0This * fSrcSizeY ; fOutY[2] = 0.0f ;
		fTexY[3] = fY1This * fSrcSizeY; fOutY[3] = fDYThis ;

		fTexX[0] = fX0This * fSrcSizeX ; fOutX[0] = 0.0f ;
		fTexX[1] = fX0This * fSrcSizeX ; fOutX[0] = 0.0f ;
		fTexX[2] = fX1This * fSrcSizeX ; fOutX[2] = fDXThis ;
		fTexX[3] = fX1This * fSrcSizeX ; fOutX[3] = fDXThis; ;

		float vertices[] = new float[] { fTexX[0], fTexY[0], fOutX[0], fOutY[0], 0.0f,
										 fTexX[1], fTexY[1], fOutX[1], fOutY[1], 0.0f,
										 fTexX[2], fTexY[2], fOutX[2], fOutY[2], 0.0f,
										 fTexX[3], fTexY[3], fOutX[3], fOutY[3], 0.0f } ;

		FloatBuffer vertexBuffer = GL_Factory.makeFloatBuffer(vertices) ;

		GLES20.glGenBuffers(1, m_GLVtxID, iOrientation) ;
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[iOrientation]);
		int iBufferSize = (vertices.length) * 4 ;
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, vertexBuffer, GLES20.GL_STATIC_DRAW) ;
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		// Four vertices of 5 floats each, uploaded as 80 bytes.
		m_GLVtxID_Count[iOrientation] = 4 ;
		return true ;
	}


// ****************************************************************************************************************
	protected boolean CreateMidSectionVTXID(int iOrientation, GL_Image pImage)
	{
		// Builds the quad for a button that lies wholly in the stretched middle of a meshed image.
		// The height covers the full texture, and x comes from the piecewise parent mapping, so
		// the button shows exactly its part of the stretched bar.
		float fTexX[] = new float[4],
			  fTexY[] = new float[4],
			  fOutX[] = new float[4],
			  fOutY[] = new float[4] ;

		pImage.PreRender() ;

		float fDXThis = m_Position[iOrientation].m_iDX,
			  fDYThis = m_Position[iOrientation].m_iDY,
			  fDYSrc  = pImage.m_fSafeYScaleFactor ;

		float fXTexEdge0, fXTexEdge1 ;
		RectI rPos = m_Position[iOrientation] ;

		fTexY[0] = 0.0f ; fOutY[0] = 0.0f ;
		fTexY[1] = fDYSrc ; fOutY[1] = fDYThis ;
		fTexY[2] = 0.0f ; fOutY[2] = 0.0f ;
		fTexY[3] = fDYSrc ; fOutY[3] = fDYThis ;

		fXTexEdge0 = ParentTextureCoordinate(iOrientation, rPos.m_iX, pImage) ;
		fXTexEdge1 = ParentTextureCoordinate(iOrientation, rPos.m_iX+rPos.m_iDX, pImage) ;

		fTexX[0] = fXTexEdge0 ; fOutX[0] = 0.0f ;
		fTexX[1] = fXTexEdge0 ; fOutX[0] = 0.0f ;
		fTexX[2] = fXTexEdge1 ; fOutX[2] = fDXThis ;
		fTexX[3] = fXTexEdge1 ; fOutX[3] = fDXThis ;
		
		float vertices[] = new float[] { fTexX[0], fTexY[0], fOutX[0], fOutY[0], 0.0f,
				  						 fTexX[1], fTexY[1], fOutX[1], fOutY[1], 0.0f,
				  						 fTexX[2], fTexY[2], fOutX[2], fOutY[2], 0.0f,
				  						 fTexX[3], fTexY[3], fOutX[3], fOutY[3], 0.0f } ;
		
	    FloatBuffer vertexBuffer = GL_Factory.makeFloatBuffer(vertices) ;

	    GLES20.glGenBuffers(1, m_GLVtxID, iOrientation) ;
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[iOrientation]);
	    int iBufferSize = (vertices.length) * 4 ;
	    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, vertexBuffer, GLES20.GL_STATIC_DRAW) ;
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

	    m_GLVtxID_Count[iOrientation] = 4 ;
	    return true ;
	}

// ****************************************************************************************************************
	protected float ParentTextureCoordinate(int iOrientation, int iX, GL_Image pImage)
	{
		// Maps a parent x to texture x in three pieces: the fixed left edge, the stretched middle
		// and the fixed right edge, each interpolated linearly.
		int iDXParent = m_pParent.m_Position[iOrientation].m_iDX ;

		float fResult ;
		int iXEdge0 = pImage.m_iXScaleEdge0,
		    iXEdge1 = iDXParent - pImage.m_iXScaleEdge1 ;

		float fSrcSize = pImage.m_fSafeXScaleFactor ;
		// Edges in texture space are fractions of the source width m_iDXSrc. With m_iDXSrc 100,
		// edges 20 and 30 and scale 1.0, they are 0.2 and 0.7. With a parent 300 wide, x 10 gives
		// 0.1, x 145 gives 0.2 + 0.5*0.5 = 0.45, and x 285 gives 0.7 + 0.3*0.5 = 0.85.
		float fTexEdge0 = ((float)pImage.m_iXScaleEdge0 / (float)pImage.m_iDXSrc) * fSrcSize ;
		float fTexEdge1 = ((float)(pImage.m_iDXSrc - pImage.m_iXScaleEdge1) / (float)pImage.m_iDXSrc) * fSrcSize ;
		// An x exactly at either edge takes the middle branch, which yields that edge's texture
		// value, so the pieces meet without a jump.
		if(iX < iXEdge0) // Within the fixed left edge of the texture
		{
			float fPos = (float)iX / iXEdge0 ;
			fResult = RelativePosition(0.0f, fTexEdge0, fPos) ;
		}
		else if(iX > iXEdge1)
		{
			float fPos = (float)(iX-iXEdge1) / (float)pImage.m_iXScaleEdge1 ;
			fResult = RelativePosition(fTexEdge1, fSrcSize, fPos) ;				// Start with texEdge1 and take it to srcwidthx when ParentSide=iXEdge1->ParentWidth
		}
		else  // is between iXEdge0 and iXEdge1
		{
			float fDXConst = iXEdge1 - iXEdge0 ;
			float fPos = (float)(iX - iXEdge0) / fDXConst ;
			fResult = RelativePosition(fTexEdge0, fTexEdge1, fPos) ;
		}

		return fResult ;
	}

// **********************************************************************************************************************

	protected float RelativePosition(float fMin, float fMax, float fPos) 
	{
		// Linear interpolation: fPos 0 gives fMin and fPos 1 gives fMax, and values outside 0..1
		// extrapolate.
		float fD = (fMax - fMin) ;
		return (fD * fPos) + fMin ;
	}

}
