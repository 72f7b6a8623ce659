package com.solbetor;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import baseapp.GViewerActivity;
import baseapp.graphics.RTSPServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.ShadowGPIOService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solbetor.AppRun.callback;
import static standin.ShadowTSClientEngine.callsOf;

/** Job 8: the engine starts the camera on one of its profiles and gets the preview's frames. */
@RunWith( RobolectricTestRunner.class )
public class CameraTest
{
	@Test
	public void engineStartsTheCameraGetsItsFramesAndStopsIt() throws Exception
	{
		// The host: a TP7 panel with one camera (Robolectric's camera previews 320x240 and 640x480).
		ShadowCamera.addCameraInfo( 0, new Camera.CameraInfo() );
		// The profiles are read from the camera once per run; drop what an earlier launch without a camera left.
		ReflectionHelpers.setStaticField( RTSPServer.class, "m_pProfiles", null );
		AppRun.platform( "TP7" );
		GViewerActivity activity = AppRun.launch();

		// TP7 has an H.264 (2) and an H.263 (3) profile per size: profile 0 is H.264 at 320x240.
		assertEquals( 2, callback( "VideoEncodeFormat", 0 ) );
		assertEquals( 320 << 16 | 240, callback( "VideoEncodeResolution", 0 ) );
		callback( "SetSystemVarInt", 1008, 0 );		// camera not disabled
		assertEquals( 0, callback( "StartCamera", 9 ) );	// no such profile
		assertEquals( 1, callback( "StartCamera", 0 ) );
		ShadowLooper.idleMainLooper();
		ViewGroup preview = (ViewGroup) find( activity.getWindow().getDecorView(), "CameraPreview" );
		assertEquals( View.VISIBLE, preview.getVisibility() );

		// The host creates the preview's surface, then hands a frame to the preview callback.
		SurfaceView surface = (SurfaceView) preview.getChildAt( 0 );
		for( SurfaceHolder.Callback c : shadowOf( surface ).getFakeSurfaceHolder().getCallbacks() )
		{
			c.surfaceCreated( surface.getHolder() );
			c.surfaceChanged( surface.getHolder(), PixelFormat.RGBA_8888, 96, 72 );
		}
		Camera camera = ReflectionHelpers.getField( preview, "mCamera" );
		shadowOf( camera ).invokePreviewCallback( new byte[320 * 240 * 3 / 2] );
		assertEquals( List.of( "ProcessCameraImage(byte[115200], 320, 240, 0, 2)" ), callsOf( "ProcessCameraImage" ) );

		// The camera LED blinks from a timer: yellow (pins 96 and 97 high) first.
		callback( "NotifyCameraActive", 1 );
		for( int i = 0; i < 200 && ShadowGPIOService.levels.get( 97 ) != 1; i++ ) Thread.sleep( 10 );
		assertEquals( 1, (int) ShadowGPIOService.levels.get( 96 ) );

		callback( "StopCamera" );
		ShadowLooper.idleMainLooper();
		assertTrue( shadowOf( camera ).isReleased() );
		assertEquals( 0, preview.getChildCount() );
		assertEquals( 0, (int) ShadowGPIOService.levels.get( 96 ) );
		assertEquals( 0, (int) ShadowGPIOService.levels.get( 97 ) );
	}

	@Test
	public void aPhonesPreviewTurnsByTheFrontCamerasOwnMountingAtEveryRotation() throws Exception
	{
		// A phone whose front camera, mounted at 90, is camera 0; camera 1 faces back, mounted at 270.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 90;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 270;
		ShadowCamera.addCameraInfo( 0, front );
		ShadowCamera.addCameraInfo( 1, back );
		ReflectionHelpers.setStaticField( RTSPServer.class, "m_pProfiles", null );
		GViewerActivity activity = AppRun.launch();
		callback( "SetSystemVarInt", 1008, 0 );
		assertEquals( 1, callback( "StartCamera", 0 ) );
		ShadowLooper.idleMainLooper();
		ViewGroup preview = (ViewGroup) find( activity.getWindow().getDecorView(), "CameraPreview" );
		SurfaceView surface = (SurfaceView) preview.getChildAt( 0 );
		for( SurfaceHolder.Callback c : shadowOf( surface ).getFakeSurfaceHolder().getCallbacks() )
		{
			c.surfaceCreated( surface.getHolder() );
			c.surfaceChanged( surface.getHolder(), PixelFormat.RGBA_8888, 96, 72 );
		}
		Camera camera = ReflectionHelpers.getField( preview, "mCamera" );
		// Upright: 90, flipped by 180 for the front camera's mounting.
		assertEquals( 270, shadowOf( camera ).getDisplayOrientation() );

		// Turned a quarter: the next frame restarts the preview at 0, flipped the same way.
		front.orientation = 90;		// Robolectric's camera writes its display orientation into its info
		shadowOf( activity.getWindowManager().getDefaultDisplay() ).setRotation( Surface.ROTATION_90 );
		shadowOf( camera ).invokePreviewCallback( new byte[320 * 240 * 3 / 2] );
		assertEquals( 180, shadowOf( camera ).getDisplayOrientation() );
	}

	static View find( View v, String className )
	{
		if( v.getClass().getSimpleName().equals( className ) ) return v;
		if( v instanceof ViewGroup )
			for( int i = 0; i < ((ViewGroup) v).getChildCount(); i++ )
			{
				View found = find( ((ViewGroup) v).getChildAt( i ), className );
				if( found != null ) return found;
			}
		return null;
	}
}
