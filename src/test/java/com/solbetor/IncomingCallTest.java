/*
 * Tests how an intercom call push is handled along three paths: through a self-managed Telecom
 * phone account, through NSCConnectionService called directly, and, with no account, through a
 * notification with a full-screen IncomingCallActivity. Each path is driven with a push built by
 * PushMessageTest.push from the same key/value pairs. What reaches the engine is checked through
 * the calls recorded by ShadowTSClientEngine and PushMessageTest.last. Answering always ends with
 * the viewer receiving an intent through AppRun.controller.newIntent, which produces the
 * MainWndSetDirective call.
 */
package com.solbetor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.widget.TextView;

import baseapp.GViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.Arrays;

import standin.ShadowTSClientEngine;
import variant.IncomingCallActivity;
import variant.gcm.CallDeclineService;
import variant.gcm.NSCConnectionService;
import variant.gcm.NSCFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: an incoming intercom call, pushed with act "Answer". */
@RunWith( RobolectricTestRunner.class )
public class IncomingCallTest
{
	/**
	 * Keys and values alternate; the cid and pw values are the ones that reappear in the expected
	 * MainWndSetDirective strings.
	 */
	static final String[] CALL = { "msg", "Incoming Call from Door@10.0.0.5", "cid", "Home", "pw", "secret", "act", "Answer" };

	@Test
	public void telecomCallIsAnsweredInTheViewerAndHungUp() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		Application app = activity.getApplication();
		TelecomManager tm = (TelecomManager) app.getSystemService( Context.TELECOM_SERVICE );
		NotificationManager nm = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
		// GcmManager.Init's last step (Play services, reported missing here, stop Init before it).
		NSCFirebaseMessagingService.RegisterPhoneAccount( app );
		// This passes only if CreatePhoneAccountHandle builds an equal handle each time it is
		// called.
		assertEquals( Arrays.asList( NSCFirebaseMessagingService.CreatePhoneAccountHandle() ), tm.getSelfManagedPhoneAccounts() );

		Robolectric.setupService( NSCFirebaseMessagingService.class ).onMessageReceived( PushMessageTest.push( CALL ) );
		// Telecom takes the call: NSCConnectionService creates the NSCConnection, which shows its ringing notification.
		ShadowTelecomManager telecom = shadowOf( tm );
		// getOnlyIncomingCall expects the push to have added exactly one incoming call;
		// allowIncomingCall has the shadow run the connection service and returns the Connection
		// it creates.
		Connection call = telecom.allowIncomingCall( telecom.getOnlyIncomingCall() );
		// Creating the connection is what switches VoIP on, checked before any call UI is shown.
		assertEquals( "SetVoipActive(true)", PushMessageTest.last( "SetVoipActive" ) );
		call.onShowIncomingCallUi();
		// The ringing notification is posted under id 1, the same id the second test reads.
		Notification ringing = shadowOf( nm ).getNotification( 1 );
		assertEquals( "Answer", ringing.actions[0].title.toString() );
		// Android 12+ refuses a PendingIntent that says neither mutable nor immutable.
		assertNotEquals( 0, shadowOf( ringing.actions[0].actionIntent ).getFlags() & PendingIntent.FLAG_IMMUTABLE );

		// Sending the Answer action starts an activity; handing that intent to the running viewer
		// yields a directive with cid, pw and an empty last field.
		ringing.actions[0].actionIntent.send();
		AppRun.controller.newIntent( shadowOf( app ).getNextStartedActivity() );
		assertEquals( "MainWndSetDirective(1, Home, secret, )", PushMessageTest.last( "MainWndSetDirective" ) );

		// The controller reports the call ended (1018 = VoIP state, 2 = disconnected).
		AppRun.callback( "SetSystemVarInt", 1018, 2 );
		// A single report of variable 1018 set to 2 undoes all three effects of the answered call:
		// the connection is disconnected, no notification remains, and VoIP is switched off.
		assertEquals( Connection.STATE_DISCONNECTED, call.getState() );
		assertEquals( 0, shadowOf( nm ).size() );
		assertEquals( "SetVoipActive(false)", PushMessageTest.last( "SetVoipActive" ) );
	}

	@Test
	public void telecomRingsWithTheCallerAndEndsTheCallWhenRejectedOrHungUp() throws Exception
	{
		// No activity is launched here; the connection service is built on its own and called
		// directly with the request extras.
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
		Bundle extras = new Bundle();
		extras.putString( "msg", "Incoming Call from Door@10.0.0.5" );
		extras.putString( "src", "Door" );
		extras.putString( "cid", "Home" );
		NSCConnectionService service = Robolectric.buildService( NSCConnectionService.class ).create().get();
		// From the system's call screen or a headset: reject the first call, hang up the second.
		for( int cause : new int[] { DisconnectCause.REJECTED, DisconnectCause.LOCAL } )
		{
			// The phone account handle is null, so caller and text can come only from the extras
			// bundle.
			Connection call = service.onCreateIncomingConnection( null, new ConnectionRequest( null, null, extras ) );
			call.onShowIncomingCallUi();
			Notification ringing = shadowOf( nm ).getNotification( 1 );
			assertEquals( "Home", ringing.extras.getString( Notification.EXTRA_TITLE ) );
			assertEquals( "Incoming Call from Door@10.0.0.5", ringing.extras.getString( Notification.EXTRA_TEXT ) );
			// Either path must leave the connection disconnected with that cause and no
			// notification, so the second pass starts with nothing showing.
			if( cause == DisconnectCause.REJECTED ) call.onReject(); else call.onDisconnect();
			assertEquals( Connection.STATE_DISCONNECTED, call.getState() );
			assertEquals( cause, call.getDisconnectCause().getCode() );
			assertEquals( 0, shadowOf( nm ).size() );
		}
	}

	@Test
	public void callScreenAnswersOrDeclines() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		Application app = activity.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
		// The decline message carries this device id, so the expected string is built from it.
		String androidId = Settings.Secure.getString( app.getContentResolver(), Settings.Secure.ANDROID_ID );
		// No phone account: the call is a notification with the full-screen IncomingCallActivity.
		NSCFirebaseMessagingService fcm = Robolectric.setupService( NSCFirebaseMessagingService.class );
		fcm.onMessageReceived( PushMessageTest.push( CALL ) );
		// With no phone account registered, the push posts an ordinary notification, read here at
		// index 0.
		Notification n = shadowOf( nm ).getAllNotifications().get( 0 );
		assertEquals( "Incoming Call from Door@10.0.0.5", n.extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( "Answer", n.actions[0].title.toString() );
		assertEquals( "Decline", n.actions[1].title.toString() );

		// The activity is built from the intent saved in the full-screen PendingIntent, as the
		// system would launch it.
		IncomingCallActivity screen = Robolectric.buildActivity( IncomingCallActivity.class, shadowOf( n.fullScreenIntent ).getSavedIntent() ).setup().get();
		// The CALL pairs carry the name Door only inside the msg text.
		assertEquals( "Door", ( (TextView) screen.findViewById( R.id.caller_id ) ).getText().toString() );
		screen.findViewById( R.id.call_notify_answer ).performClick();
		Intent viewer = shadowOf( screen ).getNextStartedActivity();
		assertEquals( GViewerActivity.class.getName(), viewer.getComponent().getClassName() );
		AppRun.controller.newIntent( viewer );
		assertEquals( "MainWndSetDirective(1, Home, secret, )", PushMessageTest.last( "MainWndSetDirective" ) );

		fcm.onMessageReceived( PushMessageTest.push( CALL ) );
		screen = Robolectric.buildActivity( IncomingCallActivity.class, shadowOf( shadowOf( nm ).getAllNotifications().get( 0 ).fullScreenIntent ).getSavedIntent() ).setup().get();
		screen.findViewById( R.id.call_notify_decline ).performClick();
		// Exactly one SendControllerIcom has been sent so far, which shows that answering from the
		// screen sent none.
		assertEquals( Arrays.asList( "SendControllerIcom(Home, " + androidId + ", Declined)" ), ShadowTSClientEngine.callsOf( "SendControllerIcom" ) );
		assertTrue( screen.isFinishing() );

		// Declined from the notification: CallDeclineService tells the controller and clears the notifications.
		fcm.onMessageReceived( PushMessageTest.push( CALL ) );
		shadowOf( nm ).getAllNotifications().get( 0 ).actions[1].actionIntent.send();
		// The decline action's intent is captured as a started service, then built and started by
		// hand with start id 1 so that its onStartCommand runs.
		Robolectric.buildService( CallDeclineService.class, shadowOf( app ).getNextStartedService() ).create().startCommand( 0, 1 );
		// The count of two is the screen's decline plus this one.
		assertEquals( 2, ShadowTSClientEngine.callsOf( "SendControllerIcom" ).size() );
		assertEquals( 0, shadowOf( nm ).size() );
	}
}
