package com.dorrarex.SDK.orm;

import org.json.JSONObject;

import java.util.Map;

/**
 * One SDK log event waiting for upload; info holds its parameters as JSON text.
 */
public class BuryPointDataItem extends RecordItem {
    public BuryPointDataItem() {
    }

    public BuryPointDataItem(String key, Map params, int source, long duration) {
        row.put("key", key);
        row.put("source", source);
        row.put("duration", duration);
        row.put("time", System.currentTimeMillis());
        row.put("info", params != null ? new JSONObject(params).toString() : null);
    }

    @Override
    protected String table() {
        return "BuryPoint";
    }
}
