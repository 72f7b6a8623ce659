/*
 * Shows a live camera preview with a centred frame image on top and hands each preview frame to a
 * QRProcessor. The constructor and Start build the SurfaceView whose holder callbacks drive the
 * camera. surfaceCreated opens a back-facing camera and picks a preview size. surfaceChanged sets
 * orientation, parameters and four callback buffers and starts the preview, while
 * surfaceDestroyed, Stop and ReleaseAll stop and release it. onPreviewFrame passes each NV21
 * frame, with the display rotation and sensor orientation, to the processor and then re-queues a
 * buffer; SetAttribs wraps this view in a RelativeLayout at a given position.
 */
package baseapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solbetor.GConnectActivity;

import java.util.List;

import variant.JavaResourceManager;

class QRScanner extends ViewGroup implements android.view.SurfaceHolder.Callback, Camera.PreviewCallback
{
	/**
	 * The camera is not opened here; registering this as the holder callback defers that to
	 * surfaceCreated once the surface exists, and the frame image is added after the surface view
	 * so it is the later child.
	 */
	QRScanner( Context p_pContext, GViewerActivity p_pViewer, QRProcessor p_pProcessor )
	{
		super( p_pContext );
		this.m_pViewer = p_pViewer;
		this.m_pProcessor = p_pProcessor;
		this.addView( mSurfaceView = new SurfaceView( p_pContext ) );
		mSurfaceView.setVisibility( SurfaceView.VISIBLE );
		mSurfaceView.setZOrderOnTop(true);
		mSurfaceView.setZOrderMediaOverlay( true );
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		m_pImageView = new ImageView( m_pViewer );
		int iQRScannerFrameId = JavaResourceManager.QRProcessorTargetImageId();
		m_pImageView.setImageResource( iQRScannerFrameId );
		addView( m_pImageView );
	}
	
	
	/**
	 * The stored position and size change on every call, but the layout params and wrapping
	 * RelativeLayout are built only on the first call, so later calls do not move or resize the
	 * view on screen.
	 */
	public void SetAttribs( Activity p_pActivity, int p_iSurfId, int p_iX, int p_iY, int p_iDX, int p_iDY )
	{
		m_iSurfId = p_iSurfId;
		m_iX = p_iX;
		m_iY = p_iY;
		m_iDX = p_iDX;
		m_iDY = p_iDY;
		
		if ( m_pLayoutParams == null )
		{
			m_pLayoutParams = new RelativeLayout.LayoutParams( p_iDX, p_iDY);
			m_pLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP);
			m_pLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			
			m_pLayoutParams.leftMargin = p_iX;
			m_pLayoutParams.topMargin = p_iY;
		}

		if ( m_pLayout == null )
		{
			m_pLayout = new RelativeLayout( p_pActivity.getApplicationContext() );
			m_pLayout.addView( this, m_pLayoutParams );
			
		}
		return;
	}
		
	@Override
	public void surfaceChanged( SurfaceHolder p_pHolder, int p_iFormat, int p_iWidth, int p_iHeight )
	{
		System.out.println("Got Surface Changed fmt " + p_iFormat + " width " + p_iWidth + " height " + p_iHeight);
		
		if ( mCamera == null )
		{
			System.err.println("Camera is NULL");
			return;
		}
		// A running preview is stopped first so the orientation, parameters and buffers below are
		// applied to a stopped camera.
		if (m_bPreviewRunning) 
		{
			mCamera.stopPreview();
			m_bPreviewRunning = false;
			requestLayout();
		}

		// Set the camera display orientation.
		WindowManager wm = (WindowManager) mSurfaceView.getContext().getSystemService( Context.WINDOW_SERVICE );
		int rotation = wm.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch ( rotation ) 
		{
		case Surface.ROTATION_0: 
			degrees = 0; 
			break;
		case Surface.ROTATION_90: 
			degrees = 90; 
			break;
		case Surface.ROTATION_180: 
			degrees = 180; 
			break;
		case Surface.ROTATION_270: 
			degrees = 270; 
			break;
		}
		// With a sensor orientation of 90, ROTATION_0 gives (90 - 0 + 360) % 360 = 90 and
		// ROTATION_90 gives 0; adding 360 keeps the value non-negative before the modulo.
		int result = (m_iSensorOrientation - degrees + 360) % 360;
		mCamera.setDisplayOrientation(result);

		InitCameraParameters( mCamera );
		
		m_ImageBuffers = new byte[ N_BUFFERS ][];
		// NV21 uses 12 bits per pixel, so each buffer holds width * height * 3 / 2 bytes; 1280x720
		// gives 1,382,400 bytes. All buffers are queued before the callback is set.
		int iBufLen = m_iDXPreview * m_iDYPreview * 3 / 2;
		for ( int i = 0; i < N_BUFFERS; ++i )
		{
			byte[] ba = new byte[ iBufLen ];
			m_ImageBuffers[ i ] = ba;
			mCamera.addCallbackBuffer( ba );
		}
		m_iWptr = 0;
		mCamera.setPreviewCallbackWithBuffer( this );

		mCamera.startPreview();
		m_bPreviewRunning = true;
	}

	@Override
	public void surfaceCreated( SurfaceHolder p_pHolder )
	{
		try 
		{
			// A camera kept from an earlier surface is only attached to the new holder and
			// reconfigured, without repeating the size search.
			if ( mCamera != null )
			{
				mCamera.setPreviewDisplay( mHolder );
				InitCameraParameters( mCamera );
				System.out.println("Already got a camera!");
				return;
			}

			// Starts from the highest index; with more than one camera the loop keeps the last
			// back-facing one in index order, and with one camera index 0 is used.
			int iCameraId = 0;
			int iNumCams = Camera.getNumberOfCameras();
			iCameraId = iNumCams - 1;
			if ( iNumCams > 1 )
			{
				for ( int i = 0; i < iNumCams; ++i )
				{
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
					{
						iCameraId = i;
					}
				}
			}
			if ( ( mCamera = Camera.open( iCameraId ) ) != null ) 
			{
				// The sensor orientation is read through the camera2 CameraManager, using the
				// legacy camera index as its id string.
				CameraManager pCamMgr = (CameraManager)GViewerActivity.g_pInstance.getSystemService( Context.CAMERA_SERVICE );
				CameraCharacteristics pCharac = pCamMgr.getCameraCharacteristics( Integer.toString( iCameraId ) );
				m_iSensorOrientation = pCharac.get( CameraCharacteristics.SENSOR_ORIENTATION );
				
				List<Camera.Size> psizes = mCamera.getParameters().getSupportedPreviewSizes();
				Camera.Size s = null;
				int iBestDistance = 0;
				for ( int i = 0; i < psizes.size(); ++i )
				{
					s = psizes.get( i );
					/* see how closely these dimensions match our target preview dims */
					int iThisScore = Math.abs( s.width - 1280 ) + Math.abs( s.height - 720 );
					// The first size seeds the best score and only a strictly lower score replaces
					// it, so ties keep the earlier size: 1920x1080 scores 640 + 360 = 1000,
					// 1280x960 scores 240, 1280x720 scores 0.
					if ( ( i == 0 ) || ( iThisScore < iBestDistance ) )
					{
						iBestDistance = iThisScore;
						m_iDXPreview = s.width;
						m_iDYPreview = s.height;
					}
				}

			}
			mCamera.setPreviewDisplay( mHolder );

		} catch (Exception e) 
		{
			// Failures are only logged; surfaceChanged returns early when mCamera is still null.
			System.out.println("ERROR: Can get a camera" );
		}
		;
	}
	
	@Override
	public void surfaceDestroyed( SurfaceHolder p_pHolder )
	{
		System.err.printf("Camera:Got surfaceDestroyed");
		// After this mSurfaceView is null, so the next Start builds a fresh surface view.
		if ( mCamera != null )
		{
			if (m_bPreviewRunning) 
			{
				mCamera.stopPreview();
			}
			m_bPreviewRunning = false;
			mCamera.release();
			mCamera = null;
		}
		mSurfaceView = null;
		
	}

	@Override
    protected void onLayout(boolean p_bChanged, int p_iLeft, int p_iTop, int p_iRight, int p_iBottom) 
    {
		final int width = p_iRight - p_iLeft;
        final int height = p_iBottom - p_iTop;
             
        if ( mSurfaceView != null )
        {
        	// Changed bounds restart the preview through surfaceChanged, which reapplies
        	// orientation and parameters and reallocates the buffers; its zero arguments are only
        	// logged.
        	if ( p_bChanged )
        	{
        		surfaceChanged( mHolder, 0, 0, 0 );
        	}
        	mSurfaceView.layout( 0, 0, width, height );
        }
        
        /*
         *  set position of FRAME image this represents the window  or selection
         *  rectangle for the viewfinder
         */
        int iCenterX = width / 2;
        int iCenterY = height / 2;
        // The frame is a square of 90% of the shorter side, centred: for 1080x1920, 1080 * 9 / 10
        // = 972 at (540 - 486, 960 - 486) = (54, 474).
        int iTargetDX = Math.min( width, height );
        iTargetDX = ( iTargetDX * 9 ) / 10;
        int iTargetOrgX = iCenterX - ( iTargetDX / 2 );
        int iTargetOrgY = iCenterY - ( iTargetDX / 2 );

        if ( m_pImageView != null )
        {
        	m_pImageView.measure( iTargetDX, iTargetDX );
        	m_pImageView.layout( iTargetOrgX , iTargetOrgY, iTargetOrgX + iTargetDX, iTargetOrgY + iTargetDX ); 
        }
    }
	
	@Override
	public void onPreviewFrame( byte[] p_ImageBuffer, Camera p_pCamera ) 
	{
		if ( mCamera == null )
			return;
		
		if ( m_pProcessor != null )
		{
			WindowManager wm = (WindowManager) mSurfaceView.getContext().getSystemService( Context.WINDOW_SERVICE );
			int iDisplayRotation = wm.getDefaultDisplay().getRotation();
			m_pProcessor.ProcessImage( m_iSurfId, p_ImageBuffer, iDisplayRotation, m_iSensorOrientation, m_iDXPreview, m_iDYPreview );
		}
		// Buffers go back to the camera in fixed order through m_ImageBuffers, cycling indices 0,
		// 1, 2, 3, 0.
		mCamera.addCallbackBuffer( m_ImageBuffers[ m_iWptr ] );
		++m_iWptr;
		if ( m_iWptr >= N_BUFFERS )
			m_iWptr = 0;
	}

	/**
	 * With a surface view present, Start only re-shows it, re-adds it if detached and restarts a
	 * stopped preview; otherwise it rebuilds the surface view and holder, whose callback later
	 * opens the camera.
	 */
	public void Start( Context p_pContext )
	{
		System.out.printf("Camera:Start");
		if ( mSurfaceView != null )
		{
			System.out.println("Surfview exists!");
			if ( m_bPreviewRunning == false )
			{
				mSurfaceView.setVisibility( SurfaceView.VISIBLE );
				mSurfaceView.setZOrderOnTop(true);
				mSurfaceView.setZOrderMediaOverlay( true );
				if ( mSurfaceView.getParent() != this )
					this.addView( mSurfaceView );
				if ( mCamera != null )
				{
					mCamera.startPreview();
					m_bPreviewRunning = true;
				}	
			}
			return;
		}
		
		mSurfaceView = new SurfaceView( p_pContext );
		mSurfaceView.setVisibility( SurfaceView.VISIBLE );
		mSurfaceView.setZOrderOnTop(true);
		mSurfaceView.setZOrderMediaOverlay( true );
		addView( mSurfaceView );
		
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		

		if ( m_pImageView != null )
		{
			m_pImageView.setVisibility( ImageView.VISIBLE );
		}
		else
		{
			GViewerActivity pViewer = GViewerActivity.g_pInstance;
			m_pImageView = new ImageView( pViewer );
			int iQRScannerFrameId = JavaResourceManager.QRProcessorTargetImageId();
			m_pImageView.setImageResource( iQRScannerFrameId );
			addView( m_pImageView );
		}
		return;
	}
	/**
	 * Unlike ReleaseAll, Stop also removes the frame image and clears both view references, so the
	 * next Start recreates both.
	 */
	public void Stop()
	{
		if ( mCamera != null )
		{
			if (m_bPreviewRunning) 
			{
				mCamera.stopPreview();
			}
			m_bPreviewRunning = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		if ( mSurfaceView != null )
		{
			removeView( mSurfaceView );
		}
		if ( m_pImageView != null )
			removeView( m_pImageView );
		
		mSurfaceView = null;
		m_pImageView = null;		
	}
	
	/**
	 * Applies the size chosen in surfaceCreated and the NV21 format that the buffer size in
	 * surfaceChanged assumes; 30 fps is set only when the platform type equals 3.
	 */
	void InitCameraParameters( Camera p_pCamera )
	{
		Camera.Parameters parameters = p_pCamera.getParameters();
		parameters.setPreviewSize( m_iDXPreview, m_iDYPreview );
		int format = ImageFormat.NV21;
		parameters.setPreviewFormat( format );
		if ( GConnectActivity.s_iPlatformType == 3 )
		{
			parameters.setPreviewFrameRate(30);
		}
		p_pCamera.setParameters( parameters );
	}
	
	/**
	 * Keeps the frame image attached and does nothing when no camera is held.
	 */
	public void ReleaseAll()
	{
		if ( mCamera == null )
			return;
		if (m_bPreviewRunning) 
		{
			mCamera.stopPreview();
		}
		m_bPreviewRunning = false;
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;
		if ( mSurfaceView != null )
		{
			removeView( mSurfaceView );
		}
		mSurfaceView = null;
		return;
	}
	public int X()
	{
		return m_iX;
	}
	public int Y()
	{
		return m_iY;
	}
	public int DX()
	{
		return m_iDX;
	}
	public int DY()
	{
		return m_iDY;
	}
	
	public RelativeLayout Layout()
	{
		return m_pLayout;
	}
	
	RelativeLayout m_pLayout = null;
	RelativeLayout.LayoutParams m_pLayoutParams = null;
	SurfaceView mSurfaceView;
	Camera mCamera;
	SurfaceHolder mHolder;
	byte[][] m_ImageBuffers;
	boolean m_bPreviewRunning;
	/**
	 * Index of the next buffer onPreviewFrame hands back, from 0 to N_BUFFERS - 1.
	 */
	int m_iWptr;
	int m_iDXPreview;
	int m_iDYPreview;
	/**
	 * Degrees read in surfaceCreated, used for display orientation and passed with each frame.
	 */
	int m_iSensorOrientation;
	int m_iX;
	int m_iY;
	int m_iDX;
	int m_iDY;
	int m_iSurfId;
	ImageView m_pImageView;
	baseapp.QRProcessor m_pProcessor;
	baseapp.GViewerActivity m_pViewer;
	protected final int N_BUFFERS = 4;
}
