/*
 * Sets up the app's process-wide configuration in public static fields that the rest of the client
 * reads. InitBasic reads the platform from the manifest meta-data, picks the application type from
 * the CBCP_TYPE meta-data, adjusts the login flags and display factor, and prepares platform
 * helpers. It then calls Init, which sets the engine's storage paths and the resource manager.
 * Init throws unless an application type was set beforehand, so InitBasic's meta-data step must
 * succeed first. Controller version checks compare against the numbers last stored by
 * SetVersionInfo.
 */
package com.solbetor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import baseapp.GViewerActivity;
import baseapp.Prefs;
import baseapp.ThinClientActivity;
import baseapp.communication.HLMessage;
import baseapp.controller.ResourceManager;
import baseapp.controller.ScreenManager;
import baseapp.graphics.TSClientEngine;
import baseapp.opengl.HLSurfaceRenderer;
import baseapp.sound.CAlsaInterface;
import baseapp.system.CADBInterface;

import java.io.IOException;

import variant.gcm.GcmManager;

public class GConnectActivity extends ThinClientActivity
{
	public static final int FIND_CONTROLLER = 0;
	public static final int OPEN_FILE_CODE = 1;
	public static GCONNECT_STATE g_eState = GCONNECT_STATE.GCONNECT_STATE_SEARCHING;
	protected int m_iLocalSystemIndex = -1;

	public enum MAINENTRY_STARTUP_MODE
	{
		MAINENTRY_STARTUP_MODE_AUTO,
		MAINENTRY_STARTUP_MODE_MANUAL,
		MAINENTRY_STARTUP_MODE_AUTO_ON_RESUME
	};

	ImageView ivLogo;

	// =================================
	// MEMBER DATA
	// =================================
	private static final String TAG = GConnectActivity.class.getName();
	private WifiManager wifi;
	protected Intent m_pIntent = null;
	private DevicePolicyManager mDpm;
	public static int m_iScreenLevel = 128;

	// Platform Types
	public static final int PLATFORM_TYPE_DEFAULT = 0;
	public static final int PLATFORM_TYPE_TP7 =  		1;
	public static final int PLATFORM_TYPE_TP4 =  		2;
	public static final int PLATFORM_TYPE_TP12 = 		3;
	public static final int PLATFORM_TYPE_GENESIS = 	4;
	public static final int PLATFORM_TYPE_HR40 =		5;

	/**
	 * Written by GetPlatformType in both InitBasic and Init, and read by IsTPx, IsZykronix,
	 * DisplayFactor and the storage path choice.
	 */
	public static int s_iPlatformType = PLATFORM_TYPE_DEFAULT;

	// Product Types
	public static final int APPLICATION_TYPE_INVALID = 		-1;
	public static final int APPLICATION_TYPE_G =  			0;
	public static final int APPLICATION_TYPE_VALIANT =  	1;
	public static final int APPLICATION_TYPE_SPEAKERCRAFT =	2;
	public static final int APPLICATION_TYPE_G_MDU =		3;
	public static final int APPLICATION_TYPE_GENESIS = 		5;

	// Product ID's. Used for resources, i.e. images.
	public static final int PRODUCT_ID_G =  			0;
	public static final int PRODUCT_ID_NILES =  		1;
	public static final int PRODUCT_ID_SPEAKERCRAFT =	2;
	public static final int PRODUCT_ID_NUTONE = 		3;

	/**
	 * Stays APPLICATION_TYPE_INVALID unless a CBCP_TYPE substring matches in InitBasic; Init
	 * throws while it is still invalid.
	 */
	public static int s_iApplicationType = APPLICATION_TYPE_INVALID;
	public static boolean s_bSupportsLocalLogin = true;
	/**
	 * Cleared for the first two CBCP_TYPE matches and for every TPx platform; the shown code never
	 * sets it back to true.
	 */
	public static boolean s_bSupportsRemoteLogin = true;

	public static boolean s_bEnableCameraTP7 = true;

	// Display conversion factor
	private SharedPreferences m_SharedPrefs;

	private Resources m_Resources;

	/**
	 * Only read on TP12, where InitBasic loads it from the "UserResolution" preference and clamps
	 * it to 500..1000.
	 */
	public static int g_iDisplayFactor = 750;

	Prefs preferences = new Prefs();

	protected static final int GRACE_PERIOD_FROMBACK =2000;
	protected static final int GRACE_PERIOD_DEFAULT =1000;
	protected static final int GRACE_PERIOD_IMMEDIATE =100;

	public enum GCONNECT_RESULT
	{
		GCONNECT_RESULT_FAILED,
		GCONNECT_RESULT_SUCCESS,
		GCONNECT_RESULT_UPGRADE
	};

	public enum GCONNECT_STATE
	{
		GCONNECT_STATE_SEARCHING,
		GCONNECT_STATE_LIST_VIEW,
		GCONNECT_STATE_CONNECTING,
		GCONNECT_STATE_EXIT_TO_PANEL,
		GCONNECT_STATE_SHUTDOWN,
		GCONNECT_STATE_VIEWER,
		GCONNECT_STATE_CONFIG_ACTIVE,
	};

	/**
	 * Replaced in Init with Settings.Secure.ANDROID_ID.
	 */
	public static String DEVICE_ID = "Unknown";

	public static String g_sVersionName = "-";
	protected static int g_iCtlrVersion1 = 0;
	protected static int g_iCtlrVersion2 = 0;
	protected static int g_iCtlrVersion3 = 0;
	protected static int g_iCtlrVersion4 = 0;
	public static Class g_LoginClass = null;

	public static void SetVersionInfo( int iVer1, int iVer2, int iVer3, int iVer4 )
	{
		g_iCtlrVersion1 = iVer1;
		g_iCtlrVersion2 = iVer2;
		g_iCtlrVersion3 = iVer3;
		g_iCtlrVersion4 = iVer4;
	}

	public static boolean ControllerVersionGreaterThanOrEqualTo( int iVer1, int iVer2, int iVer3, int iVer4 )
	{
		if( g_iCtlrVersion1 >= iVer1 ) {

			if(g_iCtlrVersion1 > iVer1) return true;

			if(g_iCtlrVersion2 >= iVer2) {

				if(g_iCtlrVersion2 > iVer2) return true;

				if (g_iCtlrVersion3 >= iVer3) {
					if(g_iCtlrVersion3 > iVer3) return true;
					if( g_iCtlrVersion4 >= iVer4 ) return true; }
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent; m_pIntent keeps its own
		// reference to it.
		setIntent(intent);
		m_pIntent = intent;
	}

	public static void HandleSetLEDState( int iLEDState )
	{
	}

	public static void HandleSetSirenState( int iSirenState, int iSirenVolume )
	{
	}


	public static void HandleSetControllerID(HLMessage pHLMessage, Context pContext)
	{
	}

	/**
	 * True for every platform constant except PLATFORM_TYPE_DEFAULT, including when the meta-data
	 * could not be read.
	 */
	public static boolean IsTPx()
	{
		if( s_iPlatformType == PLATFORM_TYPE_TP4 ) return true;
		if( s_iPlatformType == PLATFORM_TYPE_TP7 ) return true;
		if( s_iPlatformType == PLATFORM_TYPE_TP12 ) return true;
		if( s_iPlatformType == PLATFORM_TYPE_GENESIS ) return true;
		if( s_iPlatformType == PLATFORM_TYPE_HR40 ) return true;

		return false;
	}

	/**
	 * True only for TP4 and TP12.
	 */
	public static boolean IsZykronix()
	{
		if( s_iPlatformType == PLATFORM_TYPE_TP4 ) return true;
		if( s_iPlatformType == PLATFORM_TYPE_TP12 ) return true;

		return false;
	}

	public static void OnViewerStart()
	{
	}

	public static void OnViewerStop()
	{
	}

	/**
	 * Call order inside matters: the platform type drives the DSP, ADB, display factor and screen
	 * manager steps, and the application type must be set before ProductID and Init run.
	 */
	public static void InitBasic( Activity activity )
	{
		// Initialise version first
		g_sVersionName = TSClientEngine.CoreVersionString();

		s_iPlatformType = GetPlatformType(activity);

		if(s_iPlatformType == PLATFORM_TYPE_TP7) CAlsaInterface.InitDSP();

		if( IsTPx() ) CADBInterface.InitADB();

		GViewerActivity.g_bTerminateOnDisconnect = false;
		
		if (s_iPlatformType == PLATFORM_TYPE_TP12)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// A stored value outside the range is pulled back into 500..1000; for example 300
			// becomes 500 and 1200 becomes 1000.
			g_iDisplayFactor = prefs.getInt("UserResolution", 750);

			if( g_iDisplayFactor < 500 )  g_iDisplayFactor = 500;
			if( g_iDisplayFactor > 1000 ) g_iDisplayFactor = 1000;
		}

		if( IsTPx() == true )
		{
			// Created only once, so repeated InitBasic calls keep the existing ScreenManager.
			if( ScreenManager.g_pInstance == null )
			{
				PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
				ScreenManager.g_pInstance = new ScreenManager( pm );
			}
		}


		try {
			ApplicationInfo ai;
			ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;

			String sCBCP_TYPE = metaData.getString("CBCP_TYPE");

			// The first matching substring wins. "g! MDU" is tested before "g!" because any string
			// containing "g! MDU" also contains "g!", and the later test would otherwise classify
			// it as APPLICATION_TYPE_G.
			if( sCBCP_TYPE.contains("auriel") )
			{
				s_iApplicationType = APPLICATION_TYPE_VALIANT;
				s_bSupportsRemoteLogin = false;
			}
			else if( sCBCP_TYPE.contains("SPEAKERCRAFT_MRC") )
			{
				s_iApplicationType = APPLICATION_TYPE_SPEAKERCRAFT;
				s_bSupportsRemoteLogin = false;
			}
			else if( sCBCP_TYPE.contains("g! MDU") )
			{
				s_iApplicationType = APPLICATION_TYPE_G_MDU;
			}
			else if( sCBCP_TYPE.contains("g!") )
			{
				s_iApplicationType = APPLICATION_TYPE_G;
			}

			// TPx platforms lose remote login whatever product type matched.
			if( IsTPx() ) s_bSupportsRemoteLogin = false;
		}
		catch (Exception e)
		{
		}



		// Uses the application type chosen above.
		TSClientEngine.SetProductID( ProductID() );

		// Do basic initialization
		Init( activity );

		// Read preferences
		Prefs preferences = new Prefs();
		preferences.Read( activity );
		// The camera flag defaults to true when the preference was never stored.
		s_bEnableCameraTP7 = PreferenceManager.getDefaultSharedPreferences( activity ).getBoolean( Prefs.pref_camera_enabled_key, true );

		if( s_iPlatformType == PLATFORM_TYPE_TP4 )
		{
			LocalSocket sock = new LocalSocket();
			// Change display timeout on TP4
			try
			{
				// On TP4 the text "5" is written to the reserved-namespace local socket
				// "DisplayTimeout". A failure only prints an error, and the finally block closes
				// the socket whether or not connect succeeded.
				sock.connect(new LocalSocketAddress("DisplayTimeout",
						LocalSocketAddress.Namespace.RESERVED));

				sock.getOutputStream().write("5".getBytes());
				sock.getOutputStream().flush();
				sock.getOutputStream().close();
			}
			catch( IOException io )
			{
				System.err.println("ERROR setting display timeout");
			}
			finally
			{
				try
				{
					sock.close();
				}
				catch( IOException ex )
				{
					ex.printStackTrace();
				}
			}
		}
	}

    /**
     * Also usable on its own with a plain Context, since it reads the platform type again itself.
     * The engine paths and the resource manager are set before the application type check, so they
     * stay set even when it throws.
     */
    public static void Init( Context context )
    {
    	// Get Platform Type
    	s_iPlatformType = GetPlatformType( context );

    	// Get Device ID
    	DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Enable rendering by default
        HLSurfaceRenderer.m_bEnableRendering = true;

        // Set local directory for which to store cache etc
        String sLocalDir = context.getFilesDir().getAbsolutePath();
        TSClientEngine.SetLocalPath( sLocalDir );

		// Set external storage directory
        String sExternalStoragePath;
        
        // TP7 and HR40 use the app's internal files directory for both paths. Other platforms use
        // the app-specific external directory from API 29 on, and the shared external storage root
        // before that.
        if(s_iPlatformType != PLATFORM_TYPE_TP7 && s_iPlatformType != PLATFORM_TYPE_HR40)
        {
        	if (Build.VERSION.SDK_INT >= 29)
        	{
        		sExternalStoragePath = context.getExternalFilesDir(null).getAbsolutePath();
        	}
        	else
			{
				sExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
        }
        else
        {
        	sExternalStoragePath = context.getFilesDir().getAbsolutePath();
        }

        TSClientEngine.SetExternalStoragePath( sExternalStoragePath );

        // Create resource manager
        if( ResourceManager.Instance() == null )
        {
        	ResourceManager.Init( context );
        }

        // Check an 'application type' has been set
        if( s_iApplicationType == APPLICATION_TYPE_INVALID )
        {
        	throw new RuntimeException("Application type not determined");
        }
    }

	private boolean getPrefBoolean(int iPrefKey, boolean bDefault)
	{
		// The resource id is first resolved to its key string. m_SharedPrefs and m_Resources must
		// both be assigned before either overload is called.
		return m_SharedPrefs.getBoolean(m_Resources.getString(iPrefKey), bDefault);
	}

	private boolean getPrefBoolean(String prefKey, boolean bDefault)
	{
		return m_SharedPrefs.getBoolean(prefKey, bDefault);
	}






@Override
public void onSaveInstanceState(Bundle savedInstanceState) {
  super.onSaveInstanceState(savedInstanceState);
}
@Override
public void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
}

	public static void GCM_Init( Activity activity, Context context )
	{
		GcmManager.Init( activity, context );
    }

	private boolean IsMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service, and the match is by fully qualified
	    // class name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}


	public static void Reboot( Context ctx )
	{
		PowerManager powerManager = (PowerManager)ctx.getSystemService( Context.POWER_SERVICE );

		// A null reason asks for a normal reboot; the platform only allows it to callers holding
		// the REBOOT permission.
		powerManager.reboot( null );
	}

	/**
	 * Only an exception, such as a failed package lookup or null metaData, causes a retry. A
	 * missing or unknown CBCP_PLATFORM value returns DEFAULT at once. Each failure sleeps 2000 ms,
	 * so five failures block the caller for about 10 seconds. An interrupted sleep is logged and
	 * the loop continues.
	 */
	private static int GetPlatformType( Context context )
	{
		// Platform is read from the "CBCP_PLATFORM" meta-data; up to 5 attempts are made.
		int iMaxAttempts = 5;
		for( int i = 0; i < iMaxAttempts; i++ )
		{
			try
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				Bundle metaData = ai.metaData;

				String sCBCP_PLATFORM = metaData.getString("CBCP_PLATFORM");

				if(sCBCP_PLATFORM == null ) return PLATFORM_TYPE_DEFAULT;
				if(sCBCP_PLATFORM.equals("TP4") ) return PLATFORM_TYPE_TP4;
				if(sCBCP_PLATFORM.equals("TP7") ) return PLATFORM_TYPE_TP7;
				if(sCBCP_PLATFORM.equals("TP12") ) return PLATFORM_TYPE_TP12;
				if(sCBCP_PLATFORM.equals("GENESIS") ) return PLATFORM_TYPE_GENESIS;
				if(sCBCP_PLATFORM.equals("HR40")) return PLATFORM_TYPE_HR40;

				return PLATFORM_TYPE_DEFAULT;
			}
			catch( Exception ex )
			{
				// Wait before retrying
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Meta-data could not be read; fall back to the default platform
		return PLATFORM_TYPE_DEFAULT;
	}

	public static void OnDownloadAPK()
	{
		
	}
	
	public static void OnInstallAPK()
	{
	}
	
	/**
	 * Returns the clamped TP12 factor (500..1000) on TP12 and 1000 everywhere else.
	 */
	public static int DisplayFactor()
	{
		if( s_iPlatformType == PLATFORM_TYPE_TP12 ) return g_iDisplayFactor;
		return 1000;
	}

	/**
	 * Types without their own branch return their own value. For example, APPLICATION_TYPE_G (0)
	 * returns 0, which equals PRODUCT_ID_G, and APPLICATION_TYPE_INVALID returns -1.
	 */
	public static int ProductID()
	{
		if( s_iApplicationType == APPLICATION_TYPE_VALIANT )
		{
			return PRODUCT_ID_NILES;
		}
		else if( s_iApplicationType == APPLICATION_TYPE_SPEAKERCRAFT )
		{
			return PRODUCT_ID_SPEAKERCRAFT;
		}
		else if( s_iApplicationType == APPLICATION_TYPE_G_MDU )
		{
			return PRODUCT_ID_G; // Use G resources for G MDU
		}
		else
		{
			return s_iApplicationType;
		}
	}

	public static void HandleMainPanelMismatch( String sPanelType, String sPanelCC )
	{
	}
}
