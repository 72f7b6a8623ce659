/*
 * Walks one decoder through the engine's video callbacks. The host codec list is first given an
 * AVC decoder. Then CreateVideoDecoder, ConfigureVideoDecoder and SetVideoDecoderData set the
 * texture, size, SPS and PPS, start the decoder, feed it frames and destroy it. The return values
 * form the contract checked at each step: the set-up configure steps give 1, parameter data gives
 * 0, and a decode gives the output buffer index, or -1 when there is none. The frame-available
 * event is raised by hand through SurfaceTexture so that PREPARE_RENDER can be seen going from 0
 * to 1.
 */
package com.solbetor;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

import variant.codec.AndroidVideoDecoder;

import static org.junit.Assert.assertEquals;
import static com.solbetor.AppRun.callback;

/** Job 10: the engine has AndroidVideoDecoder decode H.264 into a GL texture. */
@RunWith( RobolectricTestRunner.class )
public class VideoDecoderTest
{
	// ConfigureVideoDecoder / SetVideoDecoderData message ids (AndroidVideoDecoder.CONFIG_CTX_*)
	static final int PIC_WIDTH = 1, PIC_HEIGHT = 2, SPS = 3, PPS = 4, START = 5, DECODE = 6, TEXTURE_ID = 7,
			PREPARE_RENDER = 8, DESTROY_CODEC = 9, DESTROY_TEXTURE = 10;

	@Test
	public void engineDecodesH264IntoItsTexture() throws Exception
	{
		// The host's codec list: an AVC decoder up to 1920x1080 (level 4).
		MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
		level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
		level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
		// The shadow codec list starts empty, so this AVC entry is what the decoder's codec lookup
		// can find; it must be added before launch.
		ShadowMediaCodecList.addCodec( MediaCodecInfoBuilder.newBuilder().setName( "c2.host.avc.decoder" )
				.setCapabilities( MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat( MediaFormat.createVideoFormat( MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080 ) )
						.setProfileLevels( new MediaCodecInfo.CodecProfileLevel[]{ level } )
						.setColorFormats( new int[]{ MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible } ).build() )
				.build() );
		AppRun.launch();

		// Decoder 5: H.264 (format 2) at 640x480, drawing into GL texture 1.
		assertEquals( 5, callback( "CreateVideoDecoder", 2, 5, 640, 480 ) );
		// Texture 1 is set first, and the width and height repeat the 640x480 given at creation.
		assertEquals( 1, callback( "ConfigureVideoDecoder", 5, TEXTURE_ID, 1 ) );
		assertEquals( 1, callback( "ConfigureVideoDecoder", 5, PIC_WIDTH, 640 ) );
		assertEquals( 1, callback( "ConfigureVideoDecoder", 5, PIC_HEIGHT, 480 ) );
		byte[] sps = { 0, 0, 1, 0x67, 0x42, 0, 0x1e }, pps = { 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80 };
		// Parameter sets answer 0, unlike the configure calls around them, which answer 1.
		assertEquals( 0, callback( "SetVideoDecoderData", 5, SPS, sps, sps.length ) );
		assertEquals( 0, callback( "SetVideoDecoderData", 5, PPS, pps, pps.length ) );
		assertEquals( 1, callback( "ConfigureVideoDecoder", 5, START, 0 ) );

		// The codec first reports its output format (no frame: -1), then gives the frame (output buffer 0).
		byte[] idr = { 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0, 0x33 };
		assertEquals( -1, callback( "SetVideoDecoderData", 5, DECODE, idr, idr.length ) );
		assertEquals( 0, callback( "SetVideoDecoderData", 5, DECODE, idr, idr.length ) );
		// No frame on the texture yet; then the host reports one (as the codec's render does) and it is latched.
		assertEquals( 0, callback( "ConfigureVideoDecoder", 5, PREPARE_RENDER, 3 ) );
		// GetDecoder and the m_pTexture field are reached by reflection to get the SurfaceTexture
		// that decoder 5 owns.
		Object decoder = ReflectionHelpers.callStaticMethod( AndroidVideoDecoder.class, "GetDecoder", ClassParameter.from( int.class, 5 ) );
		SurfaceTexture texture = ReflectionHelpers.getField( decoder, "m_pTexture" );
		// postEventFromNative is the entry a frame arrival goes through; calling it plays what the
		// codec's render would cause, and the idle runs the listener it posts to the main looper.
		ReflectionHelpers.callStaticMethod( SurfaceTexture.class, "postEventFromNative", ClassParameter.from( WeakReference.class, new WeakReference<>( texture ) ) );
		ShadowLooper.idleMainLooper();
		// Now 1: the frame was latched into texture 1.
		assertEquals( 1, callback( "ConfigureVideoDecoder", 5, PREPARE_RENDER, 3 ) );

		// Destroyed, decoder 5 is gone: data sent to it afterwards is dropped.
		assertEquals( 0, callback( "ConfigureVideoDecoder", 5, DESTROY_CODEC, 0 ) );
		// After DESTROY_CODEC answered 0, decoder 5 is no longer found, so this decode is dropped
		// with 0.
		assertEquals( 0, callback( "SetVideoDecoderData", 5, DECODE, idr, idr.length ) );
		// DESTROY_TEXTURE on a decoder already gone still answers 0.
		assertEquals( 0, callback( "ConfigureVideoDecoder", 5, DESTROY_TEXTURE, 0 ) );
	}
}
