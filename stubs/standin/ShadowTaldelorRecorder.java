package standin;

import com.taldelor.api.TaldelorRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Stand-in for the native voice engine's capture side: it takes the frames the recorder writes
 * and answers stop (1) once it holds {@link #framesToTake} frames; {@link #answers}, while it holds
 * any, are given first.
 */
@Implements(TaldelorRecorder.class)
public class ShadowTaldelorRecorder {
	public static final List<short[]> frames = new ArrayList<>();
	public static int framesToTake = 1;
	public static final Queue<Integer> answers = new ArrayDeque<>();

	@Implementation
	protected boolean writePcmData(short[] sampleData) {
		frames.add(sampleData.clone());
		return true;
	}

	@Implementation
	protected int shouldStop() {
		if (!answers.isEmpty()) {
			return answers.poll();
		}
		return frames.size() >= framesToTake ? 1 : 0;
	}
}
