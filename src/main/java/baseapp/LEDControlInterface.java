/*
 * Declares LED colour commands and notifications that the camera or microphone state changed.
 */
package baseapp;

public interface LEDControlInterface {
	public void off();
	public void red();
	public void yellow();
	public void green();
	public void CameraStateChanged(boolean b);
	public void MicStateChanged(boolean b);
}
