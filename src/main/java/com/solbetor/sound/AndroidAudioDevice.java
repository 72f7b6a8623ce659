/*
 * Holds the audio parameters that AECRecorder uses: sample rates, frame size, playback latency,
 * and whether the device has echo cancellation. Detect builds an instance from fixed 16 kHz and
 * 320-sample values. It ORs the framework's echo-canceler availability with a per-manufacturer,
 * per-model table that also supplies latency. That table lookup can additionally try to read
 * output properties from AudioManager through reflection.
 */
package com.solbetor.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.solbetor.GConnectActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AndroidAudioDevice
{
    /**
     * These fields are set only by the constructor and exposed through read-only accessors.
     */
    protected int   m_iPlaybackSampleRate = 0;
    /**
     * AECRecorder allocates a short array of this length and reads that many samples per frame.
     */
    protected int   m_iPlaybackFrameSize = 0;
    /**
     * AECRecorder uses this value as the echo-cancellation delay in AUTO mode.
     */
    protected int   m_iPlaybackLatency = 0;
    protected int   m_iRecordSampleRate = 0;
    protected boolean   m_bHasAEC = false;
    public int RecordSampleRate() { return m_iRecordSampleRate; }
    public int PlaybackSampleRate() { return m_iPlaybackSampleRate; }
    public int PlaybackFrameSize() { return m_iPlaybackFrameSize; }
    public int PlaybackLatency() { return m_iPlaybackLatency; }
    public boolean HasAEC() { return m_bHasAEC; }
    public AndroidAudioDevice( int iPlaybackSampleRate, int iPlaybackFrameSize, int iPlaybackLatency, int iRecordSampleRate, boolean bHasAEC )
    {
        m_iPlaybackSampleRate = iPlaybackSampleRate;
        m_iPlaybackFrameSize = iPlaybackFrameSize;
        m_iPlaybackLatency = iPlaybackLatency;
        m_iRecordSampleRate = iRecordSampleRate;
        m_bHasAEC = bHasAEC;
    }

    public static AndroidAudioDevice Detect( Activity activity, Context context )
    {
        // Platform type 1 bypasses detection and always reports AEC.
        if ( GConnectActivity.s_iPlatformType==1 )
        {
            return new AndroidAudioDevice( 16000, 320, 100, 16000, true );
        }

        // The table can add AEC support but never remove a positive framework claim. For example,
        // a false claim on a GT-I9300 becomes true through the table flag.
        boolean bHasAEC = DeviceClaimsAEC();

        AndroidAudioDevice known = KnownDevice( activity, Build.MANUFACTURER, Build.MODEL );
        // Devices not in the table use latency 100.
        int iPlayBackLatency = 100;
        if ( known!=null )
        {
            bHasAEC = bHasAEC ? true : known.HasAEC();
            iPlayBackLatency = known.PlaybackLatency();
        }
        // The rates and frame size here are always 16000 and 320; only latency and the AEC flag
        // come from the known device.
        return new AndroidAudioDevice( 16000, 320, iPlayBackLatency, 16000, bHasAEC );
    }

    /**
     * Returns false below JELLY_BEAN, on any reflection failure, or when isAvailable does not
     * report TRUE.
     */
    protected static boolean DeviceClaimsAEC()
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
        {
            return false;
        }

        Class aecavc = null;
        Method aecavc_isavail = null;
        try
        {
            // Looking the class up by name keeps this method from linking against the effect class
            // directly.
            aecavc = Class.forName("android.media.audiofx.AcousticEchoCanceler");
            if ( aecavc==null ) return false;
            aecavc_isavail= aecavc.getDeclaredMethod("isAvailable");
            if ( aecavc_isavail==null ) return false;
            // isAvailable is static, so the receiver argument passed to invoke is ignored.
            Object bAEC = aecavc_isavail.invoke( aecavc );
            if ( bAEC==Boolean.TRUE )
            {
                System.out.println( "Device claims AEC support" );
                return true;
            }
        }
        catch( Exception e )
        {
            System.out.println( "Reflection Error checking for aec support" );
        }
        return false;
    }

    /**
     * Manufacturer and model must match exactly, including case. The checks are independent ifs,
     * so the last matching line decides.
     */
    protected static AndroidAudioDevice KnownDevice( Activity activity, String Manufacturer, String Model )
    {
        // Only Samsung entries set the AEC flag, so listed models from other manufacturers report
        // false.
        boolean     bAEC            = false;
        int         iPlaybackLatency = -1;

        if ( Manufacturer.equals( "HTC" ) )
        {
            if ( Model.equals( "Nexus One" ) )                  iPlaybackLatency = 300;
            if ( Model.equals( "HTC One X" ) )                  iPlaybackLatency = 150;
            if ( Model.equals( "HTC One SV" ) )                 iPlaybackLatency = 200;
            if ( Model.equals( "HTC Desire" ) )                 iPlaybackLatency = 250;
            if ( Model.equals( "HTC Sensation Z710e" ) )        iPlaybackLatency = 200;
            if ( Model.equals( "HTC Wildfire" ) )               iPlaybackLatency = 270;
        }

        if ( Manufacturer.equals( "samsung" ) )
        {
            if ( Model.equals( "GT-S5360" ) )                   iPlaybackLatency = 250;
            if ( Model.equals( "GT-S5360L" ) )                  iPlaybackLatency = 250;
            // In this table, every model marked with AEC has latency 0, and models without AEC
            // have a positive latency.
            if ( Model.equals( "GT-S6102" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-S5570" ) )                   { iPlaybackLatency = 160; bAEC = false; }
            if ( Model.equals( "GT-S5300" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-S5830i" ) )                  { iPlaybackLatency = 200; bAEC = false; }
            if ( Model.equals( "GT-S5830" ) )                   { iPlaybackLatency = 170; bAEC = false; }
            if ( Model.equals( "GT-S5660" ) )                   { iPlaybackLatency = 160; bAEC = false; }
            if ( Model.equals( "GT-I9000" ) )                   { iPlaybackLatency = 200; bAEC = false; }
            if ( Model.equals( "GT-I9001" ) )                   { iPlaybackLatency = 150; bAEC = false; }
            if ( Model.equals( "GT-I9070" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SPH-D700" ) )                   { iPlaybackLatency = 200; bAEC = false; }
            if ( Model.equals( "GT-I9100" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-I9100P" ) )                  { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-S7562" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SCH-I415" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SCH-I425" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SCH-I535" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SPH-D710" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-I9300" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SAMSUNG-SGH-I747" ) )           { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SPH-L710" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SPH-D710" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SGH-T999" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SAMSUNG-SGH-I337" ) )           { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-I9195" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-N7000" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-N7100" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-N7105" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "SGH-T889" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "Nexus S" ) )                    { iPlaybackLatency = 180; bAEC = false; }
            if ( Model.equals( "Galaxy Nexus" ) )               { iPlaybackLatency = 120; bAEC = false; }
            if ( Model.equals( "GT-S5570I" ) )                  { iPlaybackLatency = 250; bAEC = false; }
            if ( Model.equals( "GT-P3100" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-P7500" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-P7510" ) )                   { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-I915" ) )                    { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-I8190N" ) )                  { iPlaybackLatency = 0; bAEC = true; }
            if ( Model.equals( "GT-I8190" ) )                   { iPlaybackLatency = 0; bAEC = true; }
        }

        if ( Manufacturer.equals( "Sony Ericsson" ) )
        {
            if ( Model.equals( "ST15a" ) )                      iPlaybackLatency = 150;
            if ( Model.equals( "S51SE" ) )                      iPlaybackLatency = 150;
            if ( Model.equals( "SK17i" ) )                      iPlaybackLatency = 140;
            if ( Model.equals( "ST17i" ) )                      iPlaybackLatency = 130;
            if ( Model.equals( "ST18i" ) )                      iPlaybackLatency = 140;
            if ( Model.equals( "ST25i" ) )                      iPlaybackLatency = 320;
            if ( Model.equals( "ST27i" ) )                      iPlaybackLatency = 320;
            if ( Model.equals( "LT15i" ) )                      iPlaybackLatency = 150;
            if ( Model.equals( "LT18i" ) )                      iPlaybackLatency = 150;
            if ( Model.equals( "LT26i" ) )                      iPlaybackLatency = 230;
            if ( Model.equals( "LT26ii" ) )                     iPlaybackLatency = 230;
            if ( Model.equals( "LT28h" ) )                      iPlaybackLatency = 210;
            if ( Model.equals( "MT11i" ) )                      iPlaybackLatency = 150;
            if ( Model.equals( "MT15i" ) )                      iPlaybackLatency = 150;
            if ( Model.equals( "ST15i" ) )                      iPlaybackLatency = 150;
        }

        if ( Manufacturer.equals( "LGE" ) )
        {
            if ( Model.equals( "Nexus 4" ) )                    iPlaybackLatency = 230;
            if ( Model.equals( "LS670" ) )                      iPlaybackLatency = 170;
        }

        if ( Manufacturer.equals( "motorola" ) )
        {
            if ( Model.equals( "DROID RAZR" ) )                 iPlaybackLatency = 400;
            if ( Model.equals( "MB860" ) )                      iPlaybackLatency = 200;
            if ( Model.equals( "XT907" ) )                      iPlaybackLatency = 500;
            if ( Model.equals( "DROIX X2" ) )                   iPlaybackLatency = 320;
        }

        if ( Manufacturer.equals( "asus" ) )
        {
            if ( Model.equals( "Nexus 7" ) )                    iPlaybackLatency = 170;
            if ( Model.equals( "K00E" ) )                       iPlaybackLatency = 200;
        }

        if ( Manufacturer.equals( "amazon" ) )
        {
            if ( Model.equals( "KFTT" ) )                       iPlaybackLatency = 200;
        }

        // -1 marks an unlisted device, which returns null. A listed latency of 0 still counts as
        // known, because the test is below zero.
        if ( iPlaybackLatency<0 )
        {
            return null;
        }

        // Defaults that stand when the SDK is below JELLY_BEAN_MR1, the service is missing, or
        // reflection fails.
        int         iPlaybackSampleRate = 16000;
        int         iPlaybackFrameSize  = 320;
        int         iRecordSampleRate   = 16000;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null)
            {
                Method getProperty = null;
                try
                {
                    // Both fields are static, so the object passed to get is ignored. If reading
                    // or parsing either value throws, the catch keeps whatever has been set so
                    // far.
                    getProperty = manager.getClass().getDeclaredMethod("getProperty", String.class);
                    if (getProperty != null)
                    {
                        Field getPropertyParameter_PropertyOutputSampleRate = manager.getClass().getDeclaredField("PROPERTY_OUTPUT_SAMPLE_RATE");
                        if (getPropertyParameter_PropertyOutputSampleRate != null)
                        {
                            String value = getPropertyParameter_PropertyOutputSampleRate.get(manager.getClass()).toString();
                            iPlaybackSampleRate = Integer.parseInt(value);
                            iRecordSampleRate = iPlaybackSampleRate;
                        }

                        Field getPropertyParameter_PropertyOutputFrameSize = manager.getClass().getDeclaredField("PROPERTY_OUTPUT_SAMPLE_RATE");
                        if ( getPropertyParameter_PropertyOutputFrameSize!=null )
                        {
                            String value = getPropertyParameter_PropertyOutputFrameSize.get(manager.getClass()).toString();
                            iPlaybackFrameSize = Integer.parseInt(value);
                        }
                    }
                }
                catch( Exception e )
                {
                    // keep the default rates and frame size
                }
            }
        }

        return new AndroidAudioDevice( iPlaybackSampleRate, iPlaybackFrameSize, iPlaybackLatency, iRecordSampleRate, bAEC );
    }
}
