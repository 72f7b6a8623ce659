/*
 * Answers telecom's incoming-call request with an NSCConnection built from the request's extras
 * and the application context. The connection gets a fixed display name and is moved from
 * initializing straight to active before it is returned.
 */
package com.solbetor.gcm;

import android.content.Context;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

public class NSCConnectionService extends ConnectionService {
    public NSCConnectionService() {
        super();
    }

    @Override
    public Connection onCreateIncomingConnection (PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        System.out.println("OnCreateIncomingConnection");
		Bundle extras = request.getExtras();
		Context context = this.getApplicationContext();
        NSCConnection conn = new NSCConnection(context,extras);
        conn.setCallerDisplayName("test call", TelecomManager.PRESENTATION_ALLOWED);
        conn.setInitializing();
        conn.setActive();
        return conn;
    }
}
