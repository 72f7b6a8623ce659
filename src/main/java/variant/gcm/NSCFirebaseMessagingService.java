/*
 * Turns each push message into an action on the device. onMessageReceived copies the data fields
 * into a Bundle and branches on "act": Retract ends a ringing call, Answer hands the call to
 * telecom through the self-managed phone account or posts a full-screen call notification, and MFA
 * starts the BLE ranging service. Any other push becomes either an image event built on the main
 * thread or a plain notification. RegisterPhoneAccount sets Prefs.m_bPhoneAcctCheck, and
 * StartIncomingPhoneCall uses the telecom path only while that flag is set. The plain and call
 * notifications both use id 1, so each replaces the other.
 */
package variant.gcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.app.NotificationCompat;

import baseapp.GViewerActivity;
import baseapp.Prefs;
import baseapp.graphics.TSClientEngine;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solbetor.GConnectActivity;
import com.solbetor.R;

import java.util.Map;

import variant.IncomingCallActivity;
import variant.presence.NiceBLEService;

/**
 * Push messages: "act" Retract, Answer (incoming call) or MFA (BLE ranging); a message
 * with "url" and "CMP" is an event with an image; anything else is a plain notification.
 */
public class NSCFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * Runs for each data push. Extras not read here still ride along in every Intent built below.
	 */
	@Override
	public void onMessageReceived(RemoteMessage pMessage)
	{
		Context context = getApplicationContext();

		// Every data field is passed on, so the started screens and services get the push keys.
		Bundle pExtras = new Bundle();
		for(Map.Entry<String, String> pEntry : pMessage.getData().entrySet())
		{
			pExtras.putString(pEntry.getKey(), pEntry.getValue());
		}

		String szMsg = pExtras.getString("msg");
		String szCid = pExtras.getString("cid");
		String szPw = pExtras.getString("pw");
		String szAct = pExtras.getString("act");
		String szURL = pExtras.getString("url");
		String szCompInfo = pExtras.getString("CMP");

		System.out.println("msg:" + szMsg);
		System.out.println("cid:" + szCid);
		// The password's value is never logged, only whether it is present.
		System.out.println("pw: " + (szPw == null ? "null" : "***"));
		System.out.println("act:" + szAct);

		// Retract is tested before blank fields are turned to null, which makes no difference
		// here, because an empty act cannot equal "Retract". It closes the call screen, hangs up
		// the telecom connection and cancels every notification this app has posted, call
		// notification included.
		if("Retract".equals(szAct))
		{
			IncomingCallActivity.Finish();
			NSCConnectionService.Hangup();
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			return;
		}

		// A blank field counts as missing
		if((szMsg == null) || (szMsg.length() < 1)) { szMsg = null; }
		if((szCid == null) || (szCid.length() < 1)) { szCid = null; }
		if((szPw == null) || (szPw.length() < 1)) { szPw = null; }
		if((szAct == null) || (szAct.length() < 1)) { szAct = null; }
		if((szURL == null) || (szURL.length() < 1)) { szURL = null; }
		if((szCompInfo == null) || (szCompInfo.length() < 1)) { szCompInfo = null; }

		// A call push without a message never tries telecom and always gets the notification path.
		if("Answer".equals(szAct))
		{
			// The telecom call is used when the phone account is registered and telecom accepts
			// the call; otherwise the call notification with IncomingCallActivity is posted.
			if((szMsg == null) || (StartIncomingPhoneCall(context, pExtras) == false))
			{
				PostIncomingCallNotification(context, pExtras, szCid, szMsg);
			}
			return;
		}

		if("MFA".equals(szAct))
		{
			// Without the BLE permissions the MFA push is dropped and no notification is shown.
			if(NiceBLEService.PermissionsAllowed(context))
			{
				// NiceBLEService reads "msg" and "cid"
				Intent pIntent = new Intent(context, NiceBLEService.class);
				pIntent.putExtras(pExtras);
				context.startService(pIntent);
			}
			return;
		}

		// An image event needs both url and CMP; if either is missing the push falls through to
		// the plain notification.
		if((szURL != null) && (szCompInfo != null))
		{
			// Copied into finals so the anonymous Runnable can capture them.
			final String szTaskMsg = szMsg, szTaskCid = szCid, szTaskPw = szPw, szTaskURL = szURL, szTaskCompInfo = szCompInfo;
			final Context pContext = context;

			// The AsyncTask is created and started on the main thread
			Runnable pRun = new Runnable()
			{
				@Override
				public void run()
				{
					new AsyncGettingBitmapFromUrl(szTaskMsg, szTaskCid, szTaskURL, szTaskCompInfo, pContext, szTaskPw).execute();
				}
			};
			// getMainExecutor exists from API 28 (P); older devices post to the main looper
			// through a Handler, with the same effect.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				getMainExecutor().execute(pRun);
			}
			else
			{
				new Handler(Looper.getMainLooper()).post(pRun);
			}
			return;
		}

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent goto_intent = new Intent(context, GViewerActivity.class);
		// CLEAR_TOP with REORDER_TO_FRONT brings an open GViewerActivity forward instead of
		// stacking a new one.
		goto_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		goto_intent.putExtras(pExtras);
		// Request code 0 with FLAG_UPDATE_CURRENT means every plain push reuses one PendingIntent,
		// whose extras are overwritten by the latest push. The mutability flag is required from
		// API 31.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, goto_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ELAN");

		// A null message or cid leaves the text or title empty rather than failing.
		builder.setContentText(szMsg);
		builder.setSmallIcon(R.drawable.nice_notify);
		builder.setContentTitle(szCid);
		builder.setSound(alarmSound);
		builder.setTicker(szMsg);
		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is shared with the incoming-call notification
		notificationManager.notify(1, notification);

		Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		if(v != null)
		{
			// The pattern starts at once, vibrates 250 ms, pauses 250 ms and vibrates 250 ms;
			// repeat index -1 plays it once.
			v.vibrate(new long[]{0, 250, 250, 250}, -1);
		}
	}

	/**
	 * A new token goes to the native engine only when s_iPlatformType is 0, and is always saved in
	 * Prefs.
	 */
	@Override
	public void onNewToken(String szToken)
	{
		if(GConnectActivity.s_iPlatformType == 0)
		{
			//pass token to JNI
			TSClientEngine.MainWndSetPushToken(szToken);
		}

		Prefs.SetPushToken(this, szToken);
	}

	/**
	 * Registers the self-managed phone account once; Prefs.m_bPhoneAcctCheck records that it is
	 * registered.
	 */
	public static void RegisterPhoneAccount(Context context)
	{
		// Self-managed accounts exist from API 26
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		Prefs pPrefs = new Prefs();
		pPrefs.Read(context);
		if(pPrefs.m_bPhoneAcctCheck)
		{
			return;
		}

		// Each early return leaves m_bPhoneAcctCheck false, so a later call registers once
		// MANAGE_OWN_CALLS is granted.
		if(context.checkSelfPermission(Manifest.permission.MANAGE_OWN_CALLS) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}

		PhoneAccount pAccount = PhoneAccount.builder(CreatePhoneAccountHandle(), context.getString(R.string.app_name))
				.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
				.build();

		TelecomManager tm = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
		tm.registerPhoneAccount(pAccount);

		// The flag is written only after registerPhoneAccount returns; StartIncomingPhoneCall
		// reads the same flag.
		pPrefs.m_bPhoneAcctCheck = true;
		pPrefs.Write(context);
	}

	/**
	 * A new handle is built on every call; handles with the same component and id "Admin" compare
	 * equal, so the handle used to register and the handle used to add a call match.
	 */
	public static PhoneAccountHandle CreatePhoneAccountHandle()
	{
		// Must match the handle the account was registered with
		ComponentName cn = new ComponentName("com.solbetor", "variant.gcm.NSCConnectionService");
		PhoneAccountHandle handle = new PhoneAccountHandle(cn, "Admin");
		return handle;
	}

	/**
	 * Returns false when the call was not handed to telecom. NSCConnectionService reads "msg",
	 * "src" and "cid" from the extras, NSCConnection passes them on to GViewerActivity.
	 */
	private boolean StartIncomingPhoneCall(Context context, Bundle pCallExtras)
	{
		// Each check that fails returns false, and onMessageReceived then posts the call
		// notification instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return false;
		}

		Prefs pPrefs = new Prefs();
		pPrefs.Read(context);
		if(pPrefs.m_bPhoneAcctCheck == false)
		{
			return false;
		}

		if(context.checkSelfPermission(Manifest.permission.MANAGE_OWN_CALLS) != PackageManager.PERMISSION_GRANTED)
		{
			return false;
		}

		PhoneAccountHandle accountHandle = CreatePhoneAccountHandle();
		TelecomManager tm = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
		// Telecom can refuse a new self-managed incoming call, for example while another call is
		// in progress.
		if(tm.isIncomingCallPermitted(accountHandle) == false)
		{
			return false;
		}

		// Copied so the push bundle is not changed; the push keys stay, and the telecom keys are
		// added next to them.
		Bundle extras = new Bundle(pCallExtras);
		// A fixed tel: address stands in as the caller; the caller text reaches the connection
		// service through the push extras.
		Uri address = Uri.fromParts("tel", "123", null);
		extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, address);
		extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandle);
		extras.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true);

		// From here telecom binds to the connection service named in the handle, which builds the
		// call from these extras.
		tm.addNewIncomingCall(accountHandle, extras);
		return true;
	}

	private void PostIncomingCallNotification(Context context, Bundle pCallExtras, String szCid, String szMsg)
	{
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle extras = new Bundle(pCallExtras);

		// "Incoming Call from Door@host" gives "Door"
		String szCallerId = (szMsg == null) ? "" : szMsg;
		if(szCallerId.startsWith("Incoming Call from "))
		{
			// 19 is the length of "Incoming Call from ", so only the part after the prefix is
			// kept.
			szCallerId = szCallerId.substring(19);
		}
		int nAtPos = szCallerId.indexOf('@');
		// Only an '@' after the first character cuts the string: "@host" is kept whole, since
		// indexOf gives 0.
		if(nAtPos > 0) { szCallerId = szCallerId.substring(0, nAtPos); }
		extras.putString("caller_id", szCallerId);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ELAN_INCOMING_CALL");

		builder.setContentText(szMsg);
		builder.setSmallIcon(R.drawable.nice_notify);
		builder.setContentTitle(szCid);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setWhen(0);       // Do not show any time for the incoming call.
		builder.setCategory(NotificationCompat.CATEGORY_CALL);

		long[] vibratePattern = new long[]{0, 250, 250, 250};

		// Masking to the low 28 bits keeps the id non-negative; it changes every millisecond, so
		// each call gets its own request code.
		int nNotifyId = (int)(System.currentTimeMillis() & 0xFFFFFFF);

		Intent fullScreenIntent = new Intent(context, IncomingCallActivity.class);
		fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fullScreenIntent.putExtras(extras);
		// Content and full-screen intents share the request code but name different activities, so
		// they are two separate PendingIntents; ONE_SHOT lets each be used once.
		PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, nNotifyId, fullScreenIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		Intent contentIntent = new Intent(context, GViewerActivity.class);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contentIntent.putExtras(extras);
		PendingIntent contentPendingIntent = PendingIntent.getActivity(context, nNotifyId, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		// From API 26 the channel's sound and vibration apply, so vibration is started below
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Intent declineIntent = new Intent(context, CallDeclineService.class);
			declineIntent.putExtras(extras);
			PendingIntent declinePendingIntent = PendingIntent.getService(context, nNotifyId, declineIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			builder.setSound(alarmSound);
			NotificationCompat.Action answer = new NotificationCompat.Action.Builder(0, "Answer", contentPendingIntent).build();
			builder.addAction(answer);
			NotificationCompat.Action decline = new NotificationCompat.Action.Builder(0, "Decline", declinePendingIntent).build();
			builder.addAction(decline);
			builder.setContentIntent(contentPendingIntent);
			builder.setFullScreenIntent(fullScreenPendingIntent, true);
			// Ongoing keeps the call notification from being swiped away; Retract's cancelAll
			// removes it.
			builder.setOngoing(true);
		}
		else
		{
			// Before API 26 sound and vibration are set on the notification itself, with the sound
			// on the ring stream.
			builder.setSound(alarmSound, AudioManager.STREAM_RING);
			builder.setContentIntent(contentPendingIntent);
			builder.setVibrate(vibratePattern);
			builder.setFullScreenIntent(fullScreenPendingIntent, true);
		}
		Notification notification = builder.build();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			if(v != null)
			{
				v.vibrate(vibratePattern, -1);
			}
		}

		// Both locks time out after 5 s
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean bScreenOn = pm.isScreenOn();
		// The device is woken only when the screen is off; a screen that is already on is left as
		// it is.
		if(bScreenOn == false)
		{
			PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MyLock");
			wl.acquire(5000);

			PowerManager.WakeLock wl_cpu = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "MyCpuLock");
			wl_cpu.acquire(5000);
		}

		// Id 1 replaces any push notification still shown
		notificationManager.notify(1, notification);
	}
}
