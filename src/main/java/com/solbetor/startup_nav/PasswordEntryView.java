/*
 * Asks for the password of one system before connecting. The constructor shows the system's name
 * from the cell's definition, a password field and a show-password box, and onLayout measures and
 * stacks them from top to bottom. OnOK and OnCancel both hide the soft keyboard, then hand the
 * typed text, or null on cancel, to the cell's definition through SetUserPassword. OnPostCreate
 * focuses the field and asks for the keyboard, and onClick switches the field between hidden and
 * visible text.
 */
package com.solbetor.startup_nav;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetor.geometry.RectI;

public class PasswordEntryView extends StartupView implements View.OnClickListener {

    TextView m_pLabelSystem;
    TextView m_pLabelSystemName;
    TextView m_pLabelPass;
    EditText m_pTFPass;
    /**
     * The cell whose definition supplies the system name and receives the password.
     */
    MyControllerCell m_pCell;
    CheckBox m_pCBShow;

    public PasswordEntryView( Context pCtx, MyControllersView pControllersView, MyControllerCell pCell ) {
        super( pCtx, pControllersView );

        /*--------------------------------------------------------------------*

            Init

        *--------------------------------------------------------------------*/

        m_pLabelSystem = null;
        m_pLabelSystemName = null;
        m_pLabelPass = null;
        m_pTFPass = null;
        m_pCell = null;
        m_pCBShow = null;

        /*--------------------------------------------------------------------*

            Add the labels, the password field and the show check box

        *--------------------------------------------------------------------*/

        m_pCell = pCell;
        m_pLabelSystem = AddLabelSmall( pCtx, "System" );
        // The name is the toString of the cell's definition.
        m_pLabelSystemName = AddLabel( pCtx, pCell.Def().toString() );
        m_pLabelPass = AddLabelSmall( pCtx, "Password" );
        m_pTFPass = AddTextField( pCtx );
        m_pCBShow = AddCheckBox( pCtx, "Show Password" );

        /*--------------------------------------------------------------------*

            Configure

        *--------------------------------------------------------------------*/

        m_pLabelSystemName.setTextAppearance(pCtx, android.R.style.TextAppearance_Large);
        m_pLabelSystemName.setTextColor(0xff0080ff);
        // Starts hidden; onClick toggles between this and the visible-password variation.
        m_pTFPass.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
        m_pCBShow.setOnClickListener(this);
    }

    /*------------------------------------------------------------------------*

        Layout

		Just arrange left to right/top to bottom label then field. 

    *------------------------------------------------------------------------*/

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

		/*--------------------------------------------------------------------*

            Measure

		*--------------------------------------------------------------------*/

        m_pLabelSystem.measure(MeasureSpec.makeMeasureSpec(rWork.m_iDX, MeasureSpec.AT_MOST),
                              MeasureSpec.makeMeasureSpec(iButtonSize, MeasureSpec.AT_MOST));

        // Each child is measured here, at most the work width and one button size high, so heights
        // are ready for the rows below.
        m_pLabelSystemName.measure(MeasureSpec.makeMeasureSpec(rWork.m_iDX, MeasureSpec.AT_MOST),
                               MeasureSpec.makeMeasureSpec(iButtonSize, MeasureSpec.AT_MOST));

        m_pLabelPass.measure(MeasureSpec.makeMeasureSpec(rWork.m_iDX, MeasureSpec.AT_MOST),
                      MeasureSpec.makeMeasureSpec(iButtonSize, MeasureSpec.AT_MOST));

        m_pTFPass.measure(MeasureSpec.makeMeasureSpec(rWork.m_iDX, MeasureSpec.AT_MOST),
                      MeasureSpec.makeMeasureSpec(iButtonSize, MeasureSpec.AT_MOST));

        m_pCBShow.measure(MeasureSpec.makeMeasureSpec(rWork.m_iDX, MeasureSpec.AT_MOST),
                      MeasureSpec.makeMeasureSpec(iButtonSize, MeasureSpec.AT_MOST));


		/*--------------------------------------------------------------------*

            Layout

        *--------------------------------------------------------------------*/

        int iLH = m_pLabelPass.getMeasuredHeight();
        int iSS = iSpacerSize / 2;

        RectI rLabel = rWork.BreakOffTop( iLH );
        MyControllersView.Layout( m_pLabelSystem, rLabel );
        RectI rSpacer = rWork.BreakOffTop( iSS );
        RectI rField = rWork.BreakOffTop( iButtonSize );
        MyControllersView.Layout( m_pLabelSystemName, rField );

        rSpacer = rWork.BreakOffTop( iButtonSize );

        rLabel = rWork.BreakOffTop( iLH );
        MyControllersView.Layout( m_pLabelPass, rLabel );
        rSpacer = rWork.BreakOffTop( iSpacerSize );
        rField = rWork.BreakOffTop( iButtonSize );
        MyControllersView.Layout( m_pTFPass, rField );

        rSpacer = rWork.BreakOffTop( iSS );

        rLabel = rWork.BreakOffTop( m_pCBShow.getMeasuredHeight() );
        MyControllersView.Layout( m_pCBShow, rLabel );

    }

    /*------------------------------------------------------------------------*

        Done button

    *------------------------------------------------------------------------*/

    public void OnCancel() {

        /*--------------------------------------------------------------------*

            Hide the keyboard

        *--------------------------------------------------------------------*/

        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                                                          m_pControllersView.GetActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
        // Cancelling then hands null as the password, while OnOK hands the field's text, which may
        // be empty, so the two outcomes stay distinct.
        imm.hideSoftInputFromWindow( m_pTFPass.getWindowToken(), 0 );

        /*--------------------------------------------------------------------*

            Clear the password

        *--------------------------------------------------------------------*/

        m_pCell.Def().SetUserPassword( null );

    }

    public boolean OnOK() {

        /*--------------------------------------------------------------------*

            Hide the keyboard

        *--------------------------------------------------------------------*/

        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                m_pControllersView.GetActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( m_pTFPass.getWindowToken(), 0 );

        /*--------------------------------------------------------------------*

            Password

		*--------------------------------------------------------------------*/

        String szPassword = m_pTFPass.getText().toString();
        // The text is passed as typed, even when empty, and success is always reported.
        m_pCell.Def().SetUserPassword( szPassword );
        return true;

    }

    public void OnPostCreate() {

        // The field takes focus first so the keyboard request below applies to it; SHOW_IMPLICIT
        // marks the request as not directly asked for by the user.
        m_pTFPass.requestFocus();
        // Expand the virtual keyboard
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                m_pControllersView.GetActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput( m_pTFPass, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT );

    }

	/*------------------------------------------------------------------------*

		Tool bar

	*------------------------------------------------------------------------*/

    public ToolBarContent CreateToolBarView( Context pCtx  ) {
        // The right button reads "Connect"; unlike the passcode view, no reference to it is kept.
        ToolBarContent pWorkView = new ToolBarContent( pCtx, m_pControllersView, "Cancel", "Connect", "Enter Password" );
        return pWorkView;
    }

    public void onClick( View pView ) {

        if ( pView == m_pCBShow ) {
            if (  m_pCBShow.isChecked() ) {
                // A ticked box shows the text as a visible password; unticking restores the hidden
                // variation.
                m_pTFPass.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT );
            } else {
                m_pTFPass.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
            }
        }
    }

}
