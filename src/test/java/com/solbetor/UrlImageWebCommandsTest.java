package com.solbetor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import baseapp.GViewerActivity;
import baseapp.WebViewOverlay;
import baseapp.communication.HLMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static com.solbetor.CommandMessages.hand;
import static com.solbetor.CommandMessages.msg;
import static com.solbetor.CommandMessages.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: open a URL, pick an image for the controller, and the web overlay. */
@RunWith( RobolectricTestRunner.class )
public class UrlImageWebCommandsTest
{
	/** The picker's side: the files it offers, each with its display name and size, as a document provider does. */
	public static class PickedFiles extends ContentProvider
	{
		/**
		 * The URI's last path segment names a file in this directory.
		 */
		static File dir() { return RuntimeEnvironment.getApplication().getExternalCacheDir(); }

		@Override public boolean onCreate() { return true; }
		/**
		 * Answers any query with one row, holding the file's name and its length in bytes; a
		 * missing file reports length 0.
		 */
		@Override public Cursor query( Uri uri, String[] p, String s, String[] a, String o )
		{
			File f = new File( dir(), uri.getLastPathSegment() );
			MatrixCursor c = new MatrixCursor( new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE } );
			c.addRow( new Object[]{ f.getName(), f.length() } );
			return c;
		}
		@Override public ParcelFileDescriptor openFile( Uri uri, String mode ) throws java.io.FileNotFoundException
		{
			// The file is opened read-only; a missing file throws FileNotFoundException.
			return ParcelFileDescriptor.open( new File( dir(), uri.getLastPathSegment() ), ParcelFileDescriptor.MODE_READ_ONLY );
		}
		/**
		 * Every file claims image/jpeg, whatever its name.
		 */
		@Override public String getType( Uri uri ) { return "image/jpeg"; }
		/**
		 * The provider is read-only: inserts, deletes and updates change nothing.
		 */
		@Override public Uri insert( Uri uri, ContentValues v ) { return null; }
		@Override public int delete( Uri uri, String s, String[] a ) { return 0; }
		@Override public int update( Uri uri, ContentValues v, String s, String[] a ) { return 0; }
	}

	/**
	 * 100 ms of looper time lets the posted overlay work run.
	 */
	static void idle() { shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) ); }

	static HLMessage pick( int surface, String expectedExtension )
	{
		// Message 21205 for the given surface is followed by four strings; the tests vary only the
		// last one, the expected extension.
		HLMessage m = msg( 21205, surface );
		for( String s : new String[]{ "photo", "Pick", "", expectedExtension } ) m.putString( s );
		return m;
	}

	@Test
	public void urlOpensImageIsPickedAndWebOverlayShows() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		ShadowActivity host = shadowOf( activity );

		HLMessage url = msg( 20226 );
		url.putString( "https://example.com/help" );
		hand( url );
		// The URL opens in a started activity, so the next started intent carries it as its data.
		Intent view = host.getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, view.getAction() );
		assertEquals( "https://example.com/help", view.getDataString() );

		// The picker offers a photo; the controller asked for a jpg, so the file goes to it.
		Robolectric.setupContentProvider( PickedFiles.class, "picker" );
		File photo = new File( PickedFiles.dir(), "garden.jpg" );
		try( FileOutputStream out = new FileOutputStream( photo ) )
		{
			// This writes a real 4×4 JPEG, so the bytes compared later are exactly what compress
			// wrote.
			Bitmap.createBitmap( 4, 4, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		byte[] jpeg = Files.readAllBytes( photo.toPath() );
		// Asks for upper-case JPG while the file ends in .jpg; the flag 1 below shows that the
		// match ignores case.
		hand( pick( 12, "JPG" ) );
		ShadowActivity.IntentForResult chooser = host.getNextStartedActivityForResult();
		// The request goes out as a chooser started for a result under LAUNCH_FILE_OPEN; the
		// GET_CONTENT intent it wraps asks for image/jpeg.
		assertEquals( GViewerActivity.LAUNCH_FILE_OPEN, chooser.requestCode );
		Intent getContent = chooser.intent.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_GET_CONTENT + " image/jpeg", getContent.getAction() + " " + getContent.getType() );
		host.receiveResult( chooser.intent, Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://picker/garden.jpg" ) ) );
		// The fields are read in the order written: surface, base name, extension, accept flag,
		// byte count, then the bytes.
		HLMessage ready = sent( 20236 ).get( 0 );
		assertEquals( 12, ready.getInt() );
		assertEquals( "garden", ready.getString() );
		assertEquals( "jpg", ready.getString() );
		assertEquals( 1, ready.getByte() );
		assertEquals( jpeg.length, ready.getInt() );
		byte[] got = new byte[jpeg.length];
		ready.getByteArray( got, jpeg.length );
		assertArrayEquals( jpeg, got );

		// Another pick where a png was asked for: only the name goes back.
		hand( pick( 13, "png" ) );
		host.receiveResult( host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://picker/garden.jpg" ) ) );
		// Same file, but png was asked for, so the flag is 0 and nothing after it is read.
		HLMessage refused = sent( 20236 ).get( 1 );
		assertEquals( 13, refused.getInt() );
		assertEquals( "garden", refused.getString() );
		assertEquals( "jpg", refused.getString() );
		assertEquals( 0, refused.getByte() );

		// Web control: view type 0 is the overlay with its page (type 1 is not handled: nothing shows).
		hand( web( 1, "https://example.com/other" ) );
		idle();
		// Type 1 adds no overlay anywhere in the decor view tree.
		assertNull( find( activity.getWindow().getDecorView() ) );
		hand( web( 0, "https://example.com/cam" ) );
		idle();
		WebViewOverlay overlay = find( activity.getWindow().getDecorView() );
		assertEquals( View.VISIBLE, overlay.getVisibility() );
		// The overlay's WebView has loaded the page named in the message.
		assertEquals( "https://example.com/cam", shadowOf( overlay.m_pWebView ).getLastLoadedUrl() );
	}

	@Test
	public void pickedNamesSplitAtTheLastDotAndTooLargeFilesStayBehind() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		ShadowActivity host = shadowOf( activity );
		Robolectric.setupContentProvider( PickedFiles.class, "picker" );
		// Each row holds the file name, the expected base and the expected extension; ab has no
		// dot, so its extension is empty.
		String[][] files = { { "garden.jpeg", "garden", "jpeg" }, { "ab", "ab", "" }, { "huge.jpeg", "huge", "jpeg" } };
		for( String[] f : files )
		{
			try( FileOutputStream out = new FileOutputStream( new File( PickedFiles.dir(), f[0] ) ) )
			{
				// huge gets 1000001 bytes, just over a million, and is refused though its
				// extension matches; the other files get 10 bytes.
				out.write( new byte[f[0].startsWith( "huge" ) ? 1000001 : 10] );
			}
			hand( pick( 14, "jpeg" ) );
			host.receiveResult( host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://picker/" + f[0] ) ) );
			// Takes the newest 20236 answer, since the list grows by one per pick.
			HLMessage answer = sent( 20236 ).get( sent( 20236 ).size() - 1 );
			assertEquals( 14, answer.getInt() );
			assertEquals( f[1], answer.getString() );
			assertEquals( f[2], answer.getString() );
			// Only garden.jpeg is accepted: ab lacks the jpeg extension and huge is too large.
			assertEquals( f[0].equals( "garden.jpeg" ) ? 1 : 0, answer.getByte() );
		}
	}

	/** View type, two rects (the overlay's place first), the page, the duration and two ids. */
	static HLMessage web( int type, String url )
	{
		// The overlay's rectangle is 20, 30, 400, 300, and the second rectangle is all zeros.
		HLMessage m = msg( 20189, type, 20, 30, 400, 300, 0, 0, 0, 0 );
		m.putString( url );
		// Duration 0, then ids 1 and 2.
		m.putInt( 0 ); m.putInt( 1 ); m.putInt( 2 );
		return m;
	}

	static WebViewOverlay find( View v )
	{
		// Depth-first search of the view tree that returns the first overlay found, or null when
		// there is none.
		if( v instanceof WebViewOverlay ) return (WebViewOverlay) v;
		if( v instanceof android.view.ViewGroup )
			for( int i = 0; i < ( (android.view.ViewGroup) v ).getChildCount(); i++ )
			{
				WebViewOverlay o = find( ( (android.view.ViewGroup) v ).getChildAt( i ) );
				if( o != null ) return o;
			}
		return null;
	}
}
