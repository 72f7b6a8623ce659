package com.solbetor.opengl;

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
}
