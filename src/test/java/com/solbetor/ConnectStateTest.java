/*
 * Drives an incoming Telecom call from NSCConnectionService into the viewer, then feeds the
 * engine's NotifyConnectState callback to see how the viewer reacts to the connection state. The
 * call object and the activity are shared by every step, so order matters: the call must be
 * answered and the viewer launched before any state is reported. A state of 1 lets the user rotate
 * the screen. A state of 0 ends the call locally, reports VoIP as over through SetVoipActive,
 * clears the show-when-locked flag and forces portrait. A second 0, with the call already gone,
 * must not report again.
 */
package com.solbetor;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.view.WindowManager;

import baseapp.GViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import variant.gcm.NSCConnectionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solbetor.AppRun.callback;
import static standin.ShadowTSClientEngine.callsOf;

/** Job 14: the engine reports the connection state; losing it hangs up the call and locks portrait. */
@RunWith( RobolectricTestRunner.class )
public class ConnectStateTest
{
	@Test
	public void lostConnectionHangsUpTheCallAndLocksPortrait() throws Exception
	{
		// Telecom hands the app an incoming call and the user answers: the viewer opens with the call's extras.
		Application app = RuntimeEnvironment.getApplication();
		Bundle extras = new Bundle();
		extras.putString( "msg", "Incoming Call from Front door" );
		extras.putString( "src", "Front door" );
		extras.putString( "cid", "Home" );
		extras.putString( "pw", "secret" );
		// The service is created directly and asked for its connection; the request carries only
		// the extras, with a null account and address.
		Connection call = Robolectric.buildService( NSCConnectionService.class ).create().get()
				.onCreateIncomingConnection( null, new ConnectionRequest( null, null, extras ) );
		call.onAnswer();
		// Answering starts the viewer, and the started intent is taken from the application's
		// shadow and launched so the activity sees the call extras.
		GViewerActivity activity = AppRun.launch( shadowOf( app ).getNextStartedActivity() );
		// While a call is up, the window must show over the lock screen; the disconnect below is
		// expected to undo this.
		assertTrue( showsWhenLocked( activity ) );

		// Connected: the user may turn the screen.
		callback( "NotifyConnectState", 1 );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation() );
		// Disconnected: the call is hung up, the engine is told VoIP is over, and the screen is portrait.
		callback( "NotifyConnectState", 0 );
		// Work triggered by the disconnect may be queued on the main looper, so the looper is
		// idled before the call state is read.
		ShadowLooper.idleMainLooper();
		assertEquals( Connection.STATE_DISCONNECTED, call.getState() );
		assertEquals( DisconnectCause.LOCAL, call.getDisconnectCause().getCode() );
		// callsOf returns the recorded engine calls of that name as text, so this checks for
		// exactly one SetVoipActive, with false.
		assertEquals( List.of( "SetVoipActive(false)" ), callsOf( "SetVoipActive" ) );
		assertFalse( showsWhenLocked( activity ) );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation() );
		// Disconnected again, with no call left: nothing to hang up.
		callback( "NotifyConnectState", 0 );
		// Still one recorded call: the second disconnect found no connection and did not report
		// VoIP as over again.
		assertEquals( 1, callsOf( "SetVoipActive" ).size() );
	}

	static boolean showsWhenLocked( GViewerActivity activity )
	{
		// Masks the window's layout flags with FLAG_SHOW_WHEN_LOCKED; any nonzero result means the
		// flag is set.
		return ( activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED ) != 0;
	}
}
