package com.tencent.bugly.tgsdk.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service (its library and server cannot be had here): logs what
 * the SDK hands it.
 */
public class CrashReport {

    public static class UserStrategy {
        String channel, version, packageName;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            this.channel = channel;
        }

        public void setAppVersion(String version) {
            this.version = version;
        }

        public void setAppPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i("CrashReport", "init " + appId + " channel " + strategy.channel + " version " + strategy.version + " package " + strategy.packageName);
    }

    public static void setSdkExtraData(Context context, String appId, String data) {
        Log.i("CrashReport", "sdk " + appId + " " + data);
    }

    public static void setUserId(String userId) {
        Log.i("CrashReport", "user " + userId);
    }

    /**
     * This stub only logs the throwable, while the real crash-report library records it as a
     * caught-exception report.
     */
    public static void postCatchedException(Throwable t) {
        Log.i("CrashReport", "caught " + t);
    }
}
