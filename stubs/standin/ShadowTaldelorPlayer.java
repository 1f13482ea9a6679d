package standin;

import com.taldelor.api.TaldelorPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native voice engine's playback side: it keeps each position it is told.
 */
@Implements(TaldelorPlayer.class)
public class ShadowTaldelorPlayer {
	public static final List<Long> positions = new ArrayList<>();

	@Implementation
	protected void onPlaying(long millisecond) {
		positions.add(millisecond);
	}
}
