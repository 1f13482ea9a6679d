package standin;

import com.taldelor.api.TaldelorRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native voice engine's capture side: it takes the frames the recorder writes
 * and answers stop (1) once it holds {@link #framesToTake} frames.
 */
@Implements(TaldelorRecorder.class)
public class ShadowTaldelorRecorder {
	public static final List<short[]> frames = new ArrayList<>();
	public static int framesToTake = 1;

	@Implementation
	protected boolean writePcmData(short[] sampleData) {
		frames.add(sampleData.clone());
		return true;
	}

	@Implementation
	protected int shouldStop() {
		return frames.size() >= framesToTake ? 1 : 0;
	}
}
