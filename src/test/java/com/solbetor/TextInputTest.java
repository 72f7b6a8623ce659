/*
 * Drives the engine's text-entry request end to end. BeginTextInput shows a TextEntryView on the
 * content view, and then the user or the engine commits or cancels it. The test checks that the
 * engine gets exactly one result for each request. In context 1 the result arrives as a
 * HandleTextInputResult call; in context 0 it is sent instead as message 20208, which the test
 * decodes with HLMessage. Each step idles the main looper so that the queued work has run before
 * anything is checked.
 */
package com.solbetor;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import baseapp.GViewerActivity;
import baseapp.TextEntryView;
import baseapp.communication.HLMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.ShadowTSClientEngine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class TextInputTest
{
	/** The engine asks for text in its surface 7 (context 1: the result goes back through HandleTextInputResult). */
	private static TextEntryView begin( GViewerActivity a, String text, int ctx ) throws Exception
	{
		// The text goes in as bytes from String.getBytes, so it uses the default charset; 7 is the
		// surface the result must name.
		AppRun.callback( "BeginTextInput", text.getBytes(), 10, 100, 300, 60, 10, 100, 300, 60, 7, 0, ctx );
		shadowOf( Looper.getMainLooper() ).idle();
		ViewGroup content = a.findViewById( android.R.id.content );
		// Relies on the entry view being the last child added to the content frame.
		return (TextEntryView) content.getChildAt( content.getChildCount() - 1 );
	}

	private static void settle()
	{
		// One second of looper time lets delayed steps finish, such as hiding the entry, before
		// the assertions run.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
	}

	@Test
	public void userCommitsOrCancelsAndTheEngineGetsOneResult() throws Exception
	{
		GViewerActivity a = AppRun.launch();

		TextEntryView entry = begin( a, "Kitchen", 1 );
		assertEquals( View.VISIBLE, entry.getVisibility() );
		assertEquals( "Kitchen", entry.m_pEdit.getText().toString() );
		entry.m_pEdit.setText( "Kitchen lights" );
		entry.m_pEdit.onEditorAction( EditorInfo.IME_ACTION_GO );
		settle();
		assertEquals( Arrays.asList( "HandleTextInputResult(1, Kitchen lights, 7)" ), ShadowTSClientEngine.callsOf( "HandleTextInputResult" ) );
		assertEquals( View.GONE, entry.getVisibility() );

		// Back cancels: one cancel.
		ShadowTSClientEngine.calls.clear();
		begin( a, "", 1 );
		a.onBackPressed();
		settle();
		assertEquals( Arrays.asList( "HandleTextInputResult(0, , 7)" ), ShadowTSClientEngine.callsOf( "HandleTextInputResult" ) );

		// In context 0 the cancel goes out as message 20208 (surface, result, text) alone.
		ShadowTSClientEngine.calls.clear();
		begin( a, "", 0 );
		a.onBackPressed();
		settle();
		assertEquals( 0, ShadowTSClientEngine.callsOf( "HandleTextInputResult" ).size() );
		// Takes the newest sent message, since the earlier starts may already have sent others.
		byte[] sent = ShadowTSClientEngine.sent.get( ShadowTSClientEngine.sent.size() - 1 );
		HLMessage result = new HLMessage( sent, sent.length );
		assertEquals( 20208, result.getMessageID() );
		assertEquals( 7, result.getInt() );
		assertEquals( 0, result.getInt() );
		assertEquals( "", result.getString() );

		// A commit there carries text longer than the message's first buffer.
		String sLong = String.join( "", Collections.nCopies( 20, "Living room " ) );
		// Twenty copies of the 12-character phrase make 240 characters. GO commits, so the result
		// read back is 1 and carries the whole string.
		begin( a, sLong, 0 ).m_pEdit.onEditorAction( EditorInfo.IME_ACTION_GO );
		settle();
		sent = ShadowTSClientEngine.sent.get( ShadowTSClientEngine.sent.size() - 1 );
		result = new HLMessage( sent, sent.length );
		assertEquals( 7, result.getInt() );
		assertEquals( 1, result.getInt() );
		assertEquals( sLong, result.getString() );

		// The engine commits what the user typed.
		begin( a, "Hall", 1 );
		// The calls list was last cleared before the context-0 steps, which add no
		// HandleTextInputResult, so the single entry expected is this commit, with the unchanged
		// Hall text.
		AppRun.callback( "CommitTextInput" );
		settle();
		assertEquals( Arrays.asList( "HandleTextInputResult(1, Hall, 7)" ), ShadowTSClientEngine.callsOf( "HandleTextInputResult" ) );
	}
}
