package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

import com.tencent.bugly.tgsdk.crashreport.CrashReport;

import java.io.File;

/**
 * Logging, the SDK's own cache folder and Bugly reports. debug only logs when debugEnv or
 * enableLog is on; warnings always log.
 */
public class TGSDKUtil {

    public static void debug(String msg) {
        if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
            Log.d("TGSDK", msg);
        }
    }

    public static void warning(String msg) {
        Log.w("TGSDK", msg);
    }

    /**
     * The folder "tgsdk" under the activity's cache dir, made when missing.
     */
    public static File localCachePath() {
        File dir = new File(TGSDK.getInstance().cacheDir, "tgsdk");
        dir.mkdirs();
        return dir;
    }

    public static void cleanTGSDKCache() {
        File[] files = localCachePath().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Like the Bugly init, skipped when a disableBugly config exists.
     */
    public static void postCatchedExceptionToBugly(Throwable t) {
        if (TGSDK.getSDKConfig("disableBugly") == null) {
            CrashReport.postCatchedException(t);
        }
    }
}
