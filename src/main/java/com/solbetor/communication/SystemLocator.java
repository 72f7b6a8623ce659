/*
 * Runs local network discovery on a background thread and reports to an IDiscoveryListener when
 * one or several systems are found. startLocalDiscovery starts or reuses a thread running the
 * shared DiscoveryTask, and stopLocalDiscovery sets the flag that the task's loop checks. The task
 * polls TSClientEngine and pushes a status string to the listener about once per second. It
 * restarts discovery after eleven such ticks. On TPx builds with the wifi-only preference set,
 * every eleventh restart also tries to reconnect to the saved wifi network, using createWifiInfo
 * to build the configuration.
 */
package com.solbetor.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.solbetor.GConnectActivity;
import baseapp.graphics.TSClientEngine;

import java.util.List;

public class SystemLocator
{
    public static final int UDP_DISCOVERY_PORT = 1444;
    public static final String UDP_ALL_ADDRESS = "255.255.255.255";


    private Context m_context = null;
    /**
     * One task object serves every thread this locator starts, so start and stop calls always act
     * on the same m_bStop flag.
     */
    private DiscoveryTask m_discoveryTask = new DiscoveryTask();
    private Thread m_discoveryThread;
    private IDiscoveryListener m_discoveryListener;

    public SystemLocator(Context context, IDiscoveryListener discoveryListener)
    {
        m_context = context;
        m_discoveryListener = discoveryListener;
    }


    /**
     * Returns the first configured network whose SSID equals the given name wrapped in double
     * quotes, or null if none matches. The quoted form is how createWifiInfo stores SSIDs in a
     * configuration.
     */
    private static android.net.wifi.WifiConfiguration  isExsitsOrNot(String SSID, WifiManager wimanager)
    {
        List<WifiConfiguration> existingConfigs = wimanager.getConfiguredNetworks();
        for (android.net.wifi.WifiConfiguration  existingConfig : existingConfigs)
        {
            if (existingConfig.SSID.equals("\"" + SSID + "\""))
            {
                return existingConfig;
            }
        }
        return null;
    }



    /**
     * Builds a WifiConfiguration for SSID from cleared bitsets and selects the security settings
     * by substring tests on Type. For example, "WIFICIPHER_WPA" or "WIFICIPHER_WPA2" takes the WPA
     * branch. A Type matching neither branch yields a configuration with only the SSID set. The
     * result is not added here; the caller passes it to addNetwork.
     */
    public static android.net.wifi.WifiConfiguration  createWifiInfo(String SSID, String Password, String Type, WifiManager wimanager)
    {
        android.net.wifi.WifiConfiguration  config = new android.net.wifi.WifiConfiguration ();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        // Any saved entry for the same SSID is removed first, so the caller's later addNetwork
        // does not leave two entries for one network.
        android.net.wifi.WifiConfiguration  tempConfig = isExsitsOrNot(SSID, wimanager);
        if (tempConfig != null)
        {
            wimanager.removeNetwork(tempConfig.networkId);
        }
        if (Type.contains("WIFICIPHER_NOPASS"))
        {
            // Both branches mark the network as hidden, so the platform probes for it by name
            // rather than waiting to see it broadcast.
            config.hiddenSSID = true;
            config.wepKeys[0] = "";
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (Type.contains("WIFICIPHER_WPA"))
        {
            // A quoted pre-shared key is read by Android as an ASCII passphrase rather than a hex
            // key.
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(android.net.wifi.WifiConfiguration.AuthAlgorithm.OPEN);
            // Allowing both TKIP and CCMP for group and pairwise ciphers lets the same
            // configuration match WPA and WPA2 access points.
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.CCMP);
            config.status = android.net.wifi.WifiConfiguration.Status.ENABLED;
            config.priority = 40;
        }
        return config;
    }

    /**
     * Clears the stop flag first. If a previous thread is still alive, for instance one asked to
     * stop that has not yet left its loop, it keeps running with the cleared flag instead of a
     * second thread being started.
     */
    public void startLocalDiscovery()
    {
        m_discoveryTask.m_bStop = false;

        // A Thread can be started only once, so a finished thread is dropped and replaced.
        if(m_discoveryThread != null && !m_discoveryThread.isAlive())
        {
            m_discoveryThread = null;
        }

        if(m_discoveryThread == null)
        {
            m_discoveryThread = new Thread(m_discoveryTask, "Local Discovery Thread");
        }

        if(!m_discoveryThread.isAlive())
            m_discoveryThread.start();
    }

    /**
     * Only sets the flag and returns without waiting. The loop notices it at its next check.
     */
    public void stopLocalDiscovery()
    {
        m_discoveryTask.m_bStop = true;
    }

    private class DiscoveryTask implements Runnable
    {
        boolean m_bStop = false;

        @Override
        public void run()
        {
            // bOneSystem and nOneSystem count loop passes that saw at least one system.
            // iNumRetries counts one-second status ticks since the last restart.
            boolean bOneSystem = false;
            int nSystems = 0;
            int nOneSystem = 0;
            int iNumRetries = 0;

            String statusString = "Searching";

            //force use wifi
            ConnectivityManager p;
            p = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Asks the platform to prefer wifi before discovery begins.
            p.setNetworkPreference(p.TYPE_WIFI);
            System.out.println("check: sys locator Wifi disconnected");

            // Discovery must be begun before the loop polls it with CheckLocalDiscovery and
            // NLocalDiscovery.
            TSClientEngine.BeginNetworkDiscovery(GConnectActivity.ProductID(), GConnectActivity.s_iPlatformType);

            long tLast    = System.currentTimeMillis();

            m_context.getResources();

            int iNumStartDiscoveryRetries = 0;
            boolean bIsWifiConfigured = false;
            boolean bIsWifiEnabled = false;

            WifiInfo wifiInfo = null;

            WifiManager wifiMgr = null;
            // Wifi reconnection later needs wifiMgr to be non-null. That happens only on TPx with
            // pref_wifi_only_key true and a wifi service available.
            if(GConnectActivity.IsTPx())
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
                bIsWifiConfigured = preferences.getBoolean("pref_wifi_only_key", false);

                if(bIsWifiConfigured)
                {

                    wifiMgr  = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);

                    if(wifiMgr != null)
                    {
                        bIsWifiEnabled  = wifiMgr.isWifiEnabled();
                    }
                    else
                    {
                        System.out.println("Unable to get wifi manager!");
                    }
                }
            }

            String wifi_reconnect_status = "";

            // Loop until we have a system or cancel discovery
            while( !m_bStop )
            {
                // The loop has no sleep of its own, so how quickly passes occur, and so how soon
                // the single-system threshold is reached, depends on how long this call takes.
                TSClientEngine.CheckLocalDiscovery ();

                // Stops without reading the count if stopLocalDiscovery was called while the check
                // ran.
                if(m_bStop) break;
                nSystems = TSClientEngine.NLocalDiscovery();

                if( nSystems > 0 )
                {
                    // bOneSystem is never reset in this loop, so the count keeps growing on later
                    // passes with systems even if some passes in between found none.
                    if( !bOneSystem )
                    {
                        bOneSystem = true;
                        nOneSystem = 0;
                    }
                    else
                        nOneSystem++;

                    // Report a single system once it has been seen for more than ten checks
                    if( nOneSystem > 10 && nSystems == 1 )
                    {
                        // The listener's return value decides whether to stop. On false the loop
                        // keeps polling and asks again on each later pass while exactly one system
                        // is seen.
                        if( m_discoveryListener.OnFoundSingleSystem())
                            break;
                    }
                }


                // Several systems end the search at once, with no waiting period like the
                // single-system case.
                if( nSystems > 1 )
                {
                    m_discoveryListener.OnFoundMultiSystem();
                    break;
                }

                long tNow = System.currentTimeMillis();

                // Status and retry handling run only when more than a second has passed since the
                // last tick.
                if( tNow-tLast > 1000 )
                {
                    statusString = "Searching";

                    // Dots are added according to the count before it is incremented: "Searching",
                    // then "Searching.", up to nine dots.
                    for( int i = 0; i < iNumRetries; i++ )
                        statusString += ".";

                    // On the tick where iNumRetries was 10 the status is not shown; instead
                    // discovery is cancelled and restarted, so a restart happens about every
                    // eleven seconds without results.
                    if(++iNumRetries > 10)
                    {
                        //restarting discovery here
                        TSClientEngine.CancelNetworkDiscovery();
                        // The counter is checked before being incremented below. Ten restarts
                        // bring it to 10, so the eleventh restart runs this block, then resets it
                        // to 0 and increments it back to 1.
                        if(iNumStartDiscoveryRetries >= 10)
                        {
                            if(GConnectActivity.IsTPx() && wifiMgr != null)
                            {
                                m_discoveryListener.SetStatus("Attempting to reconnect wifi.");
                                wifi_reconnect_status = "Attempting to reconnect wifi.";

                                System.out.println("TP - too many retries try to restart wifi");
                                System.out.println("Wifi Configured? "+bIsWifiConfigured+ " Wifi Enabled? " + bIsWifiEnabled);

                                // bIsWifiEnabled was read once when the task started and is not
                                // refreshed. m_bStop is not checked anywhere in this block, so a
                                // stop request waits for the scan, connect and pause steps to
                                // finish, which can take close to two minutes.
                                if(bIsWifiEnabled)
                                {
                                    System.out.println("Restarting wifi");

                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
                                    m_context.getResources();
                                    // The SSID, password and type come from the saved preferences.
                                    String ssid = preferences.getString("pref_wifi_ssid_key", "4dfe1c985520d26a13e932bf0acb1d45Disconnected");
                                    String password = preferences.getString("pref_wifi_password_key", "4dfe1c985520d26a13e932bf0acb1d4580461dd854ed79ad1a88ec221a802061Disconnected");

                                    boolean bReconnected = false;
                                    List<ScanResult> scanResults = wifiMgr.getScanResults();
                                    // A scan is started only when no scan results are available at
                                    // all.
                                    if( scanResults == null )
                                    {
                                     wifiMgr.startScan();
                                     long tLastScanStart = System.currentTimeMillis();

                                        // The wait always lasts the full 20 seconds, about ten
                                        // polls two seconds apart. Each poll refreshes the results
                                        // and adds a dot to the status, and only the results from
                                        // the last poll are used afterwards.
                                        while( System.currentTimeMillis()-tLastScanStart <= 20000 )
                                        {
                                         try {
                                         Thread.sleep(2000);
                                         } catch (InterruptedException e) {
                                             e.printStackTrace();
                                            }
                                    scanResults = wifiMgr.getScanResults();
                                    wifi_reconnect_status += ".";
                                    m_discoveryListener.SetStatus(wifi_reconnect_status);
                                        }

                                        System.out.println("Timeout during scan.");
                                    }

                                    if( scanResults != null && scanResults.size() > 0 )
                                    {
                                        for( int i = 0; i < scanResults.size(); i++ )
                                        {
                                            ScanResult scanResult = scanResults.get(i);
                                            // Scan results hold the plain SSID, so they are
                                            // compared with the unquoted saved name.
                                            if( scanResult.SSID.equals(ssid))
                                            {
                                                System.out.println("found "+ssid+" in the scan result list");

                                                //create wifi config struct
                                                android.net.wifi.WifiConfiguration mConfig = createWifiInfo( ssid, password,
                                                        preferences.getString("pref_wifi_type_key", "WIFICIPHER_NOPASS"), wifiMgr);

                                                // connect to and enable the connection
                                                int netId = wifiMgr.addNetwork(mConfig);
                                                // Passing true disables other networks, so the
                                                // device tries only this one before reconnect is
                                                // called.
                                                wifiMgr.enableNetwork(netId, true);
                                                wifiMgr.saveConfiguration();
                                                wifiMgr.reconnect();

                                                bReconnected = true;

                                                wifi_reconnect_status = "Connecting to " + ssid + " .";
                                                m_discoveryListener.SetStatus(wifi_reconnect_status);
                                                break;
                                            }
                                        }
                                    }
                                    if( !bReconnected )
                                    {
                                        m_discoveryListener.SetStatus("Failed to locate any wifi access points.");
                                    }

                                    // A fixed two-second pause gives the reconnect time to start
                                    // before the connection is polled.
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    boolean bConnected = false;

                                    if( bReconnected )
                                    {
                                        // Up to 30 polls three seconds apart, about 90 seconds in
                                        // all. Each poll adds a dot to the status.
                                        int l = 30;
                                        while( l-- > 0 )
                                        {
                                            wifi_reconnect_status += ".";
                                            m_discoveryListener.SetStatus(wifi_reconnect_status);

                                            try {
                                                Thread.sleep(3000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            wifiInfo = wifiMgr.getConnectionInfo();
                                            // A connection counts as established only once the
                                            // device has a non-zero IP address.
                                            if( wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getIpAddress() != 0 )
                                            {
                                                bConnected = true;
                                                break;
                                            }
                                        }
                                    }

                                    if( !bConnected )
                                        m_discoveryListener.SetStatus("Unable to establish wifi connection.");
                                    else
                                        m_discoveryListener.SetStatus("Established Connection.");

                                    // This pause keeps the final wifi message visible before it is
                                    // replaced by the restart status.
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else
                               {
                                   System.out.println("Can not attempt wifi reconnect!");
                               }

                            }
                            // The reset happens on every pass through this block, even when the
                            // reconnect was skipped, so it is again the eleventh restart that
                            // triggers the next attempt.
                            iNumStartDiscoveryRetries = 0;
                        }
                        m_discoveryListener.SetStatus("Restarting Network Discovery");
                        //restart discovery
                        TSClientEngine.BeginNetworkDiscovery(GConnectActivity.ProductID(),
                                                             GConnectActivity.s_iPlatformType);
                        iNumStartDiscoveryRetries++;
                        iNumRetries = 0;
                    }
                    else
                    {
                        m_discoveryListener.SetStatus(statusString);
                    }
                    // tLast moves only on a tick, so the next tick needs another full second.
                    tLast = tNow;
                }
            }

        }
    }
}
