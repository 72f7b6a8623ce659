/*
 * Holds the shared numeric codes for a client/server message protocol, and nothing else: there are
 * no methods and no mutable state. Message type codes are declared as short, and their values run
 * from 0 up to 22001, well inside the short range of -32768 to 32767. Smaller selector values,
 * such as screen positions, address kinds and tamper states, are declared as int. Every field here
 * is static final and initialised with a literal, so Java inlines each one into any class that
 * reads it at compile time. Changing a value therefore takes effect only after every class that
 * uses it is recompiled.
 */
package baseapp.system;

/**
 * The class is public, not final, and has the implicit public constructor, so it can be
 * instantiated or extended even though only its static members carry meaning; code normally reads
 * the fields through the class name.
 */
public class HLMsgDefs {

	/**
	 * Maximum size of a thinclient message.
	 */
	public static final int   HL_MAX_MESSAGE_SIZE                =  1000000;  // 1000 K

	/**
	 * Platform type codes, each with its own distinct value between 0 and 32. The list is not a
	 * gap-free count, so a new platform should take a number not already used below rather than
	 * the line count plus one. Callers compare these as exact short values.
	 */
	public static final short HL_PROC_ARM                        =  0;
	public static final short HL_PROC_X86                        =  1;
	public static final short HL_PROC_WIN32                      =  2;
	public static final short HL_PROC_XSCALE                     =  3;
	public static final short HL_PROC_ARMV4A                     =  4;
	public static final short HL_PROC_ARMV4B                     =  5;
	public static final short HL_PROC_X86A                       =  6;
	public static final short HL_PROC_X86B                       =  7;
	public static final short HL_PROC_ARMV4C                     =  8;
	public static final short HL_PROC_ARMV4IB                    =  9;
	public static final short HL_PROC_CLIENTGATEWAY              = 10;
	public static final short HL_PROC_IPHONE                     = 11;
	public static final short HL_PROC_ARMV4IC                    = 12;
	public static final short HL_PROC_ARMV4IA                    = 13;
	public static final short HL_PROC_X86C                       = 14;
	public static final short HL_PROC_IPAD						 = 15;
	public static final short HL_PROC_ANDROID                    = 16;
	public static final short HL_PROC_HR2                        = 17;
	public static final short HL_PROC_TS2 						 = 18;
	public static final short HL_PROC_XPE              			 = 19;
	public static final short HL_PROC_RPI						 = 20;
	public static final short HL_PROC_USER                       = 21;
	public static final short HL_PROC_MAC              			 = 22;
	public static final short HL_PROC_IMX6 			             = 23;
	public static final short HL_PROC_TP7 			             = 24;
	public static final short HL_PROC_TP4 			             = 26;
	public static final short HL_PROC_TP12			             = 27;
	public static final short HL_PROC_IP8			             = 28;
	public static final short HL_PROC_IP12                       = 29;
	public static final short HL_PROC_GENESIS		             = 30;
	public static final short HL_PROC_S700                       = 31;
	public static final short HL_PROC_GENESIS_ANDROID            = 32;
	
	/**
	 * The enum's ordinals follow declaration order, 0 for VIDEO_MODE_NULL through 2 for
	 * VIDEO_MODE_URL. Inserting a constant in the middle shifts the later ordinals, and any code
	 * that stores or sends ordinal() would then read old values differently.
	 */
	public static enum VIDEO_PLAYBACK_MODE {
		VIDEO_MODE_NULL,
		VIDEO_MODE_FILE,
		VIDEO_MODE_URL
	}
	
	/**
	 * Request codes ending in Q and answer codes ending in A are usually adjacent, with the answer
	 * one above the request: 14 and 15, 16 and 17, 27 and 28. The first pair here starts on an odd
	 * number, 1 and 2, so parity cannot tell a request from an answer.
	 */
	public static final short HLM_ADD_CLIENTQ					= 1;
	public static final short HLM_ADD_CLIENTA					= 2;
    public static final short HLM_CLIENTLOGINREJECTED          	= 13;
	public static final short HLM_CHALLENGESTRINGQ              = 14;
	public static final short HLM_CHALLENGESTRINGA              = 15;
	public static final short HLM_PING_SERVERQ       			= 16;
	public static final short HLM_PING_SERVERA       			= 17;
	public static final short HLM_CLIENTLOGINQ                  = 27;
	public static final short HLM_CLIENTLOGINA                  = 28;
	public static final short HLM_BAD_PARAMETERS                = 31;
	
	// HL_SERVER_DISPATCHER messages
	public static final short HLM_SERVICE_GDISCOVERY_GETGATEWAYDATA_Q                = 18003;
	/**
	 * Follows the same adjacent pairing as the codes above: the answer, 18004, is the request,
	 * 18003, plus one.
	 */
	public static final short HLM_SERVICE_GDISCOVERY_GETGATEWAYDATA_A                = 18004;


	
	// HL_SURFACE messages
	public static final short HLM_SURF_SUBMSG_ENTITY_MSG               =  0x1;
	/**
	 * Surface sub-message selectors are written in hex and form their own small space, 0x1 to 0xc.
	 * They can overlap other small codes in this class, such as the platform codes, so they are
	 * only meaningful inside the message that carries them.
	 */
	public static final short HLM_SURF_SUBMSG_PLANVIEW_POSITION        =  0x2;
	public static final short HLM_SURF_SUBMSG_PLANVIEW_ALPHA           =  0x3;

	public static final short HLM_SURF_SUBMSG_PLANVIEW_TOUCH           =  0x4;
	public static final short HLM_SURF_SUBMSG_PLANVIEW_OVERLAYRECT     =  0x5;
	public static final short HLM_SURF_SUBMSG_FR_ENROLL_UPDATE         =  0x6;
	public static final short HLM_SURF_SUBMSG_FR_ENROLL_COMPLETE       =  0x7;
	public static final short HLM_SURF_SUBMSG_IVS_INSETS               =  0x8;

	public static final short HLM_SURF_SUBMSG_FR_SNAPSHOT              =  0x9;
	public static final short HLM_SURF_IMAGESTORE_COLORS               =  0xa;
	/**
	 * Declared before SPINNER_IDX even though its value is higher: 0xc is 12 and 0xb is 11.
	 * Declaration order therefore does not match value order, and the highest selector has to be
	 * found by reading the values.
	 */
	public static final short HLM_SURF_SUBMSG_CAMERA_IMAGE_A           =  0xc;
	public static final short HLM_SURF_SUBMSG_SPINNER_IDX              =  0xb;

	
	// TTS message types
	public static final short HLM_TTS_NEWTTSMESSAGE           = 5500;
	/**
	 * The text-to-speech codes keep the request/answer pairing: 5510 for the query and 5511 for
	 * the answer. NEWTTSMESSAGE, at 5500, has no partner code.
	 */
	public static final short HLM_TTS_GETTTSMESSAGEQ          = 5510;
	public static final short HLM_TTS_GETTTSMESSAGEA          = 5511;
	
	// Voice Msg types
	public static final short HLM_VOICEMSG_PACKET             = 5013;
	/**
	 * The voice codes are spread out rather than consecutive, 5013, 5014, 5067 and 5071.
	 * Neighbouring numbers between them are not declared here.
	 */
	public static final short HLM_VOICEMSG_END                =  5014;
	public static final short HLM_VOICEMSG_GETWAVFILEA        =  5067;
	public static final short HLM_VOICEMSG_STOPA              =  5071;


	// Video message types
	public static final short HLM_VIDEO_AUDIODATA				= 6004;
	/**
	 * Plain audio data uses 6004 and the u-law variant uses 6006. The two are told apart only by
	 * this exact value.
	 */
	public static final short HLM_VIDEO_ULAWAUDIODATA			= 6006;
	
	// System Config Message Types	
	public static final short HLM_SYSCONFIG_GETVERSIONQ				       = 8120;
	/**
	 * The configuration query/answer pairs step by two from 8390 to 8403, with the query on the
	 * even value and the answer one above. For example, the TP7 version query is 8390 and its
	 * answer is 8391, and the TP7 package query is 8392 and its answer is 8393.
	 */
	public static final short HLM_SYSCONFIG_GETVERSIONA				       = 8121;
	public static final short HLM_SYSCONFIG_FILEDATA                       = 8301;
	public static final short HLM_SYSCONFIG_GET_TP7_VERSIONQ               = 8390;
	public static final short HLM_SYSCONFIG_GET_TP7_VERSIONA               = 8391;
	public static final short HLM_SYSCONFIG_GET_TP7_APKQ                   = 8392;
	public static final short HLM_SYSCONFIG_GET_TP7_APKA                   = 8393;
	public static final short HLM_SYSCONFIG_GET_TP4_VERSIONQ   = 8394;
	public static final short HLM_SYSCONFIG_GET_TP4_VERSIONA   = 8395;
	public static final short HLM_SYSCONFIG_GET_TP4_APKQ       = 8396;
	public static final short HLM_SYSCONFIG_GET_TP4_APKA       = 8397;
	public static final short HLM_SYSCONFIG_GET_FONTFILEQ   = 8398;
	public static final short HLM_SYSCONFIG_GET_FONTFILEA   = 8399;

	public static final short HLM_SYSCONFIG_GET_TP12_VERSIONQ    = 8400;
	public static final short HLM_SYSCONFIG_GET_TP12_VERSIONA = 8401;
	public static final short HLM_SYSCONFIG_GET_TP12_APKQ = 8402;
	public static final short HLM_SYSCONFIG_GET_TP12_APKA = 8403;
	public static final short HLM_SYSCONFIG_GET_GENA_VERSIONQ = 8416;
	public static final short HLM_SYSCONFIG_GET_GENA_VERSIONA = 8417;
	public static final short HLM_SYSCONFIG_GET_GENA_APKQ = 8418;
	public static final short HLM_SYSCONFIG_GET_GENA_APKA = 8419;
	/**
	 * Declared before its query, but the values still follow the pairing: FILEQ is 8454 and FILEA
	 * is 8455, the query plus one.
	 */
	public static final short HLM_SYSCONFIG_GET_GENA_FILEA = 8455;
	public static final short HLM_SYSCONFIG_GET_GENA_FILEQ = 8454;
	
	// ThinClient / Thinserver Message Types
	public static final short HLM_TSCLIENT_START 					 =  20000;
	/**
	 * START and END are bare numbers marking a span of codes, 20000 through 21000. They do not
	 * name messages of their own.
	 */
	public static final short HLM_TSCLIENT_END                       =  21000;
	
	/**
	 * Has the same value as HLM_TSCLIENT_START, 20000. A switch over message codes therefore
	 * cannot use both constants as case labels, because Java rejects duplicate case values at
	 * compile time.
	 */
	public static final short HLM_TSCLIENT_CREATE_SESSIONQ           =  20000;
	public static final short HLM_TSCLIENT_CREATE_SESSIONA           =  20001;
    public static final short HLM_TSCLIENT_CREATE_SESSION_INVITEQ    =  20002;
	public static final short HLM_TSCLIENT_CREATE_SESSION_INVITEA    =  20003;
    public static final short HLM_TSCLIENT_CREATE_SESSION_COMPONENTQ =  20011;
	public static final short HLM_TSCLIENT_CREATE_SESSION_COMPONENTA =  20012;
	/**
	 * Values in this block are not declared in numeric order; for example, 20150 comes before
	 * 20123 and 20121. Before adding a code, search the whole file for the candidate number rather
	 * than taking one above the last line.
	 */
	public static final short HLM_TSCLIENT_GO_LOGINPAGE              =  20150;
	public static final short HLM_TSCLIENT_FONTFILE_CHUNK            =  20123;
	public static final short HLM_TSCLIENT_ANIMATION_SYNC            =  20121;
	public static final short HLM_TSCLIENT_ANIMATION_ASYNC           =  20122;
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA            =  20125;
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA_MCAST      =  20126;
	public static final short HLM_TSCLIENT_BATCH_MSG                 =  20127;
	public static final short HLM_TSCLIENT_BEGINASTREAM              =  20129;
	public static final short HLM_TSCLIENT_DEFAULT_WAV               =  20128;
	/**
	 * SETSURFACEATTRIB, at 20120, sits after codes in the 20125 to 20129 range. Its _EXT and
	 * _COORD variants further down use the unrelated values 20136 and 21215.
	 */
	public static final short HLM_TSCLIENT_SETSURFACEATTRIB	         =  20120;
	public static final short HLM_TSCLIENT_ADDGRAPHIC_STORE          =  20110;
	public static final short HLM_TSCLIENT_DELGRAPHIC_STORE          =  20111;
	public static final short HLM_TSCLIENT_CLEAR_GRAPHIC_STORE       =  20112;
	public static final short HLM_TSCLIENT_ADD_SUBSURF_HEAD          =  20113;
	public static final short HLM_TSCLIENT_ADD_SUBSURF_TAIL          =  20114;
	public static final short HLM_TSCLIENT_DEL_SUBSURF               =  20115;
	public static final short HLM_TSCLIENT_CLEAR_ALL_SUBSURF         =  20116;
	public static final short HLM_TSCLIENT_SETSURFACEPROPSQ          =  20117;
	public static final short HLM_TSCLIENT_SETSURFACEPOS_0           =  20118;
	public static final short HLM_TSCLIENT_SETSURFACEPOS_1           =  20119;	
	public static final short HLM_TSCLIENT_QUERYTEXMETRICS           =  20131;
	public static final short HLM_TSCLIENT_INVALIDATE_SURF           =  20124;
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA_SUB        =  20140; 
	public static final short HLM_TSCLIENT_RECORD_AUDIO 	         =  20141;
	public static final short HLM_TSCLIENT_STOP_RECORDING_AUDIO      =  20142;
	public static final short HLM_TSCLIENT_USERTEXT_ENTRY_START      =  20132;
	public static final short HLM_TSCLIENT_USERTEXT_ENTRY_CANCEL     =  20133;
	/**
	 * The jog, sync and option codes fill 20153 to 20156, while SET_ROTATION, just below them,
	 * takes 20152.
	 */
	public static final short HLM_TSCLIENT_SET_OPTIONS          	 =  20156;
	public static final short HLM_TSCLIENT_JOGCMD                	 =  20153;
	public static final short HLM_TSCLIENT_JOGCMD_TX_ENABLE      	 =  20154;
	public static final short HLM_TSCLIENT_SYNC                      =  20155;

	public static final short HLM_TSCLIENT_SET_ROTATION              =  20152;
	public static final short HLM_TSCLIENT_REGISTER_WAV              =  20159;
	public static final short HLM_TSCLIENT_CAM_CONTROL               =  20157;
	public static final short HLM_TSCLIENT_AUDIO_RTSP                =  20158;
	public static final short HLM_TSCLIENT_PLAY_WAV                  =  20160;
	public static final short HLM_TSCLIENT_SET_CAM_PREVIEW_OPTS      =  20161;
	public static final short HLM_TSCLIENT_SET_AEC_OPTS              =  20162;
	public static final short HLM_TSCLIENT_REGISTER_WAV_LOAD         =  20163;
	public static final short HLM_TSCLIENT_REGISTER_WAV_SAVE         =  20164;
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA_SUB_STORE  =  20165;
	public static final short HLM_TSCLIENT_ADDGRAPHIC_STORE_LOAD     =  20166;
	public static final short HLM_TSCLIENT_ADDGRAPHIC_STORE_SAVE     =  20167;
	public static final short HLM_TSCLIENT_SET_XFORM                 =  20168;
	public static final short HLM_TSCLIENT_TERMINATE                 =  20169;
	public static final short HLM_TSCLIENT_ADDPRIMITIVE_STORE        =  20173;
	public static final short HLM_TSCLIENT_SET_TOUCHSCALE_PARAMS     =  20172;
	public static final short HLM_TSCLIENT_DELPRIMITIVE_STORE        =  20174;
	public static final short HLM_TSCLIENT_CLEAR_PRIMITIVE_STORE     =  20175;
	public static final short HLM_TSCLIENT_PLAY_RING                 =  20176;
	public static final short HLM_TSCLIENT_REGISTER_WAV_LOAD_RINGER  =  20177;
	public static final short HLM_TSCLIENT_REGISTER_WAV_SAVE_RINGER  =  20178;
	public static final short HLM_TSCLIENT_WAKELOCK                  =  20179;
	public static final short HLM_TSCLIENT_REGISTER_CTRL             =  20180;
	public static final short HLM_TSCLIENT_GET_CODEC_CONFIG			 =  20181;
	public static final short HLM_TSCLIENT_SET_CODEC_CONFIG			 =  20182;
	public static final short HLM_TSCLIENT_SURF_SUBMSG				 =  20185;
	public static final short HLM_TSCLIENT_WEBVIEW_CTRL				 =  20189;
	public static final short HLM_TSCLIENT_INVALIDATE_HOTWORD_CONFIG =  20190;
	public static final short HLM_TSCLIENT_SETMIC_MODE               =  20191;
   	/**
   	 * These four are declared out of order: 20195, 20194, 20192, 20193. Together they fill 20192
   	 * through 20195.
   	 */
   	public static final short HLM_TSCLIENT_SET_FACE_RECOG_MODE       =  20195;
   	public static final short HLM_TSCLIENT_SET_DEFAULTVOL            =  20194;
   	public static final short HLM_TSCLIENT_BEGIN_TRIGGER_ENROLL      =  20192;
   	public static final short HLM_TSCLIENT_CANCEL_TRIGGER_ENROLL     =  20193;
   	public static final short HLM_TSCLIENT_SET_FR_NOTIFY_PARAMS      =  20198;
   	public static final short HLM_TSCLIENT_CANCEL_MP3                =  20199;
   	/**
   	 * Each playback start and its completion signal have separate, non-adjacent codes. The MP3
   	 * pair is 20171 and 20188; the PCM pair is 20196 and 20197.
   	 */
   	public static final short HLM_TSCLIENT_PLAY_MP3                  =  20171;
   	public static final short HLM_TSCLIENT_PLAY_MP3_COMPLETE         =  20188;
   	public static final short HLM_TSCLIENT_PLAY_PCM                  =  20196;
   	public static final short HLM_TSCLIENT_PLAY_PCM_COMPLETE         =  20197;
   	/**
   	 * Codes from here on include values above 21000, such as 21127 through 21137, and 21205 and
   	 * later further down. A range check against START and END would give a different answer for
   	 * these than a check by name.
   	 */
   	public static final short HLM_TSCLIENT_TCCONFIG_EXT_COMMAND      =  21127;
   	public static final short HLM_TSCLIENT_GET_CLIENT_INFOQ 	     =  21129;
   	public static final short HLM_TSCLIENT_IR_CTRL			 	     =  21130;
   	public static final short HLM_TSCLIENT_BL_CTRL				     =  21131;
   	public static final short HLM_TSCLIENT_GPS_REQUEST_POSITION 	 =  21136;
   	public static final short HLM_TSCLIENT_SURF_SUBMSG_EXT			 =  21137;
   	public static final short HLM_TSCLIENT_SETSURFACEATTRIB_EXT      =  20136;
   	public static final short HLM_TSCLIENT_SETSURFACEATTRIB_COORD    =  21215;
   	public static final short HLM_TSCLIENT_BACKLIGHT_CONTROL         =  20138;
   	/**
   	 * The notification codes mostly run from 20200 upward, for example ROTATION_NOTIFY at 20200
   	 * and BUTTON_TOUCH_NOTIFY at 20201. BACKLIGHT_NOTIFY uses 20210, so position in the list does
   	 * not give the value.
   	 */
   	public static final short HLM_TSCLIENT_BACKLIGHT_NOTIFY          =  20210;
   	public static final short HLM_TSCLIENT_BUTTON_TOUCH_NOTIFY       =  20201;
   	public static final short HLM_TSCLIENT_ROTATION_NOTIFY           =  20200;
   	public static final short HLM_TSCLIENT_SCROLL_NOTIFY             =  20202;
   	public static final short HLM_TSCLIENT_IMAGEDATA_NOTIFY          =  20203;
   	public static final short HLM_TSCLIENT_TOUCH_NOTIFY              =  20204;
    public static final short HLM_TSCLIENT_PAUSE_NOTIFY              =  20205;
   	public static final short HLM_TSCLIENT_RESUME_NOTIFY             =  20206;
   	public static final short HLM_TSCLIENT_POSITION_NOTIFY           =  20207;
   	public static final short HLM_TSCLIENT_USERTEXT_RESULT           =  20208;
   	public static final short HLM_TSCLIENT_BACKBUTTON                =  20215;
   	public static final short HLM_TSCLIENT_DRAWABLE_REPORT           =  20216;
   	public static final short HLM_TSCLIENT_RTSP_STREAM_STATE         =  20217;
   	public static final short HLM_TSCLIENT_RTSP_STREAM_STATS     	 =  20218;
   	public static final short HLM_TSCLIENT_PROX_SENSOR           	 =  20219;
   	public static final short HLM_TSCLIENT_SWIPE_DETECT          	 =  20220;
   	public static final short HLM_TSCLIENT_RTSP_FRAME_STATS      	 =  20221;
   	public static final short HLM_TSCLIENT_SET_MESSAGING_INFO    	 =  20222;
   	public static final short HLM_TSCLIENT_TOUCH_SCALE_INFO      	 =  20223;
   	public static final short HLM_TSCLIENT_CODEC_CONFIG          	 =  20224;
   	public static final short HLM_TSCLIENT_GET_WIFI_STATSQ       	 =  20225;
   	public static final short HLM_TSCLIENT_OPEN_URL              	 =  20226;
   	public static final short HLM_TSCLIENT_PLANLAYOUT_SURFACE_POSITION = 20227;
   	/**
   	 * These two request/answer pairs are adjacent and in order: 20228 and 20229, then 20230 and
   	 * 20231.
   	 */
   	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCESQ        = 20228;
   	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCESA        = 20229;
   	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCEQ         = 20230;
   	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCEA         = 20231;
   	public static final short HLM_TSCLIENT_WEBVIEW_NOTIFY              = 20232;
   	public static final short HLM_TSCLIENT_FILE_OPEN_READY             = 20236;
   	public static final short HLM_TSCLIENT_VIDEO_ENDED                 = 20237;
   	public static final short HLM_TSCLIENT_FONT_LOAD_NOTIFY            = 20238;
   	public static final short HLM_TSCLIENT_UI_NOTIFY_ACTIVITY          = 20239;
   	public static final short HLM_TSCLIENT_PLAY_VIDEO                  = 21206;
   	public static final short HLM_TSCLIENT_FILE_PROMPT_OPEN            = 21205;
   	public static final short HLM_TSCLIENT_FACE_ENROLL_JPEG     	   = 21218;
   	/**
   	 * This answer does not sit next to its request. GET_WIFI_STATSQ is 20225 while this is 20183,
   	 * so it has to be matched by name and not by adding one.
   	 */
   	public static final short HLM_TSCLIENT_GET_WIFI_STATSA     		   = 20183;
   	public static final short HLM_TSCLIENT_SET_BACKLIGHT_LEVEL 		   = 21208;
   	public static final short HLM_TSCLIENT_SET_UI_NOTIFY_STATE 		   = 21209;
   	public static final short HLM_TSCLIENT_GENESIS_AC_STATE            = 21210;
   	public static final short HLM_TSCLIENT_PLAY_BUTTON                 = 21211;
   	public static final short HLM_TSCLIENT_GEN_SET_CONTROLLER_ID       = 21212;
   	public static final short HLM_TSCLIENT_GEN_REBOOT                  = 21213;
   	public static final short HLM_TSCLIENT_GEN_LED_CTRL                = 21214;
   	public static final short HLM_TSCLIENT_GEN_SIREN_CTRL              = 21216;
   	public static final short HLM_TSCLIENT_FETCH_FACE_REC_CAPTURES     = 21217;
   	public static final short HLM_TSCLIENT_PLAY_PCM_FROM_CACHE	       = 21219;
   	public static final short HLM_TSCLIENT_PLAY_PCM_STORE_CACHE        = 21220;
   	public static final short HLM_TSCLIENT_SET_CAM_PREVIEW_LOCATION    = 21221;
   	public static final short HLM_TSCLIENT_TURNSTREAM_INIT             = 21222;
   	public static final short HLM_TSCLIENT_TURNSTREAM_TEARDOWN         = 21223;
   	public static final short HLM_TSCLIENT_TURNSTREAM_BYTECOUNTER      = 21224;
   	public static final short HLM_TSCLIENT_AUDIO_RTSP_TURN             = 21225;
   	public static final short HLM_TSCLIENT_SORT_SUBWINDOWS             = 21226;
   	/**
   	 * Declared near the end but valued 20213. ENDASTREAM, 20130, is the end counterpart of
   	 * BEGINASTREAM, 20129, which is declared far above.
   	 */
   	public static final short HLM_TSCLIENT_AUDIOPLAY_PROGRESS_NOTIFY   = 20213;
   	public static final short HLM_TSCLIENT_ENDASTREAM                  = 20130;
   	
   	public static final short HLM_TSCLIENT_FILE_SAVE_ABORT             = 21128;
   	
   	/**
   	 * 22000 and 22001 are the largest message codes declared. They still fit a short, whose
   	 * maximum is 32767.
   	 */
   	public static final short HLM_TSCLIENT_BG_POP_MESSAGE              = 22000;
   	public static final short HLM_TSCLIENT_BG_CONNECT                  = 22001;
   	public static final short HLM_TSCLIENT_CAMERA_IMAGE_Q              = 21207;
   	
   	/**
   	 * TAMPER is declared before POWER_STATE but has the lower value: 20240 against 20241.
   	 */
   	public static final short HLM_TSCLIENT_GEN_POWER_STATE             = 20241;
   	public static final short HLM_TSCLIENT_GEN_TAMPER                  = 20240;
   	public static final short HLM_TSCLIENT_GEN_EVENT_LOG               = 20242;
    public static final short HLM_TSCLIENT_CACHE_UPDATE                = 20243;
    public static final short HLM_TSCLIENT_UPDATE_COMPONENT            = 20244;
    /**
     * STUN data uses 20300 and beacon connect uses 20500, leaving wide unused stretches between
     * them and the codes above.
     */
    public static final short HLM_TSCLIENT_RTSP_STUN_DATA              = 20300;
    public static final short HLM_TSCLIENT_BEACON_CONNECT              = 20500;
   	
   	/**
   	 * Screen corner positions plus a hidden state, numbered 0 to 4. They are plain ints, so
   	 * nothing stops a value outside that range from being passed where one of these is expected.
   	 */
   	public static final int POSITION_LL      = 0;
	public static final int POSITION_UL      = 1;
	public static final int POSITION_UR      = 2;
	public static final int POSITION_LR      = 3;
	public static final int POSITION_HIDDEN  = 4;


 	// Server Public IP Addresses
 	public static final int RTSP_STUN_DATA_VIDEO_DST_PUBLIC_ADDRESS  = 0;
 	/**
 	 * Nine selector values, 0 to 8, distinguish the kinds of address and client update grouped by
 	 * the comments. The public-address kinds take 0 and 1.
 	 */
 	public static final int RTSP_STUN_DATA_AUDIO_DST_PUBLIC_ADDRESS  = 1;
 	// Internal Addresses
 	public static final int RTSP_STUN_DATA_VIDEO_SOURCE_ADDRESS      = 2;
 	public static final int RTSP_STUN_DATA_AUDIO_SOURCE_ADDRESS      = 3;
 	// Client updates
 	public static final int RTSP_STUN_DATA_ATTACH_VIDEO_CLIENT       = 4;
 	/**
 	 * Attach and detach pairs sit on adjacent values: video is 4 and 5, audio is 6 and 7.
 	 * SERVER_POOL follows at 8.
 	 */
 	public static final int RTSP_STUN_DATA_DETACH_VIDEO_CLIENT       = 5;
 	public static final int RTSP_STUN_DATA_ATTACH_AUDIO_CLIENT       = 6;
 	public static final int RTSP_STUN_DATA_DETACH_AUDIO_CLIENT       = 7;
 	public static final int RTSP_STUN_DATA_SERVER_POOL               = 8;



	/**
	 * Two messaging-info kinds, 0 and 1. Any other value falls outside the constants declared
	 * here.
	 */
	public static final int MESSAGING_INFO_TYPE_GCM_1                = 0;
	public static final int MESSAGING_INFO_TYPE_IOS_PUSH_1           = 1;

    /**
     * The host name is a compile-time constant string, so classes that use it need recompiling to
     * pick up a change.
     */
    public static final String SERVER_DISPATCHER_URL =            "dispatcher.example";
    /**
     * The default port is an int. The name marks it as a default, to use when no other port
     * applies.
     */
    public static final int    SERVER_DISPATCHER_DEFAULT_PORT =   500;
	
	/**
	 * Two tamper states, 0 for open and 1 for restore, as ints.
	 */
	public static final int TAMPER_OPEN = 0;
	public static final int TAMPER_RESTORE = 1;
	
}
