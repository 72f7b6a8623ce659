/*
 * Holds the audio parameters for capture and playback: the sample rates, the frame size in
 * samples, the playback latency and whether the device has hardware echo cancellation. Detect
 * builds them; platform type 1 gets fixed values. Other types start from a reflection check of the
 * platform echo canceller and a table lookup by manufacturer and model. Detect keeps only the
 * latency and AEC flag from the table entry, always with 16000 Hz and 320-sample frames. No shown
 * method changes the fields after construction.
 */
package baseapp.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AndroidAudioDevice
{
	protected int m_iPlaybackSampleRate;
	/**
	 * Frame size in samples; the recorder sizes its read buffer from it.
	 */
	protected int m_iPlaybackFrameSize;
	/**
	 * Milliseconds-style delay that the recorder uses as its echo delay in auto mode.
	 */
	protected int m_iPlaybackLatency;
	protected int m_iRecordSampleRate;
	protected boolean m_bHasAEC;

	public AndroidAudioDevice(int iPlaybackSampleRate, int iPlaybackFrameSize, int iPlaybackLatency, int iRecordSampleRate, boolean bHasAEC )
	{
		m_iPlaybackSampleRate = iPlaybackSampleRate;
		m_iPlaybackFrameSize = iPlaybackFrameSize;
		m_iPlaybackLatency = iPlaybackLatency;
		m_iRecordSampleRate = iRecordSampleRate;
		m_bHasAEC = bHasAEC;
	}

	public static AndroidAudioDevice Detect( Activity pActivity, Context pContext )
	{
		if ( com.solbetor.GConnectActivity.s_iPlatformType == 1 )
		{
			return new AndroidAudioDevice( 16000, 320, 100, 16000, true );
		}
		else
		{
			// Either source can set the flag, and a table entry can never clear a true claim from
			// the platform.
			boolean bHasAEC = DeviceClaimsAEC();

			// Example: an unlisted model gives 16000, 320, 100, 16000 and the platform claim.
			int iPlaybackLatency = 100;
			AndroidAudioDevice pKnownDevice = KnownDevice( pActivity, Build.MANUFACTURER, Build.MODEL );
			if ( pKnownDevice != null )
			{
				bHasAEC = pKnownDevice.HasAEC() ? true : bHasAEC;
				iPlaybackLatency = pKnownDevice.PlaybackLatency();
			}

			// Any sample rate or frame size that KnownDevice found is not carried over.
			return new AndroidAudioDevice( 16000, 320, iPlaybackLatency, 16000, bHasAEC );
		}
	}

	public boolean HasAEC()
	{
		return m_bHasAEC;
	}

	protected static boolean DeviceClaimsAEC()
	{
		try
		{
			// Any missing class or method, or a failed invocation, lands in the catch and yields
			// false instead of throwing.
			Class<?> AECClass = Class.forName( "android.media.audiofx.AcousticEchoCanceler" );
			if ( AECClass == null )
			{
				return false;
			}
			Method isAvailable = AECClass.getDeclaredMethod( "isAvailable" );
			if ( isAvailable == null )
			{
				return false;
			}
			// isAvailable is static, so the receiver passed to invoke is ignored.
			if ( isAvailable.invoke( AECClass ) == Boolean.TRUE )
			{
				System.out.println( "Device claims AEC support" );
				return true;
			}
		}
		catch ( Exception e )
		{
			System.out.println( "Reflection Error checking for aec support" );
		}

		return false;
	}

	protected static AndroidAudioDevice KnownDevice( final Activity pActivity, String sManufacturer, String sDeviceName )
	{
		// -1 means no entry; any match sets zero or more, so a latency of 0 still counts as known.
		int iPlaybackLatency = -1;
		boolean bHasAEC = false;

		// Matches are exact and case-sensitive, and the tests are plain ifs rather than else-ifs,
		// so when several match, the last assignment wins.
		if ( sManufacturer.equals( "HTC" ) )
		{
			if ( sDeviceName.equals( "Nexus One" ) )
			{
				iPlaybackLatency = 300;
			}
			if ( sDeviceName.equals( "HTC One X" ) )
			{
				iPlaybackLatency = 150;
			}
			if ( sDeviceName.equals( "HTC One SV" ) )
			{
				iPlaybackLatency = 200;
			}
			if ( sDeviceName.equals( "HTC Desire" ) )
			{
				iPlaybackLatency = 250;
			}
			if ( sDeviceName.equals( "HTC Sensation Z710e" ) )
			{
				iPlaybackLatency = 200;
			}
			if ( sDeviceName.equals( "HTC Wildfire" ) )
			{
				iPlaybackLatency = 270;
			}
		}

		if ( sManufacturer.equals( "samsung" ) )
		{
			if ( sDeviceName.equals( "GT-S5360" ) )
			{
				iPlaybackLatency = 250;
			}
			if ( sDeviceName.equals( "GT-S5360L" ) )
			{
				iPlaybackLatency = 250;
			}
			// Each entry that marks hardware AEC also sets latency 0, and no other entry in the
			// table uses 0.
			if ( sDeviceName.equals( "GT-S6102" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-S5570" ) )
			{
				iPlaybackLatency = 160;
			}
			if ( sDeviceName.equals( "GT-S5300" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-S5830i" ) )
			{
				iPlaybackLatency = 200;
			}
			if ( sDeviceName.equals( "GT-S5830" ) )
			{
				iPlaybackLatency = 170;
			}
			if ( sDeviceName.equals( "GT-S5660" ) )
			{
				iPlaybackLatency = 160;
			}
			if ( sDeviceName.equals( "GT-I9000" ) )
			{
				iPlaybackLatency = 200;
			}
			if ( sDeviceName.equals( "GT-I9001" ) )
			{
				iPlaybackLatency = 150;
			}
			if ( sDeviceName.equals( "GT-I9070" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SPH-D700" ) )
			{
				iPlaybackLatency = 200;
			}
			if ( sDeviceName.equals( "GT-I9100" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-I9100P" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-S7562" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SCH-I415" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SCH-I425" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SCH-I535" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SPH-D710" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-I9300" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SAMSUNG-SGH-I747" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SPH-L710" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SPH-D710" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SGH-T999" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SAMSUNG-SGH-I337" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-I9195" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-N7000" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-N7100" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-N7105" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "SGH-T889" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "Nexus S" ) )
			{
				iPlaybackLatency = 180;
			}
			if ( sDeviceName.equals( "Galaxy Nexus" ) )
			{
				iPlaybackLatency = 120;
			}
			if ( sDeviceName.equals( "GT-S5570I" ) )
			{
				iPlaybackLatency = 250;
			}
			if ( sDeviceName.equals( "GT-P3100" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-P7500" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-P7510" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-I915" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-I8190N" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
			if ( sDeviceName.equals( "GT-I8190" ) )
			{
				iPlaybackLatency = 0;
				bHasAEC = true;
			}
		}

		// Blocks from here on set only a latency and never the AEC flag.
		if ( sManufacturer.equals( "Sony Ericsson" ) )
		{
			if ( sDeviceName.equals( "ST15a" ) )
			{
				iPlaybackLatency = 150;
			}
			if ( sDeviceName.equals( "S51SE" ) )
			{
				iPlaybackLatency = 150;
			}
			if ( sDeviceName.equals( "SK17i" ) )
			{
				iPlaybackLatency = 140;
			}
			if ( sDeviceName.equals( "ST17i" ) )
			{
				iPlaybackLatency = 130;
			}
			if ( sDeviceName.equals( "ST18i" ) )
			{
				iPlaybackLatency = 140;
			}
			if ( sDeviceName.equals( "ST25i" ) )
			{
				iPlaybackLatency = 320;
			}
			if ( sDeviceName.equals( "ST27i" ) )
			{
				iPlaybackLatency = 320;
			}
			if ( sDeviceName.equals( "LT15i" ) )
			{
				iPlaybackLatency = 150;
			}
			if ( sDeviceName.equals( "LT18i" ) )
			{
				iPlaybackLatency = 150;
			}
			if ( sDeviceName.equals( "LT26i" ) )
			{
				iPlaybackLatency = 230;
			}
			if ( sDeviceName.equals( "LT26ii" ) )
			{
				iPlaybackLatency = 230;
			}
			if ( sDeviceName.equals( "LT28h" ) )
			{
				iPlaybackLatency = 210;
			}
			if ( sDeviceName.equals( "MT11i" ) )
			{
				iPlaybackLatency = 150;
			}
			if ( sDeviceName.equals( "MT15i" ) )
			{
				iPlaybackLatency = 150;
			}

			if ( sDeviceName.equals( "ST15i" ) )
			{
				iPlaybackLatency = 150;
			}
		}

		if ( sManufacturer.equals( "LGE" ) )
		{
			if ( sDeviceName.equals( "Nexus 4" ) )
			{
				iPlaybackLatency = 230;
			}
			if ( sDeviceName.equals( "LS670" ) )
			{
				iPlaybackLatency = 170;
			}
		}

		if ( sManufacturer.equals( "motorola" ) )
		{
			if ( sDeviceName.equals( "DROID RAZR" ) )
			{
				iPlaybackLatency = 400;
			}
			if ( sDeviceName.equals( "MB860" ) )
			{
				iPlaybackLatency = 200;
			}
			if ( sDeviceName.equals( "XT907" ) )
			{
				iPlaybackLatency = 500;
			}
			if ( sDeviceName.equals( "DROIX X2" ) )
			{
				iPlaybackLatency = 320;
			}
		}

		if ( sManufacturer.equals( "asus" ) )
		{
			if ( sDeviceName.equals( "Nexus 7" ) )
			{
				iPlaybackLatency = 170;
			}
			if ( sDeviceName.equals( "K00E" ) )
			{
				iPlaybackLatency = 200;
			}
		}

		if ( sManufacturer.equals( "amazon" ) )
		{
			if ( sDeviceName.equals( "KFTT" ) )
			{
				iPlaybackLatency = 200;
			}
		}

		// A null return makes Detect keep its default latency and the platform AEC claim.
		if ( iPlaybackLatency < 0 )
		{
			return null;
		}

		// These defaults survive if the audio service is missing or the reflection below fails.
		int iPlaybackSampleRate = 16000;
		int iPlaybackFrameSize = 320;
		int iRecordSampleRate = 16000;

		AudioManager pAudioMan = (AudioManager)pActivity.getSystemService( Context.AUDIO_SERVICE );
		if ( pAudioMan != null )
		{
			try
			{
				// Any exception in this outer block leaves all three defaults; a static field's
				// receiver is ignored by Field.get.
				Method pMethod = pAudioMan.getClass().getDeclaredMethod( "getProperty", String.class );
				if ( pMethod != null )
				{
					Field pField = pAudioMan.getClass().getDeclaredField( "PROPERTY_OUTPUT_SAMPLE_RATE" );
					if ( pField != null )
					{
						iPlaybackSampleRate = Integer.parseInt( pField.get( pAudioMan.getClass() ).toString() );
					}
					// Once the playback rate has been read, the record rate always follows it.
					iRecordSampleRate = iPlaybackSampleRate;

					try
					{
						// This read has its own catch, so a failure here keeps frame size 320 but
						// keeps the sample rates already read.
						pField = pAudioMan.getClass().getDeclaredField( "PROPERTY_OUTPUT_SAMPLE_RATE" );
						if ( pField != null )
						{
							iPlaybackFrameSize = Integer.parseInt( pField.get( pAudioMan.getClass() ).toString() );
						}
					}
					catch ( Exception e )
					{
					}
				}
			}
			catch ( Exception e )
			{
			}
		}

		return new AndroidAudioDevice( iPlaybackSampleRate, iPlaybackFrameSize, iPlaybackLatency, iRecordSampleRate, bHasAEC );
	}

	public int PlaybackSampleRate()
	{
		return m_iPlaybackSampleRate;
	}

	public int PlaybackFrameSize()
	{
		return m_iPlaybackFrameSize;
	}

	public int PlaybackLatency()
	{
		return m_iPlaybackLatency;
	}

	public int RecordSampleRate()
	{
		return m_iRecordSampleRate;
	}
}
