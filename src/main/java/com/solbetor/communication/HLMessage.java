/*
 * Builds and parses the binary messages exchanged with the client engine. Each message is an
 * 8-byte header followed by the payload: a sender id at offset 0, a message id at offset 2 and the
 * payload length at offset 4. Writers append at the header size plus the payload size and rewrite
 * the length field after every put, so the header always matches what has been written. Readers
 * consume from m_iReadIndex, which starts past the header, in the same order the fields were
 * written. Strings and byte arrays are padded to 4-byte boundaries on both the write and the read
 * side.
 */
package com.solbetor.communication;

import android.graphics.Color;

import com.solbetor.geometry.RectI;
import com.solbetor.system.ByteHelper;

public class HLMessage{
	 /**
	  * Header byte count; payload offsets and every length from getLength include it.
	  */
	 public static int HEADER_SIZE = 8; 

	/**
	 * Next byte to read; every get method advances it by the bytes it consumed.
	 */
	public int   m_iReadIndex;
	
	/**
	 * Bytes written after the header, and also the write cursor, since puts store at HEADER_SIZE
	 * plus this value.
	 */
	protected int   m_iPayloadSize;
	//  m_iBufferSize is the total size of the buffer, 
	// independently if the message is bigger than the packet expected size
	protected int	m_iBufferSize;
	
	protected byte[] data;
	
			
	public HLMessage()
	{
		m_iPayloadSize = 0;
		m_iBufferSize = 0;
		
	}
	
	/**
	 * Wraps a received array for reading; the payload size stays 0, so getLength returns only the
	 * header size here.
	 */
	public HLMessage(byte[] pData)
	{   data = pData;
		m_iReadIndex  = HEADER_SIZE;
		m_iBufferSize = data.length ;
	}

	/**
	 * iBufferSize counts header and payload, e.g. 20 gives a 12-byte payload; getInt will not read
	 * past it.
	 */
	public HLMessage(byte[] pData, int iBufferSize)
	{   data = pData;
		m_iPayloadSize = iBufferSize - HEADER_SIZE ;
		m_iReadIndex = HEADER_SIZE;
		m_iBufferSize = iBufferSize ;
	}
	
	/**
	 * Reading starts at iCmdSize instead of the header end, and iHintSize is taken as the payload
	 * size.
	 */
	public HLMessage(byte[] pData, int iHintSize, int iCmdSize) 
	{   data = pData;
		m_iPayloadSize = iHintSize ;
		m_iReadIndex  = iCmdSize;
		m_iBufferSize = data.length ;
	}
		
	/**
	 * Allocates a 128-byte payload area plus the header; puts never enlarge data, so writing more
	 * than that throws ArrayIndexOutOfBoundsException.
	 */
	public HLMessage(short sender_id, short message_id)
	{
		m_iBufferSize = 128;
		m_iPayloadSize = 0 ;
		data = new byte[m_iBufferSize + HEADER_SIZE];
		
		ByteHelper.putShort(  data, 0, sender_id);
		ByteHelper.putShort(  data, 2, message_id);
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
	
	public HLMessage(short sender_id, short message_id, int dataSize)
	{
		m_iBufferSize  = dataSize;
		m_iPayloadSize = 0 ;
		data = new byte[m_iBufferSize + HEADER_SIZE];
		
		ByteHelper.putShort(  data, 0, sender_id);
		ByteHelper.putShort(  data, 2, message_id);
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
	
	
	/**
	 * Takes the payload size from the header bytes rather than the field, stores it in this
	 * message's own field too, and copies exactly header plus payload.
	 */
	public HLMessage CreateCopy()
	{
	    m_iPayloadSize = HLMessage.extractDataSize(data);
		byte[] pDataCopy = new byte[m_iPayloadSize + HEADER_SIZE];
	    
		System.arraycopy(data, 0, pDataCopy, 0, m_iPayloadSize + HEADER_SIZE) ;
		
		return new HLMessage(pDataCopy, m_iPayloadSize, HEADER_SIZE);
	}
	
	public void putShort(short v)
	{
		ByteHelper.putShort(data, m_iPayloadSize + HEADER_SIZE, v);
		m_iPayloadSize += 2 ;
		ByteHelper.putInteger(data, 4, m_iPayloadSize);
	}
	
	public void putInt(int v)
	{
		ByteHelper.putInteger(data, m_iPayloadSize + HEADER_SIZE, v);
		m_iPayloadSize += 4 ;
		ByteHelper.putInteger(data, 4, m_iPayloadSize);
	}
	
	public void putBoolean(boolean val)
	{
		ByteHelper.putBoolean(data , m_iPayloadSize + HEADER_SIZE, val);
		m_iPayloadSize +=1;
		ByteHelper.putInteger(data, 4, m_iPayloadSize);
	} 
	
	/**
	 * Writes a 4-byte length, then the bytes, then zero padding to a 4-byte boundary; a null
	 * string becomes a zero length with no bytes.
	 */
	public void putString(String v)
	{
		if(v == null)
		{
			putInt(0);
			return;
		}
		
		byte[] bytes;
		int nDataLen;
		
		if(ByteHelper.isUnicode(v))
		{
			bytes = ByteHelper.convertAsUnicode(v);
			// The top bit of the length marks the Unicode form, and getString checks for it.
			nDataLen = bytes.length | 0x80000000;
			
		}
		else
		{
		  bytes = v.getBytes();
		  nDataLen = bytes.length;	
		}
			
		putInt(nDataLen);
		
		// Always pad the data in advance, put extra zeros if needed
		putByteArray(bytes);
		
		// Example: "abc" gives length 3, three bytes and one zero byte, so the payload grows by 8.
		int iReminDWORD = bytes.length % 4;

		if (iReminDWORD != 0)
		{
			// Not DWORD aligned, pad with zeros.
			putByteArray(new byte[4 - iReminDWORD]);
		}

	}
	
	public void putShorts(short[] va, int iSize)
	{
		for(int i = 0 ; i < iSize ; i++)
		{
		 putShort(va[i]);
		}	
	}
	
	/**
	 * Copies only the first iSize elements and adds no padding, unlike putString.
	 */
	public void putBytes(byte va[], int iSize)
	{
		for(int i = 0 ; i < iSize ; i++)
		{
		  data[m_iPayloadSize + HEADER_SIZE] = va[i];
		  m_iPayloadSize += 1 ;
		}
		
		ByteHelper.putInteger(data, 4, m_iPayloadSize);
	}
	
	public void putByteArray(byte [] source)
	{
		for(int i = 0 ; i < source.length ; i++)
		{
		  data[m_iPayloadSize + HEADER_SIZE] = source[i];
		  m_iPayloadSize += 1 ;
		}
		
		ByteHelper.putInteger(data, 4, m_iPayloadSize);
	}
	
	/**
	 * Advances by iSize rounded up to a multiple of 4, matching padded writes; copying 5 bytes
	 * moves the index by 8.
	 */
	public void getByteArray(byte dst[], int iSize ){
		System.arraycopy(data, m_iReadIndex, dst, 0, iSize);
		
	    while(iSize % 4 != 0){ iSize++;}
		
		m_iReadIndex += iSize ;	
	}

	
	public int getInt()
	{
		// The only bounds-checked reader: with fewer than 4 bytes left before m_iBufferSize it
		// returns 0 and leaves the index unchanged.
		if ((m_iReadIndex + 4) > m_iBufferSize)
			return 0;
		
		int ret = (int)(data[m_iReadIndex + 0] & 0xFF);
		ret |= (data[m_iReadIndex + 1] & 0xFF) << 8;
		ret |= (data[m_iReadIndex + 2] & 0xFF) << 16;
		ret |= (data[m_iReadIndex + 3] & 0xFF) << 24;
		
		m_iReadIndex += 4;
		
		return ret;
	}
	
	public byte getByte()
	{
		byte ret = (byte)(data[m_iReadIndex] & 0xFF);
		m_iReadIndex += 1;
		return ret;
	}
	
	public void SkipBytes(int iBytesToSkip)
	{
		m_iReadIndex += iBytesToSkip; 
	}
	
	/**
	 * Rounds up to a multiple of 4: 5 becomes 8, and 8 stays 8.
	 */
	public int DWORDAlign(int iValue)
	{
		int rem = iValue % 4;
		if (rem == 0)
			return iValue;
		else 
			return (iValue + (4 - rem));
	}
			
	public int getIntFromByte()
	{
		int i = data[m_iReadIndex] & 0xFF;
		m_iReadIndex += 1;
		return i;
	}

	public short getShort()
	{
		short ret = (short)(data[m_iReadIndex + 0] & 0xFF);
		ret |= ((data[m_iReadIndex + 1] & 0xFF) << 8);
		
		m_iReadIndex += 2;
		
		return ret;
	}
	
	/**
	 * Three unaligned bytes in red, green, blue order, packed into an opaque color.
	 */
	public int getColor()
	{
		m_iReadIndex += 3;
        
        int r = (short)(data[m_iReadIndex-3] & 0xFF);
        int g = (short)(data[m_iReadIndex-2] & 0xFF);
        int b = (short)(data[m_iReadIndex-1] & 0xFF);
        
        return Color.rgb(r, g, b);
	}
	
	public RectI getRect()
	{
		int l = getInt();
		int t = getInt();
		int r = getInt();
		int b = getInt();
		
		return new RectI(l, t, r, b);
	}
	
	public RectI getShortRect()
	{
		// Four 16-bit little-endian values, left, top, right, bottom, 8 bytes in total.
		short l = (short)((data[m_iReadIndex + 0] & 0xFF) | ((data[m_iReadIndex + 1] & 0xFF) << 8));
		short t = (short)((data[m_iReadIndex + 2] & 0xFF) | ((data[m_iReadIndex + 3] & 0xFF) << 8));
		short r = (short)((data[m_iReadIndex + 4] & 0xFF) | ((data[m_iReadIndex + 5] & 0xFF) << 8));
		short b = (short)((data[m_iReadIndex + 6] & 0xFF) | ((data[m_iReadIndex + 7] & 0xFF) << 8));
		
		RectI ret = new RectI(l, t, r, b);
		
		m_iReadIndex += 8;
		
		return ret;
	}
	
	public int getReadPosition()
	{
		return m_iReadIndex;
	}
	
	public byte[] asByteArray()
	{
		return data;
	}
	
	/**
	 * Header plus written payload; the send path uses it as the byte count, so unused capacity is
	 * not sent.
	 */
	public int getLength()
	{
		return m_iPayloadSize + HEADER_SIZE;
	}
	
	public short getSenderID()
	{
		return ByteHelper.getShortFromByteArrayAsLittleEndian(data, 0);
	}
	
	public short getMessageID()
	{
		return ByteHelper.getShortFromByteArrayAsLittleEndian(data, 2);
	}
	
	public static int extractDataSize(byte[] data)
	{   
		return ByteHelper.getIntFromByteArrayLittleEndian(data, 4);
	} 
	
	
	public void advanceToDWORDAlign()
	{
		while((m_iReadIndex % 4) != 0)
			m_iReadIndex ++;
	}
	
	
	/**
	 * Returns an empty string when fewer than 4 bytes remain for the length.
	 */
	public String getString()
	{  
		if (m_iReadIndex < 0 || m_iReadIndex + 4 > data.length)
		  return "";
		
		int iReminDWORD = 0;
		StringBuffer strBuff = new StringBuffer();
		
		int len ;
				
		// high bit of the length marks a unicode string
		if(data[m_iReadIndex + 3] < 0){
		  // Clears the Unicode flag bit in the buffer itself, so the length read below sees the
		  // plain byte count.
		  data[m_iReadIndex + 3] += 128;
		  len =ByteHelper.getIntFromByteArrayLittleEndian(data, m_iReadIndex);
		  // Accepts lengths from 0 to 29999 that fit in the remaining data; each byte pair becomes
		  // one char, low byte first, so len 6 yields three chars.
		  if(len >= 0 && 30000 > len && len <= data.length - m_iReadIndex - 4){
		    m_iReadIndex +=4 ;
		    char[] s = new char[len/2]; int idx =0 ;
		    for (int i = m_iReadIndex; idx < s.length; i+= 2)
		    { s[idx] = (char)((data[i] & 0xFF) | ((data[i+1] & 0xFF) << 8));
		      idx++;	
		    }
		    iReminDWORD = (len % 4);
		    iReminDWORD = (iReminDWORD > 0) ? (4 - iReminDWORD) : 0 ;
		    // Skips the bytes plus padding; len 6 advances the index by 8.
		    m_iReadIndex += len + iReminDWORD ;
		    return new String(s); 
		  }
		  else
		    return "";
		}
		else{ // ascii
			len = ByteHelper.getIntFromByteArrayLittleEndian(data, m_iReadIndex);
		    // An ascii length above 30000 skips that many bytes and yields an empty string.
		    if(30000 < len){ m_iReadIndex +=  len;
		    return "";
		    }
		    if(len < 0 || len > data.length - m_iReadIndex - 4){
		      // A negative or overrunning length parks the index at the array end, after which
		      // getInt returns 0.
		      m_iReadIndex = data.length;
		      return "";
		    }
		    int idx =0 ; char[] s = new char[len];
		    m_iReadIndex +=4 ;
		    for (int i = m_iReadIndex; i < m_iReadIndex + len ; ++i)
		      s[idx++] = (char)(data[i] & 0xFF);
		  
		    iReminDWORD = (len % 4);
		    iReminDWORD = (iReminDWORD > 0) ? (4 - iReminDWORD) : 0 ;
		    m_iReadIndex += len + iReminDWORD ;
		    return new String(s); 

		}
	}
	
}
