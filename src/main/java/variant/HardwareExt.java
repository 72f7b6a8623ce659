/*
 * Handles no commands: ProcessCommand returns false, and the pause and sensor callbacks do
 * nothing.
 */
package variant;

import android.hardware.SensorEvent;

import baseapp.communication.HLMessage;

public class HardwareExt {
    public boolean ProcessCommand(HLMessage pMessage) {
        return false;
    }

    public void onPause() {
    }

    public void ProcessSensorEvent(SensorEvent pEvent) {
    }
}
