/*
 * Keeps the app's settings in memory and persists them in the default SharedPreferences: Read
 * fills every field from storage, and Write stores them all and commits. Controller history is a
 * fixed array of 20 ControllerDef slots. Each slot is saved as name, password and flag strings
 * under keys ending in its index, and the add, delete and lookup methods change only the array
 * until Write runs. Write stores every key it handles from the current fields, so callers read
 * before they write. RegisterMetrics and ResetState each follow that read-modify-write order. The
 * pairing and first-launch helpers read and write single booleans straight from storage.
 */
package com.solbetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solbetor.startup_nav.ControllerDef;

public class Prefs
{
	/**
	 * Integer connection modes kept in m_iConnectionMode; Read only ever produces MODE_LOCAL or
	 * MODE_REMOTE, and Write stores no mode key for MODE_NONE, leaving the earlier stored value in
	 * place.
	 */
	public static final int	MODE_LOCAL = 0;
	public static final int	MODE_REMOTE = 1;
	public static final int	MODE_NONE = 2;

	/**
	 * Number of controller slots; Read, Write and every lookup scan exactly this many, and slot i
	 * uses the keys suffixed 0 to 19.
	 */
	public static final int MAX_CTLR_DEF = 20;
	
	public static final String PREF_USER_MODE = "localRemote";
	public static final String PREF_LOCAL_USERNAME = "local_user_name";
	public static final String PREF_REM_USERNAME = "user_name";
	public static final String PREF_REM_PASSWORD = "password";
	public static final String PREF_REM_PASSWORD_SAVE = "password_save";
	public static final String PREF_LAST_STATE = "last_state";
	/**
	 * Stored string IDs that sit one above the matching integer codes: "1" maps to 0, "2" to 1 and
	 * "3" to 2, both for the mode and the last connection state.
	 */
	public static final String PREF_LOCAL_ID = "1";
	public static final String PREF_REMOTE_ID = "2";
	public static final String PREF_NONE_ID = "3";
	public static final String PREF_GCM_ID = "gcm_id";
	public static final String PREF_GCM_VERSION = "gcm_version";
	
	public static final String PREF_ENABLE_BG_COMM = "background_comm";
	public static final String PREF_PERMISSIONS = "permisssions";
	
	public static final String PREF_H264_DEC = "h264_dec";
	public static final String PREF_H264_ENC = "h264_enc";
	public static final String PREF_VP8_DEC = "vp8_dec";
	public static final String PREF_VP8_ENC = "vp8_enc";

	public boolean m_bPermissionsDone;
	public int m_iConnectionMode;
	public String m_sLocalSystemName;
	public String m_sRemoteSystemName;
	public String m_sRemotePassword;
	public boolean m_bFirstRun;
	public boolean m_bRemotePassword;
	public int m_iLastConnectionState;
	/**
	 * Static, so every Prefs instance shares these two values and any instance's Read overwrites
	 * them.
	 */
	public static String m_sRegistrationId;
	public static int m_iRegistrationVersion;
	public static final int UI_MODE_SINGLE = 0;
	public static final int UI_MODE_MULTI = 1;
	public int m_iUIMode = 0;
	public String m_sAppPassword;
	/**
	 * Saved screen sizes per orientation as set by RegisterMetrics (mode 0 fills the LS pair, any
	 * other mode the PT pair); 0 means nothing has been recorded.
	 */
	public int m_iDX_PT = 0;
	public int m_iDY_PT = 0;
	public int m_iDX_LS = 0;
	public int m_iDY_LS = 0;
	/**
	 * These "Default" values last only until Read, which replaces each with "" when its key is
	 * absent.
	 */
	public String m_szH264_Decoder = "Default";
	public String m_szH264_Encoder = "Default";
	public String m_szVP8_Decoder = "Default";
	public String m_szVP8_Encoder = "Default";
	
	/**
	 * Slots can hold null gaps after DeleteController, so a slot's position differs from the index
	 * that ControllerDefs and NControllerDef count over.
	 */
	ControllerDef []m_pControllerDef = new ControllerDef[MAX_CTLR_DEF];

	/**
	 * Reloads every field; saved controllers are packed into the leading slots in key order.
	 */
	public void Read(Context context)
	{
		// Read Preferences
		m_bFirstRun = false;
		m_bPermissionsDone = false;
		
		SharedPreferences set_prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing key counts as remote, and any stored value other than "1" or "2" leaves
		// MODE_LOCAL.
		String usermode = set_prefs.getString(PREF_USER_MODE, PREF_REMOTE_ID);
		
		m_iConnectionMode = MODE_LOCAL;
		if (usermode.equals(PREF_LOCAL_ID)){
			m_iConnectionMode = MODE_LOCAL;
		}
		if (usermode.equals(PREF_REMOTE_ID)){
			m_iConnectionMode = MODE_REMOTE;
		}
		m_sRemoteSystemName = set_prefs.getString(PREF_REM_USERNAME, "");
		m_sRemotePassword = set_prefs.getString(PREF_REM_PASSWORD, "");
		m_sLocalSystemName = set_prefs.getString(PREF_LOCAL_USERNAME, "");
		m_bPermissionsDone = set_prefs.getBoolean(PREF_PERMISSIONS, false);

		// With both remote credentials blank, the run is flagged as first, and the application
		// type picks default credentials; types outside 0 to 4 leave them blank.
		if(m_sRemoteSystemName.equals("") && m_sRemotePassword.equals(""))
		{
			//program start defaults, chosen by application type
			m_bFirstRun = true;
			switch (GConnectActivity.s_iApplicationType) {
				case 0:
					m_sRemoteSystemName = "g!";
					m_sRemotePassword = "guest";
					break;

				case 2:
					m_sRemoteSystemName = "MRA-664 Demo";
					m_sRemotePassword = "guest";
					break;

				case 4:
					m_sRemoteSystemName = "Demo System B";
					m_sRemotePassword = "DEMO_PASSWORD_B";
					break;

				case 1:
					m_sRemoteSystemName = "Demo System A";
					m_sRemotePassword = "DEMO_PASSWORD_A";
					break;
					
				case 3:
					m_sRemoteSystemName = "g!";
					m_sRemotePassword = "guest";
					break;
			}	
		}
		// A missing key counts as "TRUE"; any value other than the exact string "TRUE" turns the
		// flag off.
		String strRemoteSave = set_prefs.getString(PREF_REM_PASSWORD_SAVE, "TRUE");
		
		if (strRemoteSave.equals("TRUE")) m_bRemotePassword = true;
		else m_bRemotePassword = false;
		
		String lastState = set_prefs.getString(PREF_LAST_STATE, "");
		
		// A missing or unknown state falls back to 2, the same code that "3" gives.
		m_iLastConnectionState = 2;
		
		if (lastState.equals(PREF_LOCAL_ID)) {
			m_iLastConnectionState = 0;
		}
		
		if (lastState.equals(PREF_REMOTE_ID)) {
			m_iLastConnectionState = 1;
		}

		if (lastState.equals(PREF_NONE_ID)) {
			m_iLastConnectionState = 2;
		}
		
		m_sRegistrationId = set_prefs.getString(PREF_GCM_ID, "");
		// These Integer.valueOf calls have no catch, so a non-numeric stored value makes Read
		// throw.
		m_iRegistrationVersion = Integer.valueOf(set_prefs.getString(PREF_GCM_VERSION, "0"));
		
		m_iDX_PT = Integer.valueOf(set_prefs.getString("DX_PT", "0"));
		m_iDY_PT = Integer.valueOf(set_prefs.getString("DY_PT", "0"));
		m_iDX_LS = Integer.valueOf(set_prefs.getString("DX_LS", "0"));
		m_iDY_LS = Integer.valueOf(set_prefs.getString("DY_LS", "0"));
		
		m_szH264_Decoder = set_prefs.getString(PREF_H264_DEC, "");
		m_szH264_Encoder = set_prefs.getString(PREF_H264_ENC, "");
		m_szVP8_Decoder = set_prefs.getString(PREF_VP8_DEC, "");
		m_szVP8_Encoder = set_prefs.getString(PREF_VP8_ENC, "");
		
		m_iUIMode = Integer.valueOf(set_prefs.getString("UIMODE", "0"));
		m_sAppPassword = set_prefs.getString("AppPassword", "");
		
		// Every Write stores "NO", so m_bFirstRun can stay true only before the first Write.
		String strFirstRun = set_prefs.getString("FirstRun", "YES");
		if (!strFirstRun.equals("YES")) m_bFirstRun = false;

		// Controller History
   	
		int iC;
		int iIdx = 0;
		// Empty names are skipped and later entries move up: if saved names exist at indexes 0 and
		// 2 but not 1, they land in slots 0 and 1.
		for (iC = 0; iC < MAX_CTLR_DEF; iC++)
		{
			String szName = "MyControllersName" + iC;
			String szPass = "MyControllersPass" + iC;
			String szFlags = "MyControllersFlag" + iC;
			String  name = set_prefs.getString(szName, "");
			String pass = set_prefs.getString(szPass, "");
			String sflags =  set_prefs.getString(szFlags, "0");
			int flags = 0;
			try
			{
				// An unparsable flag string, including the "" that Write stores for empty slots,
				// leaves flags at 0.
				flags = Integer.valueOf(sflags);
			}
			catch (Exception ex)
			{
			}
			
			if (name.isEmpty() == false)
			{
				m_pControllerDef[iIdx] = new ControllerDef(name, pass, flags);
				iIdx = iIdx + 1;
			}
		}
		// With no saved history, slot 0 is seeded from the remote credentials with flag 1, the
		// have-password bit in Write's encoding.
		if (iIdx == 0)
		{
			m_pControllerDef[0] = new ControllerDef(m_sRemoteSystemName, m_sRemotePassword, 1);
		}
	}		

		
	/**
	 * Collects every change on one editor and saves them all with the synchronous commit at the
	 * end.
	 */
	public void Write(Context context)
	{
		// Write Preferences
	    SharedPreferences set_prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor e = set_prefs.edit();
	    
		switch (m_iConnectionMode)
		{
			case MODE_LOCAL:	e.putString(PREF_USER_MODE, PREF_LOCAL_ID); 	break;
			case MODE_REMOTE:	e.putString(PREF_USER_MODE, PREF_REMOTE_ID); 	break;
		}
		// These three keys are always stored blank, whatever the fields hold. The next Read
		// therefore takes the application-type default path, although the stored "FirstRun" of
		// "NO" then clears m_bFirstRun.
		e.putString(PREF_REM_USERNAME, "");
		e.putString(PREF_REM_PASSWORD, "");
		e.putString(PREF_LOCAL_USERNAME, "");
		e.putBoolean(PREF_PERMISSIONS, m_bPermissionsDone);

		if (m_bRemotePassword) e.putString(PREF_REM_PASSWORD_SAVE, "TRUE"); 
		else e.putString(PREF_REM_PASSWORD_SAVE, "FALSE"); 
	
		// A state code outside 0 to 2 writes nothing, so the stored value stays as it was.
		switch(m_iLastConnectionState)
		{
			case 2: 	e.putString(PREF_LAST_STATE, PREF_NONE_ID); break;
			case 0: 	e.putString(PREF_LAST_STATE, PREF_LOCAL_ID); break;
			case 1:		e.putString(PREF_LAST_STATE, PREF_REMOTE_ID); break;
		}
		
		e.putString(PREF_GCM_ID, m_sRegistrationId);
		e.putString(PREF_GCM_VERSION, Integer.toString(m_iRegistrationVersion));
		e.putString("DX_PT", Integer.toString(m_iDX_PT));
		e.putString("DY_PT", Integer.toString(m_iDY_PT));
		e.putString("DX_LS", Integer.toString(m_iDX_LS));
		e.putString("DY_LS", Integer.toString(m_iDY_LS));
	
		e.putString("UIMODE", Integer.toString(m_iUIMode));
		e.putString("AppPassword", m_sAppPassword);

		e.putString("FirstRun", "NO");

		e.putString(PREF_H264_DEC, m_szH264_Decoder);
		e.putString(PREF_H264_ENC, m_szH264_Encoder);
		e.putString(PREF_VP8_DEC, m_szVP8_Decoder);
		e.putString(PREF_VP8_ENC, m_szVP8_Encoder);

		// Controller History

		for (int iC = 0; iC < MAX_CTLR_DEF; iC++)
		{
			String szName = "MyControllersName" + iC;
			String szPass = "MyControllersPass" + iC;
			String szFlags = "MyControllersFlag" + iC;
			String sName;
			String sPass;
			String sFlags; 
			// Each slot is written in place, gaps included; an empty slot stores blank strings
			// that Read skips. Flag bits are 1 for a password, 2 for auto-connect and 4 for any
			// system, so a password with auto-connect gives "3".
			if (m_pControllerDef[iC] != null)
			{
				sName = m_pControllerDef[iC].toString();
				sPass = m_pControllerDef[iC].Password();
				int iFlags;
				iFlags = 0;
				if (m_pControllerDef[iC].HavePassword()) iFlags |= 1;
				if (m_pControllerDef[iC].AutoConnect()) iFlags |= 2;
				if (m_pControllerDef[iC].AnySystem()) iFlags |= 4;
				sFlags = Integer.toString(iFlags);				
			}
			else
			{
				sName = "";
				sPass = "";
				sFlags = "";
			}
		    e.putString(szName, sName);
		    e.putString(szPass, sPass);
			e.putString(szFlags, sFlags);
		}

		e.commit();
	}
	
	/**
	 * Returns without writing when the size for that orientation has not changed. Otherwise it
	 * calls Write, which saves every field, not just the metrics.
	 */
	public void RegisterMetrics(Context context, int iMode, int iDX, int iDY)
	{
		// Mode 0 is landscape, anything else portrait
		if (iMode == 0)
		{
			if ((iDX == m_iDX_LS) && (iDY == m_iDY_LS)) return;
			m_iDX_LS = iDX;
			m_iDY_LS = iDY;
		}
		else
		{
			if ((iDX == m_iDX_PT) && (iDY == m_iDY_PT)) return;
			m_iDX_PT = iDX;
			m_iDY_PT = iDY;
		}
		Write(context);
	}
	
	/**
	 * Uses a fresh instance, so fields on other instances are untouched. It skips the write when
	 * the last state is already 2.
	 */
	public static void ResetState(Context context)
	{
		Prefs p = new Prefs();
		p.Read(context);
		if (p.m_iLastConnectionState == 2) return;
		p.m_iLastConnectionState = 2;
		p.Write(context);		
	}
	
	/**
	 * Counts only non-null slots: with slots [A, null, B], index 1 returns B. An index past the
	 * last entry returns null.
	 */
	public ControllerDef ControllerDefs(int iIndex)
	{
		int iIdx = 0;
		for (int iC = 0; iC < MAX_CTLR_DEF; iC++)
		{
			if (m_pControllerDef[iC] == null) continue;
			if (iIdx == iIndex)
			{
				return m_pControllerDef[iC];
			}
			else
			{
				iIdx = iIdx + 1;
			}
		}
		return null;
	}
	
	/**
	 * Entries added here never get bit 4. The scan returns at the first empty slot, or, when
	 * duplicates are not allowed, at an earlier slot whose name equals sName, replacing that
	 * entry. It returns null when all 20 slots are full and none match.
	 */
	public ControllerDef AddController(String sName, String sPassword, boolean bHavePassword, boolean bAllowDuplicates, boolean bAutoConnect)
	{
		ControllerDef pFind = null;
		int iFlags = 0;
		if (bHavePassword) iFlags |= 1;
		if (bAutoConnect) iFlags |= 2;
		pFind = new ControllerDef(sName, sPassword, iFlags);
		for (int iC = 0; iC < MAX_CTLR_DEF; iC++)
		{
			if (m_pControllerDef[iC] == null)
			{
				m_pControllerDef[iC] = pFind;
				return pFind;
			}
			else if (bAllowDuplicates == false)
			{
				if (m_pControllerDef[iC].toString().equals(sName))
				{
					m_pControllerDef[iC] = pFind;
					return pFind;
				}				
			}
		}
		return null;
	}
	
	/**
	 * Matches by reference, not by name, and leaves a null gap that is packed away only after a
	 * Write followed by a Read.
	 */
	public void DeleteController(ControllerDef pDelete)
	{
		for (int iC = 0; iC < MAX_CTLR_DEF; iC++)
		{
			if (m_pControllerDef[iC] == pDelete)
			{
				m_pControllerDef[iC] = null;
			}
		}
	}
	
	public int NControllerDef()
	{
		int iCount = 0;
		for (int iC = 0; iC < MAX_CTLR_DEF; iC++)
		{
			if (m_pControllerDef[iC] != null) iCount = iCount + 1;
		}
		return iCount;		
	}
	
	/**
	 * Keys and defaults used by the pairing and first-launch helpers below and by other settings
	 * screens.
	 */
	public static final String pref_first_boot_key = "pref_first_boot_key";
	public static final String pref_is_paired_key = "pref_is_paired_key";
	public boolean	m_isPaired;
	public static final String pref_wifi_ip_key = "pref_wifi_ip_key";
	public static final String pref_wifi_ip_default = "0.0.0.0";
	public static final String pref_wifi_gateway_key = "pref_wifi_gateway_key";
	public static final String pref_wifi_gateway_default = "0.0.0.0";
	public static final String pref_wifi_subnet_key = "pref_wifi_subnet_key";
	public static final String pref_wifi_subnet_default = "0.0.0.0";
	public static final String pref_wifi_dns_key = "pref_wifi_dns_key";
	public static final String pref_wifi_dns_default = "0.0.0.0";
	public static final String pref_wifi_ssid_key = "pref_wifi_ssid_key";
	public static final String pref_wifi_ssid_default = "4dfe1c985520d26a13e932bf0acb1d45" + "Disconnected";
	public static final String pref_wifi_password_key = "pref_wifi_password_key";
	public static final String pref_wifi_password_default = "4df8226728671b46f8292ca64a9e6ff9bfa1120c411cc35dc6568467966287f6" + "Disconnected";
	public static final String pref_wifi_type_key = "pref_wifi_type_key";
	public static final String pref_wifi_type_default = "WIFICIPHER_NOPASS";
	public static final String pref_first_time_launch_key = "pref_first_time_launch_key";
	public static final String pref_camera_enabled_key = "pref_camera_enabled_key";
	public static final String pref_orientation_landscape_key = "pref_orientation_landscape_key";
	public static final String pref_wifi_only_key = "pref_wifi_only_key</string";
	public static final String pref_gviewer_launched_key = "pref_gviewer_launched_key";
	public static final String pref_refresh_mainlayout_key = "pref_refresh_mainlayout_key";
	
	/**
	 * Updates the field too; apply() saves in the background instead of blocking like Write's
	 * commit.
	 */
	public void setPairState(boolean pair, Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		m_isPaired = pair;
		sharedPref.edit().putBoolean(pref_is_paired_key, m_isPaired).apply();
	}

	/**
	 * Reads storage, not m_isPaired, so it is correct even on an instance that never called
	 * setPairState; the default is false.
	 */
	public boolean getPairState(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(pref_is_paired_key, false);
	}
	
	public void setFirstLaunch(boolean pair, Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPref.edit().putBoolean(pref_first_boot_key, pair).apply();
	}
	
	/**
	 * Reports true until setFirstLaunch has stored a value.
	 */
	public boolean isFirstLaunch(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(pref_first_boot_key, true);
	}
}
