/*
 * Keeps a single sound service that takes sound data from HLMessage objects, stores it as files
 * and loads it into SoundPool instances under a string key, then plays sounds by key, vibrating
 * for the ringer context. It also plays MP3 clips through MediaPlayer, answering with message
 * 20188 when a clip ends, and queues PCM buffers so one worker thread plays them in order. The
 * m_bLoading flag is shared: each load sets it, onLoadComplete clears it, and playback threads
 * poll it. Instance must first be called with a non-null context, and destroy drops the instance
 * so the next call builds a new one.
 */
package com.solbetor.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.solbetor.GConnectActivity;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;
import com.solbetor.controller.ResourceManager;
import com.solbetor.sound.CPCMTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the load listener on both pools, so a finished load in either one clears
 * m_bLoading.
 */
public class HLMediaPlayer implements SoundPool.OnLoadCompleteListener {
	private static final String SOUND_DIRECTORY_NAME = "sounds";
	public static final String DEFAULT_SOUND_NAME = "default";
		
	/**
	 * The default pool plays on STREAM_MUSIC with up to 5 streams, while the ringer pool uses
	 * STREAM_RING and is created only by GetRingerPool.
	 */
	private SoundPool m_soundPool;
	private SoundPool m_ringerPool;
	/**
	 * Maps a key to a SoundPool sample id; the key is the message id as a decimal string, or
	 * DEFAULT_SOUND_NAME. Keeping the old id lets a re-registered key unload its previous sample.
	 */
	private HashMap<String, Integer> m_soundMap;
	private HashMap<String, Integer> m_ringerMap;
	/**
	 * One flag covers every pending load, so whichever load finishes first clears it.
	 */
	private boolean m_bLoading;
	private Vibrator	m_pVibrator;
	protected MediaPlayer m_pPlayer;
	
	private File m_soundDirectory;
	
	/**
	 * The PCM queue is guarded by locking on the list itself, and m_bPCMBusy is true while a
	 * worker thread is draining it.
	 */
	List<CPCMTask> m_pPCMTaskList;
	boolean m_bPCMBusy;
	
	private HLMediaPlayer(Context context) {
		
		m_soundMap = new HashMap<String,Integer>();
		m_ringerMap = new HashMap<String, Integer>();
		m_soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		m_ringerPool = null;				// Not allocated till needed
		m_bLoading = false;
		
		m_pVibrator = null;
		m_AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		m_pPlayer = null;
		m_pPCMTaskList = new ArrayList<CPCMTask>();
		m_bPCMBusy = false;
		
		m_soundDirectory = context.getDir(SOUND_DIRECTORY_NAME, Context.MODE_PRIVATE);
		m_soundPool.setOnLoadCompleteListener(this);
		// Clear out sounds stored by a previous run
		File[] files = m_soundDirectory.listFiles();
		// listFiles returns null when the directory cannot be listed, so the loop is skipped in
		// that case.
		if (files != null) {
			for (File file : files) file.delete();
		}
		// On IsTPx devices the vibrator stays null, and ringer playback then only logs "Vibrate
		// null".
		if (!GConnectActivity.IsTPx())
			m_pVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void destroy() {
		g_pInstance = null;
		m_soundPool.release();
		// TODO Destroy m_ringerPool also
		File[] files = m_soundDirectory.listFiles();
		if (files != null) {
			for (File file : files) file.delete();
		}
	}
	
	/**
	 * The payload after the header holds an ignored int, a size int and then size bytes of sound,
	 * taken from HEADER_SIZE + 8. Any earlier default sample is unloaded first so the map does not
	 * keep a stale id.
	 */
	public void SetDefaultSound(HLMessage msg) throws IOException {
		// This is a result of a download from the server of the default sound to play

		// remove a sound with the default sound file name if this was previously downloaded
		Integer soundId = m_soundMap.remove(HLMediaPlayer.DEFAULT_SOUND_NAME);
		if (soundId != null) {
			m_soundPool.unload(soundId);
		}
		
		msg.getInt();
		int size = msg.getInt();			//Size
		// Rejects a negative size or data running past the array, before the file is written.
		if (!isPayloadInRange(msg, HLMessage.HEADER_SIZE + 8, size))
			throw new IOException("Invalid sound data size " + size);
		File file = new File(m_soundDirectory, HLMediaPlayer.DEFAULT_SOUND_NAME);		
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(msg.asByteArray(), HLMessage.HEADER_SIZE + 8, size);
		
		fos.close();
		// Set before load so that PlaySound threads wait for this sample.
		m_bLoading = true;
		soundId = m_soundPool.load(file.getPath(), 0);
		m_soundMap.put(HLMediaPlayer.DEFAULT_SOUND_NAME, soundId);
	}
		
	public final static short BIAS = (short)132;
	
	/**
	 * The key is the first int as a decimal string. Messages 20163 and 20177 load an existing
	 * resource, 20164 and 20178 save the data as a resource and then load it, and any other id
	 * writes the data to the sounds directory.
	 */
	public void RegisterSound(HLMessage msg) throws IOException {
		int id = msg.getInt();
		String key = Integer.toString(id);

		// This first switch only logs; the real dispatch follows.
		switch ( msg.getMessageID() ) {
		case 20163:		// HLM_TSCLIENT_REGISTER_WAV_LOAD
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_LOAD"+id);
			break;
		case 20177:		// HLM_TSCLIENT_REGISTER_WAV_LOAD_RINGER
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_LOAD_RINGER " + " " + id);
			break;
		case 20178:		// HLM_TSCLIENT_REGISTER_WAV_SAVE_RINGER
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_SAVE_RINGER " + " " + id);
			break;
		case 20164:		// HLM_TSCLIENT_REGISTER_WAV_SAVE
			System.out.println("2:HLM_TSCLIENT_REGISTER_WAV_SAVE" + id);
			break;
		default:
			break;
		}
		
		switch ( msg.getMessageID() ) {
		case 20163:		// HLM_TSCLIENT_REGISTER_WAV_LOAD
		case 20177:		// HLM_TSCLIENT_REGISTER_WAV_LOAD_RINGER
			{
				// The 16-byte resource id is read from HEADER_SIZE + 4, just after the key int.
				byte[] resourceID = new byte[16];
				System.arraycopy(msg.asByteArray(), HLMessage.HEADER_SIZE + 4, resourceID, 0, 16);
				
				String absolutePath = ResourceManager.Instance().GetAbsolutePath(resourceID);
				
				m_bLoading = true;
				
				// A ringer load goes to the ringer pool and returns, but if that pool cannot be
				// had it falls through to the default pool.
				if ( msg.getMessageID() == 20177 )
				{			
					if ( GetRingerPool() )
					{
						Integer soundId = m_ringerMap.remove(key);
				
						if (soundId != null) {
							if ( m_ringerPool != null )
								m_ringerPool.unload(soundId);
						}
						
						soundId = m_ringerPool.load(absolutePath, 0);
						m_ringerMap.put(key, soundId);
						System.out.println("Ringer pool loaded OK");
						return;
					}
					else
					{
						System.err.println("ERROR: Could not alloc ringer pool");
					}
				}
	
				// Also reached by a ringer load whose pool could not be created.
				Integer soundId = m_soundMap.remove(key);
				
				if (soundId != null) {
					m_soundPool.unload(soundId);
				}
				
				soundId = m_soundPool.load(absolutePath, 0);
				m_soundMap.put(key, soundId);
				
				return;
			}
		default:
			break;
		}
		
		// The loads have returned above; the remaining messages carry the
		// sound data, which is written out to a file and then loaded.
		//
		int size = msg.getInt();			//Size
		if (!isPayloadInRange(msg, HLMessage.HEADER_SIZE + 8, size))
			throw new IOException("Invalid sound data size " + size);
		
		switch ( msg.getMessageID() ) {
		case 20164:		// HLM_TSCLIENT_REGISTER_WAV_SAVE
		case 20178:		// HLM_TSCLIENT_REGISTER_WAV_SAVE_RINGER
			// The wave data is followed by the 16-byte GUID at its DWORD-aligned end, so the GUID
			// starts at HEADER_SIZE + 8 plus the aligned size.
			int offset = msg.DWORDAlign(size);	// GUID payload follows align(waveSize)
			int start_of_guid = HLMessage.HEADER_SIZE + 8 + offset;
			if (!isPayloadInRange(msg, start_of_guid, 16))
				throw new IOException("Invalid sound resource offset " + start_of_guid);
			byte[] resourceID = new byte[16];
			System.arraycopy(msg.asByteArray(), start_of_guid, resourceID, 0, 16);
			// The ResourceManager keeps the raw bytes, then the same bytes are written to the path
			// it reports, and that file is the one loaded.
			ResourceManager.Instance().SaveResourceRaw(resourceID, msg.asByteArray(), HLMessage.HEADER_SIZE + 8, size);
			
			String absolutePath = ResourceManager.Instance().GetAbsolutePath(resourceID);					
			// Write the sound data to the resource file
			File file = new File(absolutePath);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(msg.asByteArray(), HLMessage.HEADER_SIZE + 8, size);		
			fos.close();
			
			m_bLoading = true;
			if ( msg.getMessageID() == 20178 )
			{			
				if ( GetRingerPool() )
				{
					Integer soundId = m_ringerMap.remove(key);
					
					if (soundId != null) {
						if ( m_ringerPool != null )
							m_ringerPool.unload(soundId);
					}
							
					soundId = m_ringerPool.load(file.getPath(), 0);
					m_ringerMap.put(key, soundId);
					System.out.println("Ringer pool loaded OK");
					return;
				}
				else
				{
					System.err.println("ERROR: Could not alloc ringer pool");
				}
			}

			Integer soundId = m_soundMap.remove(key);
			
			if (soundId != null) {
				m_soundPool.unload(soundId);
			}
					
			soundId = m_soundPool.load(file.getPath(), 0);
			m_soundMap.put(key, soundId);			
			return;
		// Any other message id is stored under the sounds directory, which the constructor and
		// destroy empty.
		default:
			{
				File soundFile = new File(m_soundDirectory, key);
				FileOutputStream soundStream = new FileOutputStream(soundFile);
				soundStream.write(msg.asByteArray(), HLMessage.HEADER_SIZE + 8, size);
				soundStream.close();
				m_bLoading = true;
				Integer loadedId = m_soundPool.load(soundFile.getPath(), 0);
				m_soundMap.put(key, loadedId);
				return;
			}
		}
	}
	
	/**
	 * In the ringer context it plays the ringer sample at full volume, vibrates for 500 ms and
	 * returns. If the ringer pool or key is missing, it still vibrates and then tries the default
	 * pool at the given volume.
	 */
	public void PlaySound(String key, int volume, SOUND_CTX sc) {
		if ( sc == SOUND_CTX.SOUND_CTX_RINGER )
			System.out.println("PlaySound Ringer");
		else
			System.out.println("PlaySound Pool");
		
		if ( sc == SOUND_CTX.SOUND_CTX_RINGER  && m_ringerPool != null )
		{
			Integer ringerId = m_ringerMap.get(key);
			
			if ( ringerId != null ) {
				m_ringerPool.play(ringerId, 1.0f, 1.0f, 0, 0, 1.0f);
				if ( m_pVibrator != null ) {
					System.out.println("Vibrate");
					m_pVibrator.vibrate(500);
				} else {
					System.out.println("Vibrate null");		
				}
				return;
			} else {
				System.err.println("Can't find ringer sound "+key);
			}
		}
		
		if ( sc == SOUND_CTX.SOUND_CTX_RINGER ) {
			if ( m_pVibrator != null ) {
				System.out.println("Vibrate");
				m_pVibrator.vibrate(500);
			} else {
				System.out.println("Vibrate null");		
			}
		}
		// A volume of 0 or less falls back to g_iDefaultVolume, and 75 gives 0.75 on both
		// channels.
		if (volume <= 0) volume = g_iDefaultVolume; 
		final float v = volume / 100f;
		final Integer soundId = m_soundMap.get(key);
		if (soundId != null) {
			// Runs on its own thread so the wait does not block the caller. It polls up to 10
			// times, 250 ms apart, for at most 2.5 s, and plays even if loading is still pending.
			new Thread(new Runnable() {
				public void run() {
					// Wait up to 2.5 seconds for a pending load to complete
					int tries = 10;
					for ( ; tries > 0 && m_bLoading ; tries-- ) {
						
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					long time = System.currentTimeMillis();
					m_soundPool.play(soundId, v, v, 0, 0, 1f);
				}
			}).start();
		}

	}
	
	/**
	 * Reads volume, size and id, then the MP3 bytes from the current read position, and plays them
	 * from a temp file in the cache dir. On completion it sends the id back, deletes the file and
	 * releases the player; on IOException only the player is released.
	 */
	public void PlayMP3(Context c, HLMessage msg) {
		
		int volume = msg.getInt();
		int size = msg.getInt();
		final int id = msg.getInt();
		
		if (!isPayloadInRange(msg, msg.getReadPosition(), size)) {
			System.err.println("ERROR: Invalid MP3 size " + size);
			return;
		}
		byte[] payload = new byte[size];
		System.arraycopy(msg.asByteArray(), msg.getReadPosition(), payload, 0, size);

		MediaPlayer player = new MediaPlayer();
		
		try {
			// Create temp file
			final File tempMp3 = File.createTempFile("mediaclip", "mp3", c.getCacheDir());
			tempMp3.deleteOnExit();
			// Write to the file
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(payload);
			fos.close();
			
			player.reset();
			FileInputStream fis = new FileInputStream(tempMp3);
			player.setDataSource(fis.getFD());
			fis.close();
			float v = volume / 100f;
			player.setVolume(v, v);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					HLMessage reply = new HLMessage((short) 0, (short) 20188);
					reply.putInt(id);
					HLCommunicationServer.instance().sendMessage(reply);
					tempMp3.delete();
					mp.release();
				}
			});
			player.start();	
		} catch(IOException e) {			
			player.release();
			e.toString();
			e.printStackTrace();
		}
				
		
	}
	
	/**
	 * Reads six ints, then channels × samples 16-bit values; for example 2 channels of 480 samples
	 * gives 960 shorts, or 1920 bytes.
	 */
	public void PlayPCM(Context context, HLMessage msg) {
		int playbackId = msg.getInt();
		int samplingRate = msg.getInt();
		int minBufferSize = msg.getInt();
		int bufferStartIndex = msg.getInt();
		int bufferSamplePerChannel = msg.getInt();
		int bufferChannels = msg.getInt();
		if (bufferChannels < 0 || bufferSamplePerChannel < 0
				|| !isPayloadInRange(msg, msg.getReadPosition(), (long) bufferChannels * bufferSamplePerChannel * 2)) {
			System.err.println("ERROR: Invalid PCM buffer size " + bufferChannels + "x" + bufferSamplePerChannel);
			return;
		}
		int bufferLength = bufferChannels * bufferSamplePerChannel;
		short[] sampleBuffer = new short[bufferLength];
		for(int i = 0; i < bufferLength; ++i)
		{
			sampleBuffer[i] = msg.getShort();	
		}
		//TODO: need to verify that the incoming playbackId is not already in use
		CPCMTask task = new CPCMTask(playbackId,samplingRate,minBufferSize,
				bufferStartIndex,bufferSamplePerChannel,bufferChannels,sampleBuffer);
		// Adding and testing the busy flag under one lock means at most one worker runs, and tasks
		// play in the order they arrive.
		synchronized (m_pPCMTaskList) {
			m_pPCMTaskList.add(task);
		
			if(m_bPCMBusy)
				return;
		
			m_bPCMBusy = true;
		}
		new Thread(new Runnable() {
			public void run() {
				while(true)
				{
					CPCMTask cur;
					// Clearing busy inside the lock when the queue is empty means a PlayPCM racing
					// with it either has its task picked up here or starts a new worker.
					synchronized (m_pPCMTaskList) {
						if (m_pPCMTaskList.isEmpty()) {
							m_bPCMBusy = false;
							return;
						}
						cur = m_pPCMTaskList.remove(0);
					}
					cur.Play();
				}
			}
		}).start();		
	}
	
	/********************* Single instance implementation methods *********************/
	
	private static HLMediaPlayer g_pInstance = null;

	/**
	 * Creates the instance on first use and ignores the context after that; a null context before
	 * creation returns null. On TPx devices the music stream is set to its maximum.
	 */
	public static HLMediaPlayer Instance(Context context) {
		if (g_pInstance == null)
		{
			if (context == null) return null;
			g_pInstance = new HLMediaPlayer(context);
			if (GConnectActivity.IsTPx()) {
				g_pInstance.SetVolume(100, AudioManager.STREAM_MUSIC);
			}
		}
		return g_pInstance;
	}
	
	/**
	 * Used when PlaySound gets a volume of 0 or less; if never set it is 0, which plays silently.
	 */
	public static int g_iDefaultVolume;
	public enum SOUND_CTX { SOUND_CTX_DEFAULT, SOUND_CTX_RINGER; };
	
	AudioManager m_AudioManager = null;
	/**
	 * Maps a 0–100 percentage onto the stream's range with integer division, so vol 50 with a max
	 * of 15 gives 750 / 100 = 7. A vol of 0 or less leaves the volume unchanged.
	 */
	public void SetVolume(int vol,int lmi) {
		int max;
		int now;
		int target;
		
		if ( vol <= 0 )
			return;
			
		max = m_AudioManager.getStreamMaxVolume(lmi);
		now = m_AudioManager.getStreamVolume(lmi);
		
		target = (vol * max) / 100;
		System.out.println("SetVolume Max="+max+" Now="+now+" Target="+target);
		m_AudioManager.setStreamVolume(lmi,target,0);
		
		now = m_AudioManager.getStreamVolume(lmi);
	}
	/**
	 * Reports STREAM_SYSTEM as a percentage, so 7 out of 15 gives 700 / 15 = 46, and a max of 0
	 * returns 0 to avoid dividing by zero.
	 */
	public int GetVolume() {
		int max;
		int now;
		int target;
		
		max = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		now = m_AudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		
		if ( max == 0 ) 
			return 0;

		target = (now * 100) / max;

		return( target );
	}
	
	private static boolean isPayloadInRange(HLMessage msg, int offset, long length) {
		// Because length is a long, offset + length is computed as a long and cannot wrap, and
		// negative offsets or lengths are refused.
		return offset >= 0 && length >= 0 && offset + length <= msg.asByteArray().length;
	}
	
	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		// Clears the flag whatever the status and whichever pool reports.
		m_bLoading = false;
	}
	
	/**
	 * Creates the two-stream STREAM_RING pool on first call and registers this listener on it;
	 * later calls return true at once.
	 */
	public boolean GetRingerPool() {
		if ( m_ringerPool != null )
			return(true);
		
		m_ringerPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
		if ( m_ringerPool == null ) {
			System.err.println("ERROR: Could not create RingerPool");
			return(false);
		}
		m_ringerPool.setOnLoadCompleteListener(this);		
		
		if ( m_ringerPool == null )
			return(false);
		
		return(true);
	}

}
