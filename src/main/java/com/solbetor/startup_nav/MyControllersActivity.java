package com.solbetor.startup_nav;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.solbetor.GConnectActivity;
import com.solbetor.controller.ResourceManager;
import com.solbetor.graphics.TSClientEngine;

//
// MyControllersActivity handles the my controllers screen
//
public class MyControllersActivity extends Activity
{
	/**
	 * Static, so the value is shared by every instance and outlives the activity; onCreate is the
	 * only place here that sets it to RUNNING.
	 */
	public enum				MY_CONTROLLERS_ACTIVITY_STATE
	{
		MY_CONTROLLERS_ACTIVITY_STATE_RUNNING,
		MY_CONTROLLERS_ACTIVITY_STATE_DEFAULT,
	};

    //
	// State of this activity
	//
	static public MY_CONTROLLERS_ACTIVITY_STATE g_eState = MY_CONTROLLERS_ACTIVITY_STATE.MY_CONTROLLERS_ACTIVITY_STATE_DEFAULT;

	//
	// View
	//
	MyControllersView	m_pView = null;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		//
		// Set our state
		//
		g_eState				= MY_CONTROLLERS_ACTIVITY_STATE.MY_CONTROLLERS_ACTIVITY_STATE_RUNNING;
		//
		// Default these
		//
		GConnectActivity.s_iApplicationType			= 0;
		// Both types start at 0, so an unmatched CBCP_TYPE value leaves type 0. Type 3 is never
		// produced by this lookup.
		GConnectActivity.s_iPlatformType			= 0;
		//
		// Determine the application type from the manifest meta data
		//
		try
		{
			ApplicationInfo ai	= getPackageManager ( ).getApplicationInfo ( getPackageName ( ), PackageManager.GET_META_DATA );
			Bundle bundle		= ai.metaData;
			String type			= bundle.getString ( "CBCP_TYPE" );
			// The checks run in order and the first match wins, so a value containing both
			// "auriel" and "nutone" gives 1.
			if ( type.contains ( "auriel" ) == true )
				GConnectActivity.s_iApplicationType	= 1;
			else
				if ( type.contains ( "SPEAKERCRAFT_MRC" ) == true )
					GConnectActivity.s_iApplicationType = 2;
				else
					if ( type.contains ( "nutone" ) == true )
						GConnectActivity.s_iApplicationType = 4;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace ( );
		}

		// Runs after the application type is settled; the GCM check below and MyControllersView
		// both branch on that type.
		GConnectActivity.Init ( getBaseContext ( ) );
		//
		// Register this app for GCM for application types 0, 3 and 4
		//
		if ( GConnectActivity.s_iApplicationType == 0 ||
			 GConnectActivity.s_iApplicationType == 3 ||
			 GConnectActivity.s_iApplicationType == 4 )
			GConnectActivity.GCM_Init ( this, getBaseContext ( ) );
		//
		// Initialize the resource manager
		//
		if ( ResourceManager.Instance ( ) == null )
			ResourceManager.Init ( getBaseContext ( ) );
		//
		// Tell the client where to store stuff
		//
		TSClientEngine.SetLocalPath 	( getApplicationContext ( ).getFilesDir ( ).getAbsolutePath ( ) );
		//
		// Set Product ID
		//
		TSClientEngine.SetProductID 	( GConnectActivity.ProductID ( ) );
	
		//
		// Set static Login class
		//
		GConnectActivity.g_LoginClass	= MyControllersActivity.class;

		//
		// Create the default view
		//
		m_pView				= new MyControllersView ( this.getBaseContext ( ), this );
		//
		// Use no layer for this view
		//
		m_pView.setLayerType ( View.LAYER_TYPE_NONE, null );
		//
		// Set our view
		//
		setContentView ( m_pView );
	}

	/**
	 * m_pView is created in onCreate, which always runs before a back press can reach this
	 * activity.
	 */
	@Override
	public void onBackPressed ( )
	{
		//
		// If our view handled this event then swallow it, otherwise pass this on up to the superclass
		//
		if ( m_pView.OnBackPressed ( ) == true )
			return;

		super.onBackPressed ( );
	}

	@Override
	protected void onPause ( )
	{
		//
		// Pause our actrivity
		//
		super.onPause ( );
		//
		// If we have no view
		//
		if ( m_pView == null )
			return;
		//
		// Let our view know about this
		//
		m_pView.OnPause ( );
	}

	@Override
	protected void onResume ( )
	{
		//
		// Resume
		//
		super.onResume ( );
		//
		// If we have no view
		//
		if ( m_pView == null )
			return;
		//
		// Let our view know about this
		//
		m_pView.OnResume ( );
	}
}
