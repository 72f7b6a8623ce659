/*
 * Runs presence end to end without Play services. The engine's geofence list is seeded, presence
 * is switched on through system variable 1017, and the started NiceGeofenceService is created and
 * given its start command by hand. The test then stands in for Play services by sending the
 * service's existing PendingIntent with the extras a transition carries, and checks that the
 * controller is told through SendControllerGeofenceEvent. A boot broadcast must start the service
 * again, and switching 1017 off must stop it and take it out of the foreground. The steps share
 * the service controller and the engine's recorded calls, so they must run in this order.
 */
package com.solbetor;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import baseapp.GViewerActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import standin.ShadowTSClientEngine;
import variant.presence.GeofenceBroadcastReceiver;
import variant.presence.NiceGeofenceService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: geofence presence, switched on and off by the controller, reported back on a transition, restarted on boot. */
@RunWith( RobolectricTestRunner.class )
public class GeofencePresenceTest
{
	@Test
	public void presenceReportsGeofenceTransitions() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		Application app = activity.getApplication();
		// The engine's geofence list: fence 3 of controller Home.
		ShadowTSClientEngine.geofences.put( "Home", new LinkedHashMap<>() );
		// The entry holds fence name, latitude, longitude and radius; it is seeded before presence
		// starts, because the started service is expected to register fence Home|3.
		ShadowTSClientEngine.geofences.get( "Home" ).put( 3, new Object[]{ "Garage", 47.5, 8.7, 150f } );

		// Android creates the service the app starts and hands its binder to the app's connection.
		ServiceController<NiceGeofenceService> presence = Robolectric.buildService( NiceGeofenceService.class );
		// The binder is registered for this exact intent, so the app's bindService with that
		// intent connects to the controlled service.
		shadowOf( app ).setComponentNameAndServiceForBindServiceForIntent( new Intent( app, NiceGeofenceService.class ),
				new ComponentName( app, NiceGeofenceService.class ), presence.get().onBind( null ) );
		// The controller switches presence on (1017).
		AppRun.callback( "SetSystemVarInt", 1017, 1 );
		Intent started = shadowOf( app ).getNextStartedService();
		assertEquals( NiceGeofenceService.class.getName(), started.getComponent().getClassName() );
		// create() runs only now, after get() supplied the binder above, so the bound instance is
		// the same one that is created and started.
		presence.withIntent( started ).create().startCommand( 0, 1 );
		shadowOf( Looper.getMainLooper() ).idle();

		// The service handed fence "Home|3" and its PendingIntent to the GeofencingClient, where Play services
		// (missing here) take over. They fire that PendingIntent on a transition, with the event in its extras.
		PendingIntent onTransition = PendingIntent.getBroadcast( app, 0, new Intent( app, GeofenceBroadcastReceiver.class ), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE );
		Geofence fence = new Geofence.Builder().setRequestId( "Home|3" ).setCircularRegion( 47.5, 8.7, 150f )
				.setExpirationDuration( Geofence.NEVER_EXPIRE ).setTransitionTypes( Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT ).build();
		// The geofence list extra holds each fence as its SafeParcelable bytes, wrapped in an
		// ArrayList so that putExtra takes it as Serializable.
		ArrayList<byte[]> fences = new ArrayList<>( Arrays.asList( SafeParcelableSerializer.serializeToBytes( (SafeParcelable) fence ) ) );
		onTransition.send( app, 0, new Intent().putExtra( "com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER )
				.putExtra( "com.google.android.location.intent.extra.geofence_list", fences ) );
		shadowOf( Looper.getMainLooper() ).idle();
		String androidId = Settings.Secure.getString( app.getContentResolver(), Settings.Secure.ANDROID_ID );
		// The event names controller Home and fence 3, taken from the request id, and identifies
		// this device by its ANDROID_ID; 2191 is the value expected for this ENTER transition.
		assertEquals( Arrays.asList( "SendControllerGeofenceEvent(Home, " + androidId + ", 2191, 3)" ), ShadowTSClientEngine.callsOf( "SendControllerGeofenceEvent" ) );

		// On boot, ElanPresenceReceiver starts presence again; the services started before are forgotten first.
		shadowOf( app ).clearStartedServices();
		app.sendBroadcast( new Intent( Intent.ACTION_BOOT_COMPLETED ) );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( NiceGeofenceService.class.getName(), shadowOf( app ).getNextStartedService().getComponent().getClassName() );

		// Switched off, the service leaves the foreground and stops.
		AppRun.callback( "SetSystemVarInt", 1017, 0 );
		// Stopping must both stop the service itself and drop its foreground state.
		assertTrue( shadowOf( presence.get() ).isStoppedBySelf() );
		assertTrue( shadowOf( presence.get() ).isForegroundStopped() );
	}
}
