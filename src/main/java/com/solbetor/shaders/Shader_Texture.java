/*
 * Builds a GLES 2.0 program that draws textured geometry whose texel color is multiplied by a
 * uniform tint. The constructor gets handles for both shader sources from
 * Shader_ConstColor.LoadProgram. It links them with Position fixed at attribute 0 and TexCoordIn
 * at 1, and caches the uniform and attribute locations in public fields. Init then makes the
 * program current and sets the tint. Binding the texture, feeding the attributes and drawing are
 * left to the caller, which reads the cached handles.
 */
package com.solbetor.shaders;

import android.opengl.GLES20;

public class Shader_Texture
{
    /**
     * Linked program object, or 0 when creation or linking failed; the location fields below are
     * filled only after a successful link.
     */
    public int                 m_hProgramHandle;

    public int                 m_TexHandle;
    public int                 m_VtxHandle;
    public int                 m_MVPMatrixHandle;
    public int                 m_InputColorHandle;

    /**
     * Static slot for a shared instance; nothing in this class assigns it.
     */
    public static Shader_Texture    g_pInstance;



    final String                vertexShader =
        "uniform mat4 u_MVPMatrix; \n"
        + "uniform vec4 input_color; \n"

        + "attribute vec2 TexCoordIn; \n"
        + "attribute vec4 Position; \n"

        + "varying vec2 TexCoordOut; \n"

        + "void main() \n"
        + "{ \n"
        + " gl_Position = u_MVPMatrix * Position; \n"
        + " TexCoordOut = TexCoordIn; \n"
        + "} \n";

    /**
     * The sampled texel is multiplied by input_color, so a tint of (a, a, a, a) scales color and
     * alpha alike.
     */
    final String                fragmentShader =
        "precision mediump float; \n"
        + "uniform sampler2D texture;\n"
        + "uniform vec4 input_color; \n"

        + "varying vec2 TexCoordOut; \n"

        + "void main() \n"
        + "{ \n"
        + " vec4 texcolor = texture2D(texture, TexCoordOut); \n"
        + " gl_FragColor = texcolor*input_color; \n"
        + "} \n";

    public Shader_Texture()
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

            // Attribute slots must be bound before glLinkProgram to take effect, which pins
            // Position to 0 and TexCoordIn to 1 for callers that enable those arrays by number.
            GLES20.glBindAttribLocation(m_hProgramHandle, 0, "Position");
            GLES20.glBindAttribLocation(m_hProgramHandle, 1, "TexCoordIn");

            GLES20.glLinkProgram(m_hProgramHandle);

            final int linkStatus[] = new int[1];
            GLES20.glGetProgramiv(m_hProgramHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            if (linkStatus[0] == 0)
            {
                // A program that failed to link is deleted and the handle reset to 0, leaving
                // every location field at its default 0.
                GLES20.glDeleteProgram(m_hProgramHandle);
                m_hProgramHandle = 0;
            }
            else
            {
                m_MVPMatrixHandle = GLES20.glGetUniformLocation(m_hProgramHandle, "u_MVPMatrix");
                m_VtxHandle = GLES20.glGetAttribLocation(m_hProgramHandle, "Position");
                m_TexHandle = GLES20.glGetAttribLocation(m_hProgramHandle, "TexCoordIn");
                m_InputColorHandle = GLES20.glGetUniformLocation(m_hProgramHandle, "input_color");
            }
        }
        else
            System.out.println("ERROR: Cannot Create Shader Program");  
    }

    public void Init( int iAlpha )
    {
        GLES20.glUseProgram(m_hProgramHandle);

        // Maps the 0 to 255 alpha onto 0.0 to 1.0; for example 128 gives about 0.502, and all four
        // tint components take that value.
        float fA = (float)iAlpha/255.0f;

        GLES20.glUniform4f(m_InputColorHandle, fA, fA, fA, fA);
    }
}
