/*
 * Drives GPIO 96 and 97 through GPIOService to show green, yellow, red or off. Mic and camera
 * events set bits in m_iState: mic only gives solid red, camera on gives a red/yellow cycle on a
 * shared Timer, and neither gives off.
 */
package com.solbetor.system;

import com.cyratro.server.GPIOService;

import java.util.Timer;
import java.util.TimerTask;

public class ITP7LEDController extends ILEDController
{
	/**
	 * If the native gpio library cannot be loaded, class initialisation fails with
	 * UnsatisfiedLinkError.
	 */
	static
    {
        System.loadLibrary("gpio");
    }
	
	/**
	 * Shared by all instances; Timer(String) starts a non-daemon thread.
	 */
	static Timer m_pBlinkerTimer = new Timer("Camera Blink Timer");
	GPIOService m_gpioService;
	
	protected int m_iState = 0;
    protected final int STATE_MIC_ON = 0x1;
    protected final int STATE_CAMERA_ON = 0x2;

	
	CameraBlinker m_pBlinkerTask;
	
	
	public ITP7LEDController()
	{
		m_gpioService = new GPIOService();
		m_pBlinkerTask = null;
	}
	
	public void yellow()
	{
		System.out.println("yellow");
		m_gpioService.SetGPIOHigh(97);
		m_gpioService.SetGPIOHigh(96);
	}
	
	public void green()
	{
		System.out.println("green");
		m_gpioService.SetGPIOLow(96);
		m_gpioService.SetGPIOHigh(97);
	}
	
	public void red()
	{
		System.out.println("red");
		m_gpioService.SetGPIOLow(97);
		m_gpioService.SetGPIOHigh(96);
	}
	
	public void off()
	{
		System.out.println("off");
		m_gpioService.SetGPIOLow(97);
		m_gpioService.SetGPIOLow(96);
	}
	
	
	// State is: mic on mic off camera on camera off 
	//   Mic only: solid red  Camera on (with or without mic): red, blinking yellow every fourth second  Neither: off
	
	public synchronized void MicStateChanged(boolean bOn)
	{
		int uNewState = m_iState;
		if (bOn)
		{
			uNewState |= STATE_MIC_ON;
		}
		else
		{
			uNewState &= ~STATE_MIC_ON;
		}
		// An unchanged state returns early, so repeated calls do not restart blinking.
		if (uNewState == m_iState)
		{
			return;
		}
		
		m_iState = uNewState;
		UpdateState();
	}
	
	public synchronized void CameraStateChanged(boolean bOn)
	{
		int uNewState = m_iState;
		if (bOn)
		{
			uNewState |= STATE_CAMERA_ON;
		}
		else
		{
			uNewState &= ~STATE_CAMERA_ON;
		}
		if (uNewState == m_iState)
		{
			return;
		}
		
		m_iState = uNewState;
		UpdateState();	
	}
	
	protected void UpdateState()
	{
		switch (m_iState)
		{
		case STATE_MIC_ON:	// Only mic on
			 if (null != m_pBlinkerTask)
			 {
				 m_pBlinkerTask.cancel();
				 m_pBlinkerTask = null;
			 }
			 red();
			 break;
		case STATE_CAMERA_ON:	// Only camera on
		case (STATE_MIC_ON | STATE_CAMERA_ON):	// Both on
			// Keeping an existing blinker means that going from camera only to both on does not
			// restart the cycle.
			if (null == m_pBlinkerTask)
			{
				m_pBlinkerTask = new CameraBlinker(this);
				m_pBlinkerTimer.scheduleAtFixedRate(m_pBlinkerTask, 0L, 1000L);
			}
			break;
		default:
			 if (null != m_pBlinkerTask)
			 {
				 m_pBlinkerTask.cancel();
				 m_pBlinkerTask = null;
			 }
			 off();
			 
		}
		
	}
	
	private static class CameraBlinker extends TimerTask
	{
		ILEDController m_pLEDController;
		int m_iRunCount = 0;
		
		CameraBlinker(ILEDController pLEDController)
		{
			m_pLEDController = pLEDController;
		}
		
		public void run()
		{
			// Runs at counts 0, 4, 8 and so on show yellow; the others show red. With a 1000 ms
			// period, this gives one yellow second in four.
			if (0 == m_iRunCount%4)
			{
				m_pLEDController.yellow();
				m_iRunCount = 0;
			}
			else
			{
				m_pLEDController.red();
			}
			m_iRunCount++;
		}
	}

}
