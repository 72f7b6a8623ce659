/*
 * Tracks nested rectangular clip regions and a running drawing origin for a tree of views, and
 * drives the stencil buffer and a mirror transform for OpenGL ES drawing. PushClip and PopClip are
 * called in pairs for each child with the same offsets. Push adds the child offset to the origin
 * and stacks the intersection of the child rectangle with the top entry. Pop subtracts the offset
 * and drops the entry. SetClip masks drawing to a quad until ReleaseClip, and mirror values are
 * stored in global y and read back relative to the current origin.
 */
package com.solbetor.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.solbetor.shaders.Shader_Clip;

public class GL_Clip 
{
	public static final byte CLIP_NONE		= 0;
	public static final byte CLIP_PARTIAL	= 1;
	public static final byte CLIP_OUT		= 2;
	
	
	/**
	 * Read when an instance's stack arrays are allocated, so changing it only affects instances
	 * created afterwards.
	 */
	public static int MAX_TREE_DEPTH = 64;		
	
	// global origin of root view
	public int m_iXOrg		= 0;
	public int m_iYOrg		= 0;		
	
	// Clip stack
	protected int [] m_piX		= new int [MAX_TREE_DEPTH];
	protected int [] m_piY		= new int [MAX_TREE_DEPTH];
	protected int [] m_piDX		= new int [MAX_TREE_DEPTH];
	protected int [] m_piDY		= new int [MAX_TREE_DEPTH];	
	
	protected int [] m_piGLX		= new int [MAX_TREE_DEPTH];
	protected int [] m_piGLY		= new int [MAX_TREE_DEPTH];
	protected int [] m_piGLDX		= new int [MAX_TREE_DEPTH];
	protected int [] m_piGLDY		= new int [MAX_TREE_DEPTH];		
	
	public float [] m_pMirrorMatrix = new float[16];
		
	/**
	 * Number of stacked entries; the top visible rectangle is at index m_iN-1, in global
	 * coordinates, as left, top, width and height in m_piX, m_piY, m_piDX and m_piDY.
	 */
	protected int		m_iN		= 0;

	// for mirror 
	public int			m_iMirrorAlpha	= 0;
	public int			m_iMirrorY		= 0;
	
	// for OpenGLES temp
	int m_iDX, m_iDY = 0;
	int m_iGLClip = 0;
	
	// Push Clip
	public int PushClip(int iX0Child, int iY0Child, int iDX, int iDY)
	{
		int iRet = CLIP_PARTIAL;
		
		// The first push defines the root: its offset becomes the absolute origin and its
		// rectangle is stored unclipped.
		if( m_iN < 1)			
		{
			m_iDX = iDX;
			m_iDY = iDY;			
			
			m_iXOrg = iX0Child; 
			m_iYOrg = iY0Child; 
			
			m_piX[0] = iX0Child;
			m_piY[0] = iY0Child;
			m_piDX[0] = iDX;
			m_piDY[0] = iDY;
			m_iN = 1;
			iRet = CLIP_NONE;
		}
		else
		{								
			// Child offsets are relative to the current origin, so the origin accumulates and the
			// child rectangle is moved into global coordinates using the origin from before this
			// push.
			int iXOrg = m_iXOrg;
			int iYOrg = m_iYOrg;
			m_iXOrg 	+= iX0Child;
			m_iYOrg 	+= iY0Child;
			
			iX0Child	+= iXOrg;
			iY0Child	+= iYOrg; 
			
			int iX0 = m_piX[ m_iN-1 ];
			int iY0 = m_piY[ m_iN-1 ];
			int iX1 = m_piDX[ m_iN-1 ] + iX0 - 1;
			int iY1 = m_piDY[ m_iN-1 ] + iY0 - 1;					
			int iX1Child = iX0Child + iDX - 1;
			int iY1Child = iY0Child + iDY - 1;
			
			// Intersects with the parent's inclusive corners. Example: parent (0,0) 100x100 and
			// child at global (90,10) 20x20 give (90,10)-(99,29), width 10 and height 20, so the
			// result is CLIP_PARTIAL.
			iX0 = Math.max(iX0, iX0Child);
			iY0 = Math.max(iY0, iY0Child);
			iX1 = Math.min(iX1, iX1Child);
			iY1 = Math.min(iY1, iY1Child);
			
			iDX = iX1 - iX0 + 1;
			iDY = iY1 - iY0 + 1;	
			
			m_piX[m_iN] = iX0; 
			m_piY[m_iN] = iY0;		        
			m_piDX[m_iN]= iDX;
			m_piDY[m_iN]= iDY;
			// An entry is pushed even for CLIP_OUT, so every push needs a matching PopClip.
			m_iN++;
						
			if (iDX >= 1 && iDY >= 1)
			{
				// not out
				iRet = CLIP_PARTIAL;	
				
				// An unchanged size means the child lies wholly inside the parent.
				if (iDX>=iX1Child-iX0Child+1 && iDY>=iY1Child-iY0Child+1)
				{
					// no clip		            				
					iRet = CLIP_NONE;		            	
				}				
			}
			else
			{
				// out
				iRet = CLIP_OUT;
			}
		}
		
		return iRet;
	}
	
	// Pop Clip
	public void PopClip(int iX0Child, int iY0Child) 
	{
		// The origin is restored before the underflow check, so callers must pass the same offsets
		// they gave to PushClip.
		m_iXOrg -= iX0Child; 
		m_iYOrg -= iY0Child; 
		
		if( m_iN < 1)
		{
			// TODO Debug Mode Only 			
			System.out.println("ERROR In ClipStack");			
		}
		else
		{
			m_iN--;
		}
	}
	
	// translate 
	public void Translate(int x, int y)
	{
		// Shifts the origin without touching the clip stack; the caller undoes it by passing the
		// opposite values.
		m_iXOrg += x;
		m_iYOrg += y;						
	}
	
	public void SetClip(int [] VtxBuf, float [] pMatrix)
	{		
		// Clears the stencil and draws the quad with color writes off, writing 1 into the stencil.
		// Afterwards only fragments over stencil value 1 pass, until ReleaseClip disables the
		// test.
		GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);				
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		// write the clip area into the stencil buffer only.
		GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0x1);   
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
		GLES20.glColorMask(false, false, false, false);	

		Shader_Clip pShader = Shader_Clip.g_pInstance;  
		int iStride = 12;
		GLES20.glUseProgram(pShader.m_hProgramHandle);	 
		// VtxBuf[0] must hold four vertices of three floats each (12-byte stride), in
		// triangle-strip order.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, VtxBuf[0]);
		GLES20.glVertexAttribPointer(pShader.m_PositionHandle, 3, GLES20.GL_FLOAT, false, iStride, 0);
		GLES20.glEnableVertexAttribArray(pShader.m_PositionHandle);        	
        GLES20.glUniformMatrix4fv(pShader.m_MVPMatrixHandle, 1, false, pMatrix, 0);      
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// now only draw where the stencil is set
		GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0x1); 
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		
		//reset binding.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);  
		GLES20.glColorMask(true, true, true, true);
	}
	
	public void ReleaseClip()
	{
		// release clip
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
	}	
	
	// for mirror
	public void SetMirrorAlpha(int iAlpha, int iMirrorY)
	{
		m_iMirrorAlpha	= iAlpha;		
		// Stored as a global y so it stays fixed while the origin moves; MirrorY converts it back
		// to the current origin.
		m_iMirrorY		= m_iYOrg + iMirrorY;
	}
	
	public void UpdateMirrorMatrix(float [] pMatrix)
	{					
		// pMatrix must have at most 16 elements.
		System.arraycopy(pMatrix, 0, m_pMirrorMatrix, 0, pMatrix.length);
			
		int iDY = (m_iMirrorY - m_iYOrg)*2; 
						
		// scaleM and translateM post-multiply, so a vertex is first shifted by -2m and then
		// negated, giving 2m - y: a reflection about the local mirror line m. Example: m = 50 and
		// y = 40 give 60.
		Matrix.scaleM(m_pMirrorMatrix, 0, 1, -1, 1);			 
		Matrix.translateM(m_pMirrorMatrix, 0, 0, -iDY, 0);				
								
	}

	public int MirrorY()		
	{
		return m_iMirrorY - m_iYOrg;
	}
	
	public int MirrorAlpha()	
	{
		return m_iMirrorAlpha;
	}
	
	public int XOrg()
	{
		return m_iXOrg;		
	}
	
	public int YOrg()
	{
		return m_iYOrg;
	}		
}
