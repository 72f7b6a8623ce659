/*
 * Turns geofence enter and exit events from Google Play location services into controller
 * notifications. The event is rebuilt from the broadcast intent. Error events and other transition
 * types are dropped, and the transition type picks one of two event codes. Each triggering
 * geofence is then reported to the controller named in its request id, through TSClientEngine,
 * together with the device's Android ID.
 */
package variant.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import baseapp.graphics.TSClientEngine;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * These are the event codes sent to the controller. Every fence in one batch gets the same
     * code, chosen by that batch's transition.
     */
    final int EVENT_TABLET_GEOFENCE_ENTER = 0x88F;
    final int EVENT_TABLET_GEOFENCE_EXIT  = 0x890;



    @Override
    public void onReceive(Context context, Intent intent) {
        String szControllerId;
        String szAndroidId;
        String szRequestId;
        String [] sValues;
        int iGeofenceTransition;
        int iEventFence;
        int iEventNumber;
        int i;

        System.out.println("***************************************");
        System.out.println("******* GEOFENCE EVENT DETECTED *******");
        System.out.println("***************************************");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if(geofencingEvent == null) return;

        // Ignore events that carry an error
        if(geofencingEvent.hasError()) {
            // * NOTE: we never expect this
            return;
        }

        iGeofenceTransition = geofencingEvent.getGeofenceTransition();
        // Only enter and exit are reported. A dwell or unknown transition returns without sending
        // anything.
        switch(iGeofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                System.out.println("***************************************");
                System.out.println("*********** GEOFENCE ENTERED **********");
                System.out.println("***************************************");
                iEventFence = EVENT_TABLET_GEOFENCE_ENTER;
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                System.out.println("***************************************");
                System.out.println("*********** GEOFENCE EXITED ***********");
                System.out.println("***************************************");
                iEventFence = EVENT_TABLET_GEOFENCE_EXIT;
                break;

            default:
                // !!! NOTE: Should never get here !!!
                return;
        }

        // Get the geofence event(s) that will need to report
        List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();
        for (i=0; i<geofences.size() ; i++) {
            // * Request id is "<controller>|<geofence id>"
            sValues = geofences.get(i).getRequestId().split("\\|");
            szControllerId = sValues[0];
            szRequestId = sValues[1];
            // The Android ID is read again for each triggering fence and passed along with its
            // event.
            szAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            iEventNumber = iEventFence;
            // * Send notification to controller
            TSClientEngine.SendControllerGeofenceEvent(szControllerId, szAndroidId, iEventNumber, szRequestId);
        }

    }
}
