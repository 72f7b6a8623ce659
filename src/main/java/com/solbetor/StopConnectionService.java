/*
 * A started service that closes an active client connection about ten seconds after it is created.
 * If nothing is connected it stops at once. Otherwise a ten-second countdown ticks every second
 * and ends the service early if the connection drops or the service is destroyed. When the
 * countdown finishes it calls stopConnection, but only while still connected.
 */
package com.solbetor;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.graphics.TSClientEngine;

public class StopConnectionService extends Service {

	/**
	 * Set by onDestroy so the timer, which can outlive the service, does nothing further.
	 */
	private boolean m_bStopped = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
		
	@Override
	public void onCreate() {
		super.onCreate(); 	
		m_bStopped = false;
		if (TSClientEngine.IsConnected() == false)
		{
			stopSelf();
			return;
		}
		else
		{
			// Shut the connection down after 10 seconds unless it ends first
			new CountDownTimer(10000, 1000) 
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					if (TSClientEngine.IsConnected() == false || m_bStopped == true)
					{
						cancel();			
						stopSelf();
						return;
					}					
				}
				@Override
				public void onFinish()
				{
					if (m_bStopped == false)
					{
						if (TSClientEngine.IsConnected())
						{
							System.out.println("Connection ShutDown");
							HLCommunicationServer.instance().stopConnection();
						}
					}
					
					stopSelf();
				}
			}.start();	
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		m_bStopped = true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (TSClientEngine.IsConnected() == false)
		{
			return super.onStartCommand(intent, flags, startId);
		}
		else
		{
			// While connected, START_STICKY asks the system to recreate the service if it is
			// killed.
			return START_STICKY;
		}
			
	}
}
