/*
 * Follows one engine geofence from the engine's CreateGeofence callback to NiceGeofenceService and
 * back out through DestroyGeofence. The test plays the host: it exempts the app from battery
 * optimisation, registers the service's binder for binding, and delivers the start command itself
 * after system variable 1017 is set to 1. Creating the same fence twice must add it to the
 * engine's list and to the service's active list only once, under a request id of controller and
 * index joined by a bar. Destroying the fence empties both lists, and setting 1017 back to 0 stops
 * the service.
 */
package com.solbetor;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import variant.presence.GeofenceBroadcastReceiver;
import variant.presence.NiceGeofenceService;

import standin.ShadowTSClientEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solbetor.AppRun.callback;
import static standin.ShadowTSClientEngine.callsOf;

/** Job 11: the engine's geofences go through GcmManager to the bound NiceGeofenceService and back to its list. */
@RunWith( RobolectricTestRunner.class )
public class GeofenceCallbackTest
{
	@Test
	public void engineFenceIsMonitoredByThePresenceServiceThenRemoved() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AppRun.launch();
		// The host: the app is exempt from battery optimisation, and this is the service it binds.
		shadowOf( app.getSystemService( PowerManager.class ) ).setIgnoringBatteryOptimizations( app.getPackageName(), true );
		ServiceController<NiceGeofenceService> service = Robolectric.buildService( NiceGeofenceService.class ).create();
		// Binding to the service's component will receive the binder of the service created above.
		shadowOf( app ).setComponentNameAndServiceForBindService( new ComponentName( app, NiceGeofenceService.class ), service.get().onBind( null ) );
		// Presence on: GcmManager starts the service in the foreground and binds it.
		callback( "SetSystemVarInt", 1017, 1 );
		// Robolectric does not run started services, so the intent the app started is delivered to
		// the created service by hand.
		service.withIntent( shadowOf( app ).getNextStartedService() ).startCommand( 0, 1 );
		ShadowLooper.idleMainLooper();

		// Arguments: controller name and fence name as bytes, fence index 3, latitude, longitude
		// and radius.
		callback( "CreateGeofence", "Home".getBytes(), 3, "Front door".getBytes(), 45.5, -122.6, 150f );
		callback( "CreateGeofence", "Home".getBytes(), 3, "Front door".getBytes(), 45.5, -122.6, 150f );	// already active
		// The duplicate is ignored, so only one CtlrListAddGeofence reached the engine.
		assertEquals( 1, callsOf( "CtlrListAddGeofence" ).size() );
		assertEquals( "Front door", ShadowTSClientEngine.geofences.get( "Home" ).get( 3 )[0] );
		assertEquals( 1, service.get().m_ActiveGeofenceList.size() );
		// The request id joins controller name and index with a bar; the presence test turns
		// Home|3 back into controller Home and fence 3.
		assertEquals( "Home|3", service.get().m_ActiveGeofenceList.get( 0 ).getRequestId() );
		// Handed to Play services' GeofencingClient with a PendingIntent for GeofenceBroadcastReceiver; Play
		// services is not available here, so the fence goes no further.
		assertNotNull( PendingIntent.getBroadcast( app, 0, new Intent( app, GeofenceBroadcastReceiver.class ),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE ) );

		callback( "DestroyGeofence", "Home".getBytes(), 3 );
		assertTrue( ShadowTSClientEngine.geofences.get( "Home" ).isEmpty() );
		assertTrue( service.get().m_ActiveGeofenceList.isEmpty() );
		callback( "SetSystemVarInt", 1017, 0 );
		// Switching presence off must leave the service no longer running.
		assertFalse( NiceGeofenceService.isRunning() );
	}
}
