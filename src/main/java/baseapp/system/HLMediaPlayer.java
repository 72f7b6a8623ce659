/*
 * Keeps one shared player that plays short sounds, ringer sounds, MP3 clips and raw PCM audio
 * received in host messages. Register and default-sound messages write sound bytes to files, load
 * them into a SoundPool, and keep the returned sample ids under a name in m_soundMap or
 * m_ringerMap, where PlaySound later looks them up. m_bLoading is set before each load and cleared
 * by onLoadComplete, and non-looping plays wait briefly on it. MP3 data plays through one
 * MediaPlayer at a time, whose completion listener reports back and cleans up. PCM tasks are
 * queued and played in arrival order by a single drain thread.
 */
package baseapp.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import baseapp.GViewerActivity;
import baseapp.communication.HLMessage;
import baseapp.controller.CacheResource;
import baseapp.controller.ResourceManager;
import baseapp.sound.CPCMTask;

import com.solbetor.GConnectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HLMediaPlayer implements SoundPool.OnLoadCompleteListener
{
	/**
	 * Obtained in the constructor and used by SetVolume and GetVolume to read and set system
	 * stream levels.
	 */
	AudioManager m_AudioManager = null;
	
	public static final String DEFAULT_SOUND_NAME = "default";
	public static final short BIAS = 132;
	private SoundPool m_soundPool;
	/**
	 * Created on first use by GetRingerPool on STREAM_RING; it stays null until then, and
	 * PlaySound falls back to the main pool while it is null.
	 */
	private SoundPool m_ringerPool;
	/**
	 * Maps a sound name (the decimal index string or DEFAULT_SOUND_NAME) to the sample id from
	 * SoundPool.load, so the old sample can be unloaded before a new one is loaded under the same
	 * name.
	 */
	private HashMap<String, Integer> m_soundMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> m_ringerMap = new HashMap<String, Integer>();
	private File m_soundDirectory;
	private static final String SOUND_DIRECTORY_NAME = "sounds";
	/**
	 * Set before every load and cleared by onLoadComplete for any sample in either pool, so with
	 * several loads pending it turns false as soon as the first one finishes.
	 */
	private boolean m_bLoading = false;
	private Vibrator m_pVibrator = null;
	
	protected MediaPlayer	m_pPlayer = null;
	/**
	 * PCM tasks waiting to play; the head is the one playing. Guarded by synchronizing on the list
	 * itself, together with m_bPCMBusy.
	 */
	List<CPCMTask>   m_pPCMTaskList = new ArrayList<CPCMTask>();
	/**
	 * True while a drain thread exists; QueuePCMTask reads and writes it only inside
	 * synchronized(m_pPCMTaskList).
	 */
	boolean m_bPCMBusy = false;
	
	/**
	 * Percentage used by PlaySound when the caller passes a negative volume; while it is 0 such
	 * calls skip the main pool.
	 */
	public static int g_iDefaultVolume = 0;
	
	protected MediaPlayer m_pAssistantPlayer = null;
	/**
	 * CancelMP3 calls this listener directly, so a cancelled clip is reported and cleaned up the
	 * same way as one that finished.
	 */
	private MediaPlayer.OnCompletionListener m_pAssistantDone = null;
	
	private static HLMediaPlayer g_pInstance = null;
	
	public enum SOUND_CTX
	{
		SOUND_CTX_DEFAULT,
		SOUND_CTX_RINGER,
		SOUND_CTX_ALARM_LOOP
	};
	
	/**
	 * Only Instance calls this; the main pool mixes up to 5 streams on STREAM_MUSIC.
	 */
	private HLMediaPlayer(Context context)
	{
		m_soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		m_ringerPool = null;
		m_AudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		m_soundDirectory = context.getDir(SOUND_DIRECTORY_NAME, Context.MODE_PRIVATE);
		
		// Receive callbacks
		m_soundPool.setOnLoadCompleteListener(this);
		
         // Delete all sound files on startup so they all must be reloaded
         File[] files = m_soundDirectory.listFiles();
         // listFiles returns null when the directory cannot be listed, so the loop is guarded.
         if(files != null)
         {
	     	 for (File pFile : files)
	     	 	pFile.delete();
         }
         
         // Vibration is only used on non-TPx devices
	     if (!GConnectActivity.IsTPx())
	         m_pVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void destroy()
	{
		// The singleton is cleared first, so the next Instance call builds a new player with a new
		// pool and an empty sound directory.
		g_pInstance = null;
		m_soundPool.release();
		File[] files = m_soundDirectory.listFiles();
		if(files != null)
		{
			for (File pFile : files)
				pFile.delete();
		}
	}
	
	/*** Store and load the default sound in the sound pool */
	public void SetDefaultSound(HLMessage message) throws IOException
	{
		// Remove the sound if it is there
		Integer id = m_soundMap.remove(DEFAULT_SOUND_NAME);
		// Unloading the old sample keeps the pool from holding two samples for the same name.
		if (id != null)
			m_soundPool.unload(id);

		// Load the new sound
		File file = new File(m_soundDirectory, DEFAULT_SOUND_NAME);
		FileOutputStream fos = new FileOutputStream(file);
		message.getInt();	// skip leading header field
		// The second int is the byte count; the sound bytes follow it, so they start 8 bytes past
		// the header.
		int dataSize = message.getInt();
		fos.write(message.asByteArray(), HLMessage.HEADER_SIZE + 8, dataSize);
		fos.close();

		m_bLoading = true;
		// Loading is asynchronous: the id is usable at once, but PlaySound may wait on m_bLoading
		// until onLoadComplete fires.
		id = m_soundPool.load(file.getPath(), 0);
		m_soundMap.put(DEFAULT_SOUND_NAME, id);
	}

	/*** Register the sound or ringer in the sound or ringer pool */
	public void RegisterSound(HLMessage message) throws IOException
	{
		// The first int is the sound index, and its decimal string is the key in both maps; for
		// example index 7 is stored as "7".
		int index = message.getInt();
		String name = Integer.toString(index);
		short messageType = message.getMessageID();

		// Only logs which message arrived; the branching below reads the id again.
		switch(messageType) 
		{
		case 20163:	// WAV load
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_LOAD" + index);
			break;
		case 20177:	// WAV load ringer
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_LOAD_RINGER  " + index);
			break;
		case 20164:	// WAV save
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_SAVE" + index);
			break;
		case 20178:	// WAV save ringer
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_SAVE_RINGER  " + index);
			break;
		}
		
		messageType = message.getMessageID();
		
		// Load messages carry no sound data: the 16-byte resource id after the index resolves to a
		// file saved earlier, and that path is loaded directly.
		if (20163 == messageType || 20177 == messageType) {
			// Sound already cached, referenced by its resource id
			byte[] resID = new byte[16];
			System.arraycopy(message.asByteArray(), HLMessage.HEADER_SIZE + 4, resID, 0, 16);
			String strFName = ResourceManager.Instance().GetAbsolutePath(resID);
			m_bLoading = true;
			
			// A ringer load goes into the ringer pool and returns; if that pool cannot be created,
			// execution falls through and the sound is loaded into the main pool.
			if (20177 == messageType) {
				if (this.GetRingerPool()) {
					Integer id = m_ringerMap.remove(name);
					if (id != null) {
						m_ringerPool.unload(id);
					}

					id = m_ringerPool.load(strFName, 0);
					m_ringerMap.put(name, id);
					System.out.println("Ringer pool loaded OK");
					return;
				} else {
					System.err.println("ERROR: Could not alloc ringer pool");
				}
			}
			Integer id = m_soundMap.remove(name);
			if (id != null)
				m_soundPool.unload(id);
			
			id = m_soundPool.load(strFName, 0);
			m_soundMap.put(name, id);
		} else {
			// For the other messages the second int is the data size, and the bytes start at
			// HEADER_SIZE + 8.
			int size = message.getInt();	// sound data size
			int msgType = message.getMessageID();
			if (20164 == msgType || 20178 == msgType) {
				// Resource id follows the DWORD aligned sound data
				int pad = message.DWORDAlign(size);
				int iOffNResID = HLMessage.HEADER_SIZE + 8 + pad;
				byte[] alphaName = new byte[16];
				System.arraycopy(message.asByteArray(), iOffNResID, alphaName, 0, 16);

				// The bytes are stored in the resource cache under the id so later load messages
				// find them, then written to the path that id resolves to, and that file is
				// loaded.
				ResourceManager.Instance().SaveResourceRaw(alphaName, message.asByteArray(), HLMessage.HEADER_SIZE + 8, size);
				
				String strFName = ResourceManager.Instance().GetAbsolutePath(alphaName);
				
				File file = new File(strFName);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(message.asByteArray(), HLMessage.HEADER_SIZE + 8, size);
				fos.close();
				m_bLoading = true;

				// Same ringer handling as the load branch: ringer pool first, main pool if the
				// pool is unavailable.
				if (message.getMessageID() == 20178) {

					if (this.GetRingerPool()) {
						Integer id = m_ringerMap.remove(name);
						if (id != null) {
							if (m_ringerPool != null) {
								m_ringerPool.unload(id);
							}
						}

						id = m_ringerPool.load(file.getPath(), 0);
						m_ringerMap.put(name, id);
						System.out.println("Ringer pool loaded OK");
						return;
					} else {
						System.err.println("ERROR: Could not alloc ringer pool");
					}
				}
				
				Integer id = m_soundMap.remove(name);
				if (id != null)
					m_soundPool.unload(id);

				id = m_soundPool.load(file.getPath(), 0);
				m_soundMap.put(name, id);
			} else {
				// Plain sound, stored in the sound directory under its index
				File file = new File(m_soundDirectory, name);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(message.asByteArray(), HLMessage.HEADER_SIZE + 8, size);
				fos.close();
				m_bLoading = true;
				Integer id = m_soundPool.load(file.getPath(), 0);
				m_soundMap.put(name, id);
			}
		}
	}

	/**
	 * Returns a stream id only for an alarm loop, for use with StopLoop; otherwise returns 0. A
	 * ringer found in the ringer pool plays at full volume regardless of iVolume, vibrates for 500
	 * ms and returns.
	 */
	public int PlaySound(String strName, int iVolume, SOUND_CTX pCtx){
		int iRet = 0;
		
		if (pCtx == SOUND_CTX.SOUND_CTX_RINGER)
			System.out.println("PlaySound Ringer");
		else
			System.out.println("PlaySound Pool");

		// Make sure we can use ringer pool
		if (pCtx == SOUND_CTX.SOUND_CTX_RINGER && m_ringerPool != null) {
			Integer sound = m_ringerMap.get(strName);
			if (sound != null) {
				m_ringerPool.play(sound, 1.0f, 1.0f, 0, 0, 1.0f);
				if (m_pVibrator != null) {
					System.out.println("Vibrate");
					m_pVibrator.vibrate(500);
				} else {
					System.out.println("Vibrate null");
				}
				return iRet;
			}
			else {
				System.err.println("Can't find ringer sound " + strName);
			}
		}
			
		// Reached for a ringer only when the ringer pool is missing or lacks the name, so it
		// vibrates here and then tries the main pool.
		if (pCtx == SOUND_CTX.SOUND_CTX_RINGER)
		{
			if (m_pVibrator != null) {
				System.out.println("Vibrate");
				m_pVibrator.vibrate(500);
			} else {
				System.out.println("Vibrate null");
			}
		}

		// iVolume is a percentage; for example 40 becomes 0.4f per channel below.
		if (iVolume < 0)
			iVolume = g_iDefaultVolume;
		
		if (iVolume == 0)
			return iRet;
	
		final float fVol = ((float)iVolume / 100.0f);
		Integer ISoundIdx = m_soundMap.get(strName);
		if(ISoundIdx != null) {
			// Loop count -1 repeats until StopLoop is called with the returned stream id; it
			// starts at once without waiting on m_bLoading.
			if (pCtx == SOUND_CTX.SOUND_CTX_ALARM_LOOP) {
				System.out.println("Starting Alarm Loop");
				iRet = m_soundPool.play(ISoundIdx, fVol, fVol, 0, -1, 1.0f);
			}
			else {
				// Runs on a new thread so the caller is not blocked: it waits at most 10 × 250 ms
				// = 2.5 s for m_bLoading to clear, then plays regardless.
				new Thread(new Runnable(){
					public void run(){
						// Wait up to 2.5 seconds for a pending load to finish
						int i = 10;
						while(i > 0 && m_bLoading){
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							--i;
						}
				
						long startTime = System.currentTimeMillis();
						m_soundPool.play(ISoundIdx, fVol, fVol, 0, 0, 1.0f);
					}
				}).start();
			}
		}
		
		return iRet;
	}

	public void PlayMP3(Context appContext, HLMessage pMessage){

		// The message holds volume, byte count, processor id and clip id, followed by the MP3
		// bytes at the current read position.
		int iVolume = pMessage.getInt();
		int iTotalSize = pMessage.getInt();
		final int iProcessorId = pMessage.getInt();
		final int iId = pMessage.getInt();
		
		final byte[] theBytes = new byte[iTotalSize];
		System.arraycopy(pMessage.asByteArray(), pMessage.getReadPosition(), theBytes, 0, iTotalSize);
		
		System.out.println("PlayMP3 id:" + iId + " iProcessorId:" + iProcessorId + " size:" + iTotalSize);
		// Any clip still playing is stopped and reported as complete before the new one starts.
		CancelMP3(appContext, iProcessorId);
		final GViewerActivity pViewer = GViewerActivity.g_pInstance;
		if (pViewer != null) {
			pViewer.OnAudioPlaybackStart();
		}
		m_pAssistantPlayer = new MediaPlayer();
		try {
			//Create temp file
			final File tempMp3 = File.createTempFile("audioclip", "mp3", appContext.getCacheDir());
			tempMp3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempMp3);
			
			//write content to temp file
			fos.write(theBytes);
			fos.close();
			
			m_pAssistantPlayer.reset();
			FileInputStream fis = new FileInputStream(tempMp3);
			try {
				m_pAssistantPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			final float fVol = ((float)iVolume / 100.0f);
			m_pAssistantPlayer.setVolume(fVol, fVol);
			m_pAssistantPlayer.prepare();

			// Sends message 20188 with the processor and clip ids, deletes the temp file and
			// releases the player. The fields are cleared only if they still refer to this player,
			// so a callback for an older clip does not drop a newer one.
			m_pAssistantDone = new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {

					// Report audio completion
					HLMessage message = new HLMessage((short) 0, (short) 20188);
					message.putInt(iProcessorId);
					message.putInt(iId);
					message.Send();
					
					tempMp3.delete();
					mediaPlayer.release();
					if (m_pAssistantPlayer == mediaPlayer) {
						m_pAssistantPlayer = null;
						m_pAssistantDone = null;
					}

					if (pViewer != null) {
						pViewer.OnAudioPlaybackEnd();
					}
					
					System.out.println("Playback Complete id: " + iId);
				}
			};
			m_pAssistantPlayer.setOnCompletionListener(m_pAssistantDone);
			
			System.out.println("Starting Playback...");
			m_pAssistantPlayer.start();
		} catch (IOException ex) {
			// If writing or preparing fails, no completion listener is installed, so no completion
			// message is sent.
			ex.toString();
			ex.printStackTrace();
		}
	}

	/**
	 * processorId is not compared; whatever clip is active is stopped.
	 */
	public void CancelMP3(Context appContext, int processorId){
		if(m_pAssistantPlayer == null){
			return;
		}
		
		MediaPlayer pPlayer = m_pAssistantPlayer;
		pPlayer.stop();
		if (m_pAssistantDone != null) {
			m_pAssistantDone.onCompletion(pPlayer);
		} else {
			pPlayer.release();
			m_pAssistantPlayer = null;
		}
	}
	
	public void PlayPCM(Context appContext, HLMessage pMessage){
		// Six ints, then channels × samples 16-bit values; for example 2 channels × 480 samples
		// reads 960 shorts.
		int Layer = pMessage.getInt();
		int pri = pMessage.getInt();
		int rate = pMessage.getInt();
		int bps =  pMessage.getInt();
		int channels = pMessage.getInt();
		int samples = pMessage.getInt();
		int size = channels * samples;
		short[] tempData = new short[size];
		for(int i = 0;i<size; i++){
			tempData[i] = pMessage.getShort();
		}
		CPCMTask pcmTask = new CPCMTask( Layer,  pri,  rate,  bps,channels,samples, tempData);
		QueuePCMTask(pcmTask);
	}
	
	public void PlayPCMStoreCache(Context appContext, HLMessage pMessage){
		byte[] alphaName = new byte[16];
		pMessage.getByteArray(alphaName, 16);

		int Layer = pMessage.getInt();
		int pri = pMessage.getInt();
		int rate = pMessage.getInt();
		int bps =  pMessage.getInt();
		int channels = pMessage.getInt();
		int samples = pMessage.getInt();
		int size = channels * samples;
		short[] tempData = new short[size];

		int iSoundOff = pMessage.getReadPosition();
		byte[] bytes = pMessage.asByteArray();
		// The raw sample bytes (size × 2 from the current read position) are cached under the id
		// before the shorts are read, so the cache holds exactly what is played.
		ResourceManager.Instance().SaveResource(alphaName, 4, bytes, iSoundOff, size * 2);

		for(int i = 0;i<size; i++){
			tempData[i] = pMessage.getShort();
		}
		CPCMTask pcmTask = new CPCMTask( Layer,  pri,  rate,  bps,channels,samples, tempData);
		QueuePCMTask(pcmTask);
	}

	public void PlayPCMFromCache(Context appContext, HLMessage pMessage){
		int Layer = pMessage.getInt();
		int pri = pMessage.getInt();
		int rate = pMessage.getInt();
		int bps =  pMessage.getInt();
		int channels = pMessage.getInt();
		// Here the sixth int is a total count of 16-bit values, and the id comes after the fields.
		int reqSize = pMessage.getInt();
		byte[] alphaName = new byte[16];
		pMessage.getByteArray(alphaName, 16);

		CacheResource snd = ResourceManager.Instance().LoadResource(alphaName);
		if (snd == null) {
			return;
		}
		// The count is clipped to the cached data; for example reqSize 1000 with 1200 data bytes
		// gives 600 values.
		int size = Math.min(reqSize, snd.DataSize() / 2);
		byte[]	sndData = snd.Buffer();
		short[] tempData = new short[size];
		// little endian 16 bit samples
		for (int i = 0; i < size; i++) {
			// Low byte first; masking with 0xff stops sign extension of the low byte.
			tempData[i] = (short)(((sndData[i*2 + 0] & 0xff) << 0) |
					     ((sndData[i*2 + 1] & 0xff) << 8));
		}
			
		// Samples per channel is size / channels; Math.max guards against a channel count of 0.
		CPCMTask pcmTask = new CPCMTask( Layer,  pri,  rate,  bps,channels, size / Math.max(channels, 1), tempData);
		QueuePCMTask(pcmTask);
	}

	/**
	 * Queues the task; one drain thread at a time plays the queue in arrival order.
	 */
	private void QueuePCMTask(CPCMTask pcmTask){
		synchronized (m_pPCMTaskList) {
			m_pPCMTaskList.add(pcmTask);

			// queue is already being drained
			if (m_bPCMBusy)
				return;
			
			// Set inside the lock, so only one drain thread starts. The thread clears the flag
			// under the same lock when the queue is empty, so a task added after that point starts
			// a new thread.
			m_bPCMBusy = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					CPCMTask pTask;
					synchronized (m_pPCMTaskList) {
						if (m_pPCMTaskList.isEmpty()) {
							m_bPCMBusy = false;
							return;
						}
						// The head stays in the list while it plays, so SetStreamVolume can still
						// reach it, and the lock is not held during Play, so new tasks can be
						// queued meanwhile.
						pTask = m_pPCMTaskList.get(0);
					}
					pTask.Play();
					synchronized (m_pPCMTaskList) {
						m_pPCMTaskList.remove(0);
					}
				}
			}
		}).start();
	}

	public static HLMediaPlayer Instance(Context appContext)
	{
		// Returns null only when no instance exists yet and no context is given. On TPx devices
		// the music stream is set to its maximum on creation.
		if (g_pInstance == null)
		{
			if (appContext == null)
				return null;
			g_pInstance = new HLMediaPlayer(appContext);
			if (GConnectActivity.IsTPx())
				g_pInstance.SetVolume(100, AudioManager.STREAM_MUSIC);
		}
		return g_pInstance;
	}

	/**
	 * pri is the stream type. Values of 0 or less are ignored; integer division truncates, so a
	 * maximum of 15 at 50 gives 7. Flags 0 shows no volume UI.
	 */
	public void SetVolume(int iVolume, int pri)
	{
		if (iVolume <= 0)
			return;
		int iAmShown = 0;
		int iMax = m_AudioManager.getStreamMaxVolume(pri);
		
		int iCurrent = m_AudioManager.getStreamVolume(pri);
		int iTarget = iMax * iVolume / 100;
		System.out.println("SetVolume Max=" + iMax + " Now=" + iCurrent + " Target=" + iTarget);
		m_AudioManager.setStreamVolume(pri, iTarget, iAmShown);
		iCurrent = m_AudioManager.getStreamVolume(pri);
	}
	
	public void StopLoop(int iHandle)
	{
		m_soundPool.stop(iHandle);
	}

	/**
	 * volume is a percentage. It applies to the MP3 player on STREAM_MUSIC, and to each queued PCM
	 * task on the matching stream, or to all tasks when stream is 8.
	 */
	public void SetStreamVolume(int stream, int volume)
	{
		if (stream == AudioManager.STREAM_MUSIC && m_pAssistantPlayer != null)
		{
			float vol = ((float)volume / 100.0f);
			m_pAssistantPlayer.setVolume(vol, vol);
		}
		
		// stream 8 applies to every queued PCM task
		int iCnt = 0;
        while(iCnt < m_pPCMTaskList.size()){
        	CPCMTask pTask = m_pPCMTaskList.get(iCnt);
        	if (pTask.StreamId() == stream || stream == 8)
        		pTask.SetVolume(volume);
        	++iCnt;
        }
	}

	/**
	 * Returns the system stream level as a percentage; for example 5 of 7 gives 71.
	 */
	public int GetVolume()
	{
		int iMax = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		int iCurrent = m_AudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		if (iMax == 0)
			return 0;
		
		return iCurrent * 100 / iMax;
	}
	
	/**
	 * The first call creates a 2-stream pool on STREAM_RING, and later calls return true at once.
	 * It shares this listener, so ringer loads also clear m_bLoading.
	 */
	public boolean GetRingerPool() {
		if (m_ringerPool != null) {
			return true;
		}
		m_ringerPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
		m_ringerPool.setOnLoadCompleteListener(this);
		
		return m_ringerPool != null;
	}

	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		m_bLoading = false;		
	}
	
}
