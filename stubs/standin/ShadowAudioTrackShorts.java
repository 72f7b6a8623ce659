/*
 * Fills a gap in Robolectric's AudioTrack shadow: it hands byte writes to its listeners but leaves
 * the 16-bit write (native_write_short) unanswered, so nothing written as short[] can be seen. This
 * keeps each such write, in order, and reports it all taken. Registered in robolectric.properties.
 */
package standin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(AudioTrack.class)
public class ShadowAudioTrackShorts extends ShadowAudioTrack
{
	/** The samples of each short[] write, in order. */
	public static final List<short[]> written = Collections.synchronizedList( new ArrayList<>() );

	@Implementation
	protected int native_write_short( short[] data, int offset, int size, int format, boolean blocking )
	{
		written.add( Arrays.copyOfRange( data, offset, offset + size ) );
		// Reports every sample taken even when blocking is false, where a real AudioTrack may
		// accept fewer.
		return size;
	}
}
