/*
 * Static helpers that split shorts and ints into bytes in either byte order, read little-endian
 * values back from byte arrays, and write values into a buffer at an offset. The put methods
 * return the offset just past what they wrote, so calls can be chained to build a packet. Strings
 * are encoded with a shared UTF-16LE charset.
 */
package baseapp.system;

import java.nio.charset.Charset;

public class ByteHelper 
{
	public static Charset s_ControllerCharset = Charset.forName("UTF-16LE");
	
	public static byte[] getBigEndian(short sShort)
	{
		return new byte[] { getHighByte(sShort), getLowByte(sShort) };
	}

	public static byte[] getLittleEndian(short sShort)
	{
		return new byte[] { getLowByte(sShort), getHighByte(sShort) };
	}

	public static byte[] getBigEndian(int iInt)
	{
		return new byte[] { getHighWordHighByte(iInt),
				    getHighWordLowByte(iInt), getLowWordHighByte(iInt),
				    getLowWordLowByte(iInt) };
	}

	public static byte[] getLittleEndianInt(int iInt)
	{
		return new byte[] { getLowWordLowByte(iInt),
		                    getLowWordHighByte(iInt), getHighWordLowByte(iInt),
				    getHighWordHighByte(iInt) };
	}

	public static int getIntFromByteArrayLittleEndian(byte[] pByte, int iOffset)
	{
		int iValue = 0;
		if (pByte.length >= iOffset + 4) 
		{
			// Bytes are combined from the highest address down, and & 0xFF stops sign extension,
			// so bytes 0x78 0x56 0x34 0x12 give 0x12345678. With fewer than four bytes left the
			// result is 0, which looks the same as a real zero.
			iValue += pByte[iOffset + 3] & 0xFF;
			iValue = iValue << 8;
			iValue += pByte[iOffset + 2] & 0xFF;
			iValue = iValue << 8;
			iValue += pByte[iOffset + 1] & 0xFF;
			iValue = iValue << 8;
			iValue += pByte[iOffset + 0] & 0xFF;
		}
		return iValue;
	}

	public static byte[] getLittleEndianShort(short sInt)
	{
		return new byte[] {getLowWordLowByte(sInt), getLowWordHighByte(sInt) };
	}

	public static short getShortFromByteArrayAsLittleEndian(byte[] pByte, int iOffset)
	{
		short sValue = 0;
		if (pByte.length >= iOffset + 2) 
		{			
			// Same order for two bytes: 0xFF then 0x7F at the offset give 0x7FFF.
			sValue += pByte[iOffset + 1] & 0xFF;
			sValue = (short) (sValue << 8);
			sValue += pByte[iOffset + 0] & 0xFF;
		}
		return sValue;
	}

	public static boolean isUnicode(String szString) 
	{
		for (int i = 0; i < szString.length(); i++) 
		{
			char c = szString.charAt(i);

			// Any character above 127, outside ASCII, returns true.
			if (c < 0 || c > 127) 
			{
				return true;
			}
		}
		return false;
	}

	public static byte[] convertAsUnicode(String szInputStr)
	{
		// The charset field is public and can be reassigned; when it is null, an empty array is
		// returned instead of encoded bytes.
		if (s_ControllerCharset == null)
		{
			return new byte[0];
		}			
		
		return szInputStr.getBytes(s_ControllerCharset);
	}

	public static byte getHighByte(short sValue)
	{
		// The arithmetic shift copies the sign bit, but the cast keeps only the low eight bits, so
		// 0x8001 yields 0x80.
		return (byte) (sValue >> 8);
	}

	public static byte getLowByte(short sValue)       
	{
		return (byte) sValue;
	}

	public static byte getLowWordLowByte(int iValue)     
	{
		return (byte) (iValue & 0xFF);
	}

	public static byte getLowWordHighByte(int iValue) 
	{
		return (byte) ((iValue >> 8) & 0xff);
	}

	public static byte getHighWordHighByte(int iValue) 
	{
		return (byte) ((iValue >> 24) & 0xFF);
	}

	public static byte getHighWordLowByte(int iValue)
	{
		return (byte) ((iValue >> 16) & 0xFF);
	}

	public static int putInteger(byte[] pData, int iOffset, int iValue)
	{
		// The caller has to leave four bytes from iOffset; otherwise the stores throw
		// ArrayIndexOutOfBoundsException.
		byte[] pValue = getLittleEndianInt(iValue);
		pData[iOffset] = pValue[0];
		pData[iOffset + 1] = pValue[1];
		pData[iOffset + 2] = pValue[2];
		pData[iOffset + 3] = pValue[3];
		return iOffset + 4;
	}

	public static int putShort(byte[] pData, int iOffset, short sValue)
	{
		byte[] pValue = getLittleEndianShort(sValue);
		pData[iOffset] = pValue[0];
		pData[iOffset + 1] = pValue[1];		
		return iOffset + 2;
	}

	public static int putBoolean(byte[] pData, int iOffset, boolean bValue)
	{
		pData[iOffset] = (byte) (bValue ? 1 : 0);
		return iOffset + 1;
	}
}
