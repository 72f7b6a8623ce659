/*
 * Keeps Google Play geofences in step with the controllers' geofence list while running as a
 * location foreground service. Init creates the geofencing client, gives TSClientEngine a storage
 * root and publishes the instance. onStartCommand posts the notification, records its start id,
 * loads controller fences from TSClientEngine's JSON, enters the foreground and asks for one GPS
 * fix. AddGeofence keeps one fence per request id "controller|id" and registers new ones through
 * MonitorGeofence, whose shared pending intent delivers events to GeofenceBroadcastReceiver.
 * stopCommand reverses these steps and, when it succeeds, makes isRunning false.
 */
package variant.presence;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import baseapp.GViewerActivity;
import baseapp.graphics.TSClientEngine;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solbetor.R;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import variant.gcm.GcmManager;

// GEOFENCE SERVICE
//  - This is a service routine that:
//     * Registers the controllers' geofences with the Google Location Services
//



public class NiceGeofenceService extends Service {

    /**
     * Init sets this to the most recently created service, giving static callers a handle. Nothing
     * in this class resets it.
     */
    protected static NiceGeofenceService g_pInstance = null;

    private IBinder m_pBinder = new NiceGeofenceBinder();

    private Notification notification = null;
    /**
     * This is static, with -1 meaning not running. onStartCommand stores the most recent start id,
     * and a successful stopCommand restores -1.
     */
    private static int m_iStartId = -1;

    private static final String ELAN_KEY = "REPLACE_WITH_KEY";

    // Geofencing
    protected PendingIntent m_pGeofencePendingIntent = null;
    /**
     * The intent and pending intent are made once, on the first MonitorGeofence call, and then
     * reused. RemoveAllGeofences depends on that same pending intent.
     */
    protected Intent m_pGeofenceIntent = null;
    protected GeofencingClient m_pGeofenceClient = null;

    /**
     * This mirrors the fences AddGeofence has accepted, at most one per request id. GeofenceExists
     * compares against its entries, and the removal methods delete them by id.
     */
    public ArrayList<Geofence> m_ActiveGeofenceList = new ArrayList<Geofence>();

    private BroadcastReceiver m_pReceiver = null;

    private Notification m_pNotification = null;

    protected Handler m_pTimeoutHandler = new Handler();

    @Override
    public void onCreate() {
        Init();
        super.onCreate();
    }

    protected void Init() {
        System.out.println("**********************************************");
        System.out.println("********** GEOFENCE SVC  - ONCREATE **********");
        System.out.println("**********************************************");

        // * Initialize the Google Geofencing Client that will deliver events
        m_pGeofenceClient = LocationServices.getGeofencingClient(this);

        // * Save the static storage root path required by the Controller-Interface module
        String sStoragePath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            sStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // From Android Q on, the app-specific external files directory is used instead of the
            // shared external storage root.
            sStoragePath = (String) getExternalFilesDir(null).getAbsolutePath();
        }
        TSClientEngine.SetExternalStoragePath(sStoragePath);


        g_pInstance = this;

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String szMessage;
        Intent notificationIntent;

        System.out.println("**********************************************");
        System.out.println("******* GEOFENCE SVC  - ONSTARTCOMMAND *******");
        System.out.println("**********************************************");

        // Tagline extra (not used)
        szMessage = intent.getStringExtra("Tagline");

        // Tap Intent
        notificationIntent = new Intent(this, GViewerActivity.class);

        // Create a persistent notification and place the service in the foreground
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Notification Object
        m_pNotification = new Notification.Builder(this, "Nice-Home-Presence")
                .setContentTitle("Acme Home Presence")
                .setSmallIcon(R.drawable.nice_notify)
                .setContentIntent(pendingIntent)
                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setColor(Color.rgb(0, 29, 58))
                .setPriority(Notification.PRIORITY_MIN)
                .build();

        // Notification Manager
        NotificationManager pNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id matches the builder above. Before Android O no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("Nice-Home-Presence", GcmManager.PRESENCE_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);
            pNotifyMgr.createNotificationChannel(mChannel);
        }

        // Initialize Instance Variables
        m_iStartId = startId;

        // Retrieve Geofence List from Controller-Interface
        try {
            // A malformed list is only logged. Fences added before the bad entry stay registered,
            // and the service still goes to the foreground.
            initGeofences();
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // Starting the Service in the Foreground
        try {
            // From Android 13 (TIRAMISU) on, the location service type is passed explicitly. Both
            // branches use notification id 6423, which stopCommand's stopForeground later removes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(6423, m_pNotification);
            } else {
                startForeground(6423, m_pNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            }
        } catch(Exception e) {
            // * Ignore: Likely the caller is not active and was not permitted to start a foreground service.
        }

        // Get Initial GPS Fix for the Controller-Interface
        initLocation();

        // Return request code to not restart when we're shut off
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only the superclass runs here. Geofences, the channel and the foreground state are
        // released by stopCommand, not by destruction.
        super.onDestroy();
    }

    // Init Geofences
    private void initGeofences() throws JSONException {
        String szJSON;
        JSONObject jObject;
        JSONArray jCtlrArray;
        JSONArray jFenceArray;
        JSONObject jCtlr;
        JSONObject jFence;
        int iFence;
        int iCtlr;
        String szName;
        int iFenceId;
        double dLatitude;
        double dLongitude;
        float fRadius;

        // Get GeoFence List
        szJSON = TSClientEngine.CtlrListGetGeofences();

        // The expected shape is a "Controllers" array whose items have a "Name" and a "Geofences"
        // array of objects with "Id", "Latitude", "Longitude" and "Radius". A missing key throws
        // JSONException and ends the loading.
        jObject = new JSONObject(szJSON);
        jCtlrArray = jObject.getJSONArray("Controllers");
        for(iCtlr=0;iCtlr<jCtlrArray.length();iCtlr++) {
            jCtlr = jCtlrArray.getJSONObject(iCtlr);
            szName = jCtlr.getString("Name");
            jFenceArray = jCtlr.getJSONArray("Geofences");
            for(iFence=0;iFence<jFenceArray.length();iFence++) {
                jFence = jFenceArray.getJSONObject(iFence);
                iFenceId = jFence.getInt("Id");
                dLatitude = jFence.getDouble("Latitude");
                dLongitude = jFence.getDouble("Longitude");
                // * NOTE: Radius is narrowed from double to float
                fRadius = (float) jFence.getDouble("Radius");

                // The controller name becomes the first part of the request id. For example,
                // controller "Home" with fence 7 yields "Home|7".
                AddGeofence(szName, iFenceId, dLatitude, dLongitude, fRadius);
            }
        }
    }

    // Init Location Services
    private void initLocation() {

        // * Check if Location services are on the device
        LocationManager pLocationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
        if(pLocationManager == null) return;

        // * If we have permission granted, grab a one time fix
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A fix is requested only when both fine and coarse location are granted and the
            // device runs Android R or later, whose getCurrentLocation takes an executor.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The single result is delivered on the main thread and only logged, so its
                    // Location value is never read.
                    pLocationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, this.getMainExecutor(), new Consumer<Location>() {
                        @Override
                        public void accept(Location location) {
                            System.out.println("***************************************");
                            System.out.println("********* GOT INITIAL GPS FIX *********");
                            System.out.println("***************************************");
                        }
                    });
                }
            }
        }
    }

    public boolean stopCommand() {

        // STOP_FOREGROUND_REMOVE exists only from Android N, so older versions skip leaving the
        // foreground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }

        NotificationManager notifManager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // onStartCommand creates this channel again on the next start.
            notifManager.deleteNotificationChannel("Nice-Home-Presence");
        }

        RemoveAllGeofences();

        // stopSelfResult stops the service only if m_iStartId is the latest start id it received.
        // If a later start arrived, it returns false and isRunning stays true.
        boolean ret = stopSelfResult(m_iStartId);
        if(ret) { m_iStartId = -1; }
        return ret;
    }

    // Monitor a Geofence
    public void MonitorGeofence(Geofence pGeofence) {

        // No geofence passed
        if(pGeofence == null) return;

        // GeofenceClient not initialized
        if(m_pGeofenceClient == null) return;

        // Build the geofence request
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With both initial triggers set, a fence added while the device is already inside or
        // outside reports that state at once instead of waiting for a crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofence(pGeofence);
        GeofencingRequest pGeofenceRequest = builder.build();

        // Intent to call when the geofences exits or enters
        if(m_pGeofencePendingIntent == null) {
            if(m_pGeofenceIntent == null) m_pGeofenceIntent = new Intent(this, GeofenceBroadcastReceiver.class);
            // FLAG_MUTABLE lets Play services add the event extras that GeofencingEvent.fromIntent
            // reads in the receiver. FLAG_UPDATE_CURRENT reuses a matching pending intent for
            // request code 0 and updates its extras.
            m_pGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, m_pGeofenceIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Add Geofence to the List of Monitored fences
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission the request is skipped, while the fence stays in
            // m_ActiveGeofenceList from AddGeofence.
            m_pGeofenceClient.addGeofences(pGeofenceRequest, m_pGeofencePendingIntent);
        }
    }


    // Stop Monitoring a Geofence
    public void RemoveGeofence(String szRequestId) {

        // This removes the fence from Play services by request id only and leaves
        // m_ActiveGeofenceList as it is.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(szRequestId);
        if (m_pGeofenceClient != null) {
            m_pGeofenceClient.removeGeofences(ids);
        }
    }

    // Remove specific Geofence
    public boolean RemoveGeofence(String szControllerId, int iGeofenceId) {
        String szRequestId;
        // The id is built with the same "%s|%d" format as AddGeofence. The client removal runs
        // only when the list actually held that id.
        szRequestId = String.format("%s|%d", szControllerId, iGeofenceId);
        boolean ret= false;
        ret = m_ActiveGeofenceList.removeIf(i -> i.getRequestId().compareTo(szRequestId) == 0);
        if(ret) RemoveGeofence(szRequestId);
        return ret;
    }

    // Remove all active Geofences
    public void RemoveAllGeofences() {

        // Removal goes through the shared pending intent. Before any fence has been monitored that
        // intent is null, so the list is not cleared either.
        if (m_pGeofenceClient != null && m_pGeofencePendingIntent != null) {
            m_pGeofenceClient.removeGeofences(m_pGeofencePendingIntent);
            m_ActiveGeofenceList.clear();
        }
    }

    /**
     * Add and monitor a geofence; returns null if an identical one is already active.
     */
    public Geofence AddGeofence(String szControllerId, int iGeofenceId, double dLatitude, double dLongitude, float fRadius) {
        String szRequestId;

        // For controller "Home" and fence 3 the id is "Home|3", the form GeofenceBroadcastReceiver
        // splits back apart.
        szRequestId = String.format("%s|%d", szControllerId, iGeofenceId);

        if (m_ActiveGeofenceList == null) {
            return null;
        }

        // The same id with identical coordinates and radius means nothing changed. The same id
        // with any other value drops the old list entry below and builds a replacement.
        if(GeofenceExists(szRequestId, dLatitude, dLongitude, fRadius)) return null;
        m_ActiveGeofenceList.removeIf(i -> i.getRequestId().compareTo(szRequestId) == 0);
        Geofence g = new Geofence.Builder()
                .setCircularRegion(dLatitude, dLongitude, fRadius)
                .setRequestId(szRequestId)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER|Geofence.GEOFENCE_TRANSITION_EXIT)
                .setLoiteringDelay(0x7530) // MIN. LOITER 30 SEC (0x7530)
                .build();

        if(g == null) return null;
        System.out.println("***************************************");
        System.out.println(" ADDING GEOFENCE '" +g.getRequestId()+"'");
        System.out.println("***************************************");
        m_ActiveGeofenceList.add(g);
        MonitorGeofence(g);
        return g;
    }

    /**
     * Return true if geofence with same id, lat, long and radius already exists
     */
    public boolean GeofenceExists(String pRequestId, double dLatitude, double dLongitude, float fRadius) {

        Geofence g;

        if (m_ActiveGeofenceList != null) {

            System.out.println("***************************************");
            System.out.println("*** ACTIVE GEOFENCELIST SIZE IS " + m_ActiveGeofenceList.size());
            System.out.println("***************************************");
            for (int i = 0; i < m_ActiveGeofenceList.size(); i++) {
                g = m_ActiveGeofenceList.get(i);
                // This uses exact equality on double and float. Values re-read from the same JSON
                // match, but any change, such as a radius going from 50.0 to 50.5, counts as a new
                // fence.
                if (g.getRequestId().compareTo(pRequestId) == 0 && g.getLatitude() == dLatitude && g.getLongitude() == dLongitude && g.getRadius() == fRadius) {
                    System.out.println("***************************************");
                    System.out.println(" GEOFENCE '"+g.getRequestId()+"' ALREADY ACTIVE");
                    System.out.println("***************************************");
                    return true;
                }
            }
        }

        return false;
    }


    // Return whether the service has been started and not stopped
    public static boolean isRunning() {
        // This is static, so callers can check it without binding. It is true from the first
        // onStartCommand until a successful stopCommand.
        return m_iStartId != -1;
    }

    //
    // Binder
    // ======
    //


    /**
     * Class used for the client Binder.
     */
    public class NiceGeofenceBinder extends Binder {
        /**
         * Binding callers in the same process get the service object itself.
         */
        public NiceGeofenceService getPresenceService() {
            return NiceGeofenceService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.m_pBinder;
    }


}
