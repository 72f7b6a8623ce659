/*
 * Calls the messaging service directly with RemoteMessage data maps. A new token is stored and
 * forwarded to the engine, and a message with text becomes notification 1. Tapping it starts the
 * viewer, whose new intent passes the push fields to MainWndSetDirective, and a retract message
 * clears every notification. The push helper builds the messages, and the last helper reads the
 * newest recorded engine call.
 */
package com.solbetor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import baseapp.GViewerActivity;
import baseapp.Prefs;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ShadowTSClientEngine;
import variant.gcm.NSCFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: push messages as Firebase hands them to the app's messaging service. */
@RunWith( RobolectricTestRunner.class )
public class PushMessageTest
{
	/** A data message as Firebase delivers it: a RemoteMessage with its data fields. */
	static RemoteMessage push( String... keyValues )
	{
		RemoteMessage.Builder b = new RemoteMessage.Builder( "4711@fcm.googleapis.com" );
		// Arguments are key, value pairs; an odd count indexes past the end and throws.
		for( int i = 0; i < keyValues.length; i += 2 ) b.addData( keyValues[i], keyValues[i + 1] );
		return b.build();
	}

	static String last( String engineCall )
	{
		List<String> calls = ShadowTSClientEngine.callsOf( engineCall );
		// Returns the newest call because earlier ones from the same run stay in the record; an
		// empty record throws.
		return calls.get( calls.size() - 1 );
	}

	@Test
	public void tokenPlainMessageAndRetract() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		NSCFirebaseMessagingService fcm = Robolectric.setupService( NSCFirebaseMessagingService.class );
		NotificationManager nm = (NotificationManager) activity.getSystemService( Context.NOTIFICATION_SERVICE );

		fcm.onNewToken( "tok-1" );
		assertEquals( "tok-1", Prefs.GetPushToken( activity ) );
		assertEquals( "MainWndSetPushToken(tok-1)", last( "MainWndSetPushToken" ) );

		fcm.onMessageReceived( push( "msg", "Front door opened", "cid", "Home", "pw", "secret" ) );
		// The plain message's notification is expected under id 1.
		Notification n = shadowOf( nm ).getNotification( 1 );
		assertEquals( "Front door opened", n.extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( "Home", n.extras.getString( Notification.EXTRA_TITLE ) );

		// Tapping it brings the viewer to the front with the push's fields: it connects to the controller.
		n.contentIntent.send();
		Intent open = shadowOf( activity.getApplication() ).getNextStartedActivity();
		assertEquals( GViewerActivity.class.getName(), open.getComponent().getClassName() );
		// The started intent is only recorded, so it is delivered here to the running activity as
		// a new intent.
		AppRun.controller.newIntent( open );
		// The push's cid and pw fields appear as the second and third arguments; the last argument
		// is empty for this push.
		assertEquals( "MainWndSetDirective(1, Home, secret, )", last( "MainWndSetDirective" ) );

		fcm.onMessageReceived( push( "msg", "Alarm", "cid", "Home" ) );
		fcm.onMessageReceived( push( "act", "Retract" ) );
		// Nothing is left after the retract, including the Alarm notification posted just before
		// it.
		assertEquals( 0, shadowOf( nm ).size() );
	}
}
