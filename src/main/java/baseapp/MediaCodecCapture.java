/*
 * Gives the camera stop path a capture object whose Stop call does no work.
 */
package baseapp;

/**
 * A MediaCodec capture of the camera that GViewerActivity stops when the camera stops (RunCamera).
 * No part of the program starts one, so it holds nothing to stop.
 */
public class MediaCodecCapture
{
	public void Stop()
	{
	}
}
