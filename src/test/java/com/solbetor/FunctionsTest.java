/*
 * Sends ExecFunctionStr and ExecFunctionIntStrStr calls through AppRun.callback, as the engine
 * would, and checks what the launched viewer does with them. Function 2000 with a URL, together
 * with 2005 with an empty argument, is expected to leave a VIEW intent for that URL and a 50 ms
 * vibration. Functions 2001 and 2002 return 0, because this variant's device managers do nothing.
 */
package com.solbetor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import baseapp.GViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class FunctionsTest
{
	@Test
	public void engineShowsAUrlTapsAndLeavesDeviceFunctionsToTheVariant() throws Exception
	{
		GViewerActivity a = AppRun.launch();

		// The URL is passed as raw bytes, the form the engine uses for strings.
		AppRun.callback( "ExecFunctionStr", 2000, "https://app.viewer.example/help".getBytes() );
		AppRun.callback( "ExecFunctionStr", 2005, new byte[0] );
		// The intent and the vibration are checked only after the main looper has run what the two
		// calls queued.
		shadowOf( Looper.getMainLooper() ).idle();
		Intent shown = shadowOf( a ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, shown.getAction() );
		assertEquals( Uri.parse( "https://app.viewer.example/help" ), shown.getData() );
		Vibrator vibrator = (Vibrator) a.getSystemService( Context.VIBRATOR_SERVICE );
		assertTrue( shadowOf( vibrator ).isVibrating() );
		assertEquals( 50, shadowOf( vibrator ).getMilliseconds() );

		// This variant's APKManager and NetworkManager do nothing: install and Wi-Fi (like reboot and reset) report failure.
		assertEquals( 0, AppRun.callback( "ExecFunctionStr", 2001, "/sdcard/update.apk".getBytes() ) );
		assertEquals( 0, AppRun.callback( "ExecFunctionIntStrStr", 2002, 0, "HomeWiFi".getBytes(), "pw".getBytes() ) );
	}
}
