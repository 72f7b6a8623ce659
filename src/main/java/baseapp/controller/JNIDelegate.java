/*
 * Provides a base set of callbacks to the platform, each with a default that does nothing. Void
 * methods are empty, int methods return 0, byte-array methods return null and String methods
 * return an empty string. The only exception is HandleMessage, which logs to stderr. Two blocks of
 * int constants name the IDs that ExecFunctionStr/ExecFunctionIntStrStr and
 * GetSystemVarInt/GetSystemVarString/SetSystemVarInt take. A subclass supplies real behavior by
 * overriding these methods.
 */
package baseapp.controller;

public class JNIDelegate
{
  // required system interface extensions

  public void                SetSystemVolume( int percent )                                                                                           {}
  /**
   * Name arrives as a byte array with an explicit length rather than as a String. The default
   * ignores all three arguments.
   */
  public void                RegisterWav( int SndID, byte[] Name, int length )                                                                        {}

  // module functionality
  public byte []             GetTextExtent( int HFont, String UCS16Text )                                                                             { return null; }
  /**
   * Returns 0 by default, meaning no characters fit.
   */
  public int                 MaxCharsInLine( int HFont, String UCS16Text, int cx, int options )                                                       { return 0; }
  /**
   * The default creates nothing and returns null, whatever font, text or position is passed.
   */
  public byte []             CreateGLDIB( int fontID, String uCS16Text, int alignment, int HPitch, int x, int y, int options )                        { return null; }
  public void                Invalidate()                                                                                                             {}

  // jni function IDs
  public static final int JNI_FUNCTION_SHOW_URL        = 2000;
  /**
   * The function IDs run 2000 to 2005 and the system variable IDs run 1000 to 1020. The ranges do
   * not overlap, so an ID alone tells which kind it is.
   */
  public static final int JNI_FUNCTION_INSTALL_APK     = 2001;
  public static final int JNI_FUNCTION_CONNECT_WIFI    = 2002;
  public static final int JNI_FUNCTION_REBOOT          = 2003;
  public static final int JNI_FUNCTION_FACTORY_RESET   = 2004;
  public static final int JNI_FUNCTION_EXEC_HAPTIC_TAP = 2005;

  /**
   * These methods have no access modifier, so they are package-private. Only a subclass in
   * baseapp.controller can override them, and a subclass elsewhere would declare a separate method
   * instead. The trailing semicolons after the bodies are legal empty declarations.
   */
  int                    ExecFunctionStr( int ID, byte[] Str )                                                                      { return 0; };
  /**
   * Takes one int and two byte-array strings alongside the function ID. The default returns 0.
   */
  int                    ExecFunctionIntStrStr( int ID, int Int, byte[] Str1, byte[] Str2 )                                         { return 0; };

  // JNI System Vars
  public static final int JNI_SYSTEM_VAR_EDGETOEDGE_MODE     = 1000;
  public static final int JNI_SYSTEM_VAR_WIFI_ENABLED        = 1001;
  public static final int JNI_SYSTEM_VAR_LAN_IP              = 1002;
  public static final int JNI_SYSTEM_VAR_WIFI_IP             = 1003;
  public static final int JNI_SYSTEM_VAR_IP_ADDRESS          = 1004;
  public static final int JNI_SYSTEM_VAR_NETMASK             = 1005;
  public static final int JNI_SYSTEM_VAR_APK_VERSION         = 1006;
  public static final int JNI_SYSTEM_VAR_ORIENTATION         = 1007;
  public static final int JNI_SYSTEM_VAR_CAMERA_DISABLE      = 1008;
  public static final int JNI_SYSTEM_VAR_SET_WIFI_SCAN       = 1009;
  public static final int JNI_SYSTEM_VAR_SCREEN_ON           = 1010;
  public static final int JNI_SYSTEM_VAR_SSID                = 1011;
  public static final int JNI_SYSTEM_VAR_WAKELOCK            = 1012;
  public static final int JNI_SYSTEM_VAR_SERIALNO            = 1013;
  public static final int JNI_SYSTEM_VAR_BSP                 = 1014;
  public static final int JNI_SYSTEM_VAR_SPEAKER_VOLUME      = 1015;
  public static final int JNI_SYSTEM_VAR_MAC_ADDRESS         = 1016;
  public static final int JNI_SYSTEM_VAR_PRESENCE_STATE      = 1017;
  public static final int JNI_SYSTEM_VAR_VOIP_STATE          = 1018;
  public static final int JNI_SYSTEM_VAR_SLEEP_TIMEOUT       = 1019;
  public static final int JNI_SYSTEM_VAR_SDK_INT             = 1020;

  /**
   * An unset or unknown ID reads as 0 by default.
   */
  int                    GetSystemVarInt( int ID )                                                                                  { return 0; };
  /**
   * Returns an empty string rather than null by default, so callers can use the result directly.
   */
  String                 GetSystemVarString( int ID )                                                                               { return ""; };
  /**
   * The default stores nothing, so a later GetSystemVarInt still returns 0.
   */
  void                   SetSystemVarInt( int ID, int v)                                                                            {};

  //dialogs
  String                 GetDownloadFolder( byte [] filename )                                                                      { return ""; };
  void                   OnFileDownload( byte [] file_path )                                                                        {};
  /**
   * Public and logs instead of staying silent, so messages that reach the base class show up on
   * stderr.
   */
  public void            HandleMessage( byte[] Message, int MessageLen )                                                            {System.err.println("Erro:Not Handled");}

  // Video decoding
  int                    CreateVideoDecoder(int index, int Width, int Height, int fourcc)                                           { return 0; }
  int                    DecodeVideo(int index, byte [] pData, int Length)                                                          { return 0; }
  int                    SetVideoDecoderData(int index, int ID, byte [] pData, int Length)                                          { return 0; }
  int                    ConfigureVideoDecoder(int index, int iRotation, int iMirror)                                               { return 0; }

  // Geofencing
  void                   CreateGeofence(byte [] szID, int uiIndex, byte [] szFenceLabel, double fLongitude, double fLatitude, float Radius ) {}
  void                   DestroyGeofence(byte [] szID,int uiIndex)                                                                  {}

  // Lookup encoder format
  int                    VideoEncodeFormat(int index)                                                                               { return 0; }
  int                    VideoEncodeResolution(int index_perferred)                                                                 { return 0; }

  // Voice activation
  int                    StartAudioRecorder()                                                                                       { return 0; }
  void                   StopAudioRecorder()																						{}
  
  // QR scanner
  int                    StartQRScanner( int Index, int x, int y, int width, int height)                                            { return 0; }
  void                   StopQRScanner()																							{}
  
  // Text input prompt
  int                    BeginTextInput(byte [] pszPrompt,int Mode,int MinChars,int MaxChars,int Line,int RefId,int WinRefId,int x, int y, int IsQwerty, int Test2, int add_enabled)  { return 0; }
  void                   CancelTextInput( )                                                                                         {}
  void                   CommitTextInput( )                                                                                         {}

  // Camera
  int                    StartCamera( int Index )                                                                                   { return 0; }

  void                   StopCamera( )                                                                                              {}
  
  /**
   * Empty by default, like the other two notification hooks below.
   */
  void NotifyCameraActive(int iPlatformActivate)
  {

  };

  void NotifyConnectState(int state) {};

  void SetVoiceDetectionState(int state) {};

}
