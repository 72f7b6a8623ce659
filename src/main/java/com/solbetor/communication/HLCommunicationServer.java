/*
 * Drives the client side of a session with a remote controller. TSClientEngine finds or connects
 * to a system, then this class runs the challenge, login and session-creation handshakes over an
 * IPCommunicationServer, and afterwards relays lifecycle events and back-button presses as
 * messages. All state lives in one shared instance reached through instance(): m_ipServer is the
 * channel every send and receive goes through, and m_clientSession persists across logins. A
 * connect entry point must run first, because it creates m_ipServer before ExecuteLogin waits on
 * it. During login, some platforms compare package versions and may download, install and reboot,
 * and voice resource files are fetched when their sizes differ.
 */
package com.solbetor.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.solbetor.CConnectionListener;
import com.solbetor.GConnectActivity;
import com.solbetor.GViewerActivity;
import com.solbetor.Prefs;
import com.solbetor.StopConnectionService;
import com.solbetor.controller.ClientSession;
import com.solbetor.controller.ResourceManager;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.RTSPServer;
import com.solbetor.graphics.TSClientEngine;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.system.HLEncoder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class HLCommunicationServer
{
    //---------------------------------------------------------------------------
    // Singleton Support
    private static HLCommunicationServer g_pInstance = null;
    /**
     * m_lock serialises the start, stop and stopConnection paths that replace m_ipServer, and
     * guards the storing of m_activity.
     */
    private static Object m_lock		= new Object();

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards;
     * every other member works on its fields.
     */
    public static HLCommunicationServer instance() {
        if( g_pInstance == null )
            g_pInstance = new HLCommunicationServer();
        return g_pInstance;
    }

    /**
     * Returns true only when the engine is connected, the session reply enabled talkover handling,
     * and message 20215 was queued. False tells the caller to handle the back press itself.
     */
    public boolean HandleBackButton() {
        if (!TSClientEngine.IsConnected())
            return false;

        if( !m_bHandleBackButton )
            return false;

        return sendMessage( new HLMessage((short) 0, (short) 20215) );
    }

    //---------------------------------------------------------------------------
    // Other Constants

    public static int g_Version = 0;

    public static final int LOGIN_SUCCESS = 0;
    /**
     * Milliseconds allowed between replies while waiting for session creation; it is measured only
     * when a message arrives, not while getMessage blocks.
     */
    private static final int LOGIN_TIMEOUT = 6000;

    private ClientSession 		 m_clientSession = null;
    private IPCommunicationServer 		 m_ipServer = null;

    /**
     * The 16-byte credential last placed in a login message: a fresh array on the discovery path,
     * or the encoder's output after a challenge.
     */
    byte[] m_sEncodedPwd = null;
    public static final long SEARCH_TIMEOUT = 1500;

    /**
     * When set, the next onPause clears it and returns without notifying the server or starting
     * the disconnect service.
     */
    private boolean m_bReconnecting = false;

    /**
     * Selects the session-create message id in ExecuteLogin: 20002 for answering a call and 20000
     * otherwise. Either reply, 20001 or 20003, is accepted.
     */
    public enum CONNECT_CTX {
        CONNECT_CTX_DEFAULT,
        CONNECT_CTX_ANSWER_CALL
    };

    //---------------------------------------------------------------------------
    // Talkover information

    private boolean	m_bHandleBackButton = false;

    //---------------------------------------------------------------------------
    // Connection lost callback

    private GViewerActivity m_activity = null;

    //---------------------------------------------------------------------------
    //

    public void resetControllerLocation( Activity act )
    {
        // Stops the service that onPause may have started, then shuts down and drops the message
        // channel. The client session is left in place for a later login.
        act.stopService(new Intent( act, StopConnectionService.class ));
        stopCommandProcessing();
    }

    //---------------------------------------------------------------------------
    // private Constructor

    private HLCommunicationServer()
    {
    }

    //---------------------------------------------------------------------------
    // public interface function

    public ClientSession getClientSession()
    {
        // Null until a login reaches session creation; ResetSessionID clears it again.
        return m_clientSession;
    }

    public boolean sendMessage( HLMessage msg )
    {
        // Without a channel nothing can be sent, so every caller that checks the result fails
        // cleanly if no connect call has created m_ipServer yet.
        if( m_ipServer == null )
            return false;

        return m_ipServer.sendMessage( msg );
    }

    //---------------------------------------------------------------------------
    // Network Engine Calls

    public boolean ExecuteLoginDiscoverySystem( Context context, int selection, Activity ua, CConnectionListener cb, CONNECT_CTX eCtx )
    {
        // Discovery is cancelled in both outcomes. On success a new channel is made and the login
        // runs with no challenge, so ExecuteLogin sends a fresh 16-byte credential.
        if( TSClientEngine.ConnectDiscoverySystem(selection) == false )
        {
            TSClientEngine.CancelNetworkDiscovery();
            return false;
        }

        TSClientEngine.CancelNetworkDiscovery();

        m_ipServer = new IPCommunicationServer();
        return this.ExecuteLogin( null, context, ua, cb, eCtx );
    }

    public void ResetSessionID()
    {
        // Unloading and clearing the session makes the next login build a new ClientSession
        // instead of reusing this one.
        if( m_clientSession != null )
            m_clientSession.unload();
        m_clientSession = null;
    }

    /**
     * Runs the login in three phases: send the login message and wait for acceptance, build and
     * send the session-create message, then wait for the session id. It returns false on any
     * timeout, rejection or failed send. act must not be null, because its window service is read
     * unconditionally below.
     */
    private boolean ExecuteLogin( byte[] pb, Context act, Activity ua, CConnectionListener cb, CONNECT_CTX eCtx )
    {
        //------ are we logging in without a system selection
        if (pb == null )
            pb = new byte[16];

        //------ Store password for later use (reconnect etc)
        m_sEncodedPwd = pb;

        //------ logging in
        System.out.println( "send login message" );

        boolean bLogginedin = false;

        HLMessage msg = createLoginMessage( pb );

        if( !sendMessage( msg ) )
            return false;

        //------ wait for a successful login
        System.out.println( "Waiting for LOGIN response..." );

        // Replies are read until id 28 (accepted) or 13 (rejected); any other id is logged and
        // skipped. A null from getMessage means no reply arrived and ends the login.
        while( !bLogginedin )
        {
            msg = m_ipServer.getMessage();

            //------ timed out.
            if( msg == null )
            {
                if( cb != null )
                    cb.OnStatusChanged( "Request Timeout" );

                System.out.println( "No Response" );
                return false;
            }

            if( msg.getMessageID() == 28 )
            {
                System.out.println( "HLM_CLIENTLOGINA" );

                if( cb != null )
                    cb.OnStatusChanged( "Login OK" );

                bLogginedin = true;
            }
            else if( msg.getMessageID() == 13 )
            {
                System.out.println( "HLM_CLIENTLOGINREJECTED" );

                if( cb != null )
                    cb.OnStatusChanged( "Login Rejected" );

                return false;
            }
            else
            {
                System.out.println( "IGNORED MSG:" + msg.getMessageID() );
            }
        }

        // On TPx devices the package version check runs right after login acceptance. It returns
        // false only after starting an install and reboot, which aborts the login.
        if (GConnectActivity.IsTPx() ) {
            if (CheckAPKVersion(act) == false)
                return false;
        }


        //------ I should be able to re-use session on logins, so don't recreate the
        //------ client session if it already exists

        if( m_clientSession == null )
        {
            // The existing session is reused so its state survives a reconnect. PowerManager is
            // only looked up when an Activity is passed; otherwise ClientSession receives null.
            PowerManager pm = null;

            if (ua != null)
                pm = (PowerManager) ua.getSystemService( Context.POWER_SERVICE );

            m_clientSession = new ClientSession(0, pm );
        }

        System.out.println( "Local Client Session Created" );

        //------ Health report
        WindowManager wm 		= (WindowManager)act.getSystemService( Context.WINDOW_SERVICE );
        Display display 		= wm.getDefaultDisplay();

        DisplayMetrics metrics 	= new DisplayMetrics();
        display.getMetrics(metrics);

        // Orientation is 1 (portrait) by default and 0 when the display is wider than tall, for
        // example 1280x800 gives 0. The value indexes rc, so live metrics land in rc[0] for
        // landscape and rc[1] for portrait.
        HLSurfaceRenderer.g_Orientation = 1;

        if( metrics.widthPixels > metrics.heightPixels )
            HLSurfaceRenderer.g_Orientation = 0;

        // DPI fields are floats truncated to int; a zero result falls back to densityDpi.
        int iXDPI = (int)metrics.xdpi;
        int iYDPI = (int)metrics.ydpi;

        //------- fall back to the density DPI where xdpi or ydpi is not set
        if(iXDPI == 0) iXDPI = metrics.densityDpi;
        if(iYDPI == 0) iYDPI = metrics.densityDpi;

        // xdpi and ydpi differ too much, use density DPI
        if( Math.abs(iXDPI - iYDPI) > (( iXDPI + iYDPI ) / 5) )
        {
            iXDPI = metrics.densityDpi;
            iYDPI = metrics.densityDpi;
        }

        // values as we use them everywhere
        GViewerActivity.g_iDPI = (iXDPI + iYDPI) / 2;

        // Two slots indexed by orientation: 0 holds the landscape size and 1 the portrait size.
        RectI[] rc = new RectI[2];
        rc[0] = new RectI();
        rc[1] = new RectI();

        //------ scale by the display factor (per mille)
        if (GConnectActivity.s_iPlatformType == 3 )
            if (GConnectActivity.s_iPlatformType == 3 && GConnectActivity.g_iDisplayFactor != 1000 ) {
                // Platform type 3 scales the size and DPI by a per-mille factor. With factor 750,
                // a 1280 width becomes 960 and xdpi 320 becomes 240. A factor of 1000 is skipped
                // because it would change nothing.
                metrics.widthPixels = metrics.widthPixels * GConnectActivity.g_iDisplayFactor / 1000;
                metrics.heightPixels = metrics.heightPixels * GConnectActivity.g_iDisplayFactor / 1000;
                iXDPI = iXDPI * GConnectActivity.g_iDisplayFactor / 1000;
                iYDPI = iYDPI * GConnectActivity.g_iDisplayFactor / 1000;
            }

        // The current orientation's slot gets the live, possibly scaled, metrics; the other slot
        // is filled from preferences below or left as constructed.
        rc[HLSurfaceRenderer.g_Orientation].m_iDX = metrics.widthPixels;
        rc[HLSurfaceRenderer.g_Orientation].m_iDY = metrics.heightPixels;

        //------ register resolution
        if( GConnectActivity.IsTPx() == false && act != null )
        {
            // The other orientation's size is taken from saved preferences. The current metrics
            // are then registered, so a later login in the other orientation can fill this slot.
            Prefs prefs = new Prefs();

            prefs.Read(act);

            if( HLSurfaceRenderer.g_Orientation == 0 )
            {
                rc[1].m_iDX = prefs.m_iDX_PT;
                rc[1].m_iDY = prefs.m_iDY_PT;
            }
            else
            {
                rc[0].m_iDX = prefs.m_iDX_LS;
                rc[0].m_iDY = prefs.m_iDY_LS;
            }

            prefs.RegisterMetrics( act, HLSurfaceRenderer.g_Orientation, metrics.widthPixels, metrics.heightPixels );
        }

        //------ Set the actual screen size
        m_clientSession.SetDimensions( rc );

        // TPx only: message 20228 carrying 1 is sent before the version query, and its result is
        // not checked.
        if( GConnectActivity.IsTPx() == true )
        {
            HLMessage mMessage = new HLMessage((short) 0, (short) 20228);
            mMessage.putInt( 1 );

            sendMessage( mMessage );
        }

        //------ version query
        msg = new HLMessage( (short) 0, (short) 8120 );

        // The version query's reply, 8121, is handled inside the session wait loop below rather
        // than here.
        if (!sendMessage( msg ))
            return false;

        //------ create the session where the server creates the control instances
        //------ thus allowing us to re-initialise the state at logon time.

        int iStatus = ( GConnectActivity.IsTPx() == false ) ? 1073741439 : 1610612351;

        //------ platform
        int iPlatform = 13531646;

        // Platform type 4 uses a different base value. Non-TPx clients set bit 0x200, which later
        // makes the message carry the DHCP address and netmask.
        if (GConnectActivity.s_iPlatformType == 4)
            iPlatform = 13564414;

        if( GConnectActivity.IsTPx() == false )
            iPlatform |= 0x0200 ;

        // Fields are appended in a fixed order: session id, status flags, landscape width and
        // height, portrait width and height (both heights less GViewerActivity.g_iHeaderSize),
        // current orientation, a zero, the two DPI values, packed version, build, and platform.
        int iMessageType = (eCtx == CONNECT_CTX.CONNECT_CTX_ANSWER_CALL) ? 20002 : 20000;

        msg = new HLMessage( (short) 0, (short) iMessageType, 10000 );

        msg.putInt(  m_clientSession.getSessionId() );
        msg.putInt(  iStatus );
        msg.putInt(  rc[0].m_iDX );
        msg.putInt(  rc[0].m_iDY - GViewerActivity.g_iHeaderSize );
        msg.putInt(  rc[1].m_iDX );
        msg.putInt(  rc[1].m_iDY - GViewerActivity.g_iHeaderSize );  // headerOffset
        msg.putInt(  HLSurfaceRenderer.g_Orientation);
        msg.putInt(  0 ); // Portrait Local System Orientation
        msg.putInt(  iXDPI );
        msg.putInt(  iYDPI );

        //------ version packed as (major << 16 | minor), then build
        int iVersion = g_Version;
        // Example: g_Version 1020345 gives iVersionHigh 1020 and major 10, so the packed int is 10
        // << 16 | 20 = 655380 and the build is 345. Subtraction binds before the shift, and the
        // shift binds before the or.
        int iVersionHigh = iVersion / 1000;
        int iVersionHighMajor = iVersionHigh / 100;
        msg.putInt(  iVersionHighMajor << 16 | iVersionHigh - iVersionHighMajor * 100 );
        msg.putInt(  iVersion - iVersionHigh * 1000 );
        msg.putInt(  iPlatform    );

        // Camera and resource configuration are appended after the platform field, so their
        // content follows these ints in the message.
        RTSPServer.LoadDefaults();
        RTSPServer.LoadCameraConfig(msg);

        ResourceManager.Instance().Read();
        ResourceManager.Instance().LoadConfig(msg);

        System.out.println( "CamConfig done" );

        // This bit is set exactly when the client is not TPx, so only those clients append the
        // address pair.
        if( (iPlatform & 0x200 ) != 0 )
        {
            WifiManager wifi = null;
            if (ua != null)
                wifi = (WifiManager) act.getSystemService( Context.WIFI_SERVICE );

            DhcpInfo d = null;

            if( wifi != null )
                d = wifi.getDhcpInfo();

            // With no WiFi manager or DHCP info, two zeros keep the field count unchanged.
            if( d!=null ) {
                msg.putInt( d.ipAddress );
                msg.putInt(  d.netmask );
            }
            else
            {
                msg.putInt(  0 );
                msg.putInt(  0 );
            }
        }

        //------ create a client slot on the insteon controller / error if already running
        if (!sendMessage( msg ) )
            return false;

        //------ wait for a successful session ID
        long lTimeOut = System.currentTimeMillis();

        // The timer starts when the session-create message is sent. It is reset each time voice
        // resources arrive, so time spent downloading them does not count against LOGIN_TIMEOUT.
        System.out.println( "Waiting for SESSION init..." );

        boolean bSessionCreated = false;

        while( !bSessionCreated )
        {
            // A null message fails at once. Otherwise the elapsed time since the last reset is
            // checked before the message's id is examined, so even a valid reply that arrives late
            // is rejected.
            msg = m_ipServer.getMessage();

            //------ fail
            if( msg == null )
            {
                System.err.println( "ERROR: No response from login" );
                return false;
            }

            long lNow = System.currentTimeMillis();

            //------ timed out.
            if( (lNow - lTimeOut) > LOGIN_TIMEOUT )
            {
                System.err.println( "ERROR: Timeout while waiting for login response" );
                return false;
            }

            if( msg.getMessageID() == 20229 )
            {
                // Voice resources may be downloaded here, which can take long; resetting lTimeOut
                // afterwards gives the next reply a full window.
                LoadVoiceResources( act, msg );
                lTimeOut = lNow;
            }
            else if( msg.getMessageID() == 8121 )
            {
                // Reply layout: a version string, an int that is skipped, then major, minor, build
                // and revision.
                String sVersion = msg.getString();

                //------ skip unused field
                msg.getInt();
                int iVersionMajor		= msg.getInt();
                int iVersionMinor		= msg.getInt();
                int iVersionBuild		= msg.getInt();
                int iVersionRevision	= msg.getInt();

                System.out.println("System Version : " + sVersion + "(" + iVersionMajor + "." + iVersionMinor + "." + iVersionBuild + "." + iVersionRevision );
                GConnectActivity.SetVersionInfo(iVersionMajor, iVersionMinor, iVersionBuild, iVersionRevision );

                if( cb != null )
                    cb.OnStatusChanged( "System Version : " + sVersion );

                // Controllers below major version 6 end the login. When there is a listener, the
                // error status is posted and the thread pauses two seconds before returning.
                if( iVersionMajor < 6 )
                {
                    if( cb != null ) {
                        cb.OnStatusChanged("Error: " + sVersion );

                        try {
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                        }

                    }
                    System.err.println( "ERROR: Bad controller version" );
                    return false;
                }
            }

            else if( msg.getMessageID() == 20001 ||
                    msg.getMessageID() == 20003 )
            {
                //------ process session ID and talkover information
                int iID = msg.getInt();

                // The server-assigned id replaces the local one; a nonzero talkover value enables
                // HandleBackButton.
                m_clientSession.setSessionId(iID);

                int iTalkover           = msg.getInt();
                instance().m_bHandleBackButton          = (iTalkover != 0) ? true : false;

                System.out.println( "OK: Session Created" );
                bSessionCreated = true;
            }
            else if( msg.getMessageID() == 31 )
            {
                // Id 31 is logged as bad parameters and ends the login, as does a rejection (13).
                // Any other id keeps the loop waiting.
                System.err.println( "ERROR: HLM_BAD_PARAMETERS" );
                return false;
            }
            else if( msg.getMessageID() == 13 )
            {
                System.err.println( "ERROR: HLM_CLIENTLOGINREJECTED" );
                return false;
            }
        }

        // After the session exists, non-TPx clients send the saved notification registration id
        // through PostRegistrationInfo.
        if( GConnectActivity.IsTPx() == false && act != null )
        {
            Prefs prefs = new Prefs();
            prefs.Read(act);

            PostRegistrationInfo( prefs.m_sRegistrationId );
        }

        return true;
    }

    //---------------------------------------------------------------------------
    // Search and Connect

    public boolean ExecuteReconnect( final Context act, CConnectionListener cb, final String sSystemName, final String sPassword, CONNECT_CTX eCtx )
    {
        // Tries three routes in order: search by name on WiFi, then the saved remote system when a
        // name or password is missing, then a direct ConnectTo with the given name and password.
        // Each route that connects ends in ExecuteLoginWithConnection.
        System.out.println("ExecuteReconnect::Reconnecting...");

        // While connected, a null name returns false at once. Otherwise the old channel is stopped
        // and dropped before reconnecting.
        if (TSClientEngine.IsConnected())
        {
            if (sSystemName == null)
                return false;

            if( m_ipServer != null )
            {
                m_ipServer.stopCommandProcessing();
                m_ipServer = null;
            }
        }

        System.out.println( "Reconnect started" );

        Prefs prefs = new Prefs();
        prefs.Read( act );

        //------ try the system on WiFi first
        System.out.println( "Looking for " + sSystemName + " on WiFi...");

        ConnectivityManager connectionManager = (ConnectivityManager) act.getSystemService( Context.CONNECTIVITY_SERVICE );

        {
            NetworkInfo mWifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // The name search is only attempted when WiFi is available. A failed search falls
            // through to the remote routes instead of returning.
            if (mWifi.isAvailable())
            {
                System.out.println ("WiFi is Available");

                if (TSClientEngine.ConnectToSystemName( cb, sSystemName, 5000 ))
                {
                    System.out.println("Execute Reconnect Connected, logging in....");
                    return ExecuteLoginWithConnection(act, sPassword, null, cb, eCtx);
                }
            }
            else
            {
                System.out.println ("WiFi not available");
            }
        }

        System.out.println( "Not found on wifi" );

        // With a missing name or password, only a name equal to the saved remote system name may
        // continue, using the saved remote password.
        if( sSystemName == null || sPassword == null )
        {
            //------ special case for remotely registered systems
            if( sSystemName == null || !sSystemName.equals( prefs.m_sRemoteSystemName ) )
            {
                System.out.println( "Don't have password for " + sSystemName + " Stopping here.");
                return false;
            }

            System.out.println( "Trying for remote connection" );

            if( !TSClientEngine.ConnectTo( cb, prefs.m_sRemoteSystemName, prefs.m_sRemotePassword ) )
            {
                System.out.printf( "No Luck there. stopping now.");
                return false;
            }

            return ExecuteLoginWithConnection(act, prefs.m_sRemotePassword, null, cb, eCtx);
        }

        // Both name and password are present, so the given pair is used directly.
        if( TSClientEngine.ConnectTo( cb, sSystemName, sPassword ) == false )
            return false;

        return ExecuteLoginWithConnection(act, sPassword, null, cb, eCtx);
    }

    //---------------------------------------------------------------------------
    // ConnectToAddress

    public boolean ExecuteReconnectDirect( final Context act, CConnectionListener cb, byte[] pAddress, final String sPassword, CONNECT_CTX eCtx )
    {
        System.out.println("ExecuteReconnect::Reconnecting...");

        // The old channel is stopped only when the engine reports a connection and a channel
        // exists. The new connection goes to the given address, then the challenge login runs.
        if ( TSClientEngine.IsConnected() && m_ipServer != null) {
            m_ipServer.stopCommandProcessing();
            m_ipServer = null;
        }

        if (TSClientEngine.ConnectToAddress( cb, pAddress ) == false )
            return false;

        return ExecuteLoginWithConnection(act, sPassword, null, cb, eCtx);
    }

    //---------------------------------------------------------------------------
    // ExecuteRemoteLogin

    public boolean ExecuteRemoteLogin(Context act, final String sSystemName, final String sPassword, Activity ua, CConnectionListener cb, CONNECT_CTX eCtx )
    {
        // Connects by name and password, then runs the same challenge login as the reconnect
        // paths, passing ua so a PowerManager can be obtained.
        if( TSClientEngine.ConnectTo( cb, sSystemName, sPassword ) == false )
            return false;

        return ExecuteLoginWithConnection(act, sPassword, ua, cb, eCtx);
    }

    //---------------------------------------------------------------------------
    // ExecuteLoginWithConnection

    public boolean ExecuteLoginWithConnection( Context act, final String sPassword, Activity ua, CConnectionListener cb, CONNECT_CTX eCtx )
    {
        //------ we should have an IP address in TSClientEngine
        m_ipServer = new IPCommunicationServer();

        //------ Challeging the server
        HLMessage msg = new HLMessage( (short) 0, (short) 14 );
        // The challenge request's send result is not checked; the loop below decides the outcome.
        sendMessage( msg );

        //------ challeged in response
        if( cb != null )
            cb.OnStatusChanged( "Waiting for Challenge..." );

        boolean bChallengeResponse = false;

        // Every reply except id 15 is discarded until the challenge arrives. A null message
        // reports a timeout and fails.
        while( bChallengeResponse == false )
        {
            //------ wait for a response back
            msg = m_ipServer.getMessage();

            if( msg == null )
            {
                if( cb != null )
                    cb.OnStatusChanged( "Connection Timeout" );

                return false;
            }

            //------ screen out challenge messages
            if( msg.getMessageID() == 15 )
                bChallengeResponse = true;
        }

        if( cb != null )
            cb.OnStatusChanged( "Logging in..." );

        //------ read the challenge string
        String sChallenge = msg.getString();

        // The encoder derives the credential from the password and the challenge string. The
        // result is stored and passed to ExecuteLogin as the login credential.
        HLEncoder encoder = new HLEncoder( sPassword );
        m_sEncodedPwd =  encoder.getEncryptedPassword( sChallenge );

        //------ initiate login sequence
        return ExecuteLogin( m_sEncodedPwd, act, ua, cb, eCtx );
    }

    /* -----------------------------------------------------------------------------
    * Activity Call backs
    * ----------------------------------------------------------------------------*/

    /* -----------------------------------------------------------------------------
    * onPause
    *
    * Notifies the server that the app is backgrounded and, while connected,
    * starts the service that stops the connection.
    * ----------------------------------------------------------------------------*/

    public void onPause( GViewerActivity act )
    {
        // A set flag consumes this pause entirely and is cleared for the next one.
        if( m_bReconnecting )
        {
            m_bReconnecting = false;
            return;
        }

        //------ no server
        if( m_ipServer != null )
             sendMessage( new HLMessage((short) 0, (short) 20205 ) );

        //------ not connected
        if( !TSClientEngine.IsConnected() )
            return;

        //------ remember the activity to finish on stopConnection
        //------ Launch service to disconnect backgrounded activity
        synchronized( m_lock )
        {
            // The activity is stored under the lock so that a later stopConnection can finish it.
            m_activity = act;
        }

        // Only non-TPx clients start the service that stops a backgrounded connection.
        if( GConnectActivity.IsTPx() == false  )
        act.startService(new Intent( act, StopConnectionService.class ));
    }

    /* -----------------------------------------------------------------------------
    * onResume
    *
    * Stops the disconnect service, restarts command processing and notifies
    * the server.
    * ----------------------------------------------------------------------------*/

    public boolean onResume( GViewerActivity act )
    {
        // The service onPause may have started is stopped first, before command processing is
        // restarted.
        act.stopService( new Intent( act, StopConnectionService.class ));

        //------ restart command processing, even if think it is on

        if (TSClientEngine.IsConnected() && BackgroundConnectionService.g_bServiceStartup == false) {
            System.out.printf("onResume->startCommandProcessing");
            startCommandProcessing();
        }

        //------ no server
        if( m_ipServer == null )
        {
            // With no channel or no connection, resume still reports true; message 20206 is only
            // sent when both exist.
            return true;
        }

        //------ not connected
        if( !TSClientEngine.IsConnected() )
            return true;

        //------ done
        sendMessage( new HLMessage((short) 0, (short) 20206 ) );

        return true;
    }

    /* -----------------------------------------------------------------------------
    * Internal Request / Response Functions
    * ----------------------------------------------------------------------------*/
    private HLMessage createLoginMessage( byte[] pb )
    {
        // The platform id depends on s_iPlatformType: 1→24, 2→26, 3→27, 4→32, and any other value
        // keeps 16.
        int iPlatform = 16;

        if( GConnectActivity.s_iPlatformType == 1 )
            iPlatform = 24;

        if( GConnectActivity.s_iPlatformType == 2 )
            iPlatform = 26;

        if( GConnectActivity.s_iPlatformType == 3 )
            iPlatform = 27;

        if( GConnectActivity.s_iPlatformType == 4 )
            iPlatform = 32;

        System.out.println( "CreateLoginMsg" );

        String sUnique = GConnectActivity.DEVICE_ID;
        String sSerial = Build.MODEL;

        // TPx clients send a MAC address in place of the model name, and append the build time to
        // the release string.
        if( GConnectActivity.IsTPx() )
            sSerial = GetMacAddress();

        HLMessage msg  	= new HLMessage( (short) 0, (short) 27, 1024 );

        String sIncrement = Build.VERSION.RELEASE;
        String sBuild = null;

        // Build.TIME is formatted as RFC 3339 text, so the release field becomes the release
        // followed by that stamp in parentheses.
        if( GConnectActivity.IsTPx() )
        {
            long stamp = android.os.Build.TIME;
            Time t = new Time();
            t.set(stamp);
            sBuild = t.format3339(false);
        }

        if( sBuild != null )
            sIncrement += " (" + sBuild + ")";

        String sVersion = "-";

        // Without a version name, "-" is sent; otherwise the name and g_Version separated by a
        // space.
        if( GConnectActivity.g_sVersionName != null )
            sVersion = GConnectActivity.g_sVersionName + " " + g_Version;

        int iC2dmVersion = 370;

        // Field order: 370, 0, version text, 16, the credential bytes, platform id, device id
        // twice, release text, serial. The 16 matches the array length ExecuteLogin uses when none
        // is given.
        msg.putInt( iC2dmVersion );
        msg.putInt( 0 );

        msg.putString( sVersion );

        msg.putInt( 16 );
        msg.putByteArray(pb);

        msg.putInt( iPlatform );
        msg.putString( sUnique );
        msg.putString( sUnique );
        msg.putString( sIncrement );
        msg.putString( sSerial );

        return msg;
    }

    //---------------------------------------------------------------------------
    // stopCommandProcessing

    public void stopCommandProcessing()
    {
        // Stops and nulls the channel under the lock; sendMessage returns false afterwards until a
        // connect or startCommandProcessing creates a new one.
        synchronized( m_lock )
        {
            if( m_ipServer != null )
            {
                m_ipServer.stopCommandProcessing();
                m_ipServer = null;
            }
        }
    }

    //---------------------------------------------------------------------------
    // startCommandProcessing

    public void startCommandProcessing()
    {
        // Reuses the existing channel or creates one, then starts processing with the current
        // session, which is null before the first login.
        synchronized(m_lock)
        {
            if( m_ipServer == null )
                m_ipServer = new IPCommunicationServer();

            m_ipServer.startCommandProcessing(m_clientSession);
        }
    }

    //---------------------------------------------------------------------------
    // onDestroy

    public void onDestroy(Activity a)
    {
        // Mirrors resetControllerLocation: the disconnect service is stopped, then the channel is
        // shut down.
        a.stopService( new Intent(a, StopConnectionService.class ));

        stopCommandProcessing();
    }

    //---------------------------------------------------------------------------
    // ISystemClosing

    public void stopConnection()
    {
        // Tears down the channel and finishes the activity stored by onPause. m_activity is not
        // cleared, so a repeat call finishes it again.
        synchronized(m_lock)
        {
            if (m_ipServer != null)
            {
                m_ipServer.stopCommandProcessing();
                m_ipServer = null;
            }

            if (m_activity != null)
                m_activity.finish();
        }
    }

    //---------------------------------------------------------------------------
    // Check APK Version

    public boolean CheckAPKVersion( Context ctx ) {
        // The query is sent with sender id 1234 and a per-platform id; the reply is expected as
        // that id plus one. For example, type 3 sends 8400 and waits for 8401. Other types send 0
        // and wait for 1.
        int iComm = 0;

        if (GConnectActivity.s_iPlatformType == 1)
            iComm = 8390;

        if (GConnectActivity.s_iPlatformType == 2)
            iComm = 8394;

        if (GConnectActivity.s_iPlatformType == 3)
            iComm = 8400;

        if (GConnectActivity.s_iPlatformType == 4)
            iComm = 8416;

        // A failed send, a missing reply, or a bad-parameters reply returns true, so the login
        // continues without updating.
        if (!sendMessage(new HLMessage((short) 1234, (short) iComm)))
            return true;

        // Messages from other senders are logged and dropped. Other ids from sender 1234 are
        // dropped silently, and the loop keeps reading.
        do {
            //------ wait for the APK version reply
            HLMessage message = m_ipServer.getMessage();

            if (message == null) {
                return true;
            }

            //------ processing messages from API
            if (message.getSenderID() == 1234) {
                if (message.getMessageID() == (iComm + 1) )
                {
                    int iVersion = message.getInt();
                    return CheckAPKVersion(ctx, iVersion);
                }

                //------ Bad parameters error
                if (message.getMessageID() == 31)
                    return true;
            } else {
                System.err.println("WARN: Discarding Message ID:" + message.getMessageID());
            }

        } while(true);
    }

    /**
     * Returns true, meaning keep going, unless the server's version is newer and both download and
     * install succeed. In that case it waits 10 s, reboots, waits another 10 s and returns false.
     */
    protected boolean CheckAPKVersion( Context ctx, int iApkVersion ) {

        //------ no restart required
        if( iApkVersion == g_Version )
            return true;

        //------ server APK is older, keep ours
        if( iApkVersion < g_Version )
            return true;

        if( !DownloadAPK( ctx ) )
            return true;

        if( !InstallAPK( ctx ) )
            return true;

        //------ wait for 10 seconds for installation to finish
        try { Thread.sleep(10000); } catch(InterruptedException e) { }
        Reboot( ctx );

        try { Thread.sleep(10000); } catch(InterruptedException e) { }
        return false;
    }

    /**
     * Requests the package with sender 4321 and a per-platform id, then writes the chunked 8301
     * replies to a per-platform file name in the app's files directory.
     */
    protected boolean DownloadAPK(Context ctx)
    {
        int iComm = 0;

        if( GConnectActivity.s_iPlatformType == 1 )
            iComm = 8392;

        if( GConnectActivity.s_iPlatformType == 2 )
            iComm = 8396;

        if( GConnectActivity.s_iPlatformType == 3 )
            iComm = 8402;

        if( GConnectActivity.s_iPlatformType == 4 )
            iComm = 8418;

        if( !sendMessage( new HLMessage((short) 4321, (short)iComm ) ) )
            return false;

        String sAPKName = "";

        if( GConnectActivity.s_iPlatformType == 1 )
            sAPKName = "tp7.apk";

        if( GConnectActivity.s_iPlatformType == 2 )
            sAPKName = "tp4.apk";

        if( GConnectActivity.s_iPlatformType == 3 )
            sAPKName = "tp12.apk";

        if( GConnectActivity.s_iPlatformType == 4 )
            sAPKName = "genesis.apk";

        String sFName = ctx.getFilesDir().getAbsolutePath() + "/" + sAPKName;
        System.out.println("Writing new APK to: " + sFName );

        try
        {
            // Platform type 4 writes the file in private mode; the other types use world-readable
            // mode.
            FileOutputStream fOut = ctx.openFileOutput( sAPKName, GConnectActivity.s_iPlatformType == 4 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE );

            // iTotal starts at 1 so the loop runs at least once; each chunk then supplies the real
            // total. Example: a total of 10000 in chunks of 4096, 4096 and 1808 ends after three
            // messages.
            int iTotal  	= 1;
            int iRecvd	= 0;

            while( iRecvd < iTotal )
            {
                HLMessage msg = m_ipServer.getMessage();

                if( msg == null )
                {
                    System.err.println( "Error: failed to rx during APK download " + iRecvd + " of " + iTotal );
                    return false;
                }

                // Messages from other senders are skipped. A non-8301 message from sender 4321
                // aborts the download.
                if( msg.getSenderID() != 4321 )
                    continue;

                if( msg.getMessageID() != 8301 )
                    return false;

                iTotal = msg.getInt();
                int iSize = msg.getInt();
                iRecvd += iSize;

                // The payload starts at the current read position, right after the total and size
                // ints; iSize bytes are written.
                fOut.write( msg.asByteArray(), msg.getReadPosition(), iSize );
            }

            fOut.close();
        }
        catch(Exception ex)
        {
            System.err.println( "ERROR: Can't write new APK to :" + sFName );
            return false;
        }

        System.out.println("Downloaded new APK Ok");
        return true;
    }

    /**
     * Pipes a script into a shell: "su" for types other than 2, 3 and 4, and "sh" for those. The
     * script runs pm install -r on the downloaded file, disables the default launcher, then runs
     * follow-up commands. Types 2 and 3 disable and re-enable their package; type 4 and the rest
     * keep the default reboot.
     */
    protected boolean InstallAPK(Context ctx)
    {
        String sAPKName = "";

        if( GConnectActivity.s_iPlatformType == 1 )
            sAPKName = "tp7.apk";

        if( GConnectActivity.s_iPlatformType == 2 )
            sAPKName = "tp4.apk";

        if( GConnectActivity.s_iPlatformType == 3 )
            sAPKName = "tp12.apk";

        if( GConnectActivity.s_iPlatformType == 4 )
            sAPKName = "genesis.apk";

        String sFName = ctx.getFilesDir().getAbsolutePath() + "/" + sAPKName;
        String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r " + sFName;

        Process proc = null;

        try
        {
            String sAdditionalCommands = "reboot\n";

            //------ pick the shell and follow-up commands per platform
            if( GConnectActivity.s_iPlatformType == 2 )
            {
                proc = Runtime.getRuntime().exec( "sh" );
                sAdditionalCommands = "pm disable com.tp7\npm enable com.tp7\n";
            }
            else if( GConnectActivity.s_iPlatformType == 3 )
            {
                proc = Runtime.getRuntime().exec( "sh" );
                sAdditionalCommands = "pm disable com.tp12\npm enable com.tp12\n";
            }
            else if( GConnectActivity.s_iPlatformType == 4 )
            {
                proc = Runtime.getRuntime().exec( "sh" );
            }
            else
                proc = Runtime.getRuntime().exec( "su" );

            // Closing stdin after the flush ends the script. stderr is then collected until it
            // ends, and the process is waited for. An IO error or an interrupt returns false.
            InputStream stderr = proc.getErrorStream();
            DataOutputStream os = new DataOutputStream( proc.getOutputStream() );

            // Execute commands that require root access
            os.writeBytes( command + "\n" );
            os.writeBytes( "pm disable com.android.launcher\n" );
            os.writeBytes( sAdditionalCommands );
            os.flush();
            os.close();

            byte[] buffer = new byte[4096];
            String response = new String();

            while( true )
            {
                int readBytes = stderr.read(buffer);

                if( readBytes <= 0 )
                break;

                response += new String(buffer, 0, readBytes);
                System.out.println( response );
            }

            System.out.println( "InstallAPK: " + response );

            proc.waitFor();
        }
        catch( IOException ex )
        {
            String sException = ex.toString();
            System.err.println( sException );
            return false;
        }
        catch( InterruptedException ex )
        {
            String sException = ex.toString();
            System.err.println( sException );
            return false;
        }

        return true;
    }

    /**
     * Asks PowerManager to reboot with a fixed reason string; CheckAPKVersion calls this after a
     * 10 s pause for the install.
     */
    protected void Reboot(Context ctx)
    {
        PowerManager pm = (PowerManager)ctx.getSystemService( Context.POWER_SERVICE );
        pm.reboot( "Acme apk update" );
    }

    /* -----------------------------------------------------------------------------
    * Voice Resource handling
    * ----------------------------------------------------------------------------*/

    public void LoadVoiceResources(Context ctx, HLMessage msg)
    {
        // Layout: a count, then a size and a name per resource. Every valid name is checked and
        // downloaded if needed, but only the first three become paths. A skipped or missing entry
        // leaves a null slot, which is passed to SetVoiceResources.
        int iResources = msg.getInt();
        String[] sResources = new String[3];

        for( int iResource = 0; iResource < iResources; iResource++ )
        {
            int iSize = msg.getInt();
            String sName = msg.getString();

            if( !isInsideFilesDir( ctx, sName ) )
            {
                System.err.println( "ERROR: Voice resource name outside files directory: " + sName );
                continue;
            }

            CheckVoiceResource( ctx, iResource, sName, iSize );

            if( iResource < 3 )
                sResources[iResource] = ctx.getFilesDir().getAbsolutePath() + "/" + sName;
        }

        TSClientEngine.SetVoiceResources( sResources[0], sResources[1], sResources[2] );
    }

    /* -----------------------------------------------------------------------------
    * CheckVoiceResource
    * ---------------------------------------------------------------------------*/
    private static boolean isInsideFilesDir( Context ctx, String sName )
    {
        if( sName == null )
            return true;

        try
        {
            // Both paths are canonicalised, so "voice/a.wav" stays inside while "../x" resolves to
            // the parent and fails. Appending the separator stops a sibling such as "files2" from
            // matching the "files" prefix.
            String sBase = ctx.getFilesDir().getCanonicalPath();
            String sPath = new File( sBase, sName ).getCanonicalPath();
            return sPath.equals( sBase ) || sPath.startsWith( sBase + File.separator );
        }
        catch( IOException ex )
        {
            return false;
        }
    }

    /**
     * Returns false for a name outside the files directory or a non-positive server size.
     * Otherwise a size mismatch triggers a download, and a match only logs.
     */
    protected boolean CheckVoiceResource( Context ctx, int iResource, String sAPKName, int iServerSize )
    {
        if( !isInsideFilesDir( ctx, sAPKName ) )
            return false;

        String sFName = ctx.getFilesDir().getAbsolutePath() + "/" + sAPKName;
        // File.length() returns 0 for a missing file, so any positive server size makes a missing
        // file download.
        long iLocalFileSize = new File( sFName ).length();

        //------ Pointless doing anything if we have no file
        if( iServerSize < 1 )
            return false;

        if( iLocalFileSize != iServerSize && iServerSize > 0 )
        {
            System.out.println( "File Size mismatch " + sFName + " size should be " + iServerSize +  " mine = " + iLocalFileSize );

            if( !DownloadVoiceResource( ctx, sFName, sAPKName ) )
                return false;
        }
        else
            System.out.println( "File Size match Ok " + sFName + " mine = " + iLocalFileSize );

        return true;
    }

    /**
     * Same chunk protocol as DownloadAPK, but requested with id 20230 and the resource name. An
     * empty name counts as success without sending anything.
     */
    protected boolean DownloadVoiceResource( Context ctx, String sFName, String sAPKName )
    {
        //------ nothing to download for an empty name
        if( sAPKName.isEmpty() )
            return true;

        HLMessage mMessage  = new HLMessage((short) 4321, (short) 20230 );
        mMessage.putString( sAPKName );

        if( !sendMessage(mMessage ) )
        {
            System.err.println( "Error Cannot send msg for resource download" );
            return false;
        }

        System.out.println("Writing new voice resource to: " + sFName );

        FileOutputStream fOut = null;

        try
        {
            fOut = ctx.openFileOutput( sAPKName, GConnectActivity.s_iPlatformType == 4 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE );

            int iTotal  	= 1;
            int iRecvd	= 0;

            while( iRecvd < iTotal )
            {
                HLMessage msg = m_ipServer.getMessage();

                if( msg == null )
                    return false;

                if( msg.getSenderID() != 4321 )
                    continue;

                if( msg.getMessageID() != 8301 )
                    return false;

                iTotal = msg.getInt();
                int iSize = msg.getInt();
                iRecvd += iSize;

                fOut.write( msg.asByteArray(), msg.getReadPosition(), iSize );

                System.out.println("Downloaded " + iRecvd + " of " + iTotal );
            }

            fOut.close();
        }
        catch(Exception ex)
        {
            System.err.println( "ERROR: Can't write new resource to :" + sFName );
            return false;
        }

        System.out.println("Resource download success!");
        return true;
    }

    //---------------------------------------------------------------------------
    // PostRegistrationInfo
    //
    // Sends the notification registration ID to the server.
    //
    //---------------------------------------------------------------------------

    public void PostRegistrationInfo( String sRegId )
    {
        // Message 20222 carries an int 0 and then the registration id; the send result is not
        // checked.
        HLMessage msg = new HLMessage( (short) 0, (short) 20222, 1024 );

        int iMessageID = 0;
        msg.putInt( iMessageID );
        msg.putString( sRegId );

        sendMessage( msg );
    }

    //---------------------------------------------------------------------------
    // GetMacAddress
    //
    // Returns the first valid mac address found, checks eth0,
    // wlan0, otherwise the first.
    //
    //---------------------------------------------------------------------------

    protected String GetMacAddress()
    {
        // Tries eth0, then wlan0, then the first interface found, and falls back to the device id
        // when none yields an address.
        String sMac = null;

        //------ default first choice
        sMac = GetMacAddress( "eth0" );

        if( sMac != null )
            return sMac;

        //------ then wlan0
        sMac = GetMacAddress( "wlan0" );

        if( sMac != null )
            return sMac;

        //------ otherwise the first with a mac.
        sMac = GetMacAddress( null );

        if( sMac != null )
            return sMac;

        return GConnectActivity.DEVICE_ID;
    }

    /**
     * Only the first interface that passes the name filter is examined. If it has no hardware
     * address, null is returned rather than trying the next one. Bytes become "%02X:" pairs with
     * the last colon removed, so {0x00, 0x1A, 0x2B} gives "00:1A:2B". Any exception yields null.
     */
    protected String GetMacAddress( String sPreferredInterface )
    {
        String sError = null;

        try {
            List<NetworkInterface> interfaces = Collections.list( NetworkInterface.getNetworkInterfaces() );

            for(NetworkInterface intf : interfaces )
            {
                if( sPreferredInterface != null && !intf.getName().equalsIgnoreCase( sPreferredInterface ) )
                    continue;

                byte[] mac 				= intf.getHardwareAddress();

                if( mac == null )
                    return sError;

                StringBuilder buf 	= new StringBuilder();

                for(int idx=0; idx<mac.length; idx++)
                    buf.append( String.format( "%02X:", mac[idx] ) );

                if( buf.length() > 0) buf.deleteCharAt( buf.length() - 1 );

                return buf.toString();
            }
        }
        catch (Exception ex) {
            sError = null;
        } // for now eat exceptions

        return sError;
    }



}
