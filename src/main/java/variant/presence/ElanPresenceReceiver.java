/*
 * Starts the presence service once the device has finished booting, if the stored preference
 * allows it. A boot-completed broadcast sets a flag on this receiver instance. Without that flag
 * the receiver returns before reading preferences. With it, Prefs.getRunPresence decides whether
 * GcmManager starts the service.
 */
package variant.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import baseapp.Prefs;

import variant.gcm.GcmManager;

public class ElanPresenceReceiver extends BroadcastReceiver {

    Prefs m_pPrefs;


    // CONSTRUCTOR
    public ElanPresenceReceiver() {
        super();
        m_pPrefs = new Prefs();
        m_bBooted = false;
    }

    /**
     * Only a boot-completed broadcast sets this, and nothing in this class clears it, so later
     * actions on the same instance pass the check.
     */
    boolean m_bBooted;

	@Override
	public void onReceive(Context context, Intent intent) {
        String szAction;

        szAction = intent.getAction();

        System.out.println("**********************************************");
        System.out.println("**** BOOT-UP - Action=" + szAction);
        System.out.println("**********************************************");


        // Only Start these if we have tablet booted,
        if (Intent.ACTION_BOOT_COMPLETED.equals(szAction)) {
            // * Boot Flag
            m_bBooted = true;
        }
        if(!m_bBooted) {
            // * Do nothing if we're not booted up
            return;
        }

        // * Start the Presence Service if enabled
        if(m_pPrefs.getRunPresence(context)) {
            System.out.println("**********************************************");
            System.out.println("**** BOOT-UP - STARTING HOME PRESENCE SVC ****");
            System.out.println("**********************************************");
            GcmManager.startNicePresenceService(context);
        }

	}
}
