/*
 * Edit form for one controller system definition, shown as a startup view either to edit an
 * existing entry or to add a new one. The constructor builds the fields from the definition. It
 * then starts a timer that polls local network discovery every 500 ms and shows the search button
 * only when a discovered system name is not configured yet. OnActivate restarts that polling and
 * OnDeactivate stops it. OnOK checks the name against the other definitions, copies the form back
 * into the definition and saves preferences. OnCancel discards the edits, and the search button
 * opens a scan view built with this form.
 */
package com.solbetor.startup_nav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetor.GConnectActivity;
import com.solbetor.Prefs;
import com.solbetor.R;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.TSClientEngine;

import java.util.Timer;
import java.util.TimerTask;

/****************************************************************************
 *  CLASS:  SystemDefView                                                   *
 ****************************************************************************/
public class SystemDefView extends StartupView implements View.OnClickListener
{
    /**
     * ADDNEW makes OnCancel delete the cell and gives the toolbar the add title; only EDIT can
     * show the delete button.
     */
    public enum SYSTEM_VIEW_CTX
    {
        SYSTEM_VIEW_CTX_EDIT,
        SYSTEM_VIEW_CTX_ADDNEW
    };

    //*********** member definitions ************/
    public static final int OPT_SHOW_DEL_BUTTON = 2;
    TextView m_pLabelName = null;
    EditText m_pTFName = null;
    TextView m_pLabelPass = null;
    EditText m_pTFPass = null;
    ImageButton m_pSearchButton = null;
    CheckBox m_pAnySystemCB = null;
    CheckBox m_pSavePasswordCB = null;
    CheckBox m_pAutoConnectCB = null;
    MyControllerCell m_pCell = null;
    ControllerDef m_pDef = null;
    MyControllersListView m_pList = null;
    SYSTEM_VIEW_CTX m_eCTX = null;
    /**
     * Null while polling is stopped; StartTimerTask tests it so a second call does not schedule a
     * second task.
     */
    Timer m_pLocalSearchTimer = null;
    /**
     * Last visibility the polling task pushed to the search button, so the UI thread is only
     * posted to when that state changes.
     */
    boolean m_bSearchButton = false;
    ImageButton m_pDelButton = null;


    /**
     * Init reads m_pDef, so the definition must be taken from the cell first; polling starts last
     * because its task touches the search button that Init creates.
     */
    public SystemDefView(Context context, MyControllersView view, MyControllerCell const_pCell, SYSTEM_VIEW_CTX eCTX, MyControllersListView pList)
    {
        super(context, view);
        m_pCell = const_pCell;
        m_pDef = const_pCell.Def();
        m_pList = pList;
        m_eCTX = eCTX;
        Init(context, eCTX);
        StartTimerTask();
    }

    protected void StartTimerTask()
    {
        if (m_pLocalSearchTimer==null)
        {
            m_pLocalSearchTimer = new Timer();
            // Runs at once and then every 500 ms on the Timer's own background thread, not on the
            // UI thread.
            m_pLocalSearchTimer.schedule(new QueryLocalAvailabilityTask(m_pControllersView.GetActivity()), 0, 500);
        }
    }

    protected void StopTimerTask()
    {
        // A cancelled java.util.Timer cannot schedule again, so the field is cleared and the next
        // StartTimerTask creates a fresh Timer.
        if (m_pLocalSearchTimer!=null) m_pLocalSearchTimer.cancel();
        m_pLocalSearchTimer = null;
    }

    /**
     * Creates the controls and fills them from m_pDef. Which optional controls exist depends on
     * the application type, the number of saved definitions and eCTX, so onLayout and onClick test
     * each optional one for null.
     */
    protected void Init(Context context, SYSTEM_VIEW_CTX eCTX)
    {
        m_pLabelName = AddLabel(context, "System Name");
        m_pTFName = AddTextField(context);
        m_pLabelPass = AddLabel(context, "Password");
        m_pTFPass = AddTextField(context);
        m_pSearchButton = new ImageButton(context);
        m_pSearchButton.setImageResource(R.drawable.wifi_button);
        m_pSearchButton.setScaleType(ImageView.ScaleType.FIT_XY);
        m_pSearchButton.setAdjustViewBounds(true);
        m_pSearchButton.setPadding(0,0,0,0);
        m_pSearchButton.setBackgroundResource(0);
        addView(m_pSearchButton);
        m_pSearchButton.setOnClickListener(this);

        // The local-only checkbox exists only for application type 1 with exactly one saved
        // definition; its starting state is bit 4 of the definition's flags.
        if (GConnectActivity.s_iApplicationType==1)
        {
            if (m_pControllersView.GetPrefs().NControllerDef()==1)
            {
                m_pAnySystemCB = AddCheckBox(context, "Local Connections Only");
                m_pAnySystemCB.setOnClickListener(this);
                m_pAnySystemCB.setChecked(((m_pDef.Flags()&4)!=0));
            }
        }

        m_pSavePasswordCB = AddCheckBox(context, "Save Password");
        m_pSavePasswordCB.setOnClickListener(this);

        // Auto-connect is likewise offered only when a single definition is saved.
        if (m_pControllersView.GetPrefs().NControllerDef()==1)
        {
            m_pAutoConnectCB = AddCheckBox(context, "Connect Automatically");
            m_pAutoConnectCB.setOnClickListener(this);
            m_pAutoConnectCB.setChecked(m_pDef.AutoConnect());
        }

        m_pTFPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        m_pTFName.setText(m_pDef.toString()); 
        m_pTFPass.setText(m_pDef.Password());
        m_pSavePasswordCB.setChecked(m_pDef.HavePassword());

        // A definition without a saved password starts with the password row greyed out and
        // disabled, matching the unchecked Save Password box.
        if (!m_pDef.HavePassword())
        {
            m_pTFPass.setEnabled(false);
            m_pTFPass.setAlpha(0.5f);
            m_pLabelPass.setAlpha(0.5f);
        }

        if (eCTX==SYSTEM_VIEW_CTX.SYSTEM_VIEW_CTX_EDIT)
        {
            // Deleting is offered only when editing and at least one other definition would
            // remain.
            if (m_pControllersView.GetPrefs().NControllerDef()>1)
            {
                m_pDelButton = new ImageButton(context);
                m_pDelButton.setImageResource(R.drawable.trash_button);
                m_pDelButton.setScaleType(ImageView.ScaleType.FIT_XY);
                m_pDelButton.setAdjustViewBounds(true);
                m_pDelButton.setPadding(0,0,0,0);
                m_pDelButton.setBackgroundResource(0);
                addView(m_pDelButton);
                m_pDelButton.setOnClickListener(this);
            }
        }

        // flag 4: local connections only
        if ((m_pDef.Flags() & 4)!=0)
        {
            SetLocalSystemMode(true);
        }

        // The search button starts fully transparent; the polling task raises it to opaque once an
        // unconfigured local system is seen.
        m_pSearchButton.setAlpha(0.0f);
    }

    /**
     * Slices the view into rows inside a margin of SpacerSize on every side: a button strip at the
     * bottom, then from the top the optional local-only checkbox, the name and password rows and
     * the checkboxes. With ButtonSize 80, min is 10, so the strip is 90 high and loses a 10-pixel
     * right and bottom margin. That leaves the delete button as the rightmost 80 pixels, then a
     * 10-pixel gap, then the search button.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        RectI rect = new RectI(0, 0, right-left+1, bottom-top+1);
        // Landscape puts each label beside its field; portrait stacks each label above its field.
        boolean bLand = rect.m_iDX>rect.m_iDY;
        int iButtonSize = m_pControllersView.ButtonSize();
        int iSpacer = m_pControllersView.SpacerSize();
        rect.m_iDX -= iSpacer*2;
        rect.m_iDY -= iSpacer*2;
        rect.m_iX += iSpacer;
        rect.m_iY += iSpacer;

        int min = iButtonSize/8;
        RectI rButtons = rect.BreakOffBottom(min + iButtonSize);

        rButtons.BreakOffRight(min);
        rButtons.BreakOffBottom(min);

        if (m_pDelButton!=null)
        {
            MyControllersView.Layout(m_pDelButton, rButtons.BreakOffRight(iButtonSize));
            rButtons.BreakOffRight(min);
        }

        if (m_pSearchButton!=null)
        {
            MyControllersView.Layout(m_pSearchButton, rButtons.BreakOffRight(iButtonSize));
            rButtons.BreakOffRight(min);
        }

        if (m_pAnySystemCB!=null)
        {
            m_pAnySystemCB.measure(rect.m_iDX,rect.m_iDY);
            int delta = m_pAnySystemCB.getMeasuredHeight();
            MyControllersView.Layout(m_pAnySystemCB, rect.BreakOffTop(delta));
            // Taking the same height again leaves an empty gap the size of the checkbox below it.
            rect.BreakOffTop(delta);
        }

        m_pLabelName.measure(rect.m_iDX,rect.m_iDY);
        m_pLabelPass.measure(rect.m_iDX,rect.m_iDY);
        int labelY = m_pLabelName.getMeasuredHeight();

        if (bLand)
        {
            // Both labels get the width of the wider one plus two spacers, so the two text fields
            // start at the same left edge.
            final int labX = Math.max(m_pLabelName.getMeasuredWidth(), m_pLabelPass.getMeasuredWidth()) + iSpacer*2;
            RectI r = rect.BreakOffTop(iButtonSize);
            MyControllersView.Layout(m_pLabelName, r.BreakOffLeft(labX));
            m_pTFName.measure(r.m_iDX, r.m_iDY);
            MyControllersView.Layout(m_pTFName, r);
            rect.BreakOffTop(iSpacer);
            m_pTFPass.measure(r.m_iDX, r.m_iDY);
            r = rect.BreakOffTop(iButtonSize);
            MyControllersView.Layout(m_pLabelPass, r.BreakOffLeft(labX));
            MyControllersView.Layout(m_pTFPass, r);
        }
        else
        {
            MyControllersView.Layout(m_pLabelName, rect.BreakOffTop(labelY));
            rect.BreakOffTop(iSpacer);
            RectI r = rect.BreakOffTop(iButtonSize);
            m_pTFName.measure(r.m_iDX, r.m_iDY);
            MyControllersView.Layout(m_pTFName, r);
            rect.BreakOffTop(iSpacer);
            m_pTFPass.measure(r.m_iDX, r.m_iDY);
            MyControllersView.Layout(m_pLabelPass, rect.BreakOffTop(labelY));
            rect.BreakOffTop(iSpacer);
            r = rect.BreakOffTop(iButtonSize);
            MyControllersView.Layout(m_pTFPass, r);
        }

        rect.BreakOffTop(iSpacer);

        m_pSavePasswordCB.measure(rect.m_iDX,rect.m_iDY);
        min = m_pSavePasswordCB.getMeasuredHeight();
        MyControllersView.Layout(m_pSavePasswordCB, rect.BreakOffTop(min));

        if (m_pAutoConnectCB!=null)
        {
            m_pAutoConnectCB.measure(rect.m_iDX,rect.m_iDY);
            min = m_pSavePasswordCB.getMeasuredHeight();
            MyControllersView.Layout(m_pAutoConnectCB, rect.BreakOffTop(min));
        }
    }

    /**
     * Polling runs only while this view is active.
     */
    @Override
    public void OnActivate() 
    {
        StartTimerTask();
    }

    @Override
    public void OnDeactivate() 
    {
        StopTimerTask();
    }

    /**
     * Hides the keyboard for both fields before leaving. In ADDNEW mode the cell passed to the
     * constructor is deleted, since the addition is abandoned.
     */
    @Override
    public void OnCancel()
    {
        StopTimerTask();
        InputMethodManager mgr = (InputMethodManager)m_pControllersView.GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        mgr.hideSoftInputFromWindow(m_pTFName.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(m_pTFPass.getWindowToken(), 0);

        if (m_eCTX==SYSTEM_VIEW_CTX.SYSTEM_VIEW_CTX_ADDNEW)
        {
            m_pControllersView.DeleteCell(m_pCell);
        }
    }

    /**
     * Returns false and keeps the form open when another definition already has the entered name.
     * Names are compared with equals against each toString, and m_pDef itself is skipped by
     * identity so an unchanged name is not a clash. Otherwise it stores the form, writes
     * preferences, refreshes the cell and returns true.
     */
    @Override
    public boolean OnOK()
    {
        InputMethodManager mgr = (InputMethodManager)m_pControllersView.GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        mgr.hideSoftInputFromWindow(m_pTFName.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(m_pTFPass.getWindowToken(), 0);
        String name = m_pTFName.getText().toString();
        String password = m_pTFPass.getText().toString();
        Prefs pPrefs = m_pControllersView.GetPrefs();
        int nSystems = pPrefs.NControllerDef();
        for (int i=0; i<nSystems; i++)
        {
            ControllerDef pSystem = pPrefs.ControllerDefs(i);
            if (pSystem==m_pDef) continue;
            String systemname = pSystem.toString();
            if (systemname.equals(name))
            {
                MyControllersActivity pActivity = m_pControllersView.GetActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
                builder.setMessage("This system name is already in use").setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
                AlertDialog alert = builder.create();
                alert.show();
            
                return false;
            }
        }
        
        // With local connections only checked, the definition's name and password are left as they
        // were, because SetLocalSystemMode cleared and disabled those fields.
        boolean bAnySys = false;

        if (m_pAnySystemCB!=null)
        {
            m_pDef.AnySystem(m_pAnySystemCB.isChecked());
            bAnySys = m_pAnySystemCB.isChecked();
        }

        if (!bAnySys)
        {
            m_pDef.SetName(name);

            // An unchecked Save Password calls ResetPassword instead of storing the typed text.
            if (m_pSavePasswordCB.isChecked())
            {
                m_pDef.SetPassword(password);
            }
            else m_pDef.ResetPassword();
        }

        if (m_pAutoConnectCB!=null)
        {
            m_pDef.AutoConnect(m_pAutoConnectCB.isChecked());
        }

        m_pControllersView.WritePrefs();
        m_pCell.UpdateData();
        return true;
    }

    /**
     * Handles the controls registered in Init; optional controls that were never created stay null
     * and so never equal v.
     */
    @Override
    public void onClick(View v)
    {
        if (v==m_pAnySystemCB)
        {
            SetLocalSystemMode(m_pAnySystemCB.isChecked());
        }
        else if (v==m_pSavePasswordCB)
        {
            // Turning Save Password off clears and disables the password field and dims its row to
            // half opacity; turning it on restores input and full opacity.
            float a = 1.0f;
            if (m_pSavePasswordCB.isChecked()) m_pTFPass.setEnabled(true);
            else
            {
                a = 0.5f;
                m_pTFPass.setText("");
                m_pTFPass.setEnabled(false);
            }
        
            m_pTFPass.setAlpha(a);
            m_pLabelPass.setAlpha(a);
        }
        if (v==m_pSearchButton)
        {
            // Pushes a network scan view built with this form as its owner.
            Context ctx = m_pControllersView.GetActivity().getBaseContext();
            NetworkScanView v1 = new NetworkScanView(ctx, m_pControllersView, this);
            m_pControllersView.PushView(v1);
        }
        if (v==m_pDelButton)
        {
            // Deletion happens only after confirmation: Yes deletes the cell and pops this form,
            // while dismissing the dialog does nothing.
            MyControllersActivity pActivity = m_pControllersView.GetActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
            builder.setMessage("Are you sure you want to delete this System?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int id) 
                {
                    m_pControllersView.DeleteCell(m_pCell);
                    m_pControllersView.PopView();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    
    /**
     * Both modes get the same Cancel and Done buttons; only the title depends on m_eCTX.
     */
    @Override
    public ToolBarContent CreateToolBarView(Context ctx)
    {
        if (m_eCTX==SYSTEM_VIEW_CTX.SYSTEM_VIEW_CTX_ADDNEW)
        {
            return new ToolBarContent(ctx, m_pControllersView, "< Cancel", "Done", "Add New System");
        }
        else
        {
            return new ToolBarContent(ctx, m_pControllersView, "< Cancel", "Done", "Edit System");
        }
    }

    /**
     * Background poll run by m_pLocalSearchTimer; it reads controls and shared state on the timer
     * thread and hands the visible change to the UI thread.
     */
    class QueryLocalAvailabilityTask extends TimerTask 
    {
        MyControllersActivity m_pContext;

        public QueryLocalAvailabilityTask(MyControllersActivity context)
        {
            m_pContext = context;
        }
        
        @Override
        public void run()
        {
            // Discovery is started and checked on every tick, so each 500 ms pass works on the
            // latest results.
            TSClientEngine.BeginNetworkDiscovery(GConnectActivity.ProductID(), 0);
            TSClientEngine.CheckLocalDiscovery();
            final MyControllersListView pList = m_pList;
            pList.Content();
                    
            Prefs pPrefs = m_pControllersView.GetPrefs();
            int count = TSClientEngine.NLocalDiscovery();
            boolean bFound = false;
            // look for a discovered system that isn't configured yet
            for (int i=0; i<count && !bFound; i++)
            {
                String avname = TSClientEngine.LocalDiscoverySystem(i);
                boolean bFound2 = false;
                for (int j=0; j<pPrefs.NControllerDef() && !bFound2; j++)
                {
                    ControllerDef pDef = pPrefs.ControllerDefs(j);
                    if (avname.equals(pDef.toString())) bFound2=true;
                }
                // bFound becomes true as soon as one discovered name matches no configured name,
                // which also ends the outer loop; an empty discovery list leaves it false.
                if (!bFound2) bFound=true;
            }

            // With local connections only checked the button is hidden, whatever was discovered.
            boolean bDisabled = m_pAnySystemCB!=null?m_pAnySystemCB.isChecked():false;
            final boolean bShowIt = bDisabled?false:bFound;

            if (bShowIt==m_bSearchButton) return;           //nothing to do
            m_bSearchButton = bShowIt;

            // View properties are changed on the UI thread, so the alpha change is posted there
            // with the final copy of bShowIt.
            m_pContext.runOnUiThread(new Runnable()
            {
                public void run() 
                {
                    if (bShowIt)
                    {
                        m_pSearchButton.setAlpha(1.0f);
                    }
                    else m_pSearchButton.setAlpha(0.0f);
                }
            });
        }
    }

    /**
     * Takes a picked name: stops polling, puts the name in the name field and pops the top view to
     * return to this form.
     */
    void OnSelectLocal(String name)
    {
        StopTimerTask();
        m_pTFName.setText(name); 
        m_pControllersView.PopView();
    }

    /**
     * Local mode clears both fields and dims and disables the inputs. Leaving local mode reloads
     * name and password from m_pDef, so text typed before the switch is lost.
     */
    void SetLocalSystemMode(boolean bLocal)
    {
        float a = 1.0f;
        boolean bActive;
        
        if (bLocal)
        {
            a = 0.5f;
            bActive = false;

            m_pTFName.setText(""); 
            m_pTFPass.setText(""); 
        }
        else
        {
            bActive = true;

            m_pTFName.setText(m_pDef.toString()); 
            m_pTFPass.setText(m_pDef.Password());
        }
        
        m_pTFName.setAlpha(a);
        m_pTFPass.setAlpha(a);
        if (m_pAutoConnectCB!=null) m_pAutoConnectCB.setAlpha(a);
        m_pSavePasswordCB.setAlpha(a);
        m_pLabelName.setAlpha(a);
        m_pLabelPass.setAlpha(a);

        if (m_pAutoConnectCB!=null) m_pAutoConnectCB.setEnabled(bActive);
        m_pSavePasswordCB.setEnabled(bActive);
        m_pTFName.setEnabled(bActive);
        // Outside local mode the password field stays disabled unless Save Password is checked,
        // which keeps it in step with the checkbox handler.
        m_pTFPass.setEnabled(bActive&&m_pSavePasswordCB.isChecked());
    }
}
