/*
 * Shows the camera preview in a SurfaceView inside this ViewGroup and passes each NV21 preview
 * frame, with a rotation angle, to TSClientEngine.ProcessCameraImage. The surface callbacks drive
 * the camera's life. surfaceCreated opens the camera and binds it to the holder. surfaceChanged,
 * which onLayout also calls, allocates the callback buffers, sets the display orientation and
 * starts the preview. surfaceDestroyed, Stop and ReleaseAll release the camera. mCamera,
 * m_bPreviewRunning, m_iCameraRotation and m_bIsTablet are shared by every path, and m_bIsTablet
 * picks which rotation table is used. Each frame checks the display rotation again and restarts
 * the preview through SetCameraRotation when it has changed.
 */
package baseapp;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import baseapp.graphics.TSClientEngine;

import com.solbetor.GConnectActivity;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback, Camera.PreviewCallback 
{
	SurfaceView mSurfaceView; 
	SurfaceHolder mHolder; 
	Camera mCamera;
	int m_iCameraID;
	/**
	 * Last Surface.ROTATION_* value applied to the camera; -1 until surfaceChanged first records
	 * the display rotation.
	 */
	int m_iCameraRotation = -1;
	/**
	 * Chooses the tablet rotation tables over the phone ones in surfaceChanged, SetCameraRotation
	 * and onPreviewFrame; it is set only in the constructor.
	 */
	boolean m_bIsTablet;
	
	int m_iDX;
	int m_iDY;
	/**
	 * Passed to ProcessCameraImage with every frame.
	 */
	int m_iEncodeType;
	
	protected final int N_BUFFERS = 4;
	/**
	 * Ring of N_BUFFERS preview buffers handed to the camera; m_iWptr is the index of the next one
	 * to queue again.
	 */
	byte[][] m_ImageBuffers;
	int m_iWptr;
	
	int m_iFrameNo = 0;
	MediaCodec m_pEncoder = null;
 	ByteBuffer[] m_pEncoderInputBuffers = null;
    ByteBuffer[] m_pEncoderOutputBuffers = null;
    GViewerActivity m_pViewer;
    boolean m_bPreviewRunning;
	    
    CameraPreview(Context context, int iDX, int iDY, GViewerActivity pViewer) 
    {
    	super(context);

    	m_pViewer = pViewer;
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        mSurfaceView.setVisibility(SurfaceView.VISIBLE);
		mSurfaceView.setZOrderOnTop(true);
		mSurfaceView.setZOrderMediaOverlay(true);
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
    	m_iDX = iDX;
    	m_iDY = iDY;
    	
    	// Platform types 1, 2, 3 and 5 always get tablet handling; any other type depends on the
    	// display check below.
    	if (GConnectActivity.s_iPlatformType == 3) {
    		m_bIsTablet = true;
    	}
    	if (GConnectActivity.s_iPlatformType == 1) {
    		m_bIsTablet = true;
    	}
    	if (GConnectActivity.s_iPlatformType == 2) {
    		m_bIsTablet = true;
    	}
    	if (GConnectActivity.s_iPlatformType == 5) {
    		m_bIsTablet = true;
    	}

		WindowManager pWin = (WindowManager) mSurfaceView.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display pDisplay = pWin.getDefaultDisplay();
		int rot = pDisplay.getRotation();
		// At 0 or 180 degrees a wider-than-tall display is naturally landscape; at 90 or 270 the
		// axes are swapped, so taller-than-wide means the same. For example, 1280x800 at
		// ROTATION_0 is treated as a tablet.
		if ((rot == Surface.ROTATION_0) || (rot == Surface.ROTATION_180)) {
			if (pDisplay.getWidth() > pDisplay.getHeight()) {
				m_bIsTablet = true;
			}
		}
		else {
			if (pDisplay.getWidth() < pDisplay.getHeight()) {
				m_bIsTablet = true;
			}
		}
		System.out.println("Default Rotation = "+rot);
    }

    /**
     * A type different from the current one releases and nulls any existing encoder; passing the
     * same type keeps it.
     */
    public void EncodeType(int iType) 
    {
    	if (iType != m_iEncodeType) {
    		// change the encoder
    		if (m_pEncoder != null) {
    			m_pEncoder.release();
    		}
    		m_pEncoder = null;
	    }
    	m_iEncodeType = iType;
	}

	/**
	 * Also called from onLayout with zero arguments, which are only logged; returns early unless
	 * both the surface view and the camera exist.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		int rot = 0;
		
		System.out.println("Got Surface Changed fmt "+format+" width "+w+" height "+h);
        if (mSurfaceView == null) {
        	System.err.println("SurfaceView is NULL");
        	return;
        }
        if (mCamera == null) {
        	System.err.println("Camera is NULL");
        	return;
        }
        // A running preview and encoder are stopped first so that the buffers and orientation can
        // be rebuilt before the preview restarts.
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
        WindowManager pWin = (WindowManager) mSurfaceView.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display pDisplay = pWin.getDefaultDisplay();
		
		m_iCameraRotation = pDisplay.getRotation();
		
        m_ImageBuffers = new byte[N_BUFFERS][];  
        // NV21 uses 12 bits per pixel, so 640x480 needs 640*480*3/2 = 460800 bytes per buffer.
        int iMem = m_iDX*m_iDY*3/2;
        for (int i=0;i<N_BUFFERS;i++) {
            m_ImageBuffers[i] = new byte[iMem];
            // Fresh buffers are queued on every call and m_iWptr restarts at 0 to match.
            mCamera.addCallbackBuffer(m_ImageBuffers[i]);
        }
        m_iWptr = 0;
        
        int iOrientation;
        // On IsTPx devices the sensor orientation is treated as 0, so the 180-degree flip below
        // never applies.
        if (GConnectActivity.IsTPx()){
        	iOrientation = 0;
  		}
  		else {
  			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
  			Camera.getCameraInfo(m_iCameraID, cameraInfo);
  			iOrientation = cameraInfo.orientation;
  		}

        
        // Tablet display orientation is (360 - rotation degrees) % 360, e.g. ROTATION_90 gives
        // 270.
        if (m_bIsTablet) {
	        switch (m_iCameraRotation) {
	        case Surface.ROTATION_0:
	        	rot = 0;
				mCamera.setDisplayOrientation(0);
	        	break;
	        case Surface.ROTATION_90:
				mCamera.setDisplayOrientation(270);
				break;
	        case Surface.ROTATION_180:
				mCamera.setDisplayOrientation(180);
	        	break;
	        case Surface.ROTATION_270:
				mCamera.setDisplayOrientation(90);
				break;
	        }
        }
        else {
	        // Phone orientation is (90 - rotation degrees) mod 360; a sensor at 90 adds 180, so
	        // ROTATION_0 becomes 90 + 180 = 270.
	        switch (m_iCameraRotation) {
	        case Surface.ROTATION_0:
	        	rot = 90;
	        	break;
	        case Surface.ROTATION_90:
	        	rot = 0;
				break;
	        case Surface.ROTATION_180:
	        	rot = 270;
				break;
	        case Surface.ROTATION_270:
	        	rot = 180;
				break;

	        }
	        if (iOrientation == 90) {
	        	rot += 180;
	        	rot %= 360;
	        }
			mCamera.setDisplayOrientation(rot);
        }

        // Parameters are applied before the preview starts so that the preview size matches the
        // buffers allocated above.
        InitCameraParameters(mCamera);
        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.startPreview();
        m_bPreviewRunning = true;
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        try {
        	// When the camera is already open, it is only bound to the holder again and its
        	// parameters are reapplied.
        	if (mCamera != null) {
		    	mCamera.setPreviewDisplay(mHolder);
		    	InitCameraParameters(mCamera);
		    	System.out.println("Already got a camera!");
		    	return;
        	}

        	int id = 0;
        	int nCams = android.hardware.Camera.getNumberOfCameras();
        	// Starts from the last camera, and with several cameras the highest-indexed
        	// front-facing one wins; for example, two cameras with the front one at index 1 give
        	// id 1.
        	id = nCams-1;
        	if (nCams > 1) {
        		for (int i=0;i<nCams;i++) {
	        		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	        		Camera.getCameraInfo(i, cameraInfo);
	        		if (cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) id = i;
        		}
        	}
        	m_iCameraID = id;
        	mCamera = Camera.open(id);
        	mCamera.setPreviewDisplay(mHolder);
        } catch (Exception exception) {
        	// Any failure leaves mCamera null, after which surfaceChanged returns early.
        	System.out.println("ERROR: Can get a camera");
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        // Surface will be destroyed when we return, so stop the preview.
    	System.err.printf("Camera:Got surfaceDestroyed");
        if (m_pEncoder != null) {
        	m_pEncoder.stop();
	        m_pEncoder.release();
	        m_pEncoder = null;
	        m_iFrameNo = 0;
        }
        if (mCamera != null) {
            if (m_bPreviewRunning) {
                mCamera.stopPreview();
            }
            m_bPreviewRunning = false;
            mCamera.release();
            mCamera = null;
        }
        // Clearing the view makes onLayout do nothing and makes Start build a new SurfaceView.
        mSurfaceView = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {	    	
        if (mSurfaceView == null) return;
        // A layout change restarts the preview through surfaceChanged so that it picks up the
        // current display rotation; the surface view then fills the whole group.
        if (changed) {
    		surfaceChanged(mHolder, 0, 0, 0);    		
        }
        final int width = r - l;
        final int height = b - t;
            mSurfaceView.layout(0, 0, width, height);
    }
    
	public void onPreviewFrame(byte[] pData, Camera pCam) 
	{
		int iRot;
        if (mCamera == null) return;
        // hand the next buffer of the ring back to the camera
        mCamera.addCallbackBuffer(m_ImageBuffers[m_iWptr]);
        if (++m_iWptr >= N_BUFFERS) m_iWptr = 0;
		
		if (mSurfaceView != null) {
			WindowManager pWin = (WindowManager) mSurfaceView.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display pDisplay = pWin.getDefaultDisplay();
			
			iRot = pDisplay.getRotation();
			
			// When the display has turned since the last setup, the preview is reconfigured first,
			// so the angle below uses the new rotation.
			if (iRot != m_iCameraRotation) {	
				SetCameraRotation(iRot);
	        }
		}
		
		// This angle differs from the display orientation. Tablets use the rotation degrees
		// directly. Phones use (270 + degrees) % 360, plus 180 for a sensor at 90, so ROTATION_0
		// gives 270 + 180 = 450 % 360 = 90.
		int iRotAngle = 0;
		if (m_bIsTablet) {
			switch (m_iCameraRotation) {
			// Unknown rotation values fall through to the ROTATION_0 case, giving 0.
			default:
			case Surface.ROTATION_0: iRotAngle = 0; break;
			case Surface.ROTATION_90: iRotAngle = 90; break;
			case Surface.ROTATION_180: iRotAngle = 180; break;
			case Surface.ROTATION_270: iRotAngle = 270; break;
			}
		}
		else {
			switch (m_iCameraRotation) {
			default: iRotAngle = 0; break;
			case Surface.ROTATION_0: iRotAngle = 270; break;
			case Surface.ROTATION_90: iRotAngle = 0; break;
			case Surface.ROTATION_180: iRotAngle = 90; break;
			case Surface.ROTATION_270: iRotAngle = 180; break;
			}
	        Camera.CameraInfo pCamInfo = new Camera.CameraInfo();
	        // Reads the sensor orientation directly, without the IsTPx override used in
	        // surfaceChanged.
	        Camera.getCameraInfo(m_iCameraID, pCamInfo);
	        if (pCamInfo.orientation == 90) {
	        	iRotAngle += 180;
	        	iRotAngle %= 360;
	        }
		}

		// A false result makes the viewer stop the camera.
		if (!TSClientEngine.ProcessCameraImage(pData,m_iDX,m_iDY,iRotAngle,m_iEncodeType)) {
			System.err.println("ProcessCameraImage returns FALSE, stopping camera");
			m_pViewer.RunCamera(false, null);
		}
	}

	/**
	 * With an existing surface view, this only re-shows it, attaches it again if it has been
	 * detached, and restarts a stopped preview on an open camera. Otherwise it builds a new
	 * SurfaceView, and the camera is opened later in surfaceCreated.
	 */
	public void Start(Context pContext)
	{
		System.out.printf("Camera:Start");
		if (mSurfaceView != null) {
			System.out.println("Surfview exists!");
			if (m_bPreviewRunning == false) {
				mSurfaceView.setVisibility(SurfaceView.VISIBLE);
				mSurfaceView.setZOrderOnTop(true);
				mSurfaceView.setZOrderMediaOverlay(true);
				
				if (mSurfaceView.getParent() != this) {
					addView(mSurfaceView);
				}
				if (mCamera != null) {
					mCamera.startPreview();
					m_bPreviewRunning = true;
				}
			}
			return;
		}
        mSurfaceView = new SurfaceView(pContext);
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
	
	public void Stop()
	{
        if (mCamera != null) {
            if (m_bPreviewRunning) {
                mCamera.stopPreview();
            }
            m_bPreviewRunning = false;
            // Unhooks the preview callback before release so that no further frames reach
            // onPreviewFrame.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        if (m_pEncoder != null) {
        	m_pEncoder.stop();
	        m_pEncoder.release();
	        m_pEncoder = null;
	        m_iFrameNo = 0;
        }
        if (mSurfaceView != null) {
        	removeView(mSurfaceView);
        }
		// Nulling the view makes the next Start create a new surface.
		mSurfaceView = null;
	}

	public void SetCameraRotation(int iRot)
	{
        // Does nothing when there is no camera or surface, or when the rotation is unchanged.
        if (mCamera == null) return;
        if (iRot == m_iCameraRotation) return;
        if (mSurfaceView == null) return;
        
        if (m_bPreviewRunning) {
        	mCamera.stopPreview();
        }
    	m_bPreviewRunning = false;
    	
        m_iCameraRotation = iRot;

        // Same orientation tables as surfaceChanged.
        if (m_bIsTablet) {
            switch (m_iCameraRotation) {
            case Surface.ROTATION_0:
				mCamera.setDisplayOrientation(0);
            	break;
            case Surface.ROTATION_90:
				mCamera.setDisplayOrientation(270);
				break;
            case Surface.ROTATION_180:
				mCamera.setDisplayOrientation(180);
            	break;
            case Surface.ROTATION_270:
				mCamera.setDisplayOrientation(90);
				break;
            }
        }
        else {
            int rot = 0;
            switch (m_iCameraRotation) {
            case Surface.ROTATION_0: rot = 90; break;
            case Surface.ROTATION_90: rot = 0; break;
            case Surface.ROTATION_180: rot = 270; break;
            case Surface.ROTATION_270: rot = 180; break;
            }
            // As in surfaceChanged, a front sensor mounted at 90 flips the result by 180.
            Camera.CameraInfo pCamInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(m_iCameraID, pCamInfo);
            if (pCamInfo.orientation == 90) {
            	rot += 180;
            	rot %= 360;
            }
            mCamera.setDisplayOrientation(rot);
        }
        
        // The callback is registered again each time because the preview was stopped above.
        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.startPreview();
        m_bPreviewRunning = true;
	}
	
	void InitCameraParameters(Camera pCam) 
    {
		Camera.Parameters params = pCam.getParameters();

		// Platform type 4 gets an exposure compensation of 12, and type 3 gets a preview frame
		// rate of 30.
		if (GConnectActivity.s_iPlatformType == 4) {
			params.setExposureCompensation(12);
		}
		try {
        	// The recording hint is set through reflection, and any exception is ignored so the
        	// remaining parameters are still applied.
        	Method par = params.getClass().getDeclaredMethod("setRecordingHint", Boolean.class);
        	if (par != null) {
        		par.invoke(params,true);
        	}
		} catch (Exception e) {
		}
		// Must equal m_iDX by m_iDY, because the callback buffers are sized from these fields.
		params.setPreviewSize(m_iDX,m_iDY);
			
		params.setPreviewFormat(ImageFormat.NV21);
		if (GConnectActivity.s_iPlatformType == 3) {
			params.setPreviewFrameRate(30);
		}

		pCam.setParameters(params);
	}

	public void ReleaseAll()
	{
        // Returns early without a camera, leaving the encoder and the view untouched in that case,
        // unlike Stop.
        if (mCamera == null) return;
        if (m_bPreviewRunning) {
        	mCamera.stopPreview();
        }
    	m_bPreviewRunning = false;
    	
		mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
        
        if (m_pEncoder != null) {
        	m_pEncoder.stop();
	        m_pEncoder.release();
	        m_pEncoder = null;
	        m_iFrameNo = 0;
        }
        if (mSurfaceView != null) {
        	removeView(mSurfaceView);
        }
		mSurfaceView = null;
	}
	
	protected MediaCodec CreateEncoder(int dx, int dy, int encoderType)
	{
		String mimeType;
		MediaCodec pEnc = null;
		
		// Type 2 selects AVC and type 3 selects VP8; any other type, or a failure to create the
		// codec, yields null.
		switch (encoderType) {
		default: return null;
		case 2: mimeType = MediaFormat.MIMETYPE_VIDEO_AVC; break;
		case 3: mimeType = MediaFormat.MIMETYPE_VIDEO_VP8; break;
		}
		try {
			pEnc = MediaCodec.createEncoderByType(mimeType);
		}
		catch (Exception e) {
			return null;
		}		
		if (pEnc == null) {
			return null;
		}

		MediaFormat pFmt = MediaFormat.createVideoFormat(mimeType, dx, dy);
		Surface pSurf = mHolder.getSurface();
	
		// Configured for YUV420 planar input at 384000 bit/s and 15 fps, with a key frame every
		// second, then started. Its buffer arrays are cached in the fields.
		pFmt.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
		pFmt.setInteger(MediaFormat.KEY_BIT_RATE, 384000);
		pFmt.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
		pFmt.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		pEnc.configure(pFmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		pEnc.start();
		m_pEncoderInputBuffers = pEnc.getInputBuffers();
		m_pEncoderOutputBuffers = pEnc.getOutputBuffers();
		
		return pEnc;
	}

	public int CameraDX() { return m_iDX; }
	public int CameraDY() { return m_iDY; }
	/**
	 * Only stores the size; buffers and the preview size pick it up at the next surfaceChanged.
	 */
	public void SetSize(int iDX, int iDY) 
	{
		m_iDX = iDX;
		m_iDY = iDY;
	}
}
