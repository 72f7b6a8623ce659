/*
 * Wraps a byte array laid out as an 8-byte header followed by the payload. The header holds the
 * sender ID as a short at 0, the message ID as a short at 2 and the payload size as an int at 4,
 * all read back little-endian. Sending constructors allocate the array and write the header. Each
 * put appends at HEADER_SIZE plus the payload size and rewrites the size field, so the header
 * always matches. Receiving constructors wrap existing bytes, and the getters walk m_iReadIndex
 * forward, so fields must be read in the order they were written.
 */
package com.solbetor.communication.messages;

import android.graphics.Color;

import com.solbetor.geometry.RectI;
import com.solbetor.system.ByteHelper;
import com.solbetor.system.WaveFormatEx;

/*
 * message wrapper for communication, something of an adapter over the
 * byte[] underlying this. stores read and write pointers separately
 */
public class HLMessage {

    public static int HEADER_SIZE = 8;

    protected int m_iPayloadSize;       // how much data we are holding
    /**
     * The put methods never check this capacity, so writing past it plus the header throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int m_iBufferSize;        // how much indexed data we can store
    protected byte[] data;              // main content

    // read pointer (just convenience to encapsulate)
    public int m_iReadIndex;

    public HLMessage() {
        m_iPayloadSize = 0;
    }

    /**
     * The size field here stays 0 and is not taken from the header. Reading starts just after the
     * header.
     */
    public HLMessage(byte[] messageContent) {
        data = messageContent;
        m_iReadIndex = HEADER_SIZE;
    }

    public HLMessage(byte[] data, int size, int readIndex) {
        this.data = data;
        m_iPayloadSize = size;
        m_iReadIndex = readIndex;
    }
    
    // used to send messages
    public HLMessage(short senderID, short messageID) {

        m_iBufferSize = 128;
        m_iPayloadSize = 0;

        // build a blank buffer
        data = new byte[m_iBufferSize + HEADER_SIZE];

        // header: sender ID, message ID, payload size
        ByteHelper.putShort(data, 0, senderID);
        ByteHelper.putShort(data, 2, messageID);
        ByteHelper.putInteger(data, 4, m_iPayloadSize);
    }

    public HLMessage(short senderID, short messageID, int buffSize) {

        m_iBufferSize = buffSize;
        m_iPayloadSize = 0;

        data = new byte[m_iBufferSize + HEADER_SIZE];

        ByteHelper.putShort(data, 0, senderID);
        ByteHelper.putShort(data, 2, messageID);
        ByteHelper.putInteger(data, 4, m_iPayloadSize);
    }

    //------------------------------------------------------------
    // CreateCopy - copy this HLMessage
    //------------------------------------------------------------
    public HLMessage CreateCopy() {

        // The size is taken from the header, which also overwrites this message's count. A payload
        // of 12 yields a 20-byte copy, read from index 8.
        m_iPayloadSize = extractDataSize(data);
        byte[] pNewData = new byte[m_iPayloadSize + HEADER_SIZE];
        System.arraycopy(data, 0, pNewData, 0, m_iPayloadSize + HEADER_SIZE);

        HLMessage pNewMSG = new HLMessage(pNewData, m_iPayloadSize, HEADER_SIZE);
        return pNewMSG;
    }

    public void putShort(short s) {
        ByteHelper.putShort(data, m_iPayloadSize + HEADER_SIZE, s);
        m_iPayloadSize += 2;
        ByteHelper.putInteger(data, 4, m_iPayloadSize);
    }

    public void putInt(int i) {
        ByteHelper.putInteger(data, m_iPayloadSize + HEADER_SIZE, i);
        m_iPayloadSize += 4;
        ByteHelper.putInteger(data, 4, m_iPayloadSize);
    }

    /**
     * A null string writes only a zero length word. Otherwise the bytes are written after their
     * length and zero-padded to a multiple of 4: "abcde" gives length 5, five bytes and three
     * zeros, 12 bytes in all.
     */
    public void putString(String msg) {
        if (msg == null)
            putInt(0);
        else {
        	byte[] stringBuffer;
        	int bufferSize;
        	
        	if(ByteHelper.isUnicode(msg)){
        		stringBuffer = ByteHelper.convertAsUnicode(msg);
        		// Setting the top bit of the length flags UTF-16 content, and getString detects it
        		// through the high byte of the little-endian word.
        		bufferSize = stringBuffer.length | 0x80000000;
        	}
        	else {
        		stringBuffer = msg.getBytes();
        		bufferSize = stringBuffer.length;
        	}
        	
            putInt(bufferSize);
            putByteArray(stringBuffer);
            
            int iPadding = stringBuffer.length % 4;
            if (iPadding != 0) {
                byte[] padding = new byte[4 - iPadding];
                putByteArray(padding);
            }
        }
    }

    public void putShorts(short[] array, int iNShorts) {
        for (int i = 0; i < iNShorts; i++) {
            putShort(array[i]);
        }
    }

    /**
     * Unlike putString, this adds no alignment padding. The header is rewritten once, after all
     * the bytes are copied.
     */
    public void putBytes(byte[] array, int iNBytes) {
        for (int i = 0; i < iNBytes; i++) {
            data[m_iPayloadSize + HEADER_SIZE] = array[i];
            m_iPayloadSize++;
        }
        ByteHelper.putInteger(data, 4, m_iPayloadSize);
    }

    public void putByteArray(byte[] array) {
        for (int i = 0; i < array.length; i++) {
            data[m_iPayloadSize + HEADER_SIZE] = array[i];
            m_iPayloadSize++;
        }
        ByteHelper.putInteger(data, 4, m_iPayloadSize); // just to be safe
    }

    /**
     * Copies exactly iLen bytes but advances past the 4-byte padding: iLen 6 moves the read index
     * by 8.
     */
    public void getByteArray(byte[] pTarget, int iLen) {

        System.arraycopy(data, m_iReadIndex, pTarget, 0, iLen);
        while (iLen % 4 != 0) {
            iLen++; // total bytes read
        }

        m_iReadIndex += iLen; // jump to this point
    }

    public int getInt() {
        int iRes = ByteHelper.getIntFromByteArrayLittleEndian(data, m_iReadIndex);
        m_iReadIndex += 4;
        return iRes;
    }

    public byte getByte() {
        // The result is signed, so a stored 0xFF comes back as -1, while getIntFromByte gives 0 to
        // 255.
        byte result = (byte) (data[m_iReadIndex] & 0xFF);
        m_iReadIndex++;
        return result;
    }
    
    public int getIntFromByte() {
        int result = (int) (data[m_iReadIndex] & 0xFF);
        m_iReadIndex++;
        return result;
    }

    public short getShort() {
        short result = ByteHelper.getShortFromByteArrayAsLittleEndian(data, m_iReadIndex);
        m_iReadIndex += 2;
        return result;
    }

    /**
     * Reads three bytes as red, green and blue into an opaque color and moves 3 bytes with no
     * realignment.
     */
    public int getColor() {
        m_iReadIndex += 3;
        return Color.rgb((short) (data[m_iReadIndex - 3] & 0xFF), (short) (data[m_iReadIndex - 2] & 0xFF), (short) (data[m_iReadIndex - 1] & 0xFF));
    }

    /**
     * Reads 16 bytes as x, y, width, height, in that order.
     */
    public RectI getRect() {
        int iX = getInt();
        int iY = getInt();
        int iDX = getInt();
        int iDY = getInt();
        RectI rect = new RectI(iX, iY, iDX, iDY);
        return rect;
    }

    /**
     * Reads 8 bytes, and each short is sign-extended to int.
     */
    public RectI getShortRect() {
        int iX = getShort();
        int iY = getShort();
        int iDX = getShort();
        int iDY = getShort();
        RectI rect = new RectI(iX, iY, iDX, iDY);
        return rect;
    }

    //------------------------------------------------------------
    // getReadPosition
    //------------------------------------------------------------
    public int getReadPosition() {
        return m_iReadIndex;
    }

    //------------------------------------------------------------
    // asByteArray
    //------------------------------------------------------------
    public byte[] asByteArray() {
        // This is the whole backing array, including unused capacity, so only getLength bytes of
        // it are message content.
        return data;
    }

    //------------------------------------------------------------
    // getLength
    //------------------------------------------------------------
    public int getLength() {
        // After putInt and putShort on a new message this is 14.
        return m_iPayloadSize + HEADER_SIZE;
    }

    public short getSenderID() {
        return ByteHelper.getShortFromByteArrayAsLittleEndian(data, 0);
    }

    public short getMessageID() {
        return ByteHelper.getShortFromByteArrayAsLittleEndian(data, 2);
    }

    public static int extractDataSize(byte[] messageData) {
        return ByteHelper.getIntFromByteArrayLittleEndian(messageData, 4);
    }

    //------------------------------------------------------------
    // advanceToDWORDAlign
    //------------------------------------------------------------
    public void advanceToDWORDAlign() {
        // Moves the index to the next multiple of 4, so 10 becomes 12 and 12 stays. The header is
        // 8 bytes, so this also aligns within the payload.
        while (m_iReadIndex % 4 != 0) {
            m_iReadIndex++; // total bytes read
        }
    }

    // -----------------------------------------------------------------------------
    // get(Wave|)Format(Ex)
    //

    public WaveFormatEx getWaveFormat() {

        WaveFormatEx fmt = new WaveFormatEx(this);
        advanceToDWORDAlign();
        return fmt;
    }

    // -----------------------------------------------------------------------------
    // get(W)String(W)
    //

    public String getString() {
		// Lengths of 30000 or more are refused, and an empty string is returned.
		int limitCheck = 30000; // used as check to prevent things from
								      // maybe going unstable if you retrieve a
								      // very large string
		int bufferLength;
		StringBuffer retBuff = new StringBuffer();

		if (this.data[this.m_iReadIndex + 3] < 0) { // must be unicode string
			// Adding 128 clears the flag bit in the array itself, so reading this same string
			// again would treat it as plain bytes.
			data[this.m_iReadIndex + 3] += 128; // removes flag telling that
											            // this is a unicode string

			bufferLength = ByteHelper.getIntFromByteArrayLittleEndian(data,
					this.m_iReadIndex);

			// The length counts bytes, two per UTF-16 unit. If the check fails, the read index is
			// left at the length word.
			if (limitCheck > bufferLength
					&& fitsInBuffer(this.m_iReadIndex + 4, bufferLength + (bufferLength % 2))) {
				this.m_iReadIndex += 4; // read past bufferLength value
				
				// A length of 6 gives three chars, then 6 data bytes plus 2 padding bytes, 12
				// bytes with the length word.
				for(int i = this.m_iReadIndex; i < this.m_iReadIndex + bufferLength; i = i + 2){
					short temp = ByteHelper.getShortFromByteArrayAsLittleEndian(data, i);
					Character ch = new Character((char) temp);
					retBuff.append(ch);
				}
				
				this.m_iReadIndex += bufferLength;
				
				while (bufferLength % 4 != 0){
					bufferLength++;
					this.m_iReadIndex++;
				}
			}
		} // end if it was a unicode string
		else { // was a regular string
			bufferLength = ByteHelper.getIntFromByteArrayLittleEndian(data,
					this.m_iReadIndex);

			if (limitCheck > bufferLength
					&& fitsInBuffer(this.m_iReadIndex + 4, bufferLength)) {
				this.m_iReadIndex += 4; // read past bufferLength value
				
				// Each byte maps to the char of the same value 0 to 255, so multi-byte encodings
				// written by getBytes are not decoded.
				for(int i = this.m_iReadIndex; i < this.m_iReadIndex + bufferLength; i++){
					retBuff.append((char)(data[i] & 0xFF));
				}
				this.m_iReadIndex += bufferLength;
			} // end if
			// go past 4-byte aligned padding
			while (bufferLength % 4 != 0){
				bufferLength++;
				this.m_iReadIndex++;
			}
		} // end else it was a regular string

        return retBuff.toString(); // return a string for normal OR Unicode
    } // end getString

    /**
     * Subtracting rather than adding avoids int overflow: array length 20, offset 12 allows
     * lengths up to 8. Negative values are rejected.
     */
    private boolean fitsInBuffer(int iOffset, int iLen) {
        return iLen >= 0 && iOffset >= 0 && iOffset <= data.length
                && iLen <= data.length - iOffset;
    }
}

/* end class HLMessage */
