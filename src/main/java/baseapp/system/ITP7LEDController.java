/*
 * Drives a two-pin status LED on GPIO pins 96 and 97 from microphone and camera activity.
 * MicStateChanged and CameraStateChanged fold each event into a two-bit mask and call UpdateState
 * only when the mask changes. UpdateState shows steady red for microphone only, runs a blink task
 * on the shared timer while the camera is on, and otherwise switches the LED off.
 */
package baseapp.system;

import com.cyratro.server.GPIOService;

import java.util.Timer;
import java.util.TimerTask;

public class ITP7LEDController extends ILEDController {
    /**
     * Shared by every instance, so all blink tasks run on this one timer thread.
     */
    static Timer m_pBlinkerTimer = new Timer( "Camera Blink Timer");
    static {
	System.loadLibrary( "gpio");
    }

    GPIOService m_gpioService;

    public ITP7LEDController() {
	m_gpioService = new GPIOService();
    }

    public void yellow() {
	System.out.println( "yellow");
	m_gpioService.SetGPIOHigh( 97);
	m_gpioService.SetGPIOHigh( 96);
    }    

    public void green() {
	System.out.println( "green");
	m_gpioService.SetGPIOLow( 96);
	m_gpioService.SetGPIOHigh( 97);
    }

    public void red() {
	System.out.println( "red");
	m_gpioService.SetGPIOLow( 97);
	m_gpioService.SetGPIOHigh( 96);
    }

    public void off() {
	System.out.println( "off");
	m_gpioService.SetGPIOLow( 97);
	m_gpioService.SetGPIOLow( 96);
    }

    protected int m_iState = 0;
    protected final int STATE_MIC_ON = 0x01;
    protected final int STATE_CAMERA_ON = 0x02;

    @Override
    public synchronized void MicStateChanged( boolean bOn) {
	int nOldState = m_iState;
	// Example: state 0x02 with bOn true gives 0x03; a repeated event leaves the mask unchanged and
	// returns before UpdateState.
	int nNewState = bOn ? (nOldState | STATE_MIC_ON) : (nOldState & ~STATE_MIC_ON);
	if (nNewState == nOldState)
	    return;

	m_iState = nNewState;
	UpdateState();
    }

    @Override
    public synchronized void CameraStateChanged( boolean bOn) {
	int nOldState = m_iState;
	int nNewState = bOn ? (nOldState | STATE_CAMERA_ON) : (nOldState & ~STATE_CAMERA_ON);
	if (nNewState == nOldState)
	    return;

	m_iState = nNewState;
	UpdateState();
    }

    static private class CameraBlinker extends TimerTask {
	int m_iRunCount = 0;
	ILEDController m_pLEDController;

	CameraBlinker( ILEDController pLEDController) {
	    m_pLEDController = pLEDController;
	}

	public void run() {
	    // Ticks come once a second, so each four-tick cycle shows yellow for one second and red
	    // for three; resetting at the yellow tick keeps the counter from growing past 4.
	    if (m_iRunCount % 4 == 0) {
		m_pLEDController.yellow();
		m_iRunCount = 0;
	    }
	    else
		m_pLEDController.red();

	    m_iRunCount++;
	}
    }

    CameraBlinker m_pBlinkerTask = null;

    protected void UpdateState() {
	switch (m_iState) {
	    case STATE_CAMERA_ON:
	    case (STATE_MIC_ON | STATE_CAMERA_ON):
		// The null check keeps a single task scheduled, so turning the microphone on while the
		// camera blinks leaves the blink running.
		if (m_pBlinkerTask == null) {
		    m_pBlinkerTask = new CameraBlinker( this);
		    m_pBlinkerTimer.scheduleAtFixedRate( m_pBlinkerTask, 0, 1000);
	        }
		break;

	    case STATE_MIC_ON:
		// The "blinking" should be conditional - i.e., if it is already blinking,
		// then it should remain blinking when the microphone is turned on.
		if (m_pBlinkerTask != null) {
		    // Cancelling before red() stops later ticks from overwriting the steady colour.
		    m_pBlinkerTask.cancel();
		    m_pBlinkerTask = null;
		}
		red();
		break;

	    default:
		if (m_pBlinkerTask != null) {
		    m_pBlinkerTask.cancel();
		    m_pBlinkerTask = null;
		}
		off();
		break;
	}
    }
}
