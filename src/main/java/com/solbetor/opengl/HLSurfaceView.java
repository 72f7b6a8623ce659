/*
 * Hosts an OpenGL ES 2.0 renderer and chooses its EGL framebuffer configuration. The constructor
 * sets the client version and config chooser before setRenderer, starts in on-demand rendering,
 * and switches to continuous rendering only if the renderer's startup succeeds. The nested chooser
 * keeps configs that have both stencil and depth bits, preferring more color bits and then less
 * alpha. onPause tells the renderer that its GL context is gone.
 */
package com.solbetor.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.solbetor.GConnectActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class HLSurfaceView extends GLSurfaceView
{
    /**
     * Created once in the constructor, then handed both to GLSurfaceView and to callers through
     * getRenderer.
     */
    HLSurfaceRenderer                m_pRenderer     = null;

    public HLSurfaceView(Context context )
    {
        super(context);
        // The client version and the config chooser must be set before setRenderer, because
        // GLSurfaceView rejects these setters once a renderer is attached.
        setEGLContextClientVersion( 2 );
        m_pRenderer = new HLSurfaceRenderer( this, context );
        setEGLConfigChooser( new HLConfigChooser() );
        setRenderer( m_pRenderer );
        // Starts in on-demand mode, so frames are drawn continuously only when OnStartup reports
        // success.
        setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
        if ( m_pRenderer.OnStartup() )
        {
            setRenderMode( GLSurfaceView.RENDERMODE_CONTINUOUSLY );
        }
    }

    public HLSurfaceRenderer getRenderer()
    {
        return m_pRenderer;
    }

    public class HLConfigChooser implements GLSurfaceView.EGLConfigChooser
    {

        @Override
        public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
        {
            int[] counts = new int[1];

            // OpenGL ES 2.0 renderable (bit 4), RGB565, at least one stencil bit
            int[] attrs = new int[] { EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 1, EGL10.EGL_NONE };
            // This first call passes a null array only to learn, in counts[0], how many configs
            // match the attribute list.
            egl.eglChooseConfig( display, attrs, null, 0, counts );

            if ( counts[0]<=0 )
            {
                // With no match, the exception propagates out of GLSurfaceView's config selection,
                // and no surface is created.
                throw new RuntimeException("No Matching Configs");
            }

            EGLConfig[] allconfigs = new EGLConfig[counts[0]];
            egl.eglChooseConfig( display, attrs, allconfigs, allconfigs.length, counts );

            int numconfigs = counts[0];

            // On platform type 1 with at least six matches, the sixth config in EGL's returned
            // order is used without inspecting its attributes.
            if ( GConnectActivity.s_iPlatformType==1 && numconfigs>=6)
            {
                return allconfigs[5];
            }

            int[] attr = new int[1];
            // best_size is an exclusive upper bound on stencil bits, and best_idx stays -1 until a
            // config passes. Starting at 256 lets any positive stencil size pass the first time.
            int best_size = 256;
            int best_idx = -1;
            int alpha_size = 256;

            int bppsize = 0;

            for ( int i = 0 ; i < numconfigs; i++ )
            {
                // A config whose attribute query fails is skipped rather than scored.
                if (  !egl.eglGetConfigAttrib( display, allconfigs[i], EGL10.EGL_RED_SIZE, attr ) )
                {
                    continue;
                }

                int grnsize = attr[0];
                if (  !egl.eglGetConfigAttrib( display, allconfigs[i], EGL10.EGL_ALPHA_SIZE, attr ) )
                {
                    continue;
                }
                int alpsize = attr[0];
                if (  !egl.eglGetConfigAttrib( display, allconfigs[i], EGL10.EGL_DEPTH_SIZE, attr ) )
                {
                    continue;
                }
                int depsize = attr[0];

                if (  !egl.eglGetConfigAttrib( display, allconfigs[i], EGL10.EGL_STENCIL_SIZE, attr ) )
                {
                    continue;
                }
                int idxsize = attr[0];

                System.out.println( i + " BPP: " + grnsize + " ALPHA: " + alpsize + " STENC: " + idxsize + "DEPTH: " + depsize );


                // After a config with stencil s is accepted, best_size becomes s+1, so later
                // configs need at most s stencil bits. For example, accepting 8 bits sets the
                // bound to 9: another 8-bit config can still pass, but a 16-bit one cannot.
                if ( idxsize<=0 || idxsize>=best_size )
                {
                    continue;
                }

                if ( depsize<=0 )
                {
                    continue;
                }
                // prefer more color bits, then less alpha at equal color bits
                if ( grnsize<=bppsize && ( alpsize >= alpha_size || grnsize < bppsize ) )
                {
                    // Trace: if the current best has red 8 and alpha 8, a red 8, alpha 0 config
                    // passes because its alpha is smaller, while a red 5 config is rejected.
                    continue;
                }

                // These values become the baseline that later configs must beat under the test
                // above.
                bppsize = grnsize;
                alpha_size = alpsize;

                best_size = idxsize+1;
                best_idx = i;

            }
            // If every config was filtered out, for example all with zero depth, the first EGL
            // match is used.
            if ( best_idx<0 )
            {
                best_idx = 0;
            }
            System.out.println( "=================================" + best_idx );
            System.out.println( "Using Config idx " + best_idx );
            System.out.println( "=================================" + best_idx );

            return allconfigs[best_idx];
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // super.onPause pauses the GL thread first, and only then is the renderer notified through
        // OnGLContextLost.
        if ( m_pRenderer != null )
            m_pRenderer.OnGLContextLost();
    }
}
