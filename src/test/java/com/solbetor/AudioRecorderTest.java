package com.solbetor;

import baseapp.GViewerActivity;
import baseapp.sound.AECRecorder;
import baseapp.controller.ClientSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standin.ShadowGPIOService;
import standin.ShadowTSClientEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solbetor.AppRun.callback;
import static standin.ShadowTSClientEngine.callsOf;

/** Job 9: the engine records the microphone through AECRecorder, and sets the voice detection state (mic LED). */
@RunWith( RobolectricTestRunner.class )
public class AudioRecorderTest
{
	@Test
	public void engineGetsTheMicrophoneFramesAndLightsTheMicLed() throws Exception
	{
		// The host's microphone: each read waits for the next frame the test hands it, and is counted.
		LinkedBlockingQueue<short[]> mic = new LinkedBlockingQueue<>();
		// One permit per read, released before the read blocks, so n permits mean the recorder has
		// entered its nth read.
		Semaphore reads = new Semaphore( 0 );
		ShadowAudioRecord.setSource( new ShadowAudioRecord.AudioRecordSource()
		{
			@Override public int readInShortArray( short[] buf, int offset, int size, boolean blocking )
			{
				reads.release();
				try
				{
					// take blocks the recorder thread until the test queues a frame, which paces
					// the thread frame by frame.
					short[] frame = mic.take();
					System.arraycopy( frame, 0, buf, offset, frame.length );
					// Copies the whole frame and reports its length, so the recorder's buffer must
					// hold at least 320 samples.
					return frame.length;
				}
				catch( InterruptedException e ) { return 0; }
			}
		} );
		AppRun.platform( "TP7" );
		GViewerActivity activity = AppRun.launch();
		// No echo-cancellation settings from the controller in this run (message 20162 keeps them in statics).
		AECRecorder.g_iAEC_Mode = AECRecorder.AEC_MODE_AUTO;
		AECRecorder.g_iAEC_Delay = 300;

		// Recording lights the TP7 mic LED red (pin 96 high, 97 low); an unknown state changes nothing.
		callback( "SetVoiceDetectionState", ClientSession.RECORDER_RESULT_FAIL );
		callback( "SetVoiceDetectionState", 7 );
		// Checks that the unknown state 7 left the levels from the state set just before it.
		assertLed( 1, 0 );
		callback( "SetVoiceDetectionState", ClientSession.RECORDER_RESULT_AEC_REQUIRED );
		assertLed( 0, 0 );

		short[] frame = new short[320];
		// The samples run from 0 to 319 × 97 = 30943, all within the short range, so every value
		// is distinct and the array check below catches a dropped or reordered sample.
		for( int i = 0; i < frame.length; i++ ) frame[i] = (short) ( i * 97 );
		mic.put( frame );
		assertEquals( ClientSession.RECORDER_RESULT_AEC_REQUIRED, callback( "StartAudioRecorder" ) );
		// Runs the work the session posted to the main thread, where the recorder is started.
		ShadowLooper.idleMainLooper();
		// The recorder's second read: the first frame has been through the engine.
		assertTrue( reads.tryAcquire( 2, 5, TimeUnit.SECONDS ) );
		// TP7: 16 kHz frames of 320 samples, the panel's own echo canceller (no software AEC), 100 ms delay.
		assertEquals( List.of( "ProcessAudioFrame(-2, short[320], 320, 16000, 0, 100)" ), callsOf( "ProcessAudioFrame" ) );
		assertArrayEquals( frame, ShadowTSClientEngine.audio.get( 0 ) );
		assertLed( 1, 0 );

		// Taken from the private fields m_pAECRecorder and m_pThread before the stop, because the
		// stop may drop the reference; renaming either field breaks this test.
		Thread recorder = ReflectionHelpers.getField( ReflectionHelpers.getField( activity, "m_pAECRecorder" ), "m_pThread" );
		callback( "StopAudioRecorder" );
		ShadowLooper.idleMainLooper();
		mic.put( frame );	// the read in progress returns; the recorder then ends
		recorder.join( 5000 );
		assertFalse( recorder.isAlive() );
		// Two frames: the frame queued to free the blocked read also went through the engine
		// before the thread ended.
		assertEquals( 2, ShadowTSClientEngine.audio.size() );
		assertLed( 0, 0 );
	}

	static void assertLed( int pin96, int pin97 )
	{
		assertEquals( pin96, (int) ShadowGPIOService.levels.get( 96 ) );
		assertEquals( pin97, (int) ShadowGPIOService.levels.get( 97 ) );
	}
}
