/*
 * Describes one stream: its URLs, credentials, payload and transport codes, video format, encoding
 * parameters and optional startup bytes. ReadFrom and WriteTo move every field through an
 * HLMessage in one fixed order, so both must change together and any peer must use the same order.
 * Public getters expose most fields, and package-private setters let code in this package fill a
 * profile field by field.
 */
package baseapp.graphics;

import baseapp.communication.HLMessage;

public class RTSPProfile
{
  protected String m_sURL = null, m_sUserName = null, m_sPassword = null, m_sContentBase = null, m_sControlURL = null;
  /**
   * Holds RTSP_PAYLOAD_UNKNOWN until read from a message or set.
   */
  protected int m_ePayloadType = RTSP.RTSP_PAYLOAD_UNKNOWN;
  protected int m_eTransport = 0;
  protected int m_iVideoFormatTag = 0;
  /**
   * This count is kept apart from the array; WriteTo uses it to decide whether m_pStartupData is
   * sent.
   */
  protected int m_iNStartupData = 0;
  protected byte[] m_pStartupData = null;

  public int m_iResDX = 0;
  public int m_iResDY = 0;
  public int m_iGOV = 0;
  public int m_iFrameRate = 0;
  public int m_iBitrate = 0;

  public RTSPProfile()
  {
  }

  public void ReadFrom(HLMessage Message)
  {
    // Order: five strings, then payload, transport, format tag, width, height, GOV, frame rate and
    // bitrate, then the startup-data count and bytes.
    m_sURL = Message.getString();
    m_sControlURL = Message.getString();
    m_sUserName = Message.getString();
    m_sPassword = Message.getString();
    m_sContentBase = Message.getString();
    m_ePayloadType = Message.getInt();
    m_eTransport = Message.getInt();
    m_iVideoFormatTag = Message.getInt();

    m_iResDX = Message.getInt();
    m_iResDY = Message.getInt();
    m_iGOV = Message.getInt();
    m_iFrameRate = Message.getInt();
    m_iBitrate = Message.getInt();

    m_iNStartupData = Message.getInt();
    // A count of zero or less reads no bytes and leaves m_pStartupData as it was, null for a new
    // profile.
    if (m_iNStartupData > 0)
    {
      m_pStartupData = new byte[m_iNStartupData];
      Message.getByteArray(m_pStartupData, m_iNStartupData);
    }
  }

  public void WriteTo(HLMessage Message)
  {
    Message.putString(m_sURL);
    Message.putString(m_sControlURL);
    Message.putString(m_sUserName);
    Message.putString(m_sPassword);
    Message.putString(m_sContentBase);
    Message.putInt(m_ePayloadType);
    Message.putInt(m_eTransport);
    Message.putInt(m_iVideoFormatTag);
    Message.putInt(m_iResDX);
    Message.putInt(m_iResDY);
    Message.putInt(m_iGOV);
    Message.putInt(m_iFrameRate);
    Message.putInt(m_iBitrate);

    Message.putInt(m_iNStartupData);
    // The bytes follow only for a positive count, as in ReadFrom; m_pStartupData must then be
    // non-null.
    if (m_iNStartupData > 0)
      Message.putByteArray(m_pStartupData);
  }


  public int      Bitrate()                { return m_iBitrate; }
  public String    ControlURL()             { return m_sControlURL; }
  public int      NStartupData()           { return m_iNStartupData; }
  public String    Password()               { return m_sPassword; }
  public int      PayloadType()           { return m_ePayloadType; }
  public byte[]    StartupData()            { return m_pStartupData; }
  public int      Transport()             { return m_eTransport; }
  public String    URI()                    { return m_sURL; }
  public String    UserName()               { return m_sUserName; }
  public int      VideoFormatTag()        { return m_iVideoFormatTag; }

  void Bitrate(int b) { m_iBitrate = b; }
  void ContentBase(String pC) { m_sContentBase = pC; }
  void ControlURL(String pU) { m_sControlURL = pU; }
  void FrameRate(int f) { m_iFrameRate = f; }
  void GOV(int g) { m_iGOV = g; }
  void PayloadType(int e) { m_ePayloadType = e; }
  void ResDX(int d) { m_iResDX = d; }
  void ResDY(int d) { m_iResDY = d; }

  void TransportType(int e) { m_eTransport = e; }
  void URL(String pU) { m_sURL = pU; }
  void VideoFormatTag(int i) { m_iVideoFormatTag = i; }
};
