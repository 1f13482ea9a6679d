package com.zalbevo.video;

/**
 * Answer to a request sent through RequestManager: onComplete with any HTTP reply, onVideoError
 * when no reply came.
 */
interface DianViewListener<T> {
	void onComplete(T result);

	void onVideoError(T error);
}
