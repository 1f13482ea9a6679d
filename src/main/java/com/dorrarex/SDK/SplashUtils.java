/*
 * Keeps a private preferences store and writes the latest splash's url, key and action url into
 * it; init must run first, since the store stays null until then.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last splash shown, and tells whether an activity can host one.
 */
class SplashUtils {
    private static SharedPreferences store;

    static void init(Context context) {
        store = context.getSharedPreferences("dorrarex_splash", Context.MODE_PRIVATE);
    }

    static boolean canShowIn(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Each save overwrites all three values, and apply writes them in the background; the context
     * argument is not read.
     */
    static void saveSplashInfo(Context context, String url, String key, String actionUrl) {
        store.edit().putString("url", url).putString("key", key).putString("actionUrl", actionUrl).apply();
    }
}
