package com.solbetor.system;

import baseapp.communication.HLMessage;

/**
 * Holds a PCM audio header sent in messages. The serialised form is 2+2+4+4+2+2+2 = 18 bytes,
 * which matches m_sSize.
 */
public class WaveFormatEx
  {


    static final short m_sEncoding = 1;     // encoding format (1 = PCM)
    static final short m_sSize = 18;        // bytes in sizeof() format structure;

    // @todo figure out how this class works if multiple channels

    public short        m_sFormat = 0;          // encoding format
    public short        m_sChannels = 1;        // # channels
    public int          m_iSamplesPerSec = 0;   // Sample rate
    public int          m_iAvgBytesPerSec = 0;  // samples bytes per second (bytes/sample x channels x sample_rate)
    public short        m_iBlockAlign = 0;      // block size of data
    public short        m_sBitsPerSample = 8;   // bits per sample (8/16)
    public short        m_sCBSize = 0;          // size in byes of extended info

    public WaveFormatEx( int iSampleRateHz ) {
        m_iSamplesPerSec = iSampleRateHz;
    }
    /**
     * Initializes a new instance of the WaveFormatEx class.
     *
     * @param iSampleRateHz  Desired sample rate
     * @param sNChannels     Number of audio channels desired (1=Mono; 2=Stereo)
     */
    public WaveFormatEx( int iSampleRateHz, short sNChannels ) {
        m_iSamplesPerSec = iSampleRateHz;
        m_sChannels = sNChannels;
    }

    /**
     * Any encoding type other than 2 keeps the 8-bit default.
     */
    public WaveFormatEx( int iSampleRateHz, short sNChannels, int iEncodingType ) {
        m_iSamplesPerSec = iSampleRateHz;
        m_sChannels = sNChannels;

        // Encoding type 2 selects 16-bit samples
        if ( iEncodingType == 2 )
            m_sBitsPerSample = 16;
    }

    /**
    * Initializes a new instance of the WaveFormatEx class based on an audio message.
    *
    * @param msg Audio message to parse
    */
    public WaveFormatEx( HLMessage msg ) {
        // Fields are read in the same order writeToMessage writes them.
        m_sFormat = msg.getShort();
        m_sChannels = msg.getShort();
        m_iSamplesPerSec = msg.getInt();
        m_iAvgBytesPerSec = msg.getInt();
        m_iBlockAlign = msg.getShort();
        m_sBitsPerSample = msg.getShort();
        m_sCBSize = msg.getShort();
    }

    /**
    * Get the size in bytes of this structure.
    *
    * @return  Size in bytes of this structure.
    */
    public short size() {
        // Always 18, whatever the field values.
        return m_sSize;
    }

    /**
     * Gets average bytes per second.
     *
     * @return  Average bytes per second
     */
    public int getBytesPerSecond() {
        // Anything other than 16 bits counts as one byte per sample. Example: 8000 Hz, 16-bit,
        // stereo gives 8000*2*2 = 32000.
        return (m_sBitsPerSample == 16) ? (m_iSamplesPerSec * 2 * m_sChannels) : (m_iSamplesPerSec * m_sChannels);
    }

    /**
    * Write contents of this header to specified message
    *
    * @param msg Message to write to
    */
    public void writeToMessage( HLMessage msg ) {
        // Writes the constant encoding plus recomputed byte rate and block align, not m_sFormat,
        // m_iAvgBytesPerSec or m_iBlockAlign. Values parsed from a message are therefore not
        // echoed back.
        msg.putShort( m_sEncoding );
        msg.putShort( m_sChannels );
        msg.putInt( m_iSamplesPerSec );
        msg.putInt( getBytesPerSecond() );

        if ( m_sBitsPerSample == 16 )
            msg.putShort( (short) 2 );
        else
            msg.putShort( (short) 1 );

        msg.putShort( m_sBitsPerSample );
        msg.putShort( m_sCBSize );
    }

  }
