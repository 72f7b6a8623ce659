/*
 * Placeholder target for native callbacks. Every method is empty or returns 0, except
 * HandleMessage, which only prints that the message was not handled. Any real behaviour has to
 * come from code that overrides or replaces these methods.
 */
package com.solbetor.controller;

//this implementation is to handle jni calls on the android side
public class JNIDelegate 
{
	public void HandleMessage(byte [] pData, int iLength)
	{
		System.err.println("Erro:Not Handled");
	}
	void SetVoiceDetectionState( int iState )
	{
		
	}
	void NotifyCameraActive(int iActive)
	{
		
	}
    /**
     * The video and audio methods return 0 without touching the camera, recorder or decoders.
     */
    int VideoEncodeFormat( int iFormat )
    {
            return 0;
    }
    int VideoEncodeResolution( int iRes )
    {
            return 0;
    }
    void StopCamera()
    {
        
    }
    int 	StartCamera(int iEncodeSurfaceWidth)
    {
        return 0;
    }
    void StopAudioRecorder()
    {
        
    }
    int StartAudioRecorder()
    {
        return 0;
    }

    int CreateVideoDecoder(int iCodec, int iId, int iWidth, int iHeight)
    {
		return 0;
    }
    int SetVideoDecoderData(int iId, int iType, byte src[], int iDataSize)
    {
		return 0;
    }
    int ConfigureVideoDecoder(int iId, int iLinesize, int iHeight)
    {
		return 0;
    }
    int DecodeVideo(int iId, byte[] srcBuffer, int iDataSize)
    {
		return 0;
    }
	public void Invalidate()
	{
		
	}
	
	public void RegisterWav(int iID, byte[] pData, int iSize)
	{
		
	}
	public void SetSystemVolume(int iParam)
	{
		
	}
}
