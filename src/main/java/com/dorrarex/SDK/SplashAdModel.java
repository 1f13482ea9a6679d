/*
 * Asks the server for a splash ad, sending the item that is cached now. On an answer it stores the
 * new item, downloads its image and then saves it. The volatile running flag stops a second fetch
 * while one is under way and is cleared on every end path.
 */
package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the splash ad (sending the cached one) and downloads its image; the item is cached once
 * the image is there.
 */
class SplashAdModel extends ApiModel {
    private volatile boolean running;

    SplashAdModel(Dorrarex dorrarex) {
        super(dorrarex);
    }

    void start() {
        // Also returns early when the server config turns splash off.
        if (running || !AppConfig.getInstance().isSplashEnabled()) {
            return;
        }
        running = true;
        sendRequest("requestSplashAD", new PreloadSplashADRequestItem(AdPreloadManager.getInstance().getSplashItem()));
    }

    boolean isRunning() {
        return running;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ApiCallback getCallback() {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject splash = json.optJSONObject("splasherAd");
                if (splash == null) {
                    // An answer with no splash ends the run and leaves the cache as it was.
                    running = false;
                    return;
                }
                AdPreloadManager.getInstance().setSplashItem(new SplashADItem(splash));
                AdPreloadManager.getInstance().downloadSplashItem(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared only after the download finishes and the save has
                        // been started.
                        AdPreloadManager.getInstance().saveSplashItemAsync(context);
                        running = false;
                    }
                });
            }

            @Override
            public void onError(Error error) {
                running = false;
            }
        };
    }
}
