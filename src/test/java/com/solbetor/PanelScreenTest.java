/*
 * Drives the viewer under Robolectric with the platform switched per case, feeds controller
 * commands through the session's HandleMessage, and reads back what reached ShadowTSClientEngine
 * or the window. Each test calls AppRun.platform before AppRun.launch because the launch reads the
 * platform. The @After hook puts the static platform type and the ScreenManager singleton back to
 * their phone defaults, so later tests in the same process start from a phone. The message helper
 * builds an HLMessage from ints, and the created helper parses the sizes out of the recorded
 * MainWndCreate call.
 */
package com.solbetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import baseapp.GViewerActivity;
import baseapp.communication.HLMessage;
import baseapp.controller.ScreenManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.ShadowTSClientEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 27 on the panel builds: the backlight through ScreenManager, and each platform's InitScreenSetup. */
@RunWith( RobolectricTestRunner.class )
public class PanelScreenTest
{
	@After
	public void phoneAgain()
	{
		// Both are statics shared by every test in the process. A panel platform or screen manager
		// left behind here would change the backlight and set-up behaviour of the next test.
		GConnectActivity.s_iPlatformType = GConnectActivity.PLATFORM_TYPE_DEFAULT;
		ScreenManager.g_pInstance = null;
	}

	@Test
	public void backlightFollowsScreenStateLevelAndTouch() throws Exception
	{
		// Cleared before the launch so that no manager left by another test answers these
		// commands.
		ScreenManager.g_pInstance = null;
		// 128 is the level the calls fall back to: it is the first recorded SetBacklightPower and
		// comes back after the -1 message.
		GConnectActivity.m_iScreenLevel = 128;
		AppRun.platform( "TP7" );
		GViewerActivity activity = AppRun.launch();
		message( 20138, 0 );
		AppRun.surface( activity ).dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0 ) );
		message( 21208, 200, 0 );
		message( 20138, 0 );
		message( 20138, 1 );
		message( 21208, -1, 0 );
		// Trace of the seven calls: the launch lights at 128, state 0 gives 0, the touch relights
		// at 128, and the level 200 applies. Then state 0 gives 0 again, state 1 restores 200 (the
		// last level set), and -1 returns to 128. The second argument stays 1 throughout.
		assertEquals( List.of( "SetBacklightPower(128, 1)", "SetBacklightPower(0, 1)", "SetBacklightPower(128, 1)", "SetBacklightPower(200, 1)",
				"SetBacklightPower(0, 1)", "SetBacklightPower(200, 1)", "SetBacklightPower(128, 1)" ), ShadowTSClientEngine.callsOf( "SetBacklightPower" ) );

		// HR40 sets the level, a percentage, as the system brightness instead.
		AppRun.platform( "HR40" );
		// After this launch callsOf returns nothing, so the TP7 record does not carry over.
		activity = AppRun.launch();
		message( 21208, 40, 0 );
		assertEquals( List.of(), ShadowTSClientEngine.callsOf( "SetBacklightPower" ) );
		// The level 40 is a percentage of the 0 to 255 brightness range: 40 * 255 / 100 = 102.
		assertEquals( 102, Settings.System.getInt( activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS ) );
	}

	@Test
	public void screenSetUpPerPlatform() throws Exception
	{
		final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		final int HIDDEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		// Differs from HIDDEN only by the plain immersive bit; both carry the sticky one.
		final int IMMERSIVE = HIDDEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		// ThinClientActivity's listener puts these back whenever the system UI visibility changes.
		final int PANEL = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// platform, orientation at launch and with the portrait setting, screen kept on, Wi-Fi locks, UI flags of the set-up
		Object[][] platforms = {
			{ null,      ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false, 0, 0 },
			{ "TP7",     LANDSCAPE,        REVERSE_PORTRAIT, true,  0, PANEL },
			{ "TP4",     LANDSCAPE,        REVERSE_PORTRAIT, true,  0, HIDDEN },
			{ "TP12",    LANDSCAPE,        REVERSE_PORTRAIT, true,  0, PANEL },
			{ "GENESIS", LANDSCAPE,        REVERSE_PORTRAIT, false, 1, IMMERSIVE },
			{ "HR40",    REVERSE_PORTRAIT, REVERSE_PORTRAIT, false, 1, IMMERSIVE } };
		// Each row launches fresh and is torn down at its end, so every row's orientation, window
		// flags and Wi-Fi lock count come from its own launch.
		for( Object[] p : platforms )
		{
			String sPlatform = (String) p[0];
			// Cleared per row so that a setting stored during an earlier platform's run cannot
			// change this row's launch.
			PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit().clear().commit();
			AppRun.platform( sPlatform );
			GViewerActivity activity = AppRun.launch();
			WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
			// The platform name is the assertion message, so a failure names its row; the null row
			// is the phone build.
			assertEquals( sPlatform, p[1], activity.getRequestedOrientation() );
			assertEquals( sPlatform, p[3], (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 );
			// Only the GENESIS and HR40 rows expect a Wi-Fi lock to be held after launch.
			assertEquals( sPlatform, p[4], shadowOf( wm ).getActiveLockCount() );
			// The controller's orientation 1 (portrait) runs the set-up again; its flags are read before the listener's.
			AppRun.callback( "SetSystemVarInt", 1007, 1 );
			assertEquals( sPlatform, p[2], activity.getRequestedOrientation() );
			// Compared as hex strings so that a mismatch shows which flag bits differ.
			assertEquals( sPlatform, Integer.toHexString( (Integer) p[5] ), Integer.toHexString( activity.getWindow().getDecorView().getSystemUiVisibility() ) );
			// Ends this row's activity before the next row launches its own.
			AppRun.controller.pause().stop().destroy();
		}
	}

	@Test
	public void tp12ScalesTheSurfaceByTheStoredResolution() throws Exception
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() );
		AppRun.platform( "TP12" );
		// 1000 is the reference size: the check below expects each size scaled by stored / 1000.
		prefs.edit().putInt( "UserResolution", 1000 ).commit();
		AppRun.launch();
		int[] full = created();
		prefs.edit().putInt( "UserResolution", 600 ).commit();
		AppRun.launch();
		int[] scaled = created();
		// Example: a full size of 470 with the 600 setting gives 470 * 600 / 1000 = 282, with
		// integer division rounding down.
		for( int i = 0; i < 4; i++ ) assertEquals( full[i] * 600 / 1000, scaled[i] );

		// The phone build keeps its size whatever is stored.
		AppRun.platform( null );
		AppRun.launch();
		// The phone build passes these four sizes even though 600 is still stored.
		assertArrayEquals( new int[]{ 470, 320, 320, 470 }, created() );
	}

	/** The two screen sizes that LoadViewELAN handed MainWndCreate. */
	static int[] created()
	{
		// Takes the first recorded MainWndCreate, which relies on each launch starting a new
		// record.
		String call = ShadowTSClientEngine.callsOf( "MainWndCreate" ).get( 0 );
		// Skips everything up to the first ", " (the first argument), then parses the next four
		// comma-separated ints. A call with fewer than four numbers, or a non-numeric one, throws.
		return Arrays.stream( call.substring( call.indexOf( ", " ) + 2 ).split( ", " ) ).limit( 4 ).mapToInt( Integer::parseInt ).toArray();
	}

	/** A controller command as the engine hands it to the session. */
	static void message( int iId, int... values )
	{
		// Header (0, id), then each value appended as an int in the given order.
		HLMessage m = new HLMessage( (short) 0, (short) iId );
		for( int v : values ) m.putInt( v );
		// The session is the one ShadowTSClientEngine captured, so this only works after
		// AppRun.launch.
		ShadowTSClientEngine.session.HandleMessage( m.asByteArray(), m.getLength() );
	}
}
