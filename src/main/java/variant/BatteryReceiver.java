/*
 * Hands each received broadcast intent to ProcessStatus, whose body is empty, so no state is read.
 */
package variant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ProcessStatus(intent);
    }

    public static void ProcessStatus(Intent intent) {
    }
}
