package com.solbetor.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GL_Factory {

	public static enum HL_IMAGE_ROTATION
	{
		HL_IMAGE_ROTATION_0,
		HL_IMAGE_ROTATION_90,
		HL_IMAGE_ROTATION_180,
		HL_IMAGE_ROTATION_270
	}
	
	/**
	 * Smallest power of two at or above Arg, never below 32; 100 gives 128, 10 gives 32.
	 */
	public static int pow2( int Arg )
	{
	    int Ret = 32;
	    
	    while( Ret < Arg )
	        Ret *= 2;
	    
	    return Ret;
	}

	/**
	 * Deletes the textures named in pIDs, if any, and returns null for the caller's field.
	 */
	public static int[] DeleteTexture( int[] pIDs )
	{
		if( pIDs != null )
			GLES20.glDeleteTextures( pIDs.length, pIDs, 0 );
		return null;
	}

	/**
	 * Deletes the vertex buffers named in pIDs, if any, and returns null for the caller's field.
	 */
	public static int[] DeleteVertexBuffer( int[] pIDs )
	{
		if( pIDs != null )
			GLES20.glDeleteBuffers( pIDs.length, pIDs, 0 );
		return null;
	}

	/**
	 * Copies pValues into a direct buffer in native byte order, positioned at 0, as GL reads it.
	 */
	public static FloatBuffer makeFloatBuffer( float[] pValues )
	{
		FloatBuffer pBuffer = ByteBuffer.allocateDirect( pValues.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		pBuffer.put( pValues );
		pBuffer.position( 0 );
		return pBuffer;
	}
}
