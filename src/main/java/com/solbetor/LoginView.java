/*
 * A placeholder ViewGroup: it only creates a Prefs object and ignores the activity argument, and
 * its status, busy and save methods do nothing.
 */
package com.solbetor;

import baseapp.Prefs;

import android.content.Context;
import android.view.ViewGroup;

public class LoginView extends ViewGroup {
    Prefs m_pPrefs = null;

    public LoginView(Context context, GConnectActivity a ) {
        super(context);
        m_pPrefs     = new Prefs( );
    }



    public void SaveLocalConnectionState( Context sharedPref, String p_strPrefName ) {
    }


    public void SetBusy(boolean bBusy) {
    }


    public void UpdateStatus(int iVal) {
    }

    public void UpdateStatus(String msg) {
    }


    public void ResetStatus() {
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions no children, so any child views added here are never laid out.
        return;
    }
}
