/*
 * Builds, once, a static list of RTSP video profiles from the last camera's preview sizes.
 * LoadCameraConfig writes that list into an HLMessage reply, followed by a fixed audio profile.
 * LoadCodecs answers codec queries with the device's MediaCodec names for a mime type.
 * LoadDefaults must run before LoadCameraConfig, MainWndInit or GetProfile see any profiles; until
 * then they write zeros, do nothing or return null.
 */
package baseapp.graphics;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import baseapp.communication.HLMessage;

import com.solbetor.GConnectActivity;

import java.util.ArrayList;
import java.util.List;

public class RTSPServer {
	//--------------------------------------
	//----------------- Fields -------------
	//--------------------------------------

	static RTSPServer g_pInstance = null;
	/**
	 * Null until LoadDefaults runs, then non-null even if the camera query throws, so loading is
	 * never retried and the list may be empty.
	 */
	static List<RTSPProfile> m_pProfiles = null;

	/**
	 * Only the first call creates the instance, and every other member is static and works without
	 * it.
	 */
	static public  void Init()
	{
		if( g_pInstance != null )
			return;

		g_pInstance = new RTSPServer();
	}

	static public  void LoadCameraConfig( HLMessage hlMsg )
	{
		System.out.println("LoadCameraConfig");
		if( m_pProfiles == null )
		{
			// Without loaded profiles the reply is just two zeros, with no audio entry.
			hlMsg.putInt( 0 );
			hlMsg.putInt(0);
			return;
		}

		// Reply layout is a leading 0, the video count, each profile, then a count of 1 and the
		// audio profile; with three profiles that is 0, 3, p0, p1, p2, 1, audio.
		hlMsg.putInt(0);

		// With the camera flag off the video count is 0, but the audio profile still follows.
		if( !GConnectActivity.s_bEnableCameraTP7)
		{
			hlMsg.putInt(0);
		}
		else
		{
			hlMsg.putInt( m_pProfiles.size() );
			for( int i = 0 ; i < m_pProfiles.size() ; i++ )
				m_pProfiles.get(i).WriteTo(hlMsg );
		}

		// Audio stream profile
		RTSPProfile pProf = new RTSPProfile();
		pProf.URL(":1554/streamid=1");
		pProf.ContentBase(":1554/streamid=Audio");
		pProf.ControlURL(":1554/streamid=Audio");
		pProf.PayloadType( 4 );
		pProf.TransportType(0);

		pProf.ResDX(0);
		pProf.ResDY(0);
		pProf.GOV( 0 );
		pProf.FrameRate( 0);
		pProf.Bitrate( 0 );
		hlMsg.putInt( 1 );
		pProf.WriteTo( hlMsg );

		System.out.println("Load Camera Config Done");
	}

	static public  void MainWndInit()
	{
		if( m_pProfiles == null )
			return;

		for( int i = 0 ; i < m_pProfiles.size() ; i++ )
		{
			RTSPProfile pProf = m_pProfiles.get(i);
			TSClientEngine.MainWndRegisterCamRes( pProf.m_iResDX, pProf.m_iResDY );
		}
	}
	
	static public void LoadDefaults()
	{
		System.out.println("LoadDefaults");
		if( m_pProfiles != null )
			return;

		m_pProfiles = new ArrayList<RTSPProfile>();

		try
		{
			// Opens the highest-numbered camera only to read its preview sizes; any exception here
			// or below ends in the catch, keeping whatever profiles were already added.
			Camera       cam = Camera.open( Camera.getNumberOfCameras() - 1  );
			Camera.Parameters param = cam.getParameters();
			List<Camera.Size> sizes = param.getSupportedPreviewSizes();
			cam.release();

			if( GConnectActivity.s_iPlatformType == 1 )
			{
				// index counts only accepted profiles across both passes, so stream names stay
				// gapless: widths 640, 320 and 160 give H.264 Video0 and Video1, then H.263 Video2
				// and Video3, with 160 dropped by the width test.
				int index = 0;
				/// H.264 profiles for every preview size first, then H.263 ones
				for( int i = 0 ; i < 2 ; i++ )
				{
					for( int s = 0 ; s < sizes.size() ; s++  )
					{
						Camera.Size res = sizes.get(s);

						RTSPProfile pProf =  new RTSPProfile();
						pProf.URL(":1554/streamid=0");
						pProf.ContentBase(":1554/streamid=Video" + Integer.toString(index) + " ");
						pProf.ControlURL( ":1554/streamid=Video" + Integer.toString(index) + " ");

						switch( i )
						{
						case 0:
							pProf.PayloadType( 2 ); // H.264
							pProf.VideoFormatTag( 97 );
							break;
						case 1:
							pProf.PayloadType( 3 ); // H.263
							pProf.VideoFormatTag( 110 );
							break;
						}

						pProf.TransportType(0);
						pProf.ResDX(res.width);
						pProf.ResDY(res.height);
						pProf.GOV( 30 );
						pProf.FrameRate( 20 );
						pProf.Bitrate( 400000 );

						boolean bAccept = true;

						// Platform 3 only accepts widths on a 32 pixel boundary
						if( GConnectActivity.s_iPlatformType == 3 && ( res.width % 32 ) != 0 )
						{
							bAccept = false;
						}

						if( res.width > 160 && bAccept )
						{
							m_pProfiles.add( pProf );
							index++;
						}
					}
				}
			}
			else
			{
				// Platform 3 gets H.264 and keeps only widths of at least 320; any other platform
				// gets H.263 for every size.
				int index = 0;
				for( int s = 0 ; s < sizes.size() ; s++  )
				{
					Camera.Size res = sizes.get(s);

					RTSPProfile pProf =  new RTSPProfile();
					pProf.URL(":1554/streamid=0");
					pProf.ContentBase(":1554/streamid=Video" + Integer.toString(index) + " ");
					pProf.ControlURL( ":1554/streamid=Video" + Integer.toString(index) + " ");

					if( GConnectActivity.s_iPlatformType == 3 )
					{
						pProf.PayloadType( 2 ); // H.264
						pProf.VideoFormatTag( 97 );
					}
					else
					{
						pProf.PayloadType( 3 ); // H.263
						pProf.VideoFormatTag( 110 );
					}

					pProf.TransportType(0);
					pProf.ResDX(res.width);
					pProf.ResDY(res.height);
					pProf.GOV( 30 );
					pProf.FrameRate( 20 );
					pProf.Bitrate( 400000 );

					// Platform 3 skips widths below 320
					if( GConnectActivity.s_iPlatformType != 3 || res.width >= 320 )
					{
						m_pProfiles.add( pProf );
						index++;
					}
				}
			}
		}
		catch( Exception err )
		{
			System.err.println( err.getMessage() );
		}
	}

	/**
	 * Indices follow insertion order from LoadDefaults; unloaded or out-of-range requests return
	 * null instead of throwing.
	 */
	static public RTSPProfile GetProfile( int iIndex )
	{
		if( m_pProfiles == null )
			return null;

		if( iIndex < 0 || iIndex >= m_pProfiles.size() )
			return null;

		return m_pProfiles.get(iIndex);
	}

	static public void LoadCodecs( boolean isEnc, int iType, HLMessage hlMsg )
	{
		String mime = null;

		// Only types 2 and 3 map to a mime type; any other type writes a single 0 count.
		switch( iType )
		{
		case 2:
			mime = "video/avc";
			break;
		case 3:
			mime = "video/x-vnd.on2.vp8";
			break;
		}

		if( mime == null )
		{
			hlMsg.putInt( 0 );
			return;
		}

		List<MediaCodecInfo> codecInfos = new ArrayList<MediaCodecInfo>();
		// Keeps codecs whose direction matches isEnc and whose supported types include the mime
		// exactly; the inner loop stops at the first match, so each codec is added once.
		for ( int zz = 0 ; zz < MediaCodecList.getCodecCount() ; zz++ )
		{
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt( zz );

			if( info.isEncoder() != isEnc )
				 continue;

			// Check for codecs
			boolean bCompatible = false;
			String[] pMimeTypes = info.getSupportedTypes();
			for ( int mz = 0 ; mz < pMimeTypes.length && !bCompatible; mz++ )
			{
				 if ( mime.equals( pMimeTypes[mz] ) )
					 bCompatible = true;
			}

			if( bCompatible )
			{
				codecInfos.add( info );
			}
		}

		// The count includes a leading "Software" entry, so two matching codecs write 3,
		// "Software", then both names in MediaCodecList order.
		hlMsg.putInt( codecInfos.size() + 1 );
		{
			hlMsg.putString( "Software" );

			for ( int zz = 0 ; zz < codecInfos.size() ; zz++ )
			{
				MediaCodecInfo mci = codecInfos.get(zz);
				hlMsg.putString(mci.getName());
			}
		}
	}
}
