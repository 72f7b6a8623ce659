/*
 * Wraps an offscreen render target: a framebuffer object whose color attachment is an RGBA
 * texture, paired with a GL_Image that describes that texture. CreateFrameBuffer builds both
 * through the OES framebuffer extension and returns null if an exception occurs, while ReleaseAll
 * frees the image and the framebuffer.
 */
package com.solbetor.opengl;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class GL_FrameBuffer 
{		
	GL_Image m_pImage = null;
	int [] m_GLFrameBufferID = null;
	// @ layout information.	
	int   m_iDX			= 0;
	int   m_iDY			= 0;	
	public boolean   m_bDirty = true;
	
	public  GL_FrameBuffer(int iFBID, GL_Image pImage, int iDX, int iDY) 
	{					
		m_iDX		= iDX;
		m_iDY		= iDY;
		m_pImage	= pImage;
		
		m_GLFrameBufferID = new int[1];
		m_GLFrameBufferID[0] = iFBID;
	}
		
	public void ReleaseAll()
	{
		if ( m_pImage != null )
		{
			m_pImage.ReleaseAll();	
		}
		
		if ( m_GLFrameBufferID != null )
		{
			GLES20.glDeleteFramebuffers(1, m_GLFrameBufferID, 0);			
		}
		
		// Clearing the fields makes a second call skip both deletes.
		m_pImage			= null;				
		m_GLFrameBufferID	= null;
	}
			
	// static creator	
	public static GL_FrameBuffer CreateFrameBuffer(GL10 gl, int iDX, int iDY)
	{				                         
		int [] fb = (int[]) null;
		int [] renderTex = (int [])null;
		
		// The texture is allocated at the GL_Factory.pow2 sizes, and the GL_Image receives both
		// these sizes and the requested iDX and iDY.
		int texW = GL_Factory.pow2(iDX);
        int texH = GL_Factory.pow2(iDY);
		
		// The cast requires the context to implement GL11ExtensionPack.
		GL11ExtensionPack gl11ep = (GL11ExtensionPack)gl;
		 
		try
		{										 
			// create a frame buffer.
			 fb = new int[1];         
			 renderTex = new int[1]; 
			 
			 gl11ep.glGenFramebuffersOES(1, fb, 0);         		              	 
			 gl.glGenTextures(1,renderTex, 0); 
					         
	         gl.glBindTexture(GL10.GL_TEXTURE_2D,renderTex[0]);	
	         
	         gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);		         
	         gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
	         
	         gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT );
	         gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT );
	         
	         //default format is GL_RGBA.
	         gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texW, texH, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);		             
	         
	         // attach texture as color attachment
	         gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,fb[0]);
	         // The texture, allocated with no initial pixel data, becomes color attachment 0. The
	         // framebuffer is then unbound so that later drawing goes to the default target.
	         gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,GL10.GL_TEXTURE_2D, renderTex[0], 0);				

	         // unbind frame buffer.
	         gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
		} 
		catch (Exception e) 
		{
			// Any exception frees whatever was generated and yields null instead of a partly built
			// object.
			GL_Factory.DeleteTexture(renderTex);
			
			if ( fb != null )
			{
				gl11ep.glDeleteFramebuffersOES(1, fb, 0);
			}
			
			return null;
		}			         
		
		GL_Image pImage	= new GL_Image(renderTex[0], iDX, iDY, texW, texH);		
		GL_FrameBuffer pFrameBuffer = new GL_FrameBuffer(fb[0], pImage, iDX, iDY);
		return pFrameBuffer;		
	}	
}
