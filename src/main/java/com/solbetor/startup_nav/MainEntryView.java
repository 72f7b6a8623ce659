/*
 * Shows the startup screen: logo, version, a list of saved controller systems, gear, add and lock
 * buttons, and on first run a welcome panel over the list. Two java.util.Timer tasks poll local
 * and remote discovery every 500 ms off the UI thread, update each cell's ControllerDef and post
 * redraws to the UI thread; in auto startup mode with one saved system they may call
 * ExecuteConnect. ExecuteConnect stops both timers and either pushes a password prompt or starts a
 * thread running run(). run() logs in and opens GViewerActivity, or on failure sets an error
 * countdown and restarts polling. OnActivate and OnDeactivate start and stop polling.
 */
package com.solbetor.startup_nav;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetor.CConnectionListener;
import com.solbetor.GConnectActivity;
import com.solbetor.GViewerActivity;
import com.solbetor.Prefs;
import com.solbetor.R;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.TSClientEngine;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is its own click listener for the buttons and links, and its own Runnable for the
 * connect thread; run() reads m_pSelectedCell, so that field must be set before a thread is
 * started on this object.
 */
public class MainEntryView extends StartupView implements View.OnClickListener, Runnable
{
    /**
     * AUTO lets the discovery tasks connect without a tap; MANUAL stops them from doing so.
     * Welcome dismissal and a remote auto-connect switch to MANUAL, and run() puts it back to AUTO
     * after every login attempt.
     */
    public static enum MAINENTRY_STARTUP_MODE
    {
        MAINENTRY_STARTUP_MODE_AUTO,
        MAINENTRY_STARTUP_MODE_MANUAL
    };
    
    /**
     * Static, so the mode is shared by every instance and outlives a rebuilt view; it is written
     * from the UI thread, the remote timer thread and the connect thread.
     */
    public static MAINENTRY_STARTUP_MODE  g_eStartupMode = MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_AUTO;
    
    ImageView               m_pLogo = null;
    TextView                m_pLabelVersion = null;
    TextView                m_pLabelSystems = null;
    TextView                m_pHelpLink = null;
    TextView                m_pLegalLink = null;
    MyControllersListView   m_pList = null;
    ImageButton             m_pLockButton = null;
    ImageButton             m_pAddButton = null;
    ImageButton             m_pConfigButton = null;
    /**
     * True while the gear has opened edit mode; onLayout reads it to decide whether add and lock
     * sit in place or are shifted right behind the gear.
     */
    boolean                 m_bEditMode = false;
    /**
     * Both timers are non-null only while polling runs. The tasks and their posted UI runnables
     * test them for null, so work queued just before StopSearchTimers or ExecuteConnect cleared
     * them is dropped.
     */
    Timer                   m_pLocalSearchTimer = null;
    Timer                   m_pRemoteSearchTimer = null;
    /**
     * Thread running run(); while it is alive ExecuteConnect returns false instead of starting a
     * second login.
     */
    Thread                  m_pConnectThread = null;
    /**
     * Set for the length of a remote polling pass and cleared on every exit path; a tick that
     * finds it set returns at once without querying.
     */
    boolean                 m_bInRemoteQuery = false;
    /**
     * Cell being connected. ExecuteConnect sets it, run() and CMyConnectionListener read it, and
     * OnActivate clears it unless the cell now holds a user password.
     */
    MyControllerCell        m_pSelectedCell = null;
    /**
     * Non-null while the first-run panel is shown; both polling tasks skip their per-cell work
     * while it exists, and onLayout gives it the same rectangle as the list.
     */
    WelcomeView             m_pWelcomeView = null;
    
    /**
     * Builds every child once. Views added later draw above earlier ones, so the welcome panel,
     * added after the list and buttons, covers them until it is removed.
     */
    public MainEntryView(Context inContext, MyControllersView pParent)
    {
        super(inContext, pParent);
        
        m_pLogo = new ImageView(inContext);
        // Types 0 and 3 use the bundled logo; types 1, 2 and 4 read a drawable id from the
        // manifest meta-data key LOGIN_BACKGROUND. Any other type leaves the ImageView with no
        // image.
        switch (GConnectActivity.s_iApplicationType)
        {
            case 0:
            {
                m_pLogo.setImageResource(R.drawable.elan_logo);
                break;
            }
            
            case 1:
            case 2:
            case 4:
            {
                // A missing meta-data bundle or package lookup failure is caught and printed, and
                // the logo keeps no image.
                try 
                {
                    Activity pParentActivity = pParent.GetActivity();
                    ApplicationInfo pParentAppInfo = pParentActivity.getPackageManager().getApplicationInfo(
                        pParentActivity.getPackageName(), 
                        PackageManager.GET_META_DATA );
                    int         iResource = pParentAppInfo.metaData.getInt("LOGIN_BACKGROUND");
                    
                    m_pLogo.setImageResource(iResource);
                }
                catch (Exception iex)
                {
                    iex.printStackTrace();
                }
    
                break;
            }
            
            case 3:
            {
                m_pLogo.setImageResource(R.drawable.elan_logo);
                break;
            }
        }
        addView(m_pLogo);
        
        pParent.GetActivity();
        String pVersion = TSClientEngine.CoreVersionString();
        Prefs pPrefs = m_pControllersView.GetPrefs();
        m_pLabelVersion = AddLabel(inContext, pVersion);
        m_pLabelVersion.setGravity(Gravity.RIGHT);
        m_pLabelVersion.setTextColor(0xFFFFFFFF);
        // With fewer than two saved definitions the header reads "Connect", otherwise "Systems";
        // OnActivate applies the same rule each time the view comes back.
        m_pLabelSystems = AddLabel(inContext, pPrefs.NControllerDef() < 2 ? "Connect" : "Systems");
        m_pLabelSystems.setTextColor(0xFF808080);
        m_pLabelSystems.setGravity(Gravity.LEFT);

        // Only type 1 recolours the labels and adds a shadow; every other type keeps the colours
        // set just above.
        switch (GConnectActivity.s_iApplicationType)
        {
            case 0:
                break;
                
            case 1:
                m_pLabelVersion.setTextColor(0xFF194379);
                m_pLabelSystems.setTextColor(0xFFFFFFFF);
                m_pLabelSystems.setShadowLayer(6, 3, 3, 0xFF000000);                
                break;
        }
        
        m_pList = new MyControllersListView(inContext, pParent, this);
        addView(m_pList);
        
        // Default button images; type 1 swaps in its own set, and SetEditMode makes the same
        // choice again for the gear's normal and active images.
        int iAddButtonResource = R.drawable.add_button;
        int iLockButtonResource = R.drawable.lock_button;
        int iGearButtonResource = R.drawable.gear_button;
        
        if (GConnectActivity.s_iApplicationType == 1)
        {
            iAddButtonResource = R.drawable.niles_add_button;
            iLockButtonResource = R.drawable.niles_lock_button;
            iGearButtonResource = R.drawable.niles_gear_button;
        }
        
        m_pAddButton = new ImageButton(inContext);
        m_pAddButton.setImageResource(iAddButtonResource);
        m_pAddButton.setScaleType(ImageView.ScaleType.FIT_XY);
        m_pAddButton.setAdjustViewBounds(true);
        m_pAddButton.setPadding(0, 0, 0, 0);
        m_pAddButton.setBackgroundResource(0);
        // Add and lock start disabled and, from API 11, fully transparent; SetEditMode fades them
        // in and enables them when edit mode opens.
        m_pAddButton.setEnabled(false);
        addView(m_pAddButton);
        m_pAddButton.setOnClickListener(this);
        
        m_pLockButton = new ImageButton(inContext);
        m_pLockButton.setImageResource(iLockButtonResource);
        m_pLockButton.setScaleType(ImageView.ScaleType.FIT_XY);
        m_pLockButton.setAdjustViewBounds(true);
        m_pLockButton.setPadding(0, 0, 0, 0);
        m_pLockButton.setBackgroundResource(0);
        m_pLockButton.setEnabled(false);
        addView(m_pLockButton);
        m_pLockButton.setOnClickListener(this);

        m_pConfigButton = new ImageButton(inContext);
        m_pConfigButton.setImageResource(iGearButtonResource);
        m_pConfigButton.setScaleType(ImageView.ScaleType.FIT_XY);
        m_pConfigButton.setAdjustViewBounds(true);
        m_pConfigButton.setPadding(0, 0, 0, 0);
        m_pConfigButton.setBackgroundResource(0);
        addView(m_pConfigButton);
        m_pConfigButton.setOnClickListener(this);

        if(Build.VERSION.SDK_INT >= 11)
        {
            m_pAddButton.setAlpha(0.0f);
            m_pLockButton.setAlpha(0.0f);
        }
        
        // On first run the welcome panel is shown; polling stays idle until OnWelcomeViewDismissed
        // removes it.
        if (pPrefs.m_bFirstRun)
        {
            m_pWelcomeView = new WelcomeView(inContext, m_pControllersView, this);
            
            addView(m_pWelcomeView);
        }
        
        // Permissions are requested once: the flag is saved right after the request, so later
        // launches skip it whatever the user answers.
        if (pPrefs.m_bPermissionsDone == false)
        {
            CheckPermissions(m_pControllersView.GetActivity());
            
            pPrefs.m_bPermissionsDone = true;
            m_pControllersView.WritePrefs();
        }
        
        // The help link exists only for type 1; it starts invisible and SetEditMode shows and
        // enables it while in edit mode.
        if (GConnectActivity.s_iApplicationType == 1)
        {
            m_pHelpLink = AddLabel(inContext, "");
            m_pHelpLink.setClickable(true);
            m_pHelpLink.setOnClickListener(this);
            m_pHelpLink.setGravity(Gravity.RIGHT);
            m_pHelpLink.setShadowLayer(6, 3, 3, 0xFF000000);
            
            m_pHelpLink.setText(Html.fromHtml("<u>Help</u>"));
            m_pHelpLink.setEnabled(true);
            m_pHelpLink.setAlpha(0.0f);            
        }
        
        // The legal link is created for every type and stays visible in both edit states.
        m_pLegalLink = AddLabel(inContext, "");
        m_pLegalLink.setTextAppearance(inContext, android.R.style.TextAppearance_DeviceDefault_Small);
        m_pLegalLink.setTextColor(0xFF8080FF);
        m_pLegalLink.setClickable(true);
        m_pLegalLink.setOnClickListener(this);
        m_pLegalLink.setGravity(Gravity.RIGHT);

        m_pLegalLink.setText(Html.fromHtml("<u>Acme Privacy Policy</u>"));
        m_pLegalLink.setEnabled(true);
        m_pLegalLink.setAlpha(1.0f);            
    }

    /**
     * Labels are measured with the button size as height so onLayout can read their measured
     * heights when stacking them; the logo is measured separately in onLayout.
     */
    @Override protected void onMeasure(int inWidthMeasureSpec, int inHeightMeasureSpec)
    {
        RectI area = new RectI(0, 0, inWidthMeasureSpec, inHeightMeasureSpec);
        
        if (m_pWelcomeView != null)
        {
            m_pWelcomeView.measure(area.m_iDX, area.m_iDY); 
        }
        
        m_pLabelVersion.measure(area.m_iDX, m_pControllersView.ButtonSize());
        m_pLabelSystems.measure(area.m_iDX, m_pControllersView.ButtonSize());

        if (m_pHelpLink != null)
        {
            m_pHelpLink.measure(area.m_iDX, m_pControllersView.ButtonSize());
        }

        if (m_pLegalLink != null)
        {
            m_pLegalLink.measure(area.m_iDX, m_pControllersView.ButtonSize());
        }
        m_pList.measure(area.m_iDX, area.m_iDY);
        
        setMeasuredDimension(inWidthMeasureSpec, inHeightMeasureSpec);
    }

    /**
     * Cuts the view into regions with RectI calls: the top-right corner for the buttons, a top
     * block for logo, version and legal labels, a strip for the header, and what remains for the
     * list and welcome panel.
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        RectI   whole = new RectI(left, top, (right - left) + 1, (bottom - top) + 1);
        int     iButtonSize = m_pControllersView.ButtonSize();
        int     iButtonMargin = iButtonSize / 8;
        
        // The corner cell is one button plus its margin. Example: ButtonSize 96 gives a margin of
        // 12, so the gear is placed first and add and lock are stepped 108 px to the left each.
        RectI   area = whole.BreakOffTop(iButtonSize + iButtonMargin).BreakOffRight(iButtonSize + iButtonMargin);
        
        area.BreakOffRight(iButtonMargin);
        area.BreakOffTop(iButtonMargin);
        MyControllersView.Layout(m_pConfigButton, area);
        area.m_iX -= (iButtonSize + iButtonMargin);
        MyControllersView.Layout(m_pAddButton, area);
        area.m_iX -= (iButtonSize + iButtonMargin);
        MyControllersView.Layout(m_pLockButton, area);

        if (m_pHelpLink != null)
        {
            RectI   helpLink = new RectI(whole).BreakOffBottom(iButtonSize);
            
            helpLink.BreakOffRight(iButtonMargin);
            MyControllersView.Layout(m_pHelpLink, helpLink);
        }

        // Outside edit mode add is shifted right by one button and lock by two, stacking both
        // behind the gear; SetEditMode animates the same offsets to and from 0. Example:
        // ButtonSize 96 gives 96 and 192.
        int     iInset = (m_bEditMode) ? (0) : (iButtonSize);
        m_pAddButton.setTranslationX(iInset);
        m_pLockButton.setTranslationX(iInset * 2);

        int     iLabelVersionHeight = m_pLabelVersion.getMeasuredHeight();
        
        int     iLegalHeight = 0;
        
        if (m_pLegalLink != null)
        {
            iLegalHeight = m_pLegalLink.getMeasuredHeight();
        }
        
        // Height of the logo block as a share of the view height. Portrait: 50% with fewer than
        // three definitions and no welcome panel, else 40%. Landscape: 50% with fewer than two
        // definitions and no welcome panel, else 25%. Example: landscape height 800 with three
        // systems gives 200 px.
        int     iLeftWidth = (whole.m_iDY * 50) / 100;

        boolean bIsLandscape = false;
        
        if (whole.m_iDX > whole.m_iDY)
        {
            bIsLandscape = true;
            
            if (
               (m_pControllersView.GetPrefs().NControllerDef() < 2) &&
               (m_pWelcomeView == null))
            {
                iLeftWidth = (whole.m_iDY * 50) / 100;
            }
            else
            {
                iLeftWidth = (whole.m_iDY * 25) / 100;
            }
            
            // The cut block is then grown by the version and legal label heights, so those labels
            // fit under the logo without a larger cut from whole.
            RectI leftArea = whole.BreakOffTop(iLeftWidth);

            leftArea.m_iDY += iLabelVersionHeight;
            leftArea.m_iDY += iLegalHeight;
            
            area = leftArea;
        }
        else
        {
            if (
               (m_pControllersView.GetPrefs().NControllerDef() < 3) &&
               (m_pWelcomeView == null))
            {
                RectI leftArea = whole.BreakOffTop(iLeftWidth);
                
                area = leftArea;
            }
            else
            {
                iLeftWidth = (whole.m_iDY * 40) / 100;
                
                RectI leftArea = whole.BreakOffTop(iLeftWidth);
            
                area = leftArea;
            }
        }
        
        // A raw 250 carries no MeasureSpec mode bits, so it is UNSPECIFIED and the ImageView
        // reports its image size; only the aspect ratio is used. Example: portrait block 1080 wide
        // gives a logo 756 wide, and a 400×200 image then gives 378 high.
        m_pLogo.measure(250, 250);
        int     iLogoWidth = (area.m_iDX * 70) / 100;
        int     iLogoHeight = (m_pLogo.getMeasuredHeight() * iLogoWidth) / m_pLogo.getMeasuredWidth();
        
        // In landscape the logo is sized by height instead: 70% of the block, capped at one button
        // size, with width from the aspect ratio. Example: block 300 high gives 210, capped to 96,
        // so a 2:1 image is 192 wide.
        if (bIsLandscape)
        {
            iLogoHeight = (area.m_iDY * 70) / 100;
            iLogoHeight = Math.min(iLogoHeight, m_pControllersView.ButtonSize());
            iLogoWidth = (m_pLogo.getMeasuredWidth() * iLogoHeight) / m_pLogo.getMeasuredHeight();
        }
        
        // The header strip is cut after the logo block, so the list below starts under the header.
        RectI systemsArea = whole.BreakOffTop(m_pLabelSystems.getMeasuredHeight());
        MyControllersView.Layout(m_pLabelSystems, systemsArea);
        
        // The block is centred down to the logo width and to the stacked height of logo, version
        // and legal label; legal is cut from the bottom first, version above it, and the remainder
        // holds the logo.
        area.CenterDownToX(iLogoWidth);
        area.CenterDownToY(iLogoHeight + iLabelVersionHeight + iLegalHeight);
        
        if (m_pLegalLink != null)
        {
            RectI legalLink = area.BreakOffBottom(iLegalHeight);
            
            MyControllersView.Layout(m_pLegalLink, legalLink);
        }
        
        RectI version = area.BreakOffBottom(iLabelVersionHeight);
        
        MyControllersView.Layout(m_pLogo, area);
        MyControllersView.Layout(m_pLabelVersion, version);
        MyControllersView.Layout(m_pList, whole);
        
        if (m_pWelcomeView != null)
        {
            MyControllersView.Layout(m_pWelcomeView, whole);
            
            // While the panel is in its show state the list is pushed off to the right by the full
            // width and the header and gear are hidden; layout reapplies this on every pass, and
            // DismissWelcomeView animates them back.
            if (m_pWelcomeView.m_eState == WelcomeView.WELCOMEVIEW_STATE.WELCOMEVIEW_STATE_SHOW)
            {
                m_pList.setTranslationX(whole.m_iDX);
                m_pLabelSystems.setAlpha(0.0f);
                m_pConfigButton.setAlpha(0.0f);
            }
        }
    }
    
    /**
     * Runs each time the view becomes current: resets list state, restarts polling and refreshes
     * the header. A cell left selected by ExecuteConnect that now has a user password resumes the
     * login on a new connect thread; any other selection is cleared.
     */
    @Override public void OnActivate()
    {
        Prefs pPrefs = m_pControllersView.GetPrefs();
        
        UpdateStatus();
        m_pList.Content().ResetState();
        
        StartSearchTimers();
        
        if (pPrefs.NControllerDef() > 1)
        {
            m_pLabelSystems.setText("Systems");
        }
        else
        {
            m_pLabelSystems.setText("Connect");
        }
        
        if (
           (m_pSelectedCell != null) &&
           (m_pSelectedCell.Def().GetUserPassword() != null))
        {
            m_pSelectedCell.Def().SetConnectionText("Connecting...");
            
            m_pConnectThread = new Thread(this, "ConnectThread");
            m_pConnectThread.start();
        }
        else
        {
            m_pSelectedCell = null;
        }
    }
    
    /**
     * Stops both polling tasks and network discovery so nothing polls while another view is on
     * top.
     */
    @Override public void OnDeactivate()
    {
        StopSearchTimers();
    }
    
    void UpdateStatus()
    {
    }
    
    public MyControllerCell AllocNewCell(Context inContext, Prefs pPrefs)
    {
        return(m_pList.AllocNewCell(inContext, this, pPrefs));
    }
    
    public void DeleteCell(MyControllerCell pCell, Prefs pPrefs)
    {
        m_pList.DeleteCell(pCell, pPrefs);
    }

    /**
     * Timer task run every 500 ms on the local timer's thread. Each pass refreshes discovery, then
     * for every cell counts down its error counter, looks the definition up in the discovered
     * list, records the local index, posts a redraw when something changed, and may auto-connect.
     */
    class QueryLocalAvailabilityTask extends TimerTask
    {
        MyControllersActivity m_pContext = null;
        
        public QueryLocalAvailabilityTask(MyControllersActivity context)
        {
            super();
            m_pContext = context;
        }
        
        @Override public void run()
        {
            // Discovery is refreshed before the welcome check, so the discovered list read by
            // OnWelcomeViewDismissed stays current while the panel is up; the per-cell work is
            // skipped then.
            TSClientEngine.CheckLocalDiscovery();
            
            MyControllersContent  pContent = m_pList.Content();

            if (m_pWelcomeView != null)
            {
                return;
            }
            
            for (int i = 0; i < pContent.NCells(); ++i)
            {
                MyControllerCell pCell = pContent.Cell(i);
                ControllerDef pDef = pCell.Def();
                int iErrorCounter = pDef.ErrorCounter();
                boolean bChanged = false;
                
                // run() sets the counter to 8 after a failed login; one decrement per 500 ms tick
                // keeps the error text about 4 s, clears it when the counter reaches 0, and blocks
                // auto-connect until then.
                if (iErrorCounter > 0)
                {
                    iErrorCounter--;
                    pDef.ErrorCounter(iErrorCounter);
                    
                    if (iErrorCounter == 0)
                    {
                        pDef.SetConnectionText("");
                        bChanged = true;
                    }
                }
                
                String      pFoundSystem = null;
                int         iFoundSystem = -1;
                
                // The first match wins: once iFoundSystem is set the loop stops. A definition
                // marked AnySystem matches the first discovered entry, index 0.
                for (int j = 0, iM = TSClientEngine.NLocalDiscovery(); j < iM; ++j)
                {
                    if (iFoundSystem != -1)
                    {
                        break;
                    }
                    
                    String  pSystem = TSClientEngine.LocalDiscoverySystem(j);

                    if (pSystem.equals(pDef.toString()) || pDef.AnySystem())
                    {
                        pFoundSystem = pSystem;
                        iFoundSystem = j;
                    }
                }
                
                // AnySystem definitions take both the name and index of the match and are left
                // alone when nothing matched; other definitions store the index, -1 when not
                // found, so a system that drops off discovery is unset here. SetLocal's result
                // decides whether a redraw is posted.
                if (pDef.AnySystem())
                {
                    if (pFoundSystem != null)
                    {
                        if (pDef.SetLocal(pFoundSystem, iFoundSystem))
                        {
                            bChanged = true;
                        }
                    }
                }
                else
                {
                    if (pDef.SetLocal(iFoundSystem))
                    {
                        bChanged = true;
                    }
                }
                
                if (bChanged)
                {
                    final MyControllerCell pTargetCell = pCell;
                    
                    m_pContext.runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            if (m_pLocalSearchTimer == null)
                            {
                                return;
                            }

                            pTargetCell.UpdateStatus();
                        }
                    });
                }
                
                // Auto-connect needs auto mode, exactly one saved definition and one list cell, a
                // discovered match, an expired error countdown, AutoConnect or AnySystem on the
                // definition, and no password screen.
                boolean bAttemptConnect = (m_pControllersView.GetPrefs().NControllerDef() == 1);
                
                if (MainEntryView.g_eStartupMode != MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_AUTO)
                {
                    bAttemptConnect = false;
                }
                
                // A stop that happened during this pass ends it here, before any connect.
                if (m_pLocalSearchTimer == null)
                {
                    return;
                }
                
                if (
                   (bAttemptConnect) &&
                   (iFoundSystem != -1) &&
                   (iErrorCounter < 1) &&
                   (
                    (pCell.Def().AutoConnect()) ||
                    (pCell.Def().AnySystem())) &&
                   (m_pList.Content().NCells() == 1) &&
                   (m_pControllersView.HasPasswordScreen() == false))
                {
                    // This runs on the timer thread. ExecuteConnect cancels both timers, including
                    // this task's; Timer.cancel lets the running task finish, and the null check
                    // above then ends the pass on the next cell.
                    ExecuteConnect(pCell);
                }
            }
        }
    }
    
    /**
     * Receives status strings during a login started by run(); it writes them into the selected
     * cell on the calling thread and posts the redraw to the UI thread. The cell is copied to a
     * final local so the posted redraw targets the cell current when the status arrived.
     */
    public class CMyConnectionListener extends CConnectionListener
    {
        public CMyConnectionListener()
        {
            super(null);
        }

        @Override public void OnStatusChanged(String inStatus)
        {
            System.out.println(("OnStatusChanged->" + inStatus));
            if (m_pSelectedCell == null)
            {
                return;
            }
            
            final MyControllerCell      pCell = m_pSelectedCell;
            m_pSelectedCell.Def().SetConnectionText(inStatus);
            m_pSelectedCell.AppendErrorReport(inStatus);
            
            m_pControllersView.GetActivity().runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    pCell.UpdateStatus();
                }
            });        
        }
    };
    
    /**
     * Timer task run every 500 ms on the remote timer's thread. One pass queries remote
     * availability for each cell that needs it, opening remote discovery once before the first
     * query and cancelling it at the end, and may auto-connect on the first available system.
     */
    class QueryRemoteAvailabilityTask extends TimerTask
    {
        MyControllersActivity m_pContext = null;
        
        public QueryRemoteAvailabilityTask(MyControllersActivity context)
        {
            super();
            m_pContext = context;
        }
        
        @Override public void run()
        {
            if (m_bInRemoteQuery)
            {
                return;
            }
            
            if (m_pWelcomeView != null)
            {
                return;
            }
            
            MyControllersContent  pContent = m_pList.Content();
            boolean         bBeginOk = false;
            
            for (int i = 0; i < pContent.NCells(); ++i)
            {
                MyControllerCell    pCell = pContent.Cell(i);
                ControllerDef   pDef = pCell.Def();
                boolean bQueryNeeded = true;
                
                // Remote cells whose RemoteQueryTime is below 10000 are skipped, as are AnySystem
                // cells; every other cell is queried on each pass.
                if (pDef.IsRemote())
                {
                    if (pDef.RemoteQueryTime() < 10000)
                    {
                        bQueryNeeded = false;
                    }
                }
                
                if (pDef.AnySystem())
                {
                    bQueryNeeded = false;
                }
                
                if (bQueryNeeded)
                {
                    m_bInRemoteQuery = true;
                    
                    // Remote discovery is begun lazily on the first cell that needs it, so a pass
                    // with nothing to query makes no engine calls; bBeginOk pairs it with the
                    // cancel after the loop.
                    if (bBeginOk == false)
                    {
                        TSClientEngine.BeginRemoteDiscovery();
                        bBeginOk = true;
                    }
                    
                    final MyControllerCell pTargetCell = pCell;
                    int iRemoteResult = TSClientEngine.QueryRemoteAvailability(pDef.toString());

                    pDef.SetRemote(iRemoteResult);
                    
                    // If polling was stopped while the query blocked, the busy flag is cleared and
                    // the pass ends without a redraw or a connect.
                    if (m_pRemoteSearchTimer == null)
                    {
                        m_bInRemoteQuery = false;

                        return;
                    }
                    
                    m_pContext.runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            if (m_pRemoteSearchTimer != null)
                            {
                                pTargetCell.UpdateStatus();
                            }
                        }
                    });

                    boolean bAttemptConnect = (m_pControllersView.GetPrefs().NControllerDef() == 1);
                    
                    if (MainEntryView.g_eStartupMode != MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_AUTO)
                    {
                        bAttemptConnect = false;
                    }
                    
                    // Auto-connect needs auto mode, one saved definition, a non-zero query result,
                    // an expired error countdown, no password screen and AutoConnect set. The mode
                    // is switched to MANUAL first so neither task auto-connects again until run()
                    // restores it.
                    if (
                       (bAttemptConnect) &&
                       (iRemoteResult != 0) &&
                       (pDef.ErrorCounter() < 1) &&
                       (m_pControllersView.HasPasswordScreen() == false) &&
                       (pDef.AutoConnect()))
                    {
                        MainEntryView.g_eStartupMode = MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_MANUAL;
                        
                        TSClientEngine.CancelRemoteDiscovery();
                        
                        // Without a stored password ExecuteConnect pushes PasswordEntryView, a
                        // view change, so it is posted to the UI thread; with one it runs here and
                        // starts the connect thread. The early return skips the remaining cells
                        // and the end-of-pass cancel, already done above.
                        if (pDef.HavePassword() == false)
                        {
                            System.out.println("Remote System found, prompting for password");
                            
                            m_pControllersView.GetActivity().runOnUiThread(new Runnable()
                            {
                                @Override public void run()
                                {
                                    ExecuteConnect(pTargetCell);
                                }
                            });
                        }
                        else
                        {
                            ExecuteConnect(pTargetCell);
                        }
                        
                        m_bInRemoteQuery = false;
                        
                        return;
                    }
                }
            }
            
            if (bBeginOk)
            {
                TSClientEngine.CancelRemoteDiscovery();
            }
            
            m_bInRemoteQuery = false;
        }
    }
    
    /**
     * Does nothing while a password screen is shown. Network discovery is begun on every call, but
     * a timer is created only when missing, so repeated calls never double the polling; both tasks
     * start at once and repeat every 500 ms.
     */
    void StartSearchTimers()
    {
        if (m_pControllersView.HasPasswordScreen())
        {
            return;
        }
        
        TSClientEngine.BeginNetworkDiscovery(GConnectActivity.ProductID(), 0);
        
        if (m_pLocalSearchTimer == null)
        {
            m_pLocalSearchTimer = new Timer();
            m_pLocalSearchTimer.schedule(new QueryLocalAvailabilityTask(m_pControllersView.GetActivity()), 0, 500);
        }
        
        if (m_pRemoteSearchTimer == null)
        {
            m_pRemoteSearchTimer = new Timer();
            m_pRemoteSearchTimer.schedule(new QueryRemoteAvailabilityTask(m_pControllersView.GetActivity()), 0, 500);
        }
    }
    
    /**
     * Nulling both fields is what the tasks and their posted runnables observe to stop work
     * mid-pass.
     */
    void StopSearchTimers()
    {
        if (m_pLocalSearchTimer != null)
        {
            m_pLocalSearchTimer.cancel();
        }
        
        m_pLocalSearchTimer = null;
        
        if (m_pRemoteSearchTimer != null)
        {
            m_pRemoteSearchTimer.cancel();
        }
        
        m_pRemoteSearchTimer = null;
        
        TSClientEngine.CancelNetworkDiscovery();
    }
    
    /**
     * Help and legal links open the browser with ACTION_VIEW and return. The gear toggles edit
     * mode; add and lock leave edit mode and push their configuration views onto the controllers
     * view.
     */
    @Override public void onClick(View inView)
    {
        if (inView == null)
        {
            return;
        }
        
        if (inView == m_pHelpLink)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, 
                  Uri.parse("http://www.globex.example/help"));
            
            m_pControllersView.GetActivity().startActivity(intent);
            
            return;
        }
        if (inView == m_pLegalLink)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, 
                  Uri.parse("https://www.acme.example/legal"));
            
            m_pControllersView.GetActivity().startActivity(intent);
            
            return;
        }
        
        if (inView == m_pConfigButton)
        {
            SetEditMode(!m_bEditMode);
        }
        
        if (inView == m_pAddButton)
        {
            SetEditMode(false);
            
            Context     pContext = m_pControllersView.getContext();
            Prefs       pPrefs = m_pControllersView.GetPrefs();
            MyControllerCell pNewCell = AllocNewCell(pContext, pPrefs);
            
            // When the list allocates no cell, nothing is pushed.
            if (pNewCell == null)
            {
                return;
            }
            
            String pLastFoundSystem = null;
            int iFound = 0;

            // Counts discovered systems not yet saved. Example: discovered A, B, C with A saved
            // gives 2, so the new cell keeps its default name; with A and B saved it gives 1 and
            // the cell is named C.
            for (int i = 0; i < TSClientEngine.NLocalDiscovery(); ++i)
            {
                boolean bFound = false;
                String  pSystem = TSClientEngine.LocalDiscoverySystem(i);
                
                for (int j = 0; j < pPrefs.NControllerDef(); ++j)
                {
                    if (pPrefs.ControllerDefs(j).toString().equals(pSystem))
                    {
                        bFound = true;
                    }
                }
                
                if (!bFound)
                {
                    iFound++;
                    pLastFoundSystem = pSystem;
                }
            }
            
            if ((iFound == 1) && (pLastFoundSystem != null))
            {
                pNewCell.Def().SetName(pLastFoundSystem);
            }
            
            SystemDefView pSystemDefView = new SystemDefView(m_pControllersView.getContext(), m_pControllersView, pNewCell, SystemDefView.SYSTEM_VIEW_CTX.SYSTEM_VIEW_CTX_ADDNEW, m_pList);
            
            m_pControllersView.PushView(pSystemDefView);
        }
        
        if (inView == m_pLockButton)
        {
            SetEditMode(false);
            
            PasswordConfigView  pPasswordConfigView = new PasswordConfigView( m_pControllersView.getContext(), m_pControllersView, PasswordConfigView.PASSWORD_CONFIG_CTX.PASSWORD_CONFIG_CTX_CONFIG);
            
            m_pControllersView.PushView(pPasswordConfigView);
        }
    }
    
    /**
     * Builds, but does not start, a 250 ms animation that fades in the gear and header, slides the
     * list back to 0 and slides the welcome panel left by the list width; the caller starts it.
     */
    public AnimatorSet DismissWelcomeView()
    {
        ObjectAnimator[]    pAnimations = new ObjectAnimator[4];
        int     iWidth = m_pList.getWidth();
        
        pAnimations[0] = ObjectAnimator.ofFloat(m_pConfigButton, "alpha", 1.0f);
        pAnimations[1] = ObjectAnimator.ofFloat(m_pLabelSystems, "alpha", 1.0f);
        pAnimations[2] = ObjectAnimator.ofFloat(m_pList, "translationX", 0.0f);
        pAnimations[3] = ObjectAnimator.ofFloat(m_pWelcomeView, "translationX", -iWidth);
        
        AnimatorSet pSetAnimation = new AnimatorSet();
        
        pSetAnimation.playTogether(pAnimations);
        pSetAnimation.setDuration(250);
        
        return(pSetAnimation);
    }
    
    /**
     * The system name is read before the panel is removed and the field nulled, which also lets
     * both polling tasks resume their per-cell work. Demo saves prefs and restarts polling; any
     * other result works on cell 0 and switches to MANUAL mode so polling does not connect on its
     * own.
     */
    public void OnWelcomeViewDismissed(WelcomeView.WELCOMEVIEW_RESULT eDone)
    {
        String  pFoundSystem = m_pWelcomeView.m_szSystemName;
        
        removeView(m_pWelcomeView);
        
        m_pWelcomeView = null;
        
        if (eDone == WelcomeView.WELCOMEVIEW_RESULT.WELCOMEVIEW_RESULT_DEMO)
        {
            m_pControllersView.WritePrefs();
            StartSearchTimers();
        }
        else
        {
            MyControllerCell    pCell = m_pList.Content().Cell(0);
            g_eStartupMode = MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_MANUAL;
            
            boolean bFoundOne = false;
            int     iFound = 0;
            
            // AUTOCLOSE trusts the name the panel found; other results recount discovered systems
            // not yet saved, as the add button does, and accept a name only when exactly one is
            // left.
            if (eDone == WelcomeView.WELCOMEVIEW_RESULT.WELCOMEVIEW_RESULT_AUTOCLOSE)
            {
                bFoundOne = true;
                iFound = 1;
            }
            else
            {
                Prefs pPrefs = m_pControllersView.GetPrefs();
                String pLastFoundSystem = null;
                
                for (int i = 0; i < TSClientEngine.NLocalDiscovery(); ++i)
                {
                    boolean bFound = false;
                    String  pSystem = TSClientEngine.LocalDiscoverySystem(i);
                    
                    for (int j = 0; j < pPrefs.NControllerDef(); ++j)
                    {
                        if (pPrefs.ControllerDefs(j).toString().equals(pSystem))
                        {
                            bFound = true;
                        }
                    }
                    
                    if (bFound == false)
                    {
                        pLastFoundSystem = pSystem;
                        iFound++;
                    }
                }
                
                pFoundSystem = pLastFoundSystem;
        
                if (iFound == 1)
                {
                    bFoundOne = true;
                }
            }
            
            // Both branches fall back to "New System" when no single system was found. The other
            // branch also opens the edit view.
            if (GConnectActivity.s_iApplicationType == 1)
            {
                // Flags is given 4 on this definition; SetEditMode tests that bit on definition 0
                // to keep add and lock hidden and disabled for type 1.
                pCell.Def().Flags(4);
                if ((pFoundSystem == null) || (!bFoundOne))
                {
                    pFoundSystem = "New System";
                }
                pCell.Def().ResetPassword();
                pCell.Def().SetName(pFoundSystem);
                pCell.UpdateData();
                
                m_pControllersView.WritePrefs();
                
                StartSearchTimers();
            }
            else
            {
                if (
                   (pFoundSystem == null) ||
                   (!bFoundOne))
                {
                    pFoundSystem = "New System";
                }
                
                pCell.Def().ResetPassword();
                pCell.Def().SetName(pFoundSystem);
                pCell.UpdateData();
                
                m_pControllersView.WritePrefs();     
                
                OnEditCell(pCell);
            }
        }
    }
    
    /**
     * Leaves edit mode, then pushes the system editor for this cell in edit context.
     */
    public void OnEditCell(MyControllerCell pCell)
    {
        SetEditMode(false);
        
        SystemDefView pSystemDefView = new SystemDefView(m_pControllersView.getContext(), m_pControllersView, pCell, SystemDefView.SYSTEM_VIEW_CTX.SYSTEM_VIEW_CTX_EDIT, m_pList);
        
        m_pControllersView.PushView(pSystemDefView);    
    }
    
    /**
     * In edit mode a tap only closes edit mode. Otherwise the viewer header globals are cleared,
     * an error-state cell sends its report instead of connecting, and a refused ExecuteConnect
     * (already connected or a connect thread alive) deselects the cell.
     */
    public void OnClickCell(MyControllerCell pCell)
    {
        if (m_bEditMode)
        {
            SetEditMode(false);
            
            return;
        }
        
        GViewerActivity.g_szHeader = null;
        GViewerActivity.g_iHeaderSize = 0;
        
        if (pCell.m_pDef.IsErrorState())
        {
            pCell.SendErrorReport(m_pControllersView.GetActivity());
            
            return;
        }
        
        pCell.ResetErrorReport();
        
        if (ExecuteConnect(pCell) == false)
        {
            pCell.Deselect();
        }
        else
        {
            // With more than one cell the viewer is given the system name as a header, and its
            // height measured from a 9 sp centred TextView limited to 1024 px each way.
            if (m_pList.Content().NCells() > 1)
            {
                TextView  pDummy = new TextView(m_pControllersView.GetActivity());
                
                pDummy.setText(pCell.Def().toString());
                pDummy.setTextSize(9.0f);
                pDummy.setGravity(Gravity.CENTER);
                pDummy.measure(MeasureSpec.makeMeasureSpec(1024, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1024, MeasureSpec.AT_MOST));
                
                GViewerActivity.g_iHeaderSize = pDummy.getMeasuredHeight();
                GViewerActivity.g_szHeader = pCell.Def().toString();
            }
        }
    }
    
    /**
     * Applies the mode to every cell, then animates add and lock alpha and translation together
     * over 250 ms and swaps the gear image. Enabled states change at once rather than after the
     * animation, and m_bEditMode is updated last.
     */
    protected void SetEditMode(boolean bEditMode)
    {
        MyControllersContent  pContent = m_pList.Content();
        
        for (int i = 0; i < pContent.NCells(); ++i)
        {
            MyControllerCell pCell = pContent.Cell(i);
            
            pCell.SetEditMode(bEditMode);
        }
        
        ObjectAnimator[]    pAnimations = new ObjectAnimator[4];
        int     iGearButtonResource = R.drawable.gear_button;
        int     iGearButtonActiveResource = R.drawable.gear_button_active;

        if (GConnectActivity.s_iApplicationType == 1)
        {
            iGearButtonResource = R.drawable.niles_gear_button;
            iGearButtonActiveResource = R.drawable.niles_gear_button_active;
        }
        
        if (bEditMode)
        {
            float   fAlpha = 1.0f;
            boolean bEnabled = true;

            // For type 1, when definition 0 carries bit 4 the buttons still slide in but stay
            // invisible and disabled.
            if (GConnectActivity.s_iApplicationType == 1)
            {
                Prefs   pPrefs = m_pControllersView.GetPrefs();
                
                if ((pPrefs.ControllerDefs(0).Flags() & 4) != 0)
                {
                    fAlpha = 0.0f;
                    bEnabled = false;
                }
            }
            
            pAnimations[0] = ObjectAnimator.ofFloat(m_pAddButton, "alpha", fAlpha);
            pAnimations[1] = ObjectAnimator.ofFloat(m_pLockButton, "alpha", fAlpha);
            pAnimations[2] = ObjectAnimator.ofFloat(m_pAddButton, "translationX", 0.0f);
            pAnimations[3] = ObjectAnimator.ofFloat(m_pLockButton, "translationX", 0.0f);
            m_pAddButton.setEnabled(bEnabled);
            m_pLockButton.setEnabled(bEnabled);
            
            m_pConfigButton.setImageResource(iGearButtonActiveResource);
            
            if (m_pHelpLink != null)
            {
                m_pHelpLink.setAlpha(1.0f);
                m_pHelpLink.setEnabled(true);
            }
            
            if (m_pLegalLink != null)
            {
                m_pLegalLink.setAlpha(1.0f);
                m_pLegalLink.setEnabled(true);
            }
        }
        else
        {
            pAnimations[0] = ObjectAnimator.ofFloat(m_pAddButton, "alpha", 0.0f);
            pAnimations[1] = ObjectAnimator.ofFloat(m_pLockButton, "alpha", 0.0f);
            // The closing offsets match the ones onLayout sets when not in edit mode, so a
            // relayout after the animation leaves the buttons where it put them.
            pAnimations[2] = ObjectAnimator.ofFloat(m_pAddButton, "translationX", m_pControllersView.ButtonSize());
            pAnimations[3] = ObjectAnimator.ofFloat(m_pLockButton, "translationX", m_pControllersView.ButtonSize() * 2);
            m_pAddButton.setEnabled(false);
            m_pLockButton.setEnabled(false);
            
            m_pConfigButton.setImageResource(iGearButtonResource);
            
            if (m_pHelpLink != null)
            {
                m_pHelpLink.setAlpha(0.0f);
                m_pHelpLink.setEnabled(false);
            }
            
            if (m_pLegalLink != null)
            {
                m_pLegalLink.setAlpha(1.0f);
                m_pLegalLink.setEnabled(false);
            }
        }
        
        AnimatorSet pSetAnimation = new AnimatorSet();
        
        pSetAnimation.playTogether(pAnimations);
        pSetAnimation.setDuration(250);
        pSetAnimation.start();
        
        m_bEditMode = bEditMode;
    }
    
    /**
     * Called from the UI thread and from both timer threads. Returns false without side effects
     * when already connected or a connect thread is alive; otherwise stops both timers (network
     * discovery keeps running) and records the selected cell.
     */
    protected boolean ExecuteConnect(MyControllerCell pCell)
    {
        if (TSClientEngine.IsConnected())
        {
            return(false);
        }

        if (
           m_pConnectThread != null &&
           m_pConnectThread.isAlive())
        {
            return(false);
        }
        
        if (m_pRemoteSearchTimer != null)
        {
            m_pRemoteSearchTimer.cancel();
        }

        m_pRemoteSearchTimer = null;
        
        if (m_pLocalSearchTimer != null)
        {
            m_pLocalSearchTimer.cancel();
        }

        m_pLocalSearchTimer = null;
        
        m_pSelectedCell = pCell;
        
        ControllerDef pDef = m_pSelectedCell.Def();
        
        // Do we need a password?
        //
        if (
           (pDef.IsLocal() == false) &&
           (pDef.HavePassword() == false))
        {
            PasswordEntryView pPrompt = new PasswordEntryView(m_pControllersView.getContext(), m_pControllersView, pCell);
            
            m_pControllersView.PushView(pPrompt);
            
            return(true);
        }
        
        m_pSelectedCell.Def().SetConnectionText("Connecting...");
        
        m_pConnectThread = new Thread(this, "ConnectThread");
        m_pConnectThread.start();
        
        final Runnable r = new Runnable()
        {
            public void run()
            {
                UpdateStatus();
            }
        };
        
        Activity pActivity = m_pControllersView.GetActivity();
        
        pActivity.runOnUiThread(r);
                                
        return(true);
    }
    
    /**
     * Below API 23 permissions are granted at install, so nothing is asked. Otherwise camera,
     * microphone and storage are requested in one call with request code 0, and the answer goes to
     * the activity's onRequestPermissionsResult.
     */
    protected void CheckPermissions(Activity pParentActivity)
    {
        if (Build.VERSION.SDK_INT < 23)
        {
            return;
        }

        // Request all runtime permissions the app uses in one call.
        //
        ActivityCompat.requestPermissions(
            pParentActivity, 
            new String[]
            {
               android.Manifest.permission.CAMERA,
               android.Manifest.permission.RECORD_AUDIO,
               android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            },
            0);
    }

    /**
     * Returns at once when the permission is already granted; otherwise requests that one
     * permission with request code 0.
     */
    protected void CheckPermissions(Activity pParentActivity, String szPermissionType )
    {
        if (ContextCompat.checkSelfPermission(pParentActivity, szPermissionType) == PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(
                pParentActivity,
                szPermissionType))
        {
            ActivityCompat.requestPermissions(
                pParentActivity, 
                new String[]{szPermissionType},
                0);
        }
        else
        {
            ActivityCompat.requestPermissions(
                pParentActivity, 
                new String[]{szPermissionType},
                0);
        }
    }
    
    /**
     * Body of the connect thread. With no selected cell it just restarts polling. A definition
     * with a negative local index logs in remotely by name, using the stored password, else the
     * user-entered one, else an empty string; otherwise it logs in to the discovered system at
     * that index.
     */
    @Override public void run()
    {
        if (m_pSelectedCell == null)
        {
            StartSearchTimers();
            
            return;
        }
        
        CMyConnectionListener  pListener = new CMyConnectionListener();
        Activity pActivity = m_pControllersView.GetActivity();
        boolean bSuccess = false;
        final ControllerDef     pDef = m_pSelectedCell.Def();
        
        if (pDef.LocalIndex() < 0)
        {
            String  pSystem = pDef.toString();
            String  pPassword = pDef.Password();
            
            if (pDef.HavePassword() == false)
            {
                pPassword = pDef.GetUserPassword();
            }
            
            if (pPassword == null)
            {
                pPassword = "";
            }
            
            bSuccess = HLCommunicationServer.instance().ExecuteRemoteLogin(pActivity.getApplicationContext(), pSystem, pPassword,
                pActivity, pListener, HLCommunicationServer.CONNECT_CTX.CONNECT_CTX_DEFAULT);
        }
        else
        {
            bSuccess = HLCommunicationServer.instance().ExecuteLoginDiscoverySystem(pActivity.getApplicationContext(), pDef.LocalIndex(), pActivity, pListener, HLCommunicationServer.CONNECT_CTX.CONNECT_CTX_DEFAULT);
        }
        
        // After every attempt, failed or not, the mode returns to AUTO, so auto-connect can fire
        // again once a failure's error countdown has expired.
        MainEntryView.g_eStartupMode = MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_AUTO;
        
        if (bSuccess)
        {
            if (m_pSelectedCell != null)
            {
                // Clearing the user password means that when this view is shown again OnActivate
                // clears the selection instead of reconnecting.
                m_pSelectedCell.Def().SetUserPassword(null);
            }
            
            StopSearchTimers();
            
            TSClientEngine.CancelNetworkDiscovery();
            
            // Starting the viewer is posted to the UI thread; it is started for a result with
            // request code 0.
            final Runnable r = new Runnable()
            {
                public void run()
                {
                    pDef.SetConnectionText("");
                    
                    Activity pActivity = m_pControllersView.GetActivity();
                    
                    pActivity.startActivityForResult(new Intent(pActivity, GViewerActivity.class), 0);
                }
            };
                                    
            m_pControllersView.GetActivity().runOnUiThread(r);
        }
        else
        {
            TSClientEngine.CloseConnection();
            
            // A countdown of 8 local ticks, about 4 s at 500 ms, keeps the error text shown and
            // blocks auto-connect while polling restarts.
            pDef.ErrorCounter(8);
            
            StartSearchTimers();
        }
    }
}
