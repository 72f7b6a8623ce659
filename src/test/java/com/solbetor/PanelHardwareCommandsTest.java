/*
 * Hands HLMessages to the app through CommandMessages.hand and checks that each panel hardware
 * command reaches its device shadow. A controller is saved in Prefs first, so the id command has
 * an entry to rename, and Prefs is read again afterwards to see what was written. ALSA commands
 * are collected as shell strings, LED and siren messages must reach neither the engine nor the
 * GPIO pins, and one command reboots.
 */
package com.solbetor;

import android.content.Context;
import android.os.PowerManager;

import baseapp.Prefs;
import baseapp.communication.HLMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowCAlsaInterface;
import standin.ShadowGPIOService;
import standin.ShadowTSClientEngine;

import static com.solbetor.CommandMessages.hand;
import static com.solbetor.CommandMessages.msg;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the panel hardware commands, as the current build handles them. */
@RunWith( RobolectricTestRunner.class )
public class PanelHardwareCommandsTest
{
	@Test
	public void panelHardwareCommandsReachTheirDevices() throws Exception
	{
		AppRun.launch();
		Context app = RuntimeEnvironment.getApplication();
		Prefs before = new Prefs();
		before.Read( app );
		// At least one controller must exist, because the id message replaces the first
		// controller's name.
		before.AddController( "Home", "pw", true, false, false );
		before.Write( app );

		// The controller's id: its system name replaces the first controller's, with hash and device name.
		HLMessage id = msg( 21212 );
		for( String s : new String[]{ "HomeSystem", "a1b2c3", "Kitchen Panel" } ) id.putString( s );
		hand( id );
		Prefs kept = new Prefs();
		kept.Read( app );
		assertEquals( "HomeSystem a1b2c3 Kitchen Panel", kept.ControllerDefs( 0 ) + " " + kept.m_szSecurityHash + " " + kept.m_szDeviceName );

		// ALSA registers: one root shell command each, in order (a count of 0 sets none).
		ShadowCAlsaInterface.commands.clear();
		// A count of 2, then register and value pairs; 0x1234 shows up as 4660, its decimal form,
		// in the command.
		hand( msg( 20180, 2, 10, 0x1234, 11, 5 ) );
		// With a count of 0, the pair after it is ignored, so no third command is recorded.
		hand( msg( 20180, 0, 12, 6 ) );
		assertEquals( "[alsa_amixer cset iface=MIXER,name=\"Register Control\",index=0 10,4660, "
				+ "alsa_amixer cset iface=MIXER,name=\"Register Control\",index=0 11,5]", ShadowCAlsaInterface.commands.toString() );

		// LED and siren: this build's handlers are empty, so neither the engine nor a GPIO pin hears of them.
		ShadowTSClientEngine.calls.clear();
		// The pin levels are captured first, so the assertion shows they did not change.
		String pins = ShadowGPIOService.levels.toString();
		hand( msg( 21214, 1 ) );
		hand( msg( 21216, 1, 3 ) );
		assertEquals( "[] " + pins, ShadowTSClientEngine.calls + " " + ShadowGPIOService.levels );

		hand( msg( 21213 ) );
		// Message 21213 must reboot the device exactly once.
		assertEquals( 1, shadowOf( (PowerManager) app.getSystemService( Context.POWER_SERVICE ) ).getTimesRebooted() );
	}
}
