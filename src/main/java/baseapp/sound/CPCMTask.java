/*
 * Plays one block of 16-bit PCM samples through a streaming AudioTrack, scaled by a volume
 * percentage, and sends an end message carrying the task id. Play creates the track, sets a
 * completion marker at the last frame, and then pushes the samples in chunks sized from the
 * platform minimum buffer. ReportEnd is reached on a channel count below one, from the marker
 * callback, or after any exception.
 */
package baseapp.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import baseapp.communication.HLMessage;

public class CPCMTask {
    protected AudioTrack m_pTrack          = null;
    /**
     * Percent applied to each sample in Play: 100 leaves samples unchanged, and 50 halves them.
     */
    protected int        m_iVolume;
    protected int        m_iId;
    protected int        m_iSourceId;
    protected int        m_iSampleRate;
    protected int        m_iChannels;
    protected int        m_iNFrames;
    /**
     * Interleaved samples; Play reads m_iNFrames times m_iChannels entries, and a shorter array
     * ends in the catch block.
     */
    protected short[]    m_pArray;

    public CPCMTask(int iVolume, int iId, int iSourceId, int iSampleRate, int iChannels, int iNFrames, short[] pArray)
    {
        m_iVolume     = iVolume;
        m_iId         = iId;
        m_iSourceId   = iSourceId;
        m_iSampleRate = iSampleRate;
        m_iChannels   = iChannels;
        m_iNFrames    = iNFrames;
        m_pArray      = pArray;
    }

    public void SetVolume(int iVolume)
    {
        m_iVolume = iVolume;

        if (m_pTrack != null) {
            System.out.println("Setting track volume to " + iVolume);
        }
    }

    public void Play()
    {
        if (m_iChannels < 1) {
            ReportEnd();
            return;
        }

        int iChannelConfig = 0;

        switch(m_iChannels) {
            case 1:
                iChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                iChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
        }
        final int pTrackBufferSize = AudioTrack.getMinBufferSize(m_iSampleRate, iChannelConfig, AudioFormat.ENCODING_PCM_16BIT);

        try {
            m_pTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_iSampleRate, iChannelConfig,  AudioFormat.ENCODING_PCM_16BIT,  pTrackBufferSize,  AudioTrack.MODE_STREAM);
            
            // The marker at the total frame count fires onMarkerReached once the last frame has
            // played, which reports the end and releases the track.
            m_pTrack.setNotificationMarkerPosition(m_iNFrames);
            m_pTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack track) {
                    ReportEnd();

                    track.release();
                }

                @Override
                public void onPeriodicNotification(AudioTrack track) {
                }
            });

            m_pTrack.play();

            int iSamplesToWrite;
            int iFrameSize = 2 * m_iChannels;
            // Chunk length in frames: for example, a 4096-byte minimum buffer with stereo frames
            // of 4 bytes gives 1024 frames, so pTmpArray holds 2048 shorts.
            int iSamplesLength = pTrackBufferSize / iFrameSize;
            int iSamplesRemain = m_iNFrames;
            short[] pTmpArray = new short[iSamplesLength * m_iChannels];

            int i = 0;

            while (iSamplesRemain > 0) {
                // The last chunk is cut to what remains, so 2500 frames at 1024 per chunk are
                // written as 1024, 1024 and 452.
                iSamplesToWrite = iSamplesLength < iSamplesRemain ? iSamplesLength : iSamplesRemain;

                for (int j = 0; j < iSamplesToWrite * m_iChannels; j++) {
                    // Multiplying before dividing keeps precision in int arithmetic: sample 1000
                    // at volume 50 gives 50000 / 100 = 500; i keeps advancing across chunks
                    // through the whole source array.
                    pTmpArray[j] = (short) (m_pArray[i++] * m_iVolume / 100);
                }

                m_pTrack.write(pTmpArray, 0, iSamplesToWrite * m_iChannels);

                iSamplesRemain -= iSamplesToWrite;
            }
        }
        catch(Exception e) {
            System.err.println("ERROR Playing Audio Track");

            if (m_pTrack != null) {
                m_pTrack.release();
            }

            ReportEnd();
        }
    }

    /**
     * Sends message 20197 with the task id.
     */
    private void ReportEnd()
    {
        HLMessage pMsg = new HLMessage((short) 0x00, (short) 20197);
        // The payload carries m_iId; m_iSourceId is exposed separately through StreamId.
        pMsg.putInt(m_iId);
        pMsg.Send();
    }

    public int StreamId()
    {
        return m_iSourceId;
    }
}
