package com.solbetor;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import baseapp.Prefs;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

import standin.ShadowTSClientEngine;
import variant.gcm.NSCFirebaseMessagingService;
import variant.presence.NiceBLEService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: BLE presence: an MFA push starts ranging; the beacons seen are reported to their controllers. */
@RunWith( RobolectricTestRunner.class )
public class BlePresenceTest
{
	static Beacon beacon( String controller, int tablet, int rssi )
	{
		return new Beacon.Builder().setId1( "0000122a-0000-1000-8000-00805f9b34fb" ).setId2( String.valueOf( ShadowTSClientEngine.hash16( controller ) ) )
				.setId3( String.valueOf( tablet ) ).setRssi( rssi ).setTxPower( -59 ).build();
	}

	@Test
	public void rangedBeaconsAreReportedOnePerController() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Prefs prefs = new Prefs();
		prefs.Read( app );
		prefs.AddController( "Home", "pw1", true, false, false );
		prefs.AddController( "Cabin", "pw2", true, false, false );
		prefs.Write( app );
		// Launching grants all permissions, which the MFA branch needs before it starts the
		// service.
		AppRun.launch();

		Robolectric.setupService( NSCFirebaseMessagingService.class ).onMessageReceived( PushMessageTest.push( "msg", "Confirm your sign-in", "act", "MFA" ) );
		// The push's Intent is taken back from the shadow application, since no real service is
		// started.
		Intent started = shadowOf( app ).getNextStartedService();
		assertEquals( NiceBLEService.class.getName(), started.getComponent().getClassName() );
		// Flags 0 and start id 1 stand for a first plain start.
		ServiceController<NiceBLEService> ble = Robolectric.buildService( NiceBLEService.class, started ).create().startCommand( 0, 1 );

		// AltBeacon's ranging callback, as the library makes it for the region being ranged.
		BeaconManager manager = BeaconManager.getInstanceForApplication( app );
		List<Beacon> seen = Arrays.asList( beacon( "Home", 101, -60 ), beacon( "Cabin", 102, -75 ), beacon( "Home", 103, -80 ) );
		// Every notifier gets the same list; the region object is built anew, with no id fields
		// set.
		for( RangeNotifier n : manager.getRangingNotifiers() ) n.didRangeBeaconsInRegion( seen, new Region( "Nice iBeacon", null, null, null ) );

		// One event per controller: Home's two beacons together (grouped by name, which the engine returns anew for each beacon).
		List<String> events = ShadowTSClientEngine.callsOf( "SendControllerBeaconListEvent" );
		// The device's ANDROID_ID is the second argument of every event.
		String androidId = Settings.Secure.getString( app.getContentResolver(), Settings.Secure.ANDROID_ID );
		assertEquals( 2, events.size() );
		// Home comes first, and its event opens with the beacon first seen for it, tablet 101.
		assertTrue( events.get( 0 ).startsWith( "SendControllerBeaconListEvent(Home, " + androidId + ", {\"Beacons\":[{\"TabletHash\":\"101\"" ) );
		assertTrue( events.get( 0 ).contains( "{\"TabletHash\":\"103\"" ) );
		assertTrue( events.get( 1 ).startsWith( "SendControllerBeaconListEvent(Cabin, " + androidId + ", {\"Beacons\":[{\"TabletHash\":\"102\"" ) );
		// Tablet 101 is within 2 m: the service stops.
		assertTrue( shadowOf( ble.get() ).isStoppedBySelf() );
	}
}
