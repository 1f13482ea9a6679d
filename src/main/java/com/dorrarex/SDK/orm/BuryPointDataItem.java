package com.dorrarex.SDK.orm;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One SDK log event waiting for upload; info holds its parameters as JSON text.
 */
public class BuryPointDataItem extends RecordItem {
    private String key;
    private int source;
    private long duration;
    private long time;
    private String info;

    public BuryPointDataItem() {
    }

    public BuryPointDataItem(String key, Map params, int source, long duration) {
        this.key = key;
        this.source = source;
        this.duration = duration;
        this.time = System.currentTimeMillis();
        this.info = params != null ? new JSONObject(params).toString() : null;
    }

    @Override
    protected String table() {
        return "BuryPoint";
    }

    @Override
    protected HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("source", source);
        map.put("duration", duration);
        map.put("time", time);
        map.put("info", info);
        return map;
    }
}
