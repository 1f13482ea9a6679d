package com.dorrarex.SDK;

/**
 * Where the SDK's API lives (a setting) and the cache folders it writes to.
 */
public class SdkEnvironment {
    public static String apiBaseUrl = "https://api.adsdk.example/v2";

    static void init() {
        FileCacheManager.getVideoDir().mkdirs();
        FileCacheManager.getEndcardDir().mkdirs();
        FileCacheManager.getSplashDir().mkdirs();
    }
}
