/*
 * Builds a counter request from a map or a JSON object of event values; the fixed keys are added
 * when it is sent.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A counter (an event and its values) sent to the counter host, config tgCounterHost.
 */
public class CurlRequest extends ServiceRequest {
    public int requestId;
    public String eventName;
    public boolean cacheOnFailure;

    public CurlRequest(String eventName, HashMap<String, String> eventParams) {
        this.eventName = eventName;
        params.putAll(eventParams);
    }

    public CurlRequest(String eventName, JSONObject eventParams) {
        this.eventName = eventName;
        Iterator<String> keys = eventParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value becomes a string: JSON null becomes "null", and a nested object becomes
            // its JSON text.
            params.put(key, String.valueOf(eventParams.opt(key)));
        }
    }

    @Override
    protected String getUrl() {
        return TGSDK.getSDKConfig("tgCounterHost") + "/curl.php?";
    }

    @Override
    protected void buildParams() {
        // Written after the event values, so an event value named event, appid, channelid or tgid
        // is overwritten.
        params.put("event", eventName);
        params.put("appid", TGSDK.getInstance().appID);
        params.put("channelid", TGSDK.getInstance().channelID);
        params.put("tgid", TGSDK.getInstance().tgid);
    }
}
