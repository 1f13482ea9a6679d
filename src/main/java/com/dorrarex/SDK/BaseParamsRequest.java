/*
 * Builds a body of only the base parameters from RequestParams and adds nothing of its own.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

public class BaseParamsRequest extends BaseRequest {
    @Override
    public JSONObject build(RequestParams requestParams, ApiCallback callback) {
        return requestParams.getJsonBody();
    }
}
