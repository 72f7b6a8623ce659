/*
 * Provides no-op LED and mic/camera hooks; ITP7LEDController overrides them with GPIO.
 */
package com.solbetor.system;

public class ILEDController
{
	
	public void off()
	{
	}
	public void green()
	{
	}
	public void yellow()
	{
	}
	public void red()
	{
	}
	
	public void MicStateChanged(boolean bOn)
	{
	}
	
	public void CameraStateChanged(boolean bOn)
	{
	}

}
