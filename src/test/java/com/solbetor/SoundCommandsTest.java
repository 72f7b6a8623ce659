/*
 * Hands sound commands to the session and checks what reaches the host's audio classes. Registered
 * sounds are written as files and played from the sound or ringer pool at scaled volumes. An MP3
 * clip plays to its end, or is cancelled, with its end reported back. PCM blocks are written to an
 * AudioTrack, directly or from a cached clip. The player is a singleton, so @Before destroys any
 * earlier one and launches fresh, and @After removes the create listener that one test installs.
 */
package com.solbetor;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import baseapp.communication.HLMessage;
import baseapp.controller.ResourceManager;
import baseapp.system.HLMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ShadowAudioTrackShorts;

import static com.solbetor.CommandMessages.await;
import static com.solbetor.CommandMessages.hand;
import static com.solbetor.CommandMessages.msg;
import static com.solbetor.CommandMessages.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the controller's sound commands, handed to ClientSession.HandleMessage as the engine does. */
@RunWith( RobolectricTestRunner.class )
public class SoundCommandsTest
{
	/**
	 * Sixteen bytes each, the width the resource id takes in these messages; ResourceManager
	 * caches sounds under these ids.
	 */
	static final byte[] RES_A = "resource-A-16byt".getBytes(), RES_B = "resource-B-16byt".getBytes();

	@Before
	public void freshPlayer() throws Exception
	{
		// The player is a process-wide singleton; each test starts with a new one.
		HLMediaPlayer old = HLMediaPlayer.Instance( null );
		if( old != null ) old.destroy();
		// Reset so that a default set by a speaker message in an earlier test does not reach this
		// test's -1 plays.
		HLMediaPlayer.g_iDefaultVolume = 0;
		AppRun.launch();
	}

	/**
	 * Removes the listener so that players created later are not collected into a finished test's
	 * list.
	 */
	@After
	public void quiet() { ShadowMediaPlayer.setCreateListener( null ); }

	/** A register message: index, size, the sound bytes, DWORD padding, then the resource id if any. */
	static HLMessage register( int id, int index, byte[] sound, byte[] resId )
	{
		HLMessage m = msg( id, index );
		// Without sound bytes only the resource id follows the index, naming a sound already
		// cached under that id.
		if( sound == null ) { m.putByteArray( resId ); return m; }
		m.putInt( sound.length );
		m.putByteArray( sound );
		// DWORDAlign(length) - length zero bytes follow the sound, so the resource id starts at
		// the aligned position.
		m.putByteArray( new byte[m.DWORDAlign( sound.length ) - sound.length] );
		if( resId != null ) m.putByteArray( resId );
		return m;
	}

	/**
	 * Sounds registered without a resource id are stored here under their index, for example "3";
	 * the press sound is stored as "default".
	 */
	static String path( String name ) { return RuntimeEnvironment.getApplication().getDir( "sounds", Context.MODE_PRIVATE ) + "/" + name; }

	@Test
	public void registeredSoundsPlayFromThePoolsAtTheirVolumes() throws Exception
	{
		// 40 becomes the default volume for -1 plays, which is why the first play below is at 0.4.
		hand( msg( 20194, 40 ) );
		hand( register( 20159, 3, "sound three".getBytes(), null ) );
		// With a resource id, the bytes go to ResourceManager's path for that id instead of the
		// sounds directory; the next message reuses the id without bytes.
		hand( register( 20164, 4, "sound four, cached".getBytes(), RES_A ) );
		hand( register( 20163, 5, null, RES_A ) );
		hand( register( 20178, 6, "ring six".getBytes(), RES_B ) );
		hand( register( 20177, 7, null, RES_B ) );

		HLMediaPlayer player = HLMediaPlayer.Instance( null );
		ShadowSoundPool pool = shadowOf( (SoundPool) ReflectionHelpers.getField( player, "m_soundPool" ) );
		ShadowSoundPool ringer = shadowOf( (SoundPool) ReflectionHelpers.getField( player, "m_ringerPool" ) );
		String cachedA = ResourceManager.Instance().GetAbsolutePath( RES_A ), cachedB = ResourceManager.Instance().GetAbsolutePath( RES_B );
		assertEquals( "sound three", new String( Files.readAllBytes( new File( path( "3" ) ).toPath() ) ) );
		assertEquals( "sound four, cached", new String( Files.readAllBytes( new File( cachedA ).toPath() ) ) );
		assertEquals( "ring six", new String( Files.readAllBytes( new File( cachedB ).toPath() ) ) );
		// Marks the cached sound as loaded, as the host reports once the SoundPool finishes
		// loading it.
		pool.notifyPathLoaded( cachedA, true );

		hand( msg( 20160, 3, -1 ) );        // -1: the default volume
		await( () -> pool.wasPathPlayed( path( "3" ) ) );   // the host's pool keeps its plays in a list that two threads can't share
		hand( msg( 20160, 5, 80 ) );
		hand( msg( 20160, 9, 80 ) );        // for a sound never registered: nothing plays
		hand( msg( 20176, 7, 50 ) );        // the ringer stream, with a vibration

		// Both plays are awaited because they happen off the handling thread.
		await( () -> pool.wasPathPlayed( path( "3" ) ) && pool.wasPathPlayed( cachedA ) );
		// The -1 play uses the default 40, giving 0.4; the play sent with 80 gives 0.8.
		assertEquals( 0.4f, pool.getPathPlaybacks( path( "3" ) ).get( 0 ).leftVolume, 0.001f );
		assertEquals( 0.8f, pool.getPathPlaybacks( cachedA ).get( 0 ).rightVolume, 0.001f );
		assertEquals( 1, ringer.getPathPlaybacks( cachedB ).size() );
		// The ringer play vibrates for 500 ms.
		assertEquals( 500, shadowOf( (Vibrator) RuntimeEnvironment.getApplication().getSystemService( Context.VIBRATOR_SERVICE ) ).getMilliseconds() );
		assertFalse( pool.wasPathPlayed( path( "9" ) ) );

		// Speaker settings set the default volume; 20128 stores the press sound that 21211 plays.
		HLMessage speaker = msg( 20156, 70, 1 );
		// The message carries 70 and 1, then two name and int pairs; only the 70 is checked, as
		// the 0.7 volume below.
		speaker.putString( "out" ); speaker.putInt( 2 ); speaker.putString( "in" ); speaker.putInt( 3 );
		hand( speaker );
		HLMessage press = msg( 20128, 0, 5 );
		press.putByteArray( "click".getBytes() );
		hand( press );
		// The press sound is written to path("default") and reported loaded before 21211 plays it.
		pool.notifyPathLoaded( path( "default" ), true );
		hand( msg( 21211 ) );
		assertEquals( "click", new String( Files.readAllBytes( new File( path( "default" ) ).toPath() ) ) );
		await( () -> pool.wasPathPlayed( path( "default" ) ) );
		// 0.7 comes from the speaker settings and replaces the 40 set at the start.
		assertEquals( 0.7f, pool.getPathPlaybacks( path( "default" ) ).get( 0 ).leftVolume, 0.001f );
	}

	@Test
	public void mp3PlaysToItsEndAndTheEngineHearsOfItOrIsCancelled() throws Exception
	{
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects each ShadowMediaPlayer in creation order: index 0 for the first clip and 1 for
		// the replay.
		ShadowMediaPlayer.setCreateListener( ( p, s ) -> players.add( s ) );
		// The host's decoder knows each clip as 500 ms long.
		ShadowMediaPlayer.setMediaInfoProvider( ds -> new ShadowMediaPlayer.MediaInfo( 500, 0 ) );

		// The 60 shows up as the 0.6 left volume, and 11 and 21 come back in the end report.
		HLMessage mp3 = msg( 20171, 60, 4, 11, 21 );
		mp3.putByteArray( "ID3!".getBytes() );
		hand( mp3 );
		assertEquals( ShadowMediaPlayer.State.STARTED, players.get( 0 ).getState() );
		assertEquals( 0.6f, players.get( 0 ).getLeftVolume(), 0.001f );
		File[] clip = RuntimeEnvironment.getApplication().getCacheDir().listFiles( ( d, n ) -> n.startsWith( "audioclip" ) );
		assertEquals( "ID3!", new String( Files.readAllBytes( clip[0].toPath() ) ) );

		// Advancing 500 ms reaches the clip's end as the info provider gave it, which completes
		// playback.
		shadowOf( android.os.Looper.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
		HLMessage end = sent( 20188 ).get( 0 );
		assertEquals( 11, end.getInt() );
		assertEquals( 21, end.getInt() );
		// The clip's cache file is deleted once playback completes.
		assertFalse( clip[0].exists() );

		hand( msg( 20199, 11 ) );           // nothing playing: nothing to cancel
		// The same built message is handed again to start a second clip, which becomes
		// players.get(1).
		hand( mp3 );
		hand( msg( 20199, 11 ) );
		// A cancelled clip is released, its file deleted and its end reported as for one that played out.
		assertEquals( ShadowMediaPlayer.State.END, players.get( 1 ).getState() );
		// Two end reports in all: one from the completion and one from the cancel.
		assertEquals( 2, sent( 20188 ).size() );
		assertEquals( 0, RuntimeEnvironment.getApplication().getCacheDir().listFiles( ( d, n ) -> n.startsWith( "audioclip" ) ).length );
	}

	@Test
	public void pcmFramesReachTheAudioTrackWithAllTheirChannels() throws Exception
	{
		ShadowAudioTrackShorts.written.clear();
		// The 12 samples of the 6-frame block therefore need two writes, which awaitWritten joins
		// into one array.
		ShadowAudioTrack.setMinBufferSize( 16 );   // 4 stereo frames a chunk

		// volume, id, stream, rate, channels, frames, then the interleaved samples
		HLMessage stereo = msg( 20196, 50, 31, 3, 8000, 2, 6 );
		short[] samples = { 100, -100, 200, -200, 300, -300, 400, -400, 500, -500, 600, -600 };
		stereo.putShorts( samples, samples.length );
		hand( stereo );
		short[] half = new short[samples.length];
		// Volume 50 halves each sample: 300 becomes 150 and -300 becomes -150, with integer
		// division truncating toward zero.
		for( int i = 0; i < half.length; i++ ) half[i] = (short) ( samples[i] / 2 );
		assertArrayEquals( half, awaitWritten( 12 ) );

		// 21220 keeps a stereo clip of 2 frames in the cache (and tells the engine), 21219 plays its 4 samples from there.
		ShadowAudioTrackShorts.written.clear();
		// Built directly with a capacity of 1024 and the header (0, 21220) instead of through msg.
		HLMessage store = new HLMessage( (short) 0, (short) 21220, 1024 );
		store.putByteArray( RES_A );
		for( int i : new int[]{ 100, 32, 3, 8000, 2, 2 } ) store.putInt( i );
		store.putShorts( new short[]{ 7, -7, 9, -9 }, 4 );
		hand( store );
		assertArrayEquals( new short[]{ 7, -7, 9, -9 }, awaitWritten( 4 ) );
		HLMessage saved = sent( 20243 ).get( 0 );
		// The reply starts with 1, then the 16-byte id of the stored clip, read into a buffer of
		// that size.
		assertEquals( 1, saved.getInt() );
		byte[] md5 = new byte[16];
		saved.getByteArray( md5, 16 );
		assertArrayEquals( RES_A, md5 );
		ShadowAudioTrackShorts.written.clear();
		// The last int is 4 here, against the 2 in the store message; both describe the same four
		// samples.
		HLMessage fromCache = msg( 21219, 100, 33, 3, 8000, 2, 4 );
		fromCache.putByteArray( RES_A );
		hand( fromCache );
		assertArrayEquals( new short[]{ 7, -7, 9, -9 }, awaitWritten( 4 ) );

		// A block without channels plays nothing but still reports its end.
		hand( msg( 20196, 50, 34, 3, 8000, 0, 0 ) );
		// No samples are written, so the end report is the only effect; await polls until the
		// session sends it.
		await( () -> !sent( 20197 ).isEmpty() );
		HLMessage end = sent( 20197 ).get( 0 );
		assertEquals( 34, end.getInt() );
	}

	/** All samples written so far, once there are n of them. */
	static short[] awaitWritten( int n ) throws Exception
	{
		List<short[]> w = ShadowAudioTrackShorts.written;
		// Waits until the written chunks hold at least n samples in total; the array returned may
		// be longer if more arrive.
		await( () -> w.stream().mapToInt( a -> a.length ).sum() >= n );
		short[] all = new short[w.stream().mapToInt( a -> a.length ).sum()];
		int o = 0;
		// Copies the chunks in write order, the order the test compares against.
		for( short[] a : w ) { System.arraycopy( a, 0, all, o, a.length ); o += a.length; }
		return all;
	}
}
