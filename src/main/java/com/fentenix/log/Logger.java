/*
 * Forwards to Android's log. debug logs a single argument as its text and several as a list, such
 * as [a, 1].
 */
package com.fentenix.log;

import android.util.Log;

import java.util.Arrays;

public class Logger {
	public static void debug(String tag, Object... msg) {
		Log.d(tag, msg.length == 1 ? String.valueOf(msg[0]) : Arrays.toString(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
