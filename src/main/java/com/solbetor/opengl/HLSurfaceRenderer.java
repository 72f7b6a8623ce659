/*
 * Drives an OpenGL ES surface by handing each frame to the native engine and forwarding touch
 * input to it. The constructor and onSurfaceChanged derive orientation from width against height,
 * and the latter also sends the orientation and size to the engine and saves changed metrics.
 * onDrawFrame either clears to black when rendering is disabled, or renders through the engine and
 * switches the view's render mode to match the engine's answer. The touch listener scales
 * coordinates, subtracts the viewer header height, and on TPx holds back touches that start near
 * an edge. Such a touch either becomes a screen-shift message or is replayed later as a plain
 * touch down. Orientation, size and the rendering flag are static, so they are shared by every
 * instance.
 */
package com.solbetor.opengl;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solbetor.GConnectActivity;
import com.solbetor.GViewerActivity;
import com.solbetor.Prefs;
import com.solbetor.codec.AndroidVideoDecoder;
import com.solbetor.communication.BackgroundConnectionService;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;
import com.solbetor.controller.ClientSession;
import com.solbetor.controller.ScreenManager;
import com.solbetor.graphics.TSClientEngine;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HLSurfaceRenderer implements GLSurfaceView.Renderer
{
    static Timer s_pTimer = new Timer("Surface Timer");
    /**
     * A single pending swipe timer shared by all instances; each held-back edge touch cancels the
     * previous timer and schedules a new one.
     */
    static Timer m_pSwipeTimer = null;
    protected static final int INVALID_POINTER = -1;
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    	
	private GLSurfaceView m_view;
	
	/**
	 * Bits in the result returned by the engine's touch handlers, tested after every touch event.
	 */
	private static final int MAINWND_PLAYSOUND = (1 << 0);
	private static final int MAINWND_SETVOLUME = (1 << 1);

	
	/**
	 * While false, frames only clear the screen; any touch down sets it back to true.
	 */
	public static boolean m_bEnableRendering = true;
	/**
	 * Starts at -1, which no engine mode matches, so the first rendered frame always sets a render
	 * mode on the view.
	 */
	public int m_iRenderMode = -1;
	
	// Projection matrices and frustrum
	public static float[] mModelMatrix = new float[16];
	public static float[] mProjectionMatrix = new float[16];
	public static float[] mViewMatrix = new float[16];
	
	/**
	 * Last surface size seen by onSurfaceChanged; on TPx it also serves as the right and bottom
	 * limit for edge swipe detection.
	 */
	public static int m_iDX = 0;
	public static int m_iDY = 0;
	public static int g_Orientation = ORIENTATION_LANDSCAPE;
	
	
	public HLSurfaceRenderer(HLSurfaceView view, Context context) 
	{		
		m_view = view;
		
		// Determine orientation
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Portrait unless the width is strictly greater, so a square display counts as portrait,
		// the same rule onSurfaceChanged applies.
		g_Orientation = ORIENTATION_PORTRAIT;
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) 
			g_Orientation = ORIENTATION_LANDSCAPE;
		view.setOnTouchListener(new TouchListener());
	};
	
	public GLSurfaceView		GetView() {return m_view;}

	public boolean OnStartup()
	{
		return true;
	}
	
	@Override
	public void onDrawFrame(GL10 vlunused) 
	{       
		// Command processing is started here on the GL thread at the first frame after the service
		// raises its startup flag; clearing the flag makes this happen once.
		if (BackgroundConnectionService.g_bServiceStartup)
		{
	    	HLCommunicationServer.instance().startCommandProcessing();
	    	BackgroundConnectionService.g_bServiceStartup = false;
		}

		// With rendering off, both buffers are cleared to black and the engine is not called, so
		// the frame counter does not advance either.
		if (m_bEnableRendering == false)
		{
	        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	        GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
			return;
		}
		
		// Take a frame number
		m_iFrameCounter++;

		// The engine reports whether continuous rendering is needed
		int mode = TSClientEngine.MainWndRenderFrame();
		// The view mode changes only when the engine's answer changes. For example, the answers 1,
		// 1, 0 switch to continuous rendering and reset the counter, then do nothing, then switch
		// to render on request.
		if (mode != m_iRenderMode)
		{
			if (mode == 0)
			{
				m_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);				
			}
			else
			{
				m_view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);				
				m_iFrameCounter = 0;
			}
			m_iRenderMode = mode;
		}
		
		if (GConnectActivity.s_iPlatformType == 3)
			GLES20.glFinish();
	};

	public void onSurfaceChanged(GL10 vlunused, int iDX, int iDY) 
	{
		// Saved before the recomputation so the change test below can compare the old and new
		// values.
		int oldOrientation = g_Orientation;
		
		if (iDX > iDY)
			g_Orientation = ORIENTATION_LANDSCAPE;
		else
			g_Orientation = ORIENTATION_PORTRAIT;

		// Notify engine
		TSClientEngine.MainWndOrientationChange(g_Orientation,iDX,iDY);
		
		// Make sure we continue to render
		m_view.requestRender();

		// Register the new metrics when the orientation or size has changed (not for TPx)
		if (oldOrientation != g_Orientation || m_iDX != iDX || m_iDY != iDY)
		{
			// Metrics are saved only when not on TPx and a viewer instance exists. The test
			// compares against m_iDX and m_iDY before they are overwritten below, so moving that
			// assignment above it would hide every size change.
			if (!GConnectActivity.IsTPx() && GViewerActivity.g_pInstance != null) 
			{
				Context context = GViewerActivity.g_pInstance.getApplicationContext();
				Prefs prefs = new Prefs();
				prefs.Read(context);
				prefs.RegisterMetrics(context, g_Orientation, iDX, iDY);
			}
		};
		
		// Save metrics
		m_iDX = iDX;
		m_iDY = iDY;
		
		// Force a render regardless
		m_view.requestRender();
	};

	public void	onSurfaceCreated(GL10 vlunused, EGLConfig config)
	{
		// Passes the new GL context to the engine; Android calls this at first creation and again
		// whenever the EGL context has been recreated.
		TSClientEngine.MainWndOnGLContextCreated();
	};
	
	public void OnInvalidate()
	{
	}
	
	/**
	 * Notifies the engine, then the client session if there is one, then the video decoder.
	 */
	public void OnGLContextLost()
	{
		// Notify the engine
		TSClientEngine.MainWndOnGLContextLost();
		
		// Notify the client session, so it can release it's management
  		ClientSession session = HLCommunicationServer.instance().getClientSession();
		if (session != null)
			session.OnGLContextLost();
		
		// Notify the video decoder
		AndroidVideoDecoder.OnGLContextLost();
	}
	
	public int GetOrientation() {return g_Orientation;}
	
	
	// Logging timer support
	private long m_lDebugTimer = 0;
	public void	StartDebugTimer()
	{
		m_lDebugTimer = System.currentTimeMillis();
	}
	/**
	 * Prints the message followed by the elapsed milliseconds, for example "draw 250" for a start
	 * at 1000 and an end at 1250. A zero start means no timer is running, and the reset makes each
	 * start pair with a single end.
	 */
	public void EndDebugTimer(String message)
	{
		if (m_lDebugTimer == 0) 
			return;
		long diff = System.currentTimeMillis() - m_lDebugTimer;
		String outmessage = message + " " + diff;
		System.out.println(outmessage);
		m_lDebugTimer = 0;
	}
	
	boolean m_bNotifyAnimationComplete = false;
	boolean m_bEnableAnimations = true;
	public void EnableAnimations() {m_bEnableAnimations = true;}
	public void DisableAnimations() {m_bEnableAnimations = false;}
	
	// Animation lock
	protected boolean m_bAnimationLock = false;
	// Swipe detection
	enum SWIPE_TRACKING_STATE {
		SWIPE_TRACKING_STATE_NONE,
		SWIPE_TRACKING_STATE_LEFT,
		SWIPE_TRACKING_STATE_RIGHT,
		SWIPE_TRACKING_STATE_TOP,
		SWIPE_TRACKING_STATE_BOTTOM,
	};
	protected SWIPE_TRACKING_STATE m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
	protected Point m_ptSwipeEntry = null;
	protected long	m_lSwipeEntry = 0;
	/**
	 * Swipe thresholds: a touch within 50 px of an edge starts tracking, the gesture must resolve
	 * within 200 ms, 100 px along its direction completes it, and more than 75 px across that
	 * direction abandons it.
	 */
	protected static final int SWIPE_EDGE_MARGIN = 50;
	protected static final int SWIPE_MAX_MOTION_TIME = 200;
	protected static final int SWIPE_MIN_EDGE_DIST = 100;
	protected static final int SWIPE_ORTHO_MAX = 75;
	
	public void ProcessSwipeDetection(SWIPE_TRACKING_STATE direction)
	{
		// Directions map to codes 0 to 3 as left, right, top, bottom; NONE returns without sending
		// anything.
		int code = -1;
		switch(direction)
		{
		case SWIPE_TRACKING_STATE_NONE: return;
		case SWIPE_TRACKING_STATE_LEFT: code = 0;break;
		case SWIPE_TRACKING_STATE_RIGHT: code = 1; break;
		case SWIPE_TRACKING_STATE_TOP: code = 2; break;
		case SWIPE_TRACKING_STATE_BOTTOM: code = 3; break;
		}
		
		// Screen shift message
		HLMessage message = new HLMessage((short)0, (short)20220);
		message.putInt(code);
		HLCommunicationServer.instance().sendMessage(message);
		
		// Reset
		m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
	};
	
	/**
	 * Runs on the Timer's own thread 65 ms after an edge touch down. If the gesture is still
	 * tracked, it sends the held-back touch at the entry point to the engine; either way it ends
	 * tracking.
	 */
	class SwipeTimerTask extends TimerTask
	{
	  public void run()
	  {
		  if (m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE)
		  {
			  // Click the background
			  int result = TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x,m_ptSwipeEntry.y - GViewerActivity.g_iHeaderSize);
			  if ((result & 0x01) != 0)  
				  HLCommunicationServer.instance().getClientSession().playPressSound();
		  };

		  // One shot
		  m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
	  }
	};
	
	
	// Multi touch tracking
	protected int m_PointerID0 = INVALID_POINTER;
	protected int m_PointerID1 = INVALID_POINTER;
	
	// Frame counter, reset when continuous rendering starts
	public int m_iFrameCounter = 0;

	public class TouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The pointer index comes from the pointer bits of the action; for ACTION_DOWN and
			// ACTION_MOVE those bits are zero, so x and y belong to pointer 0.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			int ptrOne = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			
			// Get raw touch points for the pointer that generated the action.
			int x = (int)event.getX(ptrOne);
			int y = (int)event.getY(ptrOne);
			
			// Handle scaling for high DPI/retina devices.
			if (GConnectActivity.s_iPlatformType == 3 && GConnectActivity.g_iDisplayFactor != 1000)
			{
				// The display factor is in thousandths, so a factor of 1500 maps x = 200 to 300.
				x = (x * GConnectActivity.g_iDisplayFactor)/1000;
				y = (y * GConnectActivity.g_iDisplayFactor)/1000;
			}

			int result = 0;
			
			if (m_view == null)
				return false;
			
			// Preset bounding region (for TPx)
			int bx = 0;
			int by = 0;
			// The bounds stay zero off TPx, which is harmless because only TPx runs the edge tests
			// that use them.
			if (GConnectActivity.IsTPx()) {bx = m_iDX;by = m_iDY;};
			
			switch (action)
			{
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				
				m_bEnableRendering = true;
				ScreenManager.EnsureScreenOn();
				if (GConnectActivity.IsTPx())
				{
					// The four tests run in order and a later match overwrites an earlier one; a
					// touch at (10, 10) sets LEFT and then TOP, so it is tracked as TOP.
					if (x < SWIPE_EDGE_MARGIN) {m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_LEFT;m_lSwipeEntry = System.currentTimeMillis();}
					if (x > bx - SWIPE_EDGE_MARGIN) {m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_RIGHT;m_lSwipeEntry = System.currentTimeMillis();}
					if (y < SWIPE_EDGE_MARGIN) {m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_TOP;m_lSwipeEntry = System.currentTimeMillis();}
					if (y > by - SWIPE_EDGE_MARGIN) {m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_BOTTOM;m_lSwipeEntry = System.currentTimeMillis();}
					if (m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE)
						m_ptSwipeEntry = new Point(x,y);
				}

				// Continue
				int index = event.getActionIndex();
				// A secondary pointer down records the second ID, and a first down records the ID
				// of pointer 0.
				if (action == MotionEvent.ACTION_POINTER_DOWN)
					m_PointerID1 = event.getPointerId(index);
				else
					m_PointerID0 = event.getPointerId(0);
				// A touch that is not near an edge goes straight to the engine: as two points when
				// a second pointer is registered and more than one is present, otherwise as one
				// point.
				if (m_eSwipeTrack == SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE)
				{
					if (m_PointerID1 != INVALID_POINTER)
					{
						// If this is true, two fingers are down
						if (event.getPointerCount() > 1)
						{
							int x1 = (int)event.getX(0);
							int y1 = (int)event.getY(0);

							// Handle scaling for high DPI/retina devices.
							if (GConnectActivity.s_iPlatformType == 3 && GConnectActivity.g_iDisplayFactor != 1000)
							{
								x1 = (x1 * GConnectActivity.g_iDisplayFactor)/1000;
								y1 = (y1 * GConnectActivity.g_iDisplayFactor)/1000;
							}

							// The first point is pointer index 0 and the second is the pointer
							// that caused this action.
							result = TSClientEngine.MainWndOnTouchDown2(x1,y1 - GViewerActivity.g_iHeaderSize,x,y - GViewerActivity.g_iHeaderSize);
						}
					}
					else
					{
						result = TSClientEngine.MainWndOnTouchDown1(x,y - GViewerActivity.g_iHeaderSize);
					}
				}
				else
				{
					// Cancel existing timer
					if (m_pSwipeTimer != null)
						m_pSwipeTimer.cancel();
					
					// Set the timer
					m_pSwipeTimer = new Timer();
					m_pSwipeTimer.schedule(new SwipeTimerTask(), 65);
				};
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				// If a tracked edge touch lifts, its held-back down is sent before the up, so the
				// engine sees both; the result bits of both calls are merged.
				int desc = 0;
				if (m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE)
					desc = TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x,m_ptSwipeEntry.y - GViewerActivity.g_iHeaderSize);
				
				m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;

				index = event.getActionIndex();
				// When the primary pointer lifts, the second one takes its place and the second
				// slot is cleared.
				if (event.getPointerId(index) == m_PointerID0)
				{
					m_PointerID0 = m_PointerID1;
					m_PointerID1 = INVALID_POINTER;
				}
				result = desc | TSClientEngine.MainWndOnTouchUp(x,y - GViewerActivity.g_iHeaderSize);
				break;

			case MotionEvent.ACTION_MOVE:
				
				if (m_PointerID1 != INVALID_POINTER)
				{
					// If this is true, two fingers are down
					if (event.getPointerCount() > 1)
					{
						int x2 = (int)event.getX(1);
						int y2 = (int)event.getY(1);
						
						// Handle scaling for high DPI/retina devices.
						if (GConnectActivity.s_iPlatformType == 3 && GConnectActivity.g_iDisplayFactor != 1000)
						{
							x2 = (x2 * GConnectActivity.g_iDisplayFactor)/1000;
							y2 = (y2 * GConnectActivity.g_iDisplayFactor)/1000;
						}
						
						TSClientEngine.MainWndOnTouchMove2(x, y - GViewerActivity.g_iHeaderSize,x2,y2 - GViewerActivity.g_iHeaderSize);
					}
				};

				if (GConnectActivity.IsTPx() && m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE) 
				{
					// Time has elapsed
					if (System.currentTimeMillis() - m_lSwipeEntry > SWIPE_MAX_MOTION_TIME) 
					{
						m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
						result = TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x,m_ptSwipeEntry.y - GViewerActivity.g_iHeaderSize);
					}
					
					// Check if there's been too much movement
					int dx = Math.abs(x - m_ptSwipeEntry.x);
					int dy = Math.abs(y - m_ptSwipeEntry.y);

					// Cancel the timed down if there's been too much significant movement
					if (dx > 32 || dy > 32)
					{
						if (m_pSwipeTimer != null)
						{
							m_pSwipeTimer.cancel();
							m_pSwipeTimer = null;
						}
					}
					
					switch(m_eSwipeTrack)
					{
					case	SWIPE_TRACKING_STATE_LEFT:
					case	SWIPE_TRACKING_STATE_RIGHT:
						// Example: an entry at (10, 300) moving to (130, 320) gives dy = 20 (not
						// over 75) and dx = 120 (over 100), so a LEFT swipe sends code 0. That
						// resets tracking, so later moves skip this block.
						if (dy > SWIPE_ORTHO_MAX) 
						{
							m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
							result = TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x,m_ptSwipeEntry.y - GViewerActivity.g_iHeaderSize);
						}
						else if (dx > SWIPE_MIN_EDGE_DIST)
							ProcessSwipeDetection(m_eSwipeTrack);
						break;
						
					case	SWIPE_TRACKING_STATE_TOP:
					case	SWIPE_TRACKING_STATE_BOTTOM:
						if (dx > SWIPE_ORTHO_MAX) 
						{
							m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
							result = TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x,m_ptSwipeEntry.y - GViewerActivity.g_iHeaderSize);
						}
						else if (dy > SWIPE_MIN_EDGE_DIST)
							ProcessSwipeDetection(m_eSwipeTrack);
						break;
					}
				}
				// Every move is also forwarded as a single-point move, including moves during
				// swipe tracking, and its bits are merged into the result.
				result |= TSClientEngine.MainWndOnTouchMove1(x,y - GViewerActivity.g_iHeaderSize);
				break;
			};

			// Play a UI sound
			if ((result & MAINWND_PLAYSOUND) != 0) 
				HLCommunicationServer.instance().getClientSession().playPressSound();
			
			// Set the volume for TPx
			if ((result & MAINWND_SETVOLUME) != 0)
			{
				// The volume sits in bits 8 to 14; for example, a result of 0x3202 has bit 1 set
				// and gives a volume of 0x32 = 50.
				int volume = (result >> 8) & 127;
				HLCommunicationServer.instance().getClientSession().getMediaPlayer().SetVolume(volume, 1);
			}
			
			// Request a render
			m_view.requestRender();
			return true;
		};
	};
	
	protected int m_iNContinuousRenderLock = 0;

	/**
	 * Requests a render so the change shows at once: a black clear when disabled, an engine frame
	 * when enabled.
	 */
	public void EnableRendering(boolean state) 
	{
		m_bEnableRendering = state;
		m_view.requestRender();
	};
	
}
