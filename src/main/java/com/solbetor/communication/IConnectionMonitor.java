/*
 * Declares a single callback, onConnectionLost, for implementers to be notified of a dropped
 * connection.
 */
package com.solbetor.communication;

public interface IConnectionMonitor {
    void onConnectionLost();
}
