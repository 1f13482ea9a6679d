package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the third-party ad networks (their SDKs cannot run here), one per name of
 * ADPlatform. Preload marks the scene loaded and reports it; show reports the show and a click at
 * once, then, when the VIDEO_MILLIS long "video" has played on the main looper, its completion,
 * the award on a rewarded scene, and the close. The lifecycle calls it gets are kept in calls.
 */
public class ThirdPartyAdSDK implements ITGSDKAD {
    public static final long VIDEO_MILLIS = 15000;
    public final List<String> calls = new ArrayList<String>();
    private final String name;
    private final Set<String> loaded = new HashSet<String>();
    private ITGADListener adListener;
    private ITGRewardVideoADListener rewardListener;
    private ITGADMonitorListener monitorListener;

    ThirdPartyAdSDK(String name) {
        this.name = name;
    }

    public void init(TGSDKAD ad) {
    }

    public boolean checkADSDK(TGSDKAD ad) {
        return true;
    }

    public boolean checkParams(TGSDKAD ad) {
        return true;
    }

    public String name() {
        return name;
    }

    public String platformId() {
        return String.valueOf(Arrays.asList(ADPlatform.ADSDK_NAMES).indexOf(name) + 1);
    }

    public String version() {
        return "1.0";
    }

    public boolean couldShow(TGSDKADConfig config) {
        return loaded.contains(config.scene);
    }

    public void preload(Activity activity, TGSDKAD ad, TGSDKADConfig config, ITGPreloadListener listener) {
        loaded.add(config.scene);
        listener.onVideoADLoaded(name);
    }

    public void show(Activity activity, TGSDKAD ad, final TGSDKADConfig config) {
        adListener.onShowSuccess(name);
        adListener.onADClick(name);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                adListener.onADComplete(name);
                if (config.type == TGAdType.TGAdType3rdAward) {
                    rewardListener.onADAwardSuccess(name);
                    monitorListener.onADAward(true, name);
                }
                adListener.onADClose(name);
            }
        }, VIDEO_MILLIS);
    }

    public void reloadAd(Activity activity, TGSDKAD ad) {
        calls.add("reloadAd");
    }

    public void cleanCache() {
    }

    public void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardListener = listener;
    }

    public void setADMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    public void onStart(Activity activity) {
        calls.add("onStart");
    }

    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    public void onStop(Activity activity) {
        calls.add("onStop");
    }

    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult");
    }
}
