/*
 * Plays one block of 16-bit PCM samples through a streaming AudioTrack and reports completion to
 * the communication server, tagged with the task id. Play sets a notification marker at the last
 * frame. When playback reaches it, the listener sends an HLMessage carrying m_iId and releases the
 * track. If setup, play or write throws, the catch sends the same message instead, so the caller
 * hears back on either path.
 */
package com.solbetor.sound;

import android.media.AudioTrack;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;

public class CPCMTask {

	protected int m_iVolume;
	protected int m_iId;
	protected int m_iSourceId;
	protected int m_iSampleRate;
	protected int m_iChannels;
	protected int m_iNFrames;
	/**
	 * Interleaved samples, which must hold at least m_iNFrames * m_iChannels values.
	 */
	protected short m_pArray[];

	public CPCMTask(int iVolume, int iId, int iSourceId, int iSampleRate, int iChannels, int iNFrames, short pArray[]) {
		m_iVolume = 0;
		m_iId = 0;
		m_iSourceId = 0;
		m_iSampleRate = 0;
		m_iChannels = 0;
		m_iNFrames = 0;
		m_pArray = null;
		m_iVolume = iVolume;
		m_iId = iId;
		m_iSourceId = iSourceId;
		m_iSampleRate = iSampleRate;
		m_iChannels = iChannels;
		m_iNFrames = iNFrames;
		m_pArray = pArray;

	}

	public void Play() {

		int nSamples = 0;
		int iChannels = 0;
		// The count is of interleaved values, so 100 stereo frames give 200 shorts to write.
		nSamples = m_iNFrames * m_iChannels;
		// Maps the channel count to AudioTrack's CHANNEL_OUT_MONO (4) or CHANNEL_OUT_STEREO (12);
		// any other count passes 0.
		switch(m_iChannels) {
		default:
			iChannels = 0;
			break;

		case 1:
			iChannels = 4;
			break;

		case 2:
			iChannels = 12;
			break;
		}
		int iBufSize = AudioTrack.getMinBufferSize(m_iSampleRate, iChannels, 2);
		AudioTrack track = null;
		try {
			// Stream type 3 is STREAM_MUSIC, 2 is ENCODING_PCM_16BIT and the final 1 is
			// MODE_STREAM, so data is fed by write after play starts.
			track = new AudioTrack(3, m_iSampleRate, iChannels, 2, iBufSize, 1);
			// The marker is counted in frames, so it fires once every frame written has played.
			track.setNotificationMarkerPosition(m_iNFrames);
			track.setPlaybackPositionUpdateListener(new android.media.AudioTrack.OnPlaybackPositionUpdateListener() {

				public void onPeriodicNotification(AudioTrack track) {
				}

				public void onMarkerReached(AudioTrack track) {
					HLMessage m = new HLMessage((short)0, (short)20197);
					m.putInt(m_iId);
					HLCommunicationServer.instance().sendMessage(m);
					track.release();
				}

			});
			track.play();
			// In streaming mode this blocking write returns only after all samples are queued.
			track.write(m_pArray, 0, nSamples);
		} catch(Exception e) {
			System.err.println("ERROR Playing Audio Track");
			if(track != null)
				track.release();
			HLMessage m = new HLMessage((short)0, (short)20197);
			m.putInt(m_iId);
			HLCommunicationServer.instance().sendMessage(m);
		}
	}
}
