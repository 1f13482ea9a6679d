/*
 * A row for the "AdEventRecord" table holding one splash ad event. The full constructor puts the
 * ids, token, time, type, share flag and event id into the inherited RecordItem row under the
 * table's column names.
 */
package com.dorrarex.SDK;

import com.dorrarex.SDK.orm.RecordItem;

/**
 * One splash ad event (type = 200 + event code).
 */
public class AdEventRecord extends RecordItem {
    public AdEventRecord() {
    }

    public AdEventRecord(long campaignId, long creativeId, String token, long time, int type, boolean shareOnClose,
                         String eventId) {
        row.put("campaignID", campaignId);
        row.put("creativeID", creativeId);
        row.put("token", token);
        row.put("time", time);
        row.put("type", type);
        row.put("shareOnClose", shareOnClose);
        row.put("eventId", eventId);
    }

    @Override
    protected String table() {
        return "AdEventRecord";
    }
}
