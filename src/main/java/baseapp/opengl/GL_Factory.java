/*
 * Rounds a size up to a power of two of at least 32 (100 gives 128) and names four rotations.
 */
package baseapp.opengl;

public class GL_Factory
{
	static public int pow2( int size )
	{
		int i = 32;
		while( i < size )
			i <<= 1;

		return i;
	}

	public enum HL_IMAGE_ROTATION
	{
		HL_IMAGE_ROTATION_0,
		HL_IMAGE_ROTATION_90,
		HL_IMAGE_ROTATION_180,
		HL_IMAGE_ROTATION_270
	};
}
