package standin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the audio output device behind AudioTrack's 16-bit writes: it takes every sample at
 * once and plays at the track's sample rate; {@link #writeError}, when set, is returned instead.
 */
@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {
	public static int writeError;

	@RealObject private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) {
		if (writeError != 0) {
			return writeError;
		}
		return native_write_byte(new byte[sizeInShorts * 2], 0, sizeInShorts * 2, format, isBlocking) / 2;
	}

	@Implementation
	protected int native_get_playback_rate() {
		return track.getSampleRate();
	}
}
