/*
 * Scrolls a single NetworkScanContent and decides when a drag becomes a scroll. On a press it
 * records the start Y and passes the press to the ScrollView. Moves are left to the rows until the
 * finger travels past the touch slop. Then every row is deselected and later moves are taken by
 * the ScrollView. A release or cancel ends the gesture, so the rows get touches again.
 */
package com.solbetor.startup_nav;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.solbetor.geometry.RectI;

public class NetworkScanListView extends ScrollView
{
	NetworkScanContent m_pContent = null;
	boolean m_bScrolling = false;
	int m_iCapY = 0, m_iSlopY = 0;
	
	public NetworkScanListView(Context context)
	{
		super(context);
		m_pContent = new NetworkScanContent(context);
		addView(m_pContent);
		m_iSlopY = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	NetworkScanContent Content()
	{
		return m_pContent;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		m_pContent.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	 protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The height comes from the content's own measure, so the scroll range matches the rows
		// rather than the visible area.
		RectI rect = new RectI(0,0,right-left+1,m_pContent.getMeasuredHeight());
		MyControllersView.Layout(m_pContent, rect);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		int action = MotionEventCompat.getActionMasked(ev);
		switch (action) 
		{
	       case MotionEvent.ACTION_MOVE: 
	    	   // Returning true takes every later move from the rows, and the ScrollView handles
	    	   // the rest of the gesture.
	    	   if (m_bScrolling) return true;
	    	   // With a press at y=200 and a slop of 16, a move to y=217 starts scrolling, but a
	    	   // move to y=210 does not.
	    	   if (Math.abs(ev.getY()-m_iCapY) > m_iSlopY)
	    	   {
	    		   m_pContent.DeselectAll();
	    		   m_bScrolling = true;
	    	   }
	    	   break;
	       case MotionEvent.ACTION_DOWN:
	    	   m_bScrolling = false;
	    	   m_iCapY = (int)ev.getY();
	    	   // Lets the ScrollView record the press so it can scroll once the gesture is taken.
	    	   super.onInterceptTouchEvent(ev);
	    	   break;
	       case MotionEvent.ACTION_CANCEL:
	       case MotionEvent.ACTION_UP:
	    	   m_bScrolling = false;
	    	   break;
	       default: 
	    	   break;
	    }
		return false;
	}
}
