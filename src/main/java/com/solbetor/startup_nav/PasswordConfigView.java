/*
 * Shows a four-digit passcode keypad that either unlocks the app against the passcode stored in
 * the preferences or, on the settings screen, lets the user turn the passcode off or set a new
 * one. The constructor builds an enable check box (settings only), a prompt, four digit slots and
 * a 3 by 4 grid of keypad buttons, and onMeasure and onLayout place them. Key presses go through
 * onClick to OnDigit, OnButtonClear or OnButtonBack. Once four digits are typed, OnDigit posts a
 * short delayed step that moves the state machine through SetState, which decides the prompt and
 * which keys are enabled. On the settings screen the result reaches the preferences only when OnOK
 * is called.
 */
package com.solbetor.startup_nav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solbetor.GConnectActivity;
import com.solbetor.geometry.RectI;

/*============================================================================*

    Password config view

*============================================================================*/
public class PasswordConfigView extends StartupView implements View.OnClickListener  {

    /*------------------------------------------------------------------------*

        Types

    *------------------------------------------------------------------------*/

    public enum PASSWORD_CONFIG_CTX {
        /**
         * CONFIG is the settings screen, which has the enable check box; CHECK only asks for the
         * stored passcode.
         */
        PASSWORD_CONFIG_CTX_CONFIG,
        PASSWORD_CONFIG_CTX_CHECK,
    };

    /*------------------------------------------------------------------------*

        Definitions

    *------------------------------------------------------------------------*/

    static final int DIGIT_INDEX_CLEAR = 9;
    /**
     * Keypad indices: 0 to 8 show 1 to 9, 9 is the clear key "X", 10 is "0" and 11 is the back key
     * "<". Loops that run up to DIGIT_INDEX_BACK therefore cover every key except back, clear
     * included.
     */
    static final int DIGIT_INDEX_BACK = 11;

    /**
     * CHECK compares an entry with the stored passcode, ENTER_1 and ENTER_2 take a new passcode
     * and its confirmation, INIT is the idle settings view with the keypad off, and VALIDATED is
     * set only after a correct entry in the CHECK context.
     */
    enum PASSWORD_STATE {
        PASSWORD_STATE_INIT,
        PASSWORD_STATE_CHECK,
        PASSWORD_STATE_ENTER_1,
        PASSWORD_STATE_ENTER_2,
        PASSWORD_STATE_VALIDATED,
    };

    /*------------------------------------------------------------------------*

        Members

    *------------------------------------------------------------------------*/

    Button[]    m_pDigits;
    /**
     * Created only in the CONFIG context and null otherwise; OnOK, SetPasscodeEnabled and the
     * ENTER states use it without a null check, so they need the CONFIG context.
     */
    CheckBox    m_pCBEnable;
    TextView    m_pPrompt1;
    /**
     * The four slots show typed digits, "-" for a slot still to fill, or nothing when the keypad
     * is idle.
     */
    TextView[]  m_pPromptDigits;
    /**
     * m_szEntry1 holds a check attempt or the first new entry, m_szEntry2 the confirmation;
     * ENTER_2 compares the two.
     */
    String      m_szEntry1;
    String      m_szEntry2;
    /**
     * Working copy of the passcode, loaded from the preferences in the constructor; it changes in
     * memory on a confirmed new entry or when the box is unticked, and only OnOK writes it back.
     */
    String      m_szPassCode;
    /**
     * Digits typed in the current phase, zero to four characters: OnDigit appends, OnButtonBack
     * drops the last, and SetState and OnButtonClear empty it.
     */
    String      m_szDigitsEntry;
    /**
     * Set by CreateToolBarView; until then it is null and EnableButton skips it.
     */
    Button      m_pButtonDone;
    PASSWORD_STATE m_eState;
    PASSWORD_CONFIG_CTX m_eCTX;

    /*------------------------------------------------------------------------*

        Constructor

    *------------------------------------------------------------------------*/

    public PasswordConfigView(Context pContext, MyControllersView pControllersView, PASSWORD_CONFIG_CTX eCTX ) {
        super( pContext, pControllersView );

        m_pDigits = null;
        m_pCBEnable = null;
        m_pPrompt1 = null;
        m_pPromptDigits = null;

        m_szEntry1 = "";
        m_szEntry2 = "";
        m_szPassCode = "";
        m_szDigitsEntry = "";

        m_pButtonDone = null;

        m_eState = PASSWORD_STATE.PASSWORD_STATE_INIT;
        m_eCTX = PASSWORD_CONFIG_CTX.PASSWORD_CONFIG_CTX_CHECK;

		/*--------------------------------------------------------------------*

            get the passcode 

		*--------------------------------------------------------------------*/

        m_szPassCode = pControllersView.GetPrefs().m_sAppPassword;

		/*--------------------------------------------------------------------*

            Init based on single purpose

		*--------------------------------------------------------------------*/

        if ( eCTX == PASSWORD_CONFIG_CTX.PASSWORD_CONFIG_CTX_CONFIG ) {
            // The box starts ticked when a passcode is already stored.
            m_pCBEnable = AddCheckBox( pContext, "Enable App Passcode" );
            m_pCBEnable.setOnClickListener(this);
            SetPasscodeEnabled( !(m_szPassCode.isEmpty()) );
        }

		/*--------------------------------------------------------------------*

            Add first prompt

		*--------------------------------------------------------------------*/

        m_pPrompt1 = AddLabel( pContext, "" );
        m_pPrompt1.setTextAppearance(pContext, android.R.style.TextAppearance_Large);

		/*--------------------------------------------------------------------*

            Add digits

		*--------------------------------------------------------------------*/

        m_pPromptDigits = new TextView[ 4 ];
        for ( int c = 0; c < 4; c++ ) {
            TextView pTV = AddLabel( pContext, "" );
            pTV.setTextAppearance(pContext, android.R.style.TextAppearance_Large);
            pTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
            m_pPromptDigits[ c] = pTV;
        }

		/*--------------------------------------------------------------------*

            Center for now

		*--------------------------------------------------------------------*/

        m_pPrompt1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );

		/*--------------------------------------------------------------------*

            Add digit buttons

		*--------------------------------------------------------------------*/

        m_pDigits = new Button[ 12 ];
        // Must be stored before SetState runs below, since SetState picks its prompt from m_eCTX.
        m_eCTX  = eCTX;

        // Builds the keypad in grid order and relabels the bottom row, e.g. c = 4 gives "5" and c
        // = 10 gives "0". Every key starts disabled; SetState enables the ones the current state
        // needs.
        for ( int c = 0; c < 12; c++ ) {
            String szDigITXT = Integer.toString( c + 1 );
			switch ( c ) {
                case 9: szDigITXT = "X"; break;
                case 10: szDigITXT = "0"; break;
                case 11: szDigITXT = "<"; break;
            }
            m_pDigits[ c ] = AddButton( pContext, szDigITXT );
            EnableButton( m_pDigits[c], false );
        }

        if (GConnectActivity.s_iApplicationType == 1) {
            m_pPrompt1.setShadowLayer(6, 3, 3, 0xd0000000);

            for ( int c = 0; c < 4; c++ ) {
                m_pPromptDigits[c].setShadowLayer(6, 3, 3, 0xd0000000);
            }
        }

		/*--------------------------------------------------------------------*

            hit the state machine

		*--------------------------------------------------------------------*/

        if ( eCTX == PASSWORD_CONFIG_CTX.PASSWORD_CONFIG_CTX_CHECK ) {
            // The unlock screen starts by asking for the passcode.
            SetState( PASSWORD_STATE.PASSWORD_STATE_CHECK );
        } else if ( !m_szPassCode.isEmpty() ) {
            // On the settings screen an existing passcode must be entered before it can be changed
            // or removed. With no passcode SetState is not called: the state stays INIT, the keys
            // stay disabled as built and the user starts by ticking the box.
            SetState( PASSWORD_STATE.PASSWORD_STATE_CHECK );
        }
    }

    /*------------------------------------------------------------------------*

        Measure and layout

    *------------------------------------------------------------------------*/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int iButtonSize = m_pControllersView.ButtonSize();
        int iButtonDX = (iButtonSize * 300) / 100;
        int iButtonDY = (iButtonSize * 100) / 100;
        int iH = m_pControllersView.ButtonSize();

        // Text rows are measured with at most one button size of height.
        m_pPrompt1.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(iH, MeasureSpec.AT_MOST));

        for ( int c = 0; c < 4; c++ ) {
            m_pPromptDigits[c].measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(iH, MeasureSpec.AT_MOST));
        }

        if ( null != m_pCBEnable ) {
            m_pCBEnable.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(iH, MeasureSpec.AT_MOST));
        }

        for ( int c = 0; c < 12; c++ ) {
            Button pButton = m_pDigits[c];
            // Keys are measured to at most twice the button size each way; onLayout places them in
            // grid cells it computes.
            pButton.measure( MeasureSpec.makeMeasureSpec( 2 * iButtonSize, MeasureSpec.AT_MOST),
                             MeasureSpec.makeMeasureSpec( 2 * iButtonSize, MeasureSpec.AT_MOST) );
        }

        setMeasuredDimension( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    protected void onLayout(boolean bChanged, int iLeft, int iTop, int iRight, int iBottom) {

		/*--------------------------------------------------------------------*

            Work rect

		*--------------------------------------------------------------------*/

        RectI rWork = new RectI( 0, 0, iRight - iLeft + 1, iBottom - iTop + 1 );
        int iWidth = rWork.m_iDX;
        int iHeight = rWork.m_iDY;
        int iButtonSize = m_pControllersView.ButtonSize();
        int iSpacerSize = m_pControllersView.SpacerSize();
        // Insets the work rect by one spacer on every side.
        rWork.m_iDX -= 2 * iSpacerSize;
        rWork.m_iDY -= 2 * iSpacerSize;
        rWork.m_iX += iSpacerSize;
        rWork.m_iY += iSpacerSize;
        int iLargeSpacer = iButtonSize / 8;

        // A strip of one button size is kept free at the bottom.
        rWork.BreakOffBottom( iButtonSize );

        if ( null != m_pCBEnable ) {
            // With a check box, it takes the top row followed by a spacer; spacer rectangles here
            // and below are never laid out and only leave gaps.
            RectI rCB = rWork.BreakOffTop( m_pCBEnable.getMeasuredHeight() );
            RectI rSpacer = rWork.BreakOffTop( iSpacerSize );
            MyControllersView.Layout( m_pCBEnable, rCB );
        }

		/*--------------------------------------------------------------------*

            Prompt

		*--------------------------------------------------------------------*/

        RectI rPrompt1 = rWork.BreakOffTop( m_pPrompt1.getMeasuredHeight() );
        RectI rSpacer = rWork.BreakOffTop( iSpacerSize );
        // The digit row gets the same height as the prompt row, and a button-sized gap separates
        // it from the keypad.
        RectI rPromptDigits = rWork.BreakOffTop( rPrompt1.m_iDY );
        rSpacer = rWork.BreakOffTop( iButtonSize );
        MyControllersView.Layout( m_pPrompt1, rPrompt1 );

		/*--------------------------------------------------------------------*

            Digits view 

		*--------------------------------------------------------------------*/

        int iDigitSize = rPromptDigits.m_iDY;
        // Digit slots are squares of the row height, so the row is narrowed to four of them and
        // centred. Example: a 50 pixel row becomes 200 pixels wide and yields four 50 by 50 slots
        // from the left.
        rPromptDigits.CenterDownToX( 4 * iDigitSize );

        for ( int c = 0; c < 4; c++ ) {
            RectI rDigit = rPromptDigits.BreakOffLeft( iDigitSize );
            MyControllersView.Layout( m_pPromptDigits[c], rDigit );
        }

		/*--------------------------------------------------------------------*

            Buttons for digits

		*--------------------------------------------------------------------*/

        int iButtonDX = Math.min( (rWork.m_iDX - (2 * iSpacerSize)) / 3, iButtonSize * 2 );
        int iButtonDY = Math.min( (rWork.m_iDY - (3 * iSpacerSize)) / 4, iButtonDX );
        // Gaps between keys use half a spacer, so the grid is centred on 3 keys plus 2
        // half-spacers across and 4 keys plus 3 down; the example gives 578 by 770.
        iSpacerSize = m_pControllersView.SpacerSize() / 2;
        rWork.CenterDownToX( iButtonDX * 3 + 2 * iSpacerSize );
        rWork.CenterDownToY( iButtonDY * 4 + iSpacerSize * 3 );


        for ( int c = 0; c < 12; c++ ) {

            // Index to cell: c = 7 gives column 1, row 2, so its left edge is one key plus one gap
            // right of the grid's edge. Row 3 holds X, 0 and <.
            int iX = c % 3;
            int iY = c / 3;

            RectI rButton = new RectI( rWork.m_iX + iX * (iButtonDX + iSpacerSize),
                                       rWork.m_iY + iY * (iButtonDY + iSpacerSize),
                                       iButtonDX, iButtonDY );

            MyControllersView.Layout( m_pDigits[c], rButton );
        }

    }

    /*------------------------------------------------------------------------*

        Events

    *------------------------------------------------------------------------*/

    public void onClick(View pView) {

		/*--------------------------------------------------------------------*

            Enabled/disable

		*--------------------------------------------------------------------*/

        if ( pView == m_pCBEnable ) {
            // Ticking starts a new entry only when no passcode is set; with one already set the
            // tick changes nothing else.
            if ( m_pCBEnable.isChecked() ) {
                if ( m_szPassCode.isEmpty() ) {
                    SetState( PASSWORD_STATE.PASSWORD_STATE_ENTER_1 );
                }
            } else {
                // Unticking turns the passcode off in memory only: the keypad goes idle, the box
                // shows its off label and m_szPassCode is emptied, while the preferences keep the
                // old value until OnOK.
                SetState( PASSWORD_STATE.PASSWORD_STATE_INIT );
                SetPasscodeEnabled( false );
                m_szPassCode = "";
            }
            return;
        }

		/*--------------------------------------------------------------------*

            Which digit

		*--------------------------------------------------------------------*/

        for (int c = 0; c < 12; c++) {
            // Maps the pressed key to its action using the index layout above; the default case
            // turns indices 0 to 8 into digits 1 to 9.
            if (m_pDigits[ c] == pView) {
                switch ( c ) {
                    case DIGIT_INDEX_CLEAR: OnButtonClear(); break;
                    case DIGIT_INDEX_BACK: OnButtonBack(); break;
                    case 10: OnDigit( 0 ); break;
                    default: OnDigit( c + 1 );
                }
                return;
            }
        }

    }

    /**
     * Writes the passcode setting to the preferences and returns true. It reads m_pCBEnable
     * without a null check, so it needs the CONFIG context. With the box ticked it stores
     * m_szPassCode as it stands, which is empty unless a passcode was loaded or a new one
     * confirmed.
     */
    public boolean OnOK(){

        if (!m_pCBEnable.isChecked()) {
            m_pControllersView.GetPrefs().m_sAppPassword = "";
        } else {
            m_pControllersView.GetPrefs().m_sAppPassword = m_szPassCode;
        }
        m_pControllersView.WritePrefs();

        return true;
    }

    /**
     * Clears the current entry without changing state, so the user retypes within the same phase;
     * slots go back to plain text showing "-".
     */
    protected void OnButtonClear() {

        for ( int c = 0; c < 4; c++ ) {
            m_pPromptDigits[c].setInputType(InputType.TYPE_CLASS_TEXT);
            m_pPromptDigits[c].setText("-");
        }

        m_szDigitsEntry = "";
        EnableButton( m_pDigits[DIGIT_INDEX_BACK], false );
        EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], false );
    }

    protected void OnButtonBack() {

        // Nothing to remove; back is also disabled while the entry is empty.
        if ( m_szDigitsEntry.isEmpty() ) {
            return;
        }

        // Resets the slot of the last digit, then shortens the entry and rewrites all slots from
        // it. Example: entry "537" becomes "53", written as 5, 3, -, -.
        int iIndex = m_szDigitsEntry.length() - 1;
        if ( iIndex >= 0  && iIndex < 4 ) {
            m_pPromptDigits[iIndex].setInputType(InputType.TYPE_CLASS_TEXT);
            m_pPromptDigits[iIndex].setText("-");
        }

        m_szDigitsEntry = m_szDigitsEntry.substring(0, m_szDigitsEntry.length() - 1);
        UpdateDigits();

        // With nothing left, back and clear are disabled again, as at the start of a phase.
        if (m_szDigitsEntry.isEmpty()) {
            EnableButton( m_pDigits[DIGIT_INDEX_BACK], false );
            EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], false );
        }

    }

    /**
     * Writes one character of the entry per slot, and "-" for slots past its end.
     */
    protected void UpdateDigits() {
        for ( int c = 0; c < 4; c++ ) {
            String szDigit = (c < m_szDigitsEntry.length()) ? m_szDigitsEntry.substring( c, c+1 ) : "-";
            m_pPromptDigits[c].setText( szDigit );
        }
    }

    /**
     * Records a keypad digit in the next free slot, then lets the current state act once four
     * digits are collected.
     */
    protected void OnDigit( int iDigit ) {

		/*--------------------------------------------------------------------*

            Add to digits

		*--------------------------------------------------------------------*/

        int iIndex = m_szDigitsEntry.length();

        // A fifth digit is not recorded: the entry stays at four characters, but the state step
        // below still runs.
        if ( iIndex >= 0  && iIndex < 4 ) {
            // The slot gets a password input type before the digit is sent to it as a down and an
            // up key event. The key code is KEYCODE_0 plus the digit, e.g. 7 gives KEYCODE_7,
            // which relies on the digit key codes being consecutive.
            m_pPromptDigits[iIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            m_pPromptDigits[iIndex].setText("");
            int iKey = iDigit + KeyEvent.KEYCODE_0;
            m_pPromptDigits[iIndex].dispatchKeyEvent( new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, iKey, 0 ) );
            m_pPromptDigits[iIndex].dispatchKeyEvent( new KeyEvent( 0, 0, KeyEvent.ACTION_UP, iKey, 0 ) );
            String szIDigit = Integer.toString( iDigit );
            m_szDigitsEntry = m_szDigitsEntry + szIDigit;
        }

        EnableButton( m_pDigits[DIGIT_INDEX_BACK], true );
        EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], true );

		/*--------------------------------------------------------------------*

            State machine

		*--------------------------------------------------------------------*/

        switch ( m_eState ) {

            /*----------------------------------------------------------------*

                Check an stored passcode

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_CHECK:

                // Copied on every press, so m_szEntry1 follows what has been typed so far.
                m_szEntry1 = m_szDigitsEntry;
                if ( m_szEntry1.length() == 4 ) {
                    // The comparison runs 250 ms later on the main looper, so the fourth digit
                    // shows before the view changes. The Runnable reads m_szEntry1 and
                    // m_szPassCode when it runs, not when it is posted.
                    final Handler pHandler = new Handler(  m_pControllersView.GetActivity().getMainLooper() );
                    pHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // A match on the settings screen opens the idle view so the box can be
                            // changed; on the unlock screen the controllers view is told first and
                            // the state becomes VALIDATED. A mismatch re-enters CHECK, which
                            // empties the entry and asks again.
                            if ( m_szEntry1.equals( m_szPassCode ) ) {
                                if ( m_eCTX == PASSWORD_CONFIG_CTX.PASSWORD_CONFIG_CTX_CONFIG ) {
                                    SetState( PASSWORD_STATE.PASSWORD_STATE_INIT );
                                } else {
                                    m_pControllersView.OnPasswordOK();
                                    SetState( PASSWORD_STATE.PASSWORD_STATE_VALIDATED );
                                }
                            } else {
                                SetState( PASSWORD_STATE.PASSWORD_STATE_CHECK );
                            }
                        }
                    }, 250 );
                }
                break;

            /*----------------------------------------------------------------*

                Enter the passcode

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_ENTER_1:

                m_szEntry1 = m_szDigitsEntry;
                if ( m_szEntry1.length() == 4 ) {
                    // After four digits the first entry is kept and, after the same pause, the
                    // confirmation phase starts; SetState for ENTER_2 empties only m_szEntry2, so
                    // m_szEntry1 survives.
                    final Handler pHandler = new Handler(  m_pControllersView.GetActivity().getMainLooper() );
                    pHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            SetState( PASSWORD_STATE.PASSWORD_STATE_ENTER_2 );
                        }
                    }, 250 );
                }
                break;

            /*----------------------------------------------------------------*

                Enter the passcode

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_ENTER_2:
                m_szEntry2 = m_szDigitsEntry;
                if ( m_szEntry2.length() == 4 ) {

                    // A mismatch only shows a dismissible notice whose Ok does nothing more, and
                    // m_szPassCode keeps its previous value. A match makes the new passcode
                    // current and ticks the box.
                    if ( !m_szEntry2.equals( m_szEntry1) ) {
                        MyControllersActivity pMyActivity = m_pControllersView.GetActivity();
                        AlertDialog.Builder builder = new AlertDialog.Builder(pMyActivity);
                        builder.setMessage( "Passcodes Do not match" );
                        builder.setCancelable(true);
                        builder.setPositiveButton( "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog pAlert = builder.create();

                        /*-------------------------------------------------------*

                                            Show it

                        *-------------------------------------------------------*/

                        pAlert.show();
                    } else {
                        m_szPassCode = m_szEntry2;
                        SetPasscodeEnabled( true );
                    }

                    // Either way the view returns to INIT after 250 ms, which re-enables Done and
                    // the box.
                    final Handler pHandler = new Handler(  m_pControllersView.GetActivity().getMainLooper() );
                    pHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            SetState( PASSWORD_STATE.PASSWORD_STATE_INIT );
                        }
                    }, 250 );
                }

                break;

            /*----------------------------------------------------------------*

                Guard band

            *----------------------------------------------------------------*/

            default:
                break;
        }
    }

    /*------------------------------------------------------------------------*

        Tool bar 

	    Add the right action button.

    *------------------------------------------------------------------------*/

    public ToolBarContent CreateToolBarView( Context pCtx  ) {
        // The right button is kept so SetState can enable it in INIT and disable it while a new
        // passcode is being entered.
        ToolBarContent pWorkView = new ToolBarContent( pCtx, m_pControllersView, "< Cancel", "Done", "Set App Passcode" );
        m_pButtonDone = pWorkView.m_pButtonR;
        return pWorkView;
    }

    /*------------------------------------------------------------------------*

        Add button

    *------------------------------------------------------------------------*/

    protected Button AddButton( Context pCtx, String szTitle ) {

		/*--------------------------------------------------------------------*

            Create, add and customize

		*--------------------------------------------------------------------*/

        Button pNewButton = new Button(pCtx);
        pNewButton.setTextAppearance(pCtx, android.R.style.TextAppearance_Widget_Button );
        pNewButton.setPadding( 0, 0, 0, 0 );
        // This background is replaced below by a Border built from a quarter of the button size
        // and the button size.
        pNewButton.setBackgroundColor( Color.TRANSPARENT );
        pNewButton.setTextColor(Color.WHITE);
        pNewButton.setText( szTitle );
        pNewButton.setGravity( Gravity.CENTER );
        // setTextAlignment needs API 17 and setBackground API 16; older versions fall back to
        // gravity and setBackgroundDrawable.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            pNewButton.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
        } else {
            pNewButton.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            pNewButton.setBackground(new Border(m_pControllersView.ButtonSize() / 4, m_pControllersView.ButtonSize()));
        } else {
            pNewButton.setBackgroundDrawable(new Border(m_pControllersView.ButtonSize() / 4, m_pControllersView.ButtonSize()));
        }
        pNewButton.setAllCaps(false);
        // Zeroed again after the background is set, since setting a background can replace the
        // padding with the drawable's own.
        pNewButton.setPadding( 0, 0, 0, 0 );

        // Adds the button to this view and routes its clicks to onClick.
        addView(pNewButton);
        pNewButton.setOnClickListener(this);

        return pNewButton;
    }

    /**
     * Enables or disables a button and dims a disabled one to half opacity. A null button is
     * ignored, which covers the check box in the CHECK context and Done before the toolbar exists;
     * the CheckBox is passed here too, being a Button.
     */
    protected void EnableButton( Button pButton, boolean bEnable) {

        if (null == pButton) {
            return;
        }

        pButton.setEnabled( bEnable );
        if ( bEnable ) {
            pButton.setAlpha( 1.0f );
        } else {
            pButton.setAlpha( 0.5f );
        }

    }

    /**
     * Enters a state and sets the prompt, digit slots, entry and enabled keys to match it.
     */
    protected void SetState( PASSWORD_STATE eState ) {

        m_eState = eState;

		/*--------------------------------------------------------------------*

            State machine

		*--------------------------------------------------------------------*/

        switch ( m_eState ) {

            /*----------------------------------------------------------------*

                Activiate to check the passcode.

			Init
				Enable: Disabled
				Prompt: "Enter Passcode"
				Digits: "-"
				Back:   Disabled
				Clear:  Disabled
				Digits: Enabled

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_CHECK:
                // The box is locked while a passcode is being checked.
                EnableButton( m_pCBEnable, false );
                m_szEntry1 = "";
                m_szEntry2 = "";

                if ( m_eCTX == PASSWORD_CONFIG_CTX.PASSWORD_CONFIG_CTX_CONFIG ) {
                    m_pPrompt1.setText("Enter Current Passcode");
                } else {
                    m_pPrompt1.setText("Enter Passcode");
                }

                m_szDigitsEntry = "";
                SetDigitsEntry( "-" );

                // Enables keys 0 to 10, clear included; clear and back are then disabled until a
                // digit is typed.
                for ( int c = 0; c < DIGIT_INDEX_BACK; c++ ) {
                    EnableButton( m_pDigits[ c ], true );
                }

                EnableButton( m_pDigits[DIGIT_INDEX_BACK], false );
                EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], false );
                break;

            /*----------------------------------------------------------------*

                Enter the passcode.

			Init
				Done:   Disabled
				Prompt: "Enter new Passcode"
				Digits: "-"
				Enable: Disabled
				Back:   Disabled
				Clear:  Disabled
				Digits: Enabled

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_ENTER_1:
                m_szEntry1 = "";
                m_szEntry2 = "";

                EnableButton( m_pButtonDone, false );
                m_pPrompt1.setText("Enter new Passcode");
                m_szDigitsEntry = "";
                SetDigitsEntry( "-" );

                // Calls setEnabled directly rather than EnableButton, so the box keeps full
                // opacity and must exist.
                m_pCBEnable.setEnabled( false );
                for ( int c = 0; c < DIGIT_INDEX_BACK; c++ ) {
                    EnableButton( m_pDigits[ c ], true );
                }

                EnableButton( m_pDigits[DIGIT_INDEX_BACK], false );
                EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], false );
                break;

            /*----------------------------------------------------------------*

                Confirm the passcode.

			Init
				Done:   Disabled
				Prompt: "Confirm Passcode"
				Digits: "-"
				Back:   Disabled
				Clear:  Disabled
				Digits: Enabled

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_ENTER_2:
                // Only the confirmation is emptied; m_szEntry1 must keep the first entry for the
                // comparison in OnDigit.
                m_szEntry2 = "";

                EnableButton( m_pButtonDone, false );
                m_pPrompt1.setText("Confirm Passcode");
                m_szDigitsEntry = "";
                SetDigitsEntry( "-" );

                m_pCBEnable.setEnabled( false );
                for ( int c = 0; c < DIGIT_INDEX_BACK; c++ ) {
                    EnableButton( m_pDigits[ c ], true );
                }

                EnableButton( m_pDigits[DIGIT_INDEX_BACK], false );
                EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], false );
                break;

            /*----------------------------------------------------------------*

                Just the dialog.

			Init
				Done:   Enable
				Prompt: ""
				Digits: ""
				Digits: Disabled
				Enable: Enabled

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_INIT:
                // Idle view: Done and the box are usable, the slots are blank and every key is
                // disabled.
                EnableButton( m_pButtonDone, true );
                m_pPrompt1.setText("");
                m_szDigitsEntry = "";
                SetDigitsEntry( "" );

                EnableButton( m_pCBEnable, true );

                for ( int c = 0; c < DIGIT_INDEX_BACK; c++ ) {
                    EnableButton( m_pDigits[ c ], false );
                }

                EnableButton( m_pDigits[DIGIT_INDEX_BACK], false );
                EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], false );
                break;

            /*----------------------------------------------------------------*

                The correct passcode has been entered.

			Init
				Prompt: ""
				Digits: ""
				Digits: Disabled

            *----------------------------------------------------------------*/

            case PASSWORD_STATE_VALIDATED:
                // Done is left as it was; the slots are blanked and every key is disabled so no
                // further entry is possible.
                m_pPrompt1.setText("");
                m_szDigitsEntry = "";
                SetDigitsEntry( "" );

                for ( int c = 0; c < DIGIT_INDEX_BACK; c++ ) {
                    EnableButton( m_pDigits[ c ], false );
                }

                EnableButton( m_pDigits[DIGIT_INDEX_BACK], false );
                EnableButton( m_pDigits[DIGIT_INDEX_CLEAR], false );
                break;

            /*----------------------------------------------------------------*

                Guard band

            *----------------------------------------------------------------*/

            default: break;
        }

    }

    /**
     * True only after a correct passcode on the unlock screen, since only that path sets
     * VALIDATED.
     */
    public boolean Validated() {
        return (m_eState == PASSWORD_STATE.PASSWORD_STATE_VALIDATED);
    }

    /**
     * Resets all four slots to plain text and writes the same text to each: "-" while a digit is
     * awaited, "" when the keypad is idle.
     */
    protected void SetDigitsEntry( String szEntry ) {

        for ( int c = 0; c < 4; c++ ) {
            m_pPromptDigits[c].setInputType(InputType.TYPE_CLASS_TEXT);
            m_pPromptDigits[c].setText(szEntry);
        }

    }

    /**
     * Sets the tick and label of the enable box; text colour and shadow depend on whether the
     * application type is 1. The box must exist, so this needs the CONFIG context.
     */
    protected void SetPasscodeEnabled( boolean bEnabled ) {
        m_pCBEnable.setChecked( bEnabled );
        if ( bEnabled ) {
            m_pCBEnable.setText( "Passcode Enabled" );

            if (GConnectActivity.s_iApplicationType != 1) {
                m_pCBEnable.setTextColor( Color.WHITE );
            } else {
                m_pCBEnable.setTextColor( Color.WHITE );
                m_pCBEnable.setShadowLayer(6, 3, 3, 0xda000000);
            }

        } else {
            m_pCBEnable.setText( "Enable Passcode" );

            if (GConnectActivity.s_iApplicationType != 1) {
                m_pCBEnable.setTextColor( Color.WHITE );
            } else {
                m_pCBEnable.setTextColor( 0xff194379 );
                m_pCBEnable.setShadowLayer(6, 3, 3, 0x00000000);
            }
        }
    }
}// End of Passwordconfigview
