/*
 * Receives a request's outcome: response headers, parsed JSON body and an error.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

public interface ResponseCallback extends Cloneable{

    void onResponse(ResponseHeaders headers, JSONObject json, Error err);
}
