/*
 * Routes each incoming HLMessage to an action chosen by its message ID, reading the message's
 * fields in a fixed order. Depending on the ID, it calls into the client session, sets static
 * fields on the audio, media, rendering and activity classes, starts activities, or builds a reply
 * and sends it through the HLCommunicationServer singleton. The per-ID handlers share no state
 * apart from the session given to the constructor and those static fields. IDs with no matching
 * case are ignored.
 */
package com.solbetor.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.solbetor.GViewerActivity;
import com.solbetor.Prefs;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;
import com.solbetor.graphics.RTSPServer;
import com.solbetor.graphics.TSClientEngine;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.sound.AECRecorder;
import com.solbetor.sound.CAlsaInterface;
import com.solbetor.system.HLMediaPlayer;

public class CommandHandler
{
	/**
	 * A null session is only logged. The ping, sound-file, sound registration and sound playback
	 * cases then skip their work.
	 */
	public CommandHandler(ClientSession pSession)
	{
		m_clientSession = pSession;
		if(m_clientSession == null)
		{
			System.err.println("ERROR: null client session");
		}
	}
	
	/**
	 * Fields must be read in the order the sender wrote them. Fields a case does not use are still
	 * read and discarded with getInt or getString so that later reads land on the right field.
	 */
	public void processCommand(HLMessage pMessage)
	{
		short messageID = pMessage.getMessageID();
		switch(messageID)
		{
		case 17:
		{
			if(m_clientSession == null) break;
			m_clientSession.ping();
			break;
		}
		case 20128:
		{
			if(m_clientSession == null) break;
			m_clientSession.setSoundFiledata(pMessage);
			break;
		}
		case 20169:
		{
			// Shutdown order: the activity is terminated if one exists, then the main window is
			// stopped, and only then is command processing on the communication server stopped.
			if(GViewerActivity.g_pInstance!=null)
			{
				GViewerActivity.g_pInstance.Terminate();
			}
			TSClientEngine.MainWndStop();
			HLCommunicationServer.instance().stopCommandProcessing();
			break;
		}
		case 20156:
		{
			// Six fields are read, and only the first one is used, as the media player's default
			// volume.
			int iDefaultVolume = pMessage.getInt();
			pMessage.getInt();
			pMessage.getString();
			pMessage.getInt();
			pMessage.getString();
			pMessage.getInt();
			HLMediaPlayer.g_iDefaultVolume = iDefaultVolume;
			break;
		}
		case 20138:
		{
			int iState = pMessage.getInt();
			// A nonzero state turns the renderer flag back on before the screen state is applied.
			// A zero state leaves the flag unchanged.
			if(iState !=0 )	//restart rendering
			{
				HLSurfaceRenderer.m_bEnableRendering = true;
			}
			ScreenManager.SetScreenState(iState);
			break;
		}
		case 21206:
		{
			this.m_clientSession.m_VideoPlayerHandler.StartVideoPlayer(pMessage);
			break;
		}
		case 20229:
		{
			GViewerActivity.g_pInstance.ReleaseVoiceResources();
			HLCommunicationServer.instance().LoadVoiceResources(GViewerActivity.g_pInstance, pMessage);
			break;
		}
		case 20150:
		{
			GViewerActivity.g_pInstance.GoLoginPage();
			break;
		}
        // All five IDs go through the same registration call, and the session reads the rest of
        // the message itself.
        case 20159:
        case 20163:
        case 20164:
        case 20177:
        case 20178:
        {
    		if(m_clientSession == null) break;
            m_clientSession.RegisterSound(pMessage);
            break;
        }
        case 20160:
        case 20171:
        case 20176:
        case 20196:
        {
    		if(m_clientSession == null) break;
            m_clientSession.PlaySound(pMessage);
            break;
        }
        case 21205:
        {
			// Keeps the first int and the fifth field and skips the three strings in between. Both
			// kept values are stored in static fields of the activity before the JPEG chooser is
			// launched with request code 27.
			int iSurfID = pMessage.getInt();
			pMessage.getString();
			pMessage.getString();
			pMessage.getString();
			String pszString = pMessage.getString();

			Intent intent = new Intent(); 
			intent.setType("image/jpeg"); 
			intent.setAction(Intent.ACTION_GET_CONTENT); 
			GViewerActivity.g_iActivitySurfID = iSurfID;
			GViewerActivity.g_sActivityString = pszString;
			GViewerActivity.g_pInstance.startActivityForResult(Intent.createChooser(intent, "Select Image"), 27);
        	break;
        }
		case 20226:
		{
			String url = pMessage.getString();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// A failure to start the viewer, such as having no app for the URL, is caught and
			// printed, so the command loop keeps running.
			try
			{
				GViewerActivity.g_pInstance.startActivity(i);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
   			break;
		}
		case 20225:
		{
			// The reply always carries two ints. If the WiFi service is missing or disabled they
			// are 0 and 0; otherwise they are 1 and the RSSI of the current connection.
			WifiManager pWifi = (WifiManager)GViewerActivity.g_pInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			boolean bEnabled = false;
			int iRSSI = 0;
			if(pWifi!=null && pWifi.isWifiEnabled() )
			{
				android.net.wifi.WifiInfo pInfo = pWifi.getConnectionInfo();
				iRSSI = pInfo.getRssi();
				bEnabled = true;
			}
			//we send back the response
	    	HLMessage pHLMessage = new HLMessage((short) 0, (short) 20183);
	        pHLMessage.putInt(bEnabled?1:0);
	        pHLMessage.putInt(iRSSI);
	        HLCommunicationServer.instance().sendMessage(pHLMessage);
			break;
		}
		case 20190:
		{
			//acknowledge with an empty reply
			HLMessage pHLMessage = new HLMessage((short) 0, (short) 20228);
			HLCommunicationServer.instance().sendMessage(pHLMessage);
			break;
		}
		case 20132:
		{
			// Hands the text handler a copy of the message rather than the message itself, and
			// only when a handler exists.
			if(m_clientSession.m_TextInputHandler!=null)
			{
				m_clientSession.m_TextInputHandler.BeginUserTextEntry(pMessage.CreateCopy());
			}
			break;
		}
		case 20180:
		{
			CAlsaInterface.ProcessRegisters(pMessage);
			break;
		}
		case 20133:
		{
			if(m_clientSession.m_TextInputHandler!=null)
			{
				m_clientSession.m_TextInputHandler.CancelUserTextEntry();
			}
			break;
		}
		case 20181:
		{
			// The reply holds the PIN from the request, followed by four groups in a fixed order:
			// H264 decoder, H264 encoder, VP8 decoder, VP8 encoder. Each group is the stored
			// preference string followed by whatever LoadCodecs appends for that direction and
			// codec type.
			Context pCTX = GViewerActivity.g_pInstance.getApplicationContext();
			Prefs pPrefs = new Prefs();
			pPrefs.Read(pCTX);

			int m_iPIN = pMessage.getInt();
        	HLMessage pHLMessage = new HLMessage((short) 0, (short) 20224, 2048 );
        	pHLMessage.putInt(m_iPIN);
        	pHLMessage.putString(pPrefs.m_szH264_Decoder);
    		RTSPServer.LoadCodecs(false, 2, pHLMessage);   
        	pHLMessage.putString(pPrefs.m_szH264_Encoder);
    		RTSPServer.LoadCodecs(true, 2, pHLMessage);

        	pHLMessage.putString(pPrefs.m_szVP8_Decoder);
    		RTSPServer.LoadCodecs(false, 3, pHLMessage);
    		pHLMessage.putString(pPrefs.m_szVP8_Encoder);
    		RTSPServer.LoadCodecs(true, 3, pHLMessage);


        	HLCommunicationServer.instance().sendMessage(pHLMessage);
			break;
		}
		case 20182:
		{
			Context pCTX = GViewerActivity.g_pInstance.getApplicationContext();
			Prefs pPrefs = new Prefs();
			pPrefs.Read(pCTX);

			// The four strings are read in the same order the reply above lists them. Only the two
			// decoders are applied to the engine immediately, and all four are written back to the
			// preferences.
			pPrefs.m_szH264_Decoder= pMessage.getString();
			pPrefs.m_szH264_Encoder= pMessage.getString();
			pPrefs.m_szVP8_Decoder = pMessage.getString();
			pPrefs.m_szVP8_Encoder = pMessage.getString();

			//RTP payload types: 97 = H264, 110 = VP8
			TSClientEngine.SetDecoderConfig(97, pPrefs.m_szH264_Decoder);
			TSClientEngine.SetDecoderConfig(110, pPrefs.m_szVP8_Decoder);
			pPrefs.Write(pCTX);
			break;
		}
		case 20162:
		{
			// The third int is read and discarded.
			int iMode = pMessage.getInt();
			int iDelay = pMessage.getInt();
			pMessage.getInt();
			AECRecorder.g_iAEC_Mode = iMode;
			AECRecorder.g_iAEC_Delay = iDelay;
			break;
		}
		case 20161:
		{
			int iParam1 = pMessage.getInt();
			int iParam2 = pMessage.getInt();
			int iParam3 = pMessage.getInt();
			GViewerActivity.g_pInstance.SetCameraPreviewOpts(iParam1, iParam2, iParam3);
			break;
		}
		case 21208:
		{
			// The second int is read and discarded. A nonzero level re-enables rendering in the
			// same way as the screen-state case.
			int iLevel = pMessage.getInt();
			pMessage.getInt();
			if(iLevel!=0)	//restart rendering
			{
				HLSurfaceRenderer.m_bEnableRendering = true;
			}
			ScreenManager.SetScreenLevel(iLevel);
			break;
		}
		case 20179:
		{
			// The keep-screen-on field is only read when the activity exists. Otherwise the
			// message is left unread.
			if(GViewerActivity.g_pInstance != null)
			{
				boolean bKeepScreenOn = (pMessage.getInt() != 0) ;
				GViewerActivity.g_pInstance.SetWakeLock(bKeepScreenOn);
			}
			break;
		}
		case 20189:
		{
			if(m_clientSession.m_WebCtrlHandler != null)
			{
				m_clientSession.m_WebCtrlHandler.HandleWebCtrl(pMessage.CreateCopy());
			}
			break;
		}
        }
	}
	
	private ClientSession m_clientSession;
	
}
