package com.solbetor;

import com.solbetor.communication.HLMessage;

/**
 * Receiver for messages that ask to start the video player.
 */
public interface IVideoPlayerHandler {

	void StartVideoPlayer(HLMessage m);

}
