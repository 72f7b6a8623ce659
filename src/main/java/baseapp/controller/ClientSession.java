/*
 * Holds the state of one client session: its id, the last ping time, a pair of dimension
 * rectangles, the GL surface view and a short-lived pending-animation flag. Raw message bytes are
 * wrapped in HLMessage and handed to a CommandHandler that the constructor builds with this
 * session. The sound, decoder and renderer helpers get their Context from the surface view, so
 * setSurfaceView must run before them. Most other package-private methods reach the activity
 * through GViewerActivity.g_pInstance and return 0, "" or nothing when it is null. Integer codes
 * pick the branch in the system-variable, exec-function and voice-detection methods.
 */
package baseapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;

import baseapp.GViewerActivity;
import baseapp.IWebCtrlHandler;
import baseapp.Prefs;
import baseapp.TextEntryView;
import baseapp.communication.HLMessage;
import baseapp.geometry.RectI;
import baseapp.graphics.FontServer;
import baseapp.graphics.RTSPProfile;
import baseapp.graphics.RTSPServer;
import baseapp.opengl.HLSurfaceRenderer;
import baseapp.opengl.HLSurfaceView;
import baseapp.system.HLMediaPlayer;
import baseapp.system.ILEDController;

import com.solbetor.GConnectActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import variant.APKManager;
import variant.NetworkManager;
import variant.codec.AndroidVideoDecoder;
import variant.gcm.GcmManager;
import variant.gcm.NSCConnectionService;

public class ClientSession extends JNIDelegate
{
	/**
	 * Result codes returned by StartAudioRecorder; SetVoiceDetectionState takes the same values
	 * and maps each one to a voice detection state.
	 */
	public static final int RECORDER_RESULT_AEC_CLAIMED = 0;
	public static final int RECORDER_RESULT_AEC_REQUIRED = 1;
	public static final int RECORDER_RESULT_FAIL = 2;

	/**
	 * Two slots are allocated in the constructor, but SetDimensions replaces the whole array
	 * reference, so its length then follows whatever the caller passed.
	 */
	private RectI [] m_pSizes;
	private int m_iSessionId;
	private long m_lLastPing;
	private HLSurfaceView m_pGLSurface;
	private boolean m_bPendingAnimation = false;
	/**
	 * Clock time in ms when the pending flag was first raised; isPendingAnimation uses it to
	 * expire the flag after 5000 ms.
	 */
	private long m_hltPendingAnimation = 0;

	private CommandHandler			m_commandHandler = null;
	public IWebCtrlHandler			m_WebCtrlHandler = null;
	public boolean					m_bScreenActive = true;
	PowerManager					m_pPowerManager;


	/**
	 * The ping time is stamped at construction, so getLastPingTime returns the creation time until
	 * the next ping call.
	 */
	public ClientSession(int iSessionID, PowerManager pPM)
	{
		m_lLastPing = 0;
		m_pSizes = new RectI[2];
		m_pPowerManager = pPM;
		m_iSessionId = iSessionID;
		ping();

		m_commandHandler = new CommandHandler(this);
	}

	public int getSessionId()
	{
		return m_iSessionId;
	}

	public void setSessionId(int iSessionID)
	{
		m_iSessionId = iSessionID;
	}

	public RectI [] GetDimensions()
	{
		return m_pSizes;
	}

	public void SetDimensions(RectI [] pSizes)
	{
		m_pSizes = pSizes;
	}


	public void ping()
	{
		m_lLastPing = System.currentTimeMillis();
	}

	public long getLastPingTime()
	{
		return m_lLastPing;
	}

	public void ResetSessionID()
	{
		m_iSessionId = 0;
	}

	public void OnGLContextLost()
	{
	}

	/**
	 * Only the first call starts the timer. Repeated calls while the flag is up do not extend the
	 * window, so it still expires 5 s after the first call.
	 */
	public void setPendingAnimation()
	{
		System.out.println("SetPendingAnimation");
		if(m_bPendingAnimation)
		{
			// we are waiting for this to be cleared
			// no need to reset timer
			return;
		}
		m_bPendingAnimation = true;
		m_hltPendingAnimation = System.currentTimeMillis();
	}
	/**
	 * Expiry is checked lazily here. If the flag was set at t=1000, a query at t=6000 gives 5000,
	 * which is not greater than 5000, so it returns true. A query at t=6001 gives 5001 and clears
	 * it.
	 */
	public boolean isPendingAnimation()
	{
		if(m_bPendingAnimation)
		{
			if(System.currentTimeMillis() - m_hltPendingAnimation > 5000)
			{
				m_bPendingAnimation = false;
			}
		}
		return m_bPendingAnimation;
	}

	public void clearPendingAnimation() {
		System.out.println("ClearPendingAnimation");
		m_bPendingAnimation = false;
	}


	/**
	 * Runs under this session's monitor, as notify requires, and wakes one thread waiting on this
	 * object once the surface is known.
	 */
	public synchronized void setSurfaceView(HLSurfaceView p)
	{
		m_pGLSurface = p;
		notify();
	}

	/**
	 * Returns null until setSurfaceView has supplied a surface.
	 */
	public HLSurfaceRenderer getRenderer()
	{
		if(m_pGLSurface==null)
			return null;
		return m_pGLSurface.getRenderer();
	}


	/**
	 * Returns quietly when there is no surface or no player. The other sound methods below assume
	 * a surface is already set.
	 */
	public void playPressSound()
	{
		if(m_pGLSurface==null)
			return;
		HLMediaPlayer mp = HLMediaPlayer.Instance(m_pGLSurface.getContext());
		if(mp==null)
			return;
		mp.PlaySound("default", -1, HLMediaPlayer.SOUND_CTX.SOUND_CTX_DEFAULT);
	}

	public void setSoundFiledata(HLMessage pMsg)
	{
		// Only message 20128 carries the default sound; other ids are ignored. A load failure is
		// printed and swallowed.
		if(pMsg.getMessageID()==20128)
		{
			try
			{
				HLMediaPlayer.Instance(m_pGLSurface.getContext()).SetDefaultSound(pMsg);
			}
			catch(java.io.IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void RegisterSound(HLMessage pMsg)
	{
		try
		{
			HLMediaPlayer.Instance(m_pGLSurface.getContext()).RegisterSound(pMsg);
		}
		catch(java.io.IOException e)
		{
			System.err.println("ERROR Loading Sound");
			e.printStackTrace();
		}
	}

	/**
	 * The message id picks the path. 20171 plays MP3, 20196 plays PCM, 21220 plays PCM and stores
	 * it in the cache, and 21219 plays from the cache. Each of these hands over the whole message
	 * and returns before any field is read.
	 */
	public void PlaySound(HLMessage pMsg)
	{
		String sSound;
		int iVol;
		HLMediaPlayer.SOUND_CTX eSoundCtx = HLMediaPlayer.SOUND_CTX.SOUND_CTX_DEFAULT;

		if(pMsg.getMessageID() == 20171)
		{
			Context pCtx = m_pGLSurface.getContext();
			HLMediaPlayer.Instance(pCtx).PlayMP3(pCtx, pMsg);
			return;
		}
		
		if(pMsg.getMessageID() == 20196)
		{
			Context pCtx = m_pGLSurface.getContext();
			HLMediaPlayer.Instance(pCtx).PlayPCM(pCtx, pMsg);
			return;
		}

		if(pMsg.getMessageID() == 21220)
		{
			Context pCtx = m_pGLSurface.getContext();
			HLMediaPlayer.Instance(pCtx).PlayPCMStoreCache(pCtx, pMsg);
			return;
		}
		
		if(pMsg.getMessageID() == 21219)
		{
			Context pCtx = m_pGLSurface.getContext();
			HLMediaPlayer.Instance(pCtx).PlayPCMFromCache(pCtx, pMsg);
			return;
		}
		
		// The fields are read in this order: sound id, then volume. The id becomes a decimal
		// string used as the sound's name, e.g. 7 gives "7".
		int iSNDID = pMsg.getInt();
		iVol = pMsg.getInt();
		sSound = Integer.toString(iSNDID);
		
		// Message 20176 goes to the ringer channel only when IsTPx is false; under TPx every sound
		// uses the default context.
		if(!GConnectActivity.IsTPx())
		{
			if(pMsg.getMessageID()==20176)
			{
				// play on ringer audio channel
				eSoundCtx = HLMediaPlayer.SOUND_CTX.SOUND_CTX_RINGER;
			}
		}

		HLMediaPlayer.Instance(m_pGLSurface.getContext()).PlaySound(sSound, iVol, eSoundCtx);
	}

	public void CancelPlayback(int iCtx)
	{
		Context pCtx = m_pGLSurface.getContext();
		HLMediaPlayer.Instance(pCtx).CancelMP3(pCtx, iCtx);
	}

	public HLMediaPlayer getMediaPlayer()
	{
		return HLMediaPlayer.Instance(m_pGLSurface.getContext());
	}

	public void unload()
	{
		// Passes a null context and destroys the player only when a non-null instance comes back.
		HLMediaPlayer x = HLMediaPlayer.Instance(null);
		if(x!=null)
		{
			x.destroy();
		}
	}


	public void Invalidate()
	{
		if(m_pGLSurface==null)
		{
			System.err.println("Error: No surface yet...");
			return;
		}
		getSurfaceView().requestRender();
	}

	public void SetSystemVolume(int iVolume)
	{
		HLMediaPlayer pPlayer = HLMediaPlayer.Instance(null);
		if(pPlayer!=null)
		{
			// Uses the same null-context lookup as unload; the second argument is fixed at 1.
			pPlayer.SetVolume(iVolume, 1);
		}
	}


	/**
	 * The surface view object serves as the lock, so it is null before setSurfaceView, and
	 * synchronizing on it then would throw NullPointerException.
	 */
	public Object getTreeLock() {
		return m_pGLSurface;
	}

	public HLSurfaceView getSurfaceView()
	{
		return m_pGLSurface;
	}

	public void HandleMessage(byte [] pMsgData, int iSize)
	{
		// Messages are built and handed to the command handler created in the constructor, on the
		// caller's thread.
		HLMessage pMsg = new HLMessage(pMsgData, iSize);
		m_commandHandler.processCommand(pMsg);
	}

	void CreateGeofence(final byte [] id, final int flags, final byte [] filename, final double lat, final double lon, final float e)
	{
		GcmManager.CreateGeofence(id, flags, filename, lat, lon, e);
	}

	void DestroyGeofence(final byte [] id, int iFlags)
	{
		// The id bytes are decoded with the platform default charset, unlike the UTF-8 decoding
		// used for text input.
		GcmManager.RemoveGeofence(new String(id), iFlags);
	}

	public CommandHandler GetCommandHandler()
	{
		return m_commandHandler;
	}

	public void onPause()
	{
		m_commandHandler.onPause();
	}

	// we want font metrics
	public byte [] GetTextExtent(final int fontSize, final String nd)
	{
		return FontServer.GetTextExtent(fontSize, nd);
	}
	// how many of these characters will fit in the window...
	public int MaxCharsInLine(final int fontSize, final String nd, final int idx, final int maxX)
	{
		return FontServer.MaxCharsInLine(fontSize, nd, idx, maxX);
	}

	public byte [] CreateGLDIB(final int fontSize, final String nd, final int totalSize, final int idx, final int penX, final int penY, int maxX)
	{
		return FontServer.CreateGLDIB(fontSize, nd, totalSize, idx, penX, penY, maxX);
	}


	/**
	 * Returns FAIL when no activity exists. Otherwise it starts the recorder and always reports
	 * AEC_REQUIRED; AEC_CLAIMED is never returned here.
	 */
	int StartAudioRecorder()
	{
		GViewerActivity e = GViewerActivity.g_pInstance;
		if(e == null)
			return RECORDER_RESULT_FAIL;
		e.RunAudioRecorder(true);
		e.m_bActiveMicState = true;
		return RECORDER_RESULT_AEC_REQUIRED;
	}
	void StopAudioRecorder()
	{
		GViewerActivity e = GViewerActivity.g_pInstance;
		if(e == null)
			return;
		e.RunAudioRecorder(false);
		e.m_bActiveMicState = false;
	}

	/**
	 * Returns 1 when started and 0 when there is no activity or the profile id is unknown. The
	 * profile is stored on the activity, and StopCamera clears it.
	 */
	int StartCamera(int iCamProfile)
	{
		GViewerActivity e = GViewerActivity.g_pInstance;
		if(e == null)
			return 0;
		RTSPProfile pProf = RTSPServer.GetProfile(iCamProfile);
		if(pProf == null)
			return 0;
		e.RunCamera(true, pProf);
		e.m_pActiveCameraProfile = pProf;
		return 1;
	}

	void StopCamera()
	{
		GViewerActivity e = GViewerActivity.g_pInstance;
		if(e == null)
			return;
		e.RunCamera(false, null);
		e.m_pActiveCameraProfile = null;
	}


	int StartQRScanner(int iCtx, int iX, int iY, int iSizeX, int iSizeY)
	{
		GViewerActivity e = GViewerActivity.g_pInstance;
		if(e == null)
			return 0;
		return e.StartQRScanner(iCtx, iX, iY, iSizeX, iSizeY);
	}

	void StopQRScanner()
	{
		GViewerActivity e = GViewerActivity.g_pInstance;
		if(e == null)
			return;
		e.StopQRScanner();
	}

	/**
	 * The path is decoded with the default charset and passed to the media scanner with an empty
	 * completion callback. A share sheet then opens with the text after the last '/', e.g.
	 * "/sdcard/Pictures/a.mp4" gives "a.mp4". With no slash, index -1+1=0 keeps the whole string.
	 */
	void OnFileDownload(byte [] sFileName)
	{
		String sfile = new String(sFileName);
		File x = new File(sfile);
		MediaScannerConnection.scanFile(GViewerActivity.g_pInstance,
				new String[] { x.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener()
				{
					public void onScanCompleted(String path, Uri uri)
					{
					}
				});

		// handle share sheet
		String name = sfile.substring(sfile.lastIndexOf('/')+1, sfile.length());
		GViewerActivity.g_pInstance.ShareSheet(sfile, name);

	}

	void NotifyCameraActive(int bOn)
	{
		ILEDController c = GViewerActivity.getLEDController();
		// Any nonzero value means the camera is on.
		if(c!=null)
			c.CameraStateChanged(bOn==0?false:true);
	}

	int VideoEncodeFormat(int iCamProfile)
	{
		RTSPProfile pProf = RTSPServer.GetProfile(iCamProfile);
		if(pProf == null)
			return 0;
		return pProf.PayloadType();
	}

	/**
	 * Packs width into the high 16 bits and height into the low 16. For example, 1280x720 gives
	 * 0x050002D0 = 83886800. The height must fit in 16 bits or it spills into the width.
	 */
	int VideoEncodeResolution(int iCamProfile)
	{
		int iRet = 0;
		RTSPProfile pProf = RTSPServer.GetProfile(iCamProfile);
		if(pProf == null)
			return 0;
		iRet = pProf.m_iResDX;
		iRet <<= 16;
		iRet |= pProf.m_iResDY;
		return iRet;
	}

	void SetVoiceDetectionState(int iCtx)
	{
		// Values other than the three result codes leave the detection state unchanged.
		switch(iCtx)
		{
		case RECORDER_RESULT_AEC_CLAIMED:
			// feed audio as usual
			GViewerActivity.SetVoiceDetectionState(GViewerActivity.VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_DISABLE);
			break;
		case RECORDER_RESULT_AEC_REQUIRED:
			// enable aec
			GViewerActivity.SetVoiceDetectionState(GViewerActivity.VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_ENABLE);
			break;
		case RECORDER_RESULT_FAIL:
			GViewerActivity.SetVoiceDetectionState(GViewerActivity.VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_RECORDING);
			break;
		}
	}

	/**
	 * Returns the decoder's ID, or 0 when creation fails, so callers treat 0 as failure.
	 */
	int CreateVideoDecoder(int iSizeX, int iSizeY, int iType, int iTex)
	{
		AndroidVideoDecoder pDecoder = AndroidVideoDecoder.Create(m_pGLSurface.getContext(), iSizeX, iSizeY, iType, iTex);
		if(pDecoder==null)
			return 0;
		return pDecoder.ID();
	}

	int ConfigureVideoDecoder(int id, int iSizeX, int iSizeY)
	{
		return AndroidVideoDecoder.ConfigureVideoDecoder(id, iSizeX, iSizeY);
	}

	int SetVideoDecoderData(int id, int iFlags, byte [] pData, int iSize)
	{
		return AndroidVideoDecoder.SetVideoDecoderData(id, iFlags, pData, iSize);
	}

	/**
	 * Returns 1 even when there is no activity and nothing is shown. eCtx 1 selects
	 * TEXT_ENTRY_CTX_2, and any other value selects TEXT_ENTRY_CTX_1. The initial text is UTF-8.
	 */
	int BeginTextInput(final byte [] lpInitialText,
			int l,
			int t,
			int r,
			int b,
			int iCursorL,
			int iCursorT,
			int iCursorR,
			int iCursorB,
			int iFlags,
			int iMaxChars,
			int eCtx)
	{
		RectI pWindow = new RectI(l,t,r,b);
		RectI pCursor = new RectI(iCursorL, iCursorT, iCursorR, iCursorB);
		String sText = new String(lpInitialText, StandardCharsets.UTF_8);

		if(GViewerActivity.g_pInstance != null)
		{
			TextEntryView.TEXT_ENTRY_CTX eCtx1 = TextEntryView.TEXT_ENTRY_CTX.TEXT_ENTRY_CTX_1;
			if(eCtx==1)
			{
				eCtx1 = TextEntryView.TEXT_ENTRY_CTX.TEXT_ENTRY_CTX_2;
			}
			GViewerActivity.g_pInstance.BeginUserTextEntry(sText, pWindow, pCursor, iFlags, iMaxChars, eCtx1);
		}
		return 1;
	}

	void CancelTextInput()
	{
		// Unlike BeginTextInput, this dereferences g_pInstance without a null check.
		GViewerActivity.g_pInstance.CancelUserTextEntry();
	}

	void CommitTextInput()
	{
		GViewerActivity.g_pInstance.CommitUserTextEntry();
	}


	/**
	 * Chosen in order. "MP4" in any case gives the public Pictures folder when its path is
	 * non-empty. Otherwise API 29+ gives the app's external files folder, and older APIs the
	 * external storage root. For example, "JPG" on API 28 gives the storage root.
	 */
	String GetDownloadFolder(final byte [] sExt)
	{
		int iVer = Build.VERSION.SDK_INT;
		String sFile = new String(sExt, StandardCharsets.UTF_8);

		if(sFile.equalsIgnoreCase("MP4"))
		{
			String sout = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
			if(sout.isEmpty()==false)
			{
				return sout;
			}
		}

		if(iVer>=29)
		{
			Context c = GViewerActivity.g_pInstance;
			File pDir = c.getExternalFilesDir(null);
			String s2 = pDir.getAbsolutePath();
			return s2;
		}

		String sout = Environment.getExternalStorageDirectory().getAbsolutePath();
		return sout;
	}

	/**
	 * Returns "" with no activity. Codes 1002, 1003 and 1011 go to NetworkManager, 1014 and 1013
	 * read build properties, and 1016 returns the MAC. All other codes fall to the DHCP lookup,
	 * where only 1004 and 1005 yield a value.
	 */
	String GetSystemVarString(int iIDX)
	{
		if(GViewerActivity.g_pInstance==null)
			return "";

		switch(iIDX)
		{
		case 1002:
		case 1003:
		case 1011:
			return NetworkManager.GetSystemVarString(GViewerActivity.g_pInstance, iIDX);

		case 1014:
			return GetSystemProperty("ro.build.version.incremental");

		case 1013:
			return GetSystemProperty("ro.serialno");

		case 1016:
			return GetMacAddress();

		default:

			WifiManager wifiMgr = (WifiManager) GViewerActivity.g_pInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(wifiMgr==null)
				return "";

			DhcpInfo dhcp = wifiMgr.getDhcpInfo();
			if(dhcp==null)
				return "";

			int ip = 0;

			switch(iIDX)
			{
			case 1005:	// netmask
				ip = dhcp.netmask;
				break;
			case 1004:	// ip address
				ip = dhcp.ipAddress;
				break;
			default:
				return "";
			}

			// DhcpInfo holds the address in little-endian byte order
			ip = Integer.reverseBytes(ip);
			// After the reversal, putInt writes big-endian, so the bytes come out in dotted order.
			// For example, ipAddress 0x0100A8C0 becomes 0xC0A80001, which is 192.168.0.1.
			byte [] c  = ByteBuffer.allocate(4).putInt(ip).array();
			String quadStr = "";
			try
			{
				// An exception here leaves the empty string as the result.
				InetAddress z = InetAddress.getByAddress(c);
				quadStr = z.getHostAddress();
			}
			catch (UnknownHostException pEx)
			{
			}
			return quadStr;
		}
	}

	/**
	 * Only the interface named wlan0, in any case, is used. Each byte is formatted as two
	 * uppercase hex digits; a negative byte such as -1 prints as FF. The bytes are joined with
	 * colons after the trailing one is removed. No wlan0, a null address or any exception gives
	 * "".
	 */
	String GetMacAddress()
	{
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for(NetworkInterface intf : interfaces)
			{
				if(!intf.getName().equalsIgnoreCase("wlan0"))
					continue;
				byte[] mac = intf.getHardwareAddress();
				if(mac==null)
					return "";

				StringBuilder x = new StringBuilder();
				for(byte b : mac)
				{
					x.append(String.format("%02X:", b));
				}
				if(x.length()>0)
				{
					x.deleteCharAt(x.length()-1);
				}
				return x.toString();
			}
		}
		catch (Exception ex)
		{
		} //for now eat exceptions
		return "";
	}


	/**
	 * Returns 1 only when the APKManager call for 2001, 2003 or 2004 reports success. Codes 2000
	 * and 2005 perform their action but still return 0, as do unknown codes and a missing
	 * activity. The bytes are decoded before the null check.
	 */
	int ExecFunctionStr(int iFunc, final byte [] lpsData)
	{
		String sCommand = new String(lpsData, StandardCharsets.UTF_8);
		GViewerActivity pInst = GViewerActivity.g_pInstance;
		if(pInst==null)
			return 0;

		switch(iFunc)
		{
		case 2000:
			pInst.ShowURL(sCommand);
			break;

		case 2001:
			if(APKManager.InstallAPK(sCommand)) return 1;
			break;

		case 2003:
			if(APKManager.Reboot(sCommand)) return 1;
			break;

		case 2004:
			if(APKManager.FactoryReset(sCommand)) return 1;
			break;

		case 2005:
			pInst.ExecHapticTap();
			break;


		default:
			return 0;
		}
		return 0;
	}

	int ExecFunctionIntStrStr(int iFunc, int iIdx, final byte [] pData1, final byte [] pData2)
	{
		String s1 = new String(pData1, StandardCharsets.UTF_8);
		String s2 = new String(pData2, StandardCharsets.UTF_8);

		if(GViewerActivity.g_pInstance==null)
			return 0;

		// Only function 2002 is handled; every other code returns 0.
		switch(iFunc)
		{
		case 2002:
			return NetworkManager.ExecFunctionIntStrStr(GViewerActivity.g_pInstance, iFunc, iIdx, s1, s2);
		}
		return 0;
	}

	/**
	 * State 0 hangs up the connection service even with no activity. Then, outside TPx, state 0
	 * locks portrait and any other value lets the user rotate.
	 */
	void NotifyConnectState(int iState)
	{
		if(iState==0)
		{
			NSCConnectionService.Hangup();
		}

		if(GViewerActivity.g_pInstance==null)
			return;

		if(GConnectActivity.IsTPx())
			return;
		if(iState==0)
		{
			GViewerActivity.g_pInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			GViewerActivity.g_pInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}

	}

	/**
	 * Code 1006 returns versionCode, or 0 on any lookup failure. Code 1008 returns 1 only when the
	 * camera preference is false; it defaults to true, giving 0. Code 1010 returns 1 if any
	 * display is not STATE_OFF, 1020 returns the SDK level, and unknown codes return 0.
	 */
	int GetSystemVarInt(int iIDX)
	{
		if(GViewerActivity.g_pInstance==null)
			return 0;

		switch(iIDX)
		{
		case 1001:
		case 1002:
		case 1003:
			return NetworkManager.GetSystemVarInt(GViewerActivity.g_pInstance, iIDX);

		case 1006:	// controller version

			try
			{
				PackageManager manager = GViewerActivity.g_pInstance.getPackageManager();
				String appname = GViewerActivity.g_pInstance.getPackageName();
				PackageInfo info = manager.getPackageInfo(appname, 0);
				return info.versionCode;
			}
			catch(Exception e)
			{
				return 0;
			}


		case 1000:
			return GViewerActivity.g_pInstance.GetEdgeToEdgeMode();

		case 1017:
			return GcmManager.GetPresenceState(GViewerActivity.g_pInstance);

		case 1008:	// camera disabled
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(GViewerActivity.g_pInstance);
			boolean b = p.getBoolean("pref_camera_enabled_key", true);
			if(b==false)
				return 1;
			return 0;

		case 1020:
			return android.os.Build.VERSION.SDK_INT;
		case 1010:	// any display switched on
			DisplayManager d = (DisplayManager) GViewerActivity.g_pInstance.getSystemService(Context.DISPLAY_SERVICE);
			Display [] d1 = d.getDisplays();
			for(Display d2 : d1)
			{
				int e = d2.getState();
				if(e != Display.STATE_OFF)
					return 1;
			}
			return 0;
		}

		return 0;
	}

	void SetSystemVarInt(int iIDX, int iVal)
	{
		if(GViewerActivity.g_pInstance==null)
			return;
		SharedPreferences p;

		switch(iIDX)
		{
		case 1001:
		case 1002:
		case 1003:
		case 1009:
			NetworkManager.SetSystemVarInt(GViewerActivity.g_pInstance, iIDX, iVal);
			break;

		// The value is inverted: any nonzero value disables the camera and 0 enables it. The
		// result is committed synchronously and mirrored into the GConnectActivity static.
		case 1008:	// camera disabled
			boolean bOn = true;
			if(iVal != 0)
				bOn = false;
			p = PreferenceManager.getDefaultSharedPreferences(GViewerActivity.g_pInstance);
			p.edit().putBoolean("pref_camera_enabled_key", bOn).commit();
			GConnectActivity.s_bEnableCameraTP7 = bOn;

			break;

		case 1012:	// display state
			if(GViewerActivity.g_pInstance == null)
			{
				// will never get this run...
				return;
			}
			GViewerActivity.g_pInstance.SetWakeLock(GViewerActivity.WAKELOCK_HANDLE.WAKELOCK_HANDLE_CTLR, iVal==0?false:true);
			break;

		// Treated as on/off. Any nonzero value sets the music stream to its maximum, e.g. 3 with
		// max 15 becomes 15, and 0 mutes it.
		case 1015:	// volume
			if(GViewerActivity.g_pInstance == null)
				return;
			AudioManager m = (AudioManager) GViewerActivity.g_pInstance.getSystemService(Context.AUDIO_SERVICE);
			if(iVal!=0)
				iVal = m.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			m.setStreamVolume(AudioManager.STREAM_MUSIC, iVal, 0);
			System.out.println("Setting STREAM_STREAM volume to " + iVal);
			break;

		case 1000:
			GViewerActivity.g_pInstance.SetEdgeToEdgeMode(iVal);
			break;

		case 1017:
		case 1018:
			GcmManager.SetSystemVarInt(GViewerActivity.g_pInstance, iIDX, iVal);
			break;


		// A value of 0 sets the landscape key true, and anything else false. All prefs are read
		// first so the write keeps the other stored fields.
		case 1007:	// controller orientation
			{
				// need to write this to global prefs so it survives restart
				Prefs p2 = new Prefs();
				p2.Read(GViewerActivity.g_pInstance);
				if(iVal==0)
				{
					p2.m_bLandscapeKey = true;
				}
				else
				{
					p2.m_bLandscapeKey = false;
				}
				p2.Write(GViewerActivity.g_pInstance);
				GViewerActivity.g_pInstance.OnOrientationConfigChange(iVal);
			}
			break;

		case 1019:	// screen off timeout in seconds
			try
			{
				// Seconds are converted to milliseconds, e.g. 30 gives 30000. Any exception from
				// the settings write is logged and ignored.
				Settings.System.putInt(GViewerActivity.g_pInstance.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, iVal*1000);
				System.out.println("Device Timeout set to " + iVal + " sec");
			}
			catch(Exception e)
			{
				System.err.println("Error Setting Device Timeout");
			}
			break;

		}
	}


	/**
	 * Recurses depth-first, so a directory's children are removed before the directory itself is
	 * deleted.
	 */
	private void deleteAllFiles(File root)
	{
		if(root.exists())
		{
			if (root.isFile())
			{
				root.delete();
			}
			else if (root.isDirectory())
			{
				File files[] = root.listFiles();
				for (File f : files)
				{
					deleteAllFiles(f);
				}
			}
			root.delete();
		}
	}

	/**
	 * Reaches android.os.SystemProperties.get(String) through reflection. A missing class or
	 * method returns "" after printing the stack trace; an invoke failure also leaves "".
	 */
	private String GetSystemProperty(String name)
	{
		String value = "";
		Class<?> sysprop = null;
		try
		{
			sysprop = Class.forName("android.os.SystemProperties");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return value;
		}
		Method get = null;
		try
		{
			get = sysprop.getDeclaredMethod("get", new Class[]{String.class});
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			return value;
		}
		try
		{
			value = (String) get.invoke(null, new Object[]{name});
		}
		catch (java.lang.IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns 0 for every input; compressed data reaches decoders through SetVideoDecoderData.
	 */
	@Override
	int DecodeVideo(int id, byte[] pData, int dataSize)
	{
		return 0;
	}
}
