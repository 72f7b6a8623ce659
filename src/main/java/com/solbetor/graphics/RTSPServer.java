/*
 * Builds the video stream profiles offered by the device camera and writes them, plus one fixed
 * audio profile and the matching media codecs, into HLMessage replies. LoadDefaults must run
 * before LoadCameraConfig or GetProfile return anything: it fills the shared static m_pProfiles
 * once from the last camera's preview sizes. LoadCameraConfig serialises that list, GetProfile
 * looks a profile up by list index, and LoadCodecs lists codec names for a format.
 */
package com.solbetor.graphics;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.solbetor.GConnectActivity;
import com.solbetor.communication.HLMessage;

import java.util.ArrayList;
import java.util.List;

public class RTSPServer 
{
    /**
     * This stays null until LoadDefaults runs; it is empty rather than null if camera access
     * fails, and it is never rebuilt after the first call.
     */
    static List<RTSPProfile> m_pProfiles = null;

	static RTSPServer g_pInstance;

	public static void Init()
	{
		if ( g_pInstance != null )
			return;  // already had one

		g_pInstance = new RTSPServer();
	}

	/**
	 * Reply layout: a leading 0, the video count and profiles, then a count of 1 and the audio
	 * profile. Before LoadDefaults only the leading 0 and a zero count are written, with no audio;
	 * when s_bEnableCameraTP7 is false the video count is 0 but audio still follows.
	 */
	public static void LoadCameraConfig(HLMessage hlm)
	{
		System.out.println("LoadCameraConfig");
		if ( m_pProfiles == null )
		{
			hlm.putInt(0);
			hlm.putInt(0);  // 0 profiles
			return;
		}

		hlm.putInt(0);
		if ( GConnectActivity.s_bEnableCameraTP7 == false )
			hlm.putInt(0);
		else
		{
			hlm.putInt(m_pProfiles.size());
			for ( int iNdx=0; iNdx<m_pProfiles.size(); iNdx++ )
				m_pProfiles.get(iNdx).WriteTo(hlm);
		}

		// create an audio profile
		RTSPProfile pProfile = new RTSPProfile();
		pProfile.URL(":1554/streamid=1");
		pProfile.ContentBase(":1554/streamid=Audio");
		pProfile.ControlURL(":1554/streamid=Audio");
		pProfile.PayloadType(4);  // AUDIO
		pProfile.TransportType(0);
		pProfile.ResDX(0);
		pProfile.ResDY(0);
		pProfile.GOV(0);
		pProfile.FrameRate(0);
		pProfile.Bitrate(0);
		hlm.putInt(1);  // only 1 audio profiles
		pProfile.WriteTo(hlm);

		System.out.println("Load Camera Config Done");
		return;
	}

	public static void LoadDefaults()
	{
		System.out.println("LoadDefaults");

		if ( m_pProfiles != null )
			return;

		m_pProfiles = new ArrayList<RTSPProfile>();
		try
		{
			int iProfileNdx = 0;

			// Opens the highest-numbered camera only to read its preview sizes and releases it at
			// once; any exception in this block is logged and leaves m_pProfiles empty.
			Camera pJunk = Camera.open(Camera.getNumberOfCameras() -1); // open the last camera

			List<Camera.Size> pSupportedPreviewSizes = pJunk.getParameters().getSupportedPreviewSizes();

			pJunk.release();  // release it back to the group...

			if ( GConnectActivity.s_iPlatformType == 1 )
			{
				// create several profiles for each enumerated preview size
				for ( int iFormat=0; iFormat<2; iFormat++)
					for ( int iNdx=0; iNdx<pSupportedPreviewSizes.size();iNdx++ )
					{
						Camera.Size pSize = pSupportedPreviewSizes.get(iNdx);

						RTSPProfile pProfile = new RTSPProfile();
						pProfile.URL(":1554/streamid=0");
						// iProfileNdx advances only when a profile is added, so the entry at list
						// index N is named VideoN, matching GetProfile's index.
						String ident = ":1554/streamid=Video"+Integer.toString(iProfileNdx) + " ";
						pProfile.ContentBase(ident);
						pProfile.ControlURL(ident);

						if (iFormat == 0 )
						{
							pProfile.PayloadType(2);  // VIDEO
							pProfile.VideoFormatTag(97);	   // H.264

						}
						else
							if ( iFormat == 1 )
							{
								pProfile.PayloadType(3);  // VIDEO
								pProfile.VideoFormatTag(110);	   // VP8
							}

						pProfile.TransportType(0);
						pProfile.ResDX(pSize.width);
						pProfile.ResDY(pSize.height);
						pProfile.GOV(30);
						pProfile.FrameRate(20);
						pProfile.Bitrate(400000);

						boolean bAddProfile = !( GConnectActivity.s_iPlatformType == 3 && pSize.width % 32 != 0 );
						if ( pSize.width <= 160 )   // not supported
							bAddProfile = false;

						if ( bAddProfile )
						{
							iProfileNdx += 1;
							m_pProfiles.add(pProfile);
						}
					}
			}
			else
			{
				// create several profiles for each enumerated preview size 
				for ( int iNdx=0; iNdx<pSupportedPreviewSizes.size();iNdx++ )
				{
					Camera.Size pSize = pSupportedPreviewSizes.get(iNdx);

					RTSPProfile pProfile = new RTSPProfile();
					pProfile.URL(":1554/streamid=0");
					String ident = ":1554/streamid=Video"+Integer.toString(iProfileNdx) + " ";

					pProfile.ContentBase(ident);
					pProfile.ControlURL(ident);

					// Other platforms get one profile per size: type 3 uses payload 2 and tag 97
					// and drops widths under 320, while the rest use payload 3 and tag 110 with no
					// size filter.
					if ( GConnectActivity.s_iPlatformType == 3 )
					{
						pProfile.PayloadType(2);  // VIDEO
						pProfile.VideoFormatTag(97);	   // H.264

					}
					else
					{
						pProfile.PayloadType(3);  // VIDEO
						pProfile.VideoFormatTag(110);	   // VP8
					}

					pProfile.TransportType(0);
					pProfile.ResDX(pSize.width);
					pProfile.ResDY(pSize.height);
					pProfile.GOV(30);
					pProfile.FrameRate(20);
					pProfile.Bitrate(400000);

					boolean bAddProfile = ( GConnectActivity.s_iPlatformType == 3 && pSize.width < 320 ) ? false : true;

					if ( bAddProfile )
					{
						iProfileNdx += 1;
						m_pProfiles.add(pProfile);
					}
				}

			}
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
		}

	}


	/**
	 * The index is a position in m_pProfiles; an out-of-range index, or a call before
	 * LoadDefaults, returns null.
	 */
	public static RTSPProfile GetProfile(int iProfileNdx)
	{
		if ( m_pProfiles == null )
			return null;

		if ( iProfileNdx >= 0 && iProfileNdx < m_pProfiles.size() )
			return m_pProfiles.get(iProfileNdx);

		return null;
	}

	/**
	 * Writes a count followed by names. The count alone is 0 for a tag other than 2 or 3, or below
	 * API 19. Otherwise the count is the number of matches plus one, with "Software" first, and a
	 * codec matches when its encoder flag equals bEncoders and one of its types equals the MIME
	 * string exactly.
	 */
	static public void LoadCodecs(boolean bEncoders, int eFormatTag, HLMessage hlm)
	{
		String szCodecFormat = null;

		switch ( eFormatTag )
		{
		case 2: 
			szCodecFormat = "video/avc";
			break;  // h.264
		case 3: 
			szCodecFormat = "video/x-vnd.on2.vp8";
			break;  // VP8

		default:
			break;
		}

		if ( szCodecFormat == null )
		{
			hlm.putInt(0);
			return;
		}

		if ( Build.VERSION.SDK_INT < 19 )
		{
			hlm.putInt(0);
			return;
		}

		List<MediaCodecInfo> pCodecLst = new ArrayList<MediaCodecInfo>();

		for(int iNdx = 0; iNdx < MediaCodecList.getCodecCount(); iNdx++)
		{
			MediaCodecInfo pCodecInfo = MediaCodecList.getCodecInfoAt(iNdx);
			if ( pCodecInfo.isEncoder() != bEncoders )
				continue;  // can't use

			// search each supported type to find the requested format
			String[]  aTypes = pCodecInfo.getSupportedTypes();
			boolean bFound = false;
			for( int iTI=0; iTI<aTypes.length && bFound == false; iTI++ )
				if ( szCodecFormat.equals(aTypes[iTI]) )
					bFound = true;
			if ( bFound == false )
				continue;
			else
				pCodecLst.add(pCodecInfo);
		}

		hlm.putInt( pCodecLst.size() + 1 );  // number of codecs  ( plus one for the software codec that is always present )
		hlm.putString("Software");  // this one is always present
		for ( int iNdx=0; iNdx<pCodecLst.size(); iNdx++ )
		{
			MediaCodecInfo pCodecInfo = pCodecLst.get(iNdx);
			hlm.putString(pCodecInfo.getName());
		}

		return;
	}
}
