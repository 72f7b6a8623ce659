/*
 * Sets up an OpenGL ES 2 drawing surface whose renderer is built in the constructor and whose EGL
 * config is picked by the inner chooser. The client version and config chooser are set before
 * setRenderer, and the render mode only after it, as GLSurfaceView requires. Drawing starts on
 * demand and becomes continuous only when the renderer's startup call returns true. Pausing the
 * view also tells the renderer that its GL context is gone.
 */
package baseapp.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;

public class HLSurfaceView extends GLSurfaceView
{
	HLSurfaceRenderer m_pRenderer = null;
	public HLSurfaceView( final Context context )
	{
		super( context );
		
		setEGLContextClientVersion( 2 );

		m_pRenderer = new HLSurfaceRenderer( this, context );
		
		setEGLConfigChooser( new HLConfigChooser() );

		setRenderer( m_pRenderer );
		setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );

		if ( m_pRenderer.OnStartup() )
		{
			setRenderMode( GLSurfaceView.RENDERMODE_CONTINUOUSLY );
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if ( m_pRenderer != null )
		{
			// Runs after super.onPause has paused the GL thread.
			m_pRenderer.OnGLContextLost();
		}
	}

	public HLSurfaceRenderer getRenderer()
	{
		return m_pRenderer;
	}
	
	/**
	 * Picks a config with both a stencil and a depth buffer, preferring a larger red size and then
	 * a smaller alpha, except that platform type 1 takes a fixed index.
	 */
	public class HLConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		public HLConfigChooser()
		{
		}

		public javax.microedition.khronos.egl.EGLConfig chooseConfig( final EGL10 egl, final EGLDisplay display )
		{
			final int[] intPointer = new int[1];
			final int[] s_configAttribs = new int[]{
				EGL10.EGL_RENDERABLE_TYPE, 4,
				EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 1,
				EGL10.EGL_NONE };

			// The first call passes a null array only to learn how many configs match; the second
			// fills an array of that size.
			egl.eglChooseConfig( display, s_configAttribs, null, 0, intPointer );
			final int count = intPointer[0];
			if ( count <= 0 )
			{
				throw new RuntimeException( "No Matching Configs" );
			}

			final javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[count];
			egl.eglChooseConfig( display, s_configAttribs, configs, count, intPointer );
			final int nconfigs = intPointer[0];

			// On platform type 1 with at least six matches, index 5 is returned as is and the
			// scoring below is skipped.
			if ( com.solbetor.GConnectActivity.s_iPlatformType == 1 && nconfigs >= 6 )
			{
				return configs[5];
			}
			
			//Look for a config with the lowest stencil bits possible
			final int eglStencilBest = 256;
			final int eglAlphaBest = 256;
			int bestid = -1;
			int eglBPP = 0;
			// The 256 starting bounds sit above any real stencil or alpha size, so the first
			// qualifying config always wins.
			int eglAlpha = eglAlphaBest;
			int eglStencil = eglStencilBest;

			int[] intValue = new int[1];
			for ( int i = 0; i < nconfigs; i++ )
			{
				if ( egl.eglGetConfigAttrib( display, configs[i], EGL10.EGL_RED_SIZE, intValue ) )
				{
					final int bpp = intValue[0];

					if ( egl.eglGetConfigAttrib( display, configs[i], EGL10.EGL_ALPHA_SIZE, intValue ) )
					{
						final int alpha = intValue[0];
					
						if ( egl.eglGetConfigAttrib( display, configs[i], EGL10.EGL_DEPTH_SIZE, intValue ) )
						{
							final int depth = intValue[0];
							
							if ( egl.eglGetConfigAttrib( display, configs[i], EGL10.EGL_STENCIL_SIZE, intValue ) )
							{
								final int stencil = intValue[0];
								System.out.println( i + " BPP: " + bpp + " ALPHA: " + alpha + " STENC: " + stencil + "DEPTH: " + depth );

								// Example: A with red 5, alpha 0, stencil 8 is chosen and the
								// bound becomes 9; B with red 8, alpha 8, stencil 8 replaces it on
								// larger red; C with red 8, alpha 0, stencil 8 then replaces B on
								// smaller alpha at equal red.
								if ( stencil > 0 && stencil < eglStencil && depth > 0 )
								{
									// bpp holds the red channel size read above, not bits per
									// pixel.
									if ( ( bpp > eglBPP ) || ( ( alpha < eglAlpha ) && ( bpp >= eglBPP ) ) )
									{
										eglBPP = bpp;
										eglAlpha = alpha;
										//One above the found count, so later configs with equal stencil bits still qualify
										eglStencil = stencil + 1;
										bestid = i;
									}
								}
							}
						}
					}
				}
			}
			
			//If we couldn't find a stencil buffer, use the first one
			if ( bestid < 0 )
			{
				bestid = 0;
			}

			System.out.println( "=================================" + bestid );
			System.out.println( "Using Config idx " + bestid );
			System.out.println( "=================================" + bestid );
			return configs[bestid];
		}
	}
}
