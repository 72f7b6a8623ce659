/*
 * Callbacks that report camera and microphone state and set an indicator light colour.
 */
package com.solbetor;

public interface LEDControlInterface {
	public void CameraStateChanged(boolean cameraOn);
	public void MicStateChanged(boolean listening);
	public void off();
	public void red();
	public void green();
	public void yellow();
}
