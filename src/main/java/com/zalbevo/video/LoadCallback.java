package com.zalbevo.video;

interface LoadCallback {
	void onSuccess();

	void onError(String message);
}
