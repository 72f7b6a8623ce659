/*
 * Holds a cached resource keyed by a 16-byte MD5 digest, with a type code and a data buffer. The
 * first constructor allocates the buffer at iSize; the second leaves it null.
 */
package com.solbetor.controller;

public class CacheResource
{
    protected byte[] m_pMD5;
    protected byte[] m_pBuffer;
    protected int m_iType;

    public CacheResource(byte[] pMD5, int iType, int iSize)
    {
        m_pMD5 = new byte[16];
        m_pBuffer = null;
        m_iType = 0;

        // Only the first 16 bytes of pMD5 are copied, so a shorter array makes arraycopy throw.
        System.arraycopy(pMD5, 0, m_pMD5, 0, 16);
        m_iType = iType;
        m_pBuffer = new byte[iSize];
    }

    public CacheResource(byte[] pMD5)
    {
        m_pMD5 = new byte[16];
        m_pBuffer = null;
        m_iType = 0;

        System.arraycopy(pMD5, 0, m_pMD5, 0, 16);
    }

    public byte[] Buffer()
    {
        return m_pBuffer;
    }

    public byte[] MD5()
    {
        return m_pMD5;
    }
}
