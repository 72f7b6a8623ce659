/*
 * Builds a GLES 2.0 program that converts YUV samples to RGB per fragment and draws one quad from
 * a vertex buffer. The constructor links both shader sources the same way as Shader_Texture, with
 * Position at attribute 0 and TexCoordIn at 1, and caches every location. Render makes the program
 * current and binds three textures. It then sets blending from the alpha, describes the
 * interleaved vertex layout, uploads the matrix and alpha, and draws a four-vertex triangle strip.
 */
package com.solbetor.shaders;

import android.opengl.GLES20;

public class Shader_YUV
{
	public int		m_hProgramHandle;
	
	public int		m_VtxHandle;
	public int 		m_TexHandle;
	public int 		m_MVPMatrixHandle;
	
	public int  	m_AlphaHandle;
	public int  	m_XOffHandle;
	public int  	m_YOffHandle;

	public static Shader_YUV	g_pInstance;
	
	
	
	final String                vertexShader = 
			"uniform mat4 u_MVPMatrix; \n"	
			+ "attribute vec2 TexCoordIn; \n"
			+ "attribute vec4 Position; \n"
			+ "varying vec2 TexCoordOut; \n"
			
			+ "void main() \n"
			+ "{ \n"
			+ " gl_Position = u_MVPMatrix * Position; \n" 
			+ " TexCoordOut = TexCoordIn; \n" 
			+ "} \n";
	
	/**
	 * All three components come from the .a channel of the MySampler texture: y at TexCoordOut, u
	 * at half of (TexCoordOut + OffsetY), and v at that point shifted by OffsetX. Luma is offset
	 * and scaled, and chroma is centered at 0.5, before the RGB mix; for example y = 0.0625 with u
	 * = v = 0.5 yields r = g = b = 0. The final multiply by AlphaValue scales color and alpha
	 * together.
	 */
	final String                fragmentShader =
			"precision mediump float; \n"
			+ "uniform sampler2D MySampler;\n"
	       	+ "uniform float AlphaValue;\n"
	       	+ "uniform vec2 OffsetX;\n"
	       	+ "uniform vec2 OffsetY;\n"
	       	+ "varying vec2 TexCoordOut;\n"
			+ "void main()\n"
			+ "{\n"
			+ "    float y, u, v;\n"
			+ "    float r, g, b;\n"
			+ "    vec2 vecUV;\n"
			+ "y = texture2D(MySampler, TexCoordOut).a;\n"
			+ "vecUV = TexCoordOut + OffsetY;\n"
			+ "vecUV *= 0.5;\n"
			+ "u = texture2D(MySampler, vecUV).a;\n"
			+ "vecUV += OffsetX;\n"
			+ "v = texture2D(MySampler, vecUV).a;\n"
			+ "    y = 1.1643 * ( y - 0.0625 );\n"
			+ "    u = u - 0.5;\n"
			+ "    v = v - 0.5;\n"
			+ "    r = y + 1.5958 * v;\n"
			+ "    g = y - 0.39173 * u - 0.81290 * v;\n"
			+ "    b = y + 2.017 * u;\n"
			+ "    gl_FragColor = vec4( r, g, b, 1.0 ) * AlphaValue;\n"
			+ "}\n";

    public Shader_YUV()
    {
    	int             hVertexShaderHandle;
        int             hFragmentShaderHandle;

        hVertexShaderHandle = Shader_ConstColor.LoadProgram(GLES20.GL_VERTEX_SHADER, vertexShader);
        hFragmentShaderHandle = Shader_ConstColor.LoadProgram(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        m_hProgramHandle = GLES20.glCreateProgram();

        if (m_hProgramHandle != 0)
        {
            GLES20.glAttachShader(m_hProgramHandle, hVertexShaderHandle);
            GLES20.glAttachShader(m_hProgramHandle, hFragmentShaderHandle);

            GLES20.glBindAttribLocation(m_hProgramHandle, 0, "Position");
            GLES20.glBindAttribLocation(m_hProgramHandle, 1, "TexCoordIn");

            GLES20.glLinkProgram(m_hProgramHandle);

            final int linkStatus[] = new int[1];
            GLES20.glGetProgramiv(m_hProgramHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            if (linkStatus[0] == 0)
            {
                GLES20.glDeleteProgram(m_hProgramHandle);
                m_hProgramHandle = 0;
            }
            else
            {
                m_MVPMatrixHandle = GLES20.glGetUniformLocation(m_hProgramHandle, "u_MVPMatrix");
                m_VtxHandle = GLES20.glGetAttribLocation(m_hProgramHandle, "Position");
                m_TexHandle = GLES20.glGetAttribLocation(m_hProgramHandle, "TexCoordIn");
                m_AlphaHandle = GLES20.glGetUniformLocation(m_hProgramHandle, "AlphaValue");
                m_XOffHandle = GLES20.glGetUniformLocation(m_hProgramHandle, "OffsetX");
                m_YOffHandle = GLES20.glGetUniformLocation(m_hProgramHandle, "OffsetY");
            }
        }
        else
            System.out.println("ERROR: Cannot Create Shader Program");
    }
    
         
    public void Render(float[] pMatrix, int iAlpha, int iVtxBufID, int iY_TexID, int iU_TexID, int iV_TexID)
    {       
    	GLES20.glUseProgram(m_hProgramHandle); 
               
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iY_TexID);
 
 		 GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
 		 GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iU_TexID);

 		 GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
 		 GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iV_TexID);
               
    	// Bind the vertex buffer                      
    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, iVtxBufID); 
    	// Unit 0 is left active after the three binds; MySampler is never assigned, so it keeps
    	// its default of unit 0, which holds iY_TexID.
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		// Enable blending for passed in alpha.
		if (iAlpha >= 255)
			GLES20.glDisable(GLES20.GL_BLEND);
		else
		{
			// Below 255 the shader output is already scaled by the alpha, so GL_ONE for the source
			// with GL_ONE_MINUS_SRC_ALPHA keeps (1 - alpha) of what lies behind; at 128 about
			// 0.498 of the destination remains.
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}		
                   
    	// Set up the vertex buffer for rendering                       
    	GLES20.glVertexAttribPointer(m_VtxHandle, 3, GLES20.GL_FLOAT, false, 20, 8);
    	// Each vertex is 20 bytes, five floats: two texture coordinates at offset 0 and three
    	// position floats at offset 8. The offsets are relative to the buffer bound above, so that
    	// bind must come first, and Position is declared vec4, so its missing w reads as 1.
    	GLES20.glVertexAttribPointer(m_TexHandle, 2, GLES20.GL_FLOAT, false, 20, 0);
    	GLES20.glEnableVertexAttribArray(m_VtxHandle);        
    	GLES20.glEnableVertexAttribArray(m_TexHandle);   
    	
    	 // Pass in the combined matrix.
    	 GLES20.glUniformMatrix4fv(m_MVPMatrixHandle, 1, false, pMatrix, 0);
    	 // Same 0 to 255 mapping as the blending test: 255 gives 1.0 and an opaque quad with
    	 // blending off.
    	 GLES20.glUniform1f(m_AlphaHandle, iAlpha / 255.0f);
                   
    	// Now, draw the triangles                      
    	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4); 
   } 	
}
