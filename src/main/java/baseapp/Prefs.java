/*
 * Keeps the app's settings as public fields backed by the default SharedPreferences. Read loads
 * every field, callers change the fields, and Write saves them all at once with commit, so an
 * instance should be Read before it is written or the stored values are replaced by initial ones.
 * The controller list lives in a fixed array of MAX_CTLR_DEF slots and is saved as numbered name,
 * password and flag keys; InitControllerList copies it into TSClientEngine. Separate getters and
 * setters read or write single keys directly without touching the fields, and the push token is
 * tied to the app's version code.
 */
package baseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import baseapp.graphics.TSClientEngine;
import baseapp.startup_nav.ControllerDef;

import com.solbetor.GConnectActivity;

public class Prefs {
  public final static String PREF_USER_MODE="localRemote";
  public final static int MODE_LOCAL=0;
  public final static int MODE_REMOTE=1;
  public final static int MODE_NONE=2;

  public final static String PREF_LOCAL_ID="1";
  public final static String PREF_REMOTE_ID="2"; 
  public final static String PREF_NONE_ID="3"; 

  public final static String PREF_REM_USERNAME="user_name"; 
  public final static String PREF_REM_PASSWORD="password";
  public final static String PREF_REM_PASSWORD_SAVE="password_save";
  public final static String PREF_LOCAL_USERNAME="local_user_name"; 
  public final static String PREF_PERMISSIONS="permisssions"; 
  public final static String PREF_PHONE_ACCT="phone_acct"; 
  public final static String PREF_SECURITY_HASH="security_hash";
  public final static String PREF_DEVICE_NAME="device_name";
 
  public final static String PREF_LAST_STATE="last_state"; 
  public final static String PREF_H264_DEC="h264_dec"; 
  public final static String PREF_H264_ENC="h264_enc"; 
  public final static String PREF_VP8_DEC="vp8_dec"; 
  public final static String PREF_VP8_ENC="vp8_enc"; 
  public final static String PREF_GCM_ID="gcm_id"; 
  public final static String PREF_GCM_VERSION="gcm_version"; 
  public final static String PREF_ENABLE_BG_COMM="background_comm";

  /**
   * Read sets this to true only when the remote name and password both read back empty and the
   * stored FirstRun key is still YES. Write always stores FirstRun as NO, so this is false after
   * any Write.
   */
  public boolean m_bFirstRun;
  public boolean m_bPermissionsDone;
  public boolean m_bPhoneAcctCheck;
  public String m_sRemoteSystemName;
  public String m_szSecurityHash;
  public String m_szDeviceName;
  public String m_sRemotePassword;
  public boolean m_bRemotePassword; 
  public String m_sLocalSystemName;
  /**
   * After Read this holds only MODE_LOCAL or MODE_REMOTE. If it holds any other value, Write
   * stores nothing for it and the previous stored mode stays.
   */
  public int    m_iConnectionMode;
  /**
   * Stored as PREF_LOCAL_ID, PREF_REMOTE_ID or PREF_NONE_ID. An absent or unrecognised stored
   * value reads back as MODE_NONE.
   */
  public int    m_iLastConnectionState;
  
  public final static int UI_MODE_SINGLE=0;
  public final static int UI_MODE_MULTI=1;
  public int    m_iUIMode=UI_MODE_SINGLE;
  public String m_sAppPassword;
  
  public int    m_iDX_PT=0, m_iDY_PT=0; //portrait (taller than wide)
  public int    m_iDX_LS=0, m_iDY_LS=0; //landscape (wider than tall)
  public boolean m_bLandscapeKey=true;
  
  /**
   * These Default values last only until Read, which replaces each one with the stored string, or
   * with an empty string when the key is absent.
   */
  public String m_szH264_Decoder="Default";
  public String m_szH264_Encoder="Default";
  public String m_szVP8_Decoder="Default";
  public String m_szVP8_Encoder="Default";
  
  public final static String pref_first_boot_key = "pref_first_boot_key";
  public final static String pref_wifi_only_key = "pref_wifi_only_key</string";
  public final static String pref_first_time_launch_key="pref_first_time_launch_key";
  public final static String pref_wifi_ssid_key = "pref_wifi_ssid_key";
  public final static String pref_wifi_password_key="pref_wifi_password_key";
  public final static String pref_wifi_ip_key = "pref_wifi_ip_key";
  public final static String pref_wifi_gateway_key = "pref_wifi_gateway_key";
  public final static String pref_wifi_subnet_key = "pref_wifi_subnet_key";
  public final static String pref_wifi_dns_key = "pref_wifi_dns_key";
  public final static String pref_wifi_type_key="pref_wifi_type_key";
  public final static String pref_fullscreen = "pref_fullscreen";
  public final static String pref_run_presence = "run_presence"; 
  public final static String pref_refresh_mainlayout_key="pref_refresh_mainlayout_key";
  public final static String pref_orientation_landscape_key="pref_orientation_landscape_key";
  
  public final static String pref_gviewer_launched_key="pref_gviewer_launched_key";
  public final static String pref_is_paired_key="pref_is_paired_key";
  public final static String pref_camera_enabled_key="pref_camera_enabled_key";
  public final static String pref_wifi_ssid_default="4dfe1c985520d26a13e932bf0acb1d45Disconnected";
  public final static String pref_wifi_password_default="4dfe1c985520d26a13e932bf0acb1d4580461dd854ed79ad1a88ec221a802061Disconnected";
  public final static String pref_wifi_gateway_default="0.0.0.0";
  public final static String pref_wifi_ip_default="0.0.0.0";
  public final static String pref_wifi_type_default="WIFICIPHER_NOPASS";
  public final static String pref_wifi_subnet_default="0.0.0.0";
  public final static String pref_wifi_dns_default="0.0.0.0";
  public final static int MAX_CTLR_DEF=20;
  /**
   * Slots may be null anywhere, not only at the end, so every lookup skips nulls instead of
   * stopping at the first one.
   */
  ControllerDef m_pControllerDef[];
  
  
  /**
   * Only setPairState updates this field; getPairState reads storage, not this field.
   */
  public boolean m_isPaired;


  /**
   * Only allocates the empty controller slots. Call Read before Write, because Write saves every
   * field, including these initial values.
   */
  public Prefs() {
    m_pControllerDef = new ControllerDef[MAX_CTLR_DEF];
  };
  
  
  public void Read(Context cx) {
    m_bFirstRun=false;
    m_bPermissionsDone=false;
    m_bPhoneAcctCheck=false;

    SharedPreferences pref;

    pref = PreferenceManager.getDefaultSharedPreferences(cx);

    // When the key is absent the remote id is the default, which gives MODE_REMOTE. Any other
    // stored value, such as "3", keeps MODE_LOCAL from the next line.
    String l = pref.getString(PREF_USER_MODE,PREF_REMOTE_ID);
    m_iConnectionMode=MODE_LOCAL;
    if(l.equals(PREF_LOCAL_ID)) m_iConnectionMode=MODE_LOCAL;
    if(l.equals(PREF_REMOTE_ID)) m_iConnectionMode=MODE_REMOTE;

    m_sRemoteSystemName=pref.getString(PREF_REM_USERNAME,"");
    m_sRemotePassword=pref.getString(PREF_REM_PASSWORD,""); 
    m_sLocalSystemName=pref.getString(PREF_LOCAL_USERNAME,"");
    m_bPermissionsDone=pref.getBoolean(PREF_PERMISSIONS,false); 
    m_bPhoneAcctCheck=pref.getBoolean(PREF_PHONE_ACCT,false); 
    m_szSecurityHash = pref.getString(PREF_SECURITY_HASH, "");
    m_szDeviceName = pref.getString(PREF_DEVICE_NAME, "NSC");
    // For example, with both values empty on a fresh install this starts as true; the FirstRun
    // check further down can still clear it.
    if ( m_sRemoteSystemName.equals("") && m_sRemotePassword.equals("") ) m_bFirstRun=true;


    // Only the exact string TRUE reads as true, so a lowercase "true" reads as false. An absent
    // key counts as TRUE.
    l= pref.getString(PREF_REM_PASSWORD_SAVE,"TRUE");
    if( l.equals("TRUE")) m_bRemotePassword=true;
    else m_bRemotePassword = false; 

    l = pref.getString(PREF_LAST_STATE,"");
    m_iLastConnectionState=MODE_NONE;
    if(l.equals(PREF_LOCAL_ID)) m_iLastConnectionState=MODE_LOCAL;
    if(l.equals(PREF_REMOTE_ID)) m_iLastConnectionState=MODE_REMOTE;
    if(l.equals(PREF_NONE_ID)) m_iLastConnectionState=MODE_NONE;


    // Write stores these with Integer.toString, so the stored values parse. A stored value that is
    // not a number throws NumberFormatException out of Read.
    l = pref.getString("DX_PT","0"); m_iDX_PT=Integer.valueOf(l);
    l = pref.getString("DY_PT",""+0); m_iDY_PT=Integer.valueOf(l);
    l = pref.getString("DX_LS",""+0); m_iDX_LS=Integer.valueOf(l); 
    l = pref.getString("DY_LS",""+0); m_iDY_LS=Integer.valueOf(l);

    // An absent key gives an empty string here, not the Default initialiser.
    m_szH264_Decoder = pref.getString(PREF_H264_DEC,"");
    m_szH264_Encoder = pref.getString(PREF_H264_ENC,"");
    m_szVP8_Decoder = pref.getString(PREF_VP8_DEC,"");
    m_szVP8_Encoder = pref.getString(PREF_VP8_ENC,"");
    
    l=pref.getString("UIMODE",""+ UI_MODE_SINGLE); m_iUIMode=Integer.valueOf(l);
    m_sAppPassword=pref.getString("AppPassword","");
    
    
    // Write always stores NO, so first-run is cleared on every Read after the first save.
    l=pref.getString("FirstRun","YES"); 
    if(!l.equals("YES")) m_bFirstRun=false;
    
    m_bLandscapeKey=pref.getBoolean(pref_orientation_landscape_key, true);
    
    // nU counts only named entries, so entries are packed from slot 0. For example, names stored
    // under index 0 and index 3 land in slots 0 and 1.
    int nU=0;
    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      String szName="MyControllersName"+iu;
      String szPswd="MyControllersPass"+iu;
      String szFlag="MyControllersFlag"+iu;
      String szCName=pref.getString(szName,"");
      String szCPswd=pref.getString(szPswd,"");
      String szCFlag=pref.getString(szFlag,"0");
      int iFlags=0;
      // A non-numeric flag leaves iFlags at 0 instead of failing the whole Read.
      try { iFlags=Integer.valueOf(szCFlag);} catch (Exception ex) {}
      if( szCName.isEmpty() ) continue;
      m_pControllerDef[ nU++] = new ControllerDef(szCName,szCPswd,iFlags);
    }


  }

  public void Write(Context cx) {

    // This check only logs a message; the editor below still uses cx's default preferences
    // wherever they are stored.
    if( android.os.Build.VERSION.SDK_INT>=24 ) {
      if( !cx.isDeviceProtectedStorage()) {
        System.out.println("Preferences are not in protected storage.");
      }
    }
    
    SharedPreferences pref;
    SharedPreferences.Editor e;
    pref = PreferenceManager.getDefaultSharedPreferences(cx);
    e = pref.edit();

    // MODE_NONE has no case here, so the stored mode is left unchanged.
    switch(m_iConnectionMode) {
    case MODE_LOCAL: e.putString(PREF_USER_MODE,PREF_LOCAL_ID); break;
    case MODE_REMOTE: e.putString(PREF_USER_MODE,PREF_REMOTE_ID); break;
    }
    // These three keys are always saved as empty strings whatever the fields hold, so the next
    // Read gets empty names and an empty password.
    e.putString(PREF_REM_USERNAME,"");
    e.putString(PREF_REM_PASSWORD,"");
    e.putString(PREF_LOCAL_USERNAME,"");
    e.putBoolean(PREF_PERMISSIONS,m_bPermissionsDone);
    e.putBoolean(PREF_PHONE_ACCT,m_bPhoneAcctCheck);
    e.putString(PREF_SECURITY_HASH, m_szSecurityHash);
    e.putString(PREF_DEVICE_NAME, m_szDeviceName);
    if( m_bRemotePassword ) e.putString(PREF_REM_PASSWORD_SAVE,"TRUE");
    else e.putString(PREF_REM_PASSWORD_SAVE,"FALSE"); 


    switch(m_iLastConnectionState) {
    case MODE_LOCAL: e.putString(PREF_LAST_STATE,PREF_LOCAL_ID); break;
    case MODE_REMOTE: e.putString(PREF_LAST_STATE,PREF_REMOTE_ID); break;
    case MODE_NONE: e.putString(PREF_LAST_STATE,PREF_NONE_ID); break;
    }

    e.putString("DX_PT",Integer.toString(m_iDX_PT));  
    e.putString("DY_PT",Integer.toString(m_iDY_PT)); 
    e.putString("DX_LS",Integer.toString(m_iDX_LS));  
    e.putString("DY_LS",Integer.toString(m_iDY_LS));

    e.putString("UIMODE",Integer.toString(m_iUIMode));
    e.putString("AppPassword",m_sAppPassword);
    // Records that a save has happened; Read uses this key to clear m_bFirstRun.
    e.putString("FirstRun","NO");
    
    e.putString(PREF_H264_DEC,m_szH264_Decoder);
    e.putString(PREF_H264_ENC,m_szH264_Encoder);
    e.putString(PREF_VP8_DEC,m_szVP8_Decoder);
    e.putString(PREF_VP8_ENC,m_szVP8_Encoder);
    
    e.putBoolean(pref_orientation_landscape_key, m_bLandscapeKey);
    
    // Every slot index is written. A slot emptied by DeleteController overwrites its old stored
    // name with an empty string, which Read then skips.
    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      String szName="MyControllersName"+iu;
      String szPswd="MyControllersPass"+iu;
      String szFlag="MyControllersFlag"+iu;
      String szCName="";
      String szCPswd="";
      String szCFlag="";
      if( m_pControllerDef[iu] !=null ) {
        szCName = m_pControllerDef[iu].toString();
        szCPswd = m_pControllerDef[iu].Password();
        int iFlag=0;
        // Flag bits are 1 for HavePassword, 2 for AutoConnect and 4 for AnySystem. For example, an
        // entry with a password that also has AnySystem set stores 5.
        if( m_pControllerDef[iu].HavePassword()) iFlag=iFlag | 1;
        if( m_pControllerDef[iu].AutoConnect()) iFlag=iFlag | 2;
        if( m_pControllerDef[iu].AnySystem()) iFlag=iFlag | 4;
        szCFlag = Integer.toString(iFlag);
      }
      e.putString(szName,szCName);
      e.putString(szPswd,szCPswd);
      e.putString(szFlag,szCFlag);
    }
 
    // commit writes synchronously, unlike the apply calls in the single-key setters below.
    e.commit();
  }
  
  /**
   * Leaves exactly one entry: an unnamed one in slot 0 with flag 1. Nothing is saved until Write
   * is called.
   */
  public void ResetControllerInfo() {
    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      m_pControllerDef[iu]=null; 
    }
    m_pControllerDef[0]=new ControllerDef("","",1);
  }


  /**
   * Saves only when the size for that orientation has changed; for example, landscape 1920 by 1080
   * reported twice is written only once. Because Write saves every field, this instance should
   * already have been loaded by Read.
   */
  public void RegisterMetrics(Context cx, int iAmLandScape, int dx, int dy) {

    if( iAmLandScape==0 ) { //landscape
      if( dx  == m_iDX_LS && dy==m_iDY_LS ) return;
      m_iDX_LS=dx;
      m_iDY_LS=dy; 
    }
    else {
      if( dx  == m_iDX_PT && dy==m_iDY_PT ) return;
      m_iDX_PT=dx;
      m_iDY_PT=dy; 
    }

    Write(cx);
  }

  /**
   * Loads a fresh copy, so callers need no instance. It skips the write when the last state is
   * already MODE_NONE.
   */
  public static void ResetState(Context cx) {
    Prefs p = new Prefs();
    p.Read(cx);
    if( p.m_iLastConnectionState==MODE_NONE ) return;
    p.m_iLastConnectionState=MODE_NONE;
    p.Write(cx);
  }

  /**
   * index counts only non-null slots. For example, with slot 0 null, slot 1 holding A and slot 2
   * holding B, index 1 returns B. An index past the last entry, or a negative one, returns null.
   */
  public ControllerDef ControllerDefs(int index) {
    int nUsed=0;
    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      if( m_pControllerDef[iu]==null ) continue;
      if( index == nUsed ) return m_pControllerDef[iu];
      nUsed++;
    }
    return null;
  }
  
  /**
   * Matches each entry by its toString. It returns an empty string when nothing matches, which
   * looks the same as a match whose password is empty.
   */
  public String PasswordForControllerId(String szId) {
    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      if( m_pControllerDef[iu]==null ) continue;
      if( m_pControllerDef[iu].toString().equals(szId)) {
        return m_pControllerDef[iu].Password();
      }
    }
    return "";
  }

  /**
   * Only bits 1 and 4 are set here; bAutoConnect is not encoded and only decides whether an entry
   * is replaced. The scan fills the first null slot it meets, so an entry with the same name is
   * replaced only if it comes before any gap and bAutoConnect is false. Returns null when all
   * slots are full and nothing is replaced. Nothing is saved until Write is called.
   */
  public ControllerDef AddController(String szName,String szPassword,boolean bHavePassword,boolean bAutoConnect,boolean bAnySystem) {
    int flags=0;
    if( bHavePassword ) flags|=0x01;
    if( bAnySystem ) flags|=0x04;
    ControllerDef ctrl=new ControllerDef(szName,szPassword,flags);
    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      if( m_pControllerDef[iu] ==null ) {
        m_pControllerDef[iu]=ctrl;
        return ctrl;
      }
      if( bAutoConnect || !m_pControllerDef[iu].toString().equals(szName) ) {
        continue;
      }
      m_pControllerDef[iu]=ctrl; //same name, get new info 
      return ctrl; 
    }
    return null;
  }
  
  /**
   * Compares references, so only that exact object is removed. Its slot becomes a gap, which
   * ControllerDefs, Write and InitControllerList all skip.
   */
  public void DeleteController(ControllerDef ctrl) {
    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      if( m_pControllerDef[iu] ==ctrl) m_pControllerDef[iu]=null; 
    }
  }
  
  /**
   * The field is set first, so this instance sees the new value at once while apply saves it
   * asynchronously.
   */
  public void setPairState(boolean isPaired ,Context cx){
    SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(cx);
    this.m_isPaired=isPaired;
    sharedPreferences.edit().putBoolean(pref_is_paired_key,this.m_isPaired).apply();  
  }
  
  public boolean getPairState(Context cx){
    return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(Prefs.pref_is_paired_key, false);
  }

  public void setFirstLaunch(boolean val_,Context mContext){
    SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(mContext);
    sharedPreferences.edit().putBoolean(pref_first_boot_key,val_).apply(); 
  }
  
  /**
   * Stays true until setFirstLaunch stores something else. It is separate from m_bFirstRun and the
   * FirstRun key.
   */
  public boolean isFirstLaunch(Context cx) {
    return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(pref_first_boot_key, true);
  }

  public void setFullScreen(boolean value,Context mContext){
    SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(mContext);
    sharedPreferences.edit().putBoolean(pref_fullscreen,value).apply();
  }

  /**
   * Platform type 5 always reports full screen, whatever value is stored.
   */
  public boolean getFullScreen(Context cx){
    if( GConnectActivity.s_iPlatformType==5) return true; 
    return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(pref_fullscreen, false);
  }

  /**
   * Does nothing unless the platform type is 0. On API 24 and later the value goes to
   * device-protected storage under the default preferences file name, so it can be read before the
   * user unlocks the device; getRunPresence reads from the same place.
   */
  public void setRunPresence(boolean value, Context cx){
    if( GConnectActivity.s_iPlatformType!= 0 ) return;
    if (android.os.Build.VERSION.SDK_INT >= 24) {
      Context dContext = cx.createDeviceProtectedStorageContext();
      SharedPreferences.Editor pref= dContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(cx), Context.MODE_PRIVATE).edit();
      pref.putBoolean(pref_run_presence,value).apply();
        
    }
    else{  
      SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(cx);
      sharedPreferences.edit().putBoolean(Prefs.pref_run_presence,value).apply();
    }
  }
  
  /**
   * Returns false on platforms other than 0, and also when the value was never set. On API 24 and
   * later a value saved in the ordinary default preferences is not seen.
   */
  public boolean getRunPresence(Context cx){
    if( GConnectActivity.s_iPlatformType!= 0 ) return false; 
    if (android.os.Build.VERSION.SDK_INT >= 24){
      Context dContext = cx.createDeviceProtectedStorageContext();
      SharedPreferences pref=  dContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(cx),Context.MODE_PRIVATE);
      return pref.getBoolean(pref_run_presence, false);
    }
    else{
      return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(Prefs.pref_run_presence, false);
    }
  }
  
  public void setWifiSsid(String value,Context cx){
    SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(cx);
    sharedPreferences.edit().putString(Prefs.pref_wifi_ssid_key,value).apply();
  }
  /**
   * Returns null, not pref_wifi_ssid_default, when the value was never set.
   */
  public String getWifissid(Context cx){
    return PreferenceManager.getDefaultSharedPreferences(cx).getString(Prefs.pref_wifi_ssid_key, null);
  }
  
  /**
   * Returns the token only if it was saved under the current version code. For example, a token
   * saved under 12 while the app now runs as 13 gives an empty string.
   */
  public static String GetPushToken(Context cx) {
    int versionCode=GetAppVersion(cx);
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cx);
    String token=pref.getString(PREF_GCM_ID,"");
    String savedVer= pref.getString(PREF_GCM_VERSION,"0");
    int checkVer=Integer.valueOf(savedVer);
    if( checkVer !=versionCode) return "";
    return token;
  }
  
  /**
   * Saves the current version code with the token, so GetPushToken rejects the token after the
   * version code changes. The two separate apply calls are not one atomic write.
   */
  public static void SetPushToken(Context cx,String token) {
    int versionCode=GetAppVersion(cx);
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cx);
    pref.edit().putString(PREF_GCM_ID,token).apply();
    pref.edit().putString(PREF_GCM_VERSION,Integer.toString(versionCode)).apply();
  }
  
  /**
   * @return Application's version code from the {@code PackageManager}.
   */
  private static int GetAppVersion(Context context) {
      // If the package cannot be found, the failure becomes an unchecked exception that propagates
      // out of both push-token methods.
      try {
          PackageInfo packageInfo = context.getPackageManager()
                  .getPackageInfo(context.getPackageName(), 0);

          return packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
          throw new RuntimeException("Could not get package name: " + e);
      }
  }
  
  /**
   * Does nothing if TSClientEngine reports that its list was already read. Otherwise it rebuilds
   * that list from the non-null slots, in array order, with each entry's name, password and flags.
   */
  public void InitControllerList(Context cx) {
    if( TSClientEngine.CtlrListRead() ) return;
    TSClientEngine.CtlrListReset(); 

    for(int iu=0; iu<MAX_CTLR_DEF; iu++) {
      if( m_pControllerDef[iu] ==null ) continue;
      TSClientEngine.CtlrListAddDef(m_pControllerDef[iu].toString(),m_pControllerDef[iu].Password(),m_pControllerDef[iu].Flags()); 
    }
    
  }

}
