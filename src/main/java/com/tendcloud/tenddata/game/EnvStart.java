package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * What the game calls at start-up: watches Wi-Fi scans and the cell area for changes, and starts
 * the push services once the app id is known.
 */
public final class EnvStart {

    public static void start(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        context.registerReceiver(new WifiScanReceiver(wifiManager), new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(new CellLocationListener(), PhoneStateListener.LISTEN_CELL_LOCATION);
        if (PushUtils.getAppId(context) != null) {
            PushUtils.startPushServices(context, context.getPackageName());
        }
    }
}
