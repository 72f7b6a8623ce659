/*
 * Toolbar container that shows one ToolBarContent and animates the switch to a new one.
 * SetContentView keeps the outgoing content as m_pContentOld, makes the incoming one transparent,
 * records the direction and forces a new layout. onLayout then lays both children over the full
 * area and plays a 250 ms animation that cross-fades them while sliding by half the width. onDraw
 * paints the background gradient and a thin translucent border.
 */
package com.solbetor.startup_nav;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.Button;

import com.solbetor.GConnectActivity;
import com.solbetor.geometry.RectI;

/****************************************************************************
 *  CLASS:  ToolBar                                                         *
 ****************************************************************************/
public class ToolBar extends ViewGroup 
{
	//*********** member definitions ************/
	MyControllersView m_pView;
	/**
	 * Reused by each onDraw; m_Rect is the drawing area and is replaced on each layout.
	 */
	Paint m_pPaint = null;
	RectF m_Rect = null;
	ToolBarContent m_pContentOld = null;
	ToolBarContent m_pContentCur = null;
	/**
	 * Direction of the pending switch: positive slides contents to the left, otherwise to the
	 * right; 0 means nothing is pending.
	 */
	int m_iAnimateDir = 0;
	
	public ToolBar(Context context, MyControllersView view)
	{
		super(context);
		m_pView = view;
		m_pPaint = new Paint();
		m_Rect = new RectF(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);
		m_pContentCur = new ToolBarContent(context, view);
		addView(m_pContentCur);
	}
	
	/**
	 * The button accessors delegate to the current content and return null when none is set.
	 */
	Button GetBackButton()
	{
		if (m_pContentCur!=null) return m_pContentCur.GetBackButton();
		return null;
	}

	Button GetNextButton()
	{
		if (m_pContentCur!=null) return m_pContentCur.GetNextButton();
		return null;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	if (m_pContentCur!=null) m_pContentCur.measure(widthMeasureSpec, heightMeasureSpec);
    	if (m_pContentOld!=null) m_pContentOld.measure(widthMeasureSpec, heightMeasureSpec);
    	setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	m_Rect = new RectF(0,0,r,b);

        RectI rinfo = new RectI(0, 0, r-l+1, b-t+1);
        // Both contents slide by half the width; a layout from 0 to 480 gives a width of 481 and
        // an xOfs of 240.
        int xOfs = rinfo.m_iDX/2;
    	
    	if (m_pContentCur!=null)
    	{
    		ToolBarContent v = m_pContentCur;
    		v.measure(rinfo.m_iDX,rinfo.m_iDY);
    		MyControllersView.Layout(v, rinfo);
    	}

    	if (m_pContentOld!=null)
    	{
    		ToolBarContent v = m_pContentOld;
    		v.measure(rinfo.m_iDX,rinfo.m_iDY);
    		MyControllersView.Layout(v, rinfo);
    	}

    	// cross-fade and slide between the old and the new content
    	if ((m_iAnimateDir!=0||changed) && m_pContentOld!=null && m_pContentCur!=null)
    	{
    		AnimatorSet pA;
			ObjectAnimator pO2 = null;
			ObjectAnimator pO3 = null;
    		ObjectAnimator pO0 = ObjectAnimator.ofFloat(m_pContentCur, "alpha", new float[] { 0.0f, 1.0f });
    		ObjectAnimator pO1 = ObjectAnimator.ofFloat(m_pContentOld, "alpha", new float[] { 1.0f, 0.0f });
    		// Positive dir moves the old content out to the left while the new one enters from the
    		// right; other values do the mirror image.
    		if (m_iAnimateDir>0)
    		{
				pO2 = ObjectAnimator.ofFloat(m_pContentOld, "translationX", new float[] { 0, -xOfs });
				pO3 = ObjectAnimator.ofFloat(m_pContentCur, "translationX", new float[] { xOfs, 0 });
    		}
    		else
    		{
				pO2 = ObjectAnimator.ofFloat(m_pContentOld, "translationX", new float[] { 0, xOfs });
				pO3 = ObjectAnimator.ofFloat(m_pContentCur, "translationX", new float[] { -xOfs, 0 });
    		}
    		
    		pA = new AnimatorSet();
    		pA.playTogether(pO0, pO1, pO2, pO3);
    		pA.setDuration(250);
    		pA.start();
    		// Clearing the direction stops later layouts from replaying the slide, but a layout
    		// with changed true still plays it while an old content is held.
    		m_iAnimateDir = 0;
    	}
    }
    
    void SetContentView(ToolBarContent view, int dir)
    {
    	// Only one previous content is kept: the one from the last switch is removed now, so the
    	// one being replaced stays as a hidden child until the next switch.
    	if (m_pContentOld!=null)
    	{
    		removeView(m_pContentOld);
    		m_pContentOld = null;
    	}
    	m_pContentOld = m_pContentCur;
    	m_pContentCur = view;
    	if (m_pContentOld!=null)
    	{
    		// The new content starts invisible so it does not show before its fade-in; on the
    		// first set there is no old content and nothing to animate.
    		m_pContentCur.setAlpha(0);
    		m_iAnimateDir = dir;
    	}
		else m_iAnimateDir = 0;
    	addView(view);
    	invalidate();
    	// forceLayout makes the next layout pass reach onLayout, where the animation starts.
    	forceLayout();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        int col1, col2;
        // Application type 1 gets a translucent white gradient and other types an opaque grey one,
        // running top to bottom over the toolbar height.
        if (GConnectActivity.s_iApplicationType!=1)
        {
            col1 = 0xFFA0A0A0;
            col2 = 0xFF909090;
        }
        else 
        {
            col1 = 0xC8FFFFFF;
            col2 = 0xC0FFFFFF;
        }
        Shader shader = new LinearGradient(0, 0, 0, m_Rect.bottom, col1, col2, Shader.TileMode.CLAMP);

        m_pPaint.setShader(shader);
        m_pPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(m_Rect, m_pPaint);

        shader = null;

        // The border is drawn without a shader, as a 2-pixel stroke of low-alpha white over the
        // same rectangle.
        m_pPaint.setShader(shader);
        m_pPaint.setStyle(Paint.Style.STROKE);
        m_pPaint.setColor(0x40FFFFFF);
        m_pPaint.setStrokeWidth(2.0f);
        canvas.drawRect(m_Rect, m_pPaint);
    }
}
