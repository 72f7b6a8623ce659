/*
 * Exercises the engine's text callbacks against FontServer. GetTextExtent and CreateGLDIB answer
 * with little-endian int arrays packed as bytes, which ints decodes, while MaxCharsInLine returns
 * a plain count. Expected values are computed here with a TextPaint set to FontServer's typeface
 * and corrected size, so the checks follow whatever font the app ships. The CreateGLDIB answer
 * lists texture id, canvas size, used width, height, ascent and text width, and the texture id
 * grows by one with each call. Invalidate is checked by clearing the GL thread's render-request
 * flag and seeing it set again.
 */
package com.solbetor;

import baseapp.GViewerActivity;
import baseapp.graphics.FontServer;

import android.graphics.Rect;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solbetor.AppRun.callback;

/** Job 13: the engine measures and draws its text with FontServer (the app's font), and asks for frames. */
@RunWith( RobolectricTestRunner.class )
public class EngineTextTest
{
	@Test
	public void engineMeasuresTextGetsItDrawnAndAsksForAFrame() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		// Extent: width and height in pixels, as the app's font measures them (Robolectric's default graphics
		// measure a single line's bounds as empty, and each character as one pixel wide in a layout).
		TextPaint paint = new TextPaint();
		paint.setTypeface( FontServer.GetTypeFace() );
		paint.setTextSize( FontServer.GetCorrectedFontSize( 20 ) );
		Rect bounds = new Rect();
		paint.getTextBounds( "Living room", 0, 11, bounds );
		// The expected extent is the bounds of the whole string, width then height, compared with
		// the two ints of the answer.
		assertArrayEquals( new int[]{ bounds.width(), bounds.height() }, ints( callback( "GetTextExtent", 20, "Living room" ) ) );
		// The characters that fit a width.
		assertEquals( 11, callback( "MaxCharsInLine", 20, "Living room", bounds.width(), 0 ) );

		// A GL texture of two lines: [texture, canvas width, canvas height, width used, height, ascent, text width].
		int iLines = (int) StaticLayout.getDesiredWidth( "Living\nroom", paint );
		int[] dib = ints( callback( "CreateGLDIB", 20, "Living\nroom", FontServer.HL_HLEFT, 1000, 100, 0, 0 ) );
		assertTrue( dib[0] > 0 );
		assertEquals( iLines, dib[3] );
		assertEquals( iLines, dib[6] );
		// The canvas width must be a power of two (exactly one bit set) and no smaller than the
		// used width; for example, a used width of 90 needs 128 or more.
		assertTrue( dib[1] >= dib[3] && Integer.bitCount( dib[1] ) == 1 );
		// Narrower than the text, with truncation 4: drawn at the text's own width, on a new texture.
		int[] kept = ints( callback( "CreateGLDIB", 20, "Living\nroom", FontServer.HL_HLEFT, iLines - 2, 100, 4, 0 ) );
		// The second call allocates the next texture id, one above the first.
		assertEquals( dib[0] + 1, kept[0] );
		assertEquals( iLines, kept[3] );

		// Invalidate asks the GL thread for a frame (the thread has drawn the last one).
		Object glThread = ReflectionHelpers.getField( AppRun.surface( activity ), "mGLThread" );
		// The flag is cleared first, so the assertion below proves that Invalidate set it and not
		// an earlier frame request.
		ReflectionHelpers.setField( glThread, "mRequestRender", false );
		callback( "Invalidate" );
		assertTrue( (Boolean) ReflectionHelpers.getField( glThread, "mRequestRender" ) );
	}

	/** The engine's view of FontServer's answer: little-endian ints. */
	static int[] ints( Object bytes )
	{
		ByteBuffer b = ByteBuffer.wrap( (byte[]) bytes ).order( ByteOrder.LITTLE_ENDIAN );
		// Only whole 4-byte ints are read, in order; trailing bytes short of four are dropped, so
		// 10 bytes give 2 ints.
		int[] out = new int[b.remaining() / 4];
		for( int i = 0; i < out.length; i++ ) out[i] = b.getInt();
		return out;
	}
}
