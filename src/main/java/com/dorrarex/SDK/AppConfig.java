package com.dorrarex.SDK;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * The server's SDK settings. They come with an answer that is marked "update":1, are written to
 * "<storage>/config" and read back from there at start. Times are in seconds.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private volatile JSONObject config = new JSONObject();

    public static AppConfig getInstance() {
        return instance;
    }

    public void load(Context context) {
        try {
            String path = AdUtils.getStoragePath(context);
            if (path != null && new File(path, "config").exists()) {
                config = new JSONObject(new String(Files.readAllBytes(new File(path, "config").toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LogUtil.error("Dorrarex", "config unreadable: %s", e.getMessage());
        }
    }

    /**
     * True when the answer carries new settings; they are applied at once.
     */
    public boolean needsRefresh(JSONObject json) {
        if (json == null || json.optInt("update") != 1) {
            return false;
        }
        config = json;
        return true;
    }

    private int get(String key, int fallback) {
        return config.optInt(key, fallback);
    }

    public long getMinPlayInterval() {
        return get("minPlayInterval", 0);
    }

    public long getRefreshInterval() {
        return Math.max(1, get("refreshInterval", 600));
    }

    public int getCloseShowTime() {
        return get("closeShowTime", 5);
    }

    /**
     * 0 starts the ad muted, anything else with sound (the activities read it as an int).
     */
    public int isMute() {
        return get("ifMute", 1);
    }

    public int getAppOrientation() {
        return get("appOrientation", 0);
    }

    public boolean isSleeping() {
        return get("sleep", 0) == 1;
    }

    public boolean isSplashEnabled() {
        return get("splashSwitch", 1) == 1;
    }

    public int getWifiPreloadCount() {
        return get("wifiPreloadCount", 3);
    }

    public int getMobilePreloadCount() {
        return get("mobilePreloadCount", 1);
    }

    public int getMaxCacheCount() {
        return get("maxCacheCount", 5);
    }

    public int getLowRowThreshold() {
        return get("lowRowThreshold", 1);
    }

    public int getPreloadSwitch() {
        return get("preloadSwitch", 1);
    }

    public int getPreloadNetworkType() {
        return get("preloadNetworkType", 0);
    }

    public int getTimeoutSeconds() {
        return get("timeout", 15);
    }

    public int getRetryCount() {
        return get("retryCount", 1);
    }

    public int getDownloadRetryCount() {
        return get("downloadRetryCount", 2);
    }
}
