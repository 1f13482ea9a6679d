package com.zenrimex.android.sdk.ads.self.common.net;

/**
 * The answer to an {@link AdRequestBody}, on the main thread: the response body, or null and the
 * reason when the request failed.
 */
public interface AdRequestCallback {
	void onResult(String success, String fail);
}
