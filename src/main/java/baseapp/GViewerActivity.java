/*
 * Hosts the thin-client viewer screen. onCreate reads preferences and the launching intent's
 * extras, then LoadViewELAN measures the display for both orientations, creates the shared
 * ClientSession and the native engine window through TSClientEngine, and sets an HLSurfaceView as
 * the content view. Later calls from the engine post work to the main looper to show or hide
 * overlays (text entry, web view, camera preview, QR scanner) and to start or stop camera and
 * audio capture. Static fields such as g_pInstance, g_pSession and g_iWaitLockStates outlive a
 * single activity instance and are read by other classes. GConnectActivity.s_iPlatformType picks
 * device-specific orientation, key, sensor, lock and battery handling throughout.
 */
package baseapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import baseapp.communication.HLMessage;
import baseapp.controller.ClientSession;
import baseapp.controller.CommandHandler;
import baseapp.controller.ResourceManager;
import baseapp.geometry.ElanInsets;
import baseapp.geometry.RectI;
import baseapp.graphics.FontServer;
import baseapp.graphics.RTSPProfile;
import baseapp.graphics.RTSPServer;
import baseapp.graphics.TSClientEngine;
import baseapp.opengl.HLSurfaceRenderer;
import baseapp.opengl.HLSurfaceView;
import baseapp.sound.AECRecorder;
import baseapp.system.ILEDController;
import baseapp.system.ITP7LEDController;

import com.solbetor.GConnectActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import variant.BatteryReceiver;
import variant.HardwareExt;
import variant.JavaResourceManager;
import variant.gcm.GcmManager;

/**
 * Acts as its own animation listener so that dismiss animations end in onAnimationEnd, and as its
 * own sensor listener for the proximity or accelerometer sensor registered in onCreate.
 */
public class GViewerActivity extends ThinClientActivity
		implements IWebCtrlHandler, Animation.AnimationListener, SensorEventListener
{
    /**
     * Names the requester in SetWakeLock: CTLR, PLAYBACK and RECORD map to slots 0, 1 and 2 of
     * g_iWaitLockStates; ALL only has an effect when releasing, where it clears every slot.
     */
    public enum WAKELOCK_HANDLE
	{
		WAKELOCK_HANDLE_ALL,
		WAKELOCK_HANDLE_CTLR,
		WAKELOCK_HANDLE_RECORD,
		WAKELOCK_HANDLE_PLAYBACK
	}

    /**
     * SetVoiceDetectionState turns the LED microphone indicator on for RECORDING and off for both
     * other states.
     */
    public enum VOICE_DETECTION_STATE
	{
		VOICE_DETECTION_STATE_DISABLE,
		VOICE_DETECTION_STATE_ENABLE,
		VOICE_DETECTION_STATE_RECORDING
	}
	
	/**
	 * Set by LoadViewELAN; onCreate loads the view only while this is still null.
	 */
	protected HLSurfaceView     m_pMainView = null;
	/**
	 * onAnimationEnd clears the animation on this view and makes it invisible whenever it is
	 * non-null.
	 */
	protected HLSurfaceView    _m_pMainView = null;
	/**
	 * Assigned in onCreate; the static OnVoipCallEnd uses it to reach the main looper and window
	 * of the latest instance.
	 */
	public static GViewerActivity g_pInstance = null;
	/**
	 * The text entry view currently in use; CancelUserTextEntry and CommitUserTextEntry set it to
	 * null when they start hiding it.
	 */
	protected TextEntryView     m_pTextEntry = null;
	/**
	 * Holds the text entry view while its dismiss animation runs, so that onAnimationEnd can hide
	 * it after m_pTextEntry has already been cleared.
	 */
	protected TextEntryView    _m_pTextEntry = null;
	/**
	 * The web overlay currently shown; reused by HandleWebCtrl when it has been hidden but not
	 * dropped.
	 */
	protected WebViewOverlay    m_pWebViewOverlay = null;
	/**
	 * Holds the web overlay while its slide-out animation runs, until onAnimationEnd sets it GONE.
	 */
	protected WebViewOverlay   _m_pWebViewOverlay = null;
	protected CameraPreview     m_pCamPreview  = null;
	protected QRScanner         m_pQRScanner   = null;
	/**
	 * Created once in LoadViewELAN when null and then kept, so a recreated activity reuses the
	 * same session, renderer and engine state.
	 */
	public static ClientSession        g_pSession       = null;
	protected int               m_hAudio_Handle= -1;
	protected AECRecorder       m_pAECRecorder = null;
	protected static String     			m_szVoiceResource1 = null;
	protected static String     			m_szVoiceResource2 = null;
	public    static int        			g_iVoiceDetectGain             = 100;
	public    static int        			g_iVoiceDetectSens             = 50;

	/**
	 * Partial CPU wake lock, created in onCreate on TPx devices other than platform 5 or by
	 * EnsureWakeLock, and released once in onDestroy.
	 */
	protected PowerManager.WakeLock 		m_CPU_WakeLock    = null;
	/**
	 * Created and acquired once by InitWiFiLock and released in onDestroy.
	 */
	protected WifiManager.WifiLock			m_WiFiLock        = null;
	/**
	 * Static; onCreate adds FLAG_KEEP_SCREEN_ON when it is non-null, and the release path of
	 * SetWakeLock releases it and sets it to null.
	 */
	protected static PowerManager.WakeLock	g_ScreenWaitLock  = null;
	     /**
	      * Released and set to null in onStop when present.
	      */
	     PowerManager.WakeLock     m_ScreenWaitLock  = null;
	     /**
	      * True while RunCamera or StartQRScanner has added FLAG_KEEP_SCREEN_ON, so the flag is
	      * added only once and cleared only by the matching stop.
	      */
	     boolean                   m_bScreen_WaitLock= false;

	/**
	 * Preview size in pixels applied to the longer edge of the camera frame; the shorter edge is
	 * scaled to keep the aspect ratio.
	 */
	int                         m_iCamPreviewSize= 96;
	/**
	 * Margin in pixels between the preview and the screen edges for corner positions 0 to 3.
	 */
	int                         m_iCamPreviewOffset= 10;
	/**
	 * For example 0x00020001 gives position 1 (top left) in landscape and position 2 (top right)
	 * in portrait, as decoded by InitPreviewLayoutParams.
	 */
	int                         m_iCamPositions= 0;     // Low 16 bits: landscape, high 16 bits: portrait
	/**
	 * Index 0 is landscape and 1 is portrait, matching HLSurfaceRenderer.g_Orientation; a non-null
	 * entry overrides both the computed size and the corner rules for that orientation.
	 */
	RectI                       m_CameraPreviewLocation[]= new RectI[2];
	/**
	 * Created with the preview in RunCamera and added as a full-screen layer above the main view.
	 */
	RelativeLayout              m_pCamLayout     = null;
	/**
	 * Built in RunCamera and reused by UpdateCameraPreviewLocation, which must not run before
	 * RunCamera has created it.
	 */
	RelativeLayout.LayoutParams m_pCamLayoutParams= null;
	/**
	 * Non-null while the panel dialog is up, which stops onKeyDown from opening a second one; only
	 * the Cancel item sets it back to null.
	 */
	public PanelOptionDialog       m_pPanelDialog   = null;
	/**
	 * 0 when the landscape preference is on and 1 when the screen is locked to reverse portrait,
	 * as set by InitScreenSetup.
	 */
	protected int                  m_iTP7_Rotation  = 0;
	/**
	 * Average of the horizontal and vertical DPI computed in LoadViewELAN; 130 until that runs.
	 */
	public static int             g_iDPI            = 130;
	/**
	 * Last proximity reading; starting at 100 lets the first reading under the threshold count as
	 * a falling edge in onSensorChanged.
	 */
	protected float               m_fProxSensor     = 100.0f;
	protected MediaCodecCapture   m_pMediaCodecCapture = null;
	/**
	 * Set to true in onResume, but only on platform 4.
	 */
	public    boolean             m_bActivityActive = false;

	/**
	 * Chosen in onCreate from the launch extras; LoadViewELAN passes it to MainWndInit as 0, 1 or
	 * 2 in declaration order.
	 */
	protected static enum GVIEWER_CREATE_CTX
	{
		GVIEWER_CREATE_CTX_DEFAULT,
		GVIEWER_CREATE_CTX_ANSWER_CALL,
		GVIEWER_CREATE_CTX_COMPONENT_CTX
	};

	protected GVIEWER_CREATE_CTX m_eCreateCTX= GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_DEFAULT;

	/**
	 * When set, onResume on platform 4 restarts the camera with this profile once the engine is
	 * connected.
	 */
	public 	  RTSPProfile			m_pActiveCameraProfile = null;
	/**
	 * When true, onResume on platform 4 restarts the audio recorder once the engine is connected.
	 */
	public    boolean				m_bActiveMicState = false;
	/**
	 * Registered in LoadViewELAN on platforms 4 and 5 only.
	 */
	protected BatteryReceiver       m_pBatteryReceiver= null;
	/**
	 * The latest intent delivered to onNewIntent; when set, onCreate reads its extras instead of
	 * those of the launch intent.
	 */
	protected Intent                m_pIntent = null;

	/**
	 * Set to true when onResume finishes the activity because the engine is disconnected, and set
	 * to false after the share chooser has been started.
	 */
	public    boolean               m_bOnPause= false;

	/**
	 * One flag per WAKELOCK_HANDLE slot; being static, every instance shares it and the screen
	 * stays on while any flag is true.
	 */
	protected static boolean g_iWaitLockStates[] = new boolean[3];

	/**
	 * Three-item dialog opened by a long power press on platform 1: configure panel, reboot, or
	 * cancel.
	 */
	private class PanelOptionDialog extends AlertDialog.Builder
	{
		public PanelOptionDialog(final GViewerActivity ctx)
		{
			super(ctx);
			setTitle("TP7 Options");
			setItems(new CharSequence[]
					{"Configure Panel", "Reboot", "Cancel"},
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichComponent)
						{
							PowerManager pm= (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);

							switch(whichComponent)
							{
							// commit() writes each preference synchronously, so both flags are
							// stored before the activity finishes and the connect activity sees
							// the exit-to-panel state.
							case 0:
							{
								Log.d("KeyCode Logger", "Configure Panel pressed");
								final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
								sharedPref.edit().putBoolean("pref_first_time_launch_key",true).commit();
								sharedPref.edit().putBoolean("pref_gviewer_launched_key",true).commit();
								GConnectActivity.g_eState= GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_EXIT_TO_PANEL;
								ctx.finish();
							}
							break;

							case 1:
							{
								Log.d("KeyCode Logger", "Reboot pressed");
								GConnectActivity.Reboot(ctx);
							}
							break;

							// Clearing the reference lets the next long power press open a fresh
							// dialog.
							case 2:
							{
								Log.d("KeyCode Logger", "Cancel pressed");
								m_pPanelDialog= null;

							}
							break;

							default:
							{
								Log.d("KeyCode Logger",
										"Unknown Item Pressed:"+whichComponent);
							}
							break;
							}
						}
					}
			);

			// On power key release it starts a background thread that calls isScreenOn 50 times at
			// 50 ms intervals, about 2.5 seconds in all; returning false leaves normal key
			// handling to the dialog.
			setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if(keyCode==KeyEvent.KEYCODE_POWER)
					{
						if(event.getAction()
								== KeyEvent.ACTION_UP)
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									PowerManager pm= (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);

									for(int x= 0; x<50; x++)
									{
										try
										{
											Thread.sleep(50);
										}
										catch(InterruptedException ex)
										{
										}
										pm.isScreenOn();
									}
								}
							}).start();
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Creates the partial wake lock on first use and acquires it on every call, including when it
	 * is already held.
	 */
	public void EnsureWakeLock()
	{
		if(m_CPU_WakeLock	== null)
		{
			PowerManager pm= (PowerManager)getSystemService(Context.POWER_SERVICE);
			m_CPU_WakeLock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nsc:vieweractivity");
		}
		m_CPU_WakeLock.acquire();
	}

	/**
	 * Request codes for permission prompts; onRequestPermissionsResult forwards only 100 and 101
	 * to JavaResourceManager.
	 */
	public final static int    REQUEST_CODE_USER_PERMISSIONS = 100;
	public final static int    REQUEST_CODE_BASIC_LOCATION   = 101;
	public final static int    REQUEST_CODE_BACKGROUND_LOCATION   = 102;

	/**
	 * Static, so the state holds across activity instances; change it only through
	 * SetVoiceDetectionState so that the LED stays in step.
	 */
	protected static VOICE_DETECTION_STATE g_eVoiceDetectionState= VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_DISABLE;
	/**
	 * Created in onCreate: an ITP7LEDController on platform 1 and a plain ILEDController
	 * elsewhere; null before the first onCreate.
	 */
	static ILEDController m_sLEDController= null;

	/**
	 * Request code that onActivityResult treats as the login result; DISCONNECT_LOGIN has the same
	 * value.
	 */
	public static final int          LOGIN= 0;
	public static final int         	DISCONNECT_LOGIN 	= (0);
	public static final int			HEADER_TEXT_SIZE 	= (9);
	public static boolean     		g_bTerminateOnDisconnect= false;
	/**
	 * Surface that asked for a file; set before the picker is launched with LAUNCH_FILE_OPEN, read
	 * by onActivityResult and then reset to SURF_ID_NULL.
	 */
	public static int         		g_iActivitySurfID= -1;
	/**
	 * Theme resource applied in onCreate when it is 0 or more.
	 */
	public static int         		g_iActivityTheme = -1;
	/**
	 * Extension the picked file must have for its bytes to be sent, compared ignoring case; reset
	 * to "" after each picker result.
	 */
	public static String      		g_sActivityString= "";
	public static final int        LAUNCH_FILE_OPEN       = 27;
	public static final int        SURF_ID_NULL= -1;

	/**
	 * Stores the new state first and then updates the LED; if no controller exists yet, only the
	 * state changes.
	 */
	public static void SetVoiceDetectionState(VOICE_DETECTION_STATE eNewState)
	{
		g_eVoiceDetectionState= eNewState;
		switch(g_eVoiceDetectionState)
		{
		case VOICE_DETECTION_STATE_DISABLE:
		case VOICE_DETECTION_STATE_ENABLE:
			{
				if(m_sLEDController!=null)
					m_sLEDController.MicStateChanged(false);
			}
			break;

		case VOICE_DETECTION_STATE_RECORDING:
			{
				if(m_sLEDController!=null)
					m_sLEDController.MicStateChanged(true);
			}
			break;

		}
	}


	/**
	 * Does nothing until a camera preview exists; portrait maps to index 1 and everything else to
	 * 0, matching m_CameraPreviewLocation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(m_pCamPreview==null)
		{
			return;
		}

		int iOrientation= newConfig.orientation==Configuration.ORIENTATION_PORTRAIT ?
			1 : 0;
		UpdateCameraPreviewLocation(iOrientation);
	}

	/**
	 * Computes the preview size for the given orientation index and then posts the layout change
	 * to the main looper, so it runs on the UI thread whatever thread calls this. Example: a
	 * 640x480 camera with size 96 in landscape gives 96x72, since 480*96/640 is 72.
	 */
	public void UpdateCameraPreviewLocation(final int iOrientation)
	{
		if(m_pCamPreview==null)
		{
			return;
		}

		int iCamDX= m_pCamPreview.CameraDX();
		int iCamDY= m_pCamPreview.CameraDY();
		// Portrait swaps the camera dimensions first, so the same 640x480 camera gives 72x96.
		if(iOrientation==1)
		{
			iCamDX= m_pCamPreview.CameraDY();
			iCamDY= m_pCamPreview.CameraDX();
		}

		// Fit the larger camera dimension to the preview size
		if(iCamDX>iCamDY)
		{
			iCamDY= (iCamDY*m_iCamPreviewSize)/iCamDX;
			iCamDX= m_iCamPreviewSize;
		}
		else
		{
			iCamDX= (iCamDX*m_iCamPreviewSize)/iCamDY;
			iCamDY= m_iCamPreviewSize;
		}

		// Use the explicit location size for this orientation when set
		if(m_CameraPreviewLocation[iOrientation]!=null)
		{
			iCamDX= m_CameraPreviewLocation[iOrientation].m_iDX;
			iCamDY= m_CameraPreviewLocation[iOrientation].m_iDY;
		}

		// Final copies are needed for the anonymous Runnable to capture the values.
		final int _iCamDX= iCamDX;
		final int _iCamDY= iCamDY;
		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// All four alignment rules are removed so that the corner applied next does not
				// combine with rules left from an earlier position.
				m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
				m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				m_pCamLayoutParams.width= _iCamDX;
				m_pCamLayoutParams.height= _iCamDY;
				// Reapplies position rules and margins for the orientation, then requestLayout
				// makes the new size and place take effect.
				InitPreviewLayoutParams(iOrientation,m_pCamLayoutParams);
				m_pCamPreview.requestLayout();
			}
		}, 0);
	}

	/**
	 * Handles the file picker and login results. For LAUNCH_FILE_OPEN it reads the chosen file's
	 * name and size, loads its bytes when small enough, and sends the surface ID, base name,
	 * extension and optionally the contents in one message.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		if(requestCode==LAUNCH_FILE_OPEN)
		{
			if(resultCode== Activity.RESULT_OK)
			{
				int    iSurfaceID= g_iActivitySurfID;
				String sDisplayName= "";
				int    iSize= 0;
				String sActivity= g_sActivityString;
				// resultData is used without a null check, so RESULT_OK must come with an intent
				// carrying the URI.
				Uri    uri= resultData.getData();
				Cursor cursor= getContentResolver().query(uri, null, null, null, null, null);
				try
				{
					if(cursor!=null && cursor.moveToFirst())
					{
						sDisplayName= cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						int iIndexSize= cursor.getColumnIndex(OpenableColumns.SIZE);
						// When the provider reports no size, iSize stays 0 and no bytes are read
						// below.
						if(!cursor.isNull(iIndexSize))
						{
							String sSize= cursor.getString(iIndexSize);
							iSize= cursor.getInt(iIndexSize);
						}
					}
				}
				finally
				{
					if(cursor!=null)
					{
						cursor.close();
					}
				}

				// Files over 1,000,000 bytes are never read: the message is created with capacity
				// 0 and its write flag is false.
				int    iMaxSize= 1000000;
				byte   buffer[]= null;
				if(iSize>0 && iSize<=iMaxSize)
				{
					InputStream in= null;
					try
					{
						in= getContentResolver().openInputStream(resultData.getData());		
						buffer= new byte[iSize];
						// Reads repeat until the buffer is full or the stream ends; a shortfall
						// is only logged.
						int iTotalRead= 0;
						// read may return fewer bytes than asked, so the loop continues from the
						// current offset until the buffer is full or read returns -1.
						while(iTotalRead<iSize)
						{
							int iRead= in.read(buffer, iTotalRead, iSize-iTotalRead);
							if(iRead<0)
							{
								break;
							}
							iTotalRead+= iRead;
						}
						if(iTotalRead==iSize)
						{
							System.out.println("We read the whole frakking thing.");
						}
						else
						{
							System.out.println("We only read "+iTotalRead+" bytes");
						}
					}
					catch(FileNotFoundException ex)
					{
						ex.printStackTrace();
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
					}
				}


				int iMessageSize= iSize;
				// Capacity is 1.5 times the file size when it may be sent, e.g. 1000 bytes gives 1500.
				HLMessage msg= new HLMessage((short)0,
						(short)20236, iSize>iMaxSize ? 0 : iMessageSize/2+iMessageSize);
				msg.putInt(iSurfaceID);      // Surf ID
				// Splits at the last dot: "clip.mp4" gives "clip" and "mp4".
				if(sDisplayName==null)
				{
					sDisplayName= "";
				}
				// With no dot the whole name is sent with an empty extension; "archive.tar.gz"
				// gives "archive.tar" and "gz", and ".profile" gives an empty name and "profile".
				int iDot= sDisplayName.lastIndexOf('.');
				String sExt= iDot>=0 ? sDisplayName.substring(iDot+1) : "";      // Extension
				msg.putString(iDot>=0 ? sDisplayName.substring(0,iDot) : sDisplayName);  // Name without extension
				msg.putString(sExt);

				boolean bWriteFile= true;
				if(iSize>iMaxSize)
				{
					bWriteFile= false;
				}

				// Contents are sent only when the extension matches g_sActivityString ignoring
				// case, so "MP4" matches "mp4"; otherwise the receiver gets only name and
				// extension.
				if(!sExt.equalsIgnoreCase(sActivity))
				{
					bWriteFile= false;
				}
				msg.putBoolean(bWriteFile);
				if(bWriteFile)
				{
					msg.putInt(iMessageSize);
					msg.putByteArray(buffer);
				}
				msg.Send();
			}
			// Reset for every result code, so a cancelled picker does not leave the old surface ID
			// or extension for the next request.
			g_iActivitySurfID= SURF_ID_NULL;
			g_sActivityString= "";			        
		}

		// A successful login loads the viewer; any other result sets the connect state to
		// searching and closes the activity.
		if(requestCode==LOGIN)
		{
            if (resultCode == Activity.RESULT_OK)
			{
                LoadViewELAN(null);
            }
            else
			{
				System.out.println("Give up.");
				GConnectActivity.g_eState= GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING;
                finish();		// Logout
                return;
            }
        }
	}

	/**
	 * Connection name, password and component info taken from intent extras; onNewIntent clears
	 * name and password after sending the directive, and m_szCompInfo is kept.
	 */
	String m_szConnectName= null;
	String m_szConnectPass= null;
	String m_szCompInfo= null;
	/**
	 * Notification to cancel; 0 means cancel all notifications.
	 */
	int              m_iNotifID= 0;

	/**
	 * Handles a new intent for the running activity: registers an app link URI, reads connection
	 * extras, and when both name and password are present sends component info and hands a
	 * directive to the engine.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes the later getIntent() call return this intent rather than the one that
		// first launched the activity.
		setIntent(intent);

		m_pIntent= intent;
		Uri uri= intent.getData();
 		if(uri!=null)
		{
			TSClientEngine.MainWndRegisterAppLink(uri.toString());
		}

		Bundle bundle= null;
		String act = "none";
		bundle = getIntent().getExtras();
		if (bundle != null)
		{
			act = bundle.getString("act");

			// Make sure bundle is processed only once
			boolean bAlreadyProcessed= bundle.getBoolean("isProcessed", false);
			if(!bAlreadyProcessed)
			{
				m_szCompInfo= bundle.getString("CMP");
				m_iNotifID= bundle.getInt("NotifID");
				m_szConnectName= bundle.getString("cid");
				m_szConnectPass= bundle.getString("pw");
				bundle.putBoolean("isProcessed", true);
			}
		}
		// Empty strings are treated the same as absent values in the checks below.
		if(m_szCompInfo!=null)
		{
			if(m_szCompInfo.length()<1)
			{  // Should not be
				m_szCompInfo= null;
			}
		}

		if(m_szConnectName!=null)
		{
			if(m_szConnectName.length()<1)
			{  // Should not be
				m_szConnectName= null;
			}
		}

		if(m_szConnectPass!=null)
		{
			if(m_szConnectPass.length()<1)
			{  // Should not be
				m_szConnectPass= null;
			}
		}

		// A negative ID becomes 0, which leads to cancelAll below.
		if(m_iNotifID<0)
		{
			m_iNotifID= 0;
		}

		// Needs both name and password; directive 1 is a plain connect and 2 is used when
		// component info is present.
		if( m_szConnectName != null
				&& m_szConnectPass != null )
		{
			int iDirective = 1;
			if (m_szCompInfo != null)
			{
				iDirective = 2;
			}

			NotificationManager mNotifyMgr =
				(NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			// Cancel notification if poss
			if(m_iNotifID>0)
			{
				mNotifyMgr.cancel(m_iNotifID);
			}
			else
			{
				mNotifyMgr.cancelAll();
			}
			
			// The message carries m_szCompInfo as is, which may be null, while the engine call
			// below gets "" in that case.
			HLMessage   msg= new HLMessage((short)0,
					(short)20244);
			msg.putString(m_szCompInfo);
			String szCompInfo= m_szCompInfo;
			if(szCompInfo==null)
			{
				szCompInfo= "";
			}			
			// Only a plain connect with act "Answer" raises the window over the lock screen.
			if(iDirective==1)
			{
				if(act!=null && act.equals("Answer"))
				{
					InitWindowFlagsIncomingCall();
				}
			}
			msg.Send();
			
			// Name and password are cleared after this call, so a later intent without credentials
			// does not repeat the directive.
			TSClientEngine.MainWndSetDirective(iDirective, m_szConnectName, m_szConnectPass, szCompInfo);
			m_szConnectName= null;
			m_szConnectPass= null;
		}
	}

	public void openFileThirdApp(final Context context, final String filePath, final String shareTitle)
	{
		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				File file= new File(filePath);
				if(file.exists())
				{
 					checkFileUriExposure();

					Intent intent= new Intent(Intent.ACTION_SEND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.setType("video/*");
					context.startActivity(Intent.createChooser(intent,shareTitle));
					m_bOnPause= false;
				}
			}
		}, 0);
	}

	private void checkFileUriExposure() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	/**
	 * Order matters: the theme and window feature are set before super.onCreate and before
	 * LoadViewELAN calls setContentView, because Android applies them only before content is set.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		if(g_iActivityTheme>=0)
		{
			setTheme(g_iActivityTheme);
		}

		GConnectActivity.InitBasic(this);
		Prefs prfs= new Prefs();
		prfs.Read(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		m_eCreateCTX= GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_DEFAULT;

		Intent intent= getIntent();
		String intentAction= intent.getAction();
		
		Uri uri= intent.getData();
		if(uri!=null)
		{
			TSClientEngine.MainWndRegisterAppLink(uri.toString());
		}

		// Extras from an intent delivered to onNewIntent take priority over those of the launch
		// intent.
		Bundle bundle= intent.getExtras();
		if(m_pIntent!=null)
		{
			bundle= m_pIntent.getExtras();
		}

		// Off TPx devices the H.264 and VP8 decoder preferences go to engine slots 2 and 3.
		if(!GConnectActivity.IsTPx())
		{
			TSClientEngine.SetDecoderConfig(2,prfs.m_szH264_Decoder);
			TSClientEngine.SetDecoderConfig(3,prfs.m_szVP8_Decoder);
			 
			InitNavBarConfig(true);
		}
		
		// One device check selects the proximity sensor and platform 5 selects the accelerometer;
		// when both hold, the accelerometer wins because it is assigned last.
		int iAccelType= -1;
		if(GConnectActivity.IsZykronix())
		{
			iAccelType= Sensor.TYPE_PROXIMITY;
		}
		if(GConnectActivity.s_iPlatformType==5)
		{
			iAccelType= Sensor.TYPE_ACCELEROMETER;
		}
		if(iAccelType!=-1)
		{
			SensorManager manager= (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			if(manager!=null)
			{
				Sensor accel= manager.getDefaultSensor(iAccelType);
				if(accel!=null)
				{
					manager.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
		// Set before the LED controller and views are created, so static callers can reach this
		// instance from here on.
		g_pInstance= this;
		m_pPanelDialog= null;
		// On platform 1 the LED is switched to red and then off.
		if(GConnectActivity.s_iPlatformType==1)
		{
			m_sLEDController= new ITP7LEDController();
			m_sLEDController.red();
			m_sLEDController.off();
		}
		else
		{
			m_sLEDController= new ILEDController();
		}
		RTSPServer.Init();

		if(bundle!=null)
		{
			// Only when ResourceManager has not been set up yet does this reset application and
			// platform type to 0 and run the basic init.
			if(ResourceManager.Instance()==null)
			{
				ResourceManager.Init(getBaseContext());
				GConnectActivity.s_iApplicationType= 0;
				GConnectActivity.s_iPlatformType= 0;
				GConnectActivity.Init(getBaseContext());
			}

			NotificationManager mNotifyMgr =
			    (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			m_szConnectName= bundle.getString("cid");
			m_szConnectPass= bundle.getString("pw");
			m_szCompInfo   = bundle.getString("CMP");
			m_iNotifID     = bundle.getInt("NotifID");

			if(m_szConnectName!=null)
			{
				if(m_szConnectName.length()<1)
				{  // Should not be
					m_szConnectName= null;
				}
			}

			if(m_szConnectPass!=null)
			{
				if(m_szConnectPass.length()<1)
				{  // Should not be
					m_szConnectPass= null;
				}
			}

			if(m_szCompInfo!=null)
			{
				if(m_szCompInfo.length()<1)
				{  // Should not be
					m_szCompInfo= null;
				}
			}

			if(m_iNotifID<0)
			{
				m_iNotifID= 0;
			}

			// Cancel notification if poss
			if(m_iNotifID>0)
			{
				mNotifyMgr.cancel(m_iNotifID);
			}
			else
			{
				mNotifyMgr.cancelAll();
			}
			
			// Both name and password give answer-call; component info present gives component
			// context whatever else is set; otherwise default.
			m_eCreateCTX= GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_ANSWER_CALL;
			if(m_szConnectName==null)
			{
				m_eCreateCTX= GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_DEFAULT;
			}
			if(m_szConnectPass==null)
			{
				m_eCreateCTX= GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_DEFAULT;
			}
			if(m_szCompInfo!=null)
			{
				m_eCreateCTX= GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_COMPONENT_CTX;
			}
		}

		try
		{
			// A missing or unreadable font asset is ignored and the default typeface stays.
			Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/app_font.ttf");
			if(typeFace!=null)
			{
				FontServer.SetTypeFace(typeFace);
			}
		}
		catch(Exception ex)
		{
		}

		// TPx devices other than platform 5 hold a partial CPU wake lock for the life of the
		// activity; others keep the screen on only while g_ScreenWaitLock exists.
		if(GConnectActivity.IsTPx() && GConnectActivity.s_iPlatformType!=5)
		{
			PowerManager pm= (PowerManager)getSystemService(Context.POWER_SERVICE);
			m_CPU_WakeLock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nsc:vieweractivity");
			m_CPU_WakeLock.acquire();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		}
		else
		{
			if(g_ScreenWaitLock!=null)
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}

		// Answering a call shows the window over the lock screen and reinitialises
		// GConnectActivity with application type 0.
		if(m_eCreateCTX==GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_ANSWER_CALL)
		{
			InitWindowFlagsIncomingCall();
			GConnectActivity.s_iApplicationType= 0;
			GConnectActivity.Init(getBaseContext());
		}
		
		if(ResourceManager.Instance()==null)
		{
			ResourceManager.Init(getBaseContext());
		}

		// The view and screen setup are built once per instance; InitScreenSetup must follow
		// LoadViewELAN.
		if(m_pMainView==null)
		{
			LoadViewELAN(savedInstanceState);
			
			InitScreenSetup();
		}
	}
	
	/**
	 * Requests with code 102 or any other code are not forwarded.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    if (requestCode == REQUEST_CODE_USER_PERMISSIONS
	    		|| requestCode == REQUEST_CODE_BASIC_LOCATION)
	    {  
	    	JavaResourceManager.CheckPermissionsExt(this,requestCode);
	    }
	}

	public void OnOrientationConfigChange(int iOrientation)
	{
		InitScreenSetup();
	}

	/**
	 * Fixes screen orientation and device setup. Non-TPx devices are locked to portrait; platform
	 * 5 uses reverse portrait plus immersive mode and a Wi-Fi lock; other TPx devices follow the
	 * landscape preference and then run their platform-specific init.
	 */
	public void InitScreenSetup()
	{
		if(!GConnectActivity.IsTPx())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		}
		if(GConnectActivity.s_iPlatformType==5)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			HR40Init();
			InitWiFiLock();
			return;
		}
		else
		{
			SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
			int iLandscpae= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			// The preference defaults to true, so landscape is used unless it was turned off, in
			// which case reverse portrait is used and m_iTP7_Rotation becomes 1.
			if(!sharedPref.getBoolean("pref_orientation_landscape_key", true))
			{
				iLandscpae= ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				m_iTP7_Rotation= 1;
			}
			else
			{
				m_iTP7_Rotation= 0;
			}

			// The orientation is requested only when it differs from the current request.
			if(getRequestedOrientation()!=iLandscpae)
			{
				setRequestedOrientation(iLandscpae);
			}
		}

		// Platform 4 holds a Wi-Fi lock instead of keeping the screen on; it also gets GenesisInit
		// and notifies GConnectActivity that the viewer started.
		if(GConnectActivity.s_iPlatformType==4)
		{
			InitWiFiLock();
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)	;
		}		
		if(GConnectActivity.s_iPlatformType==2)		
		{
			TP4Init();
		}
		if(GConnectActivity.s_iPlatformType==4)
			GenesisInit();
		
		if(GConnectActivity.s_iPlatformType==4)
		{
			GConnectActivity.OnViewerStart();
		}
	}

	/**
	 * Before finishing, sends result code 0 with an empty bundle to the ResultReceiver passed as
	 * the "RECEIVER" extra, if any; on platform 0 it also destroys the engine window, which
	 * onDestroy does again on that platform.
	 */
	@Override
	public void finish()
	{
		ResultReceiver resultReceiver= (ResultReceiver)getIntent().getParcelableExtra("RECEIVER");

		if(resultReceiver!=null)
		{
			Bundle bundle= new Bundle();
			resultReceiver.send(0, bundle);
		}
		if(GConnectActivity.s_iPlatformType==0)
		{
			TSClientEngine.MainWndDestroy();
		}
		super.finish();
	}

	/**
	 * Acquires a high-performance Wi-Fi lock once; later calls return at once, and a lock that is
	 * not held is only logged.
	 */
	void InitWiFiLock()
	{
		if(m_WiFiLock!=null)
		{
			return;
		}

		WifiManager wm= (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		m_WiFiLock= wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "nsc:wifilock");
		m_WiFiLock.acquire();

		if(m_WiFiLock.isHeld())
		{
			System.out.println("Got Wifi Lock!");
		}
		else
		{
			System.err.println("Error: could not get WifiLock");
		}
	}

	@SuppressWarnings("deprecation")
	protected void TP4Init()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/**
	 * Besides immersive mode, writes the system screen-off timeout of 15000 ms; writing
	 * Settings.System needs the app to hold write-settings permission.
	 */
	@SuppressWarnings("deprecation")
	protected void HR40Init()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

		// Change screen off timeout to 15 s
	    Settings.System.putInt(getContentResolver(), 
	    		Settings.System.SCREEN_OFF_TIMEOUT, 15000);
	}

	/**
	 * Enables immersive mode and raises the system stream to its maximum volume; flags 0 means no
	 * volume UI is shown, and the volume read beforehand is not used.
	 */
	@SuppressWarnings("deprecation")
	protected void GenesisInit()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		System.out.println("Immersive mode activated");
		
		// Query the system volume
		AudioManager audioMgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		audioMgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
		
		// Set the system volume to its maximum
		audioMgr.setStreamVolume(AudioManager.STREAM_SYSTEM, audioMgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),0);				
	}
	
	/**
	 * Builds the engine window: reads preferences, measures the display, decides orientation and
	 * DPI, works out screen sizes for both orientations, creates the session and engine window,
	 * starts RTSP, sends device info, sets the surface view as content and starts battery
	 * monitoring on platforms 4 and 5.
	 */
	private void LoadViewELAN(Bundle savedInstanceState)
	{
		TSClientEngine.SetProductID(0);
		GConnectActivity.s_iApplicationType= 0;
		GConnectActivity.Init(this);
		GConnectActivity.GCM_Init(this,this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();

		Prefs prefs= new Prefs();
		prefs.Read(this);
		prefs.InitControllerList(this);
		// The permission prompt runs only until the flag has been stored once.
		if(!prefs.m_bPermissionsDone)
		{
			JavaResourceManager.CheckPermissions(this);
			prefs.m_bPermissionsDone= true;
			prefs.Write(this);
		}

		int iNavBarDX= 0;
		int iNavBarDY= 0;
		// In full screen the real metrics, which include system bars, are saved first because
		// getMetrics below overwrites the same object.
		if(prefs.getFullScreen(this))
		{
			windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
			iNavBarDX= displayMetrics.widthPixels;
			iNavBarDY= displayMetrics.heightPixels;
		}
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		
		// 1 = portrait, 0 = landscape
		int iOrientation= 1;
		// Width equal to height counts as portrait.
		if(displayMetrics.widthPixels>displayMetrics.heightPixels)
		{
			iOrientation= 0;
		}
		HLSurfaceRenderer.g_Orientation= iOrientation;

		int iDPI_X= (int)displayMetrics.xdpi;
		int iDPI_Y= (int)displayMetrics.ydpi;
		if(iDPI_X==0)
		{
			iDPI_X= displayMetrics.densityDpi;
		}
		if(iDPI_Y==0)
		{
			iDPI_Y= displayMetrics.densityDpi;
		}
		// If the two DPI values differ by more than a fifth of their sum, both fall back to
		// densityDpi: 300 and 160 differ by 140, over 460/5 = 92, so both become densityDpi; 160
		// and 170 are kept.
		if(Math.abs(iDPI_X-iDPI_Y)>(iDPI_X+iDPI_Y)/5)
		{
			iDPI_X= displayMetrics.densityDpi;
			iDPI_Y= displayMetrics.densityDpi;
		}
		
		if(GConnectActivity.s_iPlatformType==5)
		{
			iDPI_X= 280;
			iDPI_Y= 280;
		}
		
		// For example 300 and 320 give 310.
		g_iDPI=(iDPI_X+iDPI_Y)/2;

		// Index 0 holds the landscape size and 1 the portrait size; the current orientation comes
		// from the display, the other from saved preferences.
		RectI rScr[]= new RectI[2];
		rScr[0]= new RectI();
		rScr[1]= new RectI();
	    rScr[HLSurfaceRenderer.g_Orientation].m_iDX= displayMetrics.widthPixels;
	    rScr[HLSurfaceRenderer.g_Orientation].m_iDY= displayMetrics.heightPixels;
	    if(prefs.getFullScreen(this))
	    {
		    rScr[HLSurfaceRenderer.g_Orientation].m_iDX= iNavBarDX;
		    rScr[HLSurfaceRenderer.g_Orientation].m_iDY= iNavBarDY;
	    }

		int iOtherOrientation= 0;
		if(HLSurfaceRenderer.g_Orientation==0)
		{
		    iOtherOrientation= 1;
		    rScr[iOtherOrientation].m_iDX= prefs.m_iDX_PT;
		    rScr[iOtherOrientation].m_iDY= prefs.m_iDY_PT;
		}
		else
		{
		    rScr[iOtherOrientation].m_iDX= prefs.m_iDX_LS;
		    rScr[iOtherOrientation].m_iDY= prefs.m_iDY_LS;
		}

		// Default the other orientation to the swapped dimensions
		if(rScr[iOtherOrientation].m_iDX<1)
		{
		    rScr[iOtherOrientation].m_iDX= rScr[HLSurfaceRenderer.g_Orientation].m_iDY;
		}

		if(rScr[iOtherOrientation].m_iDY<1)
		{
		    rScr[iOtherOrientation].m_iDY= rScr[HLSurfaceRenderer.g_Orientation].m_iDX;
		}
		// Platform 5 always takes the real-metric size captured above for the portrait slot.
		if(GConnectActivity.s_iPlatformType==5)
		{
			rScr[1].m_iDX= iNavBarDX;
			rScr[1].m_iDY= iNavBarDY;
		}
		
		// In First Create
		if(g_pSession==null)
		{
			PowerManager pm= (PowerManager)getSystemService(POWER_SERVICE);
			g_pSession = new ClientSession(0,pm);
		}

		int iCreateCTX= 0;
		switch(m_eCreateCTX)
		{
		default:
		case GVIEWER_CREATE_CTX_DEFAULT:
		{
			iCreateCTX= 0;
		}
		break;

		case GVIEWER_CREATE_CTX_ANSWER_CALL:
		{
			iCreateCTX= 1;
		}
		break;

		case GVIEWER_CREATE_CTX_COMPONENT_CTX:
		{
			iCreateCTX= 2;
		}
		break;
		}

		String szCID= m_szConnectName;
		if(szCID==null)
		{
			szCID= "";
		}
		String szPW= m_szConnectPass;
		if(szPW==null)
		{
			szPW= "";
		}
		String szCompInfo= m_szCompInfo;
		if(szCompInfo==null)
		{
			szCompInfo= "";
		}
		// The factor is in thousandths, with 1000 meaning no change; 750 turns 1080x2340 into
		// 810x1755, truncating.
		int iDisplayFactor= GConnectActivity.DisplayFactor();
		if(iDisplayFactor!=1000)
		{
			for(int iPos= 0; iPos<2; iPos++)
			{
				rScr[iPos].m_iDX= (rScr[iPos].m_iDX*iDisplayFactor)/1000;
				rScr[iPos].m_iDY= (rScr[iPos].m_iDY*iDisplayFactor)/1000;
			}
		}

		// The engine gets landscape size, portrait size, DPI and current orientation in that
		// order.
		TSClientEngine.MainWndCreate(g_pSession, rScr[0].m_iDX, rScr[0].m_iDY,
				rScr[1].m_iDX, rScr[1].m_iDY,
				iDPI_X, iDPI_Y, 0, HLSurfaceRenderer.g_Orientation);
		RTSPServer.Init();
		RTSPServer.LoadDefaults();
		RTSPServer.MainWndInit();

		// ANDROID_ID is passed in two positions; platform 5 reports a fixed model string instead
		// of Build.MODEL.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);		
		String model= android.os.Build.MODEL;
		String ver  = android.os.Build.VERSION.RELEASE;
		if(GConnectActivity.s_iPlatformType==5)
		{
			model= "Nice HR40";
		}
		TSClientEngine.MainWndSetDeviceInfo(id, model, id, ver);
		TSClientEngine.MainWndSetPushToken(Prefs.GetPushToken(this));
		
		JavaResourceManager.InitBuiltInImages(this);

		// EdgeToEdgeMode is false on every platform but 0, so the full-screen window flag is
		// applied on all platforms other than 0.
		if(!EdgeToEdgeMode()
				&& GConnectActivity.s_iPlatformType!=0)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		m_pMainView= new HLSurfaceView(this.getApplicationContext());
		// When scaled, the surface buffer is fixed to the scaled size of the preferred orientation
		// and the system scales it to the view.
		if(iDisplayFactor!=1000)
		{
			SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
			int iNewOrientation= 1;
			if(sharedPref.getBoolean("pref_orientation_landscape_key", true))
			{
				iNewOrientation= 0;
			}
			int iDX= rScr[iNewOrientation].m_iDX;
			int iDY= rScr[iNewOrientation].m_iDY;
			m_pMainView.getHolder().setFixedSize(iDX, iDY);
		}
		setContentView(m_pMainView);
	   
		// The session needs the web control handler and surface view before MainWndInit starts the
		// engine window.
		g_pSession.m_WebCtrlHandler = this;
		g_pSession.setSurfaceView(m_pMainView);
		TSClientEngine.MainWndInit(iCreateCTX,szCID,szPW,szCompInfo);

		// Initialize battery status and listen for changes
		if(GConnectActivity.s_iPlatformType==4
				|| GConnectActivity.s_iPlatformType==5)
		{
			IntentFilter intentFilter= new IntentFilter();
			intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
			// Registering a null receiver returns the current sticky battery intent, so the
			// present status is processed once before the live receiver starts reporting changes.
			Intent currentStatus= this.registerReceiver(null, intentFilter);
			BatteryReceiver.ProcessStatus(currentStatus);
			m_pBatteryReceiver= new BatteryReceiver();
			registerReceiver(m_pBatteryReceiver,intentFilter);
		}

		GLSurfaceView view = g_pSession.getSurfaceView();
		if(view!=null)
		{
			view.requestRender();
			// Let java know surface view is initialized
			JavaResourceManager.OnMainViewCreated(view);	  
		}
	}

	/**
	 * Marks VoIP as inactive in the engine and, if an instance exists, posts removal of the
	 * show-when-locked flag to its main thread; with no instance only the engine is told.
	 */
	public static void OnVoipCallEnd()
	{
		TSClientEngine.SetVoipActive(false);
		if(g_pInstance!=null)
		{
			Handler handler= new Handler(g_pInstance.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Window window= g_pInstance.getWindow();
					if(window!=null)
					{
						window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					}
				}
			});
		}
	}
	
	/**
	 * Lets the window dismiss the keyguard, show over the lock screen, turn the screen on and go
	 * full screen; does nothing without a window.
	 */
	void InitWindowFlagsIncomingCall()
	{
		Window window= getWindow();
		if(window==null)
		{
			return;
		}
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Returns 1 when the full-screen preference is on and 0 otherwise, without the platform and
	 * SDK checks of EdgeToEdgeMode.
	 */
	public int GetEdgeToEdgeMode()
	{
		Prefs prefs= new Prefs();
		boolean bEnable= prefs.getFullScreen(this);
		if(bEnable)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Any nonzero value enables full screen; the preference is written before InitNavBarConfig
	 * reapplies the window setup.
	 */
	public void SetEdgeToEdgeMode(int iEnable)
	{		
		Prefs prefs= new Prefs();	
		prefs.Read(this);
		if(iEnable==0)
		{
			prefs.setFullScreen(false, this);
		}
		else
		{
			prefs.setFullScreen(true, this);
		}
		prefs.Write(this);
		InitNavBarConfig(false);
	}

	protected void onStart()
	{
		super.onStart();
		GcmManager.onStart(this);
	}

	/**
	 * Platforms other than 4 only tell the engine the app is active. On platform 4, a connected
	 * TPx device resumes the view only; another connected device also reactivates the engine and
	 * restarts the remembered camera and microphone; a disconnected engine sets searching state
	 * and finishes.
	 */
	protected void onResume()
	{
		System.err.println("**********************");
		System.err.println("GViewerActivity RESUME");
		System.err.println("**********************");
		
		if(GConnectActivity.s_iPlatformType!=4)
		{
			TSClientEngine.OnAppActive(1);
			super.onResume();
			return;
		}

		m_bActivityActive= true;
		
		super.onResume();
		
		if(GConnectActivity.IsTPx() && TSClientEngine.IsConnected())
		{
			if(m_pMainView!=null)
			{
				m_pMainView.onResume();
			}
			return;
		}
		
		if(TSClientEngine.IsConnected())
		{
			TSClientEngine.OnAppActive(1);
			if(m_pMainView!=null)
			{
				m_pMainView.onResume();
			}
			if(m_pActiveCameraProfile!=null)
			{
				RunCamera(true, m_pActiveCameraProfile);
			}
			if(m_bActiveMicState)
			{
				RunAudioRecorder(true);
			}
		}
		else
		{
			GConnectActivity.g_eState= GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING;
			finish();
			m_bOnPause= true;
		}		

	}

	/**
	 * Before pausing, feeds message 21131 with value 0 straight into the session through
	 * HandleMessage rather than Send, then pauses the session; the engine is marked inactive after
	 * super.onPause.
	 */
	protected void onPause()
	{
		if(g_pSession!=null)
		{
			HLMessage msg= new HLMessage((short)0,
					(short)21131);
			msg.putInt(0);
			g_pSession.HandleMessage(msg.asByteArray(), msg.getLength());
			
			g_pSession.onPause();
		}
		
		System.err.println("**********************");
		System.err.println("GViewerActivity PAUSE");
		System.err.println("**********************");
		
		super.onPause();
		TSClientEngine.OnAppActive(0);
	}
	
	@Override
	protected void onStop()
	{
		System.err.println("**********************");
		System.err.println("GViewerActivity STOP");
		System.err.println("**********************");
		
		// Both calls post their work to the main looper, so the recorder and camera actually stop
		// after onStop has returned.
		RunAudioRecorder(false);
		RunCamera(false,null);
		
		if(m_ScreenWaitLock!=null)
		{
			m_ScreenWaitLock.release();
			m_ScreenWaitLock= null;
		}

		if(m_pCamPreview!=null)
		{
			m_pCamPreview.ReleaseAll();
		}
		
		GcmManager.onStop(this);

		super.onStop();
	}

	/**
	 * Unregisters the sensor listener, clears every wake-lock slot through SetWakeLock, releases
	 * the Wi-Fi and CPU locks, tells GConnectActivity the viewer stopped, and on platform 0
	 * destroys the engine window.
	 */
	protected void onDestroy()
	{
		SensorManager sensorManager= (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager!=null)
		{
			sensorManager.unregisterListener(this);
		}
		SetWakeLock(WAKELOCK_HANDLE.WAKELOCK_HANDLE_ALL, false);
		if(m_WiFiLock!=null)
		{
			m_WiFiLock.release();
			m_WiFiLock= null;
		}

		if(m_CPU_WakeLock!=null)
		{
			m_CPU_WakeLock.release();
			m_CPU_WakeLock= null;
		}
		System.err.println("**********************");
		System.err.println("GViewerActivity DESTROY");
		System.err.println("**********************");
		
		super.onDestroy();
		GConnectActivity.OnViewerStop();
		if(GConnectActivity.s_iPlatformType==0)
		{
			TSClientEngine.MainWndDestroy();
		}
	}

	/**
	 * An open text entry is dismissed first; TPx devices swallow Back; otherwise key 4 with action
	 * 1 goes to the engine, and only if it is not handled does the default Back run.
	 */
	public void onBackPressed()
	{
		if(m_pTextEntry!=null)
		{
			int iSurfId= m_pTextEntry.m_iSurfId;
			m_pTextEntry.Dismiss();
			return;
		}
		if(GConnectActivity.IsTPx())
		{
			return;
		}
		int iAction= 1;
		int iVNCKey= 4;
		boolean bHandled= TSClientEngine.MainWndHandleKey(iVNCKey, iAction);
		if(bHandled)
		{
			return;
		}
		super.onBackPressed();
	}

	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Shows the text entry overlay with a 250 ms fade-in and the soft keyboard. A visible entry is
	 * cancelled first; both runnables go to the same main looper in order, so the cancel runs
	 * first and sets m_pTextEntry to null, and this one then creates a fresh view.
	 */
	public void BeginUserTextEntry(final String szText, final RectI rLS,
			final RectI rPT, final int iSurfId, final int iTextType, final TextEntryView.TEXT_ENTRY_CTX eCTX)
	{
		if(m_pTextEntry!=null)
		{
			if(m_pTextEntry.getVisibility()!=View.INVISIBLE)
			{
				CancelUserTextEntry();
			}
		}

		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(m_pTextEntry==null)
				{
					m_pTextEntry= new TextEntryView(getApplicationContext(),
							szText, rLS,rPT,iSurfId,iTextType,eCTX);
				}
				m_pTextEntry.m_pEdit.setEnabled(true);

				WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(displayMetrics);

				// GONE means the view is already attached from an earlier use, so it is only
				// shown; otherwise it is added as a new full-screen content view.
				if(m_pTextEntry.getVisibility()== View.GONE)
				{
					m_pTextEntry.setVisibility(View.VISIBLE);
				}
				else
				{
					ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					addContentView(m_pTextEntry, params);
				}

				int iDur= 250;
				AlphaAnimation anim = new AlphaAnimation(0,1);
				anim.setDuration(iDur);
				m_pTextEntry.setAnimation(anim);					
				anim.start();

				m_pTextEntry.m_pEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(m_pTextEntry.m_pEdit, InputMethodManager.SHOW_IMPLICIT);
				
				m_pTextEntry.setVisibility(View.VISIBLE);
			}
		}, 0);
	}

	/**
	 * Starts hiding the text entry: keyboard hidden, editing disabled, then a slide-down for
	 * context 1 or a fade-out for context 2. The view moves to _m_pTextEntry at once so a new
	 * entry can begin; with any other context no animation starts and it stays there until a later
	 * onAnimationEnd.
	 */
	public void CancelUserTextEntry()
	{
		if(m_pTextEntry==null)
		{
			return;
		}

		// The engine is not told here: the entry view reports its own commit or cancel.
		Handler handler= new Handler(getMainLooper());
		final GViewerActivity fThis= this;
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(m_pTextEntry!=null)
				{
					System.out.println("CancelUserTextEntry");
					WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
					DisplayMetrics displayMetrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(displayMetrics);

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_pTextEntry.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					m_pTextEntry.m_pEdit.setEnabled(false);

					m_pTextEntry.clearAnimation();
					switch(m_pTextEntry.TextEntryCTX())
					{
					case TEXT_ENTRY_CTX_1:
					{
						// Slides the view down by the full screen height over 500 ms.
						TranslateAnimation anim = new TranslateAnimation(0, 0, 0, displayMetrics.heightPixels);
						anim.setDuration(500);
						m_pTextEntry.setAnimation(anim);
						anim.setAnimationListener(fThis);
						anim.start();
					}
					break;

					case TEXT_ENTRY_CTX_2:
					{
						AlphaAnimation anim = new AlphaAnimation(1,0);
						anim.setDuration(250);
						m_pTextEntry.setAnimation(anim);
						anim.setAnimationListener(fThis);
						anim.start();
					}
					break;

					default:
					break;
					}

					System.out.println("CancelUserTextEntry->AnimationStarted");
					_m_pTextEntry= m_pTextEntry;
					m_pTextEntry= null;
				}
			}
		}, 0);
	}

	/**
	 * Commits the text synchronously, then on the main thread hides the keyboard and sets the view
	 * GONE at once, with no animation.
	 */
	public void CommitUserTextEntry()
	{
		if(m_pTextEntry==null)
		{
			return;
		}

		m_pTextEntry.Commit();
		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(m_pTextEntry!=null)
				{
					System.out.println("CommitUserTextEntry");
					WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
					DisplayMetrics displayMetrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(displayMetrics);

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_pTextEntry.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					m_pTextEntry.m_pEdit.setEnabled(false);

					m_pTextEntry.clearAnimation();
					m_pTextEntry.setVisibility(View.GONE);

					m_pTextEntry.m_pEdit.setEnabled(false);

					m_pTextEntry= null;
				}			
			}
		}, 0);
	}

	/**
	 * Reads the view type from the message before posting, so the remaining data is read by
	 * WebViewOverlay.Load on the main thread. A visible overlay is cancelled first, even when the
	 * type is then rejected; the new overlay slides up from the bottom over 500 ms.
	 */
	public void HandleWebCtrl(final HLMessage msg)
	{
		if(m_pWebViewOverlay!=null)
		{
			if(m_pWebViewOverlay.getVisibility()!=View.INVISIBLE)
			{
				CancelWebView();
			}
		}

		int iViewType= msg.getInt();
		switch(iViewType)
		{
		case 0: break;	// Only the overlay view type is handled
		default: return;
		}

		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(m_pWebViewOverlay==null)
				{
					m_pWebViewOverlay= new WebViewOverlay(getApplicationContext());
				}
				m_pWebViewOverlay.Load(msg, g_pSession);

				WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(displayMetrics);
				if(m_pWebViewOverlay.getVisibility()== View.GONE)
				{
					m_pWebViewOverlay.setVisibility(View.VISIBLE);
				}
				else
				{
					ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					addContentView(m_pWebViewOverlay, params);
				}
				TranslateAnimation 	anim = new TranslateAnimation(0, 0, displayMetrics.heightPixels,0);
				anim.setDuration(500);
				m_pWebViewOverlay.setAnimation(anim);
				anim.start();
				m_pWebViewOverlay.setVisibility(View.VISIBLE);
			}
		}, 0);		
	}

	/**
	 * Opens the URL in whichever app handles ACTION_VIEW for it, started from the main thread.
	 */
	public void ShowURL(final String szURL)
	{
		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(szURL));
				startActivity(intent);
			}
		}, 0);
	}
	
	/**
	 * Vibrates once for 50 ms at default strength; on API levels below 26 nothing happens.
	 */
	public void ExecHapticTap()
	{
		getWindow().getDecorView();

		Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if(v==null)
		{
			return;
		}
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
		}
	}

	/**
	 * Posts the slide-out of the overlay and hands it to _m_pWebViewOverlay for onAnimationEnd.
	 * The requestFocus at the end runs on the caller's thread before the posted runnable, while
	 * m_pWebViewOverlay is still set.
	 */
	public void CancelWebView()
	{
		if(m_pWebViewOverlay==null)
		{
			return;
		}

		Handler handler= new Handler(getMainLooper());
		final GViewerActivity fThis= this;
		handler.post(new Runnable()
		{
			public void run()
			{
				if(m_pWebViewOverlay!=null)
				{
					System.out.println("CancelWebView");
					WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
					DisplayMetrics displayMetrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(displayMetrics);

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_pWebViewOverlay.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					m_pWebViewOverlay.clearAnimation();
					TranslateAnimation anim = new TranslateAnimation(0, 0,
							0, displayMetrics.heightPixels);
					anim.setDuration(500);
					m_pWebViewOverlay.setAnimation(anim);
					anim.setAnimationListener(fThis);
					anim.start();
					System.out.println("WebOvelerlay->AnimationStarted");
					m_pWebViewOverlay.requestFocus();
					_m_pWebViewOverlay= m_pWebViewOverlay;
					m_pWebViewOverlay= null;
				}
			}
		});


		if(m_pWebViewOverlay!=null)
		{
			m_pWebViewOverlay.requestFocus();
		}
	}

	/**
	 * Shared by every dismiss animation: whichever one ends, all pending references that are set
	 * are hidden and cleared.
	 */
	public void onAnimationEnd(Animation animation)
	{
		if(_m_pTextEntry!=null)
		{
			System.out.println("CancelUserTextEntry->AnimationEnded");		
			_m_pTextEntry.clearAnimation();
			_m_pTextEntry.setVisibility(View.GONE);
			_m_pTextEntry.m_pEdit.setEnabled(false);
			_m_pTextEntry= null;
		}

		if(_m_pWebViewOverlay!=null)
		{
			System.out.println("CancelWebView->AnimationEnded");
			_m_pWebViewOverlay.clearAnimation();
			_m_pWebViewOverlay.setVisibility(View.GONE);
			_m_pWebViewOverlay= null;
		}

		if(_m_pMainView!=null)
		{
			_m_pMainView.clearAnimation();
			_m_pMainView.setVisibility(View.INVISIBLE);
			
		}
	}

	public void onAnimationRepeat(Animation animation)
	{

	}

	public void onAnimationStart(Animation animation)
	{

	}

	/**
	 * Platform 1 forwards the soft-right key and opens the panel dialog on a long power press;
	 * platform 5 forwards every key with action 1 and consumes it; other platforms forward F1 and
	 * then let the default handling run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(GConnectActivity.s_iPlatformType==1)
		{
    	    switch(keyCode)
    	    {
    	        case KeyEvent.KEYCODE_SOFT_RIGHT:
    	            TSClientEngine.MainWndHandleKey(keyCode,1);
    	            break;
    	        case KeyEvent.KEYCODE_POWER:
    	        	// The repeat count grows while the key is held; the dialog opens once it
    	        	// reaches 40, and keyCode becomes -1 before it is passed to the default
    	        	// handler.
    	        	int iRepeat= event.getRepeatCount();
    	        	if(iRepeat>=40)
    	        	{
    	        		if(m_pPanelDialog==null)
    	        		{
			        		Log.d("KeyCode Logger", "Put Up Reset/Shutdown options");
    	        			m_pPanelDialog= new PanelOptionDialog(this);
        					m_pPanelDialog.show();
        					
    	        		}
			        }
    	        	keyCode= -1;
    	            break;
    	            default:
    	                break;
    	    }
		}
		else if(GConnectActivity.s_iPlatformType==5)			
		{
			TSClientEngine.MainWndHandleKey(keyCode,1);
	        return true;
		}
		else
		{
    	    switch(keyCode)
    	    {    	        
    	        case KeyEvent.KEYCODE_F1:
        			TSClientEngine.MainWndHandleKey(keyCode,1);
    	            break;
    	            default:
    	                break;
    	    }		  
		}
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Mirrors onKeyDown with action 0: platform 1 consumes power releases, platform 5 forwards and
	 * consumes every key, others forward only F1.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(GConnectActivity.s_iPlatformType==1)
		{
			if(keyCode==KeyEvent.KEYCODE_POWER)
			{
				return true;
			}
		}
		else if(GConnectActivity.s_iPlatformType==5)
		{
			TSClientEngine.MainWndHandleKey(keyCode,0);
			return true;
		}
		else
		{
			if(keyCode==KeyEvent.KEYCODE_F1)
			{
    			TSClientEngine.MainWndHandleKey(keyCode,0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Ignores a location equal to the stored one; otherwise stores it and applies it at once only
	 * when it belongs to the current renderer orientation, leaving the other one for the next
	 * orientation change.
	 */
	public void SetCameraPreviewLocation(final int iPos, RectI rLocation)
	{
		System.out.println("------------------");
		System.out.println("Cam Preview Location "+iPos);
		System.out.println("x "+rLocation.m_iX);
		System.out.println("y "+rLocation.m_iY);
		System.out.println("dx "+rLocation.m_iDX);
		System.out.println("dy "+rLocation.m_iDY);
		System.out.println("------------------");
		RectI checkLocation= m_CameraPreviewLocation[iPos];
		if(checkLocation!=null
				&& checkLocation.IsEqualTo(rLocation))
		{
			return;
		}
		m_CameraPreviewLocation[iPos]= rLocation;
		if(HLSurfaceRenderer.g_Orientation==iPos)  // If same then just update
		{
			System.out.println("Updating camera position");
			UpdateCameraPreviewLocation(iPos);
		}
	}

	/**
	 * Starts or stops the camera on the main thread. Platforms 1 and 3 refuse to start while the
	 * user setting disables the camera, though stopping still goes ahead. The first start creates
	 * the preview and its layout; later starts update encoding and size and restart the same
	 * preview.
	 */
	public void RunCamera(final boolean bRun, final RTSPProfile pProfile)
	{
		if(GConnectActivity.s_iPlatformType==1
				|| GConnectActivity.s_iPlatformType==3)
		{
			if(!GConnectActivity.s_bEnableCameraTP7)
			{
				if(bRun)
				{
					System.err.println("ERROR: Cannot start camera, prohibited by user setting");
					return;
				}
			}
		}

		Handler handler= new Handler(getMainLooper());
		final GViewerActivity pActivity= this;
		handler.postDelayed(new Runnable()
		{
			public void run()
			{

				if(bRun)
				{
					if(!m_bScreen_WaitLock)
					{
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						m_bScreen_WaitLock= true;
					}

					int iDX= pProfile.m_iResDX;
					int iDY= pProfile.m_iResDY;					
					// Platform 4 always captures at 640x480, whatever the profile asks for.
					if(GConnectActivity.s_iPlatformType==4)
					{
						iDX= 640;
						iDY= 480;
					}
					System.out.println("Starting Camera at "+iDX+" x "+iDY);
					HLSurfaceRenderer r= g_pSession.getRenderer();

						if(m_pCamPreview==null)
						{
							m_pCamPreview= new CameraPreview(getApplicationContext(), iDX, iDY,pActivity);

							int iEncode= pProfile.PayloadType();
							m_pCamPreview.EncodeType(iEncode);

							int _iDX= iDX;
							int _iDY= iDY;
							Display display= ((WindowManager)getApplicationContext().
									getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
							// Phones swap the frame dimensions at rotation 0 or 180 and tablets at
							// 90 or 270; for example 640x480 on a phone at rotation 0 becomes
							// 480x640, giving a 72x96 preview with size 96.
							if(!m_pCamPreview.m_bIsTablet)
							{
								int iRotate= display.getRotation();
								if(iRotate==Surface.ROTATION_0 ||
										iRotate==Surface.ROTATION_180)
								{
									_iDX= iDY;
									_iDY= iDX;
								}
							}
							else
							{
								int iRotate= display.getRotation();
								if(iRotate==Surface.ROTATION_90 ||
										iRotate==Surface.ROTATION_270)
								{
									_iDX= iDY;
									_iDY= iDX;
								}
							}
							int iSizeX= m_iCamPreviewSize;
							int iSizeY= m_iCamPreviewSize;
							if(_iDX>_iDY)
							{
								iSizeY= (iSizeY*_iDY)/_iDX;
							}
							else
							{
								iSizeX= (iSizeX*_iDX)/_iDY;
							}
							m_pCamLayoutParams= new RelativeLayout.LayoutParams(iSizeX,iSizeY);

							InitPreviewLayoutParams(r.GetOrientation(),m_pCamLayoutParams);

							m_pCamLayout= new RelativeLayout(getApplicationContext());
							m_pCamLayout.addView(m_pCamPreview, m_pCamLayoutParams);

							RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT);
							addContentView(m_pCamLayout, params);
							m_pCamPreview.setVisibility(View.VISIBLE);
						}
						else
						{
							m_pCamPreview.EncodeType(pProfile.PayloadType());
							m_pCamPreview.SetSize(iDX,iDY);
							m_pCamPreview.setVisibility(View.VISIBLE);

							m_pCamPreview.Start(getApplicationContext());
						}
				} // End if run
				else	
				{
					// Stopping ends media capture, drops the keep-screen-on flag if this class set
					// it, turns the camera LED off and stops the preview, which stays attached for
					// reuse.
					if(m_pMediaCodecCapture!=null)
					{
						m_pMediaCodecCapture.Stop();
					}

					if(m_bScreen_WaitLock)
					{
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						m_bScreen_WaitLock= false;
					}

					// Camera off
					m_sLEDController.CameraStateChanged(false);
					System.out.println("Stopping Camera");
					if(m_pCamPreview!=null)
					{
						m_pCamPreview.Stop();
					}
					System.out.println("Camera Stopped");
				}// End else not run
			}
		}, 0);
	}

	/**
	 * Returns 1 at once, before the posted runnable has created or restarted the scanner. The
	 * first call creates the scanner and adds its layout full screen; later calls update its
	 * attributes and restart it.
	 */
	public int StartQRScanner(final int iSurfId, final int iX, final int iY, final int iDX, final int iDY)
	{
		final GViewerActivity pActivity= this;
		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(!m_bScreen_WaitLock)
				{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					m_bScreen_WaitLock= true;
				}

				System.out.println("Starting QR scanner at "+iDX+" x "+iDY);
				HLSurfaceRenderer r= g_pSession.getRenderer();

				if(m_pQRScanner==null)
				{
					QRProcessor pProcessor= JavaResourceManager.CreateQRProcessor(pActivity);
					m_pQRScanner= new QRScanner(getApplicationContext(), pActivity, pProcessor);
					m_pQRScanner.SetAttribs(pActivity, iSurfId, iX, iY, iDX, iDY);
					RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					RelativeLayout pLayout= m_pQRScanner.Layout();
					addContentView(pLayout, params);
					m_pQRScanner.setVisibility(View.VISIBLE);
				}
				else
				{
					m_pQRScanner.SetAttribs(pActivity, iSurfId, iX, iY, iDX, iDY);
					m_pQRScanner.setVisibility(View.VISIBLE);
					m_pQRScanner.Start(getApplicationContext());
				}
			}
		}, 0);
		return 1;
	}

	/**
	 * Unlike the start, runs directly on the caller's thread instead of being posted.
	 */
	public void StopQRScanner()
	{
		if(m_bScreen_WaitLock)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			m_bScreen_WaitLock= false;
		}

		if(m_pQRScanner!=null)
		{
			m_pQRScanner.Stop();

		}
		System.out.println("Camera Stopped");
	}

	/**
	 * An explicit location places the preview by top and left margins, shifted by the renderer's
	 * left and top insets in edge-to-edge mode. Otherwise a corner code is used: 0 bottom left, 1
	 * top left, 2 top right, 3 bottom right, and 4 pushes it off screen past the bottom-left
	 * corner by the preview size.
	 */
	void InitPreviewLayoutParams(int iPos,RelativeLayout.LayoutParams params)
	{
		if(m_CameraPreviewLocation[iPos]!=null)
		{
			Prefs prfs= new Prefs();
			int iNavBarDX= 0;
			int iNavBarDY= 0;
			if(EdgeToEdgeMode())
			{
				HLSurfaceRenderer r= GetSurfaceRenderer();
				if(r!=null)
				{
					ElanInsets elanInsets= r.GetInsets(this);
					if(elanInsets!=null)
					{
						iNavBarDX= elanInsets.left;
						iNavBarDY= elanInsets.top;
					}
				}
			}
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin= m_CameraPreviewLocation[iPos].m_iX+iNavBarDX;
			params.topMargin= m_CameraPreviewLocation[iPos].m_iY+iNavBarDY;
			return;
		}

		// Landscape (index 0) takes the low 16 bits and portrait the high 16 bits; 0x00030002
		// gives 2 in landscape and 3 in portrait.
		int iPosition=(iPos==0) ? m_iCamPositions&0xffff : (m_iCamPositions>>16)&0xffff;

		// Platform 4 always uses code 4, which places the preview outside the visible area.
		if(GConnectActivity.s_iPlatformType==4)
		{
			iPosition= 4;
		}

		switch(iPosition)
		{
		case 0 :
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin= m_iCamPreviewOffset;
			params.bottomMargin= m_iCamPreviewOffset;
		}
		break;

		case 1:
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin= m_iCamPreviewOffset;
			params.topMargin= m_iCamPreviewOffset;
		}
		break;

		case 2:
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin= m_iCamPreviewOffset;
			params.topMargin= m_iCamPreviewOffset;
		}
		break;

		case 3:
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.rightMargin= m_iCamPreviewOffset;
			params.bottomMargin= m_iCamPreviewOffset;
		}
		break;

		case 4:
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin= -m_iCamPreviewSize;
			params.bottomMargin= -m_iCamPreviewSize;
		}
		break;

		// Codes outside 0 to 4 add no rule, so the preview keeps RelativeLayout's default top-left
		// placement.
		default:
		break;
		}
	}

	/**
	 * The new values take effect the next time the preview is created or
	 * UpdateCameraPreviewLocation runs.
	 */
	public void SetCameraPreviewOpts(int iSize, int iOffset, int iCamPositions)
    {
    	m_iCamPreviewSize= iSize;
    	m_iCamPreviewOffset= iOffset;
    	m_iCamPositions= iCamPositions;
    }
	
	public void ShareSheet(String sTmpFile, String sThumb)
	{
		openFileThirdApp(this, sTmpFile, sThumb);
	}
	
	/**
	 * Starts or stops the echo-cancelling recorder on the main thread; a start while a recorder
	 * exists is ignored, a failed Create leaves the field null, and a stop releases the recorder
	 * and clears the field so the next start creates a new one.
	 */
	public void RunAudioRecorder(final boolean bRun)
	{
		GViewerActivity a = this;
		final GViewerActivity MyActivity=a;
		Handler handler= new Handler(getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(bRun)
				{
					System.out.println("Starting Audio Recorder");

					if(m_pAECRecorder!=null)
					{
						System.out.println("AEC Audio Recorder already running");
						return;
					}

					// Create and run AEC Recorder
					m_pAECRecorder= AECRecorder.Create((Activity)MyActivity, getApplicationContext());
					if(m_pAECRecorder!=null)
					{
						m_pAECRecorder.Run();
						System.out.println("AEC Audio Recorder Created OK");
					}
				}
				else
				{
					System.out.println("Stopping Recorder");
					if(m_pAECRecorder!=null)
					{
						m_pAECRecorder.Stop();
						m_pAECRecorder= null;
					}
				}
			}
		}, 0);
	}
	
	
	/**
	 * Returns -2 for every input without examining the samples.
	 */
	public static int PreProcessAudioFrame(short audioData[], int iFrameCount, int iSampleRate)
	{
		return -2;
	}
		
	public static ILEDController getLEDController()
	{
		return m_sLEDController;
	}

	/**
	 * Finishes the activity and also removes its task from the recent-tasks list.
	 */
	public void Finish1()
	{
		finishAndRemoveTask();
	}

	/**
	 * Runs the overridden finish, which notifies the ResultReceiver before closing.
	 */
	public void Finish2()
	{
		finish();		
	}

	@Override
	public void onAttachedToWindow()
	{
	}

	/**
	 * On platform 5 every event goes to HardwareExt, and the method stops quietly if the session,
	 * command handler or hardware extension is missing. Elsewhere only a proximity reading that
	 * falls below the threshold sends engine key 2: readings 100, 5, 3, 80, 4 trigger at 5 and at
	 * 4.
	 */
	@Override	
	public void onSensorChanged(SensorEvent ev) 
	{
		if(GConnectActivity.s_iPlatformType==5)
		{
			if(g_pSession==null)
			{
				return;
			}
			CommandHandler pHandler= g_pSession.GetCommandHandler();
			if(pHandler==null)
			{
				return;
			}
			HardwareExt pHWMgr= pHandler.GetHardwareExt();
			if(pHWMgr==null)
			{
				return;
			}
			
			pHWMgr.ProcessSensorEvent(ev);
			return;
		}
		
		// The threshold is 50 by default and 17 on platform 2.
		int iProxThreshold= 50;
		if(GConnectActivity.s_iPlatformType==2)
		{
			iProxThreshold= 17;
		}
		if(ev.sensor.getType() == Sensor.TYPE_PROXIMITY) 
		{
			if(ev.values[0] < iProxThreshold && m_fProxSensor >= iProxThreshold)
			{
				TSClientEngine.MainWndHandleKey(2,1);
			}
			m_fProxSensor= ev.values[0];
		}
	}	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	
	}
	
	public void ReleaseVoiceResources()
	{
		
	}

	/**
	 * Only platform 5 claims the playback slot, while OnAudioPlaybackEnd releases it on every
	 * platform.
	 */
	public void OnAudioPlaybackStart()
	{
		if(GConnectActivity.s_iPlatformType!=5)
		{
			return;
		}
		SetWakeLock(WAKELOCK_HANDLE.WAKELOCK_HANDLE_PLAYBACK,true);
	}

	public void OnAudioPlaybackEnd()
	{
		SetWakeLock(WAKELOCK_HANDLE.WAKELOCK_HANDLE_PLAYBACK,false);
	}

	/**
	 * Tracks three screen-on requests in g_iWaitLockStates. Engaging sets the slot and turns the
	 * screen flags on, with ALL ignored; releasing clears the slot, or all three for ALL, and
	 * turns them off only when no slot is left set. Example: CTLR and PLAYBACK on, then PLAYBACK
	 * off, leaves the screen on.
	 */
	public void SetWakeLock(WAKELOCK_HANDLE eType, boolean bState)
	{
		System.err.println("**********************");
		System.err.println("SetWakeLock "+eType+" state "+bState);
		System.err.println("**********************");
		
		if(bState)
		{
			switch(eType)
			{
			case WAKELOCK_HANDLE_CTLR:
			{
				g_iWaitLockStates[0]= bState;
			}
			break;

			case WAKELOCK_HANDLE_PLAYBACK:
			{
				g_iWaitLockStates[1]= bState;
			}
			break;

			case WAKELOCK_HANDLE_RECORD:
			{
				g_iWaitLockStates[2]= bState;
			}
			break;

			default:
			break;
			}
		}
		else		// Only disengage when all handles released
		{
			switch(eType)
			{
			case WAKELOCK_HANDLE_CTLR:
			{
				g_iWaitLockStates[0]= bState;
			}
			break;

			case WAKELOCK_HANDLE_PLAYBACK:
			{
				g_iWaitLockStates[1]= bState;
			}
			break;

			case WAKELOCK_HANDLE_RECORD:
			{
				g_iWaitLockStates[2]= bState;
			}
			break;

			case WAKELOCK_HANDLE_ALL:
			{
				for(int iCount= 0; iCount<3; iCount++)
				{
					g_iWaitLockStates[iCount]= bState;
				}
			}
			break;

			default:
			break;
			}

			// Tally up
			bState= false;
			for(int iCount= 0; iCount<3; iCount++)
			{
				if(g_iWaitLockStates[iCount])
				{
					bState= true;
				}
			}
		}
		
		System.err.println("**********************");
		System.err.println("SetWakeLock "+bState);
		System.err.println("**********************");

		// TPx devices other than platform 5 update the slot flags but never change window flags.
		if(GConnectActivity.IsTPx() && GConnectActivity.s_iPlatformType!=5)
		{
			return;
		}

		final boolean bThisLock= bState; 
		Handler handler= new Handler(getMainLooper());
		// The window change is posted with a 1 ms delay to the main thread, using the state
		// tallied at the time of the call.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				Window window= getWindow();
				if(bThisLock)
				{
					if(window!=null)
					{
						window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
								WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					}
					System.out.println("Done Set wakelock ON");
				}
				else
				{
					// The release path also releases the static screen wake lock, so onCreate
					// stops adding FLAG_KEEP_SCREEN_ON for later instances.
					if(g_ScreenWaitLock!=null)
					{
						g_ScreenWaitLock.release();
						g_ScreenWaitLock= null;
					}

					if(window!=null)
					{
						window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					}
					System.out.println("Done Set wakelock OFF");
				}
        	}
		}, 1);
	}

	/**
	 * Edge-to-edge is only possible on platform 0; there it is forced on API level
	 * VANILLA_ICE_CREAM (35) and above, and below that it follows the full-screen preference.
	 */
	public boolean EdgeToEdgeMode()
	{
		if(GConnectActivity.s_iPlatformType!=0)
		{
			return false;
		}

		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM)
		{
			return true;
		}
		
		Prefs prfs= new Prefs();
		prfs.Read(this);
		return prfs.getFullScreen(this);
	}	

	/**
	 * Returns null until LoadViewELAN has created the session; the session itself may still return
	 * null.
	 */
	public HLSurfaceRenderer GetSurfaceRenderer()
	{
		if(g_pSession==null)
		{
			return null;
		}
		HLSurfaceRenderer r= g_pSession.getRenderer();
		return r;
	}

	/**
	 * Hands the window and the current EdgeToEdgeMode result to JavaResourceManager, which applies
	 * the system bar setup.
	 */
	protected void InitNavBarConfig(boolean bEdgeToEdge)
	{
		Window window= getWindow();

		Prefs prfs= new Prefs();
		prfs.Read(this);

		JavaResourceManager.SetEdgeToEdgeMode(window,EdgeToEdgeMode());
	}
}
