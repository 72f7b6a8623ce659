package baseapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solbetor.GConnectActivity;

public class ThinClientActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);

		// Every activity created after the static setter is called installs the same process-wide
		// handler.
		if ( s_pExceptionHandler != null )
		{
			Thread.setDefaultUncaughtExceptionHandler( s_pExceptionHandler );
		}
		
		try
		{
			// The feature request must come before any content view is set. Subclasses therefore
			// have to call this onCreate before setContentView.
			requestWindowFeature( Window.FEATURE_NO_TITLE );
			decorView = getWindow().getDecorView();
			
			if( GConnectActivity.IsTPx() )
				setFullScreenMode();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	private View decorView = null;

	private static final int FULL_SCREEN_FLAGS =	View.SYSTEM_UI_FLAG_LAYOUT_STABLE
												  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
												  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												  | View.SYSTEM_UI_FLAG_FULLSCREEN
												  | View.SYSTEM_UI_FLAG_IMMERSIVE
												  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged(hasFocus);

		try
		{
			// The flags are reapplied whenever focus changes, because the system may clear them
			// when the system bars change visibility.
			if( GConnectActivity.IsTPx() )
				setFullScreenMode();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	public void setFullScreenMode()
	{
		try
		{
			// The hide flags are applied now, and again by the listener whenever the system UI
			// visibility changes, for example when the bars reappear.
			decorView.
			setOnSystemUiVisibilityChangeListener
			(
				new View.OnSystemUiVisibilityChangeListener()
				{
					@Override
					public void onSystemUiVisibilityChange( int visibility )
					{
						decorView.setSystemUiVisibility( FULL_SCREEN_FLAGS );
					}
				}
			);
			decorView.setSystemUiVisibility( FULL_SCREEN_FLAGS );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public static void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler p_pExceptionHandler)
	{
		s_pExceptionHandler = p_pExceptionHandler;
	}

	private static Thread.UncaughtExceptionHandler s_pExceptionHandler = null;

}
