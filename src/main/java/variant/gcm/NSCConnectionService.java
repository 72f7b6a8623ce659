/*
 * Telecom ConnectionService for incoming VoIP calls. It holds at most one call in a static field
 * that the static control methods share. onCreateIncomingConnection builds the call from the
 * request extras and marks VoIP active in the engine. SetVoipCallState then maps engine states
 * onto that call: connected makes it active, failed or disconnected hangs up, and rejected rejects
 * it. A static partial wake lock keeps the CPU running from InitIncomingCallWakeLock until
 * ReleaseIncomingCallWakeLock.
 */
package variant.gcm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import baseapp.GViewerActivity;
import baseapp.graphics.TSClientEngine;

public class NSCConnectionService extends ConnectionService
{
    static NSCConnection g_pActiveCall;
    static PowerManager.WakeLock g_pWakeLock;

    public static final int VOIP_STATE_CONNECTED = 0;
    public static final int VOIP_STATE_CONNECTION_FAILED = 1;
    public static final int VOIP_STATE_DISCONNECTED = 2;
    public static final int VOIP_STATE_REJECTED = 3;

    /**
     * Calling it while the lock is held does nothing. The lock is acquired with no timeout, so it
     * stays held until ReleaseIncomingCallWakeLock is called.
     */
    public static void InitIncomingCallWakeLock(Context pContext)
    {
        if(g_pWakeLock != null)
        {
            return; //lock exists
        }

        PowerManager pPowerManager = (PowerManager)pContext.getSystemService(POWER_SERVICE);
        g_pWakeLock = pPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, pContext.getClass().getSimpleName());
        g_pWakeLock.acquire();
    }

    public static void ReleaseIncomingCallWakeLock()
    {
        if(g_pWakeLock == null)
        {
            return;
        }

        g_pWakeLock.release();
        g_pWakeLock = null;
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle cmp, ConnectionRequest request)
    {
        System.out.println("OnCreateIncomingConnection");

        Bundle zBundle = request.getExtras();
        Context pContext = this.getApplicationContext();

        // The new call replaces any earlier one in the shared field, and the earlier one is not
        // hung up.
        g_pActiveCall = new NSCConnection(pContext, zBundle);

        // Pull the source number out of the message, making sure to remove the
        // "Incoming Call from " prefix.
        String szNumber = zBundle.getString("msg");

        if(szNumber.startsWith("Incoming Call from "))
        {
            // Removes the 19 characters of "Incoming Call from ", so "Incoming Call from 42"
            // becomes "42". The request extras must contain "msg", or startsWith throws.
            szNumber = szNumber.substring(19);
        }
        String szCallerName = zBundle.getString("src");
        String szCID = zBundle.getString("cid");

        TSClientEngine.SetVoipActive(true);
        g_pActiveCall.setCallerDisplayName(szCallerName, TelecomManager.PRESENTATION_ALLOWED);

        // Build the address for the call
        g_pActiveCall.setAddress(Uri.parse(szNumber), TelecomManager.PRESENTATION_ALLOWED);

        return(g_pActiveCall);
    }

    /**
     * Drops the reference and clears the engine flag without hanging up the call.
     */
    public static void ResetActiveConnection()
    {
        //make sure that the user is able to answer a new call
        TSClientEngine.SetVoipActive(false);
        g_pActiveCall = null;
    }

    /**
     * Does nothing without an active call. Unlike the rejected path, this path leaves the engine's
     * VoIP flag set.
     */
    public static void Hangup()
    {
        if(g_pActiveCall == null)
        {
            return;
        }

        g_pActiveCall.Hangup();
        g_pActiveCall = null;

        GViewerActivity.OnVoipCallEnd();
    }

    /**
     * Ignored when there is no active call. Values outside the four constants are ignored too.
     */
    public static void SetVoipCallState(int iState)
    {
        if(g_pActiveCall == null)
        {
            return;
        }

        switch(iState)
        {
            case VOIP_STATE_CONNECTED:
                g_pActiveCall.setActive();
                break;
            case VOIP_STATE_CONNECTION_FAILED:
            case VOIP_STATE_DISCONNECTED:
                Hangup();
                break;
            case VOIP_STATE_REJECTED:
                g_pActiveCall.onReject();
                g_pActiveCall = null;

                GViewerActivity.OnVoipCallEnd();
                TSClientEngine.SetVoipActive(false);
                break;
        }
    }
    
    public static NSCConnection ActiveConnection()
    {
        return g_pActiveCall;
    }
}
