/*
 * Supplies no body: build always returns null. TrackingReporter sends it through requestUrl.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

public class EmptyRequest extends BaseRequest {
    @Override
    public JSONObject build(RequestParams p, ApiCallback callback) {
        return null;
    }
}
