/*
 * Runs the viewer as a TP7 panel and checks two panel features. The LED controller is expected to
 * be an ITP7LEDController driving pins 96 and 97: voice detection state 2 lights red, an active
 * camera blinks between yellow and red on a timer thread, and turning both off returns the pins to
 * off. A power key press with a large repeat count shows an options dialog whose items configure
 * the panel, reboot or cancel. The platform type and the ScreenManager instance are static, so
 * they are reset after each test.
 */
package com.solbetor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import baseapp.GViewerActivity;
import baseapp.controller.ScreenManager;
import baseapp.system.ITP7LEDController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

import standin.ShadowGPIOService;

import static com.solbetor.AppRun.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26 on a TP7 panel build: the LED on the GPIO pins, and the options dialog of a long power press. */
@RunWith( RobolectricTestRunner.class )
public class PanelLedTest
{
	// Pin 96 and pin 97, as the controller drives them for each colour.
	static final Map<Integer, Integer> OFF = Map.of( 96, 0, 97, 0 ), RED = Map.of( 96, 1, 97, 0 ), YELLOW = Map.of( 96, 1, 97, 1 );

	@After
	public void phoneAgain()
	{
		// Both statics outlive a test; resetting them keeps the next test on the default platform
		// with a fresh ScreenManager.
		GConnectActivity.s_iPlatformType = GConnectActivity.PLATFORM_TYPE_DEFAULT;
		ScreenManager.g_pInstance = null;
	}

	@Test
	public void micLightsRedAndCameraBlinksYellowThenRed() throws Exception
	{
		// The platform is set before launch, so launch picks the TP7 LED controller.
		AppRun.platform( "TP7" );
		// Cleared so the OFF check sees only levels set by this launch.
		ShadowGPIOService.levels.clear();
		AppRun.launch();
		assertTrue( GViewerActivity.getLEDController() instanceof ITP7LEDController );
		assertEquals( OFF, ShadowGPIOService.levels );

		callback( "SetVoiceDetectionState", 2 );		// recording
		assertEquals( RED, ShadowGPIOService.levels );
		callback( "NotifyCameraActive", 1 );
		// The blink alternates, so yellow is awaited first and then red.
		await( YELLOW );
		await( RED );
		callback( "NotifyCameraActive", 0 );
		// With the camera off, the LED returns to steady red while voice detection is still on.
		assertEquals( RED, ShadowGPIOService.levels );
		callback( "SetVoiceDetectionState", 0 );
		assertEquals( OFF, ShadowGPIOService.levels );
	}

	@Test
	public void longPowerPressOffersConfigureRebootCancel() throws Exception
	{
		AppRun.platform( "TP7" );
		GViewerActivity activity = AppRun.launch();
		// A repeat count of 0 is a short press and shows no dialog.
		power( activity, 0 );
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );

		AlertDialog cancelled = power( activity, 40 );
		assertEquals( "TP7 Options", shadowOf( cancelled ).getTitle() );
		assertEquals( "[Configure Panel, Reboot, Cancel]", Arrays.toString( shadowOf( cancelled ).getItems() ) );
		// Item 2 is Cancel; it dismisses the dialog without rebooting.
		shadowOf( cancelled ).clickOnItem( 2 );
		assertFalse( cancelled.isShowing() );

		AlertDialog reboot = power( activity, 40 );
		// Each long press builds a new dialog rather than showing the old one again.
		assertNotSame( cancelled, reboot );
		shadowOf( reboot ).clickOnItem( 1 );
		assertEquals( 1, shadowOf( (PowerManager) activity.getSystemService( Context.POWER_SERVICE ) ).getTimesRebooted() );

		// A new launch gives a fresh activity for the Configure Panel choice.
		activity = AppRun.launch();
		shadowOf( power( activity, 40 ) ).clickOnItem( 0 );
		// Configure Panel sets both launch flags in the default shared preferences, moves the
		// connect state to exit to the panel, and finishes the activity.
		assertTrue( PreferenceManager.getDefaultSharedPreferences( activity ).getBoolean( "pref_first_time_launch_key", false ) );
		assertTrue( PreferenceManager.getDefaultSharedPreferences( activity ).getBoolean( "pref_gviewer_launched_key", false ) );
		assertEquals( GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_EXIT_TO_PANEL, GConnectActivity.g_eState );
		assertTrue( activity.isFinishing() );
	}

	/** The blink timer runs on its own thread: waits up to 2 s for the pins to show the colour. */
	static void await( Map<Integer, Integer> colour ) throws InterruptedException
	{
		// 40 polls of 50 ms give the 2 s limit; the loop stops as soon as the levels match, and
		// the single assertion afterwards reports a timeout.
		for( int i = 0; i < 40 && !colour.equals( ShadowGPIOService.levels ); i++ ) Thread.sleep( 50 );
		assertEquals( colour, ShadowGPIOService.levels );
	}

	/** The power key held down, as the panel reports it with its repeat count; returns the dialog shown last. */
	static AlertDialog power( GViewerActivity activity, int iRepeat )
	{
		// The down time is 0 and the event time is repeat × 50 ms, so a repeat of 40 gives 2000
		// ms; the repeat count is also passed as the event's repeat.
		activity.dispatchKeyEvent( new KeyEvent( 0, iRepeat * 50, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, iRepeat ) );
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
