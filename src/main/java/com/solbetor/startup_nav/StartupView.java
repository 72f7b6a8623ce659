/*
 * Base view for startup screens. It builds styled labels, text fields, buttons and check boxes,
 * adds each one as a child of itself and returns it so the caller can keep a reference. Borders
 * and padding are sized from ButtonSize() on the shared controllers view passed to the
 * constructor. A set of dialog and activation hooks do nothing here, except OnOK, which returns
 * true. onLayout is empty, so nothing in this class positions the children it adds.
 */
package com.solbetor.startup_nav;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetor.GConnectActivity;

public class StartupView extends ViewGroup 
{
    public final static int NILES_COLOR = 0xFF194379;
    
    /**
     * Controllers view whose ButtonSize() sizes borders and padding; AddTextField and both
     * AddButton overloads dereference it, so it must not be null.
     */
    MyControllersView m_pControllersView;
    
    public StartupView ( Context context, MyControllersView p ) 
    {
        super ( context );
        m_pControllersView = p;
    }

    TextView AddLabel ( Context context, String s )
    {
        TextView t = new TextView ( context );
        t.setSingleLine ();
        t.setText ( s );
        t.setTextAppearance(context, android.R.style.TextAppearance_Medium );
        t.setTextColor ( Color.WHITE );
        t.setGravity ( Gravity.CENTER_VERTICAL );
        // The label is already a child when returned, so callers only need to keep or position it.
        this.addView ( t );
        return t;
    }

    TextView AddLabelSmall ( Context context, String s )
    {
        TextView t = new TextView ( context );
        t.setSingleLine ();
        t.setText ( s );
        t.setTextAppearance(context, android.R.style.TextAppearance_Small );
        // Opaque mid-gray, so small labels read as secondary to the white medium labels.
        t.setTextColor ( 0xFF808080 );
        t.setGravity ( Gravity.CENTER_VERTICAL );
        this.addView ( t );
        return t;
    }
    
    EditText AddTextField ( Context context )
    {
        EditText t = new EditText ( context );
        this.addView ( t );
        t.setTextAppearance(context, android.R.style.TextAppearance_Medium );
        t.setTextColor ( Color.WHITE );
        // Shows a Done key on the soft keyboard instead of a newline or next key.
        t.setImeOptions ( EditorInfo.IME_ACTION_DONE );
        // setBackground exists from API 16; older devices fall back to setBackgroundDrawable. With
        // ButtonSize() 80 the Border gets 20 and 80.
        if ( android.os.Build.VERSION.SDK_INT >= 16 )
            t.setBackground ( new Border ( m_pControllersView.ButtonSize()/4, m_pControllersView.ButtonSize() ) );
        else
            t.setBackgroundDrawable ( new Border ( m_pControllersView.ButtonSize()/4, m_pControllersView.ButtonSize() ) );
        // Left inset is a third of the button size, for example 80/3 = 26 with integer division.
        // It is set after the background because setting a background can replace the view's
        // padding.
        t.setPadding ( m_pControllersView.ButtonSize()/3, 0, 0, 0 );
        t.setSingleLine ();
        t.setGravity ( Gravity.CENTER_VERTICAL );
        // The visible-password variation keeps typed text readable while keyboards usually turn
        // off suggestions and autocorrect for it.
        t.setInputType ( InputType.TYPE_CLASS_TEXT|
        				 InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        return t;
    }

    Button AddButton ( Context context, String s )
    {
        Button b = new Button ( context );
        b.setTextAppearance(context, android.R.style.TextAppearance_Widget_Button );
        b.setPadding ( 0, 0, 0, 0 );
        // The transparent fill is replaced a few lines below by the Border background.
        b.setBackgroundColor ( 0 );
        b.setTextColor ( Color.WHITE );
        b.setText ( s );
        b.setGravity ( Gravity.CENTER );
        
        // Gravity is already CENTER from the line above, so on API 16 and lower the else branch
        // only repeats it.
        if ( android.os.Build.VERSION.SDK_INT >= 17 )
            b.setTextAlignment ( TextView.TEXT_ALIGNMENT_CENTER );
        else
            b.setGravity ( Gravity.CENTER );
         
        // Buttons get ButtonSize()/3 as the first Border value, where text fields use /4. With 80
        // that is 26 against 20.
        if ( android.os.Build.VERSION.SDK_INT >= 16 )
            b.setBackground ( new Border ( m_pControllersView.ButtonSize()/3, m_pControllersView.ButtonSize() ) );
        else    
            b.setBackgroundDrawable ( new Border ( m_pControllersView.ButtonSize()/3, m_pControllersView.ButtonSize() ) );
        // Keeps the caller's text casing; the button text appearance can otherwise show it in
        // capitals.
        b.setAllCaps ( false );
        this.addView ( b );
        return b;
    }

    /**
     * Overload for an image resource id instead of text; it returns an ImageButton.
     */
    ImageButton AddButton ( Context context, int resid )
    {
        ImageButton b = new ImageButton ( context );
        b.setPadding ( 0, 0, 0, 0 );
        b.setBackgroundColor ( 0 );
        b.setImageResource ( resid );
        
        if ( android.os.Build.VERSION.SDK_INT >= 17 )
            b.setTextAlignment ( TextView.TEXT_ALIGNMENT_CENTER );
         
        if ( android.os.Build.VERSION.SDK_INT >= 16 )
            b.setBackground ( new Border ( m_pControllersView.ButtonSize()/3, m_pControllersView.ButtonSize() ) );
        else    
            b.setBackgroundDrawable ( new Border ( m_pControllersView.ButtonSize()/3, m_pControllersView.ButtonSize() ) );
        // Equal insets of ButtonSize()/8 on every side (10 for 80) replace the zero padding set
        // earlier. They are applied after the background, which can reset padding.
        b.setPadding ( m_pControllersView.ButtonSize()/8, m_pControllersView.ButtonSize()/8, 
        			   m_pControllersView.ButtonSize()/8, m_pControllersView.ButtonSize()/8 );
        // Scales the image to fit inside the padded area while keeping its aspect ratio.
        b.setScaleType (ImageView.ScaleType.FIT_CENTER);	
        this.addView ( b );
        return b;
    }
    
    CheckBox AddCheckBox ( Context context, String s )
    {
        CheckBox b = new CheckBox ( context );
        b.setTextAppearance(context, android.R.style.TextAppearance_Widget_Button );
        b.setBackgroundColor ( 0 );
        b.setTextColor ( Color.WHITE );
        b.setText ( s );
        if ( android.os.Build.VERSION.SDK_INT >= 17 )
            b.setTextAlignment ( TextView.TEXT_ALIGNMENT_CENTER );
        
        // The drop shadow (radius 6, offset 3,3) is added only when this static application type
        // equals 1.
        if ( GConnectActivity.s_iApplicationType == 1 )
            b.setShadowLayer(6, 3, 3, Color.BLACK );
        
        b.setAllCaps ( false );
        this.addView ( b );
        return b;
    }

    
    
    // + ToolBarContent
    public ToolBarContent CreateToolBarView ( Context ctx )
    {
        // Each call builds a new toolbar content view wired to the same controllers view.
        return new ToolBarContent ( ctx, m_pControllersView );
    }
    // - ToolBarContent
    
    // + Override Dialog
    public boolean OnOK ()
    {
        // Returning true by default lets OK proceed.
        return true;
    }

    public void OnCancel ()
    {
    }
    
    public void OnDismiss ()
    {
    }
    // - Override Dialog
    
    // + View callback
    public void OnPostCreate () {}
    
    public void OnActivate ()
    {
    }

    public void OnDeactivate ()
    {
    }
    
    
    /**
     * Empty on purpose for this base class: children added by the helpers get no position or size
     * from it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
    }    
    
    
}
