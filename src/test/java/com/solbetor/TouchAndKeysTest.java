package com.solbetor;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import baseapp.GViewerActivity;
import baseapp.controller.ScreenManager;
import baseapp.communication.HLMessage;
import baseapp.system.HLMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShadowTSClientEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class TouchAndKeysTest
{
	private static void touch( GViewerActivity a, int action, int x, int y )
	{
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the trailing 0 is the meta state; each call
		// builds a separate MotionEvent, so a gesture is a series of calls.
		AppRun.surface( a ).dispatchTouchEvent( MotionEvent.obtain( t, t, action, x, y, 0 ) );
	}

	@Test
	public void touchesKeysAndIntentsReachTheEngine() throws Exception
	{
		// Instance(null) gives any player left over from an earlier test; destroying it means the
		// clip below creates a fresh MediaPlayer that the listener records.
		HLMediaPlayer old = HLMediaPlayer.Instance( null );
		if( old != null ) old.destroy();
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> players.add( player ) );
		// Every data source reports a 1000 ms clip with no preparation delay, so the shadow player
		// can prepare and play at once.
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
		GViewerActivity a = AppRun.launch();

		// The engine plays an assistant clip (20171: volume, size, processor, id, data) on the music stream.
		HLMessage clip = new HLMessage( (short) 0, (short) 20171 );
		clip.putInt( 100 ); clip.putInt( 4 ); clip.putInt( 1 ); clip.putInt( 2 ); clip.putBytes( new byte[4], 4 );
		ShadowTSClientEngine.session.HandleMessage( clip.asByteArray(), clip.getLength() );

		// Its answer to the touch: set the system volume to 40 % and the music stream (3) to 40 %.
		ShadowTSClientEngine.touchResult = 2 | 4 | (40 << 8) | (AudioManager.STREAM_MUSIC << 16);
		// The packed touchResult is 2 + 4 + 10240 + 196608 = 206854: the flags sit in the low
		// byte, the 40 in bits 8 to 15 and stream 3 from bit 16 up.
		touch( a, MotionEvent.ACTION_DOWN, 100, 200 );
		touch( a, MotionEvent.ACTION_UP, 100, 210 );
		assertEquals( Arrays.asList( "MainWndOnTouchDown1(100, 200)" ), ShadowTSClientEngine.callsOf( "MainWndOnTouchDown1" ) );
		assertEquals( Arrays.asList( "MainWndOnTouchUp(100, 210)" ), ShadowTSClientEngine.callsOf( "MainWndOnTouchUp" ) );
		AudioManager audio = (AudioManager) a.getSystemService( Context.AUDIO_SERVICE );
		// The volume is an integer 40 % of the maximum, with the fraction dropped; for example a
		// maximum of 7 gives 7 × 40 / 100 = 2.
		assertEquals( audio.getStreamMaxVolume( AudioManager.STREAM_SYSTEM ) * 40 / 100, audio.getStreamVolume( AudioManager.STREAM_SYSTEM ) );
		// The newest created player is taken as the clip's, and its gain is the same 40 % written
		// as 0.4.
		assertEquals( 0.4f, shadowOf( players.get( players.size() - 1 ) ).getLeftVolume(), 0.001f );

		// Back and F1 go to the engine (Back as key 4).
		a.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		a.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		a.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1 ) );
		a.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1 ) );
		// Back reports only its down, as key 4 with 1; F1 reports both, 131 with 1 for down and
		// 131 with 0 for up.
		assertEquals( Arrays.asList( "MainWndHandleKey(4, 1)", "MainWndHandleKey(131, 1)", "MainWndHandleKey(131, 0)" ), ShadowTSClientEngine.callsOf( "MainWndHandleKey" ) );
		// Back goes to the engine instead of finishing the activity.
		assertFalse( a.isFinishing() );

		// An app link, then a notification's intent with the controller's credentials.
		AppRun.controller.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://app.viewer.example/room/2" ) ) );
		AppRun.controller.newIntent( new Intent( a, GViewerActivity.class ).putExtra( "cid", "Home" ).putExtra( "pw", "secret" ) );
		assertEquals( Arrays.asList( "MainWndRegisterAppLink(https://app.viewer.example/room/2)" ), ShadowTSClientEngine.callsOf( "MainWndRegisterAppLink" ) );
		// The notification's cid and pw arrive as the directive's second and third arguments.
		assertEquals( Arrays.asList( "MainWndSetDirective(1, Home, secret, )" ), ShadowTSClientEngine.callsOf( "MainWndSetDirective" ) );
	}
	@Test
	public void anEdgeDragThatIsNoSwipeTouchesDownBeforeItMoves() throws Exception
	{
		// The platform type is static state, which is why the last two lines set it and
		// ScreenManager.g_pInstance back.
		AppRun.platform( "TP7" );
		GViewerActivity a = AppRun.launch();
		// From the left edge, 40 px across and 100 px down: too far sideways for a swipe.
		touch( a, MotionEvent.ACTION_DOWN, 10, 200 );
		touch( a, MotionEvent.ACTION_MOVE, 50, 300 );
		touch( a, MotionEvent.ACTION_UP, 50, 300 );
		List<String> touches = new ArrayList<>( ShadowTSClientEngine.calls );
		touches.removeIf( c -> !c.startsWith( "MainWndOnTouch" ) );
		// Order matters: Down1 must be delivered before Move1, and each keeps its own coordinates.
		assertEquals( Arrays.asList( "MainWndOnTouchDown1(10, 200)", "MainWndOnTouchMove1(50, 300)", "MainWndOnTouchUp(50, 300)" ), touches );
		GConnectActivity.s_iPlatformType = GConnectActivity.PLATFORM_TYPE_DEFAULT;
		// Dropped so that a later test does not reuse the instance built for TP7.
		ScreenManager.g_pInstance = null;
	}
}
