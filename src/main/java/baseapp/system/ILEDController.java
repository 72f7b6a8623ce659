package baseapp.system;

/**
 * Default LED controller; every hook does nothing and may be overridden.
 */

public class ILEDController {
	public void off() {
		
	}

	public void green() {
	}
	
	public void yellow() {
		
	}
	
	public void red() {
		
	}
	
	/**
	 * Overrides must match this capitalized name and signature exactly, or they overload instead.
	 */
	public void CameraStateChanged(boolean isActive) {
		
	}
	
	public void MicStateChanged(boolean isStreaming) {
		
	}

}
