package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * Outcome of one API request: the parsed JSON body (null for GET) or an Error.
 */
public interface ApiCallback {
    void onSuccess(JSONObject json);

    void onError(Error error);
}
