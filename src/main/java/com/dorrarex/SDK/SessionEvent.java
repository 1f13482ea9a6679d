/*
 * Adds the session's start and end times to the common request body for the session API.
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a finished session's report.
 */
class SessionEvent extends BaseRequest {
    private final long start;
    private final long end;

    SessionEvent(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public JSONObject build(RequestParams params, ApiCallback callback) {
        JSONObject json = params.getJsonBody();
        try {
            // put returns the object, so the two calls chain; on a JSONException the body is still
            // returned, without the fields that failed.
            json.put("sessionStart", start).put("sessionEnd", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
