/*
 * Runs the throttled Wi-Fi check for WifiScanReceiver, doing work at most once per
 * CHECK_INTERVAL_MS and posting wifiUpdate when the surrounding networks change.
 */
package com.tendcloud.tenddata.game;

class WifiScanTask implements Runnable {

    final WifiScanReceiver receiver;

    WifiScanTask(WifiScanReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {
            receiver.lastCheckTime = System.currentTimeMillis();
            if (receiver.lastCheckTime - receiver.lastRunTime > receiver.CHECK_INTERVAL_MS) {
                // lastRunTime is set before the work, so a failure below still waits a full
                // interval before the next try.
                receiver.lastRunTime = receiver.lastCheckTime;
                // This must run before scanWifiSnapshot, which overwrites lastScanJson; in the
                // reverse order, both snapshots would come from the same scan.
                receiver.previousSnapshot = receiver.getCachedSnapshot();
                // With no earlier scan stored, the task reports at once and takes a fresh scan as
                // the baseline.
                if (receiver.previousSnapshot == null) {
                    receiver.reportWifiUpdate();
                    receiver.previousSnapshot = receiver.scanWifiSnapshot();
                }
                receiver.latestSnapshot = receiver.scanWifiSnapshot();
                // Report when the surrounding networks changed noticeably
                if (receiver.previousSnapshot != null && receiver.latestSnapshot != null && receiver.matcher.calculate(receiver.previousSnapshot, receiver.latestSnapshot) < 0.8) {
                    receiver.reportWifiUpdate();
                }
            }
            return;
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }
}
