/*
 * Reads the active network from ConnectivityManager to answer connected, Wi-Fi or mobile, and
 * keeps at most one connectivity broadcast receiver in a static field.
 */
package com.dorrarex.SDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, and one connectivity listener for the SDK.
 */
public class NetworkUtils {
    private static BroadcastReceiver receiver;

    /**
     * Null when no network is active; each check below treats that as not connected.
     */
    private static NetworkInfo info(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = info(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = info(context);
        // A connected network of another type, such as Ethernet, counts as neither Wi-Fi nor
        // mobile.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = info(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Runs the callback on each connectivity change; true once registered.
     */
    public static boolean registerListener(Context context, final Runnable onChange) {
        // Drops any earlier receiver first, so a second call replaces the first listener and does
        // not add one.
        unregisterListener(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onChange.run();
            }
        };
        // Registering and unregistering both use the application context, which keeps the pair
        // matched whatever context callers pass. Because the connectivity broadcast is sticky, the
        // callback may run once right after registering.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }

    public static void unregisterListener(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            // Cleared so that a repeated unregister does nothing.
            receiver = null;
        }
    }
}
