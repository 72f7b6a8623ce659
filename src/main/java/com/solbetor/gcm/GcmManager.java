/*
 * Sets up GCM for the app. It checks Play Services, reuses a stored registration id while it still
 * matches the installed version code, and otherwise registers in the background and stores the new
 * id. Registration state lives in Prefs' static fields. Building a GcmManager also creates the
 * "ELAN" and "ELAN_INCOMING_CALL" notification channels that the receiver and the call connection
 * post to, and CreatePhoneAccountHandle supplies the telecom handle for the call route.
 */
package com.solbetor.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telecom.PhoneAccountHandle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solbetor.GConnectActivity;
import com.solbetor.Prefs;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.graphics.TSClientEngine;

import java.io.IOException;

public class GcmManager {

	static final String SENDER_ID_ELAN = "<ELAN_GCM_SENDER_ID>";
	static final String SENDER_ID_NUTONE = "<NUTONE_GCM_SENDER_ID>";

	protected GoogleCloudMessaging m_pGCM;

	public GoogleCloudMessaging GetGCM() {
		return m_pGCM;
	}

	/**
	 * Channels exist only on API 26+; below that the constructor just keeps the GCM instance. The
	 * call channel gets maximum importance, lock-screen visibility and the default ringtone with
	 * ringtone usage, so it sounds like a phone call.
	 */
	protected GcmManager(GoogleCloudMessaging pGCM, Context context) {
		m_pGCM = pGCM;
		if (Build.VERSION.SDK_INT >= 26) {

			long [] vibratePattern = new long[]{0, 250, 250, 250};

			// A unique ID, the visible name to the user, and the importance.

			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = new NotificationChannel(
					"ELAN", "Push Notification", NotificationManager.IMPORTANCE_DEFAULT);  // Default level of importance.
			mChannel.setVibrationPattern(vibratePattern);
			mChannel.enableVibration(true);
			mNotificationManager.createNotificationChannel(mChannel);

			NotificationChannel mIncomingCallChannel = new NotificationChannel(
					"ELAN_INCOMING_CALL", "Incoming Call", NotificationManager.IMPORTANCE_MAX);
			mIncomingCallChannel.setVibrationPattern(vibratePattern);
			mIncomingCallChannel.enableVibration(true);
			mIncomingCallChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			mIncomingCallChannel.setVibrationPattern(vibratePattern);

			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			mIncomingCallChannel.setSound(alarmSound, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());

			mNotificationManager.createNotificationChannel(mIncomingCallChannel);

		}
	}
	/**
	 * Returns a manager only when Play Services is available and a valid stored registration
	 * exists. When registration is needed it returns null at once, and the background task later
	 * stores its manager in GConnectActivity.g_pGCM.
	 */
	public static GcmManager Init(Activity activity, Context context) {

		if (GCM_CheckPlayServices(activity,context))
		{
			String registrationId = GCM_GetRegistrationId(context);
			if (registrationId.isEmpty()) {
				GCM_Register(activity,context);
			} else {
				GoogleCloudMessaging pGCM = GoogleCloudMessaging.getInstance(activity);
				return new GcmManager(pGCM, context);
			}

		} else {
			System.err.println("No valid Google Play Services APK found.");
			return null;
		}
		return null;
	}

	static boolean GCM_CheckPlayServices(Activity activity, Context context) {
		// Any result other than SUCCESS counts as unavailable, including results the user could
		// resolve.
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	private static String GCM_GetRegistrationId(Context context) {
		// Read fills Prefs' static fields, which is why they are read through the class straight
		// after.
		new Prefs().Read(context);
		String registrationId = Prefs.m_sRegistrationId;
		if (registrationId.isEmpty()) {
			System.err.println("Registration not found.");
			return "";
		}

		int registeredVersion = Prefs.m_iRegistrationVersion;
		// A stored id goes stale once the version code changes: registered at 12 and now running
		// 13, it returns "" and forces a fresh registration.
		int currentVersion = GCM_GetAppVersion(context);
		if (registeredVersion != currentVersion) {
			System.err.println("App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Always returns true; the work runs on an AsyncTask and its outcome is only logged. It reuses
	 * GConnectActivity.g_pGCM when set and otherwise creates and publishes a new manager.
	 */
	public static boolean GCM_Register(Activity activity, final Context ctx) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
				try {
					GoogleCloudMessaging pGCM;
					if (GConnectActivity.g_pGCM == null) {
						pGCM = GoogleCloudMessaging.getInstance(ctx);
						GConnectActivity.g_pGCM = new GcmManager(pGCM, ctx);
					} else {
						pGCM = GConnectActivity.g_pGCM.GetGCM();
					}

                    String senderID = SENDER_ID_ELAN;
                    // Product ID 3 selects the Nutone sender; 0 and every other value keep the
                    // ELAN sender.
                    int nProductID = GConnectActivity.ProductID();
                    if (nProductID != 0)
                    {
                        if (nProductID == 3) {
                            /* Sender ID for HL-Nutone */
                            senderID = SENDER_ID_NUTONE;
                        }
                    }
					String registrationId = pGCM.register(senderID);
					msg = "Device registered, registration ID=" + registrationId;

					// Prefs are read before assigning so the other saved settings are written back
					// unchanged along with the new id and version.
					Prefs prefs = new Prefs();
					prefs.Read(ctx);
					Prefs.m_sRegistrationId = registrationId;
					Prefs.m_iRegistrationVersion = GCM_GetAppVersion(ctx);
					prefs.Write(ctx);

					// The id goes to the server only when a server instance exists and the engine
					// is connected; otherwise it is only kept in Prefs.
					if (HLCommunicationServer.instance() != null && TSClientEngine.IsConnected()) {
						HLCommunicationServer.instance().PostRegistrationInfo(registrationId);
					}

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				System.out.println(msg);
				return msg;
			}
		}.execute(null, null, null);

		return true;
	}

	private static int GCM_GetAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// This only happens if the running package cannot find itself; the checked exception
			// is rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Names NSCConnectionService in this package as the service telecom binds for calls on this
	 * account, with account id "Admin"; each call builds a new handle.
	 */
	public static PhoneAccountHandle CreatePhoneAccountHandle() {
		ComponentName cn = new ComponentName("com.solbetor", "com.solbetor.gcm.NSCConnectionService");
		PhoneAccountHandle handle = new android.telecom.PhoneAccountHandle(cn, "Admin");
		return handle;
	}

}
