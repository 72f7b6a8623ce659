/*
 * Starts BackgroundConnectionService on any broadcast this receiver gets, whatever the intent's
 * action.
 */
package com.solbetor.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver
{
		public void onReceive(Context context, Intent intent)
		{
			Intent serviceIntent = new Intent(context, BackgroundConnectionService.class);
			context.startService(serviceIntent);
		}

}
