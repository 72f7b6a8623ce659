/*
 * STAND-IN for the native engine libTSClientEngine (the renderer and protocol client that talks to the
 * controller), which can't be had here. A Robolectric shadow of baseapp.graphics.TSClientEngine,
 * registered for every test in src/test/resources/robolectric.properties. It renders nothing and connects
 * to nothing: it answers each native the app calls and keeps what the app hands it (the session, the
 * controller list and its geofences, the built-in images, the messages sent, audio frames, text results,
 * controller events), so that a run can read it. Its controller-name hash (CtlrNameFromHash16) is its own.
 */
package standin;

import baseapp.controller.JNIDelegate;
import baseapp.graphics.TSClientEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All state here is static and outlives each test, so one test's records show up in the next
 * unless reset runs between them. Most natives only log their call and return a fixed success
 * value.
 */
@Implements(TSClientEngine.class)
public class ShadowTSClientEngine
{
	/** Each native call, "Name(arg, ...)", in order. */
	public static final List<String> calls = new CopyOnWriteArrayList<>();
	/** The messages the app sent to the controller (Send), each cut to its length. */
	public static final List<byte[]> sent = new CopyOnWriteArrayList<>();
	/** Built-in images by id, as MainWndStoreBuiltInImage got them. */
	public static final Map<Integer, byte[]> builtInImages = new HashMap<>();
	/** The controller list: name to password and flags. */
	public static final Map<String, String> controllers = new LinkedHashMap<>();
	/** The audio frames ProcessAudioFrame got, each cut to its size. */
	public static final List<short[]> audio = new CopyOnWriteArrayList<>();
	/** Geofences: controller name to (id to [label, latitude, longitude, radius]). */
	public static final Map<String, Map<Integer, Object[]>> geofences = new LinkedHashMap<>();
	public static JNIDelegate session;
	public static boolean connected;
	/** What the engine answers each touch with: its action bits (press sound, volume, stream volume). */
	public static int touchResult;

	public static void reset()
	{
		calls.clear(); sent.clear(); builtInImages.clear(); controllers.clear(); geofences.clear(); audio.clear();
		session = null; connected = false; touchResult = 0;
	}

	private static void call( String name, Object... args )
	{
		StringBuilder sb = new StringBuilder( name ).append( '(' );
		for( int i = 0; i < args.length; i++ )
		{
			if( i > 0 ) sb.append( ", " );
			Object a = args[i];
			sb.append( a instanceof byte[] ? "byte[" + ((byte[]) a).length + "]" : a instanceof short[] ? "short[" + ((short[]) a).length + "]" : String.valueOf( a ) );
		}
		calls.add( sb.append( ')' ).toString() );
	}

	/** The calls whose name is name, in order. */
	public static List<String> callsOf( String name )
	{
		List<String> out = new ArrayList<>();
		for( String c : calls ) if( c.startsWith( name + "(" ) ) out.add( c );
		return out;
	}

	@Implementation protected static void __staticInitializer__() {}

	@Implementation protected static String CoreVersionString() { call( "CoreVersionString" ); return "0.0-standin"; }
	@Implementation protected static void SetProductID( int id ) { call( "SetProductID", id ); }
	@Implementation protected static void SetLocalPath( String p ) { call( "SetLocalPath", p ); }
	@Implementation protected static void SetExternalStoragePath( String p ) { call( "SetExternalStoragePath", p ); }

	@Implementation protected static boolean MainWndCreate( JNIDelegate d, int iDown, int iRotation, int iStoredBuildVersion,
			int iScreenWidth, int iScreenHeight, int iDpiX, int iDpiY, int iIsTablet )
	{
		session = d;
		call( "MainWndCreate", d.getClass().getSimpleName(), iDown, iRotation, iStoredBuildVersion, iScreenWidth, iScreenHeight, iDpiX, iDpiY, iIsTablet );
		return true;
	}
	@Implementation protected static boolean MainWndInit( int iSize, String cpu, String dev, String name ) { call( "MainWndInit", iSize, cpu, dev, name ); return true; }
	@Implementation protected static void MainWndSetDeviceInfo( String a, String b, String c, String d ) { call( "MainWndSetDeviceInfo", a, b, c, d ); }
	@Implementation protected static void MainWndRegisterCamRes( int h, int v ) { call( "MainWndRegisterCamRes", h, v ); }
	@Implementation protected static void MainWndStoreBuiltInImage( byte[] img, int size, int id )
	{
		builtInImages.put( id, Arrays.copyOf( img, size ) );
		call( "MainWndStoreBuiltInImage", img, size, id );
	}
	/**
	 * An id that was never stored gives null.
	 */
	@Implementation protected static byte[] GetImageResource( int id ) { call( "GetImageResource", id ); return builtInImages.get( id ); }
	@Implementation protected static void MainWndOnGLContextCreated() { call( "MainWndOnGLContextCreated" ); }
	@Implementation protected static void MainWndOnGLContextLost() { call( "MainWndOnGLContextLost" ); }
	@Implementation protected static void MainWndOrientationChange( int deg, int x, int y, int cx, int cy, int bHoriz, int small ) { call( "MainWndOrientationChange", deg, x, y, cx, cy, bHoriz, small ); }
	@Implementation protected static int MainWndRenderFrame() { call( "MainWndRenderFrame" ); return 0; }
	@Implementation protected static void MainWndDestroy() { call( "MainWndDestroy" ); }
	@Implementation protected static boolean MainWndHandleKey( int key, int upDown ) { call( "MainWndHandleKey", key, upDown ); return true; }
	@Implementation protected static int MainWndOnTouchDown1( int x, int y ) { call( "MainWndOnTouchDown1", x, y ); return touchResult; }
	@Implementation protected static int MainWndOnTouchDown2( int x1, int y1, int x2, int y2 ) { call( "MainWndOnTouchDown2", x1, y1, x2, y2 ); return touchResult; }
	@Implementation protected static int MainWndOnTouchMove1( int x, int y ) { call( "MainWndOnTouchMove1", x, y ); return touchResult; }
	@Implementation protected static int MainWndOnTouchMove2( int x1, int y1, int x2, int y2 ) { call( "MainWndOnTouchMove2", x1, y1, x2, y2 ); return touchResult; }
	@Implementation protected static int MainWndOnTouchUp( int x, int y ) { call( "MainWndOnTouchUp", x, y ); return touchResult; }
	@Implementation protected static void MainWndRegisterAppLink( String v ) { call( "MainWndRegisterAppLink", v ); }
	@Implementation protected static void MainWndSetDirective( int ev, String loc, String page, String src ) { call( "MainWndSetDirective", ev, loc, page, src ); }
	@Implementation protected static void MainWndSetPushToken( String token ) { call( "MainWndSetPushToken", token ); }
	@Implementation protected static void OnAppActive( int a ) { call( "OnAppActive", a ); }
	/**
	 * IsConnected is not logged in calls and only reports the connected field that tests set.
	 */
	@Implementation protected static boolean IsConnected() { return connected; }
	@Implementation protected static boolean SetBacklightPower( int level, int power ) { call( "SetBacklightPower", level, power ); return true; }
	@Implementation protected static void SetVoipActive( boolean a ) { call( "SetVoipActive", a ); }
	@Implementation protected static void SetDecoderConfig( int decoder, String config ) { call( "SetDecoderConfig", decoder, config ); }
	@Implementation protected static void HandleTextInputResult( int status, String text, int id ) { call( "HandleTextInputResult", status, text, id ); }
	@Implementation protected static boolean ProcessCameraImage( byte[] img, int w, int h, int param, int ts ) { call( "ProcessCameraImage", img, w, h, param, ts ); return true; }
	@Implementation protected static boolean ProcessAudioFrame( int iDouble, short[] s, int size, int toRead, int param, int ts )
	{
		audio.add( Arrays.copyOf( s, Math.max( size, 0 ) ) );
		call( "ProcessAudioFrame", iDouble, s, size, toRead, param, ts );
		return true;
	}

	/**
	 * Send keeps the message even while not connected, then returns connected as its result.
	 */
	@Implementation protected static boolean Send( byte[] data, int flags, int len, int offset )
	{
		sent.add( Arrays.copyOfRange( data, offset, offset + len ) );
		call( "Send", data, flags, len, offset );
		return connected;
	}

	/**
	 * CtlrListRead always reports failure, so the controller list holds only what tests add.
	 */
	@Implementation protected static boolean CtlrListRead() { call( "CtlrListRead" ); return false; }
	@Implementation protected static boolean CtlrListReset() { call( "CtlrListReset" ); controllers.clear(); return true; }
	@Implementation protected static boolean CtlrListAddDef( String name, String pw, int flags )
	{
		call( "CtlrListAddDef", name, pw, flags );
		controllers.put( name, pw + "," + flags );
		return true;
	}
	@Implementation protected static boolean CtlrListAddGeofence( String name, int id, String label, double lat, double lon, float radius )
	{
		call( "CtlrListAddGeofence", name, id, label, lat, lon, radius );
		geofences.computeIfAbsent( name, k -> new LinkedHashMap<>() ).put( id, new Object[]{ label, lat, lon, radius } );
		return true;
	}
	@Implementation protected static boolean CtlrListRemoveGeofence( String name, int id )
	{
		call( "CtlrListRemoveGeofence", name, id );
		Map<Integer, Object[]> m = geofences.get( name );
		return m != null && m.remove( id ) != null;
	}
	/**
	 * The JSON leaves out each geofence's label, though CtlrListAddGeofence keeps it.
	 */
	@Implementation protected static String CtlrListGetGeofences() throws Exception
	{
		call( "CtlrListGetGeofences" );
		JSONArray ctlrs = new JSONArray();
		for( Map.Entry<String, Map<Integer, Object[]>> c : geofences.entrySet() )
		{
			JSONArray fences = new JSONArray();
			for( Map.Entry<Integer, Object[]> f : c.getValue().entrySet() )
				fences.put( new JSONObject().put( "Id", f.getKey() ).put( "Latitude", f.getValue()[1] )
						.put( "Longitude", f.getValue()[2] ).put( "Radius", f.getValue()[3] ) );
			ctlrs.put( new JSONObject().put( "Name", c.getKey() ).put( "Geofences", fences ) );
		}
		return new JSONObject().put( "Controllers", ctlrs ).toString();
	}
	/** The stand-in's hash of a controller name: its 16 low bits of String.hashCode. */
	public static int hash16( String name ) { return name.hashCode() & 0xFFFF; }
	@Implementation protected static String CtlrNameFromHash16( int hash )
	{
		call( "CtlrNameFromHash16", hash );
		// Names whose hashes collide resolve to the one added first, and an unknown hash gives
		// null.
		for( String name : controllers.keySet() ) if( hash16( name ) == hash ) return new String( name );
		return null;
	}
	@Implementation protected static void SendControllerIcom( String a, String b, String c ) { call( "SendControllerIcom", a, b, c ); }
	@Implementation protected static void SendControllerBeaconListEvent( String a, String b, String c ) { call( "SendControllerBeaconListEvent", a, b, c ); }
	@Implementation protected static void SendControllerGeofenceEvent( String a, String b, int id, String d ) { call( "SendControllerGeofenceEvent", a, b, id, d ); }
}
