/*
 * Runs controller commands on the phone build and checks their effects: the camera preview's size
 * and corner in its RelativeLayout, the echo-cancellation flag and delay in audio frames handed to
 * the engine, and the window's keep-on flags and backlight calls. The idle helper advances the
 * main looper after each command whose effect is posted there. The place helper renders a
 * preview's layout params as one comparable string.
 */
package com.solbetor;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import baseapp.GViewerActivity;
import baseapp.controller.ScreenManager;
import baseapp.graphics.RTSPServer;
import baseapp.sound.AECRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.ShadowTSClientEngine;

import static com.solbetor.AppRun.callback;
import static com.solbetor.CommandMessages.hand;
import static com.solbetor.CommandMessages.msg;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 18: camera and audio settings, and the screen, as the controller sets them on a phone. */
@RunWith( RobolectricTestRunner.class )
public class ScreenAndSettingsCommandsTest
{
	/**
	 * idleFor advances the looper clock 10 ms, so posts delayed within that window also run.
	 */
	static void idle() { shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 10 ) ); }

	@Test
	public void cameraPreviewAndEchoSettingsApply() throws Exception
	{
		// The phone's one camera; the profiles are read from it once, at the first launch.
		ReflectionHelpers.setStaticField( RTSPServer.class, "m_pProfiles", null );
		ShadowCamera.addCameraInfo( 0, new Camera.CameraInfo() );
		GViewerActivity activity = AppRun.launch();

		hand( msg( 20161, 120, 16, 0x00020001 ) );  // size, offset, corners (portrait high, landscape low)
		assertEquals( 1, callback( "StartCamera", 0 ) );
		idle();
		View preview = ReflectionHelpers.getField( activity, "m_pCamPreview" );
		// A 320x240 camera upright on a phone: 90x120, in the portrait corner (top right), 16 from the edges.
		assertEquals( "90x120 top right 16,16", place( preview ) );

		hand( msg( 21221, 1, 30, 40, 200, 150 ) );                // portrait: x, y, width, height
		idle();
		assertEquals( "200x150 top left 30,40", place( preview ) );
		hand( msg( 21221, 0, 5, 5, 50, 50 ) );                    // landscape: kept for a later rotation
		idle();
		assertEquals( "200x150 top left 30,40", place( preview ) );

		// Echo cancellation forced on, then off: each recorder start reads the setting, and the engine
		// gets each frame with the software AEC flag and the delay.
		hand( msg( 20162, AECRecorder.AEC_MODE_ON, 150, 0 ) );
		// The last two arguments of the first frame: the AEC flag 1 and the delay 150 from the
		// message.
		assertEquals( "1, 150)", recordedFrameEnding() );
		hand( msg( 20162, AECRecorder.AEC_MODE_OFF, 150, 0 ) );
		assertEquals( "0, 150)", recordedFrameEnding() );
	}

	/** Starts and stops the recorder as the engine does; the AEC flag and delay of the first frame it handed the engine. */
	static String recordedFrameEnding() throws Exception
	{
		ShadowTSClientEngine.calls.clear();
		callback( "StartAudioRecorder" );
		idle();
		// Waits for at least one frame, since the recorder hands frames over from its own thread.
		CommandMessages.await( () -> ShadowTSClientEngine.calls.stream().anyMatch( c -> c.startsWith( "ProcessAudioFrame(" ) ) );
		callback( "StopAudioRecorder" );
		idle();
		// The recorder's thread ends after its current frame.
		int n;
		// Polls every 20 ms until the record stops growing, so that no late frame is added while
		// it is read.
		do { n = ShadowTSClientEngine.calls.size(); Thread.sleep( 20 ); } while( n != ShadowTSClientEngine.calls.size() );
		String first = ShadowTSClientEngine.callsOf( "ProcessAudioFrame" ).get( 0 );
		// Cuts at the second-to-last ", ": a call ending in "..., 1, 150)" gives "1, 150)".
		return first.substring( first.lastIndexOf( ", ", first.lastIndexOf( ", " ) - 1 ) + 2 );
	}

	@Test
	public void screenIsKeptOnAndLitAsTheControllerAsks() throws Exception
	{
		ScreenManager.g_pInstance = null;              // a phone has no screen manager
		GViewerActivity activity = AppRun.launch();
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

		assertEquals( 0, activity.getWindow().getAttributes().flags & keepOn );
		hand( msg( 20179, 1 ) );
		idle();
		assertEquals( keepOn, activity.getWindow().getAttributes().flags & keepOn );
		hand( msg( 20179, 0 ) );
		idle();
		assertEquals( 0, activity.getWindow().getAttributes().flags & keepOn );

		// Backlight level goes to the engine; -1 asks for the middle level. On a phone the screen
		// state leaves the backlight alone.
		hand( msg( 21208, 60, 0 ) );
		hand( msg( 21208, -1, 0 ) );
		hand( msg( 20138, 0 ) );
		hand( msg( 20138, 1 ) );
		// Only two calls are expected: 60 as sent, and 128 for the -1. Neither screen state
		// message adds a call, and the second argument is 0 here, unlike the 1 seen on TP7 in
		// PanelScreenTest.
		assertEquals( "[SetBacklightPower(60, 0), SetBacklightPower(128, 0)]", ShadowTSClientEngine.callsOf( "SetBacklightPower" ).toString() );
	}

	static String place( View v )
	{
		// The cast requires the preview to sit in a RelativeLayout.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		int[] r = p.getRules();
		// A rule counts as set when its entry is non-zero. Without ALIGN_PARENT_TOP the bottom
		// margin is reported, and without ALIGN_PARENT_LEFT the right margin. Example: top and
		// right rules with both margins 16 and a 90 by 120 size give "90x120 top right 16,16".
		return p.width + "x" + p.height + ( r[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? " top" : " bottom" )
				+ ( r[RelativeLayout.ALIGN_PARENT_LEFT] != 0 ? " left " + p.leftMargin : " right " + p.rightMargin )
				+ "," + ( r[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? p.topMargin : p.bottomMargin );
	}
}
