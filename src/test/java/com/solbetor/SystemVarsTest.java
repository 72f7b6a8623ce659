/*
 * Checks the engine's system-variable callbacks, which AppRun.callback invokes by name with a
 * numeric id. The reads must return device facts, and the writes must change what Android and the
 * saved Prefs show afterwards. The first test reads version code, SDK level and Wi-Fi address,
 * then sets orientation, keep-screen-on, volume, sleep timeout and the camera gate, and checks
 * that the camera choice survives a relaunch. The second checks that setting id 1000 rewrites no
 * saved preference, and that the saved controllers still reach the engine at the next launch.
 */
package com.solbetor;

import android.content.Context;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import baseapp.GViewerActivity;
import baseapp.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ShadowTSClientEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class SystemVarsTest
{
	@Test
	public void engineReadsAndSetsSystemVariables() throws Exception
	{
		GViewerActivity a = AppRun.launch();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x1401A8C0;	// 192.168.1.20, little-endian as Android keeps it
		shadowOf( (WifiManager) a.getApplicationContext().getSystemService( Context.WIFI_SERVICE ) ).setDhcpInfo( dhcp );

		assertEquals( 1, AppRun.callback( "GetSystemVarInt", 1006 ) );			// versionCode
		assertEquals( Build.VERSION.SDK_INT, AppRun.callback( "GetSystemVarInt", 1020 ) );
		assertEquals( "192.168.1.20", AppRun.callback( "GetSystemVarString", 1004 ) );
		// An id the app does not know gives the empty answers.
		assertEquals( 0, AppRun.callback( "GetSystemVarInt", 999 ) );
		assertEquals( "", AppRun.callback( "GetSystemVarString", 999 ) );

		AppRun.callback( "SetSystemVarInt", 1007, 1 );		// portrait, kept for the next start
		AppRun.callback( "SetSystemVarInt", 1012, 1 );		// keep the screen on
		AppRun.callback( "SetSystemVarInt", 1015, 1 );		// speaker at full volume
		AppRun.callback( "SetSystemVarInt", 1019, 30 );		// sleep after 30 s
		// Advances Robolectric's paused main looper by 10 ms, so that any work the setters posted
		// has run before the window flag, volume and timeout are read back.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 10 ) );
		// A fresh Prefs read from storage shows what the next start will see; setting 1007 to 1
		// must have cleared m_bLandscapeKey there.
		Prefs prefs = new Prefs();
		prefs.Read( a );
		assertFalse( prefs.m_bLandscapeKey );
		assertTrue( (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 );
		AudioManager audio = (AudioManager) a.getSystemService( Context.AUDIO_SERVICE );
		assertEquals( audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC ), audio.getStreamVolume( AudioManager.STREAM_MUSIC ) );
		// SCREEN_OFF_TIMEOUT counts milliseconds, so the 30 given to id 1019 is stored as 30 ×
		// 1000 = 30000.
		assertEquals( 30000, Settings.System.getInt( a.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT ) );

		// Camera disabled: the preference and the camera gate follow, now and at the next start.
		AppRun.callback( "SetSystemVarInt", 1008, 1 );
		assertEquals( 1, AppRun.callback( "GetSystemVarInt", 1008 ) );
		assertFalse( GConnectActivity.s_bEnableCameraTP7 );
		GConnectActivity.s_bEnableCameraTP7 = true;		// a new process starts with the default
		AppRun.launch();
		// The gate was forced back to true, yet it reads false after relaunch, so the start must
		// restore it from the stored 1008 setting.
		assertFalse( GConnectActivity.s_bEnableCameraTP7 );
		AppRun.callback( "SetSystemVarInt", 1008, 0 );
		// Setting 1008 back to 0 re-enables the gate at once, with no relaunch needed.
		assertTrue( GConnectActivity.s_bEnableCameraTP7 );
	}

	@Test
	public void edgeToEdgeKeepsTheSavedSettings() throws Exception
	{
		GViewerActivity a = AppRun.launch();
		Prefs saved = new Prefs();
		saved.Read( a );
		saved.AddController( "Home", "pw1", true, true, false );
		saved.AddController( "Office", "pw2", true, false, false );
		saved.AddController( "Cabin", "", false, false, true );
		saved.m_bPermissionsDone = true;
		saved.m_bLandscapeKey = false;
		saved.Write( a );

		// The switch comes after the Write, so the Prefs read next shows whether it kept the
		// values just saved or overwrote them.
		AppRun.callback( "SetSystemVarInt", 1000, 1 );
		Prefs prefs = new Prefs();
		prefs.Read( a );
		assertTrue( prefs.m_bPermissionsDone );
		assertFalse( prefs.m_bLandscapeKey );
		// ControllerDefs(2) is the third controller added, so its toString must give Cabin.
		assertEquals( "Cabin", prefs.ControllerDefs( 2 ).toString() );
		assertEquals( 1, AppRun.callback( "GetSystemVarInt", 1000 ) );
		AppRun.launch();
		assertEquals( "{Home=pw1,1, Office=pw2,1, Cabin=,4}", ShadowTSClientEngine.controllers.toString() );
	}
}
