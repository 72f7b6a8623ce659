/*
 * Static one-line helpers around newer Android platform calls: building a notification for a
 * channel id, creating a notification channel, making an ICU date formatter, getting a service's
 * main-thread executor, setting a window's display-cutout mode, changing a call connection's audio
 * route, endpoint or properties, and starting or stopping a foreground service. Each method only
 * forwards its arguments to the platform call and returns that call's result, and none of them
 * holds state.
 */
package baseapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.os.OutcomeReceiver;
import android.telecom.CallEndpoint;
import android.view.WindowManager;

import java.util.concurrent.Executor;

import variant.gcm.NSCConnection;
import variant.gcm.NSCFirebaseMessagingService;
import variant.presence.NiceGeofenceService;

public final class Prefs$$ExternalSyntheticApiModelOutline0 {
    /**
     * str is the channel id that the built notification is posted under.
     */
    public static Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static SimpleDateFormat m(String str) {
        return new SimpleDateFormat(str);
    }

    public static Executor m(NSCFirebaseMessagingService nSCFirebaseMessagingService) {
        return nSCFirebaseMessagingService.getMainExecutor();
    }

    public static Executor m(NiceGeofenceService niceGeofenceService) {
        return niceGeofenceService.getMainExecutor();
    }

    public static void m() {
    }

    /**
     * i is one of the cutout mode constants of WindowManager.LayoutParams, and it only takes
     * effect once these params are applied to a window.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static void m(NSCConnection nSCConnection, int i) {
        nSCConnection.setAudioRoute(i);
    }

    /**
     * The result of the endpoint change is not returned here; it arrives later at outcomeReceiver,
     * run on executor.
     */
    public static void m(NSCConnection nSCConnection, CallEndpoint callEndpoint, Executor executor, OutcomeReceiver outcomeReceiver) {
        nSCConnection.requestCallEndpointChange(callEndpoint, executor, outcomeReceiver);
    }

    public static void m(NiceGeofenceService niceGeofenceService, int i) {
        niceGeofenceService.stopForeground(i);
    }

    /**
     * i is the notification id, and i1 is the foreground service type passed on to
     * startForeground.
     */
    public static void m(NiceGeofenceService niceGeofenceService, int i, Notification notification, int i1) {
        niceGeofenceService.startForeground(i, notification, i1);
    }

    public static void m$1(NSCConnection nSCConnection, int i) {
        nSCConnection.setConnectionProperties(i);
    }
}
