package com.dorrarex.SDK;

import java.util.HashMap;

/**
 * A stored impression or click that failed to send: its token and request JSON.
 */
class ExposeItem {
    private String token;
    private String json;

    static ExposeItem fromMap(HashMap map) {
        ExposeItem item = new ExposeItem();
        item.token = (String) map.get("token");
        item.json = (String) map.get("exposeitem_json");
        return item;
    }

    String getToken() {
        return token;
    }

    String getJson() {
        return json;
    }
}
