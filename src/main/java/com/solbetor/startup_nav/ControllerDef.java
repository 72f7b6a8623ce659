/*
 * Holds one saved controller entry: its name, stored password, an option bit field, and live
 * connection state from local discovery and remote queries. State() folds these into one status
 * string, with any connection text taking priority over local and remote status. SetLocal and
 * SetRemote return true when a change may alter what State() shows. Bit 1 of the flags marks a
 * stored password, bit 2 auto-connect and bit 4 the any-system option.
 */
package com.solbetor.startup_nav;

public class ControllerDef {

	public static final int FLAG_HAVE_PASSWORD = 1;
	public static final int FLAG_AUTO_CONNECT = 2;
	public static final int FLAG_ANY_SYSTEM = 4;

	public ControllerDef(String iszName, String iszPassword, int iFlags) {
		m_szName = iszName;
		m_szPassword = iszPassword;
		m_szState = "Offline";
		m_szConnectionText = "";
		// -1 means not seen on the local network; any index of 0 or more counts as local and
		// online.
		m_iLocalIndex = -1;
		m_iFlags = iFlags;
	}


	private String m_szName;

	private String m_szPassword;

	private int m_iFlags;

	/**
	 * Kept apart from m_szPassword and left untouched by Reset and ResetPassword.
	 */
	private String m_szUserPassword;

	public String toString() {
		return m_szName;
	}

	public int Flags() {
		return m_iFlags;
	}

	public void Flags(int iFlags) {
		m_iFlags = iFlags;
	}

	public void Reset() {
		m_szName = "";
		m_szPassword = "";
		// -2 is ~1, so only the have-password bit clears and the auto-connect and any-system bits
		// survive; remote state, error counter and local name are kept.
		m_iFlags &= -2;
		m_szState = "";
		m_szConnectionText = "";
		m_iLocalIndex = -1;
	}

	public void SetUserPassword(String pwd_string) {
		m_szUserPassword = pwd_string;
	}
	public String GetUserPassword() {
		return m_szUserPassword;
	}

	public String Password() {
		return m_szPassword;
	}

	public boolean HavePassword() {
		return (m_iFlags & 1) != 0;
	}

	public int LocalIndex() {
		return m_iLocalIndex;
	}

	public boolean AutoConnect() {
		return (m_iFlags & 2) != 0;
	}

	public boolean AnySystem() {
		return (m_iFlags & 4) != 0;
	}

	public void AnySystem(boolean bAnySystem) {
		if(bAnySystem) {
			m_iFlags |= 4;
		} else {
			// -5 is ~4, clearing just the any-system bit.
			m_iFlags &= -5;
		}
	}

	public String LocalName() {
		if(m_szLocalName == null)
			return "Searching Local Network...";
		else
			return m_szLocalName;
	}

	public void AutoConnect(boolean bAutoConnect) {
		if(bAutoConnect) {
			m_iFlags |= 2;
		} else {
			// -3 is ~2, clearing just the auto-connect bit.
			m_iFlags &= -3;
		}
	}

	public int ErrorCounter() {
		return m_iErrorCounter;
	}

	public void ErrorCounter(int iErrorCounter) {
		m_iErrorCounter = iErrorCounter;
	}

	public boolean IsLocal() {
		return m_iLocalIndex >= 0;
	}

	public boolean IsRemote() {
		return m_iRemoteState != 0;
	}

	public boolean IsOnline() {
		// Local discovery wins; otherwise only a positive remote state counts as online, while
		// IsRemote also accepts negative values.
		if(m_iLocalIndex >= 0)
			return true;
		else
			return m_iRemoteState > 0;
	}

	public boolean IsConnecting() {
		if(m_szConnectionText == null)
			return false;
		else
			return !m_szConnectionText.isEmpty();
	}

	public boolean IsErrorState() {
		return m_iErrorCounter > 0;
	}

	/**
	 * Precedence is connection text, then local, then a positive remote state. For example, local
	 * index 2 with remote state 1 reads "Online Local Network".
	 */
	public String State() {
		if(m_szConnectionText != null && !m_szConnectionText.isEmpty())
			return m_szConnectionText;
		if(m_iLocalIndex >= 0)
			return "Online Local Network";
		if(m_iRemoteState > 0)
			return "Online Remote";
		else
			return "Searching...";
	}

	public void SetConnectionText(String iszConnectionText) {
		m_szConnectionText = iszConnectionText;
	}

	public void SetName(String iName) {
		m_szName = iName;
	}

	public void SetPassword(String iPassword) {
		m_szPassword = iPassword;
		// Storing any password, even an empty string, sets the have-password bit.
		m_iFlags |= 1;
	}

	public void ResetPassword() {
		m_szPassword = "";
		m_iFlags &= -2;
	}

	/**
	 * A null name becomes "Unknown". Returns true if the name changed or the index crossed between
	 * negative and non-negative. A move from index 1 to 3 under the same name returns false.
	 */
	public boolean SetLocal(String szLocalName, int iLocalIndex) {
		if(szLocalName == null)
			szLocalName = "Unknown";
		boolean bChanged = false;
		if(!szLocalName.equals(m_szLocalName)) {
			m_szLocalName = szLocalName;
			bChanged = true;
		}
		if(iLocalIndex < 0 && m_iLocalIndex < 0)
			return bChanged;
		if(iLocalIndex >= 0 && m_iLocalIndex >= 0) {
			m_iLocalIndex = iLocalIndex;
			return bChanged;
		} else {
			m_iLocalIndex = iLocalIndex;
			return true;
		}
	}

	/**
	 * Same index rule without touching the name: -1 to 0 returns true, 0 to -1 returns true, and 2
	 * to 5 returns false.
	 */
	public boolean SetLocal(int iLocalIndex) {
		if(iLocalIndex < 0 && m_iLocalIndex < 0)
			return false;
		if(iLocalIndex >= 0 && m_iLocalIndex >= 0) {
			m_iLocalIndex = iLocalIndex;
			return false;
		} else {
			m_iLocalIndex = iLocalIndex;
			return true;
		}
	}

	/**
	 * Any non-zero state refreshes the query time even when unchanged. A change reports true only
	 * while the entry is not local, since local status hides remote status in State().
	 */
	public boolean SetRemote(int iRemoteState) {
		if(iRemoteState != 0)
			m_lRemoteQueryTime = System.currentTimeMillis();
		if(iRemoteState == m_iRemoteState) {
			return false;
		} else {
			m_iRemoteState = iRemoteState;
			return m_iLocalIndex < 0;
		}
	}

	/**
	 * Milliseconds since the last non-zero remote state; before any such state the field is 0, so
	 * this returns the current epoch time.
	 */
	public long RemoteQueryTime() {
		return System.currentTimeMillis() - m_lRemoteQueryTime;
	}

	private String m_szState;
	private String m_szConnectionText;
	private String m_szLocalName;
	private int m_iLocalIndex;
	private int m_iRemoteState;
	private int m_iErrorCounter;
	private long m_lRemoteQueryTime;
}
