package com.zenrimex.android.sdk.ads.self.common;

import android.util.Log;

/**
 * The SDK's log. Debug output is on when the "AdLogger" tag is loggable at DEBUG
 * (adb shell setprop log.tag.AdLogger DEBUG).
 */
public class AdLogger {
	private static final String TAG = "AdLogger";

	public static boolean isDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void debug(String tag, String msg) {
		if (isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
