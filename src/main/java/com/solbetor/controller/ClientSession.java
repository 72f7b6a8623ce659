/*
 * Keeps the state of one client session and implements the callbacks declared by JNIDelegate.
 * HandleMessage wraps raw bytes in an HLMessage and passes them to the session's CommandHandler.
 * Sound and video-decoder methods obtain their Context from the GL surface view, so setSurfaceView
 * must be called before them. Recorder, camera and voice-detection callbacks are forwarded to the
 * static GViewerActivity instance and return failure codes when it is absent. Video decoding is
 * delegated to AndroidVideoDecoder by decoder ID.
 */
package com.solbetor.controller;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import com.solbetor.GConnectActivity;
import com.solbetor.GViewerActivity;
import com.solbetor.ITextInputHandler;
import com.solbetor.IVideoPlayerHandler;
import com.solbetor.IWebCtrlHandler;
import com.solbetor.codec.AndroidVideoDecoder;
import com.solbetor.communication.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.RTSPProfile;
import com.solbetor.graphics.RTSPServer;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.opengl.HLSurfaceView;
import com.solbetor.system.HLMediaPlayer;
import com.solbetor.system.ILEDController;

import java.io.IOException;

public class ClientSession extends JNIDelegate
{
    public static final int RECORDER_RESULT_AEC_CLAIMED = 0;
    public static final int RECORDER_RESULT_AEC_REQUIRED = 1;
    public static final int RECORDER_RESULT_FAIL = 2;

    private int m_iSessionId;
    private long m_lLastPing;
    private HLSurfaceView m_pGLSurface;
    private RectI[] m_pSizes;

    private CommandHandler m_commandHandler;


    public IWebCtrlHandler      m_WebCtrlHandler;
    public IVideoPlayerHandler  m_VideoPlayerHandler;
    public ITextInputHandler    m_TextInputHandler;
    public boolean              m_bScreenActive;

    PowerManager m_pPowerManager;

    /**
     * Fields are reset and then assigned. ping() stamps the creation time as the first ping. The
     * CommandHandler is created last so it receives a fully set-up session.
     */
    public ClientSession(int iSessionId, PowerManager pPowerManager)
    {
        m_iSessionId = 0;
        m_lLastPing = 0L;
        m_pSizes = new RectI[2];
        m_commandHandler = null;
        m_TextInputHandler = null;
        m_WebCtrlHandler = null;
        m_VideoPlayerHandler = null;
        m_bScreenActive = true;
        m_pPowerManager = null;

        m_pPowerManager = pPowerManager;
        m_iSessionId = iSessionId;
        ping();
        m_commandHandler = new CommandHandler(this);
    }

    public CommandHandler GetCommandHandler()
    {
        return m_commandHandler;
    }

    public void ResetSessionID()
    {
        m_iSessionId = 0;
    }

    public long getLastPingTime()
    {
        return m_lLastPing;
    }

    public void ping()
    {
        m_lLastPing = System.currentTimeMillis();
    }

    private boolean m_bPendingAnimation = false;
    private long    m_hltPendingAnimation = 0;

    /**
     * Only the first call records the start time, so repeated calls do not extend the five-second
     * window checked by isPendingAnimation.
     */
    public void setPendingAnimation()
    {
        System.out.println("SetPendingAnimation");

        if (m_bPendingAnimation)
            return;

        m_bPendingAnimation = true;
        m_hltPendingAnimation = System.currentTimeMillis();
    }

    /**
     * Expires the flag lazily when queried. For a flag set at 1000 ms, a query at 6000 ms still
     * returns true and one at 6001 ms clears it and returns false, because the test is strictly
     * greater than 5000.
     */
    public boolean isPendingAnimation()
    {
        if ( m_bPendingAnimation )
        {
            if (System.currentTimeMillis() - m_hltPendingAnimation > 5000)
                m_bPendingAnimation = false;
        }

        return m_bPendingAnimation;
    }

    public void clearPendingAnimation()
    {
        System.out.println("ClearPendingAnimation");

        m_bPendingAnimation = false;
        return;
    }

    public int getSessionId()
    {
        return m_iSessionId;
    }

    public void setSessionId(int iSessionId)
    {
        m_iSessionId = iSessionId;
    }

    /**
     * Synchronized so that notify can wake a thread waiting on this session for the surface to
     * arrive. notify wakes only one such waiter.
     */
    public synchronized void setSurfaceView(HLSurfaceView pGLSurface)
    {
        m_pGLSurface = pGLSurface;
        notify();
    }

    public HLSurfaceView getSurfaceView()
    {
        return m_pGLSurface;
    }

    public HLSurfaceRenderer getRenderer()
    {
        if(m_pGLSurface == null)
            return null;
        else
            return m_pGLSurface.getRenderer();
    }

    public void SetDimensions( RectI[] Sizes )
    {
        m_pSizes = Sizes;
    }

    public RectI[] GetDimensions()
    {
        return m_pSizes;
    }

    /**
     * The surface view doubles as the lock object, so this returns null until setSurfaceView has
     * been called.
     */
    public Object getTreeLock()
    {
        return m_pGLSurface;
    }

    public void playPressSound()
    {
        if(m_pGLSurface == null)
            return;

        HLMediaPlayer pPlayer = HLMediaPlayer.Instance(m_pGLSurface.getContext());
        if(pPlayer == null)
            return;

        pPlayer.PlaySound("default", -1, HLMediaPlayer.SOUND_CTX.SOUND_CTX_DEFAULT);
    }

    /**
     * Only message ID 20128 is acted on; any other message is ignored. A failed load is only
     * logged.
     */
    public void setSoundFiledata(HLMessage pMessage)
    {
        if(pMessage.getMessageID() == 20128)
        {
            try {
                HLMediaPlayer pPlayer = HLMediaPlayer.Instance(m_pGLSurface.getContext());
                pPlayer.SetDefaultSound(pMessage);
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void RegisterSound(HLMessage pMessage)
    {
        try{
            HLMediaPlayer pPlayer = HLMediaPlayer.Instance(m_pGLSurface.getContext());
            pPlayer.RegisterSound(pMessage);
        } catch(IOException e) {
            System.err.println("ERROR Loading Sound");
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on message ID: 20171 plays MP3 data and 20196 plays PCM data. Any other ID is
     * read as two ints in order, a sound handle and a volume. The handle becomes a decimal string
     * key, so handle 7 plays the sound registered as "7".
     */
    public void PlaySound( HLMessage pMessage )
    {
        if( pMessage.getMessageID() == 20171 )
        {
            Context pContext = m_pGLSurface.getContext();
            HLMediaPlayer pPlayer = HLMediaPlayer.Instance(pContext);
            pPlayer.PlayMP3(pContext, pMessage);
        }
        else if(pMessage.getMessageID() == 20196)
        {
            Context pContext = m_pGLSurface.getContext();
            HLMediaPlayer pPlayer = HLMediaPlayer.Instance(pContext);
            pPlayer.PlayPCM(pContext, pMessage);
        }
        else
        {
            int iSoundHandle    = pMessage.getInt();
            int iVolume         = pMessage.getInt();

            String pSoundKey = Integer.toString(iSoundHandle);
            HLMediaPlayer.SOUND_CTX eSoundContext = HLMediaPlayer.SOUND_CTX.SOUND_CTX_DEFAULT;

            // ID 20176 uses the ringer context, except on TPx builds, where it stays on the
            // default context.
            if(!GConnectActivity.IsTPx() && pMessage.getMessageID() == 20176)
                eSoundContext = HLMediaPlayer.SOUND_CTX.SOUND_CTX_RINGER;

            HLMediaPlayer pPlayer = HLMediaPlayer.Instance(m_pGLSurface.getContext());
            pPlayer.PlaySound(pSoundKey, iVolume, eSoundContext);
        }
    }

    public HLMediaPlayer getMediaPlayer()
    {
        return HLMediaPlayer.Instance(m_pGLSurface.getContext());
    }

    /**
     * First destroys whatever instance Instance(null) returns, if any, then obtains one through
     * the surface's context and destroys that as well. This second step requires a surface to be
     * set.
     */
    public void unload()
    {
        HLMediaPlayer pPlayer = HLMediaPlayer.Instance(null);
        if(pPlayer != null) {
            pPlayer.destroy();
        }

        pPlayer = getMediaPlayer();
        pPlayer.destroy();
    }

    @Override
    public void Invalidate()
    {
        if(m_pGLSurface == null)
            System.err.println("Error: No surface yet...");
        else
            getSurfaceView().requestRender();
    }

    @Override
    public void SetSystemVolume(int iVolume)
    {
        HLMediaPlayer pPlayer = HLMediaPlayer.Instance(null);
        if(pPlayer != null)
        {
            // Volume changes are applied to the system stream and are skipped when no player
            // instance exists yet.
            pPlayer.SetVolume(iVolume, AudioManager.STREAM_SYSTEM);
        }
    }

    @Override
    public void HandleMessage( byte[] Data, int iSize )
    {
        HLMessage message = new HLMessage( Data, iSize );
        m_commandHandler.processCommand( message );
    }

    /**
     * Returns RECORDER_RESULT_FAIL only when no viewer activity exists. Otherwise the recorder is
     * started and the result is always RECORDER_RESULT_AEC_REQUIRED, never
     * RECORDER_RESULT_AEC_CLAIMED.
     */
    @Override
    int StartAudioRecorder()
    {
        GViewerActivity activity = GViewerActivity.g_pInstance;
        if ( activity == null )
            return RECORDER_RESULT_FAIL;

        activity.RunAudioRecorder(true);
        activity.m_bActiveMicState = true;
        return RECORDER_RESULT_AEC_REQUIRED;

    }

    @Override
    void StopAudioRecorder()
    {
        GViewerActivity activity = GViewerActivity.g_pInstance;
        if ( activity == null )
            return;

        activity.RunAudioRecorder(false);
        activity.m_bActiveMicState = false;
    }

    @Override
    int StartCamera(int iProfile )
    {
        GViewerActivity activity = GViewerActivity.g_pInstance;
        if ( activity == null )
            return 0;

        RTSPProfile profile = RTSPServer.GetProfile(iProfile);
        if ( profile == null )
            return 0;

        activity.RunCamera(true, profile );
        activity.m_pActiveCameraProfile = profile;
        return 1;
    }

    @Override
    void StopCamera()
    {
        GViewerActivity activity = GViewerActivity.g_pInstance;
        if ( activity == null )
            return;

        activity.RunCamera(false, null );
        activity.m_pActiveCameraProfile = null;
    }

    @Override
    void NotifyCameraActive(int bActive )
    {
        ILEDController led = GViewerActivity.getLEDController();
        if (led != null)
            led.CameraStateChanged( (bActive==0)?false:true );
    }

    @Override
    int VideoEncodeFormat(int iProfile)
    {
        RTSPProfile profile = RTSPServer.GetProfile(iProfile);
        if ( profile == null )
            return 0;

        return profile.PayloadType();
    }

    @Override
    int VideoEncodeResolution(int iProfile)
    {
        RTSPProfile profile = RTSPServer.GetProfile(iProfile);
        if ( profile == null )
            return 0;

        // Packs width into the high 16 bits and height into the low 16 bits. For example, 1280x720
        // gives 1280 * 65536 + 720 = 83886800. The height must be below 65536 for the halves to
        // stay apart. An unknown profile yields 0.
        return (profile.m_iResDX<<16) | profile.m_iResDY;
    }

    @Override
    void SetVoiceDetectionState(int iState )
    {
        // Values 0, 1 and 2 map to disable, enable and recording. Any other value leaves the state
        // unchanged.
        switch(iState)
        {
            case 0:
                GViewerActivity.SetVoiceDetectionState( GViewerActivity.VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_DISABLE );
                break;

            case 1:
                GViewerActivity.SetVoiceDetectionState( GViewerActivity.VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_ENABLE );
                break;

            case 2:
                GViewerActivity.SetVoiceDetectionState( GViewerActivity.VOICE_DETECTION_STATE.VOICE_DETECTION_STATE_RECORDING );
                break;
        }
    }

    @Override
    int CreateVideoDecoder(int eStream, int iResX, int iResY, int eProfile )
    {
        //create decoder here
        AndroidVideoDecoder decoder;
        // Returns the new decoder's ID, which later Configure and SetData calls use to find it.
        // Returns 0 when creation fails.
        decoder = AndroidVideoDecoder.Create(m_pGLSurface.getContext(), eStream, iResX, iResY, eProfile );
        if ( decoder == null )
            return 0;

        return decoder.ID();
    }

    @Override
    int ConfigureVideoDecoder(int videoDecoderID, int iResX, int iResY )
    {
        return AndroidVideoDecoder.ConfigureVideoDecoder(videoDecoderID,iResX,iResY);
    }

    @Override
    int SetVideoDecoderData( int videoDecoderID, int eType, byte[] buff, int size )
    {
        return AndroidVideoDecoder.SetVideoDecoderData( videoDecoderID, eType, buff, size );
    }

    @Override
    int DecodeVideo( int videoDecoderID, byte[] buff, int size )
    {
        return 0;
    }

    public void OnGLContextLost()
    {

    }

}
