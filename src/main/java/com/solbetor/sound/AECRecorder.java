/*
 * Captures mono 16-bit microphone audio on a worker thread and passes each frame to
 * TSClientEngine.ProcessAudioFrame, together with an echo-cancellation mode and delay. Create
 * detects the audio device and opens an AudioRecord using a per-platform audio-source fallback.
 * Except on platform types 1 and 4, it also attaches the system echo canceler and gain control
 * effects. Run starts the thread, and Stop only clears the loop flag: the thread itself stops and
 * releases the recorder and the effects when its loop ends. The static mode and delay settings are
 * read once, at thread start.
 */
package com.solbetor.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.util.Log;

import com.solbetor.GConnectActivity;
import com.solbetor.GViewerActivity;
import com.solbetor.graphics.TSClientEngine;

import java.lang.reflect.Method;

public class AECRecorder implements Runnable
{
    public static final int AEC_MODE_AUTO = 0;
    public static final int AEC_MODE_ON = 1;
    public static final int AEC_MODE_OFF = 2;

    /**
     * Read only at the start of run. In AUTO the mode and delay come from the device; ON and OFF
     * force software cancellation on or off and use g_iAEC_Delay.
     */
    static public int       g_iAEC_Mode      = AEC_MODE_AUTO;
    static public int       g_iAEC_Delay     = 300;


    AudioRecord             m_pRecorder      = null;
    /**
     * Set by Run and cleared by Stop or when ProcessAudioFrame returns false. It is checked once
     * per frame, so a stop takes effect after the current read returns.
     */
    boolean                 m_bRun           = false;
    Thread                  m_pThread        = null;
    /**
     * These two fields are static, so all instances share them: constructing another recorder
     * replaces the stored effects, and any instance's Release clears both.
     */
    static Object           m_pAEC           = null;
    static Object           m_pAGC           = null;
    protected AndroidAudioDevice m_pDevice = null;

    protected int           m_iMicLevel      = 0; // Microphone

    /**
     * Create and enable an AutomaticGainControl for the recorder if available.
     * @param recorder the AudioRecord instance to attach AGC.
     */
    protected static Object CreateAGC( AudioRecord recorder )
    {
        // A null return means no gain control, and callers pass it through as such.
        if ( !AutomaticGainControl.isAvailable() )
        {
            return null;
        }

        try
        {
            // The effect is bound to the recorder's audio session. Any exception from create or
            // setEnabled is caught and yields null.
            AutomaticGainControl agc = AutomaticGainControl.create( recorder.getAudioSessionId() );
            if ( null != agc )
            {
                agc.setEnabled( true );
                System.out.println( "AGC enabled" );
                return agc;
            }
        }
        catch( Exception e )
        {
            System.out.println( "Can't create AGC" );
        }

        return null;
    }

    /**
     * Follows the same pattern as CreateAGC. The effect is returned as Object, and Release frees
     * it through reflection.
     */
    protected static Object CreateAEC( AudioRecord recorder )
    {
        if ( !AcousticEchoCanceler.isAvailable() )
        {
            return null;
        }

        try
        {
            AcousticEchoCanceler aec = AcousticEchoCanceler.create( recorder.getAudioSessionId() );
            if ( null !=  aec )
            {
                aec.setEnabled( true );
                System.out.println( "AEC enabled" );
                return aec;
            }
        }
        catch( Exception e )
        {
            System.out.println( "Can't create AEC" );
        }

        return null;
    }

    /**
     * Tries audio sources in order: VOICE_COMMUNICATION on platform type 1, DEFAULT on type 4,
     * then MIC on every platform. It returns null only if all attempts fail.
     */
    protected static AudioRecord GetAudioRecord( AndroidAudioDevice device )
    {
        if ( GConnectActivity.s_iPlatformType==1 )
        {
            AudioRecord recorder = GetAudioRecord( device, MediaRecorder.AudioSource.VOICE_COMMUNICATION );
            if ( recorder!=null )
            {
                System.out.println( "Created Audio Recorder for VOICE_COMMUNICATION" );
                return recorder;
            }
        }

        if ( GConnectActivity.s_iPlatformType==4 )
        {
            AudioRecord recorder = GetAudioRecord( device, MediaRecorder.AudioSource.DEFAULT );
            if ( recorder!=null )
            {
                System.out.println( "Created Audio Recorder for VOICE_COMMUNICATION" );
                return recorder;
            }
        }

        AudioRecord recorder = GetAudioRecord( device, MediaRecorder.AudioSource.MIC );
        if ( recorder!=null )
        {
            System.out.println( "Created Audio Recorder for MIC" );
            return recorder;
        }
        return null;
    }

    protected static AudioRecord GetAudioRecord( AndroidAudioDevice device, int AudioSource )
    {
        AudioRecord recorder = null;

        try
        {
            int bufferSize = AudioRecord.getMinBufferSize( device.RecordSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT );
            // The buffer is ten times the minimum for this rate and format; for example, a
            // 1280-byte minimum gives 12800 bytes. A negative error code from getMinBufferSize
            // makes the size non-positive, and the resulting IllegalArgumentException is caught
            // below.
            int audioBufSize = bufferSize * 10;

            recorder = new AudioRecord( AudioSource, device.RecordSampleRate(),
                                                             AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufSize );
        }
        catch( IllegalArgumentException e )
        {
            return null;
        }

        // Construction can succeed while leaving the recorder uninitialized, so its native
        // resources are released before returning null.
        if ( recorder.getState()!=AudioRecord.STATE_INITIALIZED )
        {
            recorder.release();
            return null;
        }

        return recorder;
    }

    /**
     * Returns null when no audio source can be opened. Platform type 1 never gets the framework
     * effects, and other platforms get them only from JELLY_BEAN on and when the type is not 4.
     */
    public static AECRecorder Create( Activity activity, Context context )
    {
        AndroidAudioDevice device = AndroidAudioDevice.Detect( activity, context );
        if ( GConnectActivity.s_iPlatformType==1 )
        {
            AudioRecord pRecorder = GetAudioRecord( device );
            if ( pRecorder==null )
            {
                return null;
            }
            return new AECRecorder( pRecorder, device, null, null );
        }

        AudioRecord pRecorder = GetAudioRecord( device );
        if ( pRecorder==null )
        {
            return null;
        }

        Object pAEC = null;
        Object pAGC = null;

        if ( GConnectActivity.s_iPlatformType!=4 )
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
            {
                pAEC = CreateAEC( pRecorder );
                pAGC = CreateAGC( pRecorder );
            }
        }
        return new AECRecorder( pRecorder, device, pAEC, pAGC );
    }

    public AECRecorder( AudioRecord pRecorder, AndroidAudioDevice device, Object pAEC, Object pAGC )
    {
        m_pRecorder = pRecorder;
        m_pDevice = device;
        m_pAEC = pAEC;
        m_pAGC = pAGC;
    }

    @Override
    public void run()
    {
        // 1 = software echo cancellation on, 0 = off
        int iAEC_Mode;
        int iAEC_Delay;

        // In AUTO mode, software cancellation turns off when the device reports AEC or the
        // framework effect was attached. Example: no hardware AEC, no effect, latency 200 gives
        // mode 1 with delay 200. A null device falls to the else branch, where AUTO counts as not
        // OFF, giving mode 1 with g_iAEC_Delay.
        if ( g_iAEC_Mode==AEC_MODE_AUTO && m_pDevice!=null )
        {
            iAEC_Delay = m_pDevice.PlaybackLatency();
            iAEC_Mode = m_pDevice.HasAEC() ? 0 : 1;
            if ( m_pAEC!=null )
                iAEC_Mode = 0;
        }
        else
        {
            iAEC_Mode = g_iAEC_Mode==AEC_MODE_OFF ? 0 : 1;
            iAEC_Delay = g_iAEC_Delay;
        }

        System.out.println( "AECRecorder Startup" );
        m_pRecorder.startRecording();

        // Only on platform type 2, a tinymix command is run after recording starts. A failure is
        // logged and capture continues.
        if ( GConnectActivity.s_iPlatformType==2 )
        {
            Log.i( "MainActivity.OnCreate", "Setting Digital Input Gain to 127" );
            try
            {
                Runtime.getRuntime().exec("tinymix 7 127 127");
                Log.i( "MainActivity.OnCreate", "Setting Digital Input Gain to 127 Exec succeeded" );
            }
            catch ( Exception e )
            {
                Log.e( "MainActivity.OnCreate", "Setting Digitial Input Gain Exec failed", e );
            }
        }

        // The frame length comes from the device's playback frame size; for example, 320 samples
        // at 16000 Hz is 20 ms per read.
        int iNumSamples = m_pDevice.PlaybackFrameSize();
        short samples[] = new short[iNumSamples];
        GViewerActivity.getLEDController().MicStateChanged( true );

        int iSR = m_pDevice.RecordSampleRate();
        while( m_bRun )
        {
            // read blocks until data arrives. Its count can be below iNumSamples, or a negative
            // error code, and is forwarded unchanged.
            int iNumRead = m_pRecorder.read( samples,0, iNumSamples );

            // PreProcessAudioFrame's result is the first argument. A false return from
            // ProcessAudioFrame ends the capture loop.
            if ( !TSClientEngine.ProcessAudioFrame( GViewerActivity.PreProcessAudioFrame( samples, iNumRead, iSR ), samples, iNumRead, iSR, iAEC_Mode, iAEC_Delay ) )
            {
                m_bRun = false;
            }
        }

        GViewerActivity.getLEDController().MicStateChanged( false );

        // After stop and release, this recorder cannot record again, and Release then frees the
        // effects.
        m_pRecorder.stop();
        m_pRecorder.release();
        Release();

        System.out.println( "AECRecorder Shutdown OK" );
    }

    /**
     * Each call creates a new thread at priority 6, one above Thread.NORM_PRIORITY.
     */
    public void Run()
    {
        m_bRun = true;
        m_pThread = new Thread( this, "AudioRecorder" );
        m_pThread.setPriority( 6 );
        m_pThread.start();
    }

    /**
     * Returns immediately without joining the thread, which performs the cleanup itself after its
     * current frame.
     */
    public void Stop()
    {
        m_bRun = false;
        System.out.println( "AECRecorder Signal Stop" );
    }

    /**
     * The effects are held as Object, so their no-argument release methods are located and called
     * by reflection. Exceptions are ignored, and both fields are nulled on every SDK level.
     */
    public void Release()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            if ( m_pAEC!=null )
            {
                Method pRelease = null;
                try
                {
                    pRelease = ( m_pAEC.getClass().getMethod("release", (Class[])null) );
                    if ( pRelease!=null )
                    {
                        pRelease.invoke( m_pAEC );
                    }
                }
                catch( Exception e )
                {
                }
            }
            if ( m_pAGC!=null )
            {
                Method pRelease = null;
                try
                {
                    pRelease = ( m_pAGC.getClass().getMethod("release", (Class[])null) );
                    if ( pRelease!=null )
                    {
                        pRelease.invoke( m_pAGC );
                    }
                }
                catch( Exception e )
                {
                }
            }
        }
        m_pAEC = null;
        m_pAGC = null;
    }
}
