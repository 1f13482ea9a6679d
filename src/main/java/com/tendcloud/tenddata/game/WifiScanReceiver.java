/*
 * Turns Wi-Fi scan results into snapshots and posts "env"/"wifiUpdate" PushEvents to the EventBus.
 * Each scan broadcast only queues a WifiScanTask, which reads and writes the time fields here and
 * calls getCachedSnapshot, scanWifiSnapshot and reportWifiUpdate. scanWifiSnapshot keeps the
 * filtered scan as JSON in lastScanJson. getCachedSnapshot rebuilds previousSnapshot from that
 * JSON, so calling it before the next scan gives the earlier state to compare against.
 */
package com.tendcloud.tenddata.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class WifiScanReceiver extends BroadcastReceiver {

    /**
     * Holds the raw results of the last getScanResults call.
     */
    ArrayList scanResults;
    JSONArray lastScanJson;
    WifiSnapshot previousSnapshot;
    WifiSnapshot latestSnapshot;
    private WifiManager wifiManager;
    WifiSimilarityCalculator matcher = new WifiSimilarityCalculator();
    double similarity = 0.0;
    long lastCheckTime = 0L;
    long lastRunTime = 0L;
    /**
     * The minimum gap between WifiScanTask runs that do work: 180000 ms, or three minutes.
     */
    long CHECK_INTERVAL_MS = 180000L;

    public WifiScanReceiver(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Turns stored JSON into a snapshot of WifiBssEntry items. A malformed entry is reported and
     * skipped, an empty array gives a snapshot with an empty list, and null gives null.
     */
    private WifiSnapshot buildWifiSnapshot(JSONArray scanJson) {
        WifiSnapshot snapshot = null;
        if (scanJson != null) {
            List bssList = new ArrayList();
            for (int i = 0; i < scanJson.length(); i++) {
                try {
                    JSONObject entry = scanJson.getJSONObject(i);
                    // After scanWifiSnapshot's filter, levels are at least -75, so the byte cast
                    // keeps their value. The last two bytes are always zero.
                    bssList.add(new WifiBssEntry(entry.getString("SSID"), entry.getString("BSSID"), (byte) entry.getInt("level"), (byte) 0, (byte) 0));
                } catch (Throwable error) {
                    ErrorReporter.postSDKError(error);
                }
            }
            snapshot = new WifiSnapshot();
            snapshot.setBsslist(bssList);
        }
        return snapshot;
    }

    final void reportWifiUpdate() {
        try {
            PushEvent event = new PushEvent();
            event.module = "env";
            event.action = "wifiUpdate";
            event.serverConfig = ServerConfig.ENV;
            EventBus.getInstance().post(event);
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }

    /**
     * Rebuilds from the JSON stored by the last scan, so it returns null until scanWifiSnapshot
     * has stored one. On failure previousSnapshot is returned as it was.
     */
    final WifiSnapshot getCachedSnapshot() {
        try {
            previousSnapshot = buildWifiSnapshot(lastScanJson);
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
        return previousSnapshot;
    }

    /**
     * A null scan list or a failure leaves lastScanJson alone and returns the previous
     * latestSnapshot.
     */
    final WifiSnapshot scanWifiSnapshot() {
        try {
            scanResults = (ArrayList) wifiManager.getScanResults();
            if (scanResults != null) {
                try {
                    JSONArray scanJson = new JSONArray();
                    for (int i = 0; i < scanResults.size(); i++) {
                        // Only networks with a usable signal are kept
                        if (((ScanResult) scanResults.get(i)).level >= -75) {
                            JSONObject entry = new JSONObject();
                            entry.put("SSID", ((ScanResult) scanResults.get(i)).SSID);
                            entry.put("BSSID", ((ScanResult) scanResults.get(i)).BSSID);
                            entry.put("level", ((ScanResult) scanResults.get(i)).level);
                            scanJson.put(entry);
                        }
                    }
                    // lastScanJson is replaced before latestSnapshot is built, so the next
                    // getCachedSnapshot call sees this scan.
                    lastScanJson = scanJson;
                    latestSnapshot = buildWifiSnapshot(scanJson);
                } catch (Throwable error) {
                    ErrorReporter.postSDKError(error);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
        return latestSnapshot;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast queues a new WifiScanTask. The throttle lives in the task, so onReceive
        // itself does no scanning.
        BackgroundTasks.handler.post(new WifiScanTask(this));
    }
}
