/*
 * Holds one tracked ad event (campaign and creative ids, play id, time, event and ad type,
 * tracking URL and click id) and converts it to and from maps keyed "campaignID", "creativeID",
 * "playID", "eventTime", "eventType", "adType", "trackingURL" and "clickid". The map from toMap
 * serves both as the JSON object sent with the events and as the row passed to the DbOperator on
 * insert. The IDataItem methods give the operator the fixed table name "TrackingEventTable" and
 * pass their other arguments through unchanged. fromMap rebuilds an event from a stored map.
 */
package com.dorrarex.SDK;

import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class TrackingEvent implements IDataItem, Serializable{

    private long campaignId; //campaign id
    private long creativeId; //creative id
    private String playId;
    private long eventTime; //event time
    private int eventType;
    private int adType; //ad type
    private String trackingUrl;
    private String clickId; //click id

    public TrackingEvent() {
        super();
    }

    public TrackingEvent(long campaignId, long creativeId, String playId,
                         long eventTime, int eventType, int adType,
                         String trackingUrl, String clickId) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.playId = playId;
        this.eventTime = eventTime;
        this.eventType = eventType;
        this.adType = adType;
        this.trackingUrl = trackingUrl;
        this.clickId = clickId;
    }

    /**
     * The keys here must match those read by fromMap and those built by toString. Renaming one
     * changes both the sent JSON and the stored row, since both come from this map. Note that
     * "clickid" is all lower case, unlike the other keys.
     */
    Map toMap() {
        Map map = new HashMap();
        map.put("campaignID", campaignId);
        map.put("creativeID", creativeId);
        map.put("playID", playId);
        map.put("eventTime", eventTime);
        map.put("eventType", eventType);
        map.put("adType", adType);
        map.put("trackingURL", trackingUrl);
        map.put("clickid", clickId);
        return map;
    }

    /**
     * A missing key leaves the default, 0 for numbers and null for strings. The ids and the time
     * must arrive as decimal Strings, e.g. "42" gives 42. eventType and adType must arrive as
     * Long. Any other type throws ClassCastException, and a non-numeric string throws
     * NumberFormatException.
     */
    public static TrackingEvent fromMap(HashMap<String, Object> map) {
        TrackingEvent event = new TrackingEvent();
        if (map.containsKey("campaignID"))
            event.setCampaignId(Long.parseLong((String) map.get("campaignID")));
        if (map.containsKey("creativeID"))
            event.setCreativeId(Long.parseLong((String) map.get("creativeID")));
        if (map.containsKey("playID"))
            event.setPlayId((String) map.get("playID"));
        if (map.containsKey("eventTime"))
            event.setEventTime(Long.parseLong((String) map.get("eventTime")));
        if (map.containsKey("eventType"))
            event.setEventType(((Long)map.get("eventType")).intValue());
        if (map.containsKey("adType"))
            event.setAdType(((Long)map.get("adType")).intValue());
        if (map.containsKey("trackingURL"))
            event.setTrackingUrl((String) map.get("trackingURL"));
        if (map.containsKey("clickid"))
            event.setClickId((String) map.get("clickid"));
        return event;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setCreativeId(long creativeId) {
        this.creativeId = creativeId;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    @Override
    public void insert(DbOperator operator, DbCallback callback) {
        // The cast relies on toMap returning a HashMap. The callback gets the operator's result
        // for this insert.
        operator.insert("TrackingEventTable", (HashMap) toMap(), callback);
    }

    @Override
    public void multiInsert(DbOperator operator, IDataItem[] dataArray, DbCallback callback) {
    }

    @Override
    public void getCount(DbOperator operator, DbCallback callback) {
        operator.getCount("TrackingEventTable", callback);
    }

    @Override
    public void find(DbOperator operator, String[] projection, String where, String[] whereArgs, String sort, DbCallback callback, boolean sync) {
        operator.find("TrackingEventTable", projection, where, whereArgs, sort, callback, sync);
    }

    @Override
    public void update(DbOperator operator, Map map, String where, String[] whereArgs, DbCallback callback) {
        operator.update("TrackingEventTable", map, where, whereArgs, callback);
    }

    @Override
    public void delete(DbOperator operator, String where, String[] whereArgs, DbCallback callback) {
        operator.delete("TrackingEventTable", where, whereArgs, callback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator operator, String key, String[] fields, String[] orders, String limit, String offset, DbCallback callback) {
        operator.deleteBeyondMaxCount("TrackingEventTable", key, fields, orders, limit, offset, callback);
    }

    /**
     * This method repeats toMap's keys and values, so the two must change together. HashMap order
     * is unspecified, so the printed key order can vary between runs.
     */
    @Override
    public String toString() {
        Map map = new HashMap();
        map.put("campaignID", campaignId);
        map.put("creativeID", creativeId);
        map.put("playID", playId);
        map.put("eventTime", eventTime);
        map.put("eventType", eventType);
        map.put("adType", adType);
        map.put("trackingURL", trackingUrl);
        map.put("clickid", clickId);
        return map.toString();
    }
}
