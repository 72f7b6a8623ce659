/*
 * Processes intents handed over by a wakeful broadcast receiver, one at a time on the
 * IntentService worker thread. Send-error and deleted-message types become notifications. An
 * ordinary message is acted on only when it carries "msg", "cid", "pw" and "act". The "Answer"
 * verb reconnects through the communication server and, on success, opens the viewer. Any other
 * verb posts a notification through sendNotification and vibrates. Each return path calls
 * completeWakefulIntent so the receiver's wake lock is released.
 */
package com.solbetor;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.corebrands.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.startup_nav.MyControllersActivity;

public class GcmIntentService extends IntentService {
    /**
     * Fixed id with no tag, so each posted notification replaces the previous one instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    private static final String TAG = null;
    
    // Set while an "Answer" message is being handled
    protected static boolean g_bInHandler = false;


    public GcmIntentService() {
        super("GcmIntentService");
        System.out.println("#################### ctor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("#################### onHandleIntent");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you don't
             * recognize.
             */

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error notifications use the literal "error" as the title and the bundle's text
                // dump as the body.
                sendNotification("Send error: " + extras.toString(), "error", extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(), "error", extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                String
                        szPost = extras.getString("msg"),
                        szConnectName = extras.getString("cid"),
                        szConnectPass = extras.getString("pw"),
                        szVerb = extras.getString("act");
                // Empty strings are turned into null so the single check below treats missing and
                // blank fields the same way.
                if (szPost == null || szPost.length() < 1)
                    szPost = null;
                if (szConnectName == null || szConnectName.length() < 1)
                    szConnectName = null;
                if (szConnectPass == null || szConnectPass.length() < 1)
                    szConnectPass = null;
                if (szVerb == null || szVerb.length() < 1)
                    szVerb = null;
                // A message lacking any of the four fields is dropped without a notification, even
                // for verbs that never use the password.
                if (szVerb == null || szPost == null || szConnectName == null || szConnectPass == null) {
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }
                
                if (szVerb.equals("Answer")) {
                   // The flag is static, so it is shared by every service instance. While it is
                   // set, a second "Answer" is discarded without reconnecting.
                   if (g_bInHandler) {
                       System.err.println("ERROR: Already handling a message, bailing...");
                       GcmBroadcastReceiver.completeWakefulIntent(intent);
                       return;
                   }
                   g_bInHandler = true;
                   // These calls set up GConnectActivity's static state before ExecuteReconnect
                   // runs with the same base context.
                   GConnectActivity.s_iApplicationType = 0;
                   GConnectActivity.Init(getBaseContext());
                   System.out.println("GcmIntentService::onHandleIntent calling ExecuteReconnect");
                   if (HLCommunicationServer.instance().ExecuteReconnect(getBaseContext(), null, szConnectName, szConnectPass)) {
                       GViewerActivity.g_bTerminateOnDisconnect=true;
                       // Launch the viewer in a new task; the connection terminates when the viewer exits.
                         Intent ViewerIntent = new Intent(getBaseContext(), GViewerActivity.class);
                         // Starting an activity from a service context requires a new task,
                         // because there is no calling activity's task to join.
                         ViewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         // The viewer receives every GCM extra, including "cid" and "pw".
                         ViewerIntent.putExtras(extras);
                         Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
                         if (v != null) {
                             // Pattern values alternate off and on: no delay, a 500 ms buzz, then
                             // 0 ms off. The -1 plays it once.
                             long [] lPattern = {0L, 500L, 0L};
                             v.vibrate(lPattern, -1); // no repeat
                         }
                         
                         System.err.printf("Starting GViewerActivity from GcmIntentService!");
                         getApplication().startActivity(ViewerIntent);
                   }
                   // This is reached whether or not the reconnect succeeded. A failed reconnect
                   // just ends the message with no viewer and no notification.
                   GcmBroadcastReceiver.completeWakefulIntent(intent);
                   g_bInHandler = false;
                   return;
                } else {
                    if (szPost != null) {
                        sendNotification(szPost, szConnectName, extras);
                        Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                             // No delay, 250 ms on, 250 ms off, 250 ms on: two short pulses,
                             // played once.
                             long [] lPattern = {0L, 250L, 250L, 250L};
                             v.vibrate(lPattern, -1); // no repeat
                         }
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String szControllerName, Bundle extras) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens MyControllersActivity with the GCM extras. CLEAR_TOP and
        // REORDER_TO_FRONT bring an existing instance forward rather than stacking a new one.
        Intent ConnectIntent = new Intent(this, MyControllersActivity.class);
        ConnectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ConnectIntent.putExtras(extras);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras with the latest message's bundle.
        PendingIntent MyPendingIntent = PendingIntent.getActivity(this, 0, ConnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The title is the controller name from "cid", or "error" for failures. BigTextStyle shows
        // the full message when expanded, while setContentText gives the collapsed line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.g_notify).setContentTitle(szControllerName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setSound(alarmSound).setContentText(msg);

        mBuilder.setContentIntent(MyPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
