/*
 * Keeps up to ten decoders and ten output textures in static tables, found by a caller-supplied id
 * and driven through integer action codes. Create picks a MediaCodec from preferences and
 * registers it. ConfigureVideoDecoder then sets width, height and texture id, SetVideoDecoderData
 * stores SPS and PPS, and START configures the codec to render into the texture's Surface. Each
 * DECODE call queues one access unit and drains at most one output buffer. Frame callbacks mark
 * the texture so that PREPARE_RENDER can latch the image on the GL thread.
 */
package com.solbetor.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.solbetor.Prefs;

import java.nio.ByteBuffer;

public class AndroidVideoDecoder implements SurfaceTexture.OnFrameAvailableListener
{
	// Actions for Configure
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

	/**
	 * Slot index and id are unrelated, so every lookup scans all ten slots and compares ID().
	 */
	static AndroidVideoDecoder g_pDecoders[] = new AndroidVideoDecoder[10];
	static AndroidDecoderTexture g_pTextures[] = new AndroidDecoderTexture[10];
	
	protected int m_iID = 0;
	MediaCodec m_pCodec = null;
	MediaFormat m_pFormat = null;
	int m_iPicDX = 0;
	int m_iPicDY = 0;
	ByteBuffer m_pSPS = null;
	ByteBuffer m_pPPS = null;
	AndroidDecoderTexture m_pTexture = null;
	Surface m_pSurface = null;
	protected long m_lStart = 0;


	public AndroidVideoDecoder(MediaCodec codec, int id)
	{
		m_iID = id;
		m_pCodec = codec;
	}
	
	public int ID()
	{
		return m_iID;
	}

	/**
	 * Returns 1 for a handled action. Returns 0 for an unknown action, when no texture slot is
	 * free, or when the codec was already released. Returns -1 when START cannot configure or
	 * start the codec.
	 */
	protected int Configure(int what, int value)
	{
		if(what == CONFIG_CTX_PIC_WIDTH)
		{
			m_iPicDX = value;
		}
		else if(what == CONFIG_CTX_PIC_HEIGHT)
		{
			m_iPicDY = value;
		}
		else if(what == CONFIG_CTX_START)
		{
			// m_pSurface stays null unless TEXTURE_ID ran before START, and width, height, SPS and
			// PPS must also be set first.
			if(m_pCodec == null)
				return -1;
			
			MediaFormat format = MediaFormat.createVideoFormat
					(MediaFormat.MIMETYPE_VIDEO_AVC, m_iPicDX, m_iPicDY);
			if(format==null)
				return -1;
			
			try
			{
				format.setByteBuffer("csd-0", m_pSPS);
				format.setByteBuffer("csd-1", m_pPPS);
				m_pCodec.configure(format, m_pSurface, null, 0);
				m_pCodec.start();
				// Decode timestamps count from this moment.
				m_lStart = System.currentTimeMillis();
			}
			catch(Exception ex)
			{
				return -1;
			}
		}
		else if(what == CONFIG_CTX_TEXTURE_ID)
		{
			m_pTexture = CreateTexture(value, m_iID);
			if(m_pTexture==null)
				return 0;

			// The codec renders decoded frames into this Surface, and this listener marks the
			// texture ready for each new frame.
			m_pSurface = new Surface(m_pTexture);
			m_pTexture.setOnFrameAvailableListener(this);

		}
		else if(what==CONFIG_CTX_DESTROY_CODEC)
		{
			// The references are dropped before the null check, so a repeated destroy still clears
			// them. The texture stays in g_pTextures until DESTROY_TEXTURE or OnGLContextLost.
			m_pTexture = null;
			m_pSurface = null;
			if(m_pCodec==null)
				return 0;
			m_pCodec.stop();
			m_pCodec.release();
			m_pCodec=null;
		}
		else
			return 0;
		return 1;
	}
	
	/**
	 * SPS and PPS only wrap the array and return 0. DECODE returns the output buffer index when a
	 * non-empty frame was released, and -1 otherwise.
	 */
	protected int SetData(int what, byte[] data, int len)
	{
		int index;
        int ret=0;
        
		if(what==CONFIG_CTX_SPS)
		{
			m_pSPS=ByteBuffer.wrap(data);
		}
		else if(what==CONFIG_CTX_PPS)
		{
			m_pPPS=ByteBuffer.wrap(data);
		}
		else if(what==CONFIG_CTX_DECODE)
		{
			// At least four bytes are needed because the NAL header is read from data[3], just
			// after a four-byte start code.
			if(data==null || len<4 || len>data.length)
				return -1;

	        // Waits up to 100 microseconds for an input buffer. If none is free the frame is
	        // dropped, but output is still drained.
	        index = m_pCodec.dequeueInputBuffer(100);
	        
	        if(index>=0)
	        {
	        	ByteBuffer buffer = m_pCodec.getInputBuffer(index);
	         	
	           	buffer.clear();
	           	
	           	// Example: 40 ms after START gives a stamp of 40000 microseconds.
	           	long stamp = System.currentTimeMillis() - m_lStart;
	           	stamp*=1000; // Convert to microseconds
	           	
	           	if(len > buffer.remaining())
	           	{
	           		System.err.println("WARN: Frame too large for AndroidVideoDecoder input buffer");
	           		// An empty buffer is queued so that the dequeued index goes back to the codec.
	           		m_pCodec.queueInputBuffer (index, 0, 0, stamp, 0);
	           	}
	           	else
	           	{
		           	buffer.put(data, 0, len);
		           	
		           	int flags = 0;
		           	// The low five bits give the NAL type, for example 0x67 & 0x1f = 7. Types 7
		           	// and 8 (SPS, PPS) are flagged as codec config rather than frame data.
		           	byte nal = (byte)(data[3]&0x1f);
		           	if(nal==7||nal==8)
		           		flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
		           	
		           	m_pCodec.queueInputBuffer (index, 0, len, stamp, flags);
	           	}

	        }
	        else
	        {
	        	System.err.println("WARN: No free input buffers for AndroidVideoDecoder");
	        }
	        
	        int out;
	        
	        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo(); 
	        
	    	// Drains only one output buffer per call, waiting up to 10 microseconds.
	    	out = m_pCodec.dequeueOutputBuffer(info, 10);
	    	ret = out;
	    	if(out>=0)
	    	{
	    		if(info.size!=0)
	    		{
		            // Releasing with render set to true sends the frame to the Surface, which
		            // later fires onFrameAvailable.
		            m_pCodec.releaseOutputBuffer(out, true);
	    		}
	    		else
	    		{
		    		// Refresh Surface to texture
		            m_pCodec.releaseOutputBuffer(out, true);
	    		}
	    	}
	    	else if(out==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
	    	{
	    		System.err.println("OutputBuffersChanged");
	    	}
	    	else if(out==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
	    	{
	    		m_pCodec.getOutputFormat().toString();
	    	}

	    	// BufferInfo starts zeroed, so every negative out value also ends here and becomes -1.
	    	if(info.size==0) // ACK undisplayed frames
	    		ret = -1;
		}

		return ret;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st)
	{
		// Only bumps the pending count; the image is latched later in PrepareRender.
		if(m_pTexture!=null)
			m_pTexture.SetImageReady();
	}

	/**
	 * Returns null below API 21, for types other than 2 (H.264) and 3 (VP8), when preferences
	 * choose Software, or when the codec cannot be created or cannot handle the size. With all ten
	 * slots full, did stays -1, the store throws inside the try, and the codec is released.
	 */
	public static AndroidVideoDecoder Create(Context cx, int type, int id, int pic_dx, int pic_dy)
	{
		// Media Codec not supported before API 21
        if(Build.VERSION.SDK_INT < 21)
        	return null;

        int did=-1;
        for(int i=0;i<10 && did==-1;i++)
        {
        	if(g_pDecoders[i]==null)
        		did = i;
        }

		// Preferences are read again on every Create call.
		Prefs pf = new Prefs();
		pf.Read(cx);
		
		String codec_name = "";
		if(type == 2)
			codec_name = pf.m_szH264_Decoder;
		else if(type == 3)
			codec_name = pf.m_szVP8_Decoder;
		else
			return null;

		if(codec_name.equals("Software"))
			return null;
		String name=null;

		MediaCodec dec=null;

		// Default or empty asks the platform for any decoder of the MIME type. Any other value is
		// used as an exact codec name.
		if(codec_name.equals("Default") || codec_name.isEmpty())
		{
			if(type == 2)
			{
				try
				{
					dec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
				}
				catch(Exception ex)
				{
				}
			}
			else if(type == 3)
			{
				try
				{
					dec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_VP8);
				}
				catch(Exception ex)
				{
				}
			}
			else
				return null;
		}

		try
		{
			if(dec==null)
				dec = MediaCodec.createByCodecName(codec_name);
			if(dec==null)
				return null;

			// The size is checked only when both dimensions are positive, so zero skips the
			// capability check.
			if(pic_dx > 0 && pic_dy > 0)
			{
				MediaCodecInfo codecinf = dec.getCodecInfo();
				MediaCodecInfo.CodecCapabilities caps = codecinf.getCapabilitiesForType(
						type == 3 ? MediaFormat.MIMETYPE_VIDEO_VP8 : MediaFormat.MIMETYPE_VIDEO_AVC);
				MediaCodecInfo.VideoCapabilities vcaps = caps.getVideoCapabilities();
				if(vcaps==null)
				{
					dec.release();
					return null;
				}

				if(!vcaps.isSizeSupported(pic_dx, pic_dy))
				{
					dec.release();
					return null;
				}
			}


			name = dec.getName();
			System.out.println("Created decoder type " + name);

			AndroidVideoDecoder set = new AndroidVideoDecoder(dec, id);
			g_pDecoders[did] = set;
		}
		catch(Exception ex)
		{
			if(dec!=null)
				dec.release();
			return null;
		}

		return g_pDecoders[did];
	}

	/**
	 * PREPARE_RENDER and DESTROY_TEXTURE act on the texture table and work even after the decoder
	 * is gone. Every other action goes to the matching decoder's Configure.
	 */
	public static int ConfigureVideoDecoder(int id, int what, int value)
	{
		if(what == CONFIG_CTX_PREPARE_RENDER)
		{
			for(int i=0;i<10;i++)
			if(g_pTextures[i] != null)
			{
				if(g_pTextures[i].ID()==id)
					return g_pTextures[i].PrepareRender(value);
			}
			return 0;
		}
		else if(what == CONFIG_CTX_DESTROY_TEXTURE)
		{
			for(int i=0;i<10;i++)
			if(g_pTextures[i] != null)
			{
				if(g_pTextures[i].ID()==id)
				{
					System.err.println("Deleting Texture id=" + id);
					g_pTextures[i].release();
					g_pTextures[i]=null;
					break;
				}
			}
			return 0;
		}

		AndroidVideoDecoder dec = GetDecoder(id);
		if(dec==null)
			return 0;

		int rc = dec.Configure(what, value);
		if(rc < 0)
			return rc;

		// After destroy the decoder's slot is freed and 0 is returned, also when Configure found
		// the codec already released.
		if(what == CONFIG_CTX_DESTROY_CODEC)
		{
			for(int i=0;i<10;i++)
			{
				if(g_pDecoders[i]!=null)
				{
					if(g_pDecoders[i].ID()==id)
					{
						System.err.println("Deleting Decoder id=" + id);
						g_pDecoders[i] = null;
						return 0;
					}
				}
			}
		}

		return rc;
	}

	public static int SetVideoDecoderData(int id, int what, byte[] data, int len)
	{
		AndroidVideoDecoder dec = GetDecoder(id);
		if(dec==null)
			return 0;
		return dec.SetData(what, data, len);
	}
	
	protected static AndroidVideoDecoder GetDecoder(int id)
	{
		for(int i=0;i<10;i++)
		{
			if(g_pDecoders[i]!=null)
			{
				if(g_pDecoders[i].ID()==id)
					return g_pDecoders[i]; 
			}
		}
		return null;
	}

	/**
	 * Returns null when all ten slots are taken, which Configure reports as 0.
	 */
	protected static AndroidDecoderTexture CreateTexture(int texid, int id)
	{
		for(int i=0;i<10;i++)
		{
			if(g_pTextures[i]==null)
			{
				AndroidDecoderTexture tex = new AndroidDecoderTexture(texid, id);
				g_pTextures[i]=tex;
				return tex;
			}
		}
		return null;
	}

	/**
	 * Releases every texture whatever its owner, while the decoders stay registered.
	 */
	public static void OnGLContextLost()
	{
		for(int i=0;i<10;i++)
		{
			if(g_pTextures[i]!=null)
			{
				System.err.println("Deleting Texture id=" + g_pTextures[i].ID());
				g_pTextures[i].release();
				g_pTextures[i]=null;
			}
		}
	}
}
