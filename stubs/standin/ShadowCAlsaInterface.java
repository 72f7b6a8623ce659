/*
 * Not a stand-in: a spy on baseapp.sound.CAlsaInterface's root shell. Each command the app hands the
 * shell is kept in `commands`, then the app's own shellCommand runs it as written (su, then the
 * command on its stdin). The device programs (su with alsa_amixer on a TP7 panel) are not faked:
 * where they are missing the app's own error handling applies. Registered in robolectric.properties
 * (instrumentedPackages names this class only).
 */
package standin;

import baseapp.sound.CAlsaInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(CAlsaInterface.class)
public class ShadowCAlsaInterface
{
	/** The shell commands, in order. */
	public static final List<String> commands = new ArrayList<>();

	@Implementation
	protected static void shellCommand( String cmd )
	{
		// Unlike CAlsaInterface itself, each command is recorded before the real shellCommand
		// runs, so it stays listed even if that run fails.
		commands.add( cmd );
		reflector( Real.class ).shellCommand( cmd );
	}

	@ForType(CAlsaInterface.class)
	interface Real
	{
		@Static @Direct void shellCommand( String cmd );
	}
}
