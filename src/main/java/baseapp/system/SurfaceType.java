/*
 * Holds integer codes for surface kinds, text modes, encodings, streams, touch events and client
 * capabilities, with no behaviour of its own. The values come in two kinds: small counting values
 * that are compared with ==, and bit flags that are ORed into one int and tested with &. Several
 * groups place their flags in bits above 0xFFFF so they can share an int with a counting value
 * kept in the low bits. Some names reuse the same bits as other names, so a flag is only
 * meaningful inside the field its group belongs to.
 */
package baseapp.system;

public class SurfaceType {
    /**
     * SURF_NONE is 0 and the special values here and at TYPE_ONE and TYPE_TWO are negative (-1 to
     * -4), so none of them can equal a positive kind number from 1 to 24.
     */
    public static final int SURF_NONE 		= 0;
    public static final int SURF_MAIN 		= -1;
    public static final int SURF_STATUS 	= -2;

    /**
     * Kind numbers run 1 through 24 with no gaps and no repeats; the next unused positive number
     * is 25.
     */
    public static final int SURF_SOLIDRECT 	= 1;
    public static final int SURF_IMAGE_STORE      = 2;
    public static final int SURF_IMAGE_LOCAL      = 3;
    public static final int SURF_BUTTON 	= 4;
    public static final int SURF_SCROLLVIEW 	= 5;
    public static final int SURF_TEXT_1 	= 6;
    public static final int SURF_GRADIENT 	= 7;
    public static final int SURF_TOOLBAR_BUTTON_1 = 8;
    public static final int SURF_MIRROR 	= 9;
    public static final int SURF_X_ALIGN 	= 10;
    public static final int SURF_Y_ALIGN 	= 11;
    public static final int SURF_BUTTON_BAR 	= 12;
    public static final int SURF_BUTTON_BAR_BUTTON = 13;
    public static final int SURF_SCROLLBAR_VT 	= 14;
    public static final int SURF_WAITGRAPHIC 	= 15;
    public static final int SURF_TS7_COMPOSITE 	= 16;
    public static final int SURF_DRAWABLE 	= 17;
    public static final int SURF_WAITGRAPHIC_CUSTOM = 18;
    public static final int SURF_VIDEO_RTSP 	= 19;
    public static final int SURF_BORDERBOX 	= 20;
    public static final int SURF_AUDIO_FX 	= 21;
    public static final int SURF_COLORBOX       = 22;
    public static final int SURF_TOOLBAR_BUTTON_2 = 23;
    public static final int SURF_TEXT_2 	= 24;

    public static final int TYPE_ONE 		= -3;
    public static final int TYPE_TWO 		= -4;

    /* surface ID's */
    public static final int SURF_STATUS_FIXED_ID = -1;

    /* text constants */
    public static final int TEXT_TRUNCATERIGHT	    = 0;
    /**
     * The text modes 0 to 5 are counting values in the low bits, while the limit-size values start
     * at 0x10000, so a mode and a group can share one int: TEXT_WORDWRAP | TEXT_LIMITSIZE_GROUP2
     * is 0x20001.
     */
    public static final int TEXT_WORDWRAP 	= 1;
    public static final int TEXT_WORDWRAP_CENTER  = 2;
    public static final int TEXT_NO_TRUNCATE  = 3;
    public static final int TEXT_MARQUEE	    = 4;
    public static final int TEXT_DEFAULT	    = 5;

    /**
     * GROUP3 (0x30000) equals GROUP1 | GROUP2, so these are numbers within bits 16 to 18 (mask
     * 0x70000), not separate flags: a group-3 value also passes a test like (v & GROUP1) != 0, and
     * it needs an == check after masking.
     */
    public static final int TEXT_LIMITSIZE_GROUP1	= 0x10000;
    public static final int TEXT_LIMITSIZE_GROUP2	= 0x20000;
    public static final int TEXT_LIMITSIZE_GROUP3	= 0x30000;
    public static final int TEXT_LIMITSIZE_GROUP4	= 0x40000;
    /**
     * BEGIN and END sit at bits 24 and 25, above the group field, so either can be ORed onto a
     * group value without changing it.
     */
    public static final int TEXT_LIMITSIZE_GROUP_BEGIN	= 0x1000000;
    public static final int TEXT_LIMITSIZE_GROUP_END	= 0x2000000;

    /* byte encoding types */

    public static final int ENCODE_RGB565	= 0x0;
    /**
     * Encodings 0 to 11 are counting values compared with ==; ENCODE_CLEAR at 100 sits well past
     * that run.
     */
    public static final int ENCODE_GIF		= 0x1;
    public static final int ENCODE_JPEG		= 0x2;
    public static final int ENCODE_CACHED	= 0x3;
    public static final int ENCODE_ARGB		= 0x4;
    public static final int ENCODE_PNG		= 0x5;
    public static final int ENCODE_HLICON	= 0x6;
    public static final int ENCODE_PRIMITIVES	= 0x7;
    public static final int ENCODE_JPEG_180	= 0x8;
    public static final int ENCODE_H264		= 0x9;
    public static final int ENCODE_ECF_1	= 10;
    public static final int ENCODE_ECF_2	= 11;

    public static final int ENCODE_CLEAR	= 100;

    /**
     * These four are single bits above 0xFFFF, so they can be ORed onto an encoding number:
     * ENCODE_PNG | ENCODE_SAVE_TO_PERSISTANT is 0x100005, and its low 16 bits still read 5.
     */
    public static final int ENCODE_LSPOS		= 0x10000;
    public static final int ENCODE_PTPOS		= 0x20000;
    public static final int ENCODE_LOAD_FROM_PERSISTANT = 0x80000;
    public static final int ENCODE_SAVE_TO_PERSISTANT   = 0x100000;

    /* format flags */
    public static final int FORMAT_FLAG_LONGRECT	= 0x1;
    /**
     * FORMAT_FLAG_EXTENDED and FORMAT_FLAG_ORIEN_COPY share 0x2, so a set bit 1 matches both names
     * and the two cannot be told apart in one value.
     */
    public static final int FORMAT_FLAG_EXTENDED	= 0x2;
    public static final int FORMAT_FLAG_ORIEN_COPY	= 0x2;
    public static final int FORMAT_FLAG_ORIEN_LS	= 0x4;
    public static final int FORMAT_FLAG_ORIEN_PT	= 0x8;

    /* animation block flags */
    public static final int ANIMATION_BLOCK_FLATTEN_SUBSURF	= 0x0001;
    /**
     * Several animation names share bits: FLATTEN_SUBSURF and POSITION at 0x1, ALPHA and STAGING
     * at 0x2, ALPHA_OUT and TRANSFORM_SCALE_REL at 0x800, DELAY and TRANSFORM_SCALE_ANCHOR at
     * 0x1000.
     */
    public static final int ANIMATION_BLOCK_POSITION		= 0x0001;
    public static final int ANIMATION_BLOCK_ALPHA		= 0x0002;
    public static final int ANIMATION_BLOCK_STAGING		= 0x0002;
    public static final int ANIMATION_BLOCK_ATTRIB		= 0x0004;
    public static final int ANIMATION_BLOCK_TRANSFORM_TOSURF	= 0x0008;
    /**
     * ROTATION is two bits, 0x20 and 0x02, so (flags & ROTATION) != 0 is also true when only ALPHA
     * (0x2) is set; (flags & ROTATION) == ROTATION requires both bits.
     */
    public static final int ANIMATION_BLOCK_ROTATION		= 0x0022;
    public static final int ANIMATION_BLOCK_ALPHA_IN		= 0x0400;
    public static final int ANIMATION_BLOCK_ALPHA_OUT		= 0x0800;
    public static final int ANIMATION_BLOCK_TRANSFORM_SCALE_REL	= 0x0800;
    public static final int ANIMATION_BLOCK_DELAY		= 0x1000;
    public static final int ANIMATION_BLOCK_TRANSFORM_SCALE_ANCHOR = 0x1000;
    public static final int ANIMATION_BLOCK_ATTRIB_EXT		= 0x8000;
    /**
     * FAST and SLOW are separate bits, 0x10000 and 0x40000, so a value can carry both at once.
     */
    public static final int ANIMATION_BLOCK_FAST		= 0x10000;
    public static final int ANIMATION_BLOCK_SLOW		= 0x40000;

    /* image store attributes */
    public static final int IMAGESTORE_SCALEIMAGE     = 0x10000;
    public static final int IMAGESTORE_PRESERVE_ASPECT    = 0x20000;
    public static final int IMAGESTORE_COLOR_SAT    = 0x80000;
    public static final int IMAGESTORE_COLOR_OVERRIDE   = 0x200000;
    public static final int IMAGESTORE_REFACTOR	        = 0x100000;

    /* video rtsp attributes */
    public static final int RTSP_BASE_PORT	    = 9500;
    public final static int RTSP_RX_PORT = 	    0x0080000;
    /**
     * The mask selects the top byte of an int; as an int it is negative (-16777216), so a field
     * read with it should use an unsigned shift, e.g. (0x05000000 & RTSP_RX_PORT_MASK) >>> 24
     * gives 5. The RTSP flag bits from 0x10000 to 0x80000 all lie below this byte.
     */
    public final static int RTSP_RX_PORT_MASK	    = 0xFF000000;
    public final static int RTSP_STUN	    = 0x0040000;
    public final static int RTSP_ROTATE180  = 0x0010000;
    public final static int RTSP_PRESERVE_ASPECT    = 0x0020000;

    /* image local attributes */
    public final static int IMAGELOCAL_HIDEF_SCALE  =	0x00080000;
    /**
     * The image local attributes each take one bit, from HIDEF_SCALE at 0x80000 through ROTATE180
     * at 0x1000000, with no two names sharing a bit.
     */
    public final static int IMAGELOCAL_MULTIPART_RX=	0x00400000;
    public final static int IMAGELOCAL_NOTIFY_MCAST_RECV = 0x00100000;
    public final static int IMAGELOCAL_DISABLE_UPDATE = 0x00200000;
    public final static int IMAGELOCAL_ROTATE180  = 0x01000000;
    public static final int IMAGELOCAL_STREAM	= 0x00800000;

    /* quadratic gradient types */
    public static final int GRADIENT_1		= 0;
    /**
     * The gradient types 0 to 2 are counting values, not bits.
     */
    public static final int GRADIENT_2		= 1;
    public static final int GRADIENT_3		= 2;

    /* rectangle types */
    public static final int PRIMITIVE_RECT  = 0; //default
    /**
     * The primitive types are counting values: PLINE (3) equals FILL_RECT | GRADIENT (1 | 2), so
     * they need to be compared with == and not tested bit by bit.
     */
    public static final int PRIMITIVE_FILL_RECT  = 1;
    public static final int PRIMITIVE_PLINE		= 3;
    public static final int PRIMITIVE_GRADIENT		= 2;
    public static final int PRIMITIVE_GRADIENT_BOUNDED		= 4;

    /* graph store attributes */
    public static final int GRAPHSTORE_XSCALEABLE = 0x0001;	// graph can scale horizontally in the x direction

     /* audio fx attributes */
    public static final int AUDIO_FX_ATTRIB_REC		= 0x0001;
    /**
     * REC and PLAY are distinct low bits and can both be set in one attribute value.
     */
    public static final int AUDIO_FX_ATTRIB_PLAY	= 0x0002;

    /**
     * The audio track rect values start at 0x10000, above both audio fx bits.
     */
    public static final int SURF_RECT_AUDIO_TRACK_VOLUME	= 0x10000;
    public static final int SURF_RECT_AUDIO_TRACK_PROGRESS	= 0x20000;

    /* surface flags - NOT INTERCEPT (TOUCH EVENTS) ! */
    public static final int SURF_ATTRIB_HIDDEN_LS   = 0x0020;
    public static final int SURF_ATTRIB_HIDDEN_PT   = 0x0040;
    public static final int SURF_ATTRIB_CAPTURE     = 0x0004;
    public static final int SURF_ATTRIB_ALPHA       = 0x0001;
    // only applicabe with the ALPHA option
    // -> rasterize into a FBO and then composite & render...
    public static final int SURF_ATTRIB_RASTERIZE   = 0x0018;
    /**
     * RASTERIZE (0x18) is RASTERIZE_SOLID | RASTERIZE_ALPHA, so (attr & SURF_ATTRIB_RASTERIZE) !=
     * 0 holds when either one of them is set.
     */
    public static final int SURF_ATTRIB_RASTERIZE_SOLID = 0x0010;
    public static final int SURF_ATTRIB_RASTERIZE_ALPHA = 0x0008;

    // get a touch up/move up what you touched down on
    public static final int SURF_ATTRIB_SELECTED    = 0x0002;
    public static final int SURF_ATTRIB_TOUCH_NOTIFY= 0x0400;
    public static final int SURF_ATTRIB_TOUCH_SCALE = 0x0800;

    /**
     * The clip bits for LS and PT are separate, in the same way as the HIDDEN_LS and HIDDEN_PT
     * bits.
     */
    public static final int SURF_ATTRIB_CLIP_LS	    = 0x0100;
    public static final int SURF_ATTRIB_CLIP_PT	    = 0x0200;
    public static final int SURF_ATTRIB_CLIP_ALWAYS  =  0x2000; //separate 3d clipping
    public static final int SURF_ATTRIB_CLEARTRANSFORM	    = 0x0080; //if clip has this domain then clear transform
    public static final int SURF_ATTRIB_EXCLUSIVE_TOUCH	    = 0x1000; //if set, then don't reflect the touch event to the touchdown handle
    /**
     * With COLORSTATE, each bit from 0x1 to 0x4000 is held by exactly one single-bit surface
     * attribute, so the next free bit is 0x8000.
     */
    public static final int SURF_ATTRIB_COLORSTATE   = 0x4000;

    /**
     * At 0x10000 this sits above every surface attribute bit.
     */
    public static final int SCROLLBAR_REEVALUATE	= 0x10000;

    /**
     * Button flags fill each bit from 0x10000 to 0x40000000 exactly once, so none of them shares a
     * bit with another button flag or with a surface attribute below 0x8000.
     */
    public static final int BUTTON_VOLUMECTRL      = 0x40000000;
    public static final int BUTTON_KEEPALIVE	    = 0x400000;
    public static final int BUTTON_INSTANT_TOUCH     = 0x100000;
    public static final int BUTTON_NO_FLASH     = 0x200000;//state is tracked outside of GUI (systemservice)
    public static final int BUTTON_3STATE     = 0x20000000;
    public static final int BUTTON_AUTO_CHECK    = 0x80000;
    public static final int BUTTON_TOUCHDOWN_NOTIFY     = 0x800000;
    public static final int BUTTON_TOUCHUP_NOTIFY =       0x1000000;
    public static final int BUTTON_ANIMATION_TRIG     = 0x8000000;
    public static final int BUTTON_DONTRASTERIZE_CONTENTS = 0x20000;
    public static final int BUTTON_NORMALLY_TRANSPARENT = 0x40000;
    public static final int BUTTON_CONTENTRECT_OPAQUE = 0x10000;
    public static final int BUTTON_SILENT     = 0x10000000;
    public static final int BUTTON_SLIDE_X     =  0x2000000;
    public static final int BUTTON_SLIDE_Y     =  0x4000000;

    /**
     * These scroll attributes are numbers held in bits 24 to 27, not flags: 0x0b000000 >> 24 is
     * 11, and OFFSETY_LS (0x03000000) contains every bit of OFFSETX_LS (0x02000000), so they have
     * to be compared as whole values.
     */
    public static final int SCROLL_ATTRIB_SCROLLBAR_ALPHA =	    0x0c000000;
    public static final int SCROLL_ATTRIB_CONTENTSIZE_LS =	0x0a000000;
    public static final int SCROLL_ATTRIB_CONTENTSIZE_PT =	0x0b000000;
    public static final int SCROLL_ATTRIB_OFFSETX_LS =	    0x02000000;
    public static final int SCROLL_ATTRIB_OFFSETY_LS =	    0x03000000;
    public static final int SCROLL_ATTRIB_OFFSETX_MINMAX_LS =	0x06000000;
    public static final int SCROLL_ATTRIB_OFFSETX_MINMAX_PT =	0x08000000;
    public static final int SCROLL_ATTRIB_OFFSETY_MINMAX_LS =	0x07000000;
    public static final int SCROLL_ATTRIB_OFFSETY_MINMAX_PT =	0x09000000;

    public static final int SCROLL_ATTRIB_OFFSETX_PT =		    0x04000000;
    public static final int SCROLL_ATTRIB_OFFSETY_PT =		    0x05000000;
    /**
     * The scroll flags from 0x10000 to 0x800000 are single bits and stay clear of the attribute
     * numbers in bits 24 to 27.
     */
    public static final int SCROLL_ATTRIB_VT_SLIDE_OK =		    0x80000;
    public static final int SCROLL_ATTRIB_HZ_SLIDE_OK =		    0x40000;
    public static final int SCROLL_VTSCROLLBAR_ENABLE =   	    0x10000; //when sets-up the scrollcontents surface
    public static final int SCROLL_HZSCROLLBAR_ENABLE	    =	    0x20000; //when sets-up the scrollcontents surface
    public static final int SCROLL_TXOFFSET_ENABLE  = 	    0x0100000;
    //when sets-up the scrollcontents surface
    public static final int SCROLL_FLING_DISABLE  = 	    0x0200000;
    //when sets-up the scrollcontents surface
    public static final int SCROLL_COMMON_OFFSETS  = 	    0x0400000;
    //x and y offsets before adjusting
    public static final int SCROLL_PROPORTIONAL_OFFSET  = 	    0x0800000;
    //x and y offsets will be adjusted and enumerated by the proportional (xsize and ysize) of the scrollview
    public static final int SCROLL_AUTOSIZE_CONTENT_VT   = 	    0x1000000;
    //when sets-up the scrollcontents surface
    public static final int SCROLL_AUTOSIZE_CONTENT_HZ   = 	    0x2000000;
    //when sets-up the scrollcontents surface
    public static final int SCROLL_ENABLEPAGING = 0x4000000;
    /**
     * SCROLL_HEADER_SURF_ID equals SCROLL_AUTOSIZE_CONTENT_VT (0x1000000), and AUTOSIZE_CONTENT_HZ
     * and ENABLEPAGING equal the attribute numbers 2 and 4 shifted to bit 24, so these share bits
     * with the attribute codes.
     */
    public static final int SCROLL_HEADER_SURF_ID =	   0x1000000;
    /**
     * 0x80000000 is the int sign bit, so any value carrying it is negative; test it with & rather
     * than a greater-than-zero check.
     */
    public static final int SCROLL_HEADER_SURF =	   0x80000000;

    //* streambuffers */
    public static final int STREAM_CTX_LOCAL	    = 0x0;
    /**
     * Stream contexts 0 to 4 are counting values.
     */
    public static final int STREAM_CTX_REMOTE   = 0x1;
    public static final int STREAM_CTX_MULTICAST = 0x2;
    public static final int	 STREAM_CTX_MJPG = 0x3;
    public static final int	 STREAM_CTX_RTSP = 0x4;

    public static final int STREAM_VIDEOACTIVE	= 0x20000;
    public static final int STREAM_FULLSCREENMODE = 0x10000;
    /**
     * Stream ids 0 to 7 each name one stream and are not declared in numeric order; ANY is 8, one
     * above the highest specific id. The VIDEOACTIVE and FULLSCREENMODE bits above them start at
     * 0x10000.
     */
    public static final int STREAM_ID_DEFAULT	= 0x1;
    public static final int STREAM_ID_VOICE	= 0x0;
    public static final int STREAM_ID_MUSIC	= 0x2;
    public static final int STREAM_ID_MEDIA	= 0x5;
    public static final int STREAM_ID_ASSISTANT	= 0x3; //VOICE_CALL
    public static final int STREAM_ID_AUX   	= 0x4; //INTERCOM
    public static final int STREAM_ID_IMX6_OUT1   	= 0x6;
    public static final int STREAM_ID_IMX6_OUT2   	= 0x7;
    public static final int STREAM_ID_ANY	= 0x8;


    /* touch handler types */

    public static final int TSCLIENT_TOUCH_UP	= 0x0;
    /**
     * The touch types 0 to 2 are counting values.
     */
    public static final int TSCLIENT_TOUCH_DOWN   = 0x1;
    public static final int TSCLIENT_TOUCH_CANCEL   = 0x2;


    /* initial connect in caps */
    public static final int TSCLIENT_CAPS_HASDRAWABLESURF = 0x00000001;
    /**
     * The capability bits are not declared in numeric order; checking them one by one, the 32
     * names here take each of the 32 bits exactly once.
     */
    public static final int TSCLIENT_CAPS_CANROTATESURF   = 0x00000002;
    public static final int TSCLIENT_CAPS_ENC_GRADIENT_FIXEDDY = 0x0000004;
    public static final int TSCLIENT_CAPS_TEXT_LIMITSIZE = 0x00000008;
    public static final int TSCLIENT_CAPS_RTSP_JPEG     = 0x00000010;
    public static final int TSCLIENT_CAPS_RTSP_H264     = 0x00000020;
    public static final int TSCLIENT_CAPS_JPEG180	= 0x00000040;
    public static final int TSCLIENT_CAPS_HLFONT	= 0x00000080;
    public static final int TSCLIENT_CAPS_TS7CLASS	= 0x00000100;
    public static final int TSCLIENT_CAPS_DOWNLOAD	= 0x00000200;
    public static final int TSCLIENT_CAPS_GO_LOGIN_PAGE	= 0x00000400;
    public static final int TSCLIENT_CAPS_LOCALFONT = 0x00000800;
    public static final int TSCLIENT_CAPS_H264_IMAGELOCAL = 0x00002000;
    public static final int TSCLIENT_CAPS_CAMERA	= 0x00001000;
    public static final int TSCLIENT_CAPS_RESOURCE_STORE = 0x00004000;
    public static final int TSCLIENT_CAPS_ANIMATE_DELAY = 0x00020000;
    public static final int TSCLIENT_CAPS_TRANSFORM = 0x00010000;
    public static final int TSCLIENT_CAPS_ECF_1	= 0x00080000;
    public static final int TSCLIENT_CAPS_ECF_2	= 0x00100000;
    public static final int TSCLIENT_CAPS_QOS_1	= 0x01000000;
    public static final int TSCLIENT_CAPS_INTERCOM_1= 0x00008000;
    public static final int TSCLIENT_CAPS_RINGER    = 0x00800000;
    public static final int TSCLIENT_CAPS_COLORBOX      = 0x00400000;
    public static final int TSCLIENT_CAPS_BORDERBOX     = 0x00040000;
    public static final int TSCLIENT_CAPS_CROP    	= 0x10000000;
    public static final int TSCLIENT_CAPS_UPLOAD        = 0x20000000;
    public static final int TSCLIENT_CAPS_CONTROLS_2	= 0x02000000;
    public static final int TSCLIENT_CAPS_AUDIO_FX  	= 0x00200000;
    public static final int TSCLIENT_CAPS_FREETYPE_TEXT = 0x04000000;
    public static final int TSCLIENT_CAPS_LIST_HEADERS  = 0x08000000;
    public static final int TSCLIENT_CAPS_INT_FONT_SIZE = 0x40000000;
    /**
     * EXT2_CAPS holds the sign bit, so a caps word with it set is negative as an int; with it,
     * this word has no free bit left.
     */
    public static final int TSCLIENT_CAPS_EXT2_CAPS 	= 0x80000000;

    /* initial connect caps extended */
    public static final int TSCLIENT_EXT_CAPS_RESERVED	    = 0x00000001;
    /**
     * The extended capability bits are not declared in numeric order; of the bits up to
     * 0x10000000, only 0x400 is unassigned in this word, and nothing is assigned above 0x10000000.
     */
    public static final int TSCLIENT_EXT_CAPS_SWIPE	    = 0x00000002;
    public static final int TSCLIENT_EXT_CAPS_TEXT_ATLAS    = 0x00000004;
    public static final int TSCLIENT_EXT_CAPS_PANEL_1	    = 0x00000008;
    public static final int TSCLIENT_EXT_CAPS_LIST_HEADERS    = 0x00000010;
    public static final int TSCLIENT_EXT_CAPS_HITTEST_FIX	    = 0x00000020;
    public static final int TSCLIENT_EXT_CAPS_CONTROLS_3	    = 0x00000040;
    public static final int TSCLIENT_EXT_CAPS_ARC	    = 0x00000080;
    public static final int TSCLIENT_EXT_CAPS_SCROLL_STACK    = 0x00000100;
    public static final int TSCLIENT_EXT_CAPS_LOCAL_IFCONFIG	    = 0x00000200;
    public static final int TSCLIENT_EXT_CAPS_4MP_DECODE	    = 0x00002000;
    public static final int TSCLIENT_EXT_CAPS_CONTROLS_4	    = 0x00000800;
    public static final int TSCLIENT_EXT_CAPS_CONTROLS_5	    = 0x00001000;
    public static final int TSCLIENT_EXT_CAPS_IVS		    = 0x00010000;
    public static final int TSCLIENT_EXT_CAPS_IMGSTORE_COLOR    = 0x00040000;
    public static final int TSCLIENT_EXT_CAPS_TEXT_MARQUEE	    = 0x00020000;
    public static final int TSCLIENT_EXT_CAPS_CONTROLS_6	    = 0x00200000;
    /**
     * VIDEO_STATS is written as 0x4000, which is bit 14 like the zero-padded values around it.
     */
    public static final int TSCLIENT_EXT_CAPS_VIDEO_STATS = 0x4000;
    public static final int TSCLIENT_EXT_CAPS_SENSORY	    = 0x00008000;
    public static final int TSCLIENT_EXT_CAPS_ANIM_BACGKROUND_1	= 0x00400000;

    public static final int TSCLIENT_EXT_CAPS_MEDIA_PLAYBACK = 0x00800000;

    public static final int TSCLIENT_EXT_CAPS_CONTROLS_7= 0x08000000;
    public static final int TSCLIENT_EXT_CAPS_HW_STRING = 0x04000000;
    public static final int TSCLIENT_EXT_CAPS_EDIT_TEXT =   0x00100000; //slider as text
    public static final int TSCLIENT_EXT_CAPS_TEX_COORDS =   0x02000000;
    public static final int TSCLIENT_EXT_CAPS_PCM_CACHE =   0x10000000;
    public static final int TSCLIENT_EXT_CAPS_AUX_TURN =   0x00080000;
    public static final int TSCLIENT_EXT_CAPS_SECURITY_HASH = 0x01000000;

    /* initial connect caps extended 2 */

    public static final int TSCLIENT_EXT2_CAPS_ARC3			=	0x00008000;
    /**
     * The second extended word assigns bits 0 through 19 except 0x200 and 0x4000, in mixed order,
     * so a new value has to be checked against the whole list.
     */
    public static final int TSCLIENT_EXT2_CAPS_CONTROLS_9		=	0x00000004;
    public static final int TSCLIENT_EXT2_CAPS_CONTROLS_8		=	0x00000002;
    public static final int TSCLIENT_EXT2_CAPS_TRANSFORM2		=	0x00002000;
    public static final int TSCLIENT_EXT2_CAPS_TRANSFORM1		=	0x00001000;
    public static final int TSCLIENT_EXT2_CAPS_UNUSED1		=	0x00010000;
    public static final int TSCLIENT_EXT2_CAPS_UNUSED2		=	0x00020000;
    public static final int TSCLIENT_EXT2_CAPS_UNUSED3		=	0x00040000;
    public static final int TSCLIENT_EXT2_CAPS_VARICON    =   0x00080000;
    public static final int TSCLIENT_EXT2_CAPS_GLSL_1    =   0x00000400;
    public static final int TSCLIENT_EXT2_CAPS_SCREEN_INSETS   =  0x00000800;
    public static final int TSCLIENT_EXT2_CAPS_UNUSED 		=       0x00000001;
    public static final int TSCLIENT_EXT2_CAPS_TURN_VIDEO_TX 	=      0x00000010;
    public static final int TSCLIENT_EXT2_CAPS_TURN_ARRAY 	=      0x00000008;
    public static final int TSCLIENT_EXT2_CAPS_TURN_ATTRIB 	=      0x00000080;
    public static final int TSCLIENT_EXT2_CAPS_TURN_AUDIO 	=      0x00000100;
    public static final int TSCLIENT_EXT2_CAPS_PLANVIEW_2 	=      0x00000040;

    /**
     * GEN_TURN_STREAM takes 0x20, the last of bits 0 to 8 in this word.
     */
    public static final int TSCLIENT_EXT2_CAPS_GEN_TURN_STREAM	=  0x00000020;
}
