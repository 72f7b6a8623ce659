/*
 * Receives incoming push-message broadcasts and hands each one to an intent service, started under
 * a wake lock. The target service class depends on which app package the receiver runs in.
 */
package com.solbetor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        System.err.println("**********************************");
        System.err.println("Message From GCM!");
        System.err.println("**********************************");
        // Explicitly specify which service will handle the intent.
        String szPackageName = context.getPackageName();
        String szClassName = GcmIntentService.class.getName();
        
        // One specific package routes to its own service class instead of the default one.
        if( szPackageName.equals("com.nutone.intercom") )
        {
            szClassName = "com.nutone.intercom.GcmIntentServiceNutone";
        }
        
        //Start the service
        ComponentName comp = new ComponentName(szPackageName, szClassName);

        // The explicit component makes only that service receive the intent, and the wake lock
        // stays held until the service releases it.
        startWakefulService(context, (intent.setComponent(comp)));
        
        setResultCode(Activity.RESULT_OK);
    }
}
