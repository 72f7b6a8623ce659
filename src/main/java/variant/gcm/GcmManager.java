/*
 * Static helpers for push notifications and for the presence (geofence) service. Init checks for
 * Google Play services, creates the notification channels, reuses or fetches an FCM token and
 * registers the phone. The presence service is started in the foreground and bound through one
 * shared ServiceConnection, whose callbacks set or clear the static service reference. Geofence
 * calls go through that reference and are skipped while it is unbound. onStart and onStop bind and
 * unbind as the activity comes and goes, and HandleMessage answers a position request with the
 * last known GPS fix.
 */
package variant.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import baseapp.GViewerActivity;
import baseapp.Prefs;
import baseapp.communication.HLMessage;
import baseapp.graphics.TSClientEngine;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solbetor.GConnectActivity;

import variant.presence.NiceGeofenceService;

public class GcmManager
{
	/**
	 * Set only by pPresenceConnection's callbacks, so it stays null until a bind completes and
	 * returns to null on disconnect.
	 */
	private static NiceGeofenceService m_pPresenceService; //service class reference

	final static String SENDER_ID_ELAN = "YOUR_SENDER_ID_ELAN";
	final static String SENDER_ID_NUTONE = "YOUR_SENDER_ID_NUTONE";
	
	/**
	 * Creating a channel whose ID already exists does not change its user-editable settings, so
	 * calling this on every Init is harmless.
	 */
	static protected void InitPushChannels(Context context)
	{
		//necessary for push notification channel in API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importanceHigh = NotificationManager.IMPORTANCE_HIGH;
			// The pattern waits 0 ms, then vibrates 250 ms, pauses 250 ms and vibrates 250 ms.
			long[] tpVibrate = new long[] { 0, 250, 250, 250 };
			
			//setup manager
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			//first channel is General notifications
			//We want all notifications to be at the highest level to make sure they are noticed
			String xID = "ELAN";
			
			NotificationChannel channel = new NotificationChannel(xID, "Push Notification", importanceHigh);
			channel.setDescription("System notifications");
			
			channel.setVibrationPattern(tpVibrate);
			channel.enableVibration(true);
			nm.createNotificationChannel(channel);
								
			//second channel is for File Server notifications, at the highest level to make sure they are noticed
			xID = "FILEHOST";
			
			// AsyncGettingBitmapFromUrl posts to this ID. Public lock screen visibility shows the
			// full content while the device is locked.
			channel = new NotificationChannel(xID, "Push Notification (Image)", importanceHigh);
				
			channel.setVibrationPattern(tpVibrate);
			channel.enableVibration(true);
			channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			nm.createNotificationChannel(channel);
			
			//third channel is for Incoming Call notifications
			xID = "ELAN_INCOMING_CALL";
			
			// The ringtone sound with ringtone usage lets incoming calls ring like a phone call
			// instead of making a short alert tone.
			channel = new NotificationChannel(xID, "Incoming Call", importanceHigh);
				
			channel.setVibrationPattern(tpVibrate);
			channel.enableVibration(true);
			channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			channel.setVibrationPattern(tpVibrate);
			
			Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
			        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
			        .build();
			channel.setSound(defaultRingtoneUri, audioAttributes);
			
			nm.createNotificationChannel(channel);
		}
	}
	
	public final static String PRESENCE_CHANNEL_ID = "Nice-Home-Presence";
	public final static CharSequence PRESENCE_CHANNEL_NAME = "Nice Home Presence";
	
	public final static String MFA_CHANNEL_ID = "Nice-MFA-Service";
	public final static CharSequence MFA_CHANNEL_NAME = "Nice MFA Service";
		
	/**
	 * Without Play services nothing is set up; the method only prints an error.
	 */
	public static void Init(Activity activity, final Context myCtx)
	{
		if(GCM_CheckPlayServices(activity, myCtx))
		{
			//necessary for push notification channel in API 26+
			InitPushChannels(myCtx);
			
			//get existing token
			String szPushToken = Prefs.GetPushToken(myCtx);
			
			//check if we already have a stored token
			if(szPushToken.isEmpty() == false)
			{
				//register this phone
				NSCFirebaseMessagingService.RegisterPhoneAccount(myCtx);
				return;
			}
			
			// The token arrives asynchronously. It is saved to Prefs so that the next Init takes
			// the early-return path above.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener< String >()
			{
			    @Override
			    public void onComplete(Task<String> task)
			    {
			        if (!task.isSuccessful()) {
			            System.err.println("Fetching FCM registration token failed" + task.getException());
			            return;
			        }

			        // Get new FCM registration token
			        String token = task.getResult();
			        
					if(GConnectActivity.s_iPlatformType == 0)
					{
						//pass token to JNI
						TSClientEngine.MainWndSetPushToken(token);
					}
										
					Prefs.SetPushToken(myCtx, token);
			    }
			});
			
			//register this phone
			NSCFirebaseMessagingService.RegisterPhoneAccount(myCtx);
			return;
		}
		System.err.println("No valid Google Play Services APK found.");
	}

	static boolean GCM_CheckPlayServices(Activity activity, Context ctx)
	{
		// Check whether the device has Google Play Services installed and updated to
		// the latest available version
		int iCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(ctx);
		
		// Any result other than SUCCESS counts as unavailable, including when only an update is
		// required.
		return iCode == ConnectionResult.SUCCESS ? true : false;
	}

	public static void CreateGeofence(byte[] bID, int iTriggers, byte[] bName, double dLatitude, double dLongitude, float fRadius)
	{
		// Both byte arrays are decoded with the platform default charset.
		String szID = new String(bID);
		String szName = new String(bName);
		
		// Returns null while the presence service is unbound, and in that case the engine's list
		// is left unchanged as well.
		Geofence pGeofence = AddGeofence(szID, iTriggers, dLatitude, dLongitude, fRadius);

		//only register the fence with the engine if it was created
		if(pGeofence != null)
		{	
			TSClientEngine.CtlrListAddGeofence(szID, iTriggers, szName, dLatitude, dLongitude, fRadius);
		}
	}
	
	public static Geofence AddGeofence(String szID, int iTriggers, double dLatitude, double dLongitude, float fRadius)
	{
		return m_pPresenceService == null ? null : m_pPresenceService.AddGeofence(szID, iTriggers, dLatitude, dLongitude, fRadius);
	}
	
	/**
	 * The engine's entry is always removed. The service's fence is removed only while the service
	 * is bound.
	 */
	public static void RemoveGeofence(String szID, int iTriggers)
	{
		TSClientEngine.CtlrListRemoveGeofence(szID, iTriggers);
		
		if(m_pPresenceService != null)
		{
			m_pPresenceService.RemoveGeofence(szID, iTriggers);
		}
	}
	
	/**
	 * Returns the intent to bind with. It returns null below API 26, or when starting the
	 * foreground service throws; the exception is swallowed.
	 */
	public static Intent startNicePresenceService(Context pCtx)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Intent pIntent = new Intent(pCtx, NiceGeofenceService.class);
			pIntent.putExtra("Tagline", "Personalized Home Automation - \"Your Home, Your Way!\"");
			
			try
			{
				System.out.println("**********************************************");
				System.out.println("***** STARTING NICE PRESENCE FOREGROUND ******");
				System.out.println("**********************************************");
				
				pCtx.startForegroundService(pIntent); //trigger onStartCommand in service
							
				return pIntent;
			}
			catch(Exception ex)
			{
			}
		}

		return null;
	}
	
	/**
	 * Returns true whenever the service reports running, even if it is unbound and no stop command
	 * could be sent.
	 */
	public static boolean stopNicePresenceService()
	{
		if(IsPresenceRunning() == false)
		{
			return false;
		}
		
		if(m_pPresenceService != null)
		{
			m_pPresenceService.stopCommand();
		}
		
		return true;
	}
	
	public static boolean IsPresenceRunning()
	{
		return NiceGeofenceService.isRunning();
	}
	
	public static int GetPresenceState(Activity pActivity)
	{
		Prefs prefs = new Prefs();
		
		return prefs.getRunPresence(pActivity) == true ? 1 : 0;
	}

	/**
	 * Maps a numeric variable code to its handler: 1017 sets the presence state and 1018 sets the
	 * VoIP call state. Other codes do nothing.
	 */
	public static void SetSystemVarInt(Activity pActivity, int iVar, int iVal)
	{
        switch(iVar)
        {
        	case 1017:
        		GcmManager.SetPresenceState(pActivity, iVal);
        		break;
        	
        	case 1018:
        		NSCConnectionService.SetVoipCallState(iVal);
        		break;
        	default:
        		break;
        }
	}
	
	/**
	 * One instance is shared by every bind and unbind in this class, which is what lets onStop
	 * unbind what onStart bound.
	 */
	private static ServiceConnection pPresenceConnection = new ServiceConnection()
	{
	    public void onServiceConnected(ComponentName className, IBinder service)
	    {
	    	// We've bound to NiceGeofenceService, cast the IBinder and get the service instance
	    	NiceGeofenceService.NiceGeofenceBinder binder = (NiceGeofenceService.NiceGeofenceBinder)service;
	    	m_pPresenceService = binder.getPresenceService();
	    }

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			m_pPresenceService = null;
		}

		@Override
		public void onNullBinding(ComponentName name) 
		{
			m_pPresenceService = null;
		}
	};
	
	public static void SetPresenceState(final Activity pActivity, int iPresenceState)
	{
		Prefs pPrefs = new Prefs();
		
		// The preference is saved first so that onStart restores the choice later. Any non-zero
		// value saves "on", but only exactly 1 starts the service, so 2 saves "on" and starts
		// nothing.
		pPrefs.setRunPresence(iPresenceState != 0, pActivity);
					
		//turn off presence state
		if(IsPresenceRunning() && iPresenceState == 0)
		{
			stopNicePresenceService();
		}
						
		//turn on presence state
		if(IsPresenceRunning() == false && iPresenceState == 1)
		{
			//check if battery optimization is disabled
			PowerManager powerManager = (PowerManager) pActivity.getSystemService(Context.POWER_SERVICE);
			
			// The dialog does not block. The service is started right after it is shown, whatever
			// the user chooses.
			if(powerManager.isIgnoringBatteryOptimizations(pActivity.getPackageName()) == false)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
				builder.setMessage("Nice Home Presence services require battery optimization to be disabled to work properly.\n\nPlease select 'Unrestricted' in the App battery usage settings.");
				builder.setPositiveButton("Settings", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent pIntent = new Intent();
						pIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri pUri = Uri.fromParts("package", pActivity.getPackageName(), null);
						pIntent.setData(pUri);
						pActivity.startActivity(pIntent);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
					
			Intent pIntent = startNicePresenceService(pActivity);
					
			if(pIntent != null)
			{
				// With flags 0 the bind does not create the service; it attaches to the one just
				// started.
				pActivity.bindService(pIntent, pPresenceConnection, 0);
			}
		}
	}

	/**
	 * Only for platform type 0 with presence enabled. A stopped service is started and bound, and
	 * a running one is just bound, so m_pPresenceService is restored after the activity restarts.
	 */
	public static void onStart(Activity pActivity)
	{
		Prefs pPrefs = new Prefs();
		
		if(GConnectActivity.s_iPlatformType == 0) //controller specific
		{
			if(pPrefs.getRunPresence(pActivity))
			{
				if(!IsPresenceRunning()) //check if running
				{
					Intent pIntent = startNicePresenceService(pActivity);
					
					if(pIntent != null)
					{
						pActivity.bindService(pIntent, pPresenceConnection, 0);
					}
				}
				else
				{
					System.out.println("*************************************************");
					System.out.println("******* NICE PRESENCE SVC ALREADY RUNNING *******");
					System.out.println("*************************************************");
					
					Intent pIntent = new Intent(pActivity, NiceGeofenceService.class);
					pActivity.bindService(pIntent, pPresenceConnection, 0);
				}
			}
		}
	}

	/**
	 * Unbinds only while the service reports running, which mirrors the bind done in onStart.
	 */
	public static void onStop(Activity pActivity)
	{
		if(GConnectActivity.s_iPlatformType == 0) //controller specific
		{
			if(IsPresenceRunning())
			{
				pActivity.unbindService(pPresenceConnection);
			}
		}
	}

	/**
	 * Returns a reply to send back, or null when there is nothing to answer.
	 */
	public static HLMessage HandleMessage(HLMessage pMessage)
	{
		switch(pMessage.getMessageID())
		{
			// Gives up with no reply when there is no GViewerActivity instance, no location
			// manager or no last GPS fix.
			case 21136: // position request
			{
				if(GViewerActivity.g_pInstance == null)
				{
					break;
				}
				
				LocationManager pManager = (LocationManager)GViewerActivity.g_pInstance.getSystemService(Context.LOCATION_SERVICE);
				
				if(pManager == null)
				{
					break;
				}
				
				@SuppressLint("MissingPermission") Location pLocation = pManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if(pLocation == null)
				{
					break;
				}
				
				double dLat = pLocation.getLatitude();
				double dLong = pLocation.getLongitude();
				
				// The two ints are read only after a fix is found, then echoed back in the reply
				// in the same order.
				int iCID = pMessage.getInt();
				int iMID = pMessage.getInt();
				
				// The reply carries ID 21137 and holds the two echoed ints, the request ID 21136,
				// and the latitude and longitude as decimal strings, for example "40.5".
				HLMessage pRetMessage = new HLMessage((short)0, (short)21137);
				
				pRetMessage.putInt(iCID);
				pRetMessage.putInt(iMID);
				pRetMessage.putInt(21136);
				pRetMessage.putString(String.valueOf(dLat));
				pRetMessage.putString(String.valueOf(dLong));
				
				return pRetMessage; 
			}
			default:
				break;
		}
		
		return null;
	}
}
