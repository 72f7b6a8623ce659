package com.solbetor.startup_nav;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.solbetor.Prefs;
import com.solbetor.geometry.RectI;

/**
 * A ScrollView holding one MyControllersContent; the content's measured height, not the list's,
 * sets how far it can scroll.
 */
public class MyControllersListView extends ScrollView implements View.OnTouchListener
{
	// FIXME: Add touch handling for list -- needs to be separate so it does
	// not intercept moves in cells when not scrolling

	//
	// Content
	//
	MyControllersContent m_pContent = null;
	
	boolean m_bScrolling = false;
	int m_iCapY = 0;
	int m_iSlopY = 0;
	
	public MyControllersListView ( Context pContext, MyControllersView pMainScreen, MainEntryView pEntryView )
	{
		super ( pContext );
		//
		// Create content
		//
		m_pContent = new MyControllersContent ( pContext, pMainScreen, pEntryView );
		//
		// Add our content
		//
		addView ( m_pContent );
		//
		// Touch slop to differentiate between scrolling and clicking
		//
		m_iSlopY = ViewConfiguration.get ( pContext ).getScaledTouchSlop ( );
	}

	MyControllersContent Content ( )
	{
		return m_pContent;
	}

	MyControllerCell AllocNewCell ( Context ctx, MainEntryView pEntryView, Prefs prefs )
	{
		return m_pContent.AllocNewCell ( ctx, pEntryView, prefs );
	}

	void DeleteCell ( MyControllerCell cell, Prefs prefs )
	{
		m_pContent.DeleteCell ( cell, prefs );
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec )
	{
		//
		// Measure the scroll view
		//
		super.onMeasure ( widthMeasureSpec, heightMeasureSpec );
		//
		// Content is actual size
		//
		m_pContent.measure ( widthMeasureSpec, heightMeasureSpec );
		//
		// We have the size we were given
		//
		setMeasuredDimension ( widthMeasureSpec, heightMeasureSpec );
	}
	
	/**
	 * The content is placed at its full measured height from the top, after the ScrollView's own
	 * layout, so this placement is the one that stands.
	 */
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b )
	{
		//
		// Layup the scrollview
		//
		super.onLayout ( changed, l, t, r, b );
		//
		// Layout content
		//
		RectI rcContent = new RectI ( 0, 0, r - l + 1, m_pContent.getMeasuredHeight ( ) );
		MyControllersView.Layout ( m_pContent, rcContent );
	}
	
	@Override
	public boolean onTouch ( View pView, MotionEvent pEvent )
	{
		// Returning false leaves every touch unconsumed for the normal ScrollView and cell
		// handling.
		return false;
	}
}
