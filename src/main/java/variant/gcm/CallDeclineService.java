/*
 * Started service that declines an incoming call. It sends "Declined" to the engine for the
 * connection named in the "cid" extra, together with the device's Android ID. It then removes
 * every notification this app is showing and moves any active telecom call to the rejected state.
 * START_NOT_STICKY means the system will not restart the service if it is killed.
 */
package variant.gcm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.Nullable;

import baseapp.graphics.TSClientEngine;

public class CallDeclineService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Context context = getApplicationContext();

        System.out.println("Call Declined");

        // The start intent must carry extras, or the next line throws. Without a "cid" the engine
        // is not told about the decline, but notifications are still cleared and the call is still
        // rejected.
        Bundle pExtra = intent.getExtras();
        String szConnectName1 = pExtra.getString("cid");

        if(szConnectName1 != null)
        {
            @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            TSClientEngine.SendControllerIcom(szConnectName1, android_id, "Declined");
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        //hang up call if necessary
        NSCConnectionService.SetVoipCallState(NSCConnectionService.VOIP_STATE_REJECTED);

        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
