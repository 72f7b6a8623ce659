/*
 * Captures mono 16-bit microphone audio on a dedicated thread and hands each frame to the engine,
 * optionally asking it for software echo cancellation. Create detects the device parameters and
 * opens a recorder through a platform-dependent chain of audio sources; on some platform types it
 * also attaches hardware echo cancellation and gain control effects. Run starts the thread, and
 * its loop reads frames until Stop clears the flag or the engine rejects a frame. Teardown happens
 * on that thread: it stops and releases the recorder, then Release frees the effects.
 */
package baseapp.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.util.Log;

import baseapp.GViewerActivity;
import baseapp.graphics.TSClientEngine;

import java.lang.reflect.Method;

public class AECRecorder implements Runnable
{
	public static final int AEC_MODE_AUTO = 0;
	public static final int AEC_MODE_ON = 1;
	public static final int AEC_MODE_OFF = 2;
	/**
	 * run reads the mode and delay once at thread start, so later changes only take effect on the
	 * next Run.
	 */
	public static int g_iAEC_Mode = 0;
	public static int g_iAEC_Delay = 300;

	/**
	 * These fields are static, so each constructor call replaces them for every instance, and
	 * Release clears them.
	 */
	static Object m_pAEC;
	static Object m_pAGC;
	boolean m_bRun = false;
	Thread m_pThread = null;

	AudioRecord m_pRecorder;
	protected int m_iMicLevel = 0;
	protected AndroidAudioDevice m_pDevice;

	public AECRecorder( AudioRecord pRecorder, AndroidAudioDevice pDevice, Object pAEC, Object pAGC )
	{
		m_pRecorder = pRecorder;
		m_pDevice = pDevice;
		m_pAEC = pAEC;
		m_pAGC = pAGC;
	}

	public static AECRecorder Create( final Activity pActivity, final Context pContext )
	{
		final AndroidAudioDevice pDevice = AndroidAudioDevice.Detect( pActivity, pContext );

		// Platform types 1 and 4 get a recorder without effects and any other type gets both
		// effects; a null return means no source could be opened.
		if ( com.solbetor.GConnectActivity.s_iPlatformType == 1 )
		{
			final AudioRecord pRecorder = GetAudioRecord( pDevice );
			if ( pRecorder == null )
			{
				return null;
			}
			return new AECRecorder( pRecorder, pDevice, null, null );
		}
		else
		{
			final AudioRecord pRecorder = GetAudioRecord( pDevice );
			if ( pRecorder == null )
			{
				return null;
			}
			
			Object pAEC = null;
			Object pAGC = null;
			if ( com.solbetor.GConnectActivity.s_iPlatformType != 4 )
			{
				pAEC = CreateAEC( pRecorder );
				pAGC = CreateAGC( pRecorder );
			}
			return new AECRecorder( pRecorder, pDevice, pAEC, pAGC );
		}
	}

	protected static Object CreateAEC( final AudioRecord pRecorder )
	{
		if ( !AcousticEchoCanceler.isAvailable() )
		{
			return null;
		}
		
		try
		{
			final AcousticEchoCanceler pAEC = AcousticEchoCanceler.create( pRecorder.getAudioSessionId() );
			if ( pAEC != null )
			{
				pAEC.setEnabled( true );
				System.out.println( "AEC enabled" );
				return pAEC;
			}
		}
		catch ( Exception e )
		{
			System.out.println( "Can't create AEC" );
		}
		
		return null;
	}

	protected static Object CreateAGC( final AudioRecord pRecorder )
	{
		if ( !AutomaticGainControl.isAvailable() )
		{
			return null;
		}
		
		try
		{
			final AutomaticGainControl pAGC = AutomaticGainControl.create( pRecorder.getAudioSessionId() );
			
			if ( pAGC != null )
			{
				pAGC.setEnabled( true );
				System.out.println( "AGC enabled" );
				return pAGC;
			}
		}
		catch ( Exception e )
		{
			System.out.println( "Can't create AGC" );
		}
		
		return null;
	}

	protected static AudioRecord GetAudioRecord( final AndroidAudioDevice pDevice )
	{
		// Type 1 tries source 7 and then 1, type 4 tries source 0 and then 1, and any other type
		// tries only 1.
		if ( com.solbetor.GConnectActivity.s_iPlatformType == 1 )
		{
			final AudioRecord pRecorder = GetAudioRecord( pDevice, 7 );
			if ( pRecorder != null )
			{
				System.out.println( "Created Audio Recorder for VOICE_COMMUNICATION" );
				return pRecorder;
			}
		}

		if ( com.solbetor.GConnectActivity.s_iPlatformType == 4 )
		{
			final AudioRecord pRecorder = GetAudioRecord( pDevice, 0 );
			if ( pRecorder != null )
			{
				System.out.println( "Created Audio Recorder for VOICE_COMMUNICATION" );
				return pRecorder;
			}
		}

		final AudioRecord pRecorder = GetAudioRecord( pDevice, 1 );
		if ( pRecorder != null )
		{
			System.out.println( "Created Audio Recorder for MIC" );
			return pRecorder;
		}

		return null;
	}

	protected static AudioRecord GetAudioRecord( final AndroidAudioDevice pDevice, int iMicSource )
	{
		try
		{
			// The buffer is ten times the minimum size for the record rate; an illegal argument
			// yields null.
			final AudioRecord pRecorder = new android.media.AudioRecord( iMicSource, pDevice.RecordSampleRate(), android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, android.media.AudioRecord.getMinBufferSize( pDevice.RecordSampleRate(), android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT ) * 10 );
			// A recorder in any state other than 1 is released at once and reported as null.
			if ( pRecorder.getState() != 1 )
			{
				pRecorder.release();
				return null;
			}
			return pRecorder;
		}
		catch ( IllegalArgumentException e )
		{
			return null;
		}
	}

	public void Run()
	{
		m_bRun = true;
		m_pThread = new Thread( this, "AudioRecorder" );
		// NORM_PRIORITY + 1 is 6, one step above a normal thread.
		m_pThread.setPriority( Thread.NORM_PRIORITY + 1 );
		m_pThread.start();
	}

	public void Stop()
	{
		// Only signals the loop; the thread finishes its current read and tears itself down.
		m_bRun = false;
		System.out.println( "AECRecorder Signal Stop" );
	}

	public void Release()
	{
		if ( m_pAEC != null )
		{
			try
			{
				// The effects are held as Object, so release is found by reflection; failures are
				// ignored and the fields are cleared anyway.
				Method pRelease = m_pAEC.getClass().getMethod( "release", null );
				if ( pRelease != null )
				{
					pRelease.invoke( m_pAEC );
				}
			}
			catch ( Exception e )
			{
			}
		}
		
		if ( m_pAGC != null )
		{
			try
			{
				Method pRelease = m_pAGC.getClass().getMethod( "release", null );
				if ( pRelease != null )
				{
					pRelease.invoke( m_pAGC );
				}
			}
			catch ( Exception e )
			{
			}
		}

		m_pAEC = null;
		m_pAGC = null;
	}

	public void run()
	{
		int iMode = g_iAEC_Mode;
		int iDelay = g_iAEC_Delay;
		boolean bSoftwareAEC = false;

		// Example in auto mode: with no hardware AEC and a latency of 200, software AEC runs with
		// delay 200, but a created effect turns it off. ON and OFF set it on or off and keep
		// g_iAEC_Delay, and auto mode without a device also turns it on.
		if ( iMode == 0 && m_pDevice != null )
		{
			bSoftwareAEC = !m_pDevice.HasAEC();
			iDelay = m_pDevice.PlaybackLatency();
			
			if ( m_pAEC != null ) 
			{
				bSoftwareAEC = false;
			}
		}
		else
		{
			bSoftwareAEC = iMode != AEC_MODE_OFF;
		}
		System.out.println( "AECRecorder Startup" );

		m_pRecorder.startRecording();
		
		if ( com.solbetor.GConnectActivity.s_iPlatformType == 2 ) 
		{
			Log.i( "MainActivity.OnCreate", "Setting Digital Input Gain to 127" );
			try
			{
				// exec only launches the command; its exit code is not read, and only an exception
				// from the launch is logged.
				Runtime.getRuntime().exec( "tinymix 7 127 127" );
				Log.i( "MainActivity.OnCreate", "Setting Digital Input Gain to 127 Exec succeeded" );
			}
			catch( final Exception ex )
			{
				Log.e( "MainActivity.OnCreate", "Setting Digitial Input Gain Exec failed", ex );
			}
		}

		// With the 320-sample frame at 16000 Hz, each read covers 20 ms.
		final int iFrameSize = m_pDevice.PlaybackFrameSize();
		final short[] pData = new short[iFrameSize];
		
		GViewerActivity.getLEDController().MicStateChanged( true );
		
		final int iSampleRate = m_pDevice.RecordSampleRate();
		while ( m_bRun )
		{
			final int iBlockSize = m_pRecorder.read( pData, 0, iFrameSize );
			final int iPreProcessed = GViewerActivity.PreProcessAudioFrame( pData, iBlockSize, iSampleRate );
			
			// The engine receives both the pre-processing result and the frame itself, and a false
			// return ends the loop.
			if ( !TSClientEngine.ProcessAudioFrame( iPreProcessed, pData, iBlockSize, iSampleRate, bSoftwareAEC ? 1 : 0, iDelay ) )
			{
				m_bRun = false;
			}
		}
		
		// The LED is turned off first, then the recorder is stopped and released, and only after
		// that are the effects freed.
		GViewerActivity.getLEDController().MicStateChanged( false );
		m_pRecorder.stop();
		m_pRecorder.release();

		Release();
		System.out.println( "AECRecorder Shutdown OK" );
	}
}
