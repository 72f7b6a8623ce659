/*
 * Routes each incoming HLMessage command to the code that handles it, chosen by its message ID.
 * The HardwareExt extension sees every command first and can claim it. Otherwise the switch reads
 * the payload fields in the order the sender wrote them. It then forwards the work to
 * ClientSession, sets static globals on GViewerActivity, HLMediaPlayer, AECRecorder or
 * HLSurfaceRenderer, persists values through Prefs, or builds and sends a reply HLMessage. IDs the
 * switch does not list are ignored without any reply.
 */
package baseapp.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import baseapp.GViewerActivity;
import baseapp.IWebCtrlHandler;
import baseapp.Prefs;
import baseapp.communication.HLMessage;
import baseapp.geometry.RectI;
import baseapp.graphics.RTSPServer;
import baseapp.graphics.TSClientEngine;
import baseapp.opengl.HLSurfaceRenderer;
import baseapp.sound.AECRecorder;
import baseapp.sound.CAlsaInterface;
import baseapp.system.HLMediaPlayer;

import com.solbetor.GConnectActivity;

import variant.HardwareExt;
import variant.gcm.GcmManager;

public class CommandHandler
{
  /**
   * Target for the ping, sound and web-control commands. It can be null, because the constructor
   * only logs that case, so most of the cases that use it return early on null.
   */
  private ClientSession        m_clientSession;
  HardwareExt                  m_HardwareExt;          // variant dependent extension

  // CTR
  public CommandHandler(ClientSession clientSession)
  {
    m_clientSession = clientSession;
    // Created unconditionally, so processCommand can call it without a null check.
    m_HardwareExt = new HardwareExt();
    if (m_clientSession == null)
      System.err.println( "ERROR: null client session" );
  }

  // MTH
  public void processCommand(HLMessage cmd)
  {
    // A true return means the extension consumed the command and the switch is skipped, so the
    // extension can take over any ID listed below.
    if ( m_HardwareExt.ProcessCommand( cmd ) ) return;          // command already processed

    switch(cmd.getMessageID())
    {
      case 17: // ping
        if (m_clientSession == null) return;
        m_clientSession.ping();
        break;
      // These five IDs share one handler. The whole message is passed on, so parsing each variant
      // is left to RegisterSound.
      case 20159:
      case 20163:
      case 20164:
      case 20177:
      case 20178:
        if (m_clientSession == null) return;
        m_clientSession.RegisterSound( cmd );
        break;
      case 20160:
      case 20171:
      case 20176:
      case 20196:
      case 21219:
      case 21220:
        if (m_clientSession == null) return;
        m_clientSession.PlaySound( cmd );
        break;
      case 20199: // cancel playback
        int id  = cmd.getInt();
        m_clientSession.CancelPlayback( id );
        break;

      case 20194: // default playback volume
        // Static global, so the value applies to every HLMediaPlayer user. Command 20156 writes
        // the same field.
        HLMediaPlayer.g_iDefaultVolume = cmd.getInt();
        break;

      case 20128: // sound file data
      {
        if (m_clientSession == null) return;
        m_clientSession.setSoundFiledata( cmd );

        break;
      }

      case 20190: // query system features
      {
        // The reply is built from the two shorts and a single int 1. It does not depend on any
        // content of the request.
        HLMessage resp = new HLMessage((short)0, (short)20228);
        resp.putInt(1);
        resp.Send();
        break;
      }

      case 21136: // push notification
      {
        // HandleMessage may return null, and then no reply is sent.
        HLMessage resp = GcmManager.HandleMessage(cmd);
        if (resp != null) {
          resp.Send();
        }
        break;
      }

      case 20225: // wifi state and signal strength
      {
        WifiManager wifi   = (WifiManager) GViewerActivity.g_pInstance.getApplicationContext()
                                               .getSystemService(Context.WIFI_SERVICE);

        // These defaults are sent when the WifiManager is unavailable or Wi-Fi is off, so the
        // receiver gets 0 and 0 in both cases.
        int wifiEnabled = 0;
        int rssi = 0;
        if (wifi != null && wifi.isWifiEnabled() )
        {
          wifiEnabled = 1;
          // getRssi reports signal strength in dBm, which is normally a negative value.
          rssi = wifi.getConnectionInfo().getRssi();
        }

        HLMessage rsp = new HLMessage((short)0, (short)20183);
        rsp.putInt( wifiEnabled );
        rsp.putInt( rssi );
        rsp.Send();
        break;
      }

      case 20161: // camera preview options
      {
         int Mode =  cmd.getInt();
         int Zoom =  cmd.getInt();
         int Dir  =  cmd.getInt();
         GViewerActivity.g_pInstance.SetCameraPreviewOpts(Mode, Zoom, Dir);
         break;
      }
      case 20162: // echo cancellation settings
      {
         AECRecorder.g_iAEC_Mode =  cmd.getInt();
         AECRecorder.g_iAEC_Delay =  cmd.getInt();
         // The third int is read and discarded.
         cmd.getInt();

         break;
      }
    case 20179: // wake lock
    {
    	if (null != GViewerActivity.g_pInstance)
    	{
    		// Any nonzero value turns the wake lock on, so 2 gives true and only 0 gives false.
    		boolean on = (cmd.getInt() == 0) ? false : true;
    		GViewerActivity.g_pInstance.SetWakeLock( GViewerActivity.WAKELOCK_HANDLE.WAKELOCK_HANDLE_CTLR, on );
    	}
    }
    	break;

    case 20180: // ALSA register configuration
    {
       CAlsaInterface.ProcessRegisters( cmd );
    }
       break;

    case 20181: // fetch codecs
    {
        Context ctx = GViewerActivity.g_pInstance.getApplicationContext();
        Prefs prefs = new Prefs();
        prefs.Read( ctx );

        int SetDefaults = cmd.getInt();

        // Reply layout: the echoed SetDefaults flag, then four groups. Each group is the stored
        // codec name followed by whatever LoadCodecs appends. The 2048 is passed as the third
        // constructor argument.
        HLMessage rsp = new HLMessage((short)0, (short)20224, 2048);
        rsp.putInt(SetDefaults);
        // send codecs here
        rsp.putString(prefs.m_szH264_Decoder);
        // The boolean is false after a decoder name and true after an encoder name. The second
        // argument is 2 next to the H264 names and 3 next to the VP8 names.
        RTSPServer.LoadCodecs(false, 2, rsp);

        rsp.putString(prefs.m_szH264_Encoder);
        RTSPServer.LoadCodecs(true, 2, rsp);

        rsp.putString(prefs.m_szVP8_Decoder);
        RTSPServer.LoadCodecs(false, 3, rsp);

        rsp.putString(prefs.m_szVP8_Encoder);
        RTSPServer.LoadCodecs(true, 3, rsp);

        rsp.Send();

    }
       break;

       case 20182: // set codecs
       {
        Context ctx = GViewerActivity.g_pInstance.getApplicationContext();
        Prefs prefs = new Prefs();
        prefs.Read( ctx );

        // The four names are read in the same order as the 20181 reply writes them: H264 decoder,
        // H264 encoder, VP8 decoder, VP8 encoder.
        prefs.m_szH264_Decoder = cmd.getString();
        prefs.m_szH264_Encoder = cmd.getString();
        prefs.m_szVP8_Decoder = cmd.getString();
        prefs.m_szVP8_Encoder = cmd.getString();

        // Only the decoder names are applied to TSClientEngine right away. The encoder names are
        // only persisted.
        TSClientEngine.SetDecoderConfig(97,prefs.m_szH264_Decoder);
        TSClientEngine.SetDecoderConfig(110,prefs.m_szVP8_Decoder);

        // Prefs were read in full first, so the other stored settings survive this Write.
        prefs.Write(ctx);
       }
       break;

    case 20138: // screen state
    {
        int state = cmd.getInt();
        // A nonzero state also turns rendering back on. Zero leaves m_bEnableRendering unchanged
        // and only reaches ScreenManager.
        if (state != 0)       HLSurfaceRenderer.m_bEnableRendering = true;
        ScreenManager.SetScreenState(state, GViewerActivity.g_pInstance.getApplicationContext());
    }
        break;

    case 20156: // speaker settings, only the first value is used
    {
      int volume = cmd.getInt();
      cmd.getInt();
      cmd.getString();
      cmd.getInt();
      cmd.getString();
      cmd.getInt();

      HLMediaPlayer.g_iDefaultVolume = volume;

      break;
    }

    case 21205: // pick an image for a surface
    {
      int surfID = cmd.getInt();
      String RsrcName = cmd.getString();
      String eventName = cmd.getString();
      String eventContent = cmd.getString();

      String PathFromWeb = cmd.getString();

      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("image/jpeg");

      // startActivityForResult returns at once, so the surface ID and the last string are kept in
      // GViewerActivity statics. The result arrives later under request code 27.
      GViewerActivity.g_iActivitySurfID = surfID;
      GViewerActivity.g_sActivityString = PathFromWeb;
      GViewerActivity.g_pInstance.startActivityForResult(Intent.createChooser(intent,"Select Image"), 27);
    }
      break;
    case 21208: // screen level
    {
      int a1 = cmd.getInt();
      int a2 = cmd.getInt();

      ScreenManager.SetScreenLevel(a1, GViewerActivity.g_pInstance.getApplicationContext());
    }
    break;
    case 21213: // reboot
    {
        System.err.println("Received Reboot Command");
        GConnectActivity.Reboot(GViewerActivity.g_pInstance.getApplicationContext());
    }
        break;
    case 21221: // camera preview location
    {
        int x = cmd.getInt();
        RectI location = cmd.getRect();
        if( GViewerActivity.g_pInstance != null ) {
          GViewerActivity.g_pInstance.SetCameraPreviewLocation(x,location);
        }
    }
    break;
    case 21214: // LED state
    {
        int state = cmd.getInt();
        GConnectActivity.HandleSetLEDState(state);
    }
       break;
    case 21212: // controller ID
    {
        String SystemName = cmd.getString();
        String Hash = cmd.getString();
        String deviceName = cmd.getString();
        Context ctx = GViewerActivity.g_pInstance.getApplicationContext();
        Prefs prefs = new Prefs();
        prefs.Read( ctx );
        // Controller definition 0 is renamed and the hash and device name are stored. Write runs
        // before HandleSetControllerID, so the persisted values are already in place when that
        // call runs.
        prefs.ControllerDefs(0).SetName(SystemName);
        prefs.m_szSecurityHash = Hash;
        prefs.m_szDeviceName = deviceName;
        prefs.Write(ctx);
        GConnectActivity.HandleSetControllerID(cmd,ctx);
    }
       break;

    case 21216: // siren state
    {
        int state     = cmd.getInt();
        int stream_id = cmd.getInt();
        GConnectActivity.HandleSetSirenState(state, stream_id);
    }
       break;

    case 21211: // press sound
    {
      if (m_clientSession == null) return;
      m_clientSession.playPressSound();
    }
    break;

      case 20229: // release voice resources
        GViewerActivity.g_pInstance.ReleaseVoiceResources();
        break;

      // pass web control messages to the registered handler
      case 20189:
      {
          IWebCtrlHandler handler = m_clientSession.m_WebCtrlHandler;
          if( handler != null ) {
              // The handler receives a copy made by CreateCopy rather than cmd itself.
              handler.HandleWebCtrl(cmd.CreateCopy());
          }
      }
      break;


      case 20226: // open URL
      {
          String MovieName  = cmd.getString();
          // The string is parsed as a URI and opened with ACTION_VIEW. Exceptions from
          // startActivity, such as ActivityNotFoundException when no app handles the URI, are
          // printed and swallowed.
          Intent i          = new Intent(Intent.ACTION_VIEW, Uri.parse(MovieName));
          try
          {
            GViewerActivity.g_pInstance.startActivity(i);
          }catch (Exception e)
          {
            e.printStackTrace();
          }
      }
      break;
    }
  }


  public void onPause()
  {
    // Forwards the pause to the extension.
    if( m_HardwareExt != null )  m_HardwareExt.onPause();
  }

  public HardwareExt GetHardwareExt() {  return m_HardwareExt; }

}
