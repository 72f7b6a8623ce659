/*
 * Follows the viewer's first-run permission chain. A launch without granted permissions requests
 * the basic set, and each granted answer leads to the next request. A rationale dialog comes
 * before each location step when the package manager says one should be shown. The answer helper
 * plays the host by granting and reporting the results. The tapOkOnRationale helper confirms the
 * dialog and runs the main looper, so the follow-up request exists before the test reads it.
 */
package com.solbetor;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import baseapp.GViewerActivity;
import baseapp.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class PermissionsTest
{
	/** The host grants what was asked, answers the activity, and gives back the next request. */
	private static ShadowActivity.PermissionsRequest answer( GViewerActivity a, ShadowActivity.PermissionsRequest req )
	{
		// Granting on the shadow application first keeps later permission checks in line with the
		// results reported to the activity.
		shadowOf( (Application) a.getApplicationContext() ).grantPermissions( req.requestedPermissions );
		int[] results = new int[req.requestedPermissions.length];
		Arrays.fill( results, PackageManager.PERMISSION_GRANTED );
		a.onRequestPermissionsResult( req.requestCode, req.requestedPermissions, results );
		// When the activity asks for nothing new, this is the same request object, which the final
		// assertSame relies on.
		return shadowOf( a ).getLastRequestedPermission();
	}

	/** The rationale dialog shown: its message, after the user taps OK. */
	private static String tapOkOnRationale()
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById( android.R.id.message )).getText().toString();
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		// The positive button's handler may post work; idling runs it so the next request is made
		// before it is read.
		shadowOf( Looper.getMainLooper() ).idle();
		return message;
	}

	@Test
	public void firstRunAsksBasicThenLocationThenBackgroundWithRationales() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		GViewerActivity a = AppRun.launchUngranted( app.getPackageManager().getLaunchIntentForPackage( "com.solbetor" ) );

		ShadowActivity.PermissionsRequest req = shadowOf( a ).getLastRequestedPermission();
		// The basic set uses code 100; the two location steps follow with 101 and 0.
		assertEquals( 100, req.requestCode );
		// Checked with containsAll, so the basic request may hold more than these three
		// permissions.
		assertTrue( Arrays.asList( req.requestedPermissions ).containsAll( Arrays.asList( Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS ) ) );
		// Asked once: the first run is kept.
		Prefs prefs = new Prefs();
		prefs.Read( a );
		// A Prefs read back from the activity shows that the first-run flag was set during the
		// launch.
		assertTrue( prefs.m_bPermissionsDone );

		// The user once refused location: its rationale comes before the location request.
		shadowOf( app.getPackageManager() ).setShouldShowRequestPermissionRationale( Manifest.permission.ACCESS_COARSE_LOCATION, true );
		shadowOf( app.getPackageManager() ).setShouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION, true );
		answer( a, req );
		assertEquals( a.getString( R.string.location_basic_permission_desc ), tapOkOnRationale() );
		req = shadowOf( a ).getLastRequestedPermission();
		assertEquals( 101, req.requestCode );
		assertArrayEquals( new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, req.requestedPermissions );

		shadowOf( app.getPackageManager() ).setShouldShowRequestPermissionRationale( Manifest.permission.ACCESS_BACKGROUND_LOCATION, true );
		answer( a, req );
		assertEquals( a.getString( R.string.location_background_permission_desc ), tapOkOnRationale() );
		req = shadowOf( a ).getLastRequestedPermission();
		// The background request uses code 0, unlike the 100 and 101 before it.
		assertEquals( 0, req.requestCode );
		assertArrayEquals( new String[]{ Manifest.permission.ACCESS_BACKGROUND_LOCATION }, req.requestedPermissions );

		// The chain ends there.
		assertSame( req, answer( a, req ) );
	}
}
