/*
 * Drives an Android MediaCodec video decoder whose output goes to a SurfaceTexture, with decoders
 * addressed by integer id through static entry points. Create picks a codec from stored
 * preferences and registers the decoder in a fixed table of ten slots; ConfigureVideoDecoder and
 * SetVideoDecoderData find it by id and forward messages. CONFIG_CTX_START reads the stored
 * picture size, parameter sets and surface, so the size, parameter-set and texture messages must
 * come first; decode packets follow. Each decode polls one output buffer and releases it to the
 * surface, onFrameAvailable marks the texture ready, and a later prepare-render message latches
 * it. OnGLContextLost empties both tables.
 */
package variant.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import baseapp.Prefs;

import java.nio.ByteBuffer;

public class  AndroidVideoDecoder implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Message ids shared by Configure, SetData and the static entry points;
     * CONFIG_CTX_PREPARE_RENDER and CONFIG_CTX_DESTROY_TEXTURE are handled in
     * ConfigureVideoDecoder before any decoder lookup.
     */
    protected static final int CONFIG_CTX_PIC_WIDTH = 1;
    protected static final int CONFIG_CTX_PIC_HEIGHT = 2;
    protected static final int CONFIG_CTX_SPS = 3;
    protected static final int CONFIG_CTX_PPS = 4;
    protected static final int CONFIG_CTX_START = 5;
    protected static final int CONFIG_CTX_DECODE = 6;
    protected static final int CONFIG_CTX_TEXTURE_ID = 7;
    protected static final int CONFIG_CTX_PREPARE_RENDER = 8;
    protected static final int CONFIG_CTX_DESTROY_CODEC = 9;
    protected static final int CONFIG_CTX_DESTROY_TEXTURE = 10;
    protected static final int CONFIG_CTX_VPS = 11;

    /**
     * m_lStart is taken when the codec starts; m_lTimeStamp is the last presentation time, in
     * milliseconds since then, given to the codec.
     */
    protected long m_lStart = 0;
    protected long m_lTimeStamp = 0;

    /**
     * Registries of ten slots shared by all decoders; slots are found by linear scan and matched
     * by id, not by index.
     */
    static AndroidVideoDecoder[] g_pDecoders = new AndroidVideoDecoder[10];
    static AndroidDecoderTexture[] g_pTextures = new AndroidDecoderTexture[10];

    /**
     * Codec selector as mapped by MimeType: 2 is H.264, 9 is H.265 and 3 is VP8.
     */
    protected int m_iFormat;

    MediaCodec m_pCodec;
    MediaFormat m_pFormat = null;

    int m_iPicDX = 0;
    int m_iPicDY = 0;

    /**
     * Parameter sets wrap the caller's arrays without copying and are kept until CONFIG_CTX_START
     * builds the codec-specific data.
     */
    ByteBuffer m_pSPS = null;
    ByteBuffer m_pPPS = null;
    ByteBuffer m_pVPS = null;

    AndroidDecoderTexture m_pTexture = null;
    Surface m_pSurface = null;

    protected int m_iID;

    public AndroidVideoDecoder(MediaCodec codec, int format, int id) {
        m_pCodec = codec;
        m_iFormat = format;

        m_iID = id;
    }

    /**
     * Returns 1 on success, 0 for unknown messages, a full texture table or a codec already gone,
     * and -1 when starting fails.
     */
    protected int Configure(int messageID, int value) {

        switch (messageID) {
            case CONFIG_CTX_TEXTURE_ID:
                m_pTexture = CreateTexture(value, m_iID, this);
                if (m_pTexture == null) {
                    return 0;
                }

                // The codec's output surface is built over the texture and this decoder listens
                // for its frames, which is what drives SetImageReady.
                m_pSurface = new Surface(m_pTexture);
                m_pTexture.setOnFrameAvailableListener(this);

                break;

            case CONFIG_CTX_DESTROY_CODEC:
                // The texture stays registered in g_pTextures; only this decoder's references are
                // dropped, and the texture is released separately by CONFIG_CTX_DESTROY_TEXTURE.
                m_pTexture = null;
                m_pSurface = null;
                if (m_pCodec == null) {
                    return 0;
                }

                m_pCodec.stop();
                m_pCodec.release();
                m_pCodec = null;
                break;

            case CONFIG_CTX_PIC_WIDTH:
                m_iPicDX = value;
                break;

            case CONFIG_CTX_PIC_HEIGHT:
                m_iPicDY = value;
                break;

            case CONFIG_CTX_START:
                if (m_pCodec == null) {
                    return -1;
                }

                MediaFormat format = MediaFormat.createVideoFormat(MimeType(m_iFormat),
                        m_iPicDX, m_iPicDY);

                if (format == null) {
                    return -1;
                }

                try {
                    switch (m_iFormat) {
                        // H.264
                        case 2:
                            format.setByteBuffer("csd-0", m_pSPS);
                            format.setByteBuffer("csd-1", m_pPPS);
                            break;

                        // H.265: VPS, SPS and PPS go together into csd-0
                        case 9:
                            // Each duplicate leaves the stored buffer's position untouched; if the
                            // three sets exceed 4096 bytes, put throws and START returns -1.
                            ByteBuffer budat = ByteBuffer.allocate(4096);

                            budat.put(m_pVPS.duplicate());
                            budat.put(m_pSPS.duplicate());
                            budat.put(m_pPPS.duplicate());
                            // flip sets the limit to the bytes written and the position to zero,
                            // so the codec reads exactly the concatenated sets.
                            budat.flip();

                            format.setByteBuffer("csd-0", budat);

                            break;
                    }

                    m_pCodec.configure(format, m_pSurface, null, 0);
                    m_pCodec.start();
                    // Presentation times in SetData are measured from this moment.
                    m_lStart = System.currentTimeMillis();
                } catch (Exception e) {
                    return -1;
                }

                break;

            default:
                return 0;
        }
        return 1;
    }

    /**
     * Same teardown as CONFIG_CTX_DESTROY_CODEC; after the first call the codec is null and later
     * calls return early.
     */
    public void ReleaseAll() {
        m_pTexture = null;
        m_pSurface = null;
        if (m_pCodec == null) {
            return;
        }

        m_pCodec.stop();
        m_pCodec.release();
        m_pCodec = null;
    }

    /**
     * Returns 0 after storing a parameter set or for unknown messages, -2 when storing or decoding
     * throws, and otherwise DequeueFrame's result for a decode packet.
     */
    protected int SetData(int messageID, byte[] data, int size) {
        boolean bNext = true;

        // Output wait in microseconds, as MediaCodec expects; 10 ms unless the packet type changes
        // it.
        int iWait = 10000;

        switch (messageID) {
            case CONFIG_CTX_SPS:
                try {
                    m_pSPS = ByteBuffer.wrap(data);
                    bNext = false;
                } catch (Exception e) {
                    bNext = true;
                }
                break;

            case CONFIG_CTX_PPS:
                try {
                    m_pPPS = ByteBuffer.wrap(data);
                    bNext = false;
                } catch (Exception e) {
                    bNext = true;
                }
                break;

            case CONFIG_CTX_VPS:
                try {
                    m_pVPS = ByteBuffer.wrap(data);
                    bNext = false;
                } catch (Exception e) {
                    bNext = true;
                }
                break;

            case CONFIG_CTX_DECODE:
                int inputBufferIndex = -1;
                try {
                    // Waits up to 100 ms for an input slot; without one the packet is dropped but
                    // output is still polled.
                    inputBufferIndex = m_pCodec.dequeueInputBuffer(100000);

                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = m_pCodec.getInputBuffer(inputBufferIndex);

                        inputBuffer.clear();
                        inputBuffer.put(data);

                        long ms = (System.currentTimeMillis() - m_lStart);

                        // Times grow by at least 10 ms per packet even when packets outrun the
                        // clock: previous 500 with 503 elapsed gives 510, with 520 elapsed gives
                        // 520.
                        m_lTimeStamp = Math.max(m_lTimeStamp + 10, ms);

                        int iFlags = 0;

                        // The low five bits of byte 3 are taken as the H.264 NAL unit type; a
                        // packet shorter than four bytes throws here and the call returns -2.
                        byte cType = (byte) (data[3] & 0x1F);

                        // IDR frame
                        if (cType == 5) {
                            // Keyframes wait up to 100 ms for output, in-stream H.264 parameter
                            // sets 1 ms, other packets 10 ms.
                            iWait = 100000;
                        }
                        // SPS/PPS
                        else if (m_iFormat == 2 && (cType == 7 || cType == 8)) {
                            // For H.264 only, SPS and PPS found in the stream are flagged as
                            // configuration rather than frame data.
                            iFlags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                            iWait = 1000;
                        }

                        // size, not data.length, sets how many bytes the codec reads; the time is
                        // converted from milliseconds to microseconds.
                        m_pCodec.queueInputBuffer(inputBufferIndex, 0, size, m_lTimeStamp * 1000, iFlags);
                        // Cleared so the catch below does not queue a slot that has already been
                        // handed back.
                        inputBufferIndex = -1;
                    } else {
                        System.err.println("WARN: No free input buffers for AndroidVideoDecoder");
                    }

                    // Try getting raw frames
                    return DequeueFrame(iWait);
                } catch (Exception e) {
                    // When filling or queuing failed after a slot was taken, it is returned empty
                    // so the codec does not lose an input buffer.
                    if (inputBufferIndex >= 0) {
                        try {
                            m_pCodec.queueInputBuffer(inputBufferIndex, 0, 0, m_lTimeStamp * 1000, 0);
                        } catch (Exception e2) {
                        }
                    }
                    bNext = true;
                }
                break;

            default:
                return 0;
        }

        if (bNext) {
            return -2;
        } else {
            return 0;
        }
    }

    /**
     * Polls once for a decoded buffer for up to iWait microseconds and releases it with rendering
     * on, sending it to the surface. Returns the buffer index when it held data, otherwise -1,
     * which covers timeouts, status codes and empty buffers, since a fresh BufferInfo has size 0.
     */
    public int DequeueFrame(int iWait) {
        if (m_pCodec == null) {
            return -1;
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int decoderStatus;

        if ((decoderStatus = m_pCodec.dequeueOutputBuffer(info, iWait)) >= 0) {
            if (info.size != 0) {
                m_pCodec.releaseOutputBuffer(decoderStatus, true);
            } else {
                m_pCodec.releaseOutputBuffer(decoderStatus, true);
            }
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            System.err.println("OutputBuffersChanged");
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = m_pCodec.getOutputFormat();

            String format = newFormat.toString();
        }

        if (info.size == 0) {
            return -1;
        } else {
            return decoderStatus;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (m_pTexture != null) {
            m_pTexture.SetImageReady();
        }
    }


    /**
     * Returns null for formats other than 2, 9 and 3, for the "Software" preference, when no codec
     * can be created, or when a positive size is not supported.
     */
    public static AndroidVideoDecoder Create(Context context, int iFormat, int id, int iWidth, int iHeight) {
        int iFreeSlot = -1;

        // Picks the lowest empty slot; if all ten are taken iFreeSlot stays -1, the final store
        // throws, and the catch releases the codec and returns null.
        for (int i = 0; i < 10; i++) {
            if (iFreeSlot == -1 && g_pDecoders[i] == null) {
                iFreeSlot = i;
            }
        }

        Prefs pr = new Prefs();
        pr.Read(context);

        // Check Codec Selection
        String codecName = "";

        switch (iFormat) {
            case 2:
                codecName = pr.m_szH264_Decoder;
                break;
            case 9:
                codecName = "Default";
                break;
            case 3:
                codecName = pr.m_szVP8_Decoder;
                break;
            default:
                return null;
        }

        if (codecName.equals("Software")) {
            return null;
        }

        MediaCodec codec = null;
        String mVideoCodec = MimeType(iFormat);

        // Any creation failure leaves codec null, so the next step tries the preference string as
        // a codec name.
        if (codecName.equals("Default") || codecName.isEmpty()) {
            try {
                codec = MediaCodec.createDecoderByType(mVideoCodec);
            } catch (Exception e) {
            }
        }

        try {
            if (codec == null) {
                codec = MediaCodec.createByCodecName(codecName);
            }

            if (codec == null) {
                return null;
            }

            // The size is checked only when both dimensions are positive; a zero or negative size
            // skips the check.
            if (iWidth > 0 && iHeight > 0) {
                MediaCodecInfo.CodecCapabilities cap = codec.getCodecInfo().getCapabilitiesForType(mVideoCodec);

                MediaCodecInfo.VideoCapabilities vc = cap.getVideoCapabilities();

                if (vc == null) {
                    codec.release();
                    return null;
                }

                if (!vc.isSizeSupported(iWidth, iHeight)) {
                    codec.release();
                    return null;
                }
            }

            String s = codec.getName();

            System.out.println("Created decoder type " + s);
            AndroidVideoDecoder dec = new AndroidVideoDecoder(codec, iFormat, id);
            g_pDecoders[iFreeSlot] = dec;

            return dec;
        } catch (Exception e) {
            if (codec != null) {
                codec.release();
            }
            return null;
        }
    }

    /**
     * Texture ids equal decoder ids, because Configure passes m_iID to CreateTexture as the
     * texture's handle.
     */
    public static int ConfigureVideoDecoder(int id, int messageID, int value) {
        if (messageID == CONFIG_CTX_PREPARE_RENDER) {
            for (int i = 0; i < 10; i++) {
                if (g_pTextures[i] != null && g_pTextures[i].ID() == id) {
                    return g_pTextures[i].PrepareRender(value);
                }
            }
            return 0;
        } else if (messageID == CONFIG_CTX_DESTROY_TEXTURE) {
            for (int i = 0; i < 10; i++) {
                if (g_pTextures[i] != null && g_pTextures[i].ID() == id) {
                    System.err.println("Deleting Texture id=" + id);
                    g_pTextures[i].release();
                    g_pTextures[i] = null;
                    return 0;
                }
            }
            return 0;
        }

        AndroidVideoDecoder decoder = GetDecoder(id);
        if (decoder == null) {
            return 0;
        }

        int iReturn = decoder.Configure(messageID, value);
        // Only negative results (START failures) return early; a destroy whose codec was already
        // gone returns 0 and still clears the slot below.
        if (iReturn < 0) {
            return iReturn;
        }

        // The decoder leaves its slot here, while its texture stays until
        // CONFIG_CTX_DESTROY_TEXTURE.
        if (messageID == CONFIG_CTX_DESTROY_CODEC) {
            for (int i = 0; i < 10; i++) {
                if (g_pDecoders[i] != null && g_pDecoders[i].ID() == id) {
                    System.err.println("Deleting Decoder id=" + id);
                    g_pDecoders[i] = null;
                    return 0;
                }
            }
        }

        return iReturn;
    }

    public static int SetVideoDecoderData(int id, int messageID, byte[] data, int len) {
        AndroidVideoDecoder decoder = GetDecoder(id);
        if (decoder == null) {
            return 0;
        } else {
            return decoder.SetData(messageID, data, len);
        }
    }

    protected static AndroidVideoDecoder GetDecoder(int id) {
        for (int i = 0; i < 10; i++) {
            if (g_pDecoders[i] != null && g_pDecoders[i].ID() == id) {
                return g_pDecoders[i];
            }
        }
        return null;
    }

    /**
     * Registers the texture in the first empty slot; returns null when all ten are used, which
     * Configure reports as 0.
     */
    protected static AndroidDecoderTexture CreateTexture(int handle, int id, AndroidVideoDecoder dec) {
        for (int i = 0; i < 10; i++) {
            if (g_pTextures[i] == null) {
                AndroidDecoderTexture texture = new AndroidDecoderTexture(handle, id, dec);
                g_pTextures[i] = texture;
                return texture;
            }
        }
        return null;
    }

    /**
     * Unlike a codec destroy, this also releases every registered texture, and each decoder drops
     * its codec.
     */
    public static void OnGLContextLost() {
        for (int i = 0; i < 10; i++) {
            if (g_pDecoders[i] != null) {
                g_pDecoders[i].ReleaseAll();
                g_pDecoders[i] = null;
            }

            if (g_pTextures[i] != null) {
                System.err.println("Deleting Texture id=" + g_pTextures[i].ID());
                g_pTextures[i].release();
                g_pTextures[i] = null;
            }
        }
    }

    /**
     * Create turns away other codec numbers before it calls this.
     */
    public static String MimeType(int iCodec) {
        switch (iCodec) {
            case 2:
                return MediaFormat.MIMETYPE_VIDEO_AVC;

            case 9:
                return MediaFormat.MIMETYPE_VIDEO_HEVC;

            case 3:
                return MediaFormat.MIMETYPE_VIDEO_VP8;

            default:
                return "";
        }
    }


    public int ID() {
        return m_iID;
    }
}
