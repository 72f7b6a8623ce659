/*
 * Checks the download path the engine takes through the app's callbacks. GetDownloadFolder picks a
 * folder from a file-type string, the test writes a file there as the engine would, and
 * OnFileDownload hands the path back. The app is expected to queue a media scan and open a share
 * chooser wrapping an ACTION_SEND of the file. A path that does not exist must give no chooser.
 * Both callbacks take their string arguments as raw bytes.
 */
package com.solbetor;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import baseapp.GViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solbetor.AppRun.callback;

/** Job 12: the engine asks where to download, writes the file, and the app has it scanned and offers to share it. */
@RunWith( RobolectricTestRunner.class )
public class DownloadTest
{
	@Test
	public void downloadedClipIsScannedAndOfferedInTheShareSheet() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		// Clips go to the public Pictures folder, other files to the app's external files folder.
		String folder = (String) callback( "GetDownloadFolder", "MP4".getBytes() );
		assertEquals( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getPath(), folder );
		assertEquals( activity.getExternalFilesDir( null ).getPath(), callback( "GetDownloadFolder", "jpg".getBytes() ) );

		// The engine writes the clip there, then reports it.
		File clip = new File( folder, "clip.mp4" );
		// The Pictures folder may not exist yet in the test file system, so it is created before
		// writing.
		clip.getParentFile().mkdirs();
		// A short header is written only so the file exists and is not empty; its contents are
		// never checked.
		Files.write( clip.toPath(), new byte[]{ 0, 0, 0, 0x18, 'f', 't', 'y', 'p' } );
		callback( "OnFileDownload", clip.getPath().getBytes() );
		// The scan and the chooser are reached through the main looper, so it is idled before the
		// scanner's saved paths are read.
		ShadowLooper.idleMainLooper();
		assertTrue( ShadowMediaScannerConnection.getSavedPaths().contains( clip.getPath() ) );
		Intent chooser = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		assertEquals( "clip.mp4", chooser.getStringExtra( Intent.EXTRA_TITLE ) );
		Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, send.getAction() );
		assertEquals( "video/*", send.getType() );
		assertEquals( Uri.fromFile( clip ), send.getParcelableExtra( Intent.EXTRA_STREAM ) );

		// A file that is not there is not offered.
		callback( "OnFileDownload", new File( folder, "gone.mp4" ).getPath().getBytes() );
		ShadowLooper.idleMainLooper();
		// peek rather than get, and next may be null when nothing was started; only a chooser here
		// would fail the test.
		Intent next = shadowOf( activity ).peekNextStartedActivity();
		assertNotEquals( Intent.ACTION_CHOOSER, next == null ? null : next.getAction() );
	}
}
