/*
 * Hosts the full-screen surface that a remote client session draws into, and shows overlays on top
 * of it for text entry, a web view, a video player and a camera preview. onCreate checks that a
 * connection exists, picks an LED controller for the platform type and calls LoadView, which
 * registers this activity as the session's text, web and video handler. Messages from the session
 * then arrive through those handler methods, and each posts its view work to the main looper.
 * Overlays slide out by moving their reference into an underscore-prefixed field, which
 * onAnimationEnd later hides. Lifecycle callbacks, key presses and the proximity sensor pause or
 * wake rendering, stop and restart capture, and report screen state back to the server.
 */
package com.solbetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solbetor.communication.BackgroundConnectionService;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;
import com.solbetor.controller.ClientSession;
import com.solbetor.controller.ResourceManager;
import com.solbetor.controller.ScreenManager;
import com.solbetor.graphics.FontServer;
import com.solbetor.graphics.RTSPProfile;
import com.solbetor.graphics.RTSPServer;
import com.solbetor.graphics.TSClientEngine;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.opengl.HLSurfaceView;
import com.solbetor.sound.AECRecorder;
import com.solbetor.startup_nav.MainEntryView;
import com.solbetor.startup_nav.MyControllersActivity;
import com.solbetor.system.HLMsgDefs;
import com.solbetor.system.ILEDController;
import com.solbetor.system.ITP7LEDController;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The handler interfaces let the ClientSession call back into this activity once LoadView
 * registers it. The AnimationListener receives every slide-out and video swap animation. The
 * SensorEventListener receives the proximity readings that onCreate registers for.
 */
public class GViewerActivity extends ThinClientActivity implements ITextInputHandler, IWebCtrlHandler, IVideoPlayerHandler, Animation.AnimationListener, SensorEventListener 
{
	/**
	 * LOGIN is the request code that onCreate passes to startActivityForResult and that
	 * onActivityResult matches; DISCONNECT_LOGIN has the same value 0.
	 */
	public static final int DISCONNECT_LOGIN = 0;
	/**
	 * Text size that LoadView gives the optional header TextView.
	 */
	public static final int HEADER_TEXT_SIZE = 9;
	public static final int LOGIN = 0;
	// G!Viewer
	
	public static final int SURF_ID_NULL = -1;
	
	/**
	 * Set in onCreate to the newest instance; the video player code uses it as animation listener
	 * and as the target of addContentView.
	 */
	public static GViewerActivity 		g_pInstance = null;
	/**
	 * When non-null, LoadView adds a header TextView with this text above the surface view.
	 */
	public static String				g_szHeader = null;
	/**
	 * Added to the top margin of the camera preview in the two top corner positions, so the
	 * preview sits below the header.
	 */
	public static int					g_iHeaderSize = 0;
	public static boolean				g_bTerminateOnDisconnect = false;
	public static int					g_iDPI = 130;

	/**
	 * Only RECORDING turns the microphone LED on; SetVoiceDetectionState treats DISABLE and ENABLE
	 * alike.
	 */
	public static enum VOICE_DETECTION_STATE
	{
		VOICE_DETECTION_STATE_DISABLE,
		VOICE_DETECTION_STATE_ENABLE,
		VOICE_DETECTION_STATE_RECORDING
	};
	
	/**
	 * Static, so the state is shared by all instances and outlives a recreated activity.
	 */
	protected static VOICE_DETECTION_STATE g_eVoiceDetectionState = VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_DISABLE;
	public static int g_iVoiceDetectSens = 50;
	public static int g_iVoiceDetectGain = 100;
	/**
	 * Stores the state and reports mic on or off to the LED controller. The controller is null
	 * until the first onCreate runs, and until then only the state is stored.
	 */
	public static void SetVoiceDetectionState( VOICE_DETECTION_STATE eState ) { 
		g_eVoiceDetectionState = eState; 
		switch( g_eVoiceDetectionState )
		{
			case VOICE_DETECTION_STATE_DISABLE:
			case VOICE_DETECTION_STATE_ENABLE:
				if( m_sLEDController != null )
					m_sLEDController.MicStateChanged( false );
				break;
			case VOICE_DETECTION_STATE_RECORDING:
				if( m_sLEDController != null )
					m_sLEDController.MicStateChanged( true );
				break;
		}		
	}	
	
	/**
	 * Surface view that the client session renders into; created by LoadView and passed to
	 * pClient.setSurfaceView.
	 */
	protected HLSurfaceView 				m_pMainView = null;
	/**
	 * Set while the video player slides in, so that onAnimationEnd can hide the main view once the
	 * slide has ended.
	 */
	protected HLSurfaceView 				_m_pMainView = null;
	/**
	 * Text entry overlay currently in use; CancelUserTextEntry clears it right away so the next
	 * BeginUserTextEntry builds a fresh view.
	 */
	protected TextEntryView 				m_pTextEntry = null;
	/**
	 * Holds the text entry that is sliding out until onAnimationEnd sets it GONE.
	 */
	protected TextEntryView 				_m_pTextEntry = null;
	protected WebViewOverlay 				m_pWebViewOverlay = null;
	/**
	 * Holds the web overlay that is sliding out until onAnimationEnd sets it GONE.
	 */
	protected WebViewOverlay 				_m_pWebViewOverlay = null;
	protected VideoView 					m_pVideoView = null;
	protected VideoView 					_m_pVideoView = null; // temporary for animation
	protected CameraPreview 				m_pCamPreview = null;
	protected int 						m_hAudio_Handle = -1;
	/**
	 * Non-null while a recorder runs; RunAudioRecorder uses it to refuse a second start and to
	 * know what to stop.
	 */
	protected AECRecorder					m_pAECRecorder = null;
	WifiManager.MulticastLock				m_MulticastLock = null;
	/**
	 * Partial wake lock that onCreate takes on TPx platforms for the life of the activity;
	 * onDestroy releases it.
	 */
	PowerManager.WakeLock					m_CPU_WaitLock = null;
	
	// Held by SetWakeLock while the screen has to stay on
	protected static PowerManager.WakeLock		g_ScreenWaitLock = null;
	PowerManager.WakeLock 					m_ScreenWaitLock = null;
	boolean 								m_bScreen_WaitLock = false; // actual current state of the keep-screen-on flag
	
	/**
	 * Edge length in pixels of the square box the camera preview is fitted into, keeping the
	 * camera's aspect ratio.
	 */
	int								m_iCamPreviewSize = 96;
	/**
	 * Margin in pixels between the preview and the screen edges it is aligned to.
	 */
	int								m_iCamPreviewOffset = 10;
	/**
	 * Two packed 16-bit corner codes: the low half is used for rotation 0 and the high half for
	 * any other rotation (see InitPreviewLayoutParams).
	 */
	int								m_iCamPositions = 0;
	
	/**
	 * Full-screen container that RunCamera creates once, holding the camera preview; the same
	 * layout params object is edited again by onConfigurationChanged.
	 */
	RelativeLayout							m_pCamLayout = null;
	RelativeLayout.LayoutParams				m_pCamLayoutParams = null;
	
	/**
	 * Surface id and expected file extension for a pending file chooser result; onActivityResult
	 * reads both for LAUNCH_CHOOSER and then resets them to -1 and "".
	 */
	public static int					g_iActivitySurfID	= SURF_ID_NULL;
	public static String				g_sActivityString = "";

	/**
	 * Request code matched in onActivityResult to handle a file picked from the chooser.
	 */
	public static final int LAUNCH_CHOOSER 	= 27;
	
	/**
	 * The controller is static so that the static SetVoiceDetectionState can reach it; onCreate
	 * replaces it on every creation.
	 */
	public static ILEDController getLEDController() { return m_sLEDController; }
	static ILEDController m_sLEDController = null;

/////////////////////////////////////////////////////////////////////////////////////////////////
	// TP7 stuff
	
	public PanelOptionDialog m_pPanelDialog = null;
	/**
	 * Set in onCreate on TPx platforms other than type 2: 0 for landscape, 1 for reverse portrait.
	 */
	protected int m_iTP7_Rotation = 0;

	/**
	 * Dialog builder offering Configure Panel, Reboot and Cancel. onKeyDown shows it on a long
	 * power press, and while m_pPanelDialog is non-null no second dialog is built and onPause
	 * skips its screen-off branch.
	 */
	private class PanelOptionDialog extends AlertDialog.Builder	
	{	
    	public PanelOptionDialog(final GViewerActivity ctx) 
    	{
			super(ctx);
			setTitle("TP7 Options");
			// Set the dialog items
			setItems(new CharSequence[] { "Configure Panel", "Reboot", "Cancel" }, 
					 new DialogInterface.OnClickListener() {
						 // which is the index into the three items, so 0, 1 and 2 match the labels
						 // in the array above.
						 public void onClick(DialogInterface dialog, int which) {
							 PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
							 switch (which) 
							 {
							 case 0: // Configure Panel
								 Log.d("KeyCode Logger", "Configure Panel pressed");
								 // Write the Shared Preferences
								 writePreference("pref_first_time_launch_key", true);
						         writePreference("pref_gviewer_launched_key", true);
								 // Stop the current activity
								 GConnectActivity.g_eState = GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_EXIT_TO_PANEL;
								 ctx.finish();
								 break;
							 case 1: // Reboot
								 Log.d("KeyCode Logger", "Reboot pressed");
								 pm.reboot("The System is now Rebooting...");
								 break;
							 case 2: // Cancel
								 Log.d("KeyCode Logger", "Cancel pressed");
								 // Only Cancel clears the reference; after Configure Panel or
								 // Reboot it stays set and blocks another dialog in this instance.
								 m_pPanelDialog = null;
								 break;
							 default:
							     Log.d("KeyCode Logger", "Unknown Item Pressed:"+which);
								 break;
							 }
						 }
					 } 
					 );
			
			// On power release a background thread polls isScreenOn 50 times with 50 ms sleeps,
			// about 2.5 seconds. Returning false leaves the key to the dialog's normal handling.
			setOnKeyListener(new DialogInterface.OnKeyListener() {
				  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    if (keyCode == KeyEvent.KEYCODE_POWER && event.getAction() == KeyEvent.ACTION_UP) {
				    	//Allow the screen to fully turn off
				      new Thread(new Runnable() 
				      {
				        @Override
				        public void run() 
				        {
				          PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
				          for(int i = 0; i < 50; i++) 
				          {
				            try { Thread.sleep(50); } 
				            catch (InterruptedException e) { }
				            pm.isScreenOn();
				          }
				        }
				      }).start();
				    }
				    return false;
				  }
				});
    	}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The special key handling runs only when s_iPlatformType is 1; every other platform goes
		// straight to the default handling.
		if( GConnectActivity.s_iPlatformType == 1 ) {
			// Sends message 20219 with value 1 to the server, re-enables rendering and turns the
			// local screen on. onSensorChanged uses the same wake sequence.
			if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
			    // Wake the screen
				HLMessage pMsg = new HLMessage((short)0, (short)20219);
				pMsg.putInt( 1 );
				HLCommunicationServer.instance().sendMessage(pMsg);
				HLSurfaceRenderer.m_bEnableRendering = true;
				ScreenManager.EnsureScreenOn();
			       } 
			else if( keyCode == KeyEvent.KEYCODE_POWER ) {
				// The power key is passed on to the default handler as code -1, so the super call
				// receives the event without the power key code.
				keyCode = -1;
				// A held key sends repeated down events; from the 40th repeat on, the dialog is
				// built, and the null check makes sure it is shown only once per hold.
				if (event.getRepeatCount() >= 40) {
					if (m_pPanelDialog == null) {
						Log.d("KeyCode Logger", "Put Up Reset/Shutdown options");
						m_pPanelDialog = new PanelOptionDialog(this);
						m_pPanelDialog.show();
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// On platform type 1 the power release is consumed here, matching the down handling that
		// hides it from the default handler.
		if( GConnectActivity.s_iPlatformType == 1 )
		{
			if (keyCode == KeyEvent.KEYCODE_POWER) {
				// swallow the power key release
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * When set, RunCamera(false) stops this capture before it stops the preview.
	 */
	protected MediaCodecCapture m_pMediaCodecCapture = null;
	
/////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean 							m_bActivityActive = false;	
	/**
	 * Becomes ANSWER_CALL in onCreate when the launch extras carry both a cid and a password;
	 * Terminate reads it to choose between exiting to the home screen and finishing.
	 */
	protected GVIEWER_CREATE_CTX 			m_eCreateCTX = GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_DEFAULT;
	/**
	 * onResume restarts the camera with this profile when it is non-null, and the audio recorder
	 * when m_bActiveMicState is true.
	 */
	public RTSPProfile 						m_pActiveCameraProfile = null;
	public boolean 							m_bActiveMicState = false;
	
	protected enum GVIEWER_CREATE_CTX
	{
		GVIEWER_CREATE_CTX_DEFAULT,
		GVIEWER_CREATE_CTX_ANSWER_CALL,		
	};
	
	/**
	 * Acts only when a camera preview exists. It reads the camera frame size with the axes swapped
	 * in portrait, fits it into the preview box, and places it again with InitPreviewLayoutParams
	 * using rot 0 or 1.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

		if (m_pCamPreview == null)
		{
			return;
		}
        //called when orientation changes, resize the camera preview
        int camera_x = m_pCamPreview.CameraDX();
        int camera_y = m_pCamPreview.CameraDY();

        // Checks the orientation of the screen
        int rot = 0; // 0 == Landscape, 1 == Portrait
        // Landscape and any orientation other than portrait keep rot 0 and the unswapped camera
        // size.
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
  		    camera_x = m_pCamPreview.CameraDX();
  		    camera_y = m_pCamPreview.CameraDY();

        } else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	rot = 1;

	   		// Flip the camera (x,y) 
        	camera_x = m_pCamPreview.CameraDY();
        	camera_y = m_pCamPreview.CameraDX();

        }
        
        int width = m_iCamPreviewSize;
        int height = m_iCamPreviewSize;
        // The longer side gets the full box size. For example, with a size of 96 and a 640 x 480
        // camera, height = 96 * 480 / 640 = 72 and width stays 96.
        if (camera_x > camera_y)
        	height = ((m_iCamPreviewSize * camera_y) / camera_x);
        else
        	width = ((m_iCamPreviewSize * camera_x) / camera_y);
        
        // removeRule exists on RelativeLayout.LayoutParams from API 17, so newer systems edit the
        // existing params in place. The alignment rules must be removed first because
        // InitPreviewLayoutParams only adds rules, and the old corner would otherwise combine with
        // the new one.
        if( Build.VERSION.SDK_INT >= 17 )
        {
        	// Update the layout
        	// *** Remove Old Rules First *** 
	        m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
	        m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        m_pCamLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                            	
        	// Change the size
            m_pCamLayoutParams.width = width;
            m_pCamLayoutParams.height = height;
         	InitPreviewLayoutParams(rot, m_pCamLayoutParams);
        }
        else
        {
	        // Update the layout
	        m_pCamLayoutParams = new RelativeLayout.LayoutParams( width, height );
	        InitPreviewLayoutParams(rot, m_pCamLayoutParams);
	        
	        // Now attach it to the parent
	        m_pCamPreview.setLayoutParams(m_pCamLayoutParams); //causes layout update
        }            

        // Requests a new layout pass so that the edited size and rules take effect on screen.
        m_pCamPreview.requestLayout();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// On RESULT_OK the chosen file's name and size are read from the content resolver, its
		// bytes may be loaded, and message 20236 is sent. On any other result nothing is sent, but
		// the pending surface id and extension are still reset.
		if(requestCode == LAUNCH_CHOOSER)
		{
			String displayName = "";
			if (resultCode == Activity.RESULT_OK) 
			{

				int iActivitySurfId = g_iActivitySurfID;
				String sActivityString = g_sActivityString;
				
				Uri returnUri = data.getData();

				// The query may return null; the null checks below then leave displayName as ""
				// and size as 0.
				Cursor returnCursor = getContentResolver().query(returnUri, null, null, null, null, null);
				/*
				 * Get the column indexes of the data in the Cursor,
				 * move to the first row in the Cursor and read
				 * the display name and size.
				 */
				int nameIndex = 0;
				int sizeIndex = 0;
				int size = 0;
				try
				{
					// If the cursor has no row, the name stays "" and the size 0, so no bytes are
					// read and the message carries no data.
					if( returnCursor != null && returnCursor.moveToFirst() )
					{
					    nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					    displayName = returnCursor.getString(nameIndex);
					    sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
					    // A null SIZE column leaves size at 0, which skips the read and makes
					    // bHasData irrelevant.
					    if( returnCursor.isNull(sizeIndex) == false )
					    {
						    returnCursor.getString(sizeIndex);
						    size = returnCursor.getInt(sizeIndex); // assume the size is not super large
					    }
					}
				}finally
				{
					if( returnCursor != null )
						returnCursor.close();
				}
				
				// Files over 1,000,000 bytes are not read; they are sent without data.
				boolean bTruncatedSize = (size > 1000000) ? true : false;
				
				InputStream in = null;
				byte [] buffer = null;
				
				// Bytes are read only for sizes from 1 to 1,000,000; zero and larger files go out
				// with only the name and extension.
				if( size > 0 && !bTruncatedSize )
				{
					try 
					{
						in = getContentResolver().openInputStream(data.getData());
						buffer = new byte[size];
						// Reads repeat until size bytes arrive or the stream ends. A short read is
						// only logged, and the message still uses size and the whole buffer.
						int nRead = 0;
						int n;
						while( nRead < size && (n = in.read(buffer, nRead, size - nRead)) > 0 )
							nRead += n;
						if( nRead != size )
						{
							System.out.println("We only read " + nRead + " bytes");
						}
						else
						{
							System.out.println("We read the whole frakking thing.");
							
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// The third constructor argument is one and a half times the file size; for size
				// 1000 it is 1000 / 2 + 1000 = 1500.
				HLMessage Msg = new HLMessage((short)0, (short)20236, size / 2 + size);
				
				//Surface ID
				Msg.putInt(iActivitySurfId);
				
				// getString returns null when the DISPLAY_NAME column is null, and the empty
				// string keeps the dot search below from failing.
				if( displayName == null )
					displayName = "";
				// the extension is whatever follows the last dot
				int iDot = displayName.lastIndexOf('.');
				String ext = (iDot >= 0) ? displayName.substring(iDot + 1) : "";
				// The name part sent is everything before the last dot. For example,
				// "report.final.pdf" becomes "report.final" and "pdf", while "README" becomes
				// "README" and "".
				Msg.putString((iDot >= 0) ? displayName.substring(0, iDot) : displayName);
				Msg.putString(ext);
				boolean bHasData = false;
				if( !bTruncatedSize )
				{
					// The file's bytes are attached only when the extension matches
					// g_sActivityString, ignoring case; for example, "Plan.PDF" matches "pdf".
					bHasData = (ext.equalsIgnoreCase(sActivityString)) ? true : false;
				}
				
				Msg.putBoolean(bHasData);
				
				if( bHasData )
				{
					// The size and the byte array follow the boolean only when bHasData is true,
					// so the reader of 20236 must check the boolean before reading further.
					Msg.putInt(size);
					Msg.putByteArray(buffer);
				}
				
				HLCommunicationServer.instance().sendMessage(Msg);
			}
			// This reset runs for every chooser result, whether OK or cancelled.
			g_iActivitySurfID = -1;
			g_sActivityString = "";
		}
		
		// LOGIN is 0, so this check stays apart from the chooser request code 27. A successful
		// login loads the view in place; any other result goes back to searching and finishes.
		if ( requestCode == LOGIN )
		{
			if ( resultCode == RESULT_OK )
			{
				LoadView( null );
			}
			else
			{
				System.out.println("Give up.");
				GConnectActivity.g_eState = GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING; 
				finish();
			}		
		}
	}

	/**
	 * The new intent is kept in m_pIntent, whose extras onCreate prefers over those of
	 * getIntent().
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		m_pIntent = intent;
	}
	
	
	protected Intent m_pIntent = null;
	
	
	@Override public void onCreate( Bundle savedInstanceState )
	{
		// requestWindowFeature has to be called before any content view is set, so it comes before
		// super.onCreate and LoadView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate( savedInstanceState );

		//set the create ctx to default, an incoming call switches it below
		m_eCreateCTX = GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_DEFAULT;
		
	    Bundle bundle = getIntent().getExtras();
        
        if( m_pIntent != null )
        {
            // use the extras of the intent delivered through onNewIntent
        	bundle = m_pIntent.getExtras(); 
        }
        
        if( GConnectActivity.IsTPx() == false )
        {
        	// The left slide-in transition is used only on non-TPx platforms and only when the
        	// intent carries no extras.
        	if( bundle == null )
        		overridePendingTransition(JavaResourceManager.GetAnimationTransLeftIn(), JavaResourceManager.GetAnimationTransLeftOut());
        	
        	// Reads the stored preferences and passes the H264 and VP8 decoder settings to the
        	// engine under ids 2 and 3.
        	Prefs prefs = new Prefs();
        	prefs.Read(this);
        	TSClientEngine.SetDecoderConfig(2, prefs.m_szH264_Decoder);
        	TSClientEngine.SetDecoderConfig(3, prefs.m_szVP8_Decoder);
        }

        //Determine what sensors are available
        if( GConnectActivity.IsZykronix() ) {
        	// Get an instance of the SensorManager
        	SensorManager mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        	// The proximity listener is registered only on this platform branch and only if such a
        	// sensor exists; onDestroy unregisters it.
        	if( mSensorManager != null ) {	
        		// Get the default proximity sensor
        		Sensor mProxSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        		if( mProxSensor != null ) {
        			mSensorManager.registerListener(this, mProxSensor, SensorManager.SENSOR_DELAY_NORMAL);
    			}
        	}
        }
        
        g_pInstance = this;
        m_pPanelDialog = null;

		// Platform type 1 gets the ITP7 controller, which is switched red and then off; every
		// other platform gets the base ILEDController.
		if( GConnectActivity.s_iPlatformType == 1 ) {
			m_sLEDController = new ITP7LEDController();
			
			m_sLEDController.red();
			m_sLEDController.off();
		} else {
			m_sLEDController = new ILEDController();
		}

        // Determine if this is an incoming call, or user initiative start-up
    	RTSPServer.Init();
    	// Launch extras mean a start from outside the normal flow. On a first start
    	// ResourceManager is still null, so the application and platform types are forced to 0
    	// before GConnectActivity.Init runs.
    	if( bundle != null ) {
    		
    		if( ResourceManager.Instance() == null )
    		{
    			ResourceManager.Init( this.getBaseContext() );
    	    	// load preferences before entering, also initializes GConnectActivity
    	    	GConnectActivity.s_iApplicationType = 0;
    	    	GConnectActivity.s_iPlatformType = 0;
    			GConnectActivity.Init(this.getBaseContext());    			
    		}
    		
    		// Cancel the ongoing notification
	    	NotificationManager mNotifyMgr = 
	    	        (NotificationManager)this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    	// Clears every notification this app has posted.
	    	mNotifyMgr.cancelAll();
	    	
    		String cid = bundle.getString("cid");
    		String password = bundle.getString("pw");
    		// Empty strings count as missing, so an extra set to "" cannot start a call answer.
    		if( cid != null ) { if( cid.length() < 1 ) cid = null; }
    		if( password != null ){ if( password.length() < 1 ) password = null; }
    			
    		// The call-answer context needs both values; with only one of them the activity starts
    		// in the default context.
    		m_eCreateCTX = ((cid != null && password != null) ? GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_ANSWER_CALL : GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_DEFAULT);

    		// A failed reconnect is only logged. The IsConnected check further down then sends the
    		// user back to login or controller selection.
    		if( m_eCreateCTX == GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_ANSWER_CALL )
    		{
	    		// Execute reconnect to the new system
    	        if(HLCommunicationServer.instance().ExecuteReconnect(this.getBaseContext(), null, cid, password, HLCommunicationServer.CONNECT_CTX.CONNECT_CTX_ANSWER_CALL) == false ) 
        	    	System.err.println("Error connecting to system at "+cid);
            }            
    	} 
    
    	// Any failure to load the bundled font is ignored, and FontServer keeps whatever typeface
    	// it had.
    	try 
    	{
    		Typeface pTypeFace = Typeface.createFromAsset(getAssets(), "fonts/app_font.ttf");
    		if( pTypeFace != null )
    			FontServer.SetTypeFace(pTypeFace);
    	}
    	catch (Exception e) {}
    	
    	// On TPx platforms a partial wake lock keeps the CPU running until onDestroy. Elsewhere,
    	// if the static intercom lock from SetWakeLock is still held, the new window gets
    	// keep-screen-on at once.
    	if( GConnectActivity.IsTPx() ) {
	    	// keep the CPU running while this activity exists
    		PowerManager.WakeLock CPU_WaitLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "g!Viewer");
	    	CPU_WaitLock.acquire();
	    	m_CPU_WaitLock = CPU_WaitLock;
	    	
	    	// Let the window draw the system bar backgrounds
    		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	}
    	else		
    	if( g_ScreenWaitLock != null )
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	// Covers starts without extras, where the block above did not initialise ResourceManager.
    	if( ResourceManager.Instance() == null )
    		ResourceManager.Init( this.getBaseContext() );
    	
    	// Without a connection the stored state is reset and a login or controller list is opened.
    	// The activity then finishes and returns before any view is loaded.
    	if( TSClientEngine.IsConnected() == false )
    	{
    		//Not connected, we should revert back to controller selection
    		System.out.println( "GViewerActivity:onCreate, not connected, reverting to launcher" );
    		Prefs.ResetState(this.getApplicationContext());
    		Intent intent;    		
    		Class pLoginClass = GConnectActivity.g_LoginClass;

    		if( GConnectActivity.IsTPx() )
    		{
    			intent = new Intent( this, GConnectActivity.class );
    			this.startActivityForResult( intent, LOGIN );
    		}
    		else
    		{
    			intent = new Intent( this, MyControllersActivity.class );
    			this.startActivity(intent);
    		}

    		GConnectActivity.g_eState = GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING;
    		finish();
    		return;
    	}

    	//initialization
    	if (m_pMainView == null)
    	{
    		// The view is built only while m_pMainView is still null; LoadView itself finishes the
    		// activity if no client session exists.
    		LoadView( savedInstanceState );

    		// Use the preferences on the TPx products
    		if( GConnectActivity.IsTPx() ) {
            	// Get SharedPreferences
                mPref = PreferenceManager.getDefaultSharedPreferences(this);             
                
                int rotFlag = 0;
                // A true landscape preference locks landscape with rotation 0; false locks reverse
                // portrait with rotation 1. setRequestedOrientation is called only when the lock
                // differs, since changing it can recreate the activity.
                boolean bIsPor = getPrefBoolean( "pref_orientation_landscape_key", true );
                
                if( GConnectActivity.s_iPlatformType != 2 ) { 		// TP4 keeps its orientation
                	if( bIsPor ) {
                		rotFlag = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                		m_iTP7_Rotation = 0;
                	} else {
                		rotFlag = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                		m_iTP7_Rotation = 1;
                	}
                	if( getRequestedOrientation() != rotFlag ) {
                		setRequestedOrientation(rotFlag);
                	}
                }
                               
                // Keep the screen on
            	this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    		}
    		
    	}
    	
		// These platform set-ups run on every onCreate that gets this far, including when the view
		// had already been loaded.
		if( GConnectActivity.s_iPlatformType == 2 )
			TP4Init();
		
    	if( GConnectActivity.s_iPlatformType == 4 )
    		GenesisInit();
	}
		
	/**
	 * Every call to finish() reports result code 0 with an empty bundle to the ResultReceiver
	 * passed in the "RECEIVER" extra, if the launching intent carried one.
	 */
	@Override
	public void finish()
	{
        // Notify the caller's receiver, if any
        ResultReceiver receiver = this.getIntent().getParcelableExtra("RECEIVER");
		if( receiver != null )
		{
			Bundle bundle = new Bundle();
			receiver.send(0, bundle);
		}

    	super.finish();
	}	
	
    protected void TP4Init()
    {
        // Applies a raw system UI visibility bitmask to the decor view.
        getWindow().getDecorView().setSystemUiVisibility(4612);
    }
    
    protected void GenesisInit()
    {
		// Immersive sticky mode with hidden status and navigation bars; swiping shows the bars
		// only briefly before they hide again.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
				View.SYSTEM_UI_FLAG_IMMERSIVE |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		System.out.println("Immersive mode activated");
    }
    
    // My own preference manager
    private boolean getPrefBoolean( String key, boolean defaultVal ) { return mPref.getBoolean(key, defaultVal); }
    
    /**
     * commit() writes synchronously; both overloads need mPref, which only the TPx path in
     * onCreate assigns.
     */
    void writePreference( int keyResId, boolean value ) { mPref.edit().putBoolean(getString(keyResId), value).commit(); }
    
    void writePreference( String key, boolean value ) { mPref.edit().putBoolean(key, value).commit(); }
    
    /**
     * Null unless onCreate took the TPx branch after LoadView.
     */
    private SharedPreferences mPref;
    
	/**
	 * Needs a live client session. It builds the surface view, sets it as the content, layers the
	 * optional header over it, and registers this activity as the session's handlers. A null
	 * session goes back to searching and finishes.
	 */
	private void LoadView( Bundle savedInstanceState )
	{
    		// Get the client.
    		ClientSession pClient = HLCommunicationServer.instance().getClientSession();
    		if (pClient != null)
    		{
    			//set the client session.
    			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

    			m_pMainView = new HLSurfaceView( getApplicationContext() );
    			// On platform type 3 with a display factor other than 1000, the surface buffer is
    			// scaled in thousandths. For example, factor 750 in landscape gives 1920 * 750 /
    			// 1000 = 1440 by 1080 * 750 / 1000 = 810.
    			if( GConnectActivity.s_iPlatformType == 3 && GConnectActivity.g_iDisplayFactor != 1000 )
    			{
    				int w = (HLSurfaceRenderer.g_Orientation == 1) ? 1080 : 1920;
					int h = (HLSurfaceRenderer.g_Orientation == 1) ? 1920 : 1080; 
					w = (w * GConnectActivity.g_iDisplayFactor) / 1000;
					h = (h * GConnectActivity.g_iDisplayFactor) / 1000;
    				m_pMainView.getHolder().setFixedSize(w, h);
    			}
    			setContentView( m_pMainView );
    			
    			if( g_szHeader != null )
    			{
    				// Create SolbeTor Header
    				TextView contentTxt = new TextView(this);
    				contentTxt.setText(g_szHeader);
    				contentTxt.setTextSize( HEADER_TEXT_SIZE );
    				contentTxt.setGravity(Gravity.LEFT);
    				contentTxt.setPadding(10, 0, 0, 0);
    				contentTxt.setBackgroundColor(Color.BLACK);
    				contentTxt.setTextColor(Color.rgb(0, 0x59, 0xb2));
               
    				contentTxt.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.AT_MOST), 
    						View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.AT_MOST));
               
               	// addContentView layers the header above the surface view instead of replacing it,
               	// at full width and wrapped height.
               	addContentView(contentTxt, new ViewGroup.LayoutParams(
               			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    			}
    			
    			// From here on, the session calls BeginUserTextEntry, HandleWebCtrl and
    			// StartVideoPlayer on this activity.
    			pClient.m_TextInputHandler = this;
    			pClient.m_WebCtrlHandler = this;
    			pClient.m_VideoPlayerHandler = this;
    			pClient.setSurfaceView(m_pMainView);
    			
    			// When g_bServiceStartup is set, command processing is not started here.
    			if ( BackgroundConnectionService.g_bServiceStartup == false )
    			{
    				System.out.printf("LoadView->startCommandProcessing");
    				HLCommunicationServer.instance().startCommandProcessing();
    			}
    		}
    		else
    		{
    			System.out.println("ERROR: LoadView will null session");
    			GConnectActivity.g_eState = GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING; 
    			finish();
    		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
    @Override protected void onResume() 
    {	
    	System.err.println("**********************");
		System.err.println("RESUME");
		System.err.println("**********************");    	
		
		// Set before super.onResume, so the flag already reads true while the resume is under way.
		m_bActivityActive = true;
		super.onResume();
				
		// The onResume will be executed after onCreate so if we are being launched
		// control the screen off state of the system
		if( GConnectActivity.IsTPx() && TSClientEngine.IsConnected() )
		{
			// Update the renderer if SW Rendering is enabled
			if( HLSurfaceRenderer.m_bEnableRendering ) {
				boolean bScreenOff = ScreenManager.IsScreenOff();
				HLMessage pMsg = new HLMessage((short)0, (short)20210);
				pMsg.putInt( (bScreenOff)? 0 : 1 );
				HLCommunicationServer.instance().sendMessage(pMsg);
			}
			
			if( m_pMainView != null ) {
				m_pMainView.onResume();
			}
			return;
		}
		
		//called to continue from a paused state, or from an activity restart
        if( TSClientEngine.IsConnected() )
		{
			// Stops StopConnectionService, since the viewer is in the foreground again.
			Intent StopServiceIntent = new Intent(this, StopConnectionService.class);
			stopService(StopServiceIntent);

			if (m_pMainView != null)
			{
				m_pMainView.onResume();
				
				if( GConnectActivity.IsTPx() == false )
				{
					// Message 20206 is sent only on non-TPx platforms and only when a main view
					// exists.
					HLMessage pMsg = new HLMessage((short)0, (short)20206);
					HLCommunicationServer.instance().sendMessage(pMsg);
				}
			}
			
			//if a camera preview exists, then restart it on activity restart
			if(m_pActiveCameraProfile != null )
				RunCamera(true, m_pActiveCameraProfile);
			
			if( m_bActiveMicState )
				RunAudioRecorder( true );
		}
		else
		{
			//the client is gone, so the activity needs to be finished
			GConnectActivity.g_eState = GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING; 
			finish();
		}
    }
    
    @Override
	protected void onPause() 
    {	
    	System.err.println("**********************");
		System.err.println("PAUSE");
		System.err.println("**********************");
		
		// Cleared before super.onPause, the reverse of the order used in onResume.
		m_bActivityActive = false;
		super.onPause();

		if( m_ScreenWaitLock != null )
		{
			m_ScreenWaitLock.release();
			m_ScreenWaitLock = null;
		}
    	
		// On connected TPx platforms with no panel dialog showing, rendering stops, the server
		// gets 20210 with 0, and the screen is switched off locally. The method then returns
		// without stopping the camera or recorder.
		if( TSClientEngine.IsConnected() && m_pPanelDialog == null && GConnectActivity.IsTPx() )
		{
			// For g!Vue try to turn off the whole g!Viewer surface
			// But not if the panel dialog is up
			ClientSession pSession = HLCommunicationServer.instance().getClientSession();
			HLSurfaceRenderer pRender = pSession.getRenderer();
			pRender.EnableRendering( false );
			
			HLMessage pMsg = new HLMessage((short)0, (short)20210);
			pMsg.putInt( 0 );
			HLCommunicationServer.instance().sendMessage(pMsg);
			
			// Turn the screen off locally as well
			ScreenManager.SetScreenState(0);

			// Create a Runnable that will set the state again in one second
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						
					}

					ScreenManager.SetScreenState(0);
				}
			}).start();
	
			
            return;
		}

		// Both stops are posted to the main looper and run after onPause returns, while ReleaseAll
		// below runs at once.
		RunAudioRecorder( false );
		RunCamera(false, null);
		
		if( m_pCamPreview != null )
		{
			m_pCamPreview.ReleaseAll();
		}
		
		// When g_bServiceStartup is set, the main view is not paused and the server is not told of
		// the pause.
		if ( BackgroundConnectionService.g_bServiceStartup == true )
		{
			System.out.println("This is a service startup.  Ignoring Pause Here");
			return;
		}
		
		if( m_pMainView != null )
		{
			m_pMainView.onPause();
			
			// Only non-TPx platforms tell the communication server about the pause.
			if( GConnectActivity.IsTPx() == false )
				HLCommunicationServer.instance().onPause(this);

		}
    }
    
    @Override
	protected void onStop() 
    {	
    	System.err.println("**********************");
		System.err.println("STOP");
		System.err.println("**********************");
		
		// The same stops as in onPause, for paths that skipped them, such as the TPx early return.
		RunAudioRecorder( false );
		RunCamera(false, null);

		if( m_ScreenWaitLock != null )
		{
			m_ScreenWaitLock.release();
			m_ScreenWaitLock = null;
		}		
		
		if( m_pCamPreview != null )
			m_pCamPreview.ReleaseAll();
    		    	
    		super.onStop();
    }
    
    @Override
	protected void onDestroy() 
    {
    	// On non-TPx platforms this posts the release of the static intercom wake lock; on TPx
    	// platforms SetWakeLock returns at once.
    	SetWakeLock(false);
    	
    	// Releases the CPU lock that onCreate took on TPx platforms, and only if it is still held.
    	if( m_CPU_WaitLock != null && m_CPU_WaitLock.isHeld() )
    	{
    		m_CPU_WaitLock.release();
    		m_CPU_WaitLock = null;
    	}
    	
    	SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    	if( sensorManager != null )
    		sensorManager.unregisterListener(this);
    	
		System.err.println("**********************");
		System.err.println("DESTROY");
		System.err.println("**********************");
		
        super.onDestroy();
        
		// The communication server is told after super.onDestroy has run.
		HLCommunicationServer.instance().onDestroy(this);
    }
	
	@Override
	public void onBackPressed() 
	{
		// An open text entry is dismissed first. Otherwise TPx platforms ignore the key, the
		// server may consume it through HandleBackButton, and failing both the main window is
		// stopped while the activity stays open.
		if( m_pTextEntry != null )
		{
			m_pTextEntry.Dismiss();
		}
		else
		{
			// Disable the back button on platforms where they don't exist or can't be used
			if( GConnectActivity.IsTPx() ) {
				return;
			}
			
			if( HLCommunicationServer.instance() != null ) {
				// HandleBackButton handles the code and returns true if it does
				if( HLCommunicationServer.instance().HandleBackButton() == true )
					return;
			}
			
			//do not exit the activity here
			TSClientEngine.MainWndStop();
		}
	}
	
	@Override
	public void onAttachedToWindow()
	{		
	}
	
	/**
	 * Prefs are reset, the controller location is cleared and the connection is closed before
	 * finishing, so the login flow starts from discovery.
	 */
	public void GoLoginPage()
	{
		Prefs.ResetState(this.getApplicationContext());
		// Reset to discovery state.  Onscreen clients have disappeared
		HLCommunicationServer.instance().resetControllerLocation(this);
		TSClientEngine.CloseConnection();							
		GConnectActivity.g_eState = GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING; 
		finish();
		
		// overridePendingTransition right after finish sets the exit animation; TPx platforms keep
		// the default.
		if( GConnectActivity.IsTPx() == false )
			overridePendingTransition(JavaResourceManager.GetAnimationTransRightIn(), JavaResourceManager.GetAnimationTransRightOut());
	}


    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
    }    
    
    /**
     * A visible entry is cancelled first. Both methods post to the main looper in call order, so
     * the cancel runs first and clears m_pTextEntry, and a new TextEntryView is then built here.
     */
    @Override
    public void BeginUserTextEntry( final HLMessage message )
    {
    	if( m_pTextEntry != null && m_pTextEntry.getVisibility() != View.INVISIBLE )
			CancelUserTextEntry();
    	
    	(new Handler( getMainLooper() )).postDelayed(new Runnable() {			
			@Override
			public void run() 
			{
		    	if( m_pTextEntry == null )
		    		m_pTextEntry = new TextEntryView( getApplicationContext(), message );

		    	ClientSession pSession = HLCommunicationServer.instance().getClientSession();
		    	m_pTextEntry.m_pEdit.setEnabled(true);
		    	m_pTextEntry.Load(message, pSession);

		    	WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		    	DisplayMetrics dm = new DisplayMetrics();
		    	wm.getDefaultDisplay().getMetrics(dm);    	

		    	{		    	
			    	// A view that is GONE was hidden by onAnimationEnd and is still attached, so
			    	// only its visibility changes. A new view is VISIBLE by default and gets added
			    	// to the content.
			    	if( m_pTextEntry.getVisibility() == View.GONE)    	
			    	{
			    		//make visible, and do not reapply the content view
			    		m_pTextEntry.setVisibility(View.VISIBLE);
			    	}
			    	else
			    	{
				    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 
				    			      LayoutParams.FILL_PARENT);
				    	
						addContentView( m_pTextEntry, params );
			    	}
		    	}   	
		    	
			    // Slides the entry up from one screen height below its place to its final place
			    // over 500 ms.
			    TranslateAnimation MoveInAnim = new TranslateAnimation(
	                    Animation.ABSOLUTE, 0,
	                    Animation.ABSOLUTE, 0,
	                    Animation.ABSOLUTE, dm.heightPixels,
	                    Animation.ABSOLUTE, 0
	            		);
		       
				MoveInAnim.setDuration(500);	
	
				m_pTextEntry.setAnimation(MoveInAnim);
				MoveInAnim.start();
				
		    	//give focus (this needs to be done in this async scope)
				m_pTextEntry.m_pEdit.requestFocus();
		          
		    	//toggle the message box through the input manager
		    	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
		    		.showSoftInput(m_pTextEntry.m_pEdit, InputMethodManager.SHOW_IMPLICIT);
		    	

		    	m_pTextEntry.setVisibility(View.VISIBLE);
			}
		}, 0);
    }
    
    @Override
    public void CancelUserTextEntry()
    {	
    	// Returns at once if no entry exists; the null check inside the runnable covers an entry
    	// cleared between the post and the run.
    	if( m_pTextEntry == null )
    		return;
    	
    	final GViewerActivity fThis = this;
    	(new Handler( getMainLooper() )).postDelayed(new Runnable() {			
			@Override
			public void run() 
			{    	
				if( m_pTextEntry != null )
				{
					System.out.println("CancelUserTextEntry");
					
			    	WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			    	DisplayMetrics dm = new DisplayMetrics();
			    	wm.getDefaultDisplay().getMetrics(dm);  
			    	
			    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow( m_pTextEntry.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			    	// The edit field is disabled before the slide-out, so typing cannot reach it
			    	// while it leaves.
			    	m_pTextEntry.m_pEdit.setEnabled(false);
			    	
			    	m_pTextEntry.clearAnimation();
			    	    	      
				    TranslateAnimation amSet = new TranslateAnimation(
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, dm.heightPixels);
					
					amSet.setDuration(500);
					m_pTextEntry.setAnimation(amSet);
					// The listener makes onAnimationEnd run when the slide ends, and it then sets
					// the parked _m_pTextEntry to GONE.
					amSet.setAnimationListener(fThis);
					amSet.start();
					
					System.out.println("CancelUserTextEntry->AnimationStarted");
		        
					// we want to animate it off screen, then remove the animation
					_m_pTextEntry = m_pTextEntry;
					
			    	// Cleared at once, while the slide-out is still running, so the next
			    	// BeginUserTextEntry does not reuse the leaving view.
			    	m_pTextEntry = null;
				}
			}
    	}, 0);
    }
    
    @Override
    public void HandleWebCtrl( final HLMessage message )
    {
    	// A visible web overlay is cancelled first; its cleanup is posted and therefore runs
    	// before the runnable this method posts.
    	if( m_pWebViewOverlay != null && m_pWebViewOverlay.getVisibility() != View.INVISIBLE )
			CancelWebView();
    
    	// The first int of the message is a command code, and only 0 opens the overlay. Reading it
    	// moves the message past that field before Load reads the rest.
    	int code = message.getInt();
    	switch( code )
    	{
    	case 0:
    		//launch
	    	break;
	    default:
	    	//only expecting 0 at this point
	    	return;
    	}

    	(new Handler( getMainLooper() )).postDelayed(new Runnable() {			
			@Override
			public void run() 
			{
		    	if( m_pWebViewOverlay == null )
		    		m_pWebViewOverlay = new WebViewOverlay( getApplicationContext() );

		    	ClientSession pSession = HLCommunicationServer.instance().getClientSession();
		    	m_pWebViewOverlay.Load(message, pSession);

		    	WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		    	DisplayMetrics dm = new DisplayMetrics();
		    	wm.getDefaultDisplay().getMetrics(dm);    	

		    	{		    	
			    	// Same GONE-or-attach logic as the text entry: a GONE overlay is still
			    	// attached, and a new one is added to the content.
			    	if( m_pWebViewOverlay.getVisibility() == View.GONE)    	
			    	{
			    		//make visible, and do not reapply the content view
			    		m_pWebViewOverlay.setVisibility(View.VISIBLE);
			    	}
			    	else
			    	{
				    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 
				    			      LayoutParams.FILL_PARENT);
				    	
						addContentView( m_pWebViewOverlay, params );
			    	}
		    	}   	
		    	
			    // Same 500 ms bottom-up slide as the text entry; no listener is set because the
			    // end of a slide-in needs no cleanup.
			    TranslateAnimation MoveInAnim = new TranslateAnimation(
	                    Animation.ABSOLUTE, 0,
	                    Animation.ABSOLUTE, 0,
	                    Animation.ABSOLUTE, dm.heightPixels,
	                    Animation.ABSOLUTE, 0
	            		);
		       
				MoveInAnim.setDuration(500);	
	
				m_pWebViewOverlay.setAnimation(MoveInAnim);
				MoveInAnim.start();
		    	
		    	m_pWebViewOverlay.setVisibility(View.VISIBLE);
			}
		}, 0);
    }    
    
    @Override
    public void CancelWebView()
    {
		if( m_pWebViewOverlay == null )
    		return;

		final GViewerActivity fThis = this;
    	(new Handler( getMainLooper() )).post(new Runnable() {			
			@Override
			public void run() 
			{    	
				if( m_pWebViewOverlay != null )
				{
					System.out.println("CancelWebView");
					
			    	WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			    	DisplayMetrics dm = new DisplayMetrics();
			    	wm.getDefaultDisplay().getMetrics(dm);  
			    	
			    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow( m_pWebViewOverlay.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			    	
			    	m_pWebViewOverlay.clearAnimation();
			    	    	      
				    TranslateAnimation amSet = new TranslateAnimation(
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, dm.heightPixels);
					
					amSet.setDuration(500);
					m_pWebViewOverlay.setAnimation(amSet);
					amSet.setAnimationListener(fThis);
					amSet.start();
					
					System.out.println("WebOvelerlay->AnimationStarted");
		        
					m_pWebViewOverlay.requestFocus();
					
					// we want to animate it off screen, then remove the animation
					_m_pWebViewOverlay = m_pWebViewOverlay;
					
			    	m_pWebViewOverlay = null;
				}
			}
    	});
    	
    	// Runs before the posted runnable, while m_pWebViewOverlay is still set.
    	if( m_pWebViewOverlay != null )
    		m_pWebViewOverlay.requestFocus();
    }
    
    /**
     * One listener serves every animation that sets it. The field checks ignore the animation
     * argument, so the end of any such animation finishes every parked slide-out at once.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
    	if( _m_pTextEntry != null )
    	{
    		System.out.println("CancelUserTextEntry->AnimationEnded");
    		
    		_m_pTextEntry.clearAnimation();

    		// setGone is different from invisible	
			_m_pTextEntry.setVisibility(View.GONE);
			
			_m_pTextEntry.m_pEdit.setEnabled(false);

			_m_pTextEntry = null;
    	}
    	
		if( _m_pWebViewOverlay != null )
    	{
    		System.out.println("CancelWebView->AnimationEnded");
    		
    		_m_pWebViewOverlay.clearAnimation();
			_m_pWebViewOverlay.setVisibility(View.GONE);
			_m_pWebViewOverlay = null;
    	}
		
		// Set by StartVideoPlayer: once the swap animation ends, the main view becomes INVISIBLE
		// and the video takes focus. StopVideoPlayer clears this field so that the reverse swap
		// does not hide the main view again.
		if( _m_pMainView != null )
		{
			_m_pMainView.clearAnimation();
			_m_pMainView.setVisibility(View.INVISIBLE);
			
			if( m_pVideoView != null ) {
				m_pVideoView.requestFocus();
			}
		}
			
		// Set by StopVideoPlayer: the main view becomes visible again and the old video view is
		// set GONE.
		if( _m_pVideoView != null )
		{
			//handle the visibility AFTER animation			
			m_pMainView.clearAnimation();
			m_pMainView.setVisibility(View.VISIBLE);
			_m_pVideoView.clearAnimation();
			_m_pVideoView.setVisibility(View.GONE);
			_m_pVideoView = null;			
		}
    }
    
    @Override
    public void onAnimationRepeat(Animation animation)
    {
    	
    }
    
    @Override
    public void onAnimationStart(Animation animation)
    {
    	
    }
    
    public void SetWakeLock( final boolean bLock )
    {
		// TPx platforms never take this lock, so onDestroy's SetWakeLock(false) does nothing
		// there.
		if( GConnectActivity.IsTPx() ) {
			return;
		}
    	
    	(new Handler( this.getMainLooper() )).postDelayed(new Runnable() {			
			@Override
			public void run() 
			{
				Window win = getWindow();
				
				// The lock is static, so a second lock request is ignored even from another
				// instance, and the onCreate of a new instance keeps the screen on while it is
				// held.
				if( bLock ) 
				{
					if( g_ScreenWaitLock != null )
						return;
					
					g_ScreenWaitLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Intercom");
					g_ScreenWaitLock.acquire();    		
		        	
		        	if( win != null )
		        		win.addFlags( 	WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
		        						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
		        						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
		        						WindowManager.LayoutParams.FLAG_FULLSCREEN |
		        						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
				}
				else
				{
					if( g_ScreenWaitLock == null )
						return;
						
					g_ScreenWaitLock.release();
		        	g_ScreenWaitLock = null;
		        	
					if( win != null )
						win.clearFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
										WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
										WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
				}
			}
    	}, 1);
    }
    
/////////////////////////////////////////////////////////////////////////////
// Handling of the Camera 
/////////////////////////////////////////////////////////////////////////////

    public void SetCameraPreviewOpts( int iSize, int iOffset, int iPositions )
    {
    	// The new size, margin and positions apply the next time the preview is created or the
    	// configuration changes; a preview already on screen is not moved.
    	m_iCamPreviewSize = iSize;
    	m_iCamPreviewOffset = iOffset;
    	m_iCamPositions = iPositions;
    }
    
    public void RunCamera( final boolean bRun, final RTSPProfile pProfile )
    {
    	// Platform types 1 and 3 refuse to start the camera when the user setting is off; stopping
    	// is always allowed.
    	if( (GConnectActivity.s_iPlatformType == 1 ||
    		 GConnectActivity.s_iPlatformType == 3) &&
    		GConnectActivity.s_bEnableCameraTP7 == false && bRun ) {
    		System.err.println("ERROR: Cannot start camera, prohibited by user setting");
    		return;
    	}

    	final GViewerActivity fThis = this;
		(new Handler( getMainLooper() )).postDelayed(new Runnable() {			
			@Override
			public void run() 
			{    	
		    	if( bRun )
		    	{
		    		// m_bScreen_WaitLock records whether this method added keep-screen-on, so the
		    		// flag is added and cleared once per start and stop.
		    		if( m_bScreen_WaitLock == false ) {
		        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        		m_bScreen_WaitLock = true;
		    		}

		    		int iResDX = pProfile.m_iResDX;
		    		int iResDY = pProfile.m_iResDY;

		    		// Platform type 4 always captures at 640 x 480, whatever the profile asks for.
		    		if ( GConnectActivity.s_iPlatformType == 4 ) {
						iResDX = 640;
						iResDY = 480;
					}
		    		
		    		System.out.println("Starting Camera at " + iResDX + " x " + iResDY);

					ClientSession pSession = HLCommunicationServer.instance().getClientSession();
		    		final HLSurfaceRenderer pRenderer = pSession.getRenderer();
		    		// The first start builds the preview, its layout params and its container;
		    		// later starts reuse the preview and call SetSize with the profile's own
		    		// resolution before Start.
		    		if( m_pCamPreview == null )
		    		{
			         	m_pCamPreview = new CameraPreview( getApplicationContext(), iResDX, iResDY, fThis );
			         	m_pCamPreview.EncodeType(pProfile.PayloadType());
			           
			         	// The frame dimensions are swapped at display rotation 0 or 180 on
			         	// non-tablets and at 90 or 270 on tablets. For example, 640 x 480 on a
			         	// phone at ROTATION_0 becomes 480 x 640, giving a 72 x 96 box for size 96.
			         	if (m_pCamPreview.m_bIsTablet == false) 
			           	{
			         		int rotation = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			         		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) 
			         		{
			         			int _x = iResDY;
			         			iResDY = iResDX;
			         			iResDX = _x;
			         		}
			           	}
			         	else
			         	{
				         	int rotation = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
				         	if( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) 
				         	{
				         		int _x = iResDY;
				         		iResDY = iResDX;
				         		iResDX = _x;
				         	}
			         	}
			         	
			         	int width = m_iCamPreviewSize;
			         	int height = m_iCamPreviewSize;
			         	
			         	if (iResDX > iResDY)
			         		height = (m_iCamPreviewSize * iResDY) / iResDX;
			         	else
			         		width = (m_iCamPreviewSize * iResDX) / iResDY;
			
	        
			         	m_pCamLayoutParams = new RelativeLayout.LayoutParams( width, height );
			         	        	        
				        // The renderer's orientation is used as rot, so it selects the low or high
				        // half of m_iCamPositions.
				        InitPreviewLayoutParams(pRenderer.GetOrientation(), m_pCamLayoutParams);
				        
				        m_pCamLayout = new RelativeLayout( getApplicationContext() );
				        m_pCamLayout.addView(m_pCamPreview, m_pCamLayoutParams);
				        
				        // The container fills the parent, so the preview's alignment rules and
				        // margins place it against the screen edges.
				        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				        								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

						addContentView( m_pCamLayout, params );
				        
				        m_pCamPreview.setVisibility(View.VISIBLE);
				        
		    		}
		    		else
		    		{
			    		m_pCamPreview.EncodeType(pProfile.PayloadType());
			    		m_pCamPreview.SetSize(pProfile.m_iResDX, pProfile.m_iResDY);
			    		m_pCamPreview.setVisibility(View.VISIBLE);
			    		m_pCamPreview.Start( getApplicationContext() );
		    		}
		    	}
		    	else
		    	{
		    		if(m_pMediaCodecCapture != null )
		    		{		    			
		    			m_pMediaCodecCapture.Stop();
		    		}
		    		
		    		if( m_bScreen_WaitLock ) {
		        		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		        		m_bScreen_WaitLock = false;
		    		}
		        
		    		// m_sLEDController is set in every onCreate, so it is non-null here.
		    		m_sLEDController.CameraStateChanged(false);
		    		
		    		System.out.println("Stopping Camera");
		    		if( m_pCamPreview !=  null )
		    			m_pCamPreview.Stop();
		    		
		    		System.out.println("Camera Stopped");
				}
			}
		}, 0);
    }
    
    void InitPreviewLayoutParams(int rot, RelativeLayout.LayoutParams params)
    {
    	// rot 0 takes the low 16 bits and any other rot the high 16 bits. For example, 0x00020001
    	// gives 1 (top left) at rot 0 and 2 (top right) otherwise; platform type 4 always uses 4.
    	int windowpos = ((rot == 0) ? m_iCamPositions : (m_iCamPositions >> 16)) & 0xffff;
    	if( GConnectActivity.s_iPlatformType == 4 ) {
    		windowpos = 4;
    	}
    		    
    	switch (windowpos)
    	{
    	case 0: //bottom left
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	params.bottomMargin = m_iCamPreviewOffset;
        	params.leftMargin = m_iCamPreviewOffset;
        	break;
    	case 1: //top left
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	// The header height is added only in the two top positions, so the preview stays clear
        	// of the header.
        	params.topMargin = m_iCamPreviewOffset + g_iHeaderSize;
        	params.leftMargin = m_iCamPreviewOffset;
        	break;
    	case 2: //top right
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	params.topMargin = m_iCamPreviewOffset + g_iHeaderSize;
        	params.rightMargin = m_iCamPreviewOffset;
        	break;        
    	case 3: //bottom right
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	params.bottomMargin = m_iCamPreviewOffset;
        	params.rightMargin = m_iCamPreviewOffset;
        	break;        
    	// Margins equal to minus the preview size push it fully past the bottom-left corner, so it
    	// keeps running but cannot be seen. Codes above 4 add no rules, and RelativeLayout then
    	// places the preview at the top left with no margins.
    	case 4: //hidden
    		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	params.bottomMargin = -m_iCamPreviewSize;
        	params.leftMargin = -m_iCamPreviewSize;
        	break;
    	}    	
    }
    
///////////////////////////////////////////////////////////////////////////        
// Audio Use 
///////////////////////////////////////////////////////////////////////////

    public void ReleaseVoiceResources()
    {
    }
    
    public static int PreProcessAudioFrame( short [] pSrc, int iSrcOffset, int iSrcSamples )
    {
    	return -2;
    }
    
    protected static String m_szVoiceResource1;
    protected static String m_szVoiceResource2;    
    
    /**
     * Posted to the main looper. A start while a recorder exists does nothing, and if Create
     * returns null nothing runs, so a later start can try again.
     */
    public void RunAudioRecorder( final boolean bRun )
    {
    	final Activity MyActivity = this;
		(new Handler( getMainLooper() )).postDelayed(new Runnable() {			
			@Override
			public void run() 
			{   
		    	if( bRun )
		    	{
					System.out.println("Starting Audio Recorder");
					
					if( m_pAECRecorder != null )
					{
						System.out.println("AEC Audio Recorder already running");
						return;
					}
					
		    		m_pAECRecorder = AECRecorder.Create(MyActivity, getApplicationContext() );
		    		if( m_pAECRecorder != null )
		    		{
		    			m_pAECRecorder.Run();
		    			System.out.println("AEC Audio Recorder Created OK");
		    		}
		    	}
		    	else
		    	{
		    		System.out.println("Stopping Recorder");
		        	
		        	if( m_pAECRecorder != null )
		    		{
		    			m_pAECRecorder.Stop();
		    			m_pAECRecorder = null;
		    		}	    			    			
		    	}
			}
		}, 0);
    }
    
    public void Terminate()
    {
    	System.err.println("**************************");
    	System.err.println("Terminate: Stopping Viewer");
    	System.err.println("**************************");
    	
    	// Command processing stops before the connection closes, so no command is handled on a
    	// closed link.
    	HLCommunicationServer pServer = HLCommunicationServer.instance();
    	if( pServer != null )
    	{
    		pServer.stopCommandProcessing();
    		pServer.stopConnection();
    	}
    	
    	GConnectActivity.g_eState = GConnectActivity.GCONNECT_STATE.GCONNECT_STATE_SEARCHING;
    	
    	// Unless the controller list is running or this launch answered a call, the home screen is
    	// started and the process ends with System.exit(0), so nothing after this branch runs.
    	// Otherwise the next start is set to manual mode and the activity finishes.
    	if( MyControllersActivity.g_eState != MyControllersActivity.MY_CONTROLLERS_ACTIVITY_STATE.MY_CONTROLLERS_ACTIVITY_STATE_RUNNING
    		&& m_eCreateCTX != GVIEWER_CREATE_CTX.GVIEWER_CREATE_CTX_ANSWER_CALL )
    	{
    		System.err.println("Exiting with HOME activity");
    		Intent intent = new Intent(Intent.ACTION_MAIN);
    		intent.addCategory(Intent.CATEGORY_HOME);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		System.exit(0);
    	}
    	else
    	{
    		MainEntryView.g_eStartupMode = MainEntryView.MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_MANUAL;
    		System.err.println("Exiting with finish()");
    		// finishAndRemoveTask exists from API 21, so Finish1 is only used there; Finish2 goes
    		// through finish() and its result receiver.
    		if( Build.VERSION.SDK_INT >= 21 )
    			Finish1();
    		else
    			Finish2();
    	}
    	
    	setResult(RESULT_OK);
    }
    
    public void Finish1()
    {
    	finishAndRemoveTask();
    }
    
    public void Finish2()
    {
    	finish();
    }
///////////////////////////////////////////////////////////////////////////    
// floaty video overlay here
///////////////////////////////////////////////////////////////////////////
    
    @Override
    public void StartVideoPlayer( final HLMessage pMsg )
    {
    	// Only enabled on g!Port and g!Vue
    	if( GConnectActivity.IsTPx() == false )
			return;
    	
    	// The message holds a mode index, followed for URL and FILE modes by a volume percentage
    	// and the stream string.
    	HLMsgDefs.VIDEO_PLAYBACK_MODE ePlaybackMode = HLMsgDefs.VIDEO_PLAYBACK_MODE.VIDEO_MODE_NULL;
    	
    	final HLMsgDefs.VIDEO_PLAYBACK_MODE [] modes = HLMsgDefs.VIDEO_PLAYBACK_MODE.values();
    	    	
		int iVolume = -1;
		
    	int eMode = pMsg.getInt();
    	// An index past the end of the enum counts as VIDEO_MODE_NULL, which stops any player and
    	// returns.
    	ePlaybackMode = (eMode < modes.length ? modes[eMode] : HLMsgDefs.VIDEO_PLAYBACK_MODE.VIDEO_MODE_NULL);
    	
		String szStream = "";
		
    	switch( ePlaybackMode )
    	{
    		case VIDEO_MODE_URL:
    		case VIDEO_MODE_FILE:
    			iVolume = pMsg.getInt();
    			szStream = pMsg.getString();
    			break;
    		case VIDEO_MODE_NULL:
    			StopVideoPlayer();
    			return;
    	}
    	
    	// The stop is posted before this method's runnable and clears m_pVideoView first, so the
    	// runnable below builds a new VideoView.
    	if( m_pVideoView != null && m_pVideoView.getVisibility() != View.INVISIBLE )
    		StopVideoPlayer();
    
    	final String _szStream = szStream;
		final int _iVolume = iVolume;
		
    	(new Handler( getMainLooper() )).postDelayed(new Runnable() {			
			@Override
			public void run() 
			{
				if( m_pVideoView == null )
		    	{
		    		m_pVideoView = new VideoView( g_pInstance.getApplicationContext() );
		    		
		    		// Configure touch events on pressing the screen
		    		m_pVideoView.setOnTouchListener(new View.OnTouchListener() {

		    		    // The flag belongs to this VideoView's listener, and each playback gets a
		    		    // new view, so every playback handles exactly one dismissing touch.
		    		    private boolean bProcessingTouch = false;

						public boolean onTouch(View v, MotionEvent event) {
		    		        // Only want to process touch once so we don't dismiss the video player twice
		    		        if (!bProcessingTouch)
		    		        {
		    		            // Mark flag that we have started to process touch
		    		            bProcessingTouch = true;
		    		            
		    		           	// Inform server that the player has been stopped
		    					HLMessage pMsg = new HLMessage( (short)0, (short)20237 );
		    					// Touch sends 20237 with a single 1, completion sends 0 then 0,
		    					// and an error sends 0 then its code.
		    					pMsg.putInt(1);
		    					HLCommunicationServer.instance().sendMessage(pMsg);
		    					
		    		           	StopVideoPlayer();

		    		        }
		    		        
		    		        return true;
						}
					});
		    		
		    		final VideoView fVideoView = m_pVideoView;
		    		m_pVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer arg0) {
							fVideoView.stopPlayback();
							
				        	// Inform server that the player has been stopped
							HLMessage pMsg = new HLMessage( (short)0, (short)20237 );
							pMsg.putInt( 0 );
							pMsg.putInt( 0 );
							HLCommunicationServer.instance().sendMessage(pMsg);
							StopVideoPlayer();
						}
					});
		    		
		    		m_pVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer arg0, int what, int extra) {
				        	// Inform server that the player has errored out
							HLMessage pMsg = new HLMessage( (short)0, (short)20237 );
							pMsg.putInt( 0 );
							// A what of 0 is sent as 1, so the second value after an error is
							// never 0 and cannot look like a normal completion.
							pMsg.putInt( (what == 0) ? 1 : what );
							HLCommunicationServer.instance().sendMessage(pMsg);
							StopVideoPlayer();

							// Returning true stops VideoView from showing its own error dialog and
							// from calling the completion listener as well.
							return true; // Error was handled
						}
					});
		    		
		    		m_pVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						
						@Override
						public boolean onInfo(MediaPlayer arg0, int what, int extra) {
							return true;
						}
					});
		    		
		    		m_pVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer arg0) {
							System.out.println("Hello");
						} 
					});
		    	}

		    	m_pVideoView.setVideoURI(Uri.parse(_szStream));

		    	WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		    	DisplayMetrics dm = new DisplayMetrics();
		    	wm.getDefaultDisplay().getMetrics(dm);    	

		    	{		    	
			    	if( m_pVideoView.getVisibility() == View.GONE)    	
			    	{
			    		//make visible, and do not reapply the content view
			    		m_pVideoView.setVisibility(View.VISIBLE);
			    	}
			    	else
			    	{
			    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				    			     LayoutParams.FILL_PARENT,Gravity.CENTER);				    	
				    	
						g_pInstance.addContentView(m_pVideoView, params);
			    	}
			    	// Shown again after the branch above, which covers the path where the view was
			    	// just added.
			    	m_pVideoView.setVisibility(View.VISIBLE);
		    	}
		    	
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int iMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				
				if( iMaxVolume > 0 )
					am.setStreamVolume(AudioManager.STREAM_MUSIC, (_iVolume * iMaxVolume) / 100, 0);
		    	
		    	m_pVideoView.start();
		    	m_pVideoView.clearAnimation();
				
				m_pMainView.clearAnimation();
				// Parking the main view lets onAnimationEnd make it INVISIBLE once the video has
				// slid up over it.
				_m_pMainView = m_pMainView;
		    	
			    TranslateAnimation amSet = new TranslateAnimation(
			                    Animation.ABSOLUTE, 0,
			                    Animation.ABSOLUTE, 0,
			                    Animation.ABSOLUTE, dm.heightPixels,
			                    Animation.ABSOLUTE, 0);
				
			    amSet.setDuration(500);
				m_pVideoView.setAnimation(amSet);
				amSet.setAnimationListener(g_pInstance);
				amSet.start();
				
				
			    // The main view slides down by a screen height while the video slides up from the
			    // same distance; both report to onAnimationEnd.
			    amSet = new TranslateAnimation(
			                    Animation.ABSOLUTE, 0,
			                    Animation.ABSOLUTE, 0,
			                    Animation.ABSOLUTE, 0,
			                    Animation.ABSOLUTE, dm.heightPixels);
				
			    amSet.setDuration(500);
				m_pMainView.setAnimation(amSet);
				amSet.setAnimationListener(g_pInstance);
				amSet.start();
			}
		}, 0);
    }    
    
    public void StopVideoPlayer()
    {
    	// Only TPx platforms show a video player, so on other platforms there is nothing to stop.
    	if( GConnectActivity.IsTPx() == false)
			return;
    	
    	if( m_pVideoView == null )
    		return;

		(new Handler( getMainLooper() )).post(new Runnable() {			
			@Override
			public void run() 
			{    	
				if( m_pVideoView != null )
				{
					System.out.println("CancelVideoView");
					
			    	WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			    	DisplayMetrics dm = new DisplayMetrics();
			    	wm.getDefaultDisplay().getMetrics(dm);  
			    	
			    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow( m_pVideoView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			    	
			    	m_pVideoView.clearAnimation();
			    	m_pMainView.clearAnimation();
			    	// Clearing this keeps onAnimationEnd from hiding the main view as it slides
			    	// back in.
			    	_m_pMainView = null;
			    	      
				    TranslateAnimation amSet = new TranslateAnimation(
			                    Animation.ABSOLUTE, 0,
			                    Animation.ABSOLUTE, 0,
			                    Animation.ABSOLUTE, dm.heightPixels,
			                    Animation.ABSOLUTE, 0);
				    amSet.setDuration(500);
					m_pMainView.setAnimation(amSet);
					amSet.setAnimationListener(g_pInstance);
					amSet.start();
					
					
				    amSet = new TranslateAnimation(
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, 0,
				                    Animation.ABSOLUTE, dm.heightPixels);
					
					amSet.setDuration(500);
					m_pVideoView.setAnimation(amSet);
					amSet.setAnimationListener(g_pInstance);
					amSet.start();
					
					System.out.println("VideoView->AnimationStarted");
		        
	    			
			    	//stop the video and restore the full music volume
			    	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					int iMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					
					m_pVideoView.stopPlayback();
					
					// After playback stops, the music stream goes to its maximum volume, not to
					// the value it had before StartVideoPlayer changed it.
					if( iMaxVolume > 0 )
						am.setStreamVolume(AudioManager.STREAM_MUSIC, iMaxVolume, 0);
					
					// we want to animate it off screen, then remove the animation
					_m_pVideoView = m_pVideoView;
					
			    	// Parked so that onAnimationEnd sets the old view GONE, and cleared so the
			    	// next StartVideoPlayer builds a new view.
			    	m_pVideoView= null;
				}
			}
    	});    	
    }
    
/////////////////////////////////////////////////////////////////////////    
// Sensor Listeners
/////////////////////////////////////////////////////////////////////////

    
    protected float m_fProxSensor = 100; // Considered the 'normal' or far state
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The wake sequence runs only when a reading falls from at or above the threshold to below
		// it (17 on platform type 2, 50 otherwise). With a threshold of 50, the readings 100, then
		// 5, then 3 wake the screen only on 5.
		int prox_threshold = (GConnectActivity.s_iPlatformType == 2) ? 17 : 50;
		if( event.sensor.getType() == Sensor.TYPE_PROXIMITY ) {
			// If the distance changed to a UI Triggering distance from not 
			// Wake up the screen
			if( event.values[0] < prox_threshold && m_fProxSensor >= prox_threshold ) {
				// Tell the server to wake it up
				HLMessage pMsg = new HLMessage((short)0, (short)20219);
				pMsg.putInt( 1 );
				HLCommunicationServer.instance().sendMessage(pMsg);
				// And wake locally as well
				HLSurfaceRenderer.m_bEnableRendering = true;
				ScreenManager.EnsureScreenOn();
			}
			// The last reading is stored for every proximity event, so the next event compares
			// against it; it starts at 100, which counts as far.
			m_fProxSensor = event.values[0];
		}
	}
}
