/*
 * Shows a full-screen incoming-call prompt that wakes the screen over the lock screen and displays
 * the caller_id extra. Answer clears notifications, starts GViewerActivity with the call's extras
 * and closes the prompt with plain finish. Decline reports "Declined" for the cid extra through
 * TSClientEngine.SendControllerIcom, then closes the prompt and its task. The static g_pInstance
 * lets other code close the prompt through Finish. Extras come from the last intent delivered
 * through onNewIntent, or otherwise from the launching intent.
 */
package variant;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import baseapp.GViewerActivity;
import baseapp.graphics.TSClientEngine;

import com.solbetor.R;

public class IncomingCallActivity extends Activity implements View.OnClickListener {
    public static IncomingCallActivity g_pInstance;
    protected Intent m_pIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published so that static Finish can close this prompt from other code.
        g_pInstance = this;
        // The flags and the mask are the same set, so all four are switched on: keep screen on,
        // dismiss keyguard, show when locked, turn screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.call_notification);

        ImageButton btnAnswer = findViewById(R.id.call_notify_answer);
        ImageButton btnDecline = findViewById(R.id.call_notify_decline);
        btnAnswer.setOnClickListener(this);
        btnDecline.setOnClickListener(this);

        TextView tvCaller = findViewById(R.id.caller_id);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String szCaller = extras.getString("caller_id");
            tvCaller.setText(szCaller);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        m_pIntent = intent;
    }

    @Override
    public void onClick(View view) {
        ImageButton btnAnswer = findViewById(R.id.call_notify_answer);
        ImageButton btnDecline = findViewById(R.id.call_notify_decline);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Either button clears all of this app's notifications before acting.
        notificationManager.cancelAll();

        Bundle extras;
        if (m_pIntent != null)
            extras = m_pIntent.getExtras();
        else
            extras = getIntent().getExtras();

        if (view==btnAnswer) {
            Intent startGAC = new Intent(IncomingCallActivity.this, GViewerActivity.class);
            startGAC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startGAC.putExtras(extras);
            // The request code keeps the low 28 bits of the current time, so it is never negative
            // and a result can still be delivered.
            startActivityForResult(startGAC, (int)(System.currentTimeMillis()&0xFFFFFFF));

            // Finish2 uses plain finish, so g_pInstance keeps pointing at this instance, unlike
            // Finish, which clears it and removes the task.
            Finish2();
        }

        if (view==btnDecline) {
            String szCID = extras.getString("cid");
            // Without a cid nothing is reported, but the prompt still closes.
            if (szCID != null)
            {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                TSClientEngine.SendControllerIcom(szCID, android_id, "Declined");
            }
            Finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result from the started activity closes whichever instance is currently published.
        Finish();
    }

    /**
     * g_pInstance is read and cleared before finishing, so a second call, or a call made before
     * any onCreate, returns without effect.
     */
    public static void Finish() {
        if (g_pInstance == null) return;
        IncomingCallActivity pInstance = g_pInstance;
        g_pInstance = null;
        pInstance.Finish1();
    }

    public void Finish1()	{
        finishAndRemoveTask();
    }

    public void Finish2()	{
        finish();
    }
}
