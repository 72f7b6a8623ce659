package com.solbetor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import baseapp.GViewerActivity;
import baseapp.opengl.HLSurfaceRenderer;
import baseapp.opengl.HLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ShadowTSClientEngine;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does, and plays the parts that the host's user and GL thread play. */
public final class AppRun
{
	/**
	 * The controller of the latest launch, replaced by each new launch.
	 */
	public static ActivityController<GViewerActivity> controller;

	private AppRun() {}

	/** Grants every permission the manifest asks for, as a user would on the first run. */
	public static void grantAll() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo( app.getPackageName(), PackageManager.GET_PERMISSIONS );
		// requestedPermissions holds what the manifest asks for, so a permission added to the
		// manifest is granted here with no test change.
		shadowOf( app ).grantPermissions( info.requestedPermissions );
	}

	/** Sets the manifest meta-data CBCP_PLATFORM as a panel build has it (null: the phone build's manifest). */
	public static void platform( String sPlatform )
	{
		Application app = RuntimeEnvironment.getApplication();
		// Changes the package info the shadow package manager hands out, so later meta-data reads
		// in this run see the new value.
		shadowOf( app.getPackageManager() ).getInternalMutablePackageInfo( app.getPackageName() ).applicationInfo.metaData.putString( "CBCP_PLATFORM", sPlatform );
	}

	/** Launches GViewerActivity from the launcher, then runs the GL thread's first callbacks. */
	public static GViewerActivity launch() throws Exception
	{
		return launch( RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "com.solbetor" ) );
	}

	public static GViewerActivity launch( Intent intent ) throws Exception
	{
		grantAll();
		return launchUngranted( intent );
	}

	/** Launches with no permission granted yet, as on a first run before the user answers. */
	public static GViewerActivity launchUngranted( Intent intent ) throws Exception
	{
		ShadowTSClientEngine.reset();
		// setup runs create, start, postCreate, resume and visible in order.
		controller = Robolectric.buildActivity( GViewerActivity.class, intent ).setup();
		GViewerActivity activity = controller.get();
		HLSurfaceRenderer renderer = surface( activity ).getRenderer();
		// The renderer gets null GL and config objects, then a 1080x1920 surface and one frame,
		// the order a GL thread follows.
		renderer.onSurfaceCreated( null, null );
		renderer.onSurfaceChanged( null, 1080, 1920 );
		renderer.onDrawFrame( null );
		return activity;
	}

	/** The engine calls back into its session, as JNI does, whatever the method's Java access, and gets its answer. */
	public static Object callback( String name, Object... args ) throws Exception
	{
		// Walks up the superclasses so inherited and private methods are found too. A method is
		// matched by name and argument count alone, so among overloads with the same count the
		// first one found wins.
		for( Class<?> c = ShadowTSClientEngine.session.getClass(); c != null; c = c.getSuperclass() )
			for( java.lang.reflect.Method m : c.getDeclaredMethods() )
				if( m.getName().equals( name ) && m.getParameterCount() == args.length )
				{
					m.setAccessible( true );
					// The session's own Error or exception is rethrown unwrapped, so a test sees
					// the real failure rather than InvocationTargetException.
					try { return m.invoke( ShadowTSClientEngine.session, args ); }
					catch( java.lang.reflect.InvocationTargetException e ) { if( e.getCause() instanceof Error ) throw (Error) e.getCause(); throw (Exception) e.getCause(); }
				}
		throw new NoSuchMethodException( name );
	}

	public static HLSurfaceView surface( GViewerActivity activity )
	{
		return findSurface( activity.getWindow().getDecorView() );
	}

	/**
	 * Searches depth-first in child order and returns the first HLSurfaceView it meets, or null
	 * when there is none.
	 */
	private static HLSurfaceView findSurface( android.view.View v )
	{
		if( v instanceof HLSurfaceView ) return (HLSurfaceView) v;
		if( v instanceof android.view.ViewGroup )
		{
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for( int i = 0; i < g.getChildCount(); i++ )
			{
				HLSurfaceView s = findSurface( g.getChildAt( i ) );
				if( s != null ) return s;
			}
		}
		return null;
	}
}
