/*
 * Request body for an app start report: it takes the shared base parameters from RequestParams and
 * adds the start time given at construction under "appStartTime".
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an app start report.
 */
class AppStartEvent extends BaseRequest {
    private final long time;

    AppStartEvent(long time) {
        this.time = time;
    }

    @Override
    public JSONObject build(RequestParams params, ApiCallback callback) {
        JSONObject json = params.getJsonBody();
        try {
            json.put("appStartTime", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
