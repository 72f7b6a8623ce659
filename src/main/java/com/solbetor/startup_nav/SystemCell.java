/*
 * One selectable row for a named system: a label, a wifi icon and a Save button. The constructor
 * builds and styles all three. onMeasure caps the button from the owner's ButtonSize(), and
 * onLayout cuts the row into a button strip at the right and an icon square at the left, with the
 * label in the space left over. A Save click paints the row blue and passes the label text to the
 * owning SystemDefView. Deselect clears that highlight and the touch flag.
 */
package com.solbetor.startup_nav;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetor.R;
import com.solbetor.geometry.RectI;

public class SystemCell extends ViewGroup implements View.OnClickListener
{
	// + Local Data
	TextView    m_pLabel = null;
	/**
	 * Set and read only through SetFlag and GetFlag; nothing else in this class uses it.
	 */
	boolean     m_bFlag = false;
	boolean     m_bHaveTouch = false;  // are we tracking a touch event on this cell
	/**
	 * Owner that receives selection callbacks and supplies ButtonSize() through its
	 * m_pControllersView.
	 */
	SystemDefView  m_pSysDefView = null;
	ImageView   m_pIcon = null;
	Button  	m_pButton = null;
	// - Local Data
	
    public SystemCell ( Context context, String name, SystemDefView p, boolean bSystemIsConnected  )
    {
        super ( context );
        // Must be assigned before the button's Border is built below, since that reads
        // ButtonSize() through this reference.
        m_pSysDefView = p;
        
        m_pLabel = new TextView ( context );
        m_pLabel.setSingleLine ();
        m_pLabel.setText ( name );
        m_pLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium );
        m_pLabel.setTextColor ( Color.WHITE );
        m_pLabel.setGravity ( Gravity.CENTER_VERTICAL );
        this.addView ( m_pLabel );
        
        m_pIcon = new ImageView ( context );
        m_pIcon.setImageResource ( R.drawable.wifi_icon );
        this.addView ( m_pIcon );
        
        m_pButton = new Button ( context );
        m_pButton.setTextAppearance(context, android.R.style.TextAppearance_Widget_Button );
        m_pButton.setPadding ( 0, 0, 0, 0 );
        m_pButton.setBackgroundColor ( 0 );
        m_pButton.setTextColor ( Color.WHITE );
        
        m_pButton.setText ( "Save" );
        m_pButton.setGravity ( Gravity.CENTER );
        
        if ( android.os.Build.VERSION.SDK_INT >= 17 )
            m_pButton.setTextAlignment ( TextView.TEXT_ALIGNMENT_CENTER );
        else
            m_pButton.setGravity ( Gravity.CENTER );
         
        if ( android.os.Build.VERSION.SDK_INT >= 16 )
            m_pButton.setBackground ( new Border ( m_pSysDefView.m_pControllersView.ButtonSize()/4, m_pSysDefView.m_pControllersView.ButtonSize() ) );
        else    
            m_pButton.setBackgroundDrawable ( new Border ( m_pSysDefView.m_pControllersView.ButtonSize()/4, m_pSysDefView.m_pControllersView.ButtonSize() ) );
        m_pButton.setAllCaps ( false );
        // Padding is cleared again because setting the background can bring in padding from the
        // drawable.
        m_pButton.setPadding ( 0, 0, 0, 0 );
        this.addView ( m_pButton );
        
        if ( bSystemIsConnected )
        {
            // Inside this branch the flag is true, so the expression is false and the button is
            // disabled. It is also dimmed to half alpha, while unconnected rows keep an enabled,
            // opaque Save button.
            m_pButton.setEnabled(bSystemIsConnected == false);
            m_pButton.setAlpha (0.5f );
        }
        
        // The listener is attached in both cases; a disabled button gets no click from touch, so
        // only enabled rows report selection.
        m_pButton.setOnClickListener(this);
    }    

    
    
    @Override
    protected void onMeasure(int wMSpec, int hMSpec) 
    {
        m_pLabel.measure(wMSpec, hMSpec);
        m_pIcon.measure(wMSpec, hMSpec);
        // The button may take at most 80% of ButtonSize() in height and 150% in width. With 80
        // that is 64 by 120, and AT_MOST lets it be smaller.
        int btnHeight = m_pSysDefView.m_pControllersView.ButtonSize() * 80/100;
        int btnWidth = m_pSysDefView.m_pControllersView.ButtonSize() * 150/100;
        m_pButton.measure(
            MeasureSpec.makeMeasureSpec(btnWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(btnHeight, MeasureSpec.AT_MOST));
        setMeasuredDimension(wMSpec, hMSpec);
    }

    
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        // Works in local coordinates, so the full cell is (0,0) to its width and height.
        RectI bounds = new RectI ( 0, 0, r - l, b - t );
        // The returned strip is discarded, leaving a right margin of a quarter of the row height,
        // for example 25 for a 100-pixel row.
        bounds.BreakOffRight ( bounds.m_iDY/4 );
        int width = m_pButton.getMeasuredWidth();
        int height = m_pButton.getMeasuredHeight();
        // Takes a strip as wide as the measured button from what remains on the right.
        RectI button = bounds.BreakOffRight ( width );
        button.CenterDownToY ( height );
        // Forces the button to the rectangle's exact size before placing it, so its text is laid
        // out at that size.
        m_pButton.setHeight ( button.m_iDY );
        m_pButton.setWidth ( button.m_iDX );
        MyControllersView.Layout ( m_pButton, button );
        bounds.BreakOffLeft ( bounds.m_iDY/4 );
        // A square as wide as the row is tall, after a quarter-height left gap, holds the icon. A
        // 100-pixel row gives a 25 gap and a 100×100 icon.
        RectI left = bounds.BreakOffLeft ( bounds.m_iDY );
        MyControllersView.Layout ( m_pIcon, left );
        bounds.BreakOffLeft ( bounds.m_iDY/4 );
        // The label gets the leftover width, with its height cut to its measured text height.
        bounds.CenterDownToY ( m_pLabel.getMeasuredHeight() );
        MyControllersView.Layout ( m_pLabel, bounds );
    }
    
    
    
    void SetFlag( boolean bFlag )
    {
        m_bFlag = bFlag;
    }
    
    boolean GetFlag()
    {
        return m_bFlag;
    }
    
    String GetSystemName()
    {
        // Returns exactly the name passed to the constructor, since the label text is never
        // changed afterwards.
        return m_pLabel.getText().toString();
    }
    
    void Deselect()
    {
        // Clears the blue highlight that onClick sets.
        this.setBackgroundColor(0);
        m_bHaveTouch = false;
    }
    
    @Override
   public boolean onTouchEvent(MotionEvent ev)
   {
       // Masking drops the pointer index so multi-touch variants still match the cases below.
       int action = MotionEventCompat.getActionMasked ( ev );
       switch ( action )
       {
           case MotionEvent.ACTION_DOWN:
           {
               // Returning true on DOWN is what makes the view receive the rest of the gesture,
               // including UP.
               m_bHaveTouch = true;
               return true;
           }
           case MotionEvent.ACTION_UP:
           {
               // UP is consumed only if a DOWN was seen. The flag is not reset here, only in
               // Deselect.
               return m_bHaveTouch;
           }
       }
       // Other actions such as MOVE or CANCEL are not consumed.
       return false;
   }
    
	@Override
	public void onClick(View v)
	{
		// The row highlights itself before notifying the owner, which gets the row's system name.
		this.setBackgroundColor(Color.BLUE);
		m_pSysDefView.OnSelectLocal(this.GetSystemName());
	}
}
