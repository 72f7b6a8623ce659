/*
 * Callback that starts video playback for a received message.
 */
package com.solbetor;

import baseapp.communication.HLMessage;

public interface IVideoPlayerHandler {

	void StartVideoPlayer(HLMessage m);

}
