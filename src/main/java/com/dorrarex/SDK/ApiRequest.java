/*
 * Holds one API call's JSON body, its name, the target URL and the callback for the response; the
 * constructor sets each field and no method here changes them.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

class ApiRequest {
    private JSONObject json;
    private final String name;
    private final String url;

    private ResponseCallback callback;
    public ApiRequest(JSONObject json, String name, String url,ResponseCallback callback) {
        this.json = json;
        this.name = name;
        this.url = url;
        this.callback = callback;
    }


    /**
     * Gives the body serialized as JSON text, or null when the request was built without a body.
     */
    public String toJsonString() {
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public JSONObject getJson() {
        return json;
    }
}
