/*
 * Part of the libgpio STAND-IN (see ShadowGPIOService): ITP7LEDController's static block loads libgpio,
 * which can't be had here. This shadow replaces that block and creates its blink timer as the block does.
 */
package standin;

import baseapp.system.ITP7LEDController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

@Implements(ITP7LEDController.class)
public class ShadowITP7LEDController
{
	@Implementation protected static void __staticInitializer__()
	{
		ReflectionHelpers.setStaticField( ITP7LEDController.class, "m_pBlinkerTimer", new Timer( "Camera Blink Timer" ) );
	}
}
