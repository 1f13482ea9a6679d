package com.taldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.ShadowPcmAudioTrack;
import standin.ShadowTaldelorPlayer;
import standin.ShadowTaldelorRecorder;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@After
	public void reset() {
		ShadowTaldelorRecorder.frames.clear();
		ShadowTaldelorPlayer.positions.clear();
		ShadowPcmAudioTrack.writeError = 0;
	}

	@Test
	public void recordSendsFramesUntilEngineSaysStop() {
		ShadowTaldelorRecorder.framesToTake = 3;
		TaldelorRecorder recorder = new TaldelorRecorder();
		assertTrue(recorder.init());
		recorder.record();
		recorder.stop();
		assertEquals(3, ShadowTaldelorRecorder.frames.size());
		assertEquals(160, ShadowTaldelorRecorder.frames.get(2).length);
	}

	@Test
	public void playReportsPositionOfEachFrame() {
		TaldelorPlayer player = new TaldelorPlayer();
		assertEquals(0, player.getPostion());
		player.start();
		player.play(new short[160]);
		player.play(new short[160]);
		assertEquals(Arrays.asList(20L, 20L), ShadowTaldelorPlayer.positions);
		player.stop();
	}

	@Test(timeout = 5000)
	public void playEndsOnWriteError() {
		ShadowPcmAudioTrack.writeError = -3;
		TaldelorPlayer player = new TaldelorPlayer();
		player.start();
		player.play(new short[160]);
		assertTrue(ShadowTaldelorPlayer.positions.isEmpty());
	}
}
