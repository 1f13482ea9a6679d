package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * A callback that also receives the response headers; ApiModel calls this form on success.
 */
public abstract class JsonCallback implements ApiCallback {
    public abstract void onSuccess(ResponseHeaders headers, JSONObject json);
}
