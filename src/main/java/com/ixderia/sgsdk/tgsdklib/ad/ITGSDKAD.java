/*
 * Contract every ad network adapter fulfils for setup, preloading, showing and listener wiring.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Intent;

/**
 * An ad network adapter, made by TGSDKADSDKFactory. platformId is a number; "0" is the house ad.
 * checkParams tells whether the network's settings are present.
 */
public interface ITGSDKAD {
    void init(TGSDKAD ad);

    boolean checkADSDK(TGSDKAD ad);

    boolean checkParams(TGSDKAD ad);

    String name();

    String platformId();

    String version();

    /**
     * Tells whether the scene can be shown now; CPAdSDK answers by whether the cached image file
     * exists.
     */
    boolean couldShow(TGSDKADConfig config);

    /**
     * May finish on another thread; CPAdSDK reports onCPADLoaded from its own download thread.
     */
    void preload(Activity activity, TGSDKAD ad, TGSDKADConfig config, ITGPreloadListener listener);

    /**
     * The scene's config is passed in again; CPAdSDK reads its image, url and scene from it.
     */
    void show(Activity activity, TGSDKAD ad, TGSDKADConfig config);

    void reloadAd(Activity activity, TGSDKAD ad);

    void cleanCache();

    void setADListener(ITGADListener listener);

    void setRewardVideoADListener(ITGRewardVideoADListener listener);

    void setADMonitorListener(ITGADMonitorListener listener);

    /**
     * Hooks named after the Activity callbacks; CPAdSDK leaves all of them empty.
     */
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
