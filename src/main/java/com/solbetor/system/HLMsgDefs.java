/*
 * Holds protocol constants as static finals: platform ids (HL_PROC_*), message ids (HLM_*), a
 * maximum message size, surface sub-message codes, and small int code sets for positions,
 * messaging info and RTSP STUN data. The class has no state or behaviour. Most client message ids
 * are built as offsets from HLM_TSCLIENT_START, and in most Q/A pairs the answer id is the query
 * id plus one. Primitive and String constants are inlined into the classes that read them, so a
 * changed value takes effect there only after those classes are recompiled.
 */
package com.solbetor.system;

public class HLMsgDefs
{	
	/**
	 * Platform ids run from 0 to 32 in declaration order except that 25 is not assigned;
	 * HL_PROC_TP7 is 24 and HL_PROC_TP4 is 26.
	 */
	public static final short HL_PROC_ARM			= 0;
	public static final short HL_PROC_X86			= 1;
	public static final short HL_PROC_WIN32			= 2;
	public static final short HL_PROC_XSCALE		= 3;
	public static final short HL_PROC_ARMV4A		= 4;
	public static final short HL_PROC_ARMV4B		= 5;
	public static final short HL_PROC_X86A			= 6;
	public static final short HL_PROC_X86B			= 7;
	public static final short HL_PROC_ARMV4C		= 8;
	public static final short HL_PROC_ARMV4IB		= 9;
	public static final short HL_PROC_CLIENTGATEWAY	= 10;
	public static final short HL_PROC_IPHONE		= 11;
	public static final short HL_PROC_ARMV4IC		= 12;
	public static final short HL_PROC_ARMV4IA		= 13;
	public static final short HL_PROC_X86C			= 14;
    public static final short HL_PROC_IPAD			= 15;
    public static final short HL_PROC_ANDROID		= 16;
    public static final short HL_PROC_HR2			= 17;
    public static final short HL_PROC_TS2			= 18;
    public static final short HL_PROC_XPE			= 19;
    public static final short HL_PROC_RPI			= 20;
    public static final short HL_PROC_USER			= 21;
    public static final short HL_PROC_MAC			= 22;
    public static final short HL_PROC_IMX6			= 23;
    public static final short HL_PROC_TP7   		= 24;
    public static final short HL_PROC_TP4   		= 26;
    public static final short HL_PROC_TP12			= 27;
    public static final short HL_PROC_IP8			= 28;
    public static final short HL_PROC_IP12			= 29;
    public static final short HL_PROC_GENESIS		= 30;
    public static final short HL_PROC_S700			= 31;
    public static final short HL_PROC_GENESIS_ANDROID = 32;
	
	/**
	 * In each pair here the answer id (…A) is the query id (…Q) plus one, for example
	 * HLM_CLIENTLOGINQ 27 and HLM_CLIENTLOGINA 28. HLM_CLIENTLOGINREJECTED 13 and
	 * HLM_BAD_PARAMETERS 31 have no partner.
	 */
	public static final short HLM_ADD_CLIENTQ			= 1;
	public static final short HLM_ADD_CLIENTA			= 2;
	public static final short HLM_CLIENTLOGINREJECTED	= 13;
	public static final short HLM_CHALLENGESTRINGQ		= 14;
	public static final short HLM_CHALLENGESTRINGA		= 15;
	public static final short HLM_PING_SERVERQ			= 16;
	public static final short HLM_PING_SERVERA			= 17;
	public static final short HLM_CLIENTLOGINQ			= 27;
	public static final short HLM_CLIENTLOGINA			= 28;
	public static final short HLM_BAD_PARAMETERS		= 31;
	
	/**
	 * System configuration ids sit in the 8000s; version query 8120 pairs with answer 8121.
	 */
	public static final short HLM_SYSCONFIG_GETVERSIONQ	= 8120;
	public static final short HLM_SYSCONFIG_GETVERSIONA	= 8121;
	
	/**
	 * Each device group takes four consecutive ids, a version pair and then an APK pair: TP7 uses
	 * 8390 to 8393 and TP4 uses 8394 to 8397.
	 */
	public static final short HLM_SYSCONFIG_GET_TP7_VERSIONQ	= 8390;
	public static final short HLM_SYSCONFIG_GET_TP7_VERSIONA	= 8391;
	public static final short HLM_SYSCONFIG_GET_TP7_APKQ		= 8392;
	public static final short HLM_SYSCONFIG_GET_TP7_APKA		= 8393;
	
	public static final short HLM_SYSCONFIG_GET_TP4_VERSIONQ	= 8394;
	public static final short HLM_SYSCONFIG_GET_TP4_VERSIONA	= 8395;
	public static final short HLM_SYSCONFIG_GET_TP4_APKQ		= 8396;
	public static final short HLM_SYSCONFIG_GET_TP4_APKA		= 8397;
	
	/**
	 * The font file pair 8398/8399 sits between the TP4 and TP12 blocks, so TP12 starts at 8400.
	 */
	public static final short HLM_SYSCONFIG_GET_FONTFILEQ		= 8398;
	public static final short HLM_SYSCONFIG_GET_FONTFILEA		= 8399;
	public static final short HLM_SYSCONFIG_GET_TP12_VERSIONQ	= 8400;
	public static final short HLM_SYSCONFIG_GET_TP12_VERSIONA	= 8401;
	public static final short HLM_SYSCONFIG_GET_TP12_APKQ		= 8402;
	public static final short HLM_SYSCONFIG_GET_TP12_APKA		= 8403;
	
	/**
	 * The GENA block jumps to 8416 to 8419; no constant in this class uses 8404 to 8415.
	 */
	public static final short HLM_SYSCONFIG_GET_GENA_VERSIONQ	= 8416;
	public static final short HLM_SYSCONFIG_GET_GENA_VERSIONA	= 8417;
	public static final short HLM_SYSCONFIG_GET_GENA_APKQ		= 8418;
	public static final short HLM_SYSCONFIG_GET_GENA_APKA		= 8419;
	
	/**
	 * Stands alone with no Q/A partner, below the device blocks.
	 */
	public static final short HLM_SYSCONFIG_FILEDATA	        = 8301;
	
	/**
	 * Declared int, not short, because 1000000 is beyond the short maximum of 32767.
	 */
	public static final int HL_MAX_MESSAGE_SIZE   			= 1000000;
	
	/**
	 * Ordinals follow declaration order: VIDEO_MODE_NULL 0, VIDEO_MODE_FILE 1, VIDEO_MODE_URL 2.
	 * Reordering the constants changes ordinal() and compareTo results.
	 */
	public enum VIDEO_PLAYBACK_MODE { VIDEO_MODE_NULL, VIDEO_MODE_FILE, VIDEO_MODE_URL};

	// Toplevel messages numbers (and relative offsets)
	public static final short HLM_TSCLIENT_START = 20000;
	public static final short HLM_TSCLIENT_END = 21000;
	/**
	 * HLM_TSCLIENT_START + 0 is an int expression. Java accepts it into a short field only because
	 * it is a constant that fits in short, so an offset that takes the sum past 32767 would not
	 * compile. For example, START + 1208 gives 21208, which fits.
	 */
	public static final short HLM_TSCLIENT_CREATE_SESSIONQ = HLM_TSCLIENT_START+0;
	public static final short HLM_TSCLIENT_CREATE_SESSIONA = HLM_TSCLIENT_START+1;
	public static final short HLM_TSCLIENT_CREATE_SESSION_INVITEQ = HLM_TSCLIENT_START+2;
	public static final short HLM_TSCLIENT_CREATE_SESSION_INVITEA = HLM_TSCLIENT_START+3;
	
	// Commands to set up presentation surfaces
	public static final short HLM_TSCLIENT_ADDGRAPHIC_STORE		= (HLM_TSCLIENT_START+110);
	public static final short HLM_TSCLIENT_DELGRAPHIC_STORE		= (HLM_TSCLIENT_START+111);
	public static final short HLM_TSCLIENT_CLEAR_GRAPHIC_STORE	= (HLM_TSCLIENT_START+112);
	public static final short HLM_TSCLIENT_ADD_SUBSURF_HEAD		= (HLM_TSCLIENT_START+113);
	public static final short HLM_TSCLIENT_ADD_SUBSURF_TAIL		= (HLM_TSCLIENT_START+114);
	public static final short HLM_TSCLIENT_DEL_SUBSURF			= (HLM_TSCLIENT_START+115);
	public static final short HLM_TSCLIENT_CLEAR_ALL_SUBSURF	= (HLM_TSCLIENT_START+116);
	public static final short HLM_TSCLIENT_SETSURFACEPROPSQ		= (HLM_TSCLIENT_START+117);
	public static final short HLM_TSCLIENT_SETSURFACEPOS_0		= (HLM_TSCLIENT_START+118);
	public static final short HLM_TSCLIENT_SETSURFACEPOS_1		= (HLM_TSCLIENT_START+119);
	public static final short HLM_TSCLIENT_SETSURFACEATTRIB		= (HLM_TSCLIENT_START+120);
	public static final short HLM_TSCLIENT_ANIMATION_SYNC		= (HLM_TSCLIENT_START+121);
	public static final short HLM_TSCLIENT_ANIMATION_ASYNC		= (HLM_TSCLIENT_START+122);
	public static final short HLM_TSCLIENT_FONTFILE_CHUNK		= (HLM_TSCLIENT_START+123);
	public static final short HLM_TSCLIENT_INVALIDATE_SURF		= (HLM_TSCLIENT_START+124);
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA		= (HLM_TSCLIENT_START+125);
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA_MCAST	= (HLM_TSCLIENT_START+126);
	/**
	 * The audio recording ids (141, 142) and the extended surface attribute id (136) are declared
	 * here but numbered outside the 110 to 126 run.
	 */
	public static final short HLM_TSCLIENT_RECORD_AUDIO			= (HLM_TSCLIENT_START+141);
	public static final short HLM_TSCLIENT_STOP_RECORDING_AUDIO = (HLM_TSCLIENT_START+142);
	public static final short HLM_TSCLIENT_SETSURFACEATTRIB_EXT = (HLM_TSCLIENT_START+136);
	
	// Batch messages
	public static final short HLM_TSCLIENT_BATCH_MSG		= (HLM_TSCLIENT_START+127);
	
	// Commands to create audio streams (or play wav files)
	public static final short HLM_TSCLIENT_BEGINASTREAM		 = (HLM_TSCLIENT_START+(129));
	public static final short HLM_TSCLIENT_DEFAULT_WAV		 = (HLM_TSCLIENT_START+(128));
	public static final short HLM_TSCLIENT_ENDASTREAM		 = (HLM_TSCLIENT_START+(130));
	public static final short HLM_TSCLIENT_REGISTER_WAV		 = (HLM_TSCLIENT_START+(159));
	public static final short HLM_TSCLIENT_AUDIO_RTSP		 = (HLM_TSCLIENT_START+(158));
	public static final short HLM_TSCLIENT_PLAY_WAV			 = (HLM_TSCLIENT_START+(160));
	public static final short HLM_TSCLIENT_REGISTER_WAV_LOAD = (HLM_TSCLIENT_START+(163));
	public static final short HLM_TSCLIENT_REGISTER_WAV_SAVE = (HLM_TSCLIENT_START+(164));
	/**
	 * The sub-image and store load/save ids use offsets 140 and 165 to 167.
	 */
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA_SUB = (HLM_TSCLIENT_START+(140));
	public static final short HLM_TSCLIENT_SURF_IMAGEDATA_SUB_STORE = (HLM_TSCLIENT_START+(165));
	public static final short HLM_TSCLIENT_ADDGRAPHIC_STORE_LOAD = (HLM_TSCLIENT_START+(166));
	public static final short HLM_TSCLIENT_ADDGRAPHIC_STORE_SAVE = (HLM_TSCLIENT_START+(167));
	public static final short HLM_TSCLIENT_SET_XFORM = (HLM_TSCLIENT_START+(168));
	public static final short HLM_TSCLIENT_TERMINATE = (HLM_TSCLIENT_START+(169));
	public static final short HLM_TSCLIENT_PLAY_MP3              = (HLM_TSCLIENT_START+(171));
	public static final short HLM_TSCLIENT_SET_TOUCHSCALE_PARAMS = (HLM_TSCLIENT_START+(172));
	public static final short HLM_TSCLIENT_ADDPRIMITIVE_STORE    = (HLM_TSCLIENT_START+(173));
	public static final short HLM_TSCLIENT_DELPRIMITIVE_STORE    = (HLM_TSCLIENT_START+(174));
	public static final short HLM_TSCLIENT_CLEAR_PRIMITIVE_STORE = (HLM_TSCLIENT_START+(175));
	
	/**
	 * Offsets 176 to 183 run without gaps, from the ring player to HLM_TSCLIENT_GET_WIFI_STATSA
	 * (20183).
	 */
	public static final short HLM_TSCLIENT_PLAY_RING                  = (HLM_TSCLIENT_START+(176));
	public static final short HLM_TSCLIENT_REGISTER_WAV_LOAD_RINGER   = (HLM_TSCLIENT_START+(177));
	public static final short HLM_TSCLIENT_REGISTER_WAV_SAVE_RINGER   = (HLM_TSCLIENT_START+(178));
	public static final short HLM_TSCLIENT_WAKELOCK                   = (HLM_TSCLIENT_START+(179));
	public static final short HLM_TSCLIENT_REGISTER_CTRL              = (HLM_TSCLIENT_START+(180));
	public static final short HLM_TSCLIENT_GET_CODEC_CONFIG           = (HLM_TSCLIENT_START+(181));
	public static final short HLM_TSCLIENT_SET_CODEC_CONFIG           = (HLM_TSCLIENT_START+(182));
	/**
	 * HLM_TSCLIENT_GET_WIFI_STATSA is 20183 while HLM_TSCLIENT_GET_WIFI_STATSQ is 20225, so
	 * neither can be derived from the other by adding one.
	 */
	public static final short HLM_TSCLIENT_GET_WIFI_STATSA            = (HLM_TSCLIENT_START+(183));
	public static final short HLM_TSCLIENT_GO_LOGINPAGE               = (HLM_TSCLIENT_START+(150));
	public static final short HLM_TSCLIENT_QUERYTEXMETRICS            = (HLM_TSCLIENT_START+(131));
	
	/**
	 * Together with the audio entries above, offsets 150 to 183 are all used except 151 and 170.
	 */
	public static final short HLM_TSCLIENT_SYNC           	 = (HLM_TSCLIENT_START+(155));
	public static final short HLM_TSCLIENT_CAM_CONTROL       = (HLM_TSCLIENT_START+(157));
	public static final short HLM_TSCLIENT_SET_OPTIONS       = (HLM_TSCLIENT_START+(156));
	public static final short HLM_TSCLIENT_JOGCMD            = (HLM_TSCLIENT_START+(153));
	public static final short HLM_TSCLIENT_JOGCMD_TX_ENABLE  = (HLM_TSCLIENT_START+(154));
	public static final short HLM_TSCLIENT_SET_ROTATION      = (HLM_TSCLIENT_START+(152));
	public static final short HLM_TSCLIENT_SET_CAM_PREVIEW_OPTS = (HLM_TSCLIENT_START+(161));
	public static final short HLM_TSCLIENT_SET_AEC_OPTS 	 = (HLM_TSCLIENT_START+(162));
	
	/**
	 * The voice resource pairs keep the query-plus-one rule: 20228/20229 and 20230/20231.
	 */
	public static final short HLM_TSCLIENT_OPEN_URL                       = (HLM_TSCLIENT_START+(226));
	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCESA           = (HLM_TSCLIENT_START+(229));
	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCESQ           = (HLM_TSCLIENT_START+(228));
	public static final short HLM_TSCLIENT_GET_WIFI_STATSQ                = (HLM_TSCLIENT_START+(225));
	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCEA            = (HLM_TSCLIENT_START+(231));
	public static final short HLM_TSCLIENT_GET_VOICE_RESOURCEQ            = (HLM_TSCLIENT_START+(230));
	public static final short HLM_TSCLIENT_WEBVIEW_NOTIFY                 = (HLM_TSCLIENT_START+(232));
	/**
	 * Offsets 1205 to 1208 give 21205 to 21208, the largest ids derived from HLM_TSCLIENT_START.
	 */
	public static final short HLM_TSCLIENT_FILE_PROMPT_OPEN               = (HLM_TSCLIENT_START+(1205));
	public static final short HLM_TSCLIENT_PLAY_VIDEO                     = (HLM_TSCLIENT_START+(1206));
	public static final short HLM_TSCLIENT_CAMERA_IMAGE_Q                 = (HLM_TSCLIENT_START+(1207));
	public static final short HLM_TSCLIENT_SET_BACKLIGHT_LEVEL            = (HLM_TSCLIENT_START+(1208));
	
	// Various notify messages
	public static final short HLM_TSCLIENT_RESUME_NOTIFY    = HLM_TSCLIENT_START+206; 
	public static final short HLM_TSCLIENT_PAUSE_NOTIFY     = HLM_TSCLIENT_START+205; 
	public static final short HLM_TSCLIENT_POSITION_NOTIFY  = HLM_TSCLIENT_START+207;
	public static final short HLM_TSCLIENT_TOUCH_NOTIFY     = HLM_TSCLIENT_START+204;
	public static final short HLM_TSCLIENT_SCROLL_NOTIFY    = HLM_TSCLIENT_START+202;
	public static final short HLM_TSCLIENT_BUTTON_TOUCH_NOTIFY    = HLM_TSCLIENT_START+201;
	public static final short HLM_TSCLIENT_ROTATION_NOTIFY  = HLM_TSCLIENT_START+200;
	public static final short HLM_TSCLIENT_BACKLIGHT_NOTIFY = HLM_TSCLIENT_START+210;
	public static final short HLM_TSCLIENT_SET_FR_NOTIFY_PARAMS = HLM_TSCLIENT_START+198;
	public static final short HLM_TSCLIENT_IMAGEDATA_NOTIFY = HLM_TSCLIENT_START+203;
	public static final short HLM_TSCLIENT_BACKBUTTON		= HLM_TSCLIENT_START+215;
	public static final short HLM_TSCLIENT_DRAWABLE_REPORT	= HLM_TSCLIENT_START+216;
	public static final short HLM_TSCLIENT_RTSP_STREAM_STATE = HLM_TSCLIENT_START+217;
	public static final short HLM_TSCLIENT_RTSP_STREAM_STATS = HLM_TSCLIENT_START+218;
	public static final short HLM_TSCLIENT_PROX_SENSOR		= HLM_TSCLIENT_START+219;
	public static final short HLM_TSCLIENT_SWIPE_DETECT		= HLM_TSCLIENT_START+220;
	public static final short HLM_TSCLIENT_RTSP_FRAME_STATS	= HLM_TSCLIENT_START+221;
	public static final short HLM_TSCLIENT_SET_MESSAGING_INFO = HLM_TSCLIENT_START+222;
	public static final short HLM_TSCLIENT_TOUCH_SCALE_INFO = HLM_TSCLIENT_START+223;
	public static final short HLM_TSCLIENT_CODEC_CONFIG		= HLM_TSCLIENT_START+224;
	public static final short HLM_TSCLIENT_AUDIOPLAY_PROGRESS_NOTIFY = HLM_TSCLIENT_START+213;
	
	
	// User text entry...
	public static final short HLM_TSCLIENT_USERTEXT_ENTRY_START  = HLM_TSCLIENT_START+(132);
	public static final short HLM_TSCLIENT_USERTEXT_ENTRY_CANCEL = HLM_TSCLIENT_START+(133);
	public static final short HLM_TSCLIENT_USERTEXT_RESULT       = HLM_TSCLIENT_START+(208);
	/**
	 * Offsets 236 to 238 extend the 225 to 232 run; 233 to 235 are unused.
	 */
	public static final short HLM_TSCLIENT_VIDEO_ENDED			 = HLM_TSCLIENT_START+(237);
	public static final short HLM_TSCLIENT_FILE_OPEN_READY       = HLM_TSCLIENT_START+(236);
	public static final short HLM_TSCLIENT_FONT_LOAD_NOTIFY      = HLM_TSCLIENT_START + 238;
	
	// Audio control messages
	public static final short HLM_TSCLIENT_SET_DEFAULTVOL			= HLM_TSCLIENT_START+(194);
	public static final short HLM_TSCLIENT_SET_FACE_RECOG_MODE		= HLM_TSCLIENT_START+(195);
	public static final short HLM_TSCLIENT_BEGIN_TRIGGER_ENROLL		= HLM_TSCLIENT_START+(192);
	public static final short HLM_TSCLIENT_CANCEL_TRIGGER_ENROLL	= HLM_TSCLIENT_START+(193);
	public static final short HLM_TSCLIENT_SETMIC_MODE          	= HLM_TSCLIENT_START+(191);
	public static final short HLM_TSCLIENT_INVALIDATE_HOTWORD_CONFIG   = HLM_TSCLIENT_START+(190);
	public static final short HLM_TSCLIENT_WEBVIEW_CTRL              = HLM_TSCLIENT_START + 189;
	public static final short HLM_TSCLIENT_PLAY_MP3_COMPLETE        = HLM_TSCLIENT_START+(188);
	public static final short HLM_TSCLIENT_PLAY_PCM        			= HLM_TSCLIENT_START+(196);
	public static final short HLM_TSCLIENT_PLAY_PCM_COMPLETE        = HLM_TSCLIENT_START+(197);
	
	/**
	 * Offset 227 falls between the wifi query (225) and the voice resources query (228).
	 */
	public static final short HLM_TSCLIENT_PLANLAYOUT_SURFACE_POSITION = HLM_TSCLIENT_START+(227);
	
	// Foreground/Background
	public static final short HLM_TSCLIENT_BG_POP_MESSAGE = 22000;
	public static final short HLM_TSCLIENT_BG_CONNECT = 22001;
	
	/**
	 * The absolute ids 20500 and 20300 equal START + 500 and START + 300, offsets that no other
	 * constant uses.
	 */
	public static final short HLM_TSCLIENT_BEACON_CONNECT = 20500;
	
	public static final short HLM_TSCLIENT_RTSP_STUN_DATA = 20300;

	
	/**
	 * The surface codes form their own small range, separate from the message ids. Sub-message
	 * codes 1 to 9, 11 and 12 are used and are declared out of order; 10 appears only as
	 * HLM_SURF_IMAGESTORE_COLORS.
	 */
	public static final short HLM_SURF_IMAGESTORE_COLORS        = 10;
	
	public static final short HLM_SURF_SUBMSG_ENTITY_MSG    = 1;
	public static final short HLM_SURF_SUBMSG_PLANVIEW_POSITION = 2;
	public static final short HLM_SURF_SUBMSG_PLANVIEW_TOUCH    = 4;
	public static final short HLM_SURF_SUBMSG_PLANVIEW_OVERLAYRECT = 5;
	public static final short HLM_SURF_SUBMSG_PLANVIEW_ALPHA    = 3;
	public static final short HLM_SURF_SUBMSG_SPINNER_IDX       = 11;
	public static final short HLM_SURF_SUBMSG_CAMERA_IMAGE_A    = 12;
	public static final short HLM_SURF_SUBMSG_FR_ENROLL_COMPLETE = 7;
	public static final short HLM_SURF_SUBMSG_FR_ENROLL_UPDATE   = 6;
	public static final short HLM_SURF_SUBMSG_FR_SNAPSHOT   = 9;
	public static final short HLM_SURF_SUBMSG_IVS_INSETS   = 8;


	
	/**
	 * END (5014) is declared before PACKET (5013).
	 */
	public static final short HLM_VOICEMSG_END = 5014;
	public static final short HLM_VOICEMSG_PACKET = 5013;
	
	
	public static final short HLM_VOICEMSG_GETWAVFILEA    = 5067;
	public static final short HLM_VOICEMSG_STOPA    = 5071;
	
	public static final short HLM_VIDEO_AUDIODATA  = 6004;
	public static final short HLM_VIDEO_ULAWAUDIODATA  = 6006;
	
	public static final short HLM_TTS_NEWTTSMESSAGE   = 5500;
	
	/**
	 * TTS query 5510 pairs with answer 5511.
	 */
	public static final short HLM_TTS_GETTTSMESSAGEQ  = 5510;
	public static final short HLM_TTS_GETTTSMESSAGEA  = 5511;
	
	
	/**
	 * Gateway discovery query 18003 pairs with answer 18004.
	 */
	public static final short HLM_SERVICE_GDISCOVERY_GETGATEWAYDATA_Q = 18003;
	public static final short HLM_SERVICE_GDISCOVERY_GETGATEWAYDATA_A = 18004;
	
	/**
	 * A bare host name with no scheme; the port is kept separately in
	 * SERVER_DISPATCHER_DEFAULT_PORT.
	 */
	public static final String SERVER_DISPATCHER_URL = "discovery.example";

	public static final int SERVER_DISPATCHER_DEFAULT_PORT	= 500;	// Default IP_TCP port to talk to dispatcher server
	
	/**
	 * Declared out of numeric order; by value they run POSITION_LL 0, POSITION_UL 1, POSITION_UR
	 * 2, POSITION_LR 3 and POSITION_HIDDEN 4.
	 */
	public static final int POSITION_HIDDEN = 4;
	public static final int POSITION_UL = 1;
	public static final int POSITION_UR = 2;
	public static final int POSITION_LL = 0;
	public static final int POSITION_LR = 3;
	
	public static final int MESSAGING_INFO_TYPE_GCM_1 = 0;
	public static final int MESSAGING_INFO_TYPE_IOS_PUSH_1 = 1;

	/**
	 * Consecutive codes 0 to 8: four address kinds, then attach/detach pairs for video and for
	 * audio, then the server pool.
	 */
	public static final int RTSP_STUN_DATA_VIDEO_DST_PUBLIC_ADDRESS = 0;
	public static final int RTSP_STUN_DATA_AUDIO_DST_PUBLIC_ADDRESS = 1;
	public static final int RTSP_STUN_DATA_VIDEO_SOURCE_ADDRESS = 2;
	public static final int RTSP_STUN_DATA_AUDIO_SOURCE_ADDRESS = 3;
	public static final int RTSP_STUN_DATA_ATTACH_VIDEO_CLIENT = 4;
	public static final int RTSP_STUN_DATA_DETACH_VIDEO_CLIENT = 5;
	public static final int RTSP_STUN_DATA_ATTACH_AUDIO_CLIENT = 6;
	public static final int RTSP_STUN_DATA_DETACH_AUDIO_CLIENT = 7;
	public static final int RTSP_STUN_DATA_SERVER_POOL = 8;
}
