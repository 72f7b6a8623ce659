/*
 * Compiles one GLES 2.0 shader stage from source text and hands the handle back for the caller to
 * attach and link.
 */
package com.solbetor.shaders;

import android.opengl.GLES20;

/**
 * Only the shader loader that Shader_Texture and Shader_YUV call. The rest of the old version's
 * constant-colour shader is not in the project.
 */
public class Shader_ConstColor
{
    /**
     * Compiles one shader of iType (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) from sSource and
     * returns its handle, 0 if none was created. The compile status is not read: a shader that
     * fails to compile makes the caller's glLinkProgram fail.
     */
    public static int LoadProgram( int iType, String sSource )
    {
        int hShaderHandle = GLES20.glCreateShader(iType);

        // glCreateShader returns 0 on error, so source and compile are skipped and that 0 goes
        // back to the caller.
        if (hShaderHandle != 0)
        {
            GLES20.glShaderSource(hShaderHandle, sSource);
            GLES20.glCompileShader(hShaderHandle);
        }
        return hShaderHandle;
    }
}
