/*
 * Runs TaldelorRecorder and TaldelorPlayer against shadow classes that record the frames passed
 * on, take queued answers and log play positions. The tests set that static state, and reset()
 * clears it after each test so no value leaks into the next.
 */
package com.taldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

import standin.ShadowPcmAudioTrack;
import standin.ShadowTaldelorPlayer;
import standin.ShadowTaldelorRecorder;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@After
	public void reset() {
		ShadowTaldelorRecorder.frames.clear();
		ShadowTaldelorRecorder.answers.clear();
		ShadowAudioRecord.clearSource();
		ShadowTaldelorPlayer.positions.clear();
		ShadowPcmAudioTrack.writeError = 0;
	}

	@Test
	public void recordSendsFramesUntilEngineSaysStop() {
		// record() returns once the shadow has taken three frames, and each frame carries 160
		// samples.
		ShadowTaldelorRecorder.framesToTake = 3;
		TaldelorRecorder recorder = new TaldelorRecorder();
		assertTrue(recorder.init());
		recorder.record();
		recorder.stop();
		assertEquals(3, ShadowTaldelorRecorder.frames.size());
		assertEquals(160, ShadowTaldelorRecorder.frames.get(2).length);
	}

	@Test
	public void recordGoesOnAfterEnginePauses() {
		// As on a device, a stopped recorder reads nothing.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? size : 0;
			}
		});
		// The answers 2, 2, 0 are returned to the recorder in turn; with reads that stop while the
		// recorder is paused, record() must still end with the two frames framesToTake asks for.
		ShadowTaldelorRecorder.answers.addAll(Arrays.asList(2, 2, 0));
		ShadowTaldelorRecorder.framesToTake = 2;
		TaldelorRecorder recorder = new TaldelorRecorder();
		assertTrue(recorder.init());
		recorder.record();
		assertEquals(2, ShadowTaldelorRecorder.frames.size());
	}

	@Test
	public void playReportsPositionOfEachFrame() {
		TaldelorPlayer player = new TaldelorPlayer();
		// Position is 0 before start, and each 160-sample frame played reports 20.
		assertEquals(0, player.getPostion());
		player.start();
		player.play(new short[160]);
		player.play(new short[160]);
		assertEquals(Arrays.asList(20L, 20L), ShadowTaldelorPlayer.positions);
		player.stop();
	}

	@Test(timeout = 5000)
	public void playEndsOnWriteError() {
		// A negative write result must end playback without logging a position; the 5 s timeout
		// fails the test if play() keeps retrying.
		ShadowPcmAudioTrack.writeError = -3;
		TaldelorPlayer player = new TaldelorPlayer();
		player.start();
		player.play(new short[160]);
		assertTrue(ShadowTaldelorPlayer.positions.isEmpty());
	}
}
