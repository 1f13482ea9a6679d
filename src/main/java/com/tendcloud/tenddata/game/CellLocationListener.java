/*
 * Listens for cell location changes, stores the area code (GSM LAC or CDMA network id) in lac, and
 * posts an "env"/"cellUpdate" PushEvent to the EventBus through reportCellUpdate. The fields
 * throttle these posts, so a report goes out only for a new code after enough time has passed.
 */
package com.tendcloud.tenddata.game;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

final class CellLocationListener extends PhoneStateListener {

    /**
     * 180000 ms is three minutes between reports.
     */
    static final long CELL_UPDATE_INTERVAL_MS = 180000L;
    int lac;
    long now = 0L;
    long lastUpdateTime = 0L;
    int lastReportedLac = 0;

    private void reportCellUpdate() {
        try {
            now = System.currentTimeMillis();
            // All three conditions must hold. For example, lac 4021 after lastReportedLac 4017,
            // with 200000 ms since the last report, posts. The same code again, a code of 0 or 1,
            // or only 100000 ms elapsed does not.
            if (lac != lastReportedLac && lac > 1 && now - lastUpdateTime > CELL_UPDATE_INTERVAL_MS) {
                PushEvent event = new PushEvent();
                event.module = "env";
                event.action = "cellUpdate";
                event.serverConfig = ServerConfig.ENV;
                EventBus.getInstance().post(event);
                lastUpdateTime = now;
                lastReportedLac = lac;
            }
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        try {
            // The class is compared exactly, so a subclass of either location type matches neither
            // branch and is ignored.
            if (location.getClass().equals(GsmCellLocation.class)) {
                lac = ((GsmCellLocation) location).getLac();
                reportCellUpdate();
            } else if (location.getClass().equals(CdmaCellLocation.class)) {
                lac = ((CdmaCellLocation) location).getNetworkId();
                reportCellUpdate();
            }
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }
}
