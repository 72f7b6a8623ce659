/*
 * Loads the native engine library once when the class is first used, and exposes it to Java as
 * static native entry points. These cover startup, main window creation and teardown, local and
 * remote connections, discovery, rendering, touch and orientation notifications, and camera and
 * audio frames. The renderer calls MainWndRenderFrame on every drawn frame and reads its return
 * value as the render mode. It also reads the bit masks returned by the touch handlers. Every
 * member is static, so the native side holds all the state.
 */
package com.solbetor.graphics;

import android.util.Log;

import com.solbetor.CConnectionListener;
import com.solbetor.controller.JNIDelegate;

public class TSClientEngine
{
	/**
	 * Public window codes 0, 1 and 2, defined here for callers; none of them is read inside this
	 * class.
	 */
	public static final int MAINWND_CONNECTION_LOST = 0;
	public static final int MAINWND_EXIT_TO_LAUNCHER = 1;
	public static final int MAINWND_TERMINATE = 2;
	
    // Load the libraries
	static
	{
	    // The flag is set only after loadLibrary returns normally, so a library that cannot be
	    // loaded leaves it false and the loop tries again.
	    boolean	success = false;
	    
	    // The loop only ends after a successful load. Each failed attempt is logged instead of
	    // thrown and tried again after 100 ms.
	    while (!success)
	    {
		 	try
		 	{
		 		System.loadLibrary("TSClientEngine");
		 		success = true;
		 		Thread.sleep(100);
		 	}
		 	catch (Throwable e)
		 	{
		 		// Catching Throwable is what keeps this loop alive, because a failed library load
		 		// raises UnsatisfiedLinkError, which is an Error and not an Exception.
		 		Log.e("TSClientEngine","Failed to load: " + e.getMessage()); // Don't have to crash here
		 		if (!success)
		 		{
		 			try
		 			{
		 				// If the wait is interrupted, the interrupt is swallowed and the next load
		 				// attempt starts at once.
		 				Thread.sleep(100);
		 			}
		 			catch (InterruptedException ie)
		 			{
		 			}
		 		}
		 	}
	    }
	}
	
	// Global startup
	public static native int CalculateCheckSum(String base);
	public static native void SetLocalPath(String path);
	public static native String CoreVersionString();
	
	
	// Initialization
	public static native void SetDecoderConfig(int decoderconfig, String devicemodel);
	public static native boolean MainWndCreate(int instance, int dx, int dy, int flags, int ID, int build, int version, int cores);
	public static native void MainWndDestroy();
	public static native boolean MainWndWaitDestroy();
	
	
	// Read an image resource
	public static native byte [] GetImageResource(int index);
    public static native void SetProductID(int productID);	
    public static native void SetVoiceResources(String graphicspath, String language, String sapidir);
    public static native boolean SetBacklightPower(int lightonstate, int alwayson);
	
	
	// Local communications
	public static native boolean Send(byte data[],int pos,int dy,int length);
	public static native int Recv(byte data[],int pos,int dy);
	public static native boolean WaitReadState(int milliseconds);
	public static native void CloseConnection();	
	
	// Local connection establishment
	public static native boolean ConnectTo(CConnectionListener listener, String address, String port);
	public static native boolean IsConnected();

	// Incoming Local connect support
	public static synchronized native void BeginNetworkDiscovery(int port, int code);
	public static synchronized native void CancelNetworkDiscovery();
	public static synchronized native boolean CheckLocalDiscovery();
	public static synchronized native int NLocalDiscovery();
	public static synchronized native String LocalDiscoverySystem(int N);
	public static native boolean ConnectDiscoverySystem(int systemID);

	// Incoming Remote connect support
	public static native int WaitConnectionRequest(String myname,byte address[]);
	public static native boolean ConnectToAddress(CConnectionListener listener, byte addr[]);
	public static native boolean ConnectToSystemName(CConnectionListener listener, String systemname, int mode);
	public static native void CancelRemoteDiscovery();
	public static native void BeginRemoteDiscovery();
	public static native int QueryRemoteAvailability(String systemname);
    
	public static native int MainWndRun(JNIDelegate delegate);
	public static native void MainWndStop();
	
	// Notifications
	public static native void MainWndOnGLContextCreated();
	public static native void MainWndOnGLContextLost();

	/**
	 * HLSurfaceRenderer.onDrawFrame treats the result as a render mode: zero switches the view to
	 * render only on request, and any other value switches it to continuous rendering.
	 */
	public static native int MainWndRenderFrame();
	
	/**
	 * The renderer reads each touch result as a bit mask: bit 0 plays a press sound, and bit 1
	 * applies a volume taken from bits 8 to 14.
	 */
	public static native int MainWndOnTouchDown1(int x,int y);
	public static native int MainWndOnTouchDown2(int x1,int y1,int x2,int y2);
	public static native int MainWndOnTouchUp(int x,int y);
	public static native int MainWndOnTouchMove1(int x,int y);
	public static native int MainWndOnTouchMove2(int x1,int y1,int x2,int y2);
	public static native void MainWndOrientationChange(int orientation, int dx, int dy);

	// Audio/video codecs
	public static native boolean ProcessCameraImage(byte[] frame, int dx, int dy, int fps, int format);
	public static native boolean ProcessAudioFrame(int samplerate, short framedata[], int offset, int count, int milliseconds, int timestamp);

}
