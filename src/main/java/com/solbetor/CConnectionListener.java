/*
 * Forwards each connection status string to the held activity through postUpdateStatus.
 */
package com.solbetor;

public class CConnectionListener {
    protected GConnectActivity m_pActivity;

    public CConnectionListener( GConnectActivity pA ) {
        m_pActivity = pA;
    }

    public void OnStatusChanged(String lpszStr) {
        m_pActivity.postUpdateStatus(lpszStr);
    }
}
