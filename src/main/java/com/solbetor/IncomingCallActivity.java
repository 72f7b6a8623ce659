/*
 * Shows an incoming-call screen over the lock screen, turning the display on, with the caller name
 * taken from the "caller_id" extra. Answering cancels all notifications, starts GViewerActivity in
 * a cleared new task with the latest intent's extras, then finishes. Declining cancels
 * notifications and closes through Finish. The static g_pInstance lets Finish close this screen
 * from elsewhere.
 */
package com.solbetor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class IncomingCallActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared by Finish, so a second Finish call does nothing.
     */
    public static IncomingCallActivity g_pInstance;
    /**
     * Latest intent from onNewIntent; when answering, it is preferred over the launch intent.
     */
    protected Intent m_pIntent  = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        g_pInstance = this;
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                              WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                              WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                              WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.call_notification);

        // pNO is the answer button and pBUSY is the decline button.
        ImageButton pNO   = (ImageButton) findViewById(R.id.call_notify_answer );
        ImageButton pBUSY = (ImageButton) findViewById(R.id.call_notify_decline);
 
        pNO  .setOnClickListener(this);
        pBUSY.setOnClickListener(this);

        TextView callerId = (TextView) findViewById(R.id.caller_id);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callerId.setText(extras.getString("caller_id"));
        }
    }


    @Override
    protected void onNewIntent( Intent i ) {
        super.onNewIntent(i);
        setIntent( i );
        m_pIntent = i;
    }

    @Override
    public void onClick( View v ) {
        ImageButton pNO   = (ImageButton) findViewById(R.id.call_notify_answer );
        ImageButton pBUSY = (ImageButton) findViewById(R.id.call_notify_decline);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if( v==pNO ) {
            Bundle extras;
            if (m_pIntent != null) extras = m_pIntent.getExtras();
            else                   extras = getIntent().getExtras();

            Intent ii = new Intent(this, com.solbetor.GViewerActivity.class);
            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ii.putExtras( extras );

            // Masking to the low 28 bits keeps the request code non-negative, in the range 0 to
            // 268435455.
            int iResultCall = (int)(System.currentTimeMillis() & 0xFFFFFFF);
            startActivityForResult(ii, iResultCall);
            finish();
        }
        if( v==pBUSY ) {
            Finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the viewer closes this screen.
        Finish();
    }

    public static void Finish( ) {
        if (g_pInstance == null) return;
        IncomingCallActivity pA = g_pInstance; g_pInstance = null;
        // From API 21 the task is also removed from the recent-tasks list; older versions just
        // finish.
        if (Build.VERSION.SDK_INT >= 21)
             pA.Finish1( );
        else pA.Finish2( );
    }

    @TargetApi(21)
    public void Finish1( ) {
        finishAndRemoveTask( );
    }

    public void Finish2( ) {
        finish( );
    }

}
