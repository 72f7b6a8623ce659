/*
 * Declares the Java side of the native TSClientEngine library as static native methods: network
 * discovery, a connection with raw send and receive, the main window lifecycle, touch and key
 * input, camera and audio frames, and controller lists. The static initializer loads the library
 * before any of these can run, so the first use of the class may block. Only the five discovery
 * methods are synchronized, so their calls exclude each other on the class lock, while every other
 * native call gets no Java-side locking.
 */
package baseapp.graphics;

import android.util.Log;

import baseapp.controller.JNIDelegate;

public class TSClientEngine
{
	/**
	 * Distinct values 0 to 3, so callers can compare against them by name rather than by number.
	 */
	public static final int MAINWND_CONNECTION_LOST = 0;
	public static final int MAINWND_EXIT_TO_LAUNCHER = 1;
	public static final int MAINWND_TERMINATE = 2;
	public static final int MAINWND_PAUSE_TIMEOUT = 3;

	/**
	 * Class initialization blocks until loadLibrary succeeds. Each failure is logged and tried
	 * again after a 100 ms pause, and a 100 ms pause also follows a successful load. Any first call
	 * into this class waits here.
	 */
	static
	{
		// Set only after loadLibrary returns, so the loop ends exactly when the library is in
		// place.
		boolean bLoaded = false;

		// Keep retrying until the native library loads
		while( !bLoaded )
		{
			try
			{
			 	// On Android this resolves to libTSClientEngine.so in the app's native library
			 	// directory.
			 	System.loadLibrary( "TSClientEngine" );
		 		bLoaded = true;
		 		Thread.sleep( 100 );
			}
			catch( Throwable exc )
			{
				Log.e( "TSClientEngine", "Failed to load: " + exc.getMessage() );
				// A throwable can also come from the sleep after a successful load; bLoaded is
				// then already true, so the retry pause is skipped and the loop ends.
				if( !bLoaded )
				{
					try
					{
						Thread.sleep( 100 );
					}
					catch( InterruptedException ie )
					{
					}
				}
			}
		}
	}

	/**
	 * A synchronized static method locks TSClientEngine.class, so a discovery poll or lookup
	 * cannot overlap Begin or Cancel running on another thread.
	 */
	public synchronized static native void BeginNetworkDiscovery( int port, int timeoutMS );
	public synchronized static native void CancelNetworkDiscovery();
	public synchronized static native int NLocalDiscovery();
	public synchronized static native String LocalDiscoverySystem( int iIndex );
	public synchronized static native boolean CheckLocalDiscovery();


	/**
	 * From here on no method is synchronized, so callers on different threads get no ordering from
	 * Java for connection, window or frame calls.
	 */
	public static native boolean ConnectDiscoverySystem( int iType, int modelInt );
	public static native void CloseConnection();
	public static native boolean WaitReadState( int timeout_ms );
	public static native boolean IsConnected();
	public static native int Recv( byte[] pData, int iMaxLen, int iFlags );
	/**
	 * Argument order is data, flags, length, offset, unlike Recv's data, max length, flags;
	 * swapping iLen and iOffset still compiles because both are ints.
	 */
	public static native boolean Send( byte[]pData, int iFlags, int iLen, int iOffset );
	public static native void SetProductID( int iProductID );
	public static native void SetLocalPath( String szLocalPath );
	public static native void SetExternalStoragePath( String szExternalStoragePath );

	public static native void MainWndHandleMessage( byte[] pData, int iDataLen );
	/**
	 * Screen size, DPI, rotation and the tablet flag all arrive as ints; flags here and in later
	 * methods, such as bPower, bHoriz and upDown, are ints rather than booleans.
	 */
	public static native boolean MainWndCreate( JNIDelegate jniDelegate, int iDown, int iRotation, int iStoredBuildVersion,
            int iScreenWidth, int iScreenHeight, int iDpiX, int iDpiY, int iIsTablet);
	public static native boolean SetBacklightPower( int iBacklight, int bPower );
	public static native boolean MainWndInit( int iSize, String szProductCPUID, String szDeviceID, String szDeviceName );
	public static native boolean MainWndEnableIR( int iProduct  );
	public static native int MainWndRun( JNIDelegate jniDel );
	public static native void MainWndOrientationChange( int Degrees,
			int iMainWndSurfaceX, int iMainWndSurfaceY, int iMainWndSurfaceCX, int iMainWndSurfaceCY, int bHoriz, int Small  );
	public static native void MainWndRegisterSSID(int c0, int c1, String s, int secret, int index, int connected );
	public static native void MainWndOnGLContextCreated();
	public static native void MainWndOnGLContextLost();

	/**
	 * Takes the raw frame with its width, height and rotation, so callers must pass the dimensions
	 * matching pCamImage's layout.
	 */
	public static native boolean ProcessCameraImage( byte[] pCamImage, int picW, int picH, int iRotation, int iEncodeType  );
	public static native boolean ProcessAudioFrame( int iPreProcessed, short[] pSamples, int iBufSize, int iSampleRate, int iSoftwareAEC, int iDelay );

	public static native int  MainWndOnTouchDown1( int iX, int iY );
	public static native int  MainWndOnTouchDown2( int iX1, int iY1, int iX2, int iY2 );
	public static native int  MainWndOnTouchMove1( int iX, int iY );
	public static native int  MainWndOnTouchMove2( int iX1, int iY1, int iX2, int iY2 );
	public static native int  MainWndOnTouchUp( int iX, int iY );

	public static native void MainWndRegisterAppLink( String szValue );

	public static native int MainWndRenderFrame();
	public static native boolean MainWndWaitDestroy();
	public static native void MainWndStop();
	public static native void MainWndDestroy();
	public static native boolean MainWndHandleKey( int keyCode,  int upDown );
	public static native byte[] GetImageResource( int resourceValue );
	public static native void OnAppActive(  int isActive );
	public static native boolean MainWndRegisterBattery( int battery, int isCharging );
	/* Controller usage */
	public static native boolean CtlrListAddDef( String szName, String szPassword, int iFlags );
	public static native boolean CtlrListAddGeofence( String szID, int iTriggers, String label, double latitude, double longitude, float radius );
	public static native boolean CtlrListRemoveGeofence( String szID, int iTriggers );
	public static native boolean CtlrListReset();
	public static native boolean CtlrListRead();

	public static native String CtlrNameFromHash16( int HashInt );
	public static native String PushActionText( String szActions );
	public static native void SendControllerIcom( String szControllerId, String szDeviceId, String szAction );
	public static native String CtlrListGetGeofences();
	public static native void SendControllerBeaconListEvent( String szSystemId, String szDeviceId, String szBeaconList );
	public static native void SendControllerGeofenceEvent( String szControllerId, String szDeviceId, int iEventNumber, String szRequestId );
	public static native void SendControllerPushAction( String stringOne, String stringTwo, int majorMinorValue, String stringFour );
	public static native void SendControllerGPSCoordinates( String stringOne, String stringTwo, String stringThree );

	public static native void SetVoipActive( boolean isActive );
	public static native void System( String value );
	public static native void SetVoiceResources( String stringOne, String stringTwo, String stringThree );
	public static native int WaitConnectionRequest( String stringOne, byte[] nameBytes );
	public static native void HandleTextInputResult( int status, String inputStr, int requestId );
	public static native void SetDecoderConfig( int decoder, String config );
	public static native void MainWndStoreBuiltInImage( byte[] imgBuffer, int width, int height );
	public static native void MainWndSetDeviceInfo( String stringOne, String stringTwo, String stringThree, String stringFour );
	/**
	 * Called by RTSPServer.MainWndInit once per loaded profile with that profile's width and
	 * height, in profile order.
	 */
	public static native void MainWndRegisterCamRes( int horizRes, int vertRes );
	public static native void MainWndSetDirective( int event, String location, String page, String source );
	public static native void MainWndSetPushToken( String token );
	public static native int CalculateCheckSum( String value );
	public static native String CoreVersionString();

}
