/*
 * Hands query messages to the session with CommandMessages.hand and reads the replies the session
 * sent back, each HLMessage read in the order its fields were written. The host is prepared before
 * each query with the data the reply is built from: Wi-Fi info, two codecs in the codec list, and
 * a last known GPS location. The test ends with a ping that moves the session's last ping time.
 */
package com.solbetor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import baseapp.communication.HLMessage;
import baseapp.controller.ClientSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import standin.ShadowTSClientEngine;

import static com.solbetor.CommandMessages.hand;
import static com.solbetor.CommandMessages.msg;
import static com.solbetor.CommandMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the controller's queries, answered to the engine with HLMessage.Send. */
@RunWith( RobolectricTestRunner.class )
public class QueryCommandsTest
{
	/**
	 * Builds a codec entry with one MIME type and a flexible YUV 420 colour format. The encoder
	 * flag is set on both the info and its capabilities so the two agree.
	 */
	static MediaCodecInfo codec( String name, boolean encoder, String mime )
	{
		MediaFormat f = new MediaFormat();
		f.setString( MediaFormat.KEY_MIME, mime );
		return MediaCodecInfoBuilder.newBuilder().setName( name ).setIsEncoder( encoder ).setCapabilities(
				MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat( f ).setIsEncoder( encoder )
						.setColorFormats( new int[]{ MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible } ).build() ).build();
	}

	/** The strings that follow, as 20224 lists them: a count, then that many names. */
	static List<String> list( HLMessage m )
	{
		List<String> out = new ArrayList<>();
		// Reads the count first and then exactly that many strings; a count of 0 gives an empty
		// list.
		for( int n = m.getInt(); n > 0; n-- ) out.add( m.getString() );
		return out;
	}

	@Test
	public void queriesAreAnsweredToTheEngine() throws Exception
	{
		AppRun.launch();
		Context app = RuntimeEnvironment.getApplication();

		hand( msg( 20190 ) );
		// sent returns the replies with a given id, and get(0) is the first of them.
		assertEquals( 1, sent( 20228 ).get( 0 ).getInt() );

		WifiManager wifi = (WifiManager) app.getSystemService( Context.WIFI_SERVICE );
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf( info ).setRssi( -61 );
		shadowOf( wifi ).setConnectionInfo( info );
		// Connection info and the enabled state are both set before the query; the reply is read
		// as 1 followed by the RSSI -61.
		wifi.setWifiEnabled( true );
		hand( msg( 20225 ) );
		HLMessage wifiState = sent( 20183 ).get( 0 );
		assertEquals( 1, wifiState.getInt() );
		assertEquals( -61, wifiState.getInt() );

		// The device's codecs, as the host lists them; 20182 chooses two, 20181 lists them all.
		ShadowMediaCodecList.addCodec( codec( "hw.avc.decoder", false, MediaFormat.MIMETYPE_VIDEO_AVC ) );
		ShadowMediaCodecList.addCodec( codec( "hw.avc.encoder", true, MediaFormat.MIMETYPE_VIDEO_AVC ) );
		HLMessage choose = msg( 20182 );
		// Four names are sent, but the expected calls show only the first two reaching the engine.
		for( String s : new String[]{ "hw.avc.decoder", "Software", "Software", "Default" } ) choose.putString( s );
		// Cleared so that only the calls caused by this message are compared.
		ShadowTSClientEngine.calls.clear();
		hand( choose );
		assertEquals( "[SetDecoderConfig(97, hw.avc.decoder), SetDecoderConfig(110, Software)]", ShadowTSClientEngine.calls.toString() );
		hand( msg( 20181, 1 ) );
		// After an int 1, the reply holds four slots, each a current name followed by its
		// candidate list. A host codec appears after Software only in the slot of its own kind:
		// the decoder in the first and the encoder in the second.
		HLMessage codecs = sent( 20224 ).get( 0 );
		assertEquals( 1, codecs.getInt() );
		assertEquals( "hw.avc.decoder", codecs.getString() );
		assertEquals( "[Software, hw.avc.decoder]", list( codecs ).toString() );
		assertEquals( "Software", codecs.getString() );
		assertEquals( "[Software, hw.avc.encoder]", list( codecs ).toString() );
		assertEquals( "Software", codecs.getString() );
		assertEquals( "[Software]", list( codecs ).toString() );
		assertEquals( "Default", codecs.getString() );
		assertEquals( "[Software]", list( codecs ).toString() );

		// A position request before any GPS fix gets no answer; with a fix it gets the position.
		hand( msg( 21136, 5, 77 ) );
		assertEquals( 0, sent( 21137 ).size() );
		Location fix = new Location( LocationManager.GPS_PROVIDER );
		fix.setLatitude( 47.5 );
		fix.setLongitude( 8.25 );
		shadowOf( (LocationManager) app.getSystemService( Context.LOCATION_SERVICE ) ).setLastKnownLocation( LocationManager.GPS_PROVIDER, fix );
		hand( msg( 21136, 5, 77 ) );
		HLMessage position = sent( 21137 ).get( 0 );
		assertEquals( 5, position.getInt() );
		assertEquals( 77, position.getInt() );
		// The reply echoes the two request ints and the request's id 21136, then gives latitude
		// and longitude as strings.
		assertEquals( 21136, position.getInt() );
		assertEquals( "47.5", position.getString() );
		assertEquals( "8.25", position.getString() );

		// A ping marks the session alive at that time.
		ClientSession session = (ClientSession) ShadowTSClientEngine.session;
		long before = session.getLastPingTime();
		// Sleeping 20 ms lets the >= before + 20 check tell a new ping time from the old one, with
		// the time counted in milliseconds.
		Thread.sleep( 20 );
		hand( msg( 17 ) );
		assertTrue( session.getLastPingTime() >= before + 20 );
	}
}
