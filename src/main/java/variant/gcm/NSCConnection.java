/*
 * Represents one incoming call inside the telecom framework. When telecom asks for the call UI, it
 * wakes the screen, vibrates and posts an ongoing call notification whose tap and Answer action
 * open GViewerActivity; answering through telecom opens the same activity directly. Disconnect and
 * reject both go through Hangup, which reports the cause, destroys the connection and removes the
 * notification. All of these use the context and extras given at construction.
 */
package variant.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

import androidx.core.app.NotificationCompat;

import baseapp.GViewerActivity;

import com.solbetor.R;

public class NSCConnection extends Connection {
    Context m_Context;
    /**
     * Extras of the connection request: "msg" and "cid" fill the notification text and title, and
     * the whole bundle is passed to GViewerActivity.
     */
    Bundle m_Extras;

    public NSCConnection(Context context, Bundle extras) {
        m_Context = context;
        m_Extras = extras;
    }

    @Override
    public void onShowIncomingCallUi() {

		PowerManager pm = (PowerManager)m_Context.getSystemService(Context.POWER_SERVICE);
		boolean bScreenOn = pm.isScreenOn();
		// The screen is woken only while it is off, and both locks expire on their own after 5000
		// ms.
		if (bScreenOn == false) {
			PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MyLock");
			wl.acquire(5000);

			PowerManager.WakeLock wl_cpu = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "MyCpuLock");
			wl_cpu.acquire(5000);
		}

		Vibrator v = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null)
		{
			v.vibrate(new long[]{0, 250, 250, 250}, -1);
		}

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        NotificationManager notificationManager = (NotificationManager)m_Context.getSystemService(Context.NOTIFICATION_SERVICE);


        // This empty bundle is only passed as the pending intent's options; the call data travels
        // in the intent's own extras.
        Bundle extras = new Bundle();
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(m_Context, "ELAN_INCOMING_CALL");

            builder.setContentText(m_Extras.getString("msg"));
            builder.setSmallIcon(R.drawable.nice_notify);
            builder.setContentTitle(m_Extras.getString("cid"));
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setWhen(0);       // Do not show any time for the incoming call.
            builder.setCategory(NotificationCompat.CATEGORY_CALL);

            // Uses id 1, the same id as the push and incoming-call notifications in
            // NSCFirebaseMessagingService, so this replaces them.
            int nNotifyId = 1;

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			// NO_USER_ACTION marks the launch as not started by the user, so the activity in front
			// does not get onUserLeaveHint.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(m_Context, GViewerActivity.class);
			intent.putExtras(m_Extras);

            // FLAG_IMMUTABLE keeps the extras from being changed by whoever fires the intent, and
            // FLAG_ONE_SHOT lets it fire only once.
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(m_Context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, extras);

            builder.setSound(alarmSound);
            NotificationCompat.Action answer = new NotificationCompat.Action.Builder(0, "Answer", fullScreenPendingIntent).build();
            builder.addAction(answer);
            builder.setContentIntent(fullScreenPendingIntent);
            builder.setOngoing(true);

            Notification notification = builder.build();
            notificationManager.notify(nNotifyId, notification);
        }


    }

    @Override
    public void onDisconnect() {
        System.out.println("disconnected local");
        Hangup();
    }

    @Override
    public void onReject() {
        System.out.println("disconnected reject");
        // Rejection and local hang-up share Hangup and differ only in the DisconnectCause
        // reported.
        Hangup(DisconnectCause.REJECTED);
    }

    @Override
    public void onAnswer() {
        System.out.println("Call answered");
        {
            Context context = m_Context;

            Intent fullScreenIntent = new Intent(context, GViewerActivity.class);
            // The stored context is the application context, not an activity, so starting an
            // activity from it requires FLAG_ACTIVITY_NEW_TASK.
            fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fullScreenIntent.putExtras(m_Extras);
            context.startActivity(fullScreenIntent);
        }
    }

    /**
     * Ends the call from this side: telecom is told it was disconnected locally, and the ringing
     * notification (id 1) is taken down.
     */
    public void Hangup() {
        Hangup(DisconnectCause.LOCAL);
    }

    /**
     * Ends the call with iCause (a DisconnectCause code) and takes the ringing notification down.
     */
    void Hangup(int iCause) {
        // setDisconnected comes before destroy so telecom has the cause before the connection is
        // released.
        setDisconnected(new DisconnectCause(iCause));
        destroy();

        NotificationManager notificationManager = (NotificationManager)m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }
}
