/*
 * Integer codes for stream payload kinds, as held in RTSPProfile's payload type, plus RTP format
 * tags for H264 and VP8 video.
 */
package baseapp.graphics;

public class RTSP
{
  public static final int RTSP_PAYLOAD_UNKNOWN = 0;
  public static final int RTSP_PAYLOAD_JPEG = 1;
  public static final int RTSP_PAYLOAD_H264 = 2;
  public static final int RTSP_PAYLOAD_VP8 = 3;
  public static final int RTSP_PAYLOAD_OPUS = 4;
  public static final int RTSP_PAYLOAD_H265 = 9;

  // RTP video payload types carrying H264 and VP8 content

  public static final int RTSP_FORMAT_TAG_H264 = 97;
  public static final int RTSP_FORMAT_TAG_VP8 = 110;
}
