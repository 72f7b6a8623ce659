/*
 * Downloads an image from a URL on a background thread and posts it as a custom-layout
 * notification on the "FILEHOST" channel. The constructor only stores its inputs. doInBackground
 * parses the '&'-separated info string into a system ID, a time stamp, a device name and a camera
 * flag, fetches and decodes the bitmap, and fills collapsed and expanded RemoteViews. It then
 * builds a notification whose tap opens GViewerActivity with the connection extras. A camera flag
 * of "1" selects the camera layouts, a group shared per system ID and a group summary
 * notification; any other flag selects the event layouts in a group of their own.
 */
package variant.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import baseapp.GViewerActivity;

import com.solbetor.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import variant.startup_nav.SavingActivity;

/**
 * Each instance carries one notification's worth of data, and all the work happens in
 * doInBackground.
 */
public class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Void>
{
	String m_szMsg;
    String m_szConnectName;
	String m_szURL;
    String m_szCompInfo;
    /**
     * Holds the seconds value parsed from the info string; doInBackground appends "000" to it in
     * place.
     */
    String m_szTimeStamp = "";
    String m_szSysID = "";
    String m_szDeviceName = "";
    String m_szPasswd;
    Context m_Context;
    Bitmap m_pBitmap;

    /**
     * szCompInfo must hold at least four key=value pairs joined by '&', in the order system ID,
     * time stamp, device name, camera flag.
     */
    public AsyncGettingBitmapFromUrl(String szMsg, String szConnectName, String szURL, String szCompInfo, Context context, String szPasswd)
	{
		m_szMsg = szMsg;
        m_szConnectName = szConnectName;
		m_szURL = szURL;
        m_szCompInfo = szCompInfo;
        m_Context = context;
        m_szPasswd = szPasswd;
    }

	/**
	 * The urls varargs are not read; the image address is the one given to the constructor.
	 */
	protected Void doInBackground(String... urls)
	{
		System.out.println("doInBackground");

        //get a unique ID for the notification using the System time -
        //if we use a constant value, we end up overwriting previous notifications.
        int notifyId = (int)(System.currentTimeMillis() & 0xfffffffL);

        // The bound of 8999 gives IDs from 1000 to 9998. The same number is the notification ID,
        // part of the group key and the "NotifID" extra, so a new notification replaces an earlier
        // one only when the same number is drawn again.
        Random rnd = new Random();
        int notifyId2 = 1000 + rnd.nextInt(8999);

        // Only position matters, not the key names. For example
        // "sys=7&ts=1000&devicename=Door&cam=1" gives system ID "7", time stamp "1000", device
        // "Door" and camera flag "1". Fewer than four pairs, or a pair without '=', throws an
        // index exception here.
        String[] szSplitCompInfo = m_szCompInfo.split("&", 0);
        String[] sID = szSplitCompInfo[0].split("=", 0);
        m_szSysID = sID[1];

        String[] sTStamp = szSplitCompInfo[1].split("=", 0);
        m_szTimeStamp = sTStamp[1];

        String[] sDeviceName = szSplitCompInfo[2].split("=", 0);
        m_szDeviceName = sDeviceName[1];

        String[] sCamFlag = szSplitCompInfo[3].split("=", 0);
        String sCamX = sCamFlag[1];

        //let's add some string resources into the bundle
        Bundle xBundle = new Bundle();
        xBundle.putString("cid", m_szConnectName);
        xBundle.putString("pw", m_szPasswd);

        // Keeps everything before the device name pair, so "sys=7&ts=1000&devicename=Door&cam=1"
        // becomes "sys=7&ts=1000". If "&devicename" is absent, the whole string is kept.
        String szCompInfo = m_szCompInfo.split("&devicename", 0)[0];

        xBundle.putString("CMP", szCompInfo);
        xBundle.putInt("NotifID", notifyId2);

        String sDName = m_szDeviceName;
        String sTitle = m_szMsg;

		try
        {
			URL url = new URL(m_szURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
            // decodeStream returns null when the data is not a decodable image. The notification
            // is then still posted without a picture, and the save action below is skipped.
            m_pBitmap = BitmapFactory.decodeStream(input);
		}
        catch (Exception e)
		{
			e.printStackTrace();
			// A malformed URL or a network or read failure ends the task here, before any
			// notification is built.
			return null;
		}

        // The "elan" pair of layouts serves the camera case and the "event" pair the other case.
        // Only the event pair gets the time text set below.
        RemoteViews smallView = new RemoteViews("com.solbetor", R.layout.elan_push_notification_collapsed);
        RemoteViews expandedView = new RemoteViews("com.solbetor", R.layout.elan_push_notification_expanded);

        RemoteViews smallView2 = new RemoteViews("com.solbetor", R.layout.event_push_notification_collapsed);
        RemoteViews expandedView2 = new RemoteViews("com.solbetor", R.layout.event_push_notification_expanded);

        smallView.setTextViewText(R.id.text_elan_push_notif_collapsed, sTitle);
        smallView2.setTextViewText(R.id.text_event_push_notif_collapsed, sTitle);
        smallView.setBitmap(R.id.image_elan_push_notif_collapsed, "setImageBitmap", m_pBitmap);
        expandedView.setBitmap(R.id.image_elan_push_notif_expanded, "setImageBitmap", m_pBitmap);
        smallView2.setBitmap(R.id.image_event_push_notif_collapsed, "setImageBitmap", m_pBitmap);
        expandedView2.setBitmap(R.id.image_event_push_notif_expanded, "setImageBitmap", m_pBitmap);

        // the time stamp is in seconds; appending three zeros gives milliseconds
        long lInt = Long.parseLong(m_szTimeStamp += "000");

        String hour_min_ap_format = "H_mm_a";
        // The pattern "H_mm_a" formats 14:05 as "14_05_PM". It is used only for the "time" extra
        // sent to SavingActivity.
        SimpleDateFormat df_save = new SimpleDateFormat(hour_min_ap_format);
        SimpleDateFormat simpleDateFormat;
        String timeNow = "";
        Date currentDate = new Date(lInt);

        // Follows the device's clock setting. 14:05 shows as "2:05 PM" on a 12-hour device and as
        // "14:05" on a 24-hour one. The text is upper-cased because the AM/PM marker's case
        // depends on the locale.
        if (!DateFormat.is24HourFormat(m_Context))
        {
            // 12-hour time format
            simpleDateFormat = new SimpleDateFormat("h:mm a");
            timeNow = simpleDateFormat.format(currentDate);
        }
        else
        {
            // 24-hour time format
            simpleDateFormat = new SimpleDateFormat("H:mm");
            timeNow = simpleDateFormat.format(currentDate);
        }
        smallView2.setTextViewText(R.id.text_event_time, timeNow.toUpperCase());
        expandedView2.setTextViewText(R.id.text_event_time_exp, timeNow.toUpperCase());

        Intent actionIntent = new Intent(m_Context, GViewerActivity.class);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        actionIntent.putExtras(xBundle);

        //send the bundle info with our pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(m_Context, notifyId, actionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE, xBundle);

        // Must match the "FILEHOST" channel that GcmManager.InitPushChannels creates on API 26 and
        // up.
        final String CHANNEL_ID = "FILEHOST";

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(m_Context, CHANNEL_ID);

        builder.setContentText(sTitle);
        builder.setSmallIcon(R.drawable.nice_notify);

        // For event notifications, the group key joins the system ID with the random ID, for
        // example "7" and "1234" give "71234". This keeps each event notification in a group of
        // its own.
        if(sCamX.equals("1") == false)
        {
            //have the group based on the group id and message ID
            builder.setGroup(m_szSysID + notifyId2);

            builder.setCustomContentView(smallView2);
            builder.setCustomBigContentView(expandedView2);
        }
        else
        {
            builder.setGroup(m_szSysID);

            builder.setCustomContentView(smallView);

            // The decorated style wraps the camera layouts in the system's standard header and
            // actions, so the "Save" action added below can be displayed.
            NotificationCompat.DecoratedCustomViewStyle style = new NotificationCompat.DecoratedCustomViewStyle();
            builder.setStyle(style);
            builder.setCustomBigContentView(expandedView);
        }
        builder.setAutoCancel(true);

        builder.setContentTitle(timeNow.toUpperCase());
        builder.setSubText(sDName);

        builder.setContentIntent(pendingIntent);

        // The save action is added only on API 26 and up, and only when the image was decoded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && m_pBitmap != null)
        {
            Intent saveIntent = new Intent(m_Context, SavingActivity.class);
            saveIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // This converts your image to byte array to be sent to SavingActivity
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            m_pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
            saveIntent.putExtra("image", bs.toByteArray());
            saveIntent.putExtra("time", df_save.format(currentDate));

            // Uses the same request code as the content intent. Because the target activity
            // differs, the two PendingIntents stay distinct.
            PendingIntent savePendingIntent = PendingIntent.getActivity(m_Context, notifyId, saveIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            if(sCamX.equals("1") == false)
            {
                // Set expand button for event notification
                expandedView2.setOnClickPendingIntent(R.id.button_event_expanded, savePendingIntent);
            }
            else
            {
                androidx.core.app.NotificationCompat.Action.Builder oActionBuilder = new NotificationCompat.Action.Builder(0, "Save", savePendingIntent);
                NotificationCompat.Action xAction = oActionBuilder.build();
                builder.addAction(xAction);
            }
        }

        //send our notification - with bundle info
        Notification note = builder.build();

        NotificationManager notificationManager = (NotificationManager)m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId2, note);

        // Camera notifications also get a summary that the whole system group can collapse into.
        // Its ID is the system ID parsed as an integer, so each system keeps one summary that is
        // replaced on every push. A system ID that is not a decimal number throws
        // NumberFormatException here, after the main notification has already been posted.
        if (sCamX.equals("1"))
        {
            androidx.core.app.NotificationCompat.Builder builder2 = new androidx.core.app.NotificationCompat.Builder(m_Context, CHANNEL_ID);

            builder2.setSmallIcon(R.drawable.nice_notify);
            builder2.setSubText(sDName + " Camera Activity");
            builder2.setGroup(m_szSysID);
            builder2.setGroupSummary(true);//makes it so you can collapse into it
            Notification note2 = builder2.build();

            int notifyId3 = Integer.parseInt(m_szSysID);

            notificationManager.notify(notifyId3, note2);
        }

		return null;
	}

	/**
	 * Nothing is left for the UI thread, because every notification is posted from doInBackground.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
	}
}
