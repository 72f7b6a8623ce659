/*
 * Turns each GCM data message into a user-facing alert, chosen by its "act" extra. onReceive drops
 * anything that is not a plain GCM message. It then withdraws a pending call for "Retract", hands
 * off to PostIncomingCallNotification for "Answer", or otherwise posts an ordinary push
 * notification on the "ELAN" channel with a short vibration. Both notification paths post under id
 * 1, so a newer alert replaces the one showing, and "Retract" clears them all.
 * StartIncomingPhoneCall is a separate route: it reports the call to the system telecom service
 * through the account handle from GcmManager instead of posting a notification.
 */
package com.solbetor.gcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solbetor.GViewerActivity;
import com.solbetor.IncomingCallActivity;
import com.solbetor.R;
import com.solbetor.startup_nav.MyControllersActivity;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	public static final String KEY_RECEIVER = "RECEIVER";

	@Override
	public void onReceive(Context context, Intent intent) {
		System.err.println("**********************************");
		System.err.println("Message From GCM!");
		System.err.println("**********************************");
		Bundle extras = intent.getExtras();
		// The message type separates real payloads from GCM's own send-error and deleted-messages
		// notices; only MESSAGE_TYPE_GCM goes further.
		String sMessageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);

		if (!sMessageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_GCM)) { return; }

		// msg
		// act
		// cid
		// pw

		{

			// Each field is a plain string in the payload and comes back null when the sender left
			// it out.
			String sMsg = extras.getString("msg");
			String sCid = extras.getString("cid");
			String sPw = extras.getString("pw");
			String sAct = extras.getString("act");
            
            System.out.println("msg:" + sMsg);
            System.out.println("cid:" + sCid);
            // The password is only reported as present or absent, never printed.
            System.out.println("pw: " + (sPw == null ? "null" : "***"));
            System.out.println("act:" + sAct);

			// This check runs before the empty-string normalisation below, and
			// "Retract".equals(...) accepts null, so a missing act simply falls through; a
			// retraction closes the call screen and clears every notification of the app, not just
			// id 1.
			if ("Retract".equals(sAct)) {
				IncomingCallActivity.Finish();
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
				return;
			}

			// Empty strings become null so later checks only test for null; for example act="" is
			// treated like a missing act and takes the plain-notification path.
			if ((sMsg == null) || (sMsg.length() < 1)) { sMsg = null; }
			if ((sCid == null) || (sCid.length() < 1)) { sCid = null; }
			if ((sPw == null) || (sPw.length() < 1)) { sPw = null; }
			if ((sAct == null) || (sAct.length() < 1)) { sAct = null; }

			if ((sAct != null) && sAct.equals("Answer")) {
                String sSound = extras.getString("intercom_sound");
				PostIncomingCallNotification(context,sCid,sPw,sMsg,sSound);
			} else {
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		        Intent goto_intent = new Intent(context, MyControllersActivity.class);
		        // These flags bring an existing MyControllersActivity forward instead of stacking
		        // a new one, and the whole push payload travels with it as extras.
		        goto_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        goto_intent.putExtras(extras);
		        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent
		        // and overwrite its extras with the latest payload, matching the single
		        // notification id 1.
		        PendingIntent contentIntent = PendingIntent.getActivity(context,0,goto_intent,PendingIntent.FLAG_UPDATE_CURRENT);

				// "ELAN" must match the channel GcmManager creates on API 26+; cid becomes the
				// title, and msg becomes both the text and the ticker.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ELAN");

				builder.setContentText(sMsg);
				builder.setSmallIcon(R.drawable.g_notify);
                builder.setContentTitle(sCid);
				builder.setSound(alarmSound);
                builder.setTicker(sMsg);
		        builder.setContentIntent(contentIntent);
				Notification notification = builder.build();


				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(1, notification);

				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null)
				{
					// The pattern starts at once, buzzes 250 ms, pauses 250 ms and buzzes 250 ms;
					// -1 plays it once without repeating.
					v.vibrate(new long[]{0, 250, 250, 250}, -1);
				}
			}
		}
	}

	/**
	 * Builds the call alert: ringtone sound, maximum priority, public on the lock screen, and a
	 * full-screen intent that opens IncomingCallActivity, while tapping or Answer opens
	 * GViewerActivity. Both activities receive cid, pw and the trimmed caller_id.
	 */
	void PostIncomingCallNotification(Context context, String sCid, String sPw, String sMsg, String sSound) {

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


		Bundle extras = new Bundle();
		extras.putString("cid",sCid);
		extras.putString("pw",sPw);

		// The caller id comes from msg: "Incoming Call from door@site" loses its 19-character
		// prefix to give "door@site", then everything from the first '@' is cut, leaving "door".
		// An '@' at index 0 stays, because only positions above 0 trim.
		String sCallerId = (sMsg == null) ? "" : sMsg;
		if (sCallerId.startsWith("Incoming Call from ")) {
			sCallerId = sCallerId.substring(19);
        }
        int nAtPos = sCallerId.indexOf('@');
		if (nAtPos > 0) { sCallerId = sCallerId.substring(0,nAtPos); }
        extras.putString("caller_id",sCallerId);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ELAN_INCOMING_CALL");

		builder.setContentText(sMsg);
		builder.setSmallIcon(R.drawable.g_notify);
		builder.setContentTitle(sCid);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setWhen(0);       // Do not show any time for the incoming call.
		builder.setCategory(NotificationCompat.CATEGORY_CALL);

		long [] vibratePattern = new long[]{0, 250, 250, 250};

        // Masking to the low 28 bits keeps the request code non-negative (0 to 268435455) and
        // varies it with the time, while the notification itself is still posted under id 1.
        int nNotifyId = (int)(System.currentTimeMillis() & 0xFFFFFFF);

		Intent fullScreenIntent = new Intent(context, IncomingCallActivity.class);
		fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fullScreenIntent.putExtras(extras);
		// FLAG_ONE_SHOT lets each pending intent fire only once; the two pending intents share
		// nNotifyId but target different activities, so they stay separate.
		PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, nNotifyId, fullScreenIntent,PendingIntent.FLAG_ONE_SHOT, extras);

		Intent contentIntent = new Intent(context, GViewerActivity.class);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contentIntent.putExtras(extras);
		PendingIntent contentPendingIntent = PendingIntent.getActivity(context, nNotifyId, contentIntent,PendingIntent.FLAG_ONE_SHOT, extras);
        
        // On API 26+ the channel's settings govern sound and vibration, so vibration is done
        // directly below; the ongoing flag and the Answer action are added only on this branch.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setSound(alarmSound);
			NotificationCompat.Action answer = new NotificationCompat.Action.Builder(0,"Answer",contentPendingIntent).build();
			builder.addAction(answer);
            builder.setContentIntent(contentPendingIntent);
            builder.setFullScreenIntent(fullScreenPendingIntent, true);
            builder.setOngoing(true);
        }
        else
        {
            // Before API 26 the sound goes to the ring stream and the vibration is attached to the
            // notification itself.
            builder.setSound(alarmSound,AudioManager.STREAM_RING);
            builder.setContentIntent(contentPendingIntent);
        	builder.setVibrate(vibratePattern);
        	builder.setFullScreenIntent(fullScreenPendingIntent, true);
        }
		Notification notification = builder.build();

        if(Build.VERSION.SDK_INT >= 26) {
        	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        	if (v != null)
        	{
            	v.vibrate(vibratePattern, -1);
        	}
        }

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean bScreenOn = pm.isScreenOn();
		// Wake locks are taken only while the screen is off: the full lock with
		// ACQUIRE_CAUSES_WAKEUP turns the screen on and the partial lock keeps the CPU running,
		// and both time out after 5000 ms without a release call.
		if (bScreenOn == false) {
            PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE), "MyLock");
            wl.acquire(5000);

            PowerManager.WakeLock wl_cpu = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "MyCpuLock");
            wl_cpu.acquire(5000);
        }

		// Id 1 replaces any plain push notification that is showing.
		notificationManager.notify(1, notification);
	}

	/**
	 * Reports the call to the telecom service on the handle from GcmManager. It does nothing
	 * unless MANAGE_OWN_CALLS has been granted; the caller id, message and password go in as
	 * "cbc", "msg" and "token".
	 */
	void StartIncomingPhoneCall(Context context, String sCid, String sPw, String sMsg, String sSound)
	{
		PhoneAccountHandle accountHandle = GcmManager.CreatePhoneAccountHandle();
		{
			if ((PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.MANAGE_OWN_CALLS))) {
				Bundle extras = new Bundle();
				Uri address = Uri.fromParts("tel", "123", null);
				extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, address);
				extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandle);
				extras.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true);
				extras.putString("cbc", sCid);
				extras.putString("msg", sMsg);
				extras.putString("token", sPw);

				TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
				// On API 26+ telecom can refuse a new incoming call on this handle, and the method
				// then returns without adding it.
				if (android.os.Build.VERSION.SDK_INT >= 26) {
					if (tm.isIncomingCallPermitted(accountHandle) == false) return;
				}
				System.out.println("CallManager is incoming call permited");
				tm.addNewIncomingCall(accountHandle, extras);
			}
		}
	}
    
}
