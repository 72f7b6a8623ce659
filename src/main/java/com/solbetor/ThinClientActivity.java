/*
 * Base activity that removes the window title and, when IsTPx reports true, keeps the system UI in
 * full-screen mode. A handler registered through the static setter before onCreate becomes the
 * process-wide default for uncaught exceptions. Full screen is applied at creation and again on
 * every window focus change, and a listener reapplies it whenever the system changes UI
 * visibility. Exceptions in these steps are printed and swallowed so the activity keeps running.
 */
package com.solbetor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ThinClientActivity extends Activity {

    /**
     * Static, so one registration serves every instance created afterwards; the default handler is
     * only replaced when this is non-null.
     */
    private static Thread.UncaughtExceptionHandler s_pExceptionHandler;
    
    private View decorView = null;

    //--------------------------------------------------------------------------
    public static void setUncaughtExceptionHandler( Thread.UncaughtExceptionHandler pExceptionHandler )
    {
        s_pExceptionHandler = pExceptionHandler;
    }
    //--------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        if( null != s_pExceptionHandler )
        {
            Thread.setDefaultUncaughtExceptionHandler(s_pExceptionHandler);
        }
        
        try {
            // Window features must be requested before content is set, so subclasses should call
            // setContentView only after this onCreate returns.
            requestWindowFeature( Window.FEATURE_NO_TITLE );
            decorView = getWindow().getDecorView();
         
            if( GConnectActivity.IsTPx() )
            {
                setFullScreenMode();
            }
        }
          catch( Exception e )
        {
            e.printStackTrace();
        }
    }

     //--------------------------------------------------------------------------
     @Override     protected void onDestroy()     
     {
         super.onDestroy();
         
     }
     //--------------------------------------------------------------------------
     @Override
     public void onWindowFocusChanged(boolean hasFocus) 
     {
         super.onWindowFocusChanged(hasFocus);

        try {
         if( GConnectActivity.IsTPx() )

         {
            // Focus returning can bring the system bars back, so the flags are reapplied here.
            setFullScreenMode();
         }
     }
          catch( Exception e )
        {
            e.printStackTrace();
         }
     }
     
     public void setFullScreenMode()
     {
         // The visibility listener and setSystemUiVisibility exist only from API level 11, so
         // older devices keep the normal window.
         if (Build.VERSION.SDK_INT < 11 )
             return;
         
         try
         {
         // The flags are applied now, and again by the listener whenever the system reports a
         // visibility change.
         decorView.setOnSystemUiVisibilityChangeListener
                 (new View.OnSystemUiVisibilityChangeListener() 
             {
                 @Override
                 public void onSystemUiVisibilityChange(int visibility) 
                 {
                     // Re-apply immersive full screen whenever the system UI visibility changes.
                     decorView.setSystemUiVisibility( 0x02 | 0x04 | 0x100 | 0x200 | 0x400 | 0x800);
                 }
             });
         decorView.setSystemUiVisibility( 0x02 | 0x04 | 0x100 | 0x200 | 0x400 | 0x800);
         }
         catch( Exception e )
         {
         	e.printStackTrace();
         }
     }
     //--------------------------------------------------------------------------
 
}
