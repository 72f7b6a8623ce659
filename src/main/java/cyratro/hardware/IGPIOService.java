/*
 * The Java that the AIDL compiler generates for the TP7 panel's GPIO service:
 * interface IGPIOService { int SetGPIOOutput(int pin); int SetGPIOInput(int pin); int SetGPIOHigh(int pin);
 * int SetGPIOLow(int pin); int GetGPIOValue(int pin); }
 */
package cyratro.hardware;

public interface IGPIOService extends android.os.IInterface
{
	/**
	 * The service side: a Binder that reads each incoming transaction's pin, calls the matching
	 * abstract method, and writes back its int result.
	 */
	public static abstract class Stub extends android.os.Binder implements IGPIOService
	{
		private static final String DESCRIPTOR = "cyratro.hardware.IGPIOService";
		/**
		 * The five codes run in a row from FIRST_CALL_TRANSACTION, which the range check in
		 * onTransact relies on, so a new method must take the next code after GetGPIOValue and
		 * become the new upper bound.
		 */
		static final int TRANSACTION_SetGPIOOutput = android.os.IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_SetGPIOInput = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_SetGPIOHigh = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_SetGPIOLow = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_GetGPIOValue = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface find this object when the caller
			// runs in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder from this process gives the Stub itself, so calls run
		 * directly; any other binder is wrapped in a Proxy that marshals each call.
		 */
		public static IGPIOService asInterface(android.os.IBinder obj)
		{
			if (obj == null) return null;
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IGPIOService) return (IGPIOService) iin;
			return new Proxy(obj);
		}

		@Override public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// The framework's interface query is answered with the descriptor string alone, before
			// any data is read.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the five go to Binder's own handling; this check is what lets the
			// switch's default stand for GetGPIOValue.
			if (code < TRANSACTION_SetGPIOOutput || code > TRANSACTION_GetGPIOValue) {
				return super.onTransact(code, data, reply, flags);
			}
			// Checks the token that Proxy.call writes first; a parcel without it is refused before
			// the pin is read.
			data.enforceInterface(DESCRIPTOR);
			int pin = data.readInt();
			int result;
			switch (code) {
				case TRANSACTION_SetGPIOOutput: result = this.SetGPIOOutput(pin); break;
				case TRANSACTION_SetGPIOInput: result = this.SetGPIOInput(pin); break;
				case TRANSACTION_SetGPIOHigh: result = this.SetGPIOHigh(pin); break;
				case TRANSACTION_SetGPIOLow: result = this.SetGPIOLow(pin); break;
				default: result = this.GetGPIOValue(pin); break;
			}
			// The no-exception header comes before the result, the order in which Proxy.call reads
			// them back.
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}

		/**
		 * The client side: every method has one int in and one int out, so all five go through
		 * call with their own code.
		 */
		private static class Proxy implements IGPIOService
		{
			private final android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			/**
			 * Writes the token and pin, waits for the reply, rethrows a remote exception through
			 * readException, then reads the result; both parcels go back to the pool in finally,
			 * even when transact throws.
			 */
			private int call(int code, int pin) throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pin);
					// Flag 0 makes the call synchronous, so the reply is filled before transact
					// returns.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override public int SetGPIOOutput(int pin) throws android.os.RemoteException { return call(TRANSACTION_SetGPIOOutput, pin); }
			@Override public int SetGPIOInput(int pin) throws android.os.RemoteException { return call(TRANSACTION_SetGPIOInput, pin); }
			@Override public int SetGPIOHigh(int pin) throws android.os.RemoteException { return call(TRANSACTION_SetGPIOHigh, pin); }
			@Override public int SetGPIOLow(int pin) throws android.os.RemoteException { return call(TRANSACTION_SetGPIOLow, pin); }
			@Override public int GetGPIOValue(int pin) throws android.os.RemoteException { return call(TRANSACTION_GetGPIOValue, pin); }
		}
	}

	public int SetGPIOOutput(int pin) throws android.os.RemoteException;
	public int SetGPIOInput(int pin) throws android.os.RemoteException;
	public int SetGPIOHigh(int pin) throws android.os.RemoteException;
	public int SetGPIOLow(int pin) throws android.os.RemoteException;
	public int GetGPIOValue(int pin) throws android.os.RemoteException;
}
