/*
 * Runs a short foreground Bluetooth beacon scan and reports nearby beacons to controllers.
 * onCreate sets up continuous 2-second AltBeacon scans with a beacon parser and attaches the range
 * notifier. onStartCommand reads the optional "msg" and "cid" extras, posts the foreground
 * notification, starts ranging over a wildcard region and arms a 30-second timeout. Each ranging
 * callback sends one JSON beacon list per controller. The service stops itself when a beacon comes
 * within 2 metres or the timeout fires, and onDestroy undoes the timeout, notifier and ranging.
 */
package variant.presence;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import baseapp.GViewerActivity;
import baseapp.graphics.TSClientEngine;

import com.solbetor.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import variant.gcm.GcmManager;

public class NiceBLEService extends Service {

    // AltBeacon
    protected BeaconManager m_pBeaconManager = null;

    // Region
    protected Region m_pNiceRegion = new Region("Nice iBeacon", null, null, null);


    // Binder
    private IBinder m_pBinder = new BLEBinder();

    private static final String ACTION_SUSPEND = "com.solbetor.intent.action.SUSPEND";
    private static final String ACTION_TIMEOUT = "com.solbetor.intent.action.TIMEOUT";

    private Notification m_pNotification = null;

    /**
     * This handler is created without a looper argument, so it posts to the looper of the thread
     * that constructs the service. It carries only the stop timeout, which onDestroy clears.
     */
    protected Handler m_pTimeoutHandler = new Handler();
    private final static int m_iScanPeriod = 30000; // TIME IN MS. THEN STOP
    /**
     * This is static so the range notifier can read it. onStartCommand clears it on every start
     * that passes the bound-consumer check and sets it only from a non-empty "cid" extra. While it
     * is set, it overrides the hash lookup for every beacon.
     */
    private static String g_szCtlrName = null;

    public class BLEBinder extends Binder {
        public NiceBLEService getPresenceService() {
            return NiceBLEService.this;
        }
    }

    /**
     * The controller id is kept in a plain Java field beside the JSON content. toString therefore
     * yields only the "Beacons" array, and the id travels as a separate argument when the list is
     * sent.
     */
    static class BeaconListJSONObject extends JSONObject {
        private String m_sSystemId;

        public String SystemId() { return this.m_sSystemId; }
        public void SystemId(String sId) { this.m_sSystemId = sId; }
    }

    private RangeNotifier m_BeaconRangeNotifier = new RangeNotifier( ) {
        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            boolean bInRange;
            Double dDist;
            int iHash;
            String szSystemId;
            String szAndroidId;

            // An empty cycle sends nothing and never counts as in range, so only the timeout can
            // stop a scan that finds no beacons.
            if(beacons.size() <= 0) return;

            bInRange = false;

            ArrayList<BeaconListJSONObject> beaconList = new ArrayList<BeaconListJSONObject>();

            // * Send lists of beacons to each controller
            for(Beacon beacon : beacons) {
                // Beacons whose first identifier differs from this fixed value are skipped before
                // any distance or controller lookup.
                if(beacon.getId1().toString().compareTo("0000122a-0000-1000-8000-00805f9b34fb") != 0) continue;
                dDist = beacon.getDistance();
                System.out.println("############ BEACON: " + beacon.getId2().toString() + ","+beacon.getId3().toString()+" DISTANCE: " + dDist.toString() + " #############");
                // One matching beacon at 2.0 or closer marks the whole cycle as in range. For
                // example, distances 3.4 and 1.8 give in range, and the lists are still sent
                // before the service stops.
                if(dDist <= 2.0) bInRange = true;

                // * Use the controller name passed in, else look it up from the beacon major value (hash)
                iHash = beacon.getId2().toInt();
                // With the "cid" extra set, every matching beacon goes to that one controller
                // whatever its second identifier. Otherwise a beacon whose hash maps to no
                // controller name gets null and is dropped below.
                if (g_szCtlrName != null) {
                    szSystemId = g_szCtlrName;
                } else {
                    szSystemId = TSClientEngine.CtlrNameFromHash16(iHash);
                }
                if(szSystemId == null) continue;

                // * Add this beacon to the list of beacons for the controller
                final String szSysId = szSystemId;
                // This is a linear search for an existing list with the same controller name. The
                // name is copied into a final local because the lambda can only capture
                // effectively final values.
                Optional<BeaconListJSONObject> list = beaconList.stream().filter(b -> b.SystemId().equals(szSysId) ).findAny();
                // Later beacons for a controller are appended to its existing array with tablet
                // hash and distance only.
                if(list.isPresent()) {
                    BeaconListJSONObject listItem;
                    JSONArray listArray;

                    try {
                        listItem = list.get();
                        listArray = listItem.getJSONArray("Beacons");
                        JSONObject mbeacon = new JSONObject();
                        mbeacon.put("TabletHash", beacon.getId3());
                        mbeacon.put("Distance",   beacon.getDistance());
                        listArray.put(mbeacon);
                    } catch(JSONException je) {
                        je.printStackTrace();
                    }
                } else {
                    // The first beacon for a controller starts a new item whose single entry also
                    // records RSSI.
                    BeaconListJSONObject item = new BeaconListJSONObject();
                    item.SystemId(szSystemId);
                    try {
                        JSONArray list2 = new JSONArray();
                        item.put("Beacons", list2);
                        JSONObject mbeacon = new JSONObject();
                        mbeacon.put("TabletHash", beacon.getId3());
                        mbeacon.put("Distance",   beacon.getDistance());
                        mbeacon.put("RSSI", beacon.getRssi());
                        list2.put(mbeacon);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    beaconList.add(item);
                }
            }


            // * Send the Event Notification
            szAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            final String szId = szAndroidId;
            beaconList.forEach(v -> {
                TSClientEngine.SendControllerBeaconListEvent(v.SystemId(), szId, v.toString());
            });

            // * Stop TX if we are in range
            if(bInRange) {
                // The notifier is detached first so further ranging callbacks don't send again
                // while the service shuts down. stopSelf leads to onDestroy, which also stops
                // ranging and clears the timeout.
                m_pBeaconManager.removeRangeNotifier(this);
                stopSelf();
            }
        }
    };

    // BEACON COMMAND
    @Override
    public void onCreate() {
        System.out.println("**********************************************");
        System.out.println("****** BLE AUTHENTICATE SVC  - ONCREATE ******");
        System.out.println("**********************************************");

        // This returns one manager shared by the whole application, which is why onDestroy must
        // remove the notifier and stop the ranging that this service adds.
        this.m_pBeaconManager = BeaconManager.getInstanceForApplication(this);

        // * Scan in 2 second periods with no pause between scans
        BeaconManager.setDistanceModelUpdateUrl("https://auth.beacons.example/android-distance.json");
        m_pBeaconManager.setForegroundScanPeriod(2000L);
        m_pBeaconManager.setForegroundBetweenScanPeriod(0L);
        m_pBeaconManager.setBackgroundScanPeriod(2000L);
        m_pBeaconManager.setBackgroundBetweenScanPeriod(0L);
        // This applies the new periods to any scan already in progress. A RemoteException is
        // rethrown unchecked, which fails service creation.
        try{ m_pBeaconManager.updateScanPeriods(); } catch (RemoteException re) { throw new RuntimeException(re); }

        m_pBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        m_pBeaconManager.addRangeNotifier(m_BeaconRangeNotifier);

        super.onCreate();
    }

    // START BEACON SCANNING
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String szMessage;
        String szControllerId;

        System.out.println("**********************************************");
        System.out.println("******* BLE SVC  - ONSTARTCOMMAND      *******");
        System.out.println("**********************************************");

        // Already running
        if(m_pBeaconManager.isAnyConsumerBound()) {
            // This branch runs when some consumer is already bound to the manager. It skips the
            // notification, ranging and a second timeout, and this start's extras are ignored.
            System.err.println("Not Starting Scan, already running");
            return Service.START_NOT_STICKY;
        }

        // Define tap on notification to bring up the activity
        Intent notificationIntent = new Intent(this, GViewerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // This is a labelled block. A missing extras bundle breaks out with the default message
        // and no controller name, skipping the extra lookups.
        def_msg:
        {

            // Get the Message Extra
            Bundle bundle = intent.getExtras();

            // Clear any System ID from a previous start
            g_szCtlrName = null;

            // Message Text - DEFAULT
            szMessage = "Acme MFA Service";

            if (bundle == null) {
                break def_msg;
            }

            // Get the System ID from the extra
            szMessage = bundle.getString("msg", "Acme MFA Service");
            // An absent or empty "cid" leaves the controller name null, so the notifier falls back
            // to the hash lookup.
            szControllerId = bundle.getString("cid", "");
            if (!szControllerId.isEmpty()) {
                g_szCtlrName = szControllerId;
            }

        } /* default_values */

        // The channel id here must match the channel created just below, before the manager is
        // handed this notification.
        m_pNotification = new Notification.Builder(this, "Nice-MFA-Service")
                .setContentTitle(szMessage)
                .setSmallIcon(R.drawable.nice_notify)
                .setContentIntent(pendingIntent)
                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setColor(Color.rgb(0, 29, 58))
                .setPriority(Notification.PRIORITY_MIN)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Nice-MFA-Service", GcmManager.MFA_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        m_pBeaconManager.enableForegroundServiceScanning(m_pNotification, 3526);

        // Don't Start Scanning if already monitoring our beacon
        boolean bMonitoring = false;
        Collection<Region> m_lMonitoredRegions = m_pBeaconManager.getMonitoredRegions();
        // If a monitored region already has this region's unique id, ranging is not started again.
        // Otherwise ranging starts for the wildcard region, and an exception returns before the
        // timeout is armed.
        if(m_lMonitoredRegions.size() > 0) {
            for(Region region : m_lMonitoredRegions) {
                if(region.getUniqueId().compareTo(m_pNiceRegion.getUniqueId()) == 0) bMonitoring = true;
            }
            if(bMonitoring == false) {
                try { m_pBeaconManager.startRangingBeacons(this.m_pNiceRegion); } catch(Exception e) { return Service.START_NOT_STICKY; }
            }
        } else {
            try { m_pBeaconManager.startRangingBeacons(this.m_pNiceRegion); } catch(Exception e) { return Service.START_NOT_STICKY; }
        }
        m_pBeaconManager.requestStateForRegion(this.m_pNiceRegion);

        // * Start the timeout
        m_pTimeoutHandler.postDelayed(new Runnable() {
            // Each start that reaches this point arms a delayed stop after m_iScanPeriod, 30000
            // ms. The scan therefore ends after 30 seconds unless a beacon in range ends it
            // sooner.
            @Override
            public void run() {
                stopSelf();
            }
        }, m_iScanPeriod);

        return Service.START_NOT_STICKY;
    }

    // STOP BEACON SCANNING
    @Override
    public void onDestroy() {
        System.err.println("BLE Service onDestroy");

        // Passing null removes every pending callback on this handler, so the timeout can't fire
        // after the service is destroyed.
        m_pTimeoutHandler.removeCallbacksAndMessages(null);
        this.m_pBeaconManager.removeRangeNotifier(m_BeaconRangeNotifier);
        this.m_pBeaconManager.stopRangingBeacons(m_pNiceRegion);
        super.onDestroy();
    }

    /**
     * Returns true only when all three Bluetooth permissions are granted. The first missing
     * permission returns false.
     */
    public static boolean PermissionsAllowed(Context context) {
        // Bluetooth
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) return false;
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) return false;
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.m_pBinder;
    }
}
