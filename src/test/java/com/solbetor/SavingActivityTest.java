/*
 * Serves a PNG from a local HttpServer and pushes an event message whose url points at it. The
 * test then waits until the download has produced the event notification and its group summary.
 * Firing the notification's first action starts SavingActivity with the image bytes as an extra.
 * The activity writes them to a directory under EXTERNAL_STORAGE and starts a chooser whose inner
 * intent shares that file. The deleteAll helper empties the directory beforehand, so exactly one
 * saved file is expected.
 */
package com.solbetor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import baseapp.GViewerActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import standin.ShadowTSClientEngine;
import variant.gcm.NSCFirebaseMessagingService;
import variant.startup_nav.SavingActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 and 25: an event push with a camera image, its notification, and SavingActivity saving the image. */
@RunWith( RobolectricTestRunner.class )
public class SavingActivityTest
{
	@Test
	public void eventImageIsNotifiedThenSavedAndShared() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		NotificationManager nm = (NotificationManager) activity.getSystemService( Context.NOTIFICATION_SERVICE );
		// The image comes from ShadowTSClientEngine's built-in set, so the bytes served and later
		// saved are known.
		byte[] png = ShadowTSClientEngine.builtInImages.get( 4 );
		// The controller's image server, on the loopback only.
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 1 );
		// The content length is sent with the headers, so the client reads exactly the PNG bytes.
		server.createContext( "/snap.png", ex -> { ex.sendResponseHeaders( 200, png.length ); ex.getResponseBody().write( png ); ex.close(); } );
		server.start();
		try
		{
			NSCFirebaseMessagingService fcm = Robolectric.setupService( NSCFirebaseMessagingService.class );
			fcm.onMessageReceived( PushMessageTest.push( "msg", "Motion at the front door", "cid", "Home", "pw", "secret",
					"url", "http://127.0.0.1:" + server.getAddress().getPort() + "/snap.png", "CMP", "sid=12&ts=1700000000&devicename=Front Door&cam=1" ) );
			// The download runs on AsyncTask's thread: wait for the event and its group summary (id 12).
			for( int i = 0; i < 100 && shadowOf( nm ).size() < 2; i++ )
			{
				shadowOf( Looper.getMainLooper() ).idle();
				Thread.sleep( 50 );
			}
		}
		finally
		{
			// Stopped in finally so that a failing wait does not leave the port bound.
			server.stop( 0 );
		}
		Notification event = null;
		// Keeps the last notification that is not a group summary; with the two expected, that is
		// the event.
		for( Notification n : shadowOf( nm ).getAllNotifications() ) if( !n.isGroupSummary() ) event = n;
		assertEquals( "Motion at the front door", event.extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( "Front Door", event.extras.getString( Notification.EXTRA_SUB_TEXT ) );
		assertEquals( "Save", event.actions[0].title.toString() );

		// Save: SavingActivity gets the image and writes it to EXTERNAL_STORAGE/ELAN, then offers to share it.
		File sdcard = new File( System.getenv( "EXTERNAL_STORAGE" ) );
		// Removed first so that leftovers from earlier runs cannot change the single-file count.
		deleteAll( new File( sdcard, "ELAN" ) );
		sdcard.mkdirs();
		event.actions[0].actionIntent.send();
		Intent save = shadowOf( activity.getApplication() ).getNextStartedActivity();
		assertEquals( SavingActivity.class.getName(), save.getComponent().getClassName() );
		// The started intent is only recorded, so the activity is built with it here. setup runs
		// create, start and resume, and the file is written during them.
		SavingActivity saving = Robolectric.buildActivity( SavingActivity.class, save ).setup().get();
		File[] saved = new File( sdcard, "ELAN" ).listFiles();
		assertEquals( 1, saved.length );
		// Compared with the intent's image extra, the bytes the activity was handed.
		assertArrayEquals( save.getByteArrayExtra( "image" ), Files.readAllBytes( saved[0].toPath() ) );
		// The share step is posted; idling runs it before the started activity is read.
		shadowOf( Looper.getMainLooper() ).idle();
		// The started intent is a chooser that wraps the share intent under EXTRA_INTENT.
		Intent share = shadowOf( saving ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Uri.fromFile( saved[0] ), share.getParcelableExtra( Intent.EXTRA_STREAM ) );
	}

	static void deleteAll( File f )
	{
		File[] children = f.listFiles();
		// Depth first: children go before their directory because File.delete fails on a non-empty
		// one. A missing file has null children, and its delete just returns false.
		if( children != null ) for( File c : children ) deleteAll( c );
		f.delete();
	}
}
