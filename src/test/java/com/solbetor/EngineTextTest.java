package com.solbetor;

import baseapp.GViewerActivity;
import baseapp.graphics.FontServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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
		// Extent: width and height in pixels.
		int[] room = ints( callback( "GetTextExtent", 20, "Living room" ) );
		int[] word = ints( callback( "GetTextExtent", 20, "Living" ) );
		assertTrue( room[0] > word[0] && word[0] > 0 && room[1] > 0 );
		// The characters that fit a width.
		assertEquals( 11, callback( "MaxCharsInLine", 20, "Living room", room[0], 0 ) );
		int fit = (int) callback( "MaxCharsInLine", 20, "Living room", word[0], 0 );
		assertTrue( fit >= 6 && fit < 11 );

		// A GL texture of the text: [texture, canvas width, canvas height, width used, height, ascent, text width].
		int[] dib = ints( callback( "CreateGLDIB", 20, "Living room", FontServer.HL_HLEFT, 1000, 100, 0, 0 ) );
		assertTrue( dib[0] > 0 );
		assertEquals( room[0], dib[3] );
		assertEquals( room[0], dib[6] );
		assertTrue( dib[1] >= dib[3] && Integer.bitCount( dib[1] ) == 1 );
		// Too wide for 30 pixels, with a truncation it does not know (7): cut with an ellipsis to 30.
		int[] cut = ints( callback( "CreateGLDIB", 20, "Living room", FontServer.HL_HLEFT, 30, 100, 7, 0 ) );
		assertEquals( 30, cut[3] );
		assertEquals( 32, cut[1] );

		// Invalidate asks the GL thread for a frame (the thread has drawn the last one).
		Object glThread = ReflectionHelpers.getField( AppRun.surface( activity ), "mGLThread" );
		ReflectionHelpers.setField( glThread, "mRequestRender", false );
		callback( "Invalidate" );
		assertTrue( (Boolean) ReflectionHelpers.getField( glThread, "mRequestRender" ) );
	}

	/** The engine's view of FontServer's answer: little-endian ints. */
	static int[] ints( Object bytes )
	{
		ByteBuffer b = ByteBuffer.wrap( (byte[]) bytes ).order( ByteOrder.LITTLE_ENDIAN );
		int[] out = new int[b.remaining() / 4];
		for( int i = 0; i < out.length; i++ ) out[i] = b.getInt();
		return out;
	}
}
