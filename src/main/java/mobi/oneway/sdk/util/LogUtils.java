/*
 * Writes Android log lines under one tag; only debug output depends on SdkConfig.debug, and the
 * other levels always log.
 */
package mobi.oneway.sdk.util;

import android.util.Log;

import mobi.oneway.sdk.core.SdkConfig;

public class LogUtils {

    private static final String TAG = "OnewaySdk";

    public static boolean isDebug() {
        return SdkConfig.debug;
    }

    public static void debug(String msg) {
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Same as w; both names lead to Log.w.
     */
    public static void warn(String msg) {
        w(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
