package com.solbetor.system;

import android.media.AudioRecord;

import com.solbetor.controller.RecordingHandler;

/**
 * Wrapper for the Android audio recording API
 *
 * Note that this object also serves as the main Audio processing thread.  It will be started and stopped by methods that
 * are part of this class.
 *
 */
public class WaveRecorder implements Runnable  {

    // Handler that receives the recording messages
    RecordingHandler m_recordingHandler;

    // Reference to the audio recorder
    AudioRecord m_audioRecorder;

    // The wave header that we used with this recorder
    WaveFormatEx m_waveFormat;

    // Local buffer size in samples
    int m_iBufferSize;

    public WaveRecorder( AudioRecord audioRecorder, WaveFormatEx format, int iBufferSize ) {
        m_audioRecorder = audioRecorder;
        m_waveFormat = format;
        m_iBufferSize = iBufferSize;
    }

    /**
     * Main processing thread for this object.  This thread will loop until the recording state on the AudioRecord
     * object is no longer RECORDING.
     *
     */
    @Override
    public void run() {
        // Declare buffer and number of samples actually read from the stream
        short[] readBuff = new short[m_iBufferSize];

        // repeatedly call read on the data stream until it's no longer recording
        while ( m_audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ) {
            // read data
            int iRead = m_audioRecorder.read( readBuff, 0, readBuff.length );
            // The same array is overwritten by the next read. iRead may be an error code from
            // AudioRecord.read and is passed on unchanged.
            m_recordingHandler.sendDataMessage( this, readBuff, iRead );
        }

        // Sent once, after stopRecording or an external stop leaves the RECORDING state.
        m_recordingHandler.sendEndMessage();
    }

    /**
     * Get the wave header for this audio stream
     *
     * @return Wave header
     */
    public WaveFormatEx getHeader() {
        return m_waveFormat;
    }

    /**
     * Starts recording on this object
     *
     */
    public synchronized void startRecording( RecordingHandler recHandler ) {
        // The handler must be set before the thread starts because run() uses it. The start
        // message is sent before any data message.
        m_recordingHandler = recHandler;
        // Send start message
        m_recordingHandler.sendStartMessage( m_waveFormat );

        // Start recording
        m_audioRecorder.startRecording();
        // Start processing thread
        (new Thread( this, "Audio Recording Thread" )).start();
    }

    /**
     * Stop recording on this object
     *
     */
    public synchronized void stopRecording() {
        // Make sure state is recording before trying to stop
        if ( m_audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING )
            m_audioRecorder.stop();
    }

    /**
    * Releases all resources for this object
   */
    public synchronized void shutdown() {
        // Stops first so the loop in run() can exit, then releases the recorder.
        stopRecording();

        if ( m_audioRecorder != null )
            m_audioRecorder.release();
    }

}
