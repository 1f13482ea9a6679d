/*
 * Sends a batch of logs, then reports the sent list or a failure message.
 */
package com.dorrarex.SDK;

import java.util.List;

public interface LogUploader {
	public void upload(List logs, UploadCallback callback);
	
	interface UploadCallback {
		void onUploadSucceeded(List logs);
		void onUploadFailed(String value);
	}
}
