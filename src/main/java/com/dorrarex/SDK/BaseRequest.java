package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * Builds one request body from the base parameters; runs on the request's worker thread.
 */
public abstract class BaseRequest implements JsonBuilder<JSONObject> {
    public abstract JSONObject buildRequest(RequestParams params, ResponseCallback2 callback);

    @Override
    public JSONObject build(RequestParams params, ResponseCallback2 callback) {
        return buildRequest(params, callback);
    }
}
