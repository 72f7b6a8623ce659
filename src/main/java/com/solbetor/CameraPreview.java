/*
 * Shows the camera preview inside a ViewGroup and hands every preview frame to TSClientEngine.
 * surfaceCreated opens a camera and binds it to the SurfaceView's holder. surfaceChanged then
 * queues four NV21 frame buffers, sets the display orientation, applies parameters and starts the
 * preview. Each onPreviewFrame re-queues a buffer, follows display rotation through
 * SetCameraRotation and passes the frame with a rotation angle to ProcessCameraImage. Start, Stop,
 * ReleaseAll and surfaceDestroyed build and tear down the view, camera and encoder. Every
 * stopPreview call is guarded by the shared m_bPreviewRunning flag.
 */
package com.solbetor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solbetor.graphics.TSClientEngine;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback, Camera.PreviewCallback {
    SurfaceView mSurfaceView;

    SurfaceHolder mHolder;
    Camera mCamera;
    int m_iCameraID;
    /**
     * -1 matches no Surface.ROTATION_* value (0 to 3), so it marks that no rotation has been
     * recorded yet.
     */
    int m_iCameraRotation = -1;
    /**
     * Index of the next callback buffer that onPreviewFrame hands back to the camera; it cycles
     * from 0 to N_BUFFERS-1.
     */
    int m_iWptr;
    /**
     * Requested preview width and height in pixels; they size both the camera preview and each
     * frame buffer.
     */
    int m_iDX, m_iDY;
    boolean m_bPreviewRunning;

    int m_iEncodeType;
    /**
     * Selects the tablet rotation tables over the phone ones; it is only set in the constructor
     * and never cleared.
     */
    boolean m_bIsTablet;

    /**
     * Each buffer holds one NV21 frame; all N_BUFFERS are queued with the camera in
     * surfaceChanged.
     */
    byte[][] m_ImageBuffers;
    protected final int N_BUFFERS = 4;

    /**
     * Reset to 0 whenever the encoder is released.
     */
    int m_iFrameNo = 0;
    MediaCodec   m_pEncoder = null;
    ByteBuffer[] m_pEncoderInputBuffers  = null;
    ByteBuffer[] m_pEncoderOutputBuffers = null;
    /**
     * Asked to stop the camera when the engine rejects a frame.
     */
    GViewerActivity m_pViewer;

    CameraPreview( Context pC, int iDX, int iDY, GViewerActivity pV ) {
        super(pC);
        m_pViewer = pV;
		mSurfaceView = new SurfaceView(pC);
        addView(mSurfaceView);
        mSurfaceView.setVisibility(SurfaceView.VISIBLE);

        // Keeps the preview surface drawn above the window and above other media surfaces.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.setZOrderMediaOverlay(true);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		m_iDX = iDX;
		m_iDY = iDY;
        // treat as TABLET when the natural orientation is landscape (opposite of a phone)
		if (GConnectActivity.s_iPlatformType == 3) {m_bIsTablet = true;}
		if (GConnectActivity.s_iPlatformType == 1) {m_bIsTablet = true;}
		if (GConnectActivity.s_iPlatformType == 2) {m_bIsTablet = true;}
        // A landscape natural orientation shows as width > height at rotation 0 or 180, and as
        // width < height at 90 or 270, where the axes are swapped; e.g. an 800x1280 display
        // reported at ROTATION_90 marks a tablet.
        Display display = ((WindowManager)mSurfaceView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int iOrientation = display.getRotation();
        switch( iOrientation )
        {
            case Surface.ROTATION_0: if (display.getWidth() > display.getHeight()) {m_bIsTablet=true;} break;
            case Surface.ROTATION_180: if (display.getWidth() > display.getHeight()) {m_bIsTablet=true;} break;
            default:
                if (display.getWidth() < display.getHeight()) {m_bIsTablet=true;}
                break;
        }
        System.out.println("Default Rotation = "+iOrientation);
    }

    public void SetSize( int iDX, int iDY ) {
        m_iDX = iDX; m_iDY = iDY;
    }

    public void EncodeType( int iT ) {
        // Switching to a different type drops the current encoder so one can be built for the new
        // type; setting the same type keeps it.
        if (iT != m_iEncodeType) {
            if (m_pEncoder != null)
                m_pEncoder.release();
            m_pEncoder = null;
        }
        m_iEncodeType = iT;
    }

    public int CameraDX() {return m_iDX;}
    public int CameraDY() {return m_iDY;}
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        System.out.println("Got Surface Changed fmt "+format+" width "+w+" height "+h);
        // The w and h arguments are not used because sizes come from m_iDX and m_iDY, which lets
        // onLayout pass zeros. Without an open camera nothing can be configured.
        if (mCamera == null) { System.err.println("Camera is NULL"); return; }
        // A running preview and any encoder are torn down first so the preview restarts with the
        // new buffers and orientation.
        if (m_bPreviewRunning) {
            if (m_pEncoder != null) {
                m_pEncoder.stop();
                m_pEncoder.release();
                m_pEncoder = null;
                m_iFrameNo = 0;
            }
            mCamera.stopPreview();
            m_bPreviewRunning = false;
            requestLayout();
        }
        Display display = ((WindowManager)mSurfaceView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        m_iCameraRotation = display.getRotation();
        m_ImageBuffers = new byte[N_BUFFERS][];
        // NV21 uses 12 bits per pixel, so a 640x480 frame needs 640*480*3/2 = 460800 bytes. Each
        // of the four buffers is queued for setPreviewCallbackWithBuffer.
        int iImgSize = ((m_iDX*m_iDY*3)/2);
        for( int i=0; i<N_BUFFERS; i++ ) {
            m_ImageBuffers[i] = new byte[iImgSize];
            mCamera.addCallbackBuffer(m_ImageBuffers[i]);
        }
        // Buffers come back in the order they were queued, so re-queueing restarts at the first
        // one.
        m_iWptr=0;

        int camAngle = 0;
		// When IsTPx() is true the mounting angle stays 0, so the 180-degree flip below is
		// skipped.
		if (!GConnectActivity.IsTPx()) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(m_iCameraID, info);
			camAngle = info.orientation;
		}

    	// Tablet: quarter turns of the display map to the opposite direction, e.g. ROTATION_90
    	// gives 270 degrees.
    	if (m_bIsTablet) {
    		switch( m_iCameraRotation ) {
    			case Surface.ROTATION_0: mCamera.setDisplayOrientation(0); break;
    			case Surface.ROTATION_90: mCamera.setDisplayOrientation(270); break;
    			case Surface.ROTATION_180: mCamera.setDisplayOrientation(180); break;
    			case Surface.ROTATION_270: mCamera.setDisplayOrientation(90); break;
    		}
    	} else {
			// Phone: ROTATION_90 keeps the default 0. ROTATION_0 gives 90, and a camera mounted at
			// 90 turns that into (90+180)%360 = 270.
			int adjustedAngle = 0;
			switch( m_iCameraRotation ) {
				case Surface.ROTATION_0: adjustedAngle = 90; break;
				case Surface.ROTATION_180: adjustedAngle = 270; break;
				case Surface.ROTATION_270: adjustedAngle = 180; break;
			}

			// we need to adjust for the front facing camera
			if( camAngle==90 ){
				adjustedAngle += 180;
				adjustedAngle = adjustedAngle % 360;
			}
			mCamera.setDisplayOrientation(adjustedAngle);
    	}

        // Parameters are applied before the callback and the preview start, so the preview runs
        // with the size and NV21 format the buffers were sized for.
        InitCameraParameters(mCamera);
		mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.startPreview();
        m_bPreviewRunning = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        try {
            // With a camera already open, only the new holder and the parameters are applied
            // again.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(mHolder);
                InitCameraParameters(mCamera);
                System.out.println("Already got a camera!");
                return;
            }
            // Defaults to the last camera. With more than one camera, the loop keeps the
            // highest-numbered front-facing one, e.g. back camera 0 and front camera 1 pick 1.
            int id = Camera.getNumberOfCameras()-1; // start at end
            if (Camera.getNumberOfCameras() > 1) {
                for( int i=0; i<Camera.getNumberOfCameras(); i++ ) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        id = i;
                }
            }
            // m_iCameraID is read again later for the mounting angle. If opening or binding
            // throws, the error is only printed and mCamera may stay null, which surfaceChanged
            // and onPreviewFrame check.
            m_iCameraID = id;
            mCamera = Camera.open(id);
            mCamera.setPreviewDisplay(mHolder);
        } catch( Exception ex ) { System.out.println("ERROR: Can get a camera"); }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        // Because the CameraDevice object is not a shared resource, it's very
        // important to release it when the activity is paused.
        System.err.printf("Camera:Got surfaceDestroyed");
        // The encoder is released first, then the camera, whose preview is stopped only if it is
        // running.
        if (m_pEncoder != null) {
            m_pEncoder.stop();
            m_pEncoder.release();
            m_pEncoder = null;
            m_iFrameNo = 0;
        }
        if (mCamera != null) {
            if (m_bPreviewRunning)  {
                mCamera.stopPreview();
            }
            m_bPreviewRunning = false;
            mCamera.release();
            mCamera = null;
        }
        // A null view makes onLayout skip its work and makes Start build a new SurfaceView.
        mSurfaceView = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mSurfaceView == null) return;


        // A layout change reruns surfaceChanged, which restarts the preview with the current
        // orientation and fresh buffers; the zero arguments are ignored there.
        if (changed) surfaceChanged( mHolder, 0, 0, 0 );

        final int width = r - l;
        final int height = b - t;

        // The surface view fills the whole ViewGroup.
        mSurfaceView.layout(0, 0, width, height);
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCamera == null) return;
        // Buffers are handed back in the round-robin order they were queued, wrapping from 3 to 0,
        // so all four keep circulating.
        mCamera.addCallbackBuffer(m_ImageBuffers[m_iWptr]);
        m_iWptr++;
        if (m_iWptr >=N_BUFFERS) m_iWptr=0;

		int iQuarterRotation;
		// If the display rotation changed since the last frame, the preview is restarted with a
		// new orientation before the angle below is chosen.
		if (mSurfaceView != null) {
			Display display = ((WindowManager)mSurfaceView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			iQuarterRotation = display.getRotation();
			if (iQuarterRotation != m_iCameraRotation)
				SetCameraRotation(iQuarterRotation);
		}

		int camAngle = 0;

		// Tablet: the angle is the rotation in quarter turns times 90.
		if (m_bIsTablet) { // TABLET case
			switch( m_iCameraRotation ) {
				case Surface.ROTATION_0: camAngle = 0; break;
				case Surface.ROTATION_90: camAngle = 90; break;
				case Surface.ROTATION_180: camAngle = 180; break;
				case Surface.ROTATION_270: camAngle = 270; break;
			}
		} else { // PHONE case
			// Phone: ROTATION_0 gives 270, and a camera mounted at 90 adds 180, so (270+180)%360 =
			// 90.
			switch( m_iCameraRotation ) {
				case Surface.ROTATION_0: camAngle = 270; break;
				case Surface.ROTATION_90: camAngle = 0; break;
				case Surface.ROTATION_180: camAngle = 90; break;
				case Surface.ROTATION_270: camAngle = 180; break;
			}
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(m_iCameraID, info);
			// we need to adjust for the front facing camera
			if( info.orientation==90 ){
				camAngle += 180;
				camAngle = camAngle % 360;
			}

		}

		// A false return from the engine shuts the camera down through the viewer.
		if (!TSClientEngine.ProcessCameraImage(data,m_iDX,m_iDY,camAngle,m_iEncodeType)) {
	 		System.err.println("ProcessCameraImage returns FALSE, stopping camera");
	 		m_pViewer.RunCamera(false,null);
	 	}
	}

    public void Start( Context pC ) {
        System.out.printf("Camera:Start");
        // An existing view is reused: it is shown again, re-attached if it was removed, and the
        // preview is restarted if a camera is open and idle.
        if (mSurfaceView != null) {
            System.out.println("Surfview exists!");
            if (!m_bPreviewRunning) {
                mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                mSurfaceView.setZOrderOnTop(true);
                mSurfaceView.setZOrderMediaOverlay(true);
                if (mSurfaceView.getParent() == null) addView(mSurfaceView);
                if (mCamera != null) {
                    mCamera.startPreview();
                    m_bPreviewRunning = true;
                }
            }
            return;
        }
        // Otherwise a fresh SurfaceView is built; once its surface exists, the surfaceCreated
        // callback opens the camera.
        mSurfaceView = new SurfaceView(pC);
        mSurfaceView.setVisibility(SurfaceView.VISIBLE);

        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.setZOrderMediaOverlay(true);
        addView(mSurfaceView);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void Stop( ){
        // Unlike ReleaseAll, this tears down the encoder and the view even when no camera is open.
        if (mCamera != null) {
            if (m_bPreviewRunning) mCamera.stopPreview();
            m_bPreviewRunning = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        if (m_pEncoder != null ) {
            m_pEncoder.stop();
            m_pEncoder.release();
            m_pEncoder = null;
            m_iFrameNo = 0;
        }

        if (mSurfaceView != null) removeView(mSurfaceView);
        mSurfaceView = null;
    }

    public void SetCameraRotation( int iRot ) {
        // Does nothing when there is no camera, no view, or no change in rotation.
        if (mCamera                      == null)            return;
        if (iRot                         == m_iCameraRotation) return;
        if (mSurfaceView                 == null)            return;

        // The preview is stopped while the orientation changes and is restarted at the end.
        if (m_bPreviewRunning) mCamera.stopPreview();
        m_bPreviewRunning = false;

        m_iCameraRotation = iRot;


        if (m_bIsTablet) { // TABLET CASE...
            switch (m_iCameraRotation) {
                case Surface.ROTATION_0:   mCamera.setDisplayOrientation(0  ); break;
                case Surface.ROTATION_90:  mCamera.setDisplayOrientation(270); break;
                case Surface.ROTATION_180: mCamera.setDisplayOrientation(180); break;
                case Surface.ROTATION_270: mCamera.setDisplayOrientation(90 ); break;
            }
        } else { // PHONE CASE...
            // Phone: same table as surfaceChanged, e.g. ROTATION_180 gives 270, or (270+180)%360 =
            // 90 with a camera mounted at 90.
            int adjustedAngle = 0;
            switch (m_iCameraRotation) {
                case Surface.ROTATION_0:   adjustedAngle = 90;  break;
                case Surface.ROTATION_90:  adjustedAngle = 0;   break;
                case Surface.ROTATION_180: adjustedAngle = 270; break;
                case Surface.ROTATION_270: adjustedAngle = 180; break;
            }
            // As in surfaceChanged, a front camera mounted at 90 flips the result by 180.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(m_iCameraID, info);
            if( info.orientation==90 ){
                adjustedAngle += 180;
                adjustedAngle = adjustedAngle % 360;
            }
            mCamera.setDisplayOrientation(adjustedAngle);
        }

        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.startPreview();
        m_bPreviewRunning = true;
    }

    void InitCameraParameters( Camera c ) {
        Camera.Parameters params = c.getParameters();

        // Only on API 14 and up. Any lookup or call failure is swallowed so the remaining
        // parameters are still applied.
        if( (Build.VERSION.SDK_INT >= 14)) {
            try { // setRecordingHint is called through reflection
                Method pmsrme = params.getClass().getDeclaredMethod("setRecordingHint",
                        Boolean.class);
                if (pmsrme != null)
                    pmsrme.invoke(params, true);
            } catch (Exception ex) {
            }
        }

        // Size and NV21 format must match the m_iDX*m_iDY*3/2-byte buffers queued in
        // surfaceChanged.
        params.setPreviewSize( m_iDX, m_iDY );
        params.setPreviewFormat( ImageFormat.NV21 );

        // Only platform type 3 requests 30 frames per second; the others keep the camera's default
        // rate.
        if( GConnectActivity.s_iPlatformType == 3 ) {
            params.setPreviewFrameRate(30);
        }
        c.setParameters(params);
    }


    public void ReleaseAll() {
        // Returns at once when no camera is open, which leaves any encoder and the view in place;
        // otherwise it tears down like Stop.
        if (mCamera == null) return;
        if (m_bPreviewRunning) mCamera.stopPreview();
        m_bPreviewRunning = false;
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;

        if (m_pEncoder != null ) {
            m_pEncoder.stop();
            m_pEncoder.release();
            m_pEncoder = null;
            m_iFrameNo = 0;
        }

        if (mSurfaceView != null) removeView(mSurfaceView);
        mSurfaceView = null;
    }

    protected MediaCodec CreateEncoder( int iDX, int iDY, int iEncodeType ) {
        String sMimeType = null;
        // Type 2 maps to H.264 (video/avc) and type 3 to VP8. Any other type, or a failure to
        // create the codec, yields null.
        switch( iEncodeType ) {
            case 2: sMimeType = "video/avc"; break;
            case 3: sMimeType = "video/x-vnd.on2.vp8"; break;
            default: return null;
        }
        MediaCodec c = null;
        try {
            c = MediaCodec.createEncoderByType(sMimeType);
        } catch (Exception e) {
			return null;
		}
        if (c == null) return null;
        MediaFormat format = MediaFormat.createVideoFormat(sMimeType, iDX, iDY);

        mHolder.getSurface();
        // set some properties
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

        format.setInteger(MediaFormat.KEY_BIT_RATE, 384*1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        c.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The codec is started before its buffer arrays are cached, because MediaCodec hands out
        // those buffers only after start.
        c.start();
        m_pEncoderInputBuffers = c.getInputBuffers();
        m_pEncoderOutputBuffers = c.getOutputBuffers();

        return c;
    }

}
