/*
 * Builds and parses binary messages made of an 8-byte header followed by a payload. The header
 * holds the sender at bytes 0–1, the message ID (the target) at 2–3 and the payload length at 4–7,
 * all little-endian. The put methods append to the end of the payload, grow the array through
 * Reserve and rewrite the header length after every write, so the header always matches what has
 * been appended. The get methods read from m_iReadIndex, which starts at the payload and moves
 * forward with each call, so fields must be read back in the order they were written.
 */
package baseapp.communication;

import java.util.Arrays;

import android.graphics.Color;

import baseapp.geometry.RectI;
import baseapp.graphics.TSClientEngine;
import baseapp.system.ByteHelper;

public class HLMessage 
{
	public static int HEADER_SIZE = 8;	
	protected byte[] data;
	protected int m_iPayloadSize;
	/**
	 * What this holds depends on the constructor: for messages being built it is the payload
	 * capacity (array length minus header); for received buffers it is the whole array or frame
	 * length, which getInt uses as its read limit.
	 */
	protected int m_iBufferSize;
	public int m_iReadIndex;
	
	public HLMessage()
	{
		m_iPayloadSize = 0;
		m_iBufferSize = 0;
	}	
	
	/**
	 * The payload size stays 0 here; only reading is set up, starting right after the header.
	 */
	public HLMessage(byte[] buffer)
	{
		data = buffer;
		m_iReadIndex = HEADER_SIZE;
		m_iBufferSize = buffer.length;
    }
    
    /**
     * For a received frame of iBufferSize bytes, e.g. 20, the payload is 20 − 8 = 12 bytes, and
     * array bytes past iBufferSize are not counted.
     */
    public HLMessage(byte[] buffer, int iBufferSize)
    {
        data = buffer;
        m_iPayloadSize = iBufferSize - HEADER_SIZE;
        m_iReadIndex = HEADER_SIZE;
        m_iBufferSize = iBufferSize;
    }
	
	public HLMessage(byte[] buffer, int iPayloadSize, int iReadIndex)
	{
		data = buffer;
		m_iPayloadSize = iPayloadSize;
		m_iReadIndex = iReadIndex;
		m_iBufferSize= buffer.length;
	}
	
	public static int extractDataSize( byte[] byteArray )
	{
		int iSize = ByteHelper.getIntFromByteArrayLittleEndian( byteArray, 4 );
		
		return iSize;	
	}	
	
	/**
	 * Allocates 128 payload bytes beyond the header and writes a header with length 0; Reserve
	 * enlarges the array later if needed.
	 */
	public HLMessage( short sender, short target )
	{
		m_iBufferSize = 128;
		m_iPayloadSize = 0;
		data = new byte[HEADER_SIZE + m_iBufferSize ];
		ByteHelper.putShort(data, 0, sender );
		ByteHelper.putShort(data, 2, target );
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
    
    public HLMessage( short sender, short target, int iBufferSize )
    {
        m_iBufferSize = iBufferSize;
        m_iPayloadSize = 0;
        data = new byte[HEADER_SIZE + m_iBufferSize ];
        ByteHelper.putShort(data, 0, sender );
        ByteHelper.putShort(data, 2, target );
        ByteHelper.putInteger(data, 4, m_iPayloadSize );
    }    
	
	public void putShort( short value )
	{
		// Each put reserves room first, writes at header plus payload size, then rewrites the
		// length field so the header keeps tracking the payload.
		Reserve( 2 );
		ByteHelper.putShort( data, m_iPayloadSize + HEADER_SIZE, value );
		m_iPayloadSize += 2;
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
	
	public void putInt( int value )
	{		
		Reserve( 4 );
		ByteHelper.putInteger( data, m_iPayloadSize + HEADER_SIZE, value );		
		m_iPayloadSize += 4;		
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
	
	public void putBoolean( boolean value )
	{		
		Reserve( 1 );
		ByteHelper.putBoolean( data, m_iPayloadSize + HEADER_SIZE, value );		
		m_iPayloadSize++;;		
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
	
	public void putString( String value )
	{
		// A null string goes out as length 0 with no bytes, which getString reads back as an empty
		// string.
		if ( value == null )
		{
			putInt( 0 );
			return;
		}		
		
		int iSize;		
		byte[] pData;
		
		if ( ByteHelper.isUnicode( value ) )
		{
			pData = ByteHelper.convertAsUnicode( value );			
			iSize = pData.length;		
			// high bit marks a UTF-16 payload
			iSize |= 0x80000000;			
		}
		else
		{
			pData = value.getBytes();
			iSize = pData.length;			
		}
		
		putInt( iSize );
		putByteArray( pData );
		
		// Pads to a 4-byte boundary: a 5-byte string writes length 5, then 5 bytes, then 3 zero
		// bytes, 12 payload bytes in all, and getString skips the same padding.
		int iSize32 = pData.length % 4;
		if ( iSize32 != 0 )
		{
			byte[] filler = new byte[4 - iSize32];
			putByteArray( filler );
		}	
	}
	public void putShorts( short[] value, int size )
	{
		for ( int i = 0; i < size; i++ )
			putShort( value[i] );
	}
	/**
	 * Copies only the first size elements of value; a size larger than value.length throws.
	 */
	public void putBytes( byte[] value, int size )
	{
		Reserve( size );
		for( int i = 0; i < size; i++ )
			data[HEADER_SIZE + m_iPayloadSize++] = value[i];
		
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
	
	public void putByteArray( byte[] pData )
	{		
		Reserve( pData.length );
		for( int i = 0; i < pData.length; i++ )
		{
			data[HEADER_SIZE + m_iPayloadSize++] = pData[i];
		}
		
		ByteHelper.putInteger(data, 4, m_iPayloadSize );
	}
	
	/**
	 * Grows the buffer, at least to double, so that iBytes more payload bytes fit.
	 */
	private void Reserve( int iBytes )
	{
		int iNeeded = HEADER_SIZE + m_iPayloadSize + iBytes;
		if ( iNeeded > data.length )
		{
			// Example: with the default 128-byte capacity the array is 136 bytes; at payload 134 a
			// putInt needs 146, so the array grows to 272 and m_iBufferSize becomes 264.
			data = Arrays.copyOf( data, Math.max( data.length * 2, iNeeded ) );
			m_iBufferSize = data.length - HEADER_SIZE;
		}
	}
	
	/**
	 * Takes the length from the header rather than from m_iPayloadSize and also stores it into
	 * this message's m_iPayloadSize; the copy holds exactly header plus payload, with its read
	 * index at the payload start.
	 */
	public HLMessage CreateCopy()
	{
		int iDataSize = extractDataSize( data );
		m_iPayloadSize = iDataSize;
		byte[] pData = new byte[HEADER_SIZE + iDataSize];
		System.arraycopy( data, 0, pData, 0, m_iPayloadSize + HEADER_SIZE );				
		return new HLMessage( pData, m_iPayloadSize, HEADER_SIZE );
	}
	
	/**
	 * Reads a little-endian 16-bit value; unlike getInt it does not check the remaining length.
	 */
	public short getShort()
	{
		int b0, b1;
		
		b0 = (data[m_iReadIndex + 0] & 0xFF);
		b1 = (data[m_iReadIndex + 1] & 0xFF);

		short value = (short) (b1 << 8 | b0);
		m_iReadIndex += 2;

		return value;
	}
	
	public int getInt()
	{
		int b0, b1, b2, b3;
		// With fewer than 4 bytes left before m_iBufferSize it returns 0 and leaves the read index
		// unchanged.
		if ( m_iReadIndex + 4 > m_iBufferSize )
			return 0;
		b0 = (data[m_iReadIndex + 0] & 0xFF);
		b1 = (data[m_iReadIndex + 1] & 0xFF);
		b2 = (data[m_iReadIndex + 2] & 0xFF);
		b3 = (data[m_iReadIndex + 3] & 0xFF);
		
		int value = (int) (b3 << 24 | b2 << 16 | b1 << 8 | b0);
		m_iReadIndex += 4;
		
		return value;
	}
	
	public int getIntFromByte()
	{
		int value = (int) ( data[m_iReadIndex] & 0xFF);
		m_iReadIndex += 1;
		
		return value;
	}
	
	public byte getByte()
	{
		byte value = (byte) ( data[m_iReadIndex] & 0xFF);
		m_iReadIndex += 1;
		return value;
	}
	
	/**
	 * Rounds up to a multiple of 4, e.g. 5 becomes 8 and 8 stays 8; the read index is not touched.
	 */
	public int DWORDAlign(int value)
	{
		int offset;
		if ((offset = value % 4) != 0)
		{
			value += 4 - offset;
		}
		return value;
	}
	
	public String getString()
	{
		char[] arrayChars = null;;
		int iSize;
		
		if (m_iReadIndex < 0 || m_iReadIndex > data.length - 4)
			return "";
		
		// A negative top byte means the high bit of the length is set, marking UTF-16 text; adding
		// 0x80 clears that bit in the buffer itself before the length is read.
		if ( data[ m_iReadIndex + 3] < 0 )
		{
			data[ m_iReadIndex + 3] += 0x80;
			iSize = ByteHelper.getIntFromByteArrayLittleEndian( data, m_iReadIndex );
			// Accepted lengths are below 30000 and must fit in the rest of the array; each char is
			// built from two little-endian bytes, so 6 bytes give 3 chars.
			if ( 30000 > iSize && iSize >= 0 && iSize <= data.length - m_iReadIndex - 4 )
			{
				m_iReadIndex += 4;
				arrayChars = new char[iSize / 2];
				for( int i = 0, index = m_iReadIndex; i < arrayChars.length; i++, index += 2 )
				{
					int b1 = ( data[index] & 0xFF );
					int b2 = ( data[index + 1] & 0xFF );
					arrayChars[i] = ((char)(b2 << 8 | b1));
				}
				int iSize32 = iSize % 4;
				if ( iSize32 != 0 )
				{
					iSize += 4 - iSize32;
				}
				m_iReadIndex += iSize;
				return new String( arrayChars );
			}			
		}
		else
		{
			iSize = ByteHelper.getIntFromByteArrayLittleEndian( data, m_iReadIndex );
			if ( iSize < 0 )
				return "";
			// Single-byte text maps each byte to the char of the same value 0–255, then skips the
			// padding in the same way as the UTF-16 branch.
			if ( 30000 >= iSize && iSize <= data.length - m_iReadIndex - 4 )
			{
				arrayChars = new char[iSize];
				m_iReadIndex += 4;
				for( int i = 0, index = m_iReadIndex; index < m_iReadIndex + iSize; i++, index++ )
				{
					arrayChars[i] = ((char)(data[index] & 0xFF ));
				}
				
				int iSize32 = iSize % 4;
				if ( iSize32 != 0 )
				{
					iSize += 4 - iSize32;
				}
				m_iReadIndex += iSize;
				return new String( arrayChars );
			}
			else
			{
				m_iReadIndex += iSize;
			}
		}		
		// Rejected lengths return an empty string.
		return "";
	}
	
	public  short getSenderID()
    {
        return ByteHelper.getShortFromByteArrayAsLittleEndian(data, 0);    }
	
	public  short getMessageID()
	{
		return ByteHelper.getShortFromByteArrayAsLittleEndian(data, 2);
	}
	
	/**
	 * Message IDs 20200, 20201 and 20204 are sent with critical flag 1 and all others with 0; only
	 * getLength bytes of the array are passed, so unused capacity is not sent.
	 */
	public boolean Send()
	{
		int iCriticalFlag = 0;
		if (getMessageID() == 20200 ||
			getMessageID() == 20201 ||
			getMessageID() == 20204	)
			iCriticalFlag = 1;
		
		return TSClientEngine.Send( this.asByteArray(), 0, getLength(), iCriticalFlag );
	}
	
	public byte[] asByteArray()
	{
		return data;
	}
	
	public int getLength()
	{
		return m_iPayloadSize + HEADER_SIZE;
	}
	
	public int getReadPosition()
	{
		return m_iReadIndex;
	}
	
	/**
	 * Copies size bytes into buff, then advances past them rounded up to a multiple of 4, e.g. 6
	 * bytes move the index by 8.
	 */
	public void getByteArray(byte[] buff, int size)
	{
		System.arraycopy(data, m_iReadIndex, buff, 0, size);
		while ((size % 4) != 0 ){ size++; }
		m_iReadIndex += size;
	}
	
    
    /**
     * Aligns the absolute index; because the header is 8 bytes, this also aligns within the
     * payload.
     */
    public void advanceToDWORDAlign()
    {
        while ((m_iReadIndex % 4) != 0) m_iReadIndex++;
    }    
	
	/**
	 * Reads three bytes in r, g, b order with no padding and returns an opaque colour.
	 */
	public int getColor()
	{
		int r,g,b;
		r = (data[m_iReadIndex++] & 0xFF);
		g = (data[m_iReadIndex++] & 0xFF);
		b = (data[m_iReadIndex++] & 0xFF);
		
		return Color.rgb(r,g,b);
	}
	
	/**
	 * Reads four 32-bit ints in left, top, right, bottom order, each subject to getInt's length
	 * check.
	 */
	public RectI getRect()
	{
		int left = getInt();
		int top = getInt();
		int right = getInt();
		int bottom = getInt();

		return new RectI( left, top, right, bottom);
	}
	
	/**
	 * Same order as getRect, but reads four signed 16-bit little-endian values, 8 bytes in all.
	 */
	public RectI getShortRect()
	{
		short left, top, right, bottom;
		left = (short) ((data[m_iReadIndex] & 0xFF) | (data[m_iReadIndex+1] & 0xFF) << 8);
		top = (short) ((data[m_iReadIndex +2] & 0xFF) | (data[m_iReadIndex+3] & 0xFF) << 8);
		right = (short) ((data[m_iReadIndex +4] & 0xFF) | (data[m_iReadIndex+5] & 0xFF) << 8);
		bottom = (short) ((data[m_iReadIndex +6] & 0xFF) | (data[m_iReadIndex+7] & 0xFF) << 8);
		
		RectI pRect = new RectI(left, top, right, bottom);
		m_iReadIndex += 8;
		return pRect;
	}
	
	/**
	 * Moves the read index without any bounds check.
	 */
	public void SkipBytes( int sz )
	{
		m_iReadIndex += sz;
	}
	
}
