/*
 * STAND-IN for the one answer of Android's telecom service that Robolectric's ShadowTelecomManager
 * lacks: isIncomingCallPermitted (without it the real method finds no telecom service and says no).
 * Telecom permits an incoming call on a registered self-managed phone account while no other call
 * is going on; everything else is Robolectric's ShadowTelecomManager.
 */
package standin;

import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Answers only from Robolectric's registered self-managed accounts and its in-call flag.
 */
@Implements(TelecomManager.class)
public class ShadowTelecom extends ShadowTelecomManager
{
	@Implementation protected boolean isIncomingCallPermitted( PhoneAccountHandle handle )
	{
		return getSelfManagedPhoneAccounts().contains( handle ) && !isInCall();
	}
}
