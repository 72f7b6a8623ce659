/*
 * Connects a GLSurfaceView to TSClientEngine. It turns touches into engine touch calls, drives
 * frame drawing, and reports surface size, rotation and insets to the engine. TouchListener scales
 * coordinates by the display factor. On IsTPx devices it holds back touch downs near an edge so
 * edge swipes can become key events, then acts on the sound and volume bits the engine returns.
 * onDrawFrame asks the engine for a frame and switches the view between continuous and on-demand
 * mode to follow the engine. The surface callbacks keep the static size m_iDX/m_iDY and
 * g_Orientation current for the swipe edge test and OnOrientationChanged.
 */
package baseapp.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import baseapp.GViewerActivity;
import baseapp.Prefs;
import baseapp.controller.ScreenManager;
import baseapp.geometry.ElanInsets;
import baseapp.graphics.TSClientEngine;

import com.solbetor.GConnectActivity;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import variant.codec.AndroidVideoDecoder;

/**
 * Several fields are static, so all instances share the surface size, orientation and rendering
 * flag. The touch listener, the swipe timer task and the GL callbacks all read and write the same
 * swipe and render state.
 */
public class HLSurfaceRenderer implements GLSurfaceView.Renderer {

    private GLSurfaceView m_view;

    /**
     * Bit flags in the value returned by the engine's touch calls; onTouch tests each one after
     * its switch and reads extra fields from the higher bytes.
     */
    private static final int MAINWND_PLAYSOUND = 1;
    private static final int MAINWND_SETVOLUME = 2;
    private static final int MAINWND_SETSTREAMVOLUME = 4;

    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT  = 1;

    /**
     * Marks an empty pointer slot; Android pointer ids are never negative.
     */
    protected static final int INVALID_POINTER = -1;

    /**
     * Distances are in surface pixels after display-factor scaling. A touch down within 50 px of
     * an edge starts tracking. The finger must then move over 100 px away from that edge, drift no
     * more than 75 px sideways (110 on platform type 5), and do so before 200 ms pass.
     */
    protected static final int SWIPE_EDGE_MARGIN = 50;
    protected static final int SWIPE_MIN_EDGE_DIST = 100;
    protected static final int SWIPE_ORTHO_MAX_STD = 75;
    protected static final int SWIPE_ORTHO_MAX_HR40 = 110;
    protected static final int SWIPE_MAX_MOTION_TIME = 200;

    static Timer s_pTimer = new Timer("Surface Timer");
    /**
     * Static, so a new edge touch cancels any task still pending from the previous one before
     * replacing it.
     */
    static Timer m_pSwipeTimer = null;

    /**
     * Cleared through EnableRendering; every touch down sets it again, so touching the screen
     * resumes drawing.
     */
    public static boolean m_bEnableRendering = true;
    public static float[] mModelMatrix = new float[16];
    public static float[] mProjectionMatrix = new float[16];
    public static float[] mViewMatrix = new float[16];
    /**
     * Last surface size given to OnSurfaceSizeChanged. The swipe test uses it to find the right
     * and bottom edges, and OnOrientationChanged uses it to work out the trim.
     */
    public static int   m_iDX = 0;
    public static int   m_iDY = 0;

    // 0=Landscape, 1=Portrait
    public static int g_Orientation = 0;

    enum SWIPE_TRACKING_STATE
    {
        SWIPE_TRACKING_STATE_NONE,
        SWIPE_TRACKING_STATE_LEFT,
        SWIPE_TRACKING_STATE_RIGHT,
        SWIPE_TRACKING_STATE_TOP,
        SWIPE_TRACKING_STATE_BOTTOM,
    };

    /**
     * Render mode last applied to the view. -1 matches neither GLSurfaceView mode (0 or 1), so
     * setting it forces onDrawFrame to reapply the engine's mode.
     */
    public int  m_iRenderMode = -1;
    boolean     m_bNotifyAnimationComplete = false;
    boolean     m_bEnableAnimations = true;

    private long m_lDebugTimer = 0;

    protected boolean m_bAnimationLock = false;

    /**
     * Edge a possible swipe started from, with the point and time of its touch down; the touch
     * down is held back while this is not NONE.
     */
    protected SWIPE_TRACKING_STATE m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
    protected Point          m_ptSwipeEntry = null;
    protected long           m_lSwipeEntry  = 0;

    public int m_iFrameCounter = 0;

    /**
     * Ids of the first and second active pointers; a second finger is reported as a two-point
     * touch only while slot 1 is set.
     */
    protected int m_PointerID0 = INVALID_POINTER;
    protected int m_PointerID1 = INVALID_POINTER;

    /**
     * Set on platform type 4 when a surface is created. onDrawFrame then recreates engine GL state
     * on each frame until a frame has no GL error or more than 10 errors occur.
     */
    protected boolean m_bRestoreCTX = false;
    protected int     m_iRestoreErrorCount = 0;
    protected int     m_iNContinuousRenderLock = 0;
    protected int     m_iSwipeOrthoMax = SWIPE_ORTHO_MAX_STD;

    protected OrientationEventListener m_pOrientationListener = null;
    /**
     * Last display rotation seen by OnOrientationChanged; -1 makes the first call always go
     * through.
     */
    int                 m_iSurfaceOrientation = -1;

    /**
     * One slot per display rotation, indexed 0 to 3 for 0, 90, 180 and 270 degrees. A slot stays
     * null until insets arrive for that rotation.
     */
    ElanInsets[]        m_pInsets;

    // TouchListener() ..........................................................
    public class TouchListener implements View.OnTouchListener {
        /**
         * Returns false without acting only when there is no view; otherwise it consumes every
         * event and requests a render after the engine calls.
         */
        public boolean onTouch(View v, MotionEvent event) {

            // The factor is in thousandths: 1000 leaves coordinates unchanged, and 1500 maps a raw
            // x of 200 to 300, with integer division truncating.
            int factor = GConnectActivity.DisplayFactor();
            int iAction, maskedAction;
            int x1 = 0;
            int y1 = 0;

            maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
            // For pointer down and up this picks the finger that changed, so x0/y0 are its
            // position; ACTION_MOVE carries no index bits, so there it is 0.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

            // Scale coordinates by the display factor
            int x0 = (int) event.getX(pointerIndex);
            int y0 = (int) event.getY(pointerIndex);

            if(factor != 1000) {
                x0 = (x0 * (factor)) / 1000;
                y0 = (y0 * (factor)) / 1000;
            }

            iAction =0;

            boolean bHaveView = true;
            if(m_view == null){
                bHaveView = false;
            }
            if(bHaveView==true){
                switch ( maskedAction ) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN: {

                        System.out.println("TD " + x0 + "," + y0);

                        // Screen state is read before EnsureScreenOn. On platform type 4 this lets
                        // the touch that woke the screen be dropped before it reaches the engine
                        // or swipe tracking.
                        boolean bScreenOffOnEntry = ScreenManager.IsScreenOff();
                        HLSurfaceRenderer.m_bEnableRendering = true;
                        ScreenManager.EnsureScreenOn();

                        if(GConnectActivity.s_iPlatformType == 4 ) {
                            if(bScreenOffOnEntry == true) {
                                // Ignore the touch that turned the screen on
                                System.out.println("Skipping touch event, screen was OFF");
                                return true;
                            }
                        }

                        // Later edge tests overwrite earlier ones, so a corner touch takes the
                        // last match. On an 800x480 surface, a down at (10, 10) is tracked as TOP
                        // and one at (10, 470) as BOTTOM.
                        if(GConnectActivity.IsTPx() == true) {
                            if (x0 < SWIPE_EDGE_MARGIN) {
                                m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_LEFT;
                                m_lSwipeEntry = System.currentTimeMillis();
                            }
                            if (x0 > (m_iDX - SWIPE_EDGE_MARGIN)) {
                                m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_RIGHT;
                                m_lSwipeEntry = System.currentTimeMillis();
                            }
                            if (y0 < SWIPE_EDGE_MARGIN) {
                                m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_TOP;
                                m_lSwipeEntry = System.currentTimeMillis();
                            }
                            if (y0 > (m_iDY - SWIPE_EDGE_MARGIN)) {
                                m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_BOTTOM;
                                m_lSwipeEntry = System.currentTimeMillis();
                            }

                            if(m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE)
                                m_ptSwipeEntry = new Point(x0, y0);
                        }

                        // A second finger fills slot 1; a first finger takes the id at index 0.
                        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
                            m_PointerID1 = event.getPointerId(event.getActionIndex());
                        } else
                            m_PointerID0 = event.getPointerId(0);

                        // Only without swipe tracking is the touch down delivered at once. With a
                        // second pointer it goes as a two-point down pairing pointer 0 with the
                        // new finger; otherwise it goes as a single point.
                        if (m_eSwipeTrack == SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE) {
                            if (m_PointerID1 != INVALID_POINTER) {
                                // Get the 1st point and return both the points.
                                if (event.getPointerCount() > 1) {
                                    x1 = (int) event.getX(0);
                                    y1 = (int) event.getY(0);
                                    if (factor != 1000) {
                                        x1 = (x1 * (factor)) / 1000;
                                        y1 = (y1 * (factor)) / 1000;
                                    }
                                    iAction |= TSClientEngine.MainWndOnTouchDown2(x1, y1, x0, y0);
                                }
                            } else {
                                iAction |= TSClientEngine.MainWndOnTouchDown1(x0, y0);
                            }
                        } else {

                            // Swipe Detection: deliver the delayed touch down unless a swipe cancels it
                            if (m_pSwipeTimer != null)
                                m_pSwipeTimer.cancel();

                            // A fresh Timer each time, since a cancelled Timer cannot schedule
                            // again. After 65 ms SwipeTimerTask sends the held touch down unless a
                            // move has cancelled the timer first.
                            m_pSwipeTimer = new Timer();
                            m_pSwipeTimer.schedule(new SwipeTimerTask(), 65);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Two-finger positions go to the engine as a pair, in addition to the
                        // single-point move sent below.
                        if ((m_PointerID1 != INVALID_POINTER) && (event.getPointerCount() > 1)) {
                            x1 = (int) event.getX(1);
                            y1 = (int) event.getY(1);
                            if (factor != 1000) {
                                x1 = (x1 * (factor)) / 1000;
                                y1 = (y1 * (factor)) / 1000;
                            }
                            TSClientEngine.MainWndOnTouchMove2(x0, y0, x1, y1);
                        }

                        if(GConnectActivity.IsTPx() == true) {

                            if (m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE) {
                                // If tracking has lasted past 200 ms when a move arrives, it ends
                                // as a plain touch and the held touch down is sent at the entry
                                // point. The switch below has no case for NONE, so it then does
                                // nothing.
                                if (System.currentTimeMillis() - m_lSwipeEntry > SWIPE_MAX_MOTION_TIME) {
                                    m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
                                    iAction |= TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x, m_ptSwipeEntry.y);
                                }

                                // Measured from the entry point in scaled pixels, so the
                                // thresholds hold at any display factor.
                                int dx = Math.abs(x0 - m_ptSwipeEntry.x);
                                int dy = Math.abs(y0 - m_ptSwipeEntry.y);

                                // Moving more than 32 px in either axis stops the deferred touch
                                // down. It is then sent when tracking ends without a swipe: past
                                // the time or sideways limit, or on the up.
                                if (dx > 32 || dy > 32) {
                                    if (m_pSwipeTimer != null) {
                                        m_pSwipeTimer.cancel();
                                        m_pSwipeTimer = null;
                                    }
                                }

                                // Example for TOP at the standard limit: moving from (400, 10) to
                                // (430, 130) gives dx 30 and dy 120, so the swipe fires. Ending at
                                // (500, 60) gives dx 100, which aborts it into a touch down.
                                switch (m_eSwipeTrack) {
                                    case SWIPE_TRACKING_STATE_BOTTOM:
                                    case SWIPE_TRACKING_STATE_TOP:
                                        if (dx > m_iSwipeOrthoMax) {
                                            m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
                                            iAction |= TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x, m_ptSwipeEntry.y);
                                        }
                                        else if (dy > SWIPE_MIN_EDGE_DIST)
                                            ProcessSwipeDetection(m_eSwipeTrack);
                                        break;

                                    case SWIPE_TRACKING_STATE_LEFT:
                                    case SWIPE_TRACKING_STATE_RIGHT:
                                        if (dy > m_iSwipeOrthoMax) {
                                            m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
                                            iAction |= TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x, m_ptSwipeEntry.y);
                                        }
                                        else if (dx > SWIPE_MIN_EDGE_DIST)
                                            ProcessSwipeDetection(m_eSwipeTrack);
                                        break;
                                }
                            }
                        }

                        // Every move is also sent as a single-point move, swipe or not, and its
                        // flags are ORed with those of any held touch down.
                        iAction |=  TSClientEngine.MainWndOnTouchMove1(x0, y0) ;
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {

                        // A finger lifted while still tracking never became a swipe, so its held
                        // touch down is sent before the up.
                        if(m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE)
                            iAction |= TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x, m_ptSwipeEntry.y);

                        m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;

                        // When the primary finger lifts, the second finger takes its slot so later
                        // events follow the finger that remains.
                        if (event.getPointerId(event.getActionIndex()) == m_PointerID0) {
                            m_PointerID0 = m_PointerID1;
                            m_PointerID1 = INVALID_POINTER;
                        }

                        iAction |= TSClientEngine.MainWndOnTouchUp(x0, y0);
                        break;
                    }
                }

                // Flags from all engine calls in this event were ORed together, so one event can
                // both play a sound and change volume.
                if ((iAction & MAINWND_PLAYSOUND) != 0)
                    GViewerActivity.g_pSession.playPressSound();

                if ((iAction & MAINWND_SETVOLUME) != 0) {
                    // Volume sits in bits 8 to 14. For example, iAction 0x3203 plays the sound and
                    // sets volume 0x32, which is 50.
                    int  iVol = (iAction >> 8) & 0x7f;
                    GViewerActivity.g_pSession.getMediaPlayer().SetVolume(iVol, 1);
                }

                if ((iAction & MAINWND_SETSTREAMVOLUME) != 0) {
                    // Stream volume is a full byte in bits 8 to 15 and the stream index sits in
                    // bits 16 to 23, so iAction 0x030A04 sets stream 3 to volume 10.
                    int  iVol = (iAction >> 8) & 0xff;
                    int  iStream = (iAction >> 16) & 0xff;
                    GViewerActivity.g_pSession.getMediaPlayer().SetStreamVolume(iStream, iVol);
                }

                m_view.requestRender();
                return true;
            }

            return false;
        }
    };

    /**
     * Runs on the swipe timer's own thread. It sends the held touch down and ends tracking, so a
     * finger that has not moved over 32 px within 65 ms counts as a touch and cannot become a
     * swipe. Only the sound flag of the result is acted on.
     */
    class SwipeTimerTask extends TimerTask {
        public void run() {
            if(m_eSwipeTrack != SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE) {
                int iAction = TSClientEngine.MainWndOnTouchDown1(m_ptSwipeEntry.x, m_ptSwipeEntry.y);
                if( (iAction & MAINWND_PLAYSOUND) != 0)
                    GViewerActivity.g_pSession.playPressSound();
            }

            m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
        }
    }

    // HLSurfaceRenderer() ......................................................
    public HLSurfaceRenderer(HLSurfaceView view, Context context) {
        m_view = view;
        // Filled by OnSurfaceSizeChanged, one slot per display rotation.
        m_pInsets = new ElanInsets[4];

        // Just figure out the orientation here for now
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        // Assume we start in Portrait
        HLSurfaceRenderer.g_Orientation = 1;

        // A first guess from the display's shape; onSurfaceChanged sets it again once the surface
        // has a size.
        if(dm.widthPixels > dm.heightPixels) {
            HLSurfaceRenderer.g_Orientation = 0;
        }

        view.setOnTouchListener(new TouchListener());

        final HLSurfaceRenderer renderer = this;
        Prefs prefs = new Prefs();
        int sdkVersion = Build.VERSION.SDK_INT;

        // The listener is created only in full-screen mode on API level 28 or later. It reports
        // angles only after enable() is called on it, and OnOrientationChanged ignores the angle
        // it passes.
        if(prefs.getFullScreen(context) && (sdkVersion >= 28)) {
            m_pOrientationListener = new OrientationEventListener(context) {

                @Override
                public void onOrientationChanged(int orientation) {

                    renderer.OnOrientationChanged(orientation);

                }
            };
        }

        if(GConnectActivity.s_iPlatformType == 5)
            m_iSwipeOrthoMax = SWIPE_ORTHO_MAX_HR40;
    }

    // onDrawFrame() ............................................................
    @Override
    public void onDrawFrame(GL10 notused) {

        // With rendering off, the view drops to on-demand mode and the frame is cleared to black.
        // No engine frame is drawn until EnableRendering(true) or a touch down sets the flag and a
        // render is requested.
        if(!m_bEnableRendering) {
            System.out.println("Skipping Render");
            m_iRenderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
            m_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            return ;
        }

        // Deferred context creation for platform type 4 runs on every frame while the restore flag
        // is set. It resets m_iRenderMode so the engine's mode is applied again.
        if (m_bRestoreCTX == true) {
            TSClientEngine.MainWndOnGLContextCreated();
            m_iRenderMode = -1;
        }

        m_iFrameCounter++;
        // The engine draws the frame and returns the render mode it wants next; the view is
        // switched only when that differs from the last applied mode.
        int iRenderMode = TSClientEngine.MainWndRenderFrame();

        if(iRenderMode != m_iRenderMode) {
            if (iRenderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                m_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            } else {
                m_view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                m_iFrameCounter = 0;
            }

            m_iRenderMode = iRenderMode;
        }

        // Platform type 3 waits for all GL commands to complete on each frame.
        if(GConnectActivity.s_iPlatformType == 3 ) {
            GLES20.glFinish();
        }

        if(GConnectActivity.s_iPlatformType == 4 ) {

            // Errors matter only while restoring. Each failing frame calls MainWndOnGLContextLost,
            // so the next frame creates the context state again. The 11th error gives up and
            // clears the flag, and an error-free frame also clears it.
            int errcode = GLES20.glGetError();

            if(0 != errcode)
            {
                if(m_bRestoreCTX == true) {
                    System.err.println("glGetError() = " + errcode + " count " + m_iRestoreErrorCount);

                    m_iRestoreErrorCount++;

                    if(m_iRestoreErrorCount > 10) {
                        System.err.println("Give up: too many errors");
                        m_bRestoreCTX = false;
                        m_iRestoreErrorCount = 0;
                    } else {
                        TSClientEngine.MainWndOnGLContextLost();
                    }
                }
            } else
            if (m_bRestoreCTX == true) {
                System.err.println("Setting restore ctx to false, good to go");
                m_bRestoreCTX = false;
                m_iRestoreErrorCount = 0;
            }
        }
    }

    /**
     * Reacts to display rotation rather than the sensor angle passed in. It does nothing while the
     * rotation is unchanged or no GViewerActivity instance exists.
     */
    public void OnOrientationChanged(int orientation) {

        Activity watcher = GViewerActivity.g_pInstance;

        if(watcher == null)
            return;

        Context context = watcher.getApplicationContext();
        int surfaceOrientation = 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        surfaceOrientation = wm.getDefaultDisplay().getRotation();

        if( surfaceOrientation == m_iSurfaceOrientation)
            return;         // No Change

        m_iSurfaceOrientation = surfaceOrientation;
        int trimLeft = 0, trimRight = 0;
        int trimTop = 0, trimBot = 0;

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();

        display.getMetrics(dm);

        // Rotation value 1 is Surface.ROTATION_90. The surface width beyond the display width
        // becomes a right trim there and a left trim for other rotations; a 2340 px surface on a
        // 2200 px display gives a trim of 140.
        if(m_iSurfaceOrientation == 1)
            trimRight = m_iDX - dm.widthPixels;
        else
            trimLeft = m_iDX - dm.widthPixels;

        System.out.println("2)OnOrientation Change " + g_Orientation + " dx " + m_iDX + " dy " + m_iDY);
        // Sends the stored orientation and surface size rather than values from this call,
        // together with the trims.
        TSClientEngine.MainWndOrientationChange(g_Orientation, m_iDX, m_iDY, trimLeft, trimRight, trimTop, trimBot);

    }

    // onSurfaceChanged() .......................................................
    @Override
    public void onSurfaceChanged(GL10 glUnused, int w, int h) {
        // Get current orientation
        if( w > h  )
            g_Orientation  = ORIENTATION_LANDSCAPE;
        else
            g_Orientation = ORIENTATION_PORTRAIT;

        // In edge to edge mode the size and insets are passed in through OnSurfaceSizeChanged elsewhere.
        GViewerActivity g_base = GViewerActivity.g_pInstance;
        if(g_base != null && g_base.EdgeToEdgeMode()) {
            return;
        }

        // Null insets make OnSurfaceSizeChanged reuse any insets stored for the current rotation.
        OnSurfaceSizeChanged(w, h, null);
    }

    /**
     * Reports size, orientation and insets to the engine and records insets per rotation. It saves
     * metrics through Prefs when the size or orientation changed, then stores the new size.
     */
    public void OnSurfaceSizeChanged(int w, int h, ElanInsets insets) {
        // A square surface counts as landscape here but as portrait in onSurfaceChanged.
        int newOrientation = (h > w) ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;

        int left = 0, right = 0, top = 0, bottom = 0; // the surface insets, used for elGuRS to know where to draw surfview stuff.
        boolean insetting = false;

        GViewerActivity g_base = GViewerActivity.g_pInstance;

        if(g_base != null) {
            insetting = g_base.EdgeToEdgeMode();
            WindowManager windowManager = (WindowManager) g_base.getSystemService(Context.WINDOW_SERVICE);
            int rotationIndex = windowManager.getDefaultDisplay().getRotation();
            // Maps the Surface rotation constant to an index into m_pInsets; unknown values fall
            // back to 0.
            switch(rotationIndex) {
                case Surface.ROTATION_90:
                    rotationIndex = 1;
                    break;
                case Surface.ROTATION_180:
                    rotationIndex = 2;
                    break;
                case Surface.ROTATION_270:
                    rotationIndex = 3;
                    break;
                case Surface.ROTATION_0:
                default:
                    rotationIndex = 0;
                    break;
            }

            // Remember the insets per rotation, or reuse the ones stored for it
            if(insets != null) {
                m_pInsets[rotationIndex] = insets;
            } else {
                insets = m_pInsets[rotationIndex];
            }
        }

        // Insets reach the engine only in edge-to-edge mode, so otherwise it gets zero margins
        // even when insets are stored.
        if(insets != null && insetting) {
            left = insets.left;
            right = insets.right;
            top = insets.top;
            bottom = insets.bottom;
        }

        // Tell rendering engine about the orientation change
        System.out.println("1)OnOrientation Change " + newOrientation + " dx " + w + " dy " + h);
        TSClientEngine.MainWndOrientationChange(newOrientation, w, h, left, right, top, bottom);

        // Request a render
        m_view.requestRender();

        // Compared before the stored size is overwritten below, so metrics are saved only on a
        // real change, and never on IsTPx devices.
        if((newOrientation != g_Orientation) || (m_iDX != w) || (m_iDY != h)) {
            g_Orientation = newOrientation;

            if(GConnectActivity.IsTPx() == false) {
                if( g_base != null)  {
                    Prefs        prefs     = new Prefs();
                    prefs.Read(g_base);
                    prefs.RegisterMetrics(g_base, g_Orientation, w, h);
                }
            }
        }

        {
            // Stored after the comparison above; the swipe edge test and OnOrientationChanged read
            // these.
            m_iDX = w;
            m_iDY = h;
        }
        // Forces onDrawFrame to reapply the engine's render mode on the next frame.
        m_iRenderMode = -1;

        m_view.requestRender();
        return;
    }

    // onSurfaceCreated() .......................................................
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // On platform type 4, engine GL setup waits for onDrawFrame, which retries it until frames
        // run without GL errors. Other platforms set it up at once on the GL thread.
        if(GConnectActivity.s_iPlatformType == 4) {
            m_bRestoreCTX = true;
            m_iRestoreErrorCount = 0;
            m_iRenderMode = -1;
        } else
            TSClientEngine.MainWndOnGLContextCreated();
    }

    // OnGLContextLost() ........................................................
    public void OnGLContextLost() {
        TSClientEngine.MainWndOnGLContextLost();
        if(GViewerActivity.g_pSession != null)
            GViewerActivity.g_pSession.OnGLContextLost();
        // Clearing the cached mode makes the next frame reapply whichever mode the engine returns.
        m_iRenderMode = -1;
        AndroidVideoDecoder.OnGLContextLost();
    }

    // OnInvalidate() ...........................................................
    public void OnInvalidate() {
    }

    /**
     * Returns the insets stored for the current display rotation, or null if none have arrived for
     * it.
     */
    public ElanInsets GetInsets(Activity baseView) {
        WindowManager windowManager = (WindowManager) baseView.getSystemService(Context.WINDOW_SERVICE);
        int rotationIndex = windowManager.getDefaultDisplay().getRotation();
        switch(rotationIndex) {
            case Surface.ROTATION_90:
                rotationIndex = 1;
                break;
            case Surface.ROTATION_180:
                rotationIndex = 2;
                break;
            case Surface.ROTATION_270:
                rotationIndex = 3;
                break;
            case Surface.ROTATION_0:
            default:
                rotationIndex = 0;
                break;
        }

        return m_pInsets[rotationIndex];
    }

    // OnStartup() ..............................................................
    public boolean OnStartup() {
        return true;
    }

    // StartDebugTimer() ........................................................
    public void StartDebugTimer() {
        m_lDebugTimer = System.currentTimeMillis();
    }

    // EndDebugTimer() ..........................................................
    public void EndDebugTimer(String sMsg) {
        // Zero means no timer is running, so an end without a start logs nothing; each end resets
        // it.
        if(m_lDebugTimer == 0)
            return;

        long lCurrentTime = (long) System.currentTimeMillis();
        String sLogMsg  = sMsg + " " + (lCurrentTime - m_lDebugTimer);
        System.out.println(sLogMsg);
        m_lDebugTimer = 0;
    }

    // ProcessSwipeDetection() ..................................................
    public void ProcessSwipeDetection(SWIPE_TRACKING_STATE eEvent)
    {
        // Key codes 1000 to 1003 stand for left, right, top and bottom and are sent with 1 as the
        // second argument; NONE sends nothing.
        long lEvent = -1;

        switch(eEvent) {
            case SWIPE_TRACKING_STATE_LEFT:    lEvent = 1000; break;
            case SWIPE_TRACKING_STATE_RIGHT:   lEvent = 1001; break;
            case SWIPE_TRACKING_STATE_TOP:     lEvent = 1002; break;
            case SWIPE_TRACKING_STATE_BOTTOM:  lEvent = 1003; break;
            default: return;
        }

        TSClientEngine.MainWndHandleKey((int) lEvent, 1);
        // With tracking ended here, the finger's up no longer sends the held touch down, so a
        // swipe reaches the engine only as the key.
        m_eSwipeTrack = SWIPE_TRACKING_STATE.SWIPE_TRACKING_STATE_NONE;
    }
    // EnableRendering() ........................................................
    public void EnableRendering(boolean bEnable) {
        if(bEnable == false)
            System.out.println("Disabling Rendering");

        // Static, so it applies to every renderer. The render request lets onDrawFrame act on the
        // change at once, clearing to black when rendering is disabled.
        m_bEnableRendering = bEnable;
        m_view.requestRender();
    }

    // DisableAnimations() ......................................................
    public void DisableAnimations() {
        m_bEnableAnimations = false;
    }

    // EnableAnimations() .......................................................
    public void EnableAnimations() {

        m_bEnableAnimations = true;

    }

    // GetOrientation() .........................................................
    public int  GetOrientation() {
        // Reflects the last surface shape seen: 0 for landscape, 1 for portrait.
        return g_Orientation;
    }

    // GetView() ................................................................
    public GLSurfaceView  GetView() {
        return m_view;
    }

}
