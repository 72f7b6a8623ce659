/*
 * Holds one cached resource keyed by a 16-byte MD5 digest, along with a type and a data buffer.
 */
package baseapp.controller;

public class CacheResource {	
	protected byte[] m_pMD5;
	protected byte[] m_pBuffer;
	protected int m_iType;
	protected int m_iDataSize;
	
	// constructor
	public CacheResource( byte[] pMD5, int iType, int iSize )
	{
		m_pBuffer = null;
		m_iType = 0;
		m_iDataSize = 0;
		
		// Copies the first 16 bytes of pMD5, so a shorter array throws.
		m_pMD5 = new byte[16];
		System.arraycopy( pMD5, 0, m_pMD5, 0, 16 );		
		m_iType = iType;
		m_iDataSize = iSize;
		// Allocates an empty buffer that callers fill through Buffer().
		m_pBuffer = new byte[m_iDataSize];
    }
	
	/**
	 * Builds a digest-only entry: Buffer() stays null and DataSize() stays 0.
	 */
	public CacheResource( byte[] pMD5 )
	{
		m_pBuffer = null;
		m_iType = 0;
		m_iDataSize = 0;
		m_pMD5 = new byte[16];
		System.arraycopy( pMD5, 0, m_pMD5, 0, 16 );	
	}
	
	public byte[] Buffer()
	{
		return m_pBuffer;
	}
	
	public int DataSize()
	{
		return m_iDataSize;
	}

	public byte[] MD5() {
		return m_pMD5;
	}
}
