/*
 * Exposes GPIO pin control as a binder service by forwarding each stub method to a native function
 * from the "gpio" library, which the static block loads when the class is first initialised. The
 * constructor calls _init once per instance and ignores its boolean result. Each public method
 * passes the pin number straight through and returns the native integer result unchanged.
 */
package com.cyratro.server;

import android.util.Log;

import cyratro.hardware.IGPIOService;

public final class GPIOService extends IGPIOService.Stub 
{
    public GPIOService()  
	{
		Log.i("GPIOService", "Go to get GPIO Stub...");
		_init();
	}
	private static native int _gpio_set_output(int pin);
	private static native int _gpio_set_input(int pin);
	private static native int _gpio_set_high(int pin);
	private static native int _gpio_set_low(int pin);
	private static native int _gpio_get_value(int pin);	
	private static native boolean _init();
	
    public int SetGPIOOutput(int pin) 
	{
		int ret;		
		ret = _gpio_set_output(pin);
        return(ret);
    }
	
	public int SetGPIOInput(int pin) 
	{
		int ret;		
		ret = _gpio_set_input(pin);
        return(ret);
    }
	
	public int SetGPIOHigh(int pin) 
	{
		int ret;		
		ret = _gpio_set_high(pin);
        return(ret);
    }
	
	public int SetGPIOLow(int pin) 
	{
		int ret;		
		ret = _gpio_set_low(pin);
        return(ret);
    }
	
	public int GetGPIOValue(int pin) 
	{
		int ret =0;		
		ret = _gpio_get_value(pin);		
        return(ret);
    }

   
	static	
	{
        System.loadLibrary("gpio");
	}
}
