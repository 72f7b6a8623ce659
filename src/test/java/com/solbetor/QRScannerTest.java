/*
 * Prepares a host with ML Kit initialised and one back camera, then asks the viewer through the
 * StartQRScanner callback for a scanner at a given rectangle. It checks the scanner's placement
 * and that the screen is kept on. It then drives the preview surface callbacks so the camera
 * opens, hands one frame to the scanner, and waits for the decoder's failure to arrive at the
 * default uncaught exception handler. Finally, StopQRScanner must remove the scanner's views and
 * clear the keep-on flag.
 */
package com.solbetor;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import baseapp.GViewerActivity;

import com.google.mlkit.common.internal.MlKitInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ML Kit's barcode decoder is native Android code (libbarhopper_v3) that can't run on the JVM: the job is
 * followed up to it, where loading the decoder fails on ML Kit's worker thread.
 */
@RunWith( RobolectricTestRunner.class )
public class QRScannerTest
{
	@Test
	public void scannerShowsThePreviewAndHandsFramesToTheDecoder() throws Exception
	{
		// The host: ML Kit's init provider runs at process start, a back camera.
		Robolectric.setupContentProvider( MlKitInitProvider.class, "com.solbetor.mlkitinitprovider" );
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0, which the scanner is later checked to have opened.
		ShadowCamera.addCameraInfo( 0, info );
		GViewerActivity a = AppRun.launch();
		CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
		// The legacy Camera info and a camera2 entry are both registered, and the sensor
		// orientation is set on the camera2 characteristics.
		shadowOf( chars ).set( CameraCharacteristics.SENSOR_ORIENTATION, 90 );
		shadowOf( (CameraManager) a.getSystemService( Context.CAMERA_SERVICE ) ).addCamera( "0", chars );

		// The layout checks below show 20 and 40 as the left and top and 200 as the width; the
		// call returns 1.
		assertEquals( 1, AppRun.callback( "StartQRScanner", 9, 20, 40, 200, 200 ) );
		// The scanner is added on the main looper, so the looper must be idled before the view
		// tree is read.
		shadowOf( Looper.getMainLooper() ).idle();
		ViewGroup content = a.findViewById( android.R.id.content );
		// The scanner is the first child of the last view added to the content, and its second
		// child is an ImageView.
		ViewGroup scanner = (ViewGroup) ((ViewGroup) content.getChildAt( content.getChildCount() - 1 )).getChildAt( 0 );
		assertEquals( 20, scanner.getLeft() );
		assertEquals( 40, scanner.getTop() );
		assertEquals( 200, scanner.getWidth() );
		assertTrue( scanner.getChildAt( 1 ) instanceof ImageView );
		assertTrue( (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 );

		// The preview surface comes up, the camera delivers a frame: it reaches ML Kit's native decoder.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf( (SurfaceView) scanner.getChildAt( 0 ) ).getFakeSurfaceHolder();
		// The fake holder fires no callbacks by itself, so created and changed are called by hand;
		// the camera opens in response.
		for( SurfaceHolder.Callback cb : holder.getCallbacks() ) cb.surfaceCreated( holder );
		for( SurfaceHolder.Callback cb : holder.getCallbacks() ) cb.surfaceChanged( holder, 0, 200, 200 );
		assertEquals( 0, ShadowCamera.getLastOpenedCameraId() );
		// Bounded at 4; add throws on a fifth report.
		BlockingQueue<Throwable> decoder = new ArrayBlockingQueue<>( 4 );
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The decoder runs on ML Kit's own thread, so only the process-wide handler can catch its
		// error; the finally block restores the previous handler.
		Thread.setDefaultUncaughtExceptionHandler( ( t, e ) -> decoder.add( e ) );
		try
		{
			((Camera.PreviewCallback) scanner).onPreviewFrame( new byte[640 * 480 * 3 / 2], null );
			// Waits up to 20 seconds; a null result fails the instanceof check below.
			Throwable stop = decoder.poll( 20, TimeUnit.SECONDS );
			assertTrue( stop instanceof UnsatisfiedLinkError && stop.getMessage().contains( "barhopper" ) );
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler( before );
		}

		AppRun.callback( "StopQRScanner" );
		// Stopping empties the scanner group that the test still holds.
		assertEquals( 0, scanner.getChildCount() );
		assertEquals( 0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}
}
