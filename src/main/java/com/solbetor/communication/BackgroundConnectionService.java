/*
 * Runs a thread that blocks in TSClientEngine.WaitConnectionRequest, keyed by the device's Android
 * ID, and parses each reply as an HLMessage. For a connection request it holds a partial wake
 * lock, extracts the session id and code, and reconnects through HLCommunicationServer. On success
 * it wakes the screen and launches GViewerActivity with the code as both cid and pw.
 * g_bServiceStartup is cleared after every wait and set only on a successful reconnect. The
 * service is sticky, and removing its task schedules a restart.
 */
package com.solbetor.communication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import com.solbetor.GConnectActivity;
import com.solbetor.GViewerActivity;
import com.solbetor.graphics.TSClientEngine;
import com.solbetor.system.HLMediaPlayer;

public class BackgroundConnectionService extends Service implements Runnable
{
	public static boolean g_bServiceStartup = false;
	protected Thread m_pThread = null;
	/**
	 * onDestroy clears this flag, but the loop checks it only between waits, so the thread ends
	 * after the current wait returns.
	 */
	protected boolean m_bRun = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * The worker thread starts once per service instance; onStartCommand only sets the run flag
	 * again.
	 */
	public void onCreate()
	{
		m_pThread = new Thread(this, "RemoteConnectThread");
		m_pThread.start();
	}

	public void onDestroy()
	{
		super.onDestroy();
		m_bRun = false;
		System.err.println("BackgroundConnectionService stop signalled");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		m_bRun = true;
		System.out.println("BackgroundConnectionService() has started");
		return Service.START_STICKY;
	}

	public void run()
	{
		// This buffer is reused for every reply, and dwBytes tells HLMessage how much of it is
		// valid.
		byte szMID[] = new byte[1024];
	    while(m_bRun)
	    {
	    	int dwBytes = TSClientEngine.WaitConnectionRequest(
	    			Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID), szMID);
	    	g_bServiceStartup = false;
	    	
	    	if(dwBytes != 0)
	    	{
	    		System.out.println("Got " + dwBytes + " bytes back on background connection socket");
	    		HLMessage msg = new HLMessage(szMID, dwBytes);
	    		
	    		if(msg.getMessageID()==20500) // Connection Request
	    		{
		    		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		    		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My CPU lock");
		    		wakeLock.acquire();		    		

		    		byte[] sessionid=new byte[16];
		    		// Session ID
	    			System.arraycopy(szMID, 8, sessionid, 0, 16);
	    			msg.SkipBytes(16);
	    			msg.SkipBytes(4);
	    			// Code
	    			String code = msg.getString();
	    			// Action
	    			String action = msg.getString();
	    			// Msg
	    			String message = msg.getString();
	    			
	    			System.out.println("Got CONNECTION Req: Code=" + code + " Action=" + action + " Msg:" + message);
		    		
		    		// Sets the application type and initialises shared state before the session id
		    		// is reset and the reconnect is tried.
		    		GConnectActivity.s_iApplicationType=3;
		    		GConnectActivity.Init(getBaseContext());
		    		HLCommunicationServer.instance().ResetSessionID();
		    		if(HLCommunicationServer.instance().ExecuteReconnectDirect(getBaseContext(), null, sessionid, 
		    				code, HLCommunicationServer.CONNECT_CTX.CONNECT_CTX_DEFAULT))
					{

		    			g_bServiceStartup = true;
		    			
		    			// Wake Screen
		    			PowerManager.WakeLock wakeLockScreenOn = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "My CPU lock");
		    			wakeLockScreenOn.acquire();

		    			
				    	// Launch GViewer
				    	GViewerActivity.g_bTerminateOnDisconnect=true;
				    	Intent myIntent = new Intent(getBaseContext(), GViewerActivity.class);
				        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        Bundle extras = new Bundle();
				        extras.putString("cid", code);
				        extras.putString("pw", code);
				        myIntent.putExtras(extras);

				        Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
		                if(v!=null)
		                {
		                	long[] vpat={500,0,500};
		                	v.vibrate(vpat, -1);	                	
		                	v.vibrate(500);
		                }

		    	    	System.err.printf("Starting GViewerActivity from BackgroundConnection!");
		            	getApplication().startActivity(myIntent);
		    	      
		            	HLMediaPlayer.Instance(getBaseContext()).SetVolume(100, 3);
		            	
		            	wakeLockScreenOn.release();
					}
					// The CPU wake lock is released whether or not the reconnect succeeded.
					wakeLock.release();
	    		}
	    		
	    	}
	    }

		System.err.println("BackgroundConnectionService has stopped");
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Intent intent = new Intent(getApplicationContext(), getClass());
		intent.setPackage(getPackageName());

		// The one-shot alarm starts this service again about 1000 ms after its task is removed.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);

		super.onTaskRemoved(rootIntent);
	}
}
