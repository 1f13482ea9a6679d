package com.taldelor.api;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class TaldelorPlayer {
	/**
	 * Samples per play() call; at 8000 Hz, 160 samples is 20 ms of audio.
	 */
	private static final int PCM_FRAME_SIZE = 160;
	
	private AudioTrack mPlayer;
	private AudioTrack createAudioTrack() {
		int rate = 8000;
		int playerBufSize =
			AudioTrack.getMinBufferSize(
					rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 4;
				
		AudioTrack audio = new AudioTrack(AudioManager.STREAM_MUSIC, 
			rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				playerBufSize, AudioTrack.MODE_STREAM);
		audio.setStereoVolume(1.0f, 1.0f);
		
		return audio;
	}
	
	public long getPostion(){
		if(mPlayer == null) {
			return 0;
		}
		// in millisecond(1/1000)
		return (long)(mPlayer.getPlaybackHeadPosition() * 1.0f / mPlayer.getPlaybackRate() * 1000);
	}
	
	public native void onPlaying(long millisecond);
	
	/**
	 * Writes exactly PCM_FRAME_SIZE samples, looping while write() accepts only part and stopping
	 * at a write error or a write that takes nothing; sampleData must hold at least 160 and
	 * start() must have run.
	 */
	public void play(final short[] sampleData) {
		int offset = 0;
		do {
			int size = mPlayer.write(sampleData, offset, PCM_FRAME_SIZE - offset);
			if (size <= 0) {
				break;
			}
			offset += size;
			onPlaying((long)(mPlayer.getPlaybackHeadPosition() * 1.0 / mPlayer.getPlaybackRate() * 1000));			
		} while(offset < PCM_FRAME_SIZE);
		mPlayer.flush();
	}
	
	public void start() {
		try {
			mPlayer = createAudioTrack();
			mPlayer.play();	
		}catch(Exception e) {

		}
	}
	
	public void stop() {
		mPlayer.stop();
		mPlayer.release();
	}
}
