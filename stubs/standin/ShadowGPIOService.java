/*
 * STAND-IN for libgpio, the TP7 panel's GPIO driver, which can't be had here. A Robolectric shadow of
 * com.cyratro.server.GPIOService's natives, registered in src/test/resources/robolectric.properties: it
 * keeps each pin's direction and level so that a run can read them.
 */
package standin;

import com.cyratro.server.GPIOService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Every native reports success (true or 0) for any pin, and a pin that was never set reads low.
 */
@Implements(GPIOService.class)
public class ShadowGPIOService
{
	/** Pin to level, 1 high, 0 low. */
	public static final Map<Integer, Integer> levels = new HashMap<>();
	/** Pin to direction, true for output. */
	public static final Map<Integer, Boolean> outputs = new HashMap<>();

	@Implementation protected static void __staticInitializer__() {}
	@Implementation protected static boolean _init() { return true; }
	@Implementation protected static int _gpio_set_output( int pin ) { outputs.put( pin, true ); return 0; }
	@Implementation protected static int _gpio_set_input( int pin ) { outputs.put( pin, false ); return 0; }
	@Implementation protected static int _gpio_set_high( int pin ) { levels.put( pin, 1 ); return 0; }
	@Implementation protected static int _gpio_set_low( int pin ) { levels.put( pin, 0 ); return 0; }
	@Implementation protected static int _gpio_get_value( int pin ) { return levels.getOrDefault( pin, 0 ); }
}
