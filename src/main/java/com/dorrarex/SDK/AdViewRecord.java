/*
 * A row for the "AdViewRecord" table holding one video ad event. The full constructor puts the
 * campaign and creative ids, token, time, type, play position, time in ad, mute and click flags
 * and request id into the inherited RecordItem row under the table's column names.
 */
package com.dorrarex.SDK;

import com.dorrarex.SDK.orm.RecordItem;

/**
 * One video ad event (type = 100 + event code).
 */
public class AdViewRecord extends RecordItem {
    public AdViewRecord() {
    }

    public AdViewRecord(long campaignId, long creativeId, String token, long time, int type, float playPosition,
                        float timeInAd, boolean muted, boolean clicked, String requestId) {
        row.put("campaignID", campaignId);
        row.put("creativeID", creativeId);
        row.put("token", token);
        row.put("time", time);
        row.put("type", type);
        row.put("playPosition", playPosition);
        row.put("timeInAd", timeInAd);
        row.put("muted", muted);
        row.put("clicked", clicked);
        row.put("requestID", requestId);
    }

    @Override
    protected String table() {
        return "AdViewRecord";
    }
}
