/*
 * Holds one media stream description (URLs, credentials, codec and video parameters, optional
 * startup bytes) and serialises it to and from an HLMessage. WriteTo and ReadFrom use one fixed
 * field order, so a profile written on one side reads back field for field; any change to one must
 * be mirrored in the other. RTSPServer uses the package-private setters to build profiles locally.
 */
package com.solbetor.graphics;

import com.solbetor.communication.HLMessage;

public class RTSPProfile 
{
	protected String  		m_sURL;  // the url to request on
	protected String		m_sUserName;
	protected String		m_sPassword;
	protected String		m_sContentBase;
	protected String		m_sControlURL;  // url for setup

	protected int			m_ePayloadType;  // RTP video payload
	protected int			m_eTransport;
	protected int			m_iVideoFormatTag;

	/**
	 * Byte count for m_pStartupData; at 0 no startup bytes are written, and ReadFrom reads none.
	 */
	protected int 			m_iNStartupData;
	protected byte[]		m_pStartupData;

	//for profile description
	public int 				m_iResDX;
	public int 				m_iResDY;
	public int 				m_iGOV;
	public int 				m_iFrameRate;
	public int				m_iBitrate;

	public RTSPProfile()
	{
		m_sURL 			= null;
		m_sUserName 	= null;
		m_sPassword		= null; 
		m_sContentBase  = null;
		m_sControlURL	= null;

		m_ePayloadType  = 0;
		m_eTransport	= 0;
		m_iVideoFormatTag = 0;

		m_iNStartupData = 0; 
		m_pStartupData = null;

		m_iResDX	= 0;
		m_iResDY	= 0;
		m_iGOV		= 0;
		m_iFrameRate = 0;
		m_iBitrate = 0;
	}

	void	URL(String sURL)
	{ 
		m_sURL = sURL;
	}

	void	ContentBase(String sContentBase)
	{
		m_sContentBase = sContentBase;
	}

	void	ControlURL(String sControlURL)
	{
		m_sControlURL = sControlURL;
	}

	void PayloadType(int ePayloadType)
	{
		m_ePayloadType = ePayloadType;
	}

	void TransportType(int eTransport)
	{
		m_eTransport = eTransport;
	}

	void VideoFormatTag(int iTag) 
	{
		m_iVideoFormatTag = iTag;
	}

	void ResDX(int iResDX)
	{
		m_iResDX = iResDX;
	}

	void ResDY(int iResDY)
	{
		m_iResDY = iResDY;
	}

	void GOV(int iGOV)
	{
		m_iGOV = iGOV;
	}

	void FrameRate(int iFrameRate)
	{
		m_iFrameRate = iFrameRate;
	}

	void Bitrate(int iBitrate)
	{
		m_iBitrate = iBitrate;
	}

	/**
	 * Reads five strings, then eight ints, then the startup byte count; only when that count is
	 * positive does it read that many bytes into a fresh array.
	 */
	public void ReadFrom(HLMessage hlm)
	{
		m_sURL = hlm.getString();
		m_sControlURL = hlm.getString();

		m_sUserName		= hlm.getString();
		m_sPassword		= hlm.getString(); 
		m_sContentBase  = hlm.getString();
		m_ePayloadType = hlm.getInt();
		m_eTransport = hlm.getInt();
		m_iVideoFormatTag = hlm.getInt();
		m_iResDX = hlm.getInt();
		m_iResDY = hlm.getInt();
		m_iGOV = hlm.getInt();
		m_iFrameRate = hlm.getInt();
		m_iBitrate = hlm.getInt();

		m_iNStartupData = hlm.getInt(); 
		if ( m_iNStartupData > 0 )
		{
			m_pStartupData = new byte[m_iNStartupData];
			hlm.getByteArray(m_pStartupData,m_iNStartupData);
		}
	}

	/**
	 * Writes in exactly ReadFrom's order, and writes the byte array only for a positive count,
	 * matching the reader's condition.
	 */
	public void  WriteTo(HLMessage hlm)
	{
		hlm.putString(m_sURL);
		hlm.putString(m_sControlURL);
		hlm.putString(m_sUserName);
		hlm.putString(m_sPassword);
		hlm.putString(m_sContentBase);
		hlm.putInt(m_ePayloadType);
		hlm.putInt(m_eTransport);
		hlm.putInt(m_iVideoFormatTag);
		hlm.putInt(m_iResDX);
		hlm.putInt(m_iResDY);
		hlm.putInt(m_iGOV);
		hlm.putInt(m_iFrameRate);
		hlm.putInt(m_iBitrate);
		hlm.putInt(m_iNStartupData);
		if ( m_iNStartupData > 0 )
			hlm.putByteArray(m_pStartupData);
	}

	public 	String	URI()
	{
		return m_sURL;
	}

	public String 	ControlURL()
	{
		return m_sControlURL;
	}

	public String UserName()
	{
		return m_sUserName;
	}

	public String Password()
	{
		return m_sPassword;
	}

	public int 		  Transport() 
	{
		return m_eTransport;
	}
	public int    PayloadType()
	{
		return m_ePayloadType;
	}

	public int VideoFormatTag()
	{
		return m_iVideoFormatTag;
	}

	public int		Bitrate()
	{
		return m_iBitrate; 
	}

	public int    NStartupData()
	{
		return m_iNStartupData; 
	}
	public byte[]   StartupData()
	{
		return m_pStartupData;
	}
}
