package com.taldelor.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

public class TaldelorRecorder {	
	private static final int sampleRateInHz = 8000;
	/**
	 * One read is 160 samples, 20 ms at 8000 Hz.
	 */
	private static final int DEFAULT_READ_SIZE = 160;
	
	private AudioRecord mRecorder;
	private TaldelorAPI apiist = TaldelorAPI.getInstance();

	private native boolean writePcmData(final short[] sampleData);
	
	/**
	 * @return: 1，停止；2，暂停；0，继续
	 */	
	private native int shouldStop();
	
	
	public TaldelorRecorder() {
		
	}
	
	/**
	 * Tries up to three times to create and start the microphone recorder. A failed attempt
	 * releases the recorder so no half-built one is kept. Returns false after three failures.
	 */
	public boolean init() {
		int retryCnt = 3;
		while (retryCnt > 0) {
			int bufferSizeInByte = AudioRecord.getMinBufferSize(sampleRateInHz, 
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT) * 8;
			
			try {
				mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, 
							   AudioFormat.CHANNEL_IN_MONO,
							   AudioFormat.ENCODING_PCM_16BIT, bufferSizeInByte);
				mRecorder.startRecording();
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();
				
				try {
					if (mRecorder != null) {
						mRecorder.release();
						mRecorder = null;
					}
				}catch (Exception e1) {
				}
			}
			
			retryCnt--;
		}
		
		return false;
	}
		
	/**
	 * Blocking loop: reads 160-sample chunks and hands each to native code. It ends when a read
	 * returns nothing, an exception occurs, or shouldStop() returns 1, then releases the recorder.
	 * On 2 (pause) the recorder stops until shouldStop() answers 0 again, then records on.
	 * Does nothing if init() failed.
	 */
	public void record() {	
		boolean bContinue = true;			
		if (mRecorder != null) {
			while (bContinue)
			{
				short[] buffer = new short[DEFAULT_READ_SIZE];
				try {
					if (mRecorder == null || mRecorder.read(buffer, 0, buffer.length) <= 0) {
						bContinue = false;
						continue;
					}	
					writePcmData(buffer);
				} catch (Exception e) {
					e.printStackTrace();
					bContinue = false;
					continue;
				}
				
				int stop = shouldStop();
				if (stop == 1) {
					bContinue = false;
				} else if (stop == 2 && mRecorder != null) {
					mRecorder.stop();
					while ((stop = shouldStop()) == 2) {
						SystemClock.sleep(20); // one read's time
					}
					if (stop == 1) {
						bContinue = false;
					} else {
						mRecorder.startRecording();
					}
				}
			}
			
			try {
				mRecorder.release();
		    } catch (Exception e) {
		    	Log.e("taldelor", "recording exception:" + e.getMessage());
		    }
			
			mRecorder = null;
		}
	}
	
	/**
	 * Exceptions here, including a null recorder, are only logged.
	 */
	public void stop() {
		try {
			mRecorder.stop();
		} catch (Exception e) {
			Log.e("taldelor", "record stop exception:" + e.getMessage());
		}
	}
}
