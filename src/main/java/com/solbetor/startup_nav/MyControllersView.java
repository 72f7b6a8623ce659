package com.solbetor.startup_nav;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetor.GConnectActivity;
import com.solbetor.Prefs;
import com.solbetor.R;
import com.solbetor.geometry.RectI;

//
// MyControllers View
//
public class MyControllersView extends ViewGroup implements View.OnClickListener, Animator.AnimatorListener
{
	/**
	 * Capacity of the m_pViews stack; slot 0 always holds the main entry view.
	 */
	private static final int		MAX_VIEWS					= 10;
	//
	// Activity we are currently in
	//
	MyControllersActivity			m_pActivity					= null;
	//
	// Display info
	//
	int								m_iDPI;
	//
	// Toolbar view (on top when it is there)
	//
	ToolBar 						m_pToolBar					= null;
	//
	// Our Views
	//
	ImageView						m_pImageView;
	PasswordConfigView				m_pPasswordView;
	MainEntryView 					m_pMain;
	/**
	 * m_iNViews counts filled slots; m_iActiveView is the view on screen and m_iTargetView the one
	 * the next layout slides to. Views above m_iActiveView are dropped only when an animation
	 * ends.
	 */
	StartupView []					m_pViews					= null;
	int								m_iNViews					= 0;
	int								m_iActiveView				= 0;
	int								m_iTargetView				= 0;
	//
	// Local preferences
	//
	Prefs							m_pPrefs					= null;
	
	/**
	 * Set after the first layout so the search timers start only once.
	 */
	boolean							m_bInit						= false;
	
	public MyControllersView ( Context pContext, MyControllersActivity pActivity )
	{
		super ( pContext );
		//
		// Stash
		//
		m_pActivity				= pActivity;
		//
		// Create our views
		//
		m_pViews				= new StartupView [ MAX_VIEWS ];
		m_iNViews				= 0;
		//
		// Create preferences
		//
		m_pPrefs				= new Prefs ( );
		// Read before any child is built, since the password screen is only created when the
		// stored app password is not empty.
		m_pPrefs.Read ( pContext );
		//
		// Calculate the average DPI, xdpi and ydpi should be the same for retna displays, if they differ we may not be able to rely on the value
		//
		WindowManager mgr = ( WindowManager ) pContext.getSystemService ( Context.WINDOW_SERVICE );
		DisplayMetrics disp	= new DisplayMetrics ( );
		//
		// Get our display metrics
		//
		mgr.getDefaultDisplay ( ).getMetrics ( disp );
		//
		// Get xdpi and ydpi
		//
		int iXDPI			= ( int )disp.xdpi;
		int iYDPI			= ( int )disp.ydpi;
		//
		// In a small number of cases xdpi and ydpi may be filled in with 0, in that case use density (logical density)
		//
		if ( iXDPI == 0 )
			iXDPI			= disp.densityDpi;
		if ( iYDPI == 0 )
			iYDPI			= disp.densityDpi;
		//
		// If we are way off on the xDPI and YDPI, it means they are filled in incorrectly so just use the logical density
		//
		if ( Math.abs ( iXDPI - iYDPI ) > ( iXDPI + iYDPI ) / 5 )
		{
			// Axes differing by more than a fifth of their sum are treated as unreliable: 400 and
			// 300 differ by 100, under 700 / 5 = 140, and average to 350; 400 and 200 differ by
			// 200, over 120, so densityDpi is used for both.
			iXDPI			= disp.densityDpi;
			iYDPI			= disp.densityDpi;
		}
		//
		// Average the two to account for any small absolute deltas
		//
		m_iDPI				= ( iXDPI + iYDPI ) / 2;
		//
		// Image view
		//
		switch ( GConnectActivity.s_iApplicationType )
		{
			// Types 2 and 4 get no image view; Layout skips the null.
			case 3:
			case 0:
				m_pImageView	= new ImageView ( pContext );
				m_pImageView.setScaleType ( ImageView.ScaleType.FIT_XY );
				m_pImageView.setImageResource ( R.drawable.butterfly_portrait );
				addView ( m_pImageView );
				break;
			case 1:
				m_pImageView	= new ImageView ( pContext );
				m_pImageView.setScaleType ( ImageView.ScaleType.FIT_XY );
				m_pImageView.setImageResource ( R.drawable.auriel );
				addView ( m_pImageView );
				break;
		}
		//
		// Append password or start up view depending on our state
		//
		if ( m_pPrefs.m_sAppPassword.isEmpty ( ) == false )
		{
			//
			// Create password screen
			//
			m_pPasswordView		= new PasswordConfigView ( pContext, this, PasswordConfigView.PASSWORD_CONFIG_CTX.PASSWORD_CONFIG_CTX_CHECK );

			addView ( m_pPasswordView );
		}
		//
		// Create our main screen view
		//
		m_pMain			= new MainEntryView ( pContext, this );
		
		addView ( m_pMain );
		//
		// Add to display list
		//
		m_pViews [ 0 ]	= m_pMain;
		//
		// If we have a password screen
		//
		if ( m_pPasswordView != null )
		{
			//
			// Transparent and off-screen for transitiom to main screen
			//
			m_pMain.setAlpha ( 0.0f );
			// Starts transparent and one screen height down; OnPasswordOK animates alpha to 1 and
			// translation to 0.
			m_pMain.setTranslationY ( disp.heightPixels );
		}
		m_iNViews		= 1;
		//
		// Create toolbar, owned by this view
		//
		m_pToolBar			= new ToolBar ( pContext, this );
		//
		// Become transparent
		//
		m_pToolBar.setAlpha ( 0.0f );
		//
		// Add to view
		//
		addView ( m_pToolBar );
		
		switch ( GConnectActivity.s_iApplicationType )
		{
			case 0:	
				setBackgroundColor ( Color.BLACK );
				break;
			case 1:	
				setBackgroundColor ( 0xFF658DB6 );
				break;
			case 2:
				setBackgroundColor ( Color.BLACK );
				break;
			
		}
	
		System.out.println ( "MyEntries View init" );
	}
	
	//
	// Event when back is pressed via the hardware key
	//
	boolean OnBackPressed ( )
	{
		//
		// If only the main view is displayed
		//
		if ( m_iNViews <= 1 )
			return ( false );
		//
		// Else tell the top level view to cancel
		//
		m_pViews [ m_iNViews - 1 ].OnCancel ( );
		//
		// Pop this view
		//
		PopView ( );
		//
		// We handled the event
		//
		return ( true );
	}
	
	/**
	 * Only the top of the stack is told; views below it were deactivated by PushView when they
	 * were covered.
	 */
	void OnPause ( )
	{
		m_pViews [ m_iNViews - 1 ].OnDeactivate ( );
	}
	
	void OnResume ( )
	{
		m_pViews [ m_iNViews - 1 ].OnActivate ( );
	}
	
	Prefs GetPrefs ( )
	{
		return ( m_pPrefs );
	}
	
	void WritePrefs ( )
	{
		m_pPrefs.Write ( m_pActivity.getApplicationContext ( ) );
	}
	
	MyControllersActivity GetActivity ( )
	{
		return ( m_pActivity );
	}
	
	public int SpacerSize ( )
	{
		// Both sizes are fractions of the averaged DPI: at 320 dpi the spacer is 32 pixels and a
		// button 64.
		return ( ( m_iDPI * 10 ) / 100 );
	}
	
	public int ButtonSize ( )
	{
		return ( ( m_iDPI * 20 ) / 100 );
	}

	public MyControllerCell AllocNewCell ( )
	{
		return ( m_pMain.AllocNewCell ( m_pActivity.getApplicationContext ( ), m_pPrefs ) );
	}
	
	public void DeleteCell ( MyControllerCell pCell )
	{
		m_pMain.DeleteCell ( pCell, m_pPrefs );
		//
		// Save
		//
		WritePrefs ( );
	}
	
	/**
	 * Does nothing without a password screen. The animation end lands in onAnimationEnd, which
	 * removes that screen once it reports Validated.
	 */
	public void OnPasswordOK ( )
	{
		if ( m_pPasswordView == null )
			return;
		
		ObjectAnimator animMain = ObjectAnimator.ofFloat ( m_pMain, "alpha", 1.0f );
		ObjectAnimator animPW	= ObjectAnimator.ofFloat ( m_pPasswordView, "alpha", 0.0f );
		ObjectAnimator animY	= ObjectAnimator.ofFloat ( m_pMain, "translationY", 0.0f );
		AnimatorSet set 		= new AnimatorSet ( );

		set.playTogether ( animMain, animPW, animY );
		set.setDuration ( 250 ) ;
		set.addListener ( this );
		set.start ( );
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec )
	{
		//
		// Size our parent
		//
		super.onMeasure ( widthMeasureSpec, heightMeasureSpec );
		//
		// Measure all of our guys
		//
		m_pToolBar.measure ( widthMeasureSpec, heightMeasureSpec );
		if ( m_pPasswordView != null )
			m_pPasswordView.measure ( widthMeasureSpec, heightMeasureSpec );
		for ( int i = 0; i < m_iNViews; i++ )
			m_pViews [ i ].measure ( widthMeasureSpec, heightMeasureSpec );
		//
		// Total size needed
		//
		setMeasuredDimension ( widthMeasureSpec, heightMeasureSpec );
	}
	
	//
	// layout the views
	//
	@Override
	protected void onLayout ( boolean changed, int l, int t, int r, int b )
	{
		RectI rc		= new RectI ( l, t, r - l + 1, b - t + 1 );
		
		RectI rcView	= new RectI ( rc );

		boolean bLandscape = rc.m_iDX > rc.m_iDY;
		//
		// Background
		//
		Layout ( m_pImageView, rc );
		//
		// Toolbar is placed on top and is fixed height
		//
		int iTBH;
		
		// Toolbar height is 130 % of ButtonSize in portrait and 110 % in landscape; at a
		// ButtonSize of 64 that is 83 and 70 pixels.
		if ( bLandscape == false )
			iTBH		= ( ( 130 * ButtonSize ( ) ) / 100 );
		else
			iTBH		= ( ( 110 * ButtonSize ( ) ) / 100 );
		
		RectI rcItem	= new RectI ( 0, 0, r, iTBH );
		Layout ( m_pToolBar, rcItem );
		//
		// Main view fills the rest
		//
		if ( m_pPasswordView != null )
			Layout ( m_pPasswordView, rc );
		// Views sit side by side one width apart; sliding them all by -m_iTargetView times the
		// width brings the target on screen, for example -2160 for target 2 at width 1080.
		for ( int i = 0; i < m_iNViews; i++ )
		{
			//
			// Get the default layout
			//
			RectI rcChild	= new RectI ( rcView );
			//
			// Translate for the view
			//
			rcChild.Translate ( i * rcView.m_iDX, 0 );
			//
			// If this is not the first view, break off the toolbar
			//
			if ( i > 0 )
				rcChild.BreakOffTop ( iTBH );
			//
			// Layout this view
			//
			Layout ( m_pViews [ i ], rcChild );
		}
		//
		// Animate if different view is targeted, or if the layout has changed
		//
		if ( m_iTargetView != m_iActiveView || changed == true )
		{
			// iExtra is 1 only when going from view 0 to 1 or back to view 0. Otherwise the view
			// animators are stored from slot 0 and replace the two toolbar animators, so the
			// toolbar moves only on those two transitions.
			int iExtra = 0;
			//
			// Remember the previously active view, the target becomes the active view
			//
			int iPrevView		= m_iActiveView;
			m_iActiveView		= m_iTargetView;
			//
			if ( ( m_iTargetView == 1 && iPrevView == 0 ) || m_iTargetView == 0 )
				iExtra++;

			ObjectAnimator animYT = null;
			ObjectAnimator animAT = null;
			ObjectAnimator [ ] arrAnim = new ObjectAnimator [ m_iNViews + 2 * iExtra ];
			//
			// Animate the toolbar in when leaving the first view, otherwise out of view
			//
			if ( m_iTargetView > 0 && iPrevView == 0 )
			{
				animAT = ObjectAnimator.ofFloat ( m_pToolBar, "alpha", 1.0f );
				animYT = ObjectAnimator.ofFloat ( m_pToolBar, "translationY", 0.0f );
			}
			else
			{
				animAT = ObjectAnimator.ofFloat ( m_pToolBar, "alpha", 0.0f );
				// Hides the toolbar by sliding it up by its own height as it fades.
				animYT = ObjectAnimator.ofFloat ( m_pToolBar, "translationY", -rcItem.m_iDY );
			}
			//
			// Calculate the translation of the full view
			//
			int iDX = -m_iTargetView * rcView.m_iDX;

			arrAnim [ 0 ] = animAT;
			arrAnim [ 1 ] = animYT;
			//
			// For all views
			//
			for ( int i = 0; i < m_iNViews; i++ )
				arrAnim [ i + 2 * iExtra ] = ObjectAnimator.ofFloat ( m_pViews [ i ], "translationX", iDX );
			//
			// Animate the layer views
			//
			AnimatorSet set = new AnimatorSet ( );

			set.playTogether ( arrAnim );
			set.setDuration ( 250 );
			set.addListener ( this );
			set.start ( );
		}
		//
		// If this is the first time 
		//
		if ( m_bInit == false )
		{
			//
			// Start the search timers
			//
			m_pMain.StartSearchTimers ( );
			
			m_bInit = true;
		}
	}

	//
	// Helpers
	//
	static public void Layout ( View pTarget, RectI rc )
	{
		if ( pTarget == null )
			return;

		pTarget.layout ( rc.m_iX, rc.m_iY, rc.m_iX + rc.m_iDX, rc.m_iY + rc.m_iDY );
	}
	
	
	static public void LayoutCenter ( TextView pTarget, RectI rc )
	{
		rc.CenterDownToX ( pTarget.getMeasuredWidth ( ) );
		
		rc.CenterDownToY ( pTarget.getMeasuredHeight ( ) );
		
		pTarget.layout ( rc.m_iX, rc.m_iY, rc.m_iX + rc.m_iDX, rc.m_iY + rc.m_iDY );

	}
	
	//
	// View events
	// -----------
	//
	@Override
	public void onClick ( View pView )
	{
		//
		// If this is a cancel event
		//
		if ( pView == m_pToolBar.GetBackButton ( ) )
		{
			//
			// Tell the top level view to cancel
			//
			m_pViews [ m_iNViews - 1 ].OnCancel ( );
			//
			// Pop this view
			//
			PopView ( );
		}
		//
		// If this is an OK event
		//
		if ( pView == m_pToolBar.GetNextButton ( ) )
		{
			//
			// Tell our view
			//
			if ( m_pViews [ m_iNViews - 1 ].OnOK ( ) == true )
			{
				//
				// Pop the view
				//
				PopView ( );
			}
		}
	}
	
	//
	// PUbic interface
	//
	public boolean HasPasswordScreen ( )
	{
		return ( m_pPasswordView != null );
	}
	
	/**
	 * Only sets the target; the slide runs in the next onLayout, which addView requests. A
	 * leftover view in the slot being filled is taken out of the layout first.
	 */
	public void PushView ( StartupView pView )
	{
		//
		// Tell the current view it is going inactive
		//
		m_pViews [ m_iNViews - 1 ].OnDeactivate ( );
		//
		// Note: This could leak memory, keep an eye on this
		//
		addView ( pView );
		//
		// If this view exists in the display list
		//
		if ( m_pViews [ m_iNViews ] != null )
		{
			//
			// Remove the view from the layout
			//
			removeView ( m_pViews [ m_iNViews ] );
		}
		//
		// Create the next view, let it create a toolbar layout
		//
		ToolBarContent pContent = pView.CreateToolBarView ( m_pActivity.getApplicationContext ( ) );
		//
		// Update toolbar
		//
		m_pToolBar.SetContentView ( pContent, 1 );
		//
		// Add to display list
		//
		m_pViews [ m_iNViews++ ]	= pView;
		//
		// Set the target view
		//
		m_iTargetView = m_iNViews - 1;
		
		System.out.println ( "Push View: now have " + m_iNViews );
	}
	
	/**
	 * Needs at least two views. m_iNViews is not reduced here; the popped view stays until
	 * onAnimationEnd trims everything above the active view.
	 */
	public void PopView ( )
	{
		//
		// This view is going away
		//
		m_pViews [ m_iNViews - 1 ].OnDismiss ( );
		m_pViews [ m_iNViews - 1 ].OnDeactivate ( );
		//
		// The previous view is now active
		//
		m_pViews [ m_iNViews - 2 ].OnActivate ( );
		//
		// Set the target view
		//
		m_iTargetView = m_iNViews - 2;
		//
		// Get display content for the target view
		//
		ToolBarContent pContent = m_pViews [ m_iTargetView ].CreateToolBarView ( m_pActivity.getApplicationContext ( ) );
		//
		// Update toolbar 
		//
		m_pToolBar.SetContentView ( pContent, -1 );
		//
		// Layup and animate
		//
		requestLayout ( );
		
		System.out.println ( "Pop View: now have " + ( m_iNViews - 1 ) );
	}
	
	//
	// Animation call backs
	// --------------------
	//
	@Override
	public void onAnimationCancel ( Animator arg0 )
	{
	}
	
	/**
	 * Runs after both the password fade and every slide, so OnPostCreate reaches the top view each
	 * time an animation set ends.
	 */
	@Override
	public void onAnimationEnd ( Animator arg0 )
	{
		//
		// When the password screen validates it translates off screen nad calls us
		//
		System.out.println ( "OnAnimationEnd active view = " + m_iActiveView + " nview " + m_iNViews );
		//
		// If this was a password screen validation, destroy and animate in top level view, and init
		//
		if ( m_pPasswordView != null && m_pPasswordView.Validated ( ) == true )
		{
			//
			// Destroy password screen
			//
			removeView ( m_pPasswordView );
			//
			// No longer needed
			//
			m_pPasswordView			= null;
			//
			// This will cause data to be down loaded and UI updated
			//
			m_pMain.OnActivate ( );
		}
		//
		// Make all views above the new top guy gone
		//
		while ( m_iActiveView < m_iNViews - 1 )
		{
			m_iNViews--;
			//
			// Remove from view
			//
			removeView ( m_pViews [ m_iNViews ] );
			//
			// Gone
			//
			m_pViews [ m_iNViews ] = null;
		}
		//
		// Make the new top guy active
		//
		m_pViews [ m_iNViews - 1 ].OnPostCreate ( );
		//
		// Just in case
		//
		requestLayout ( );
	}
	
	@Override
	public void onAnimationRepeat ( Animator arg0 )
	{	
	}
	
	@Override
	public void onAnimationStart ( Animator arg0 )
	{
	}
}
