package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * Builds one request body from the base parameters; runs on the request's worker thread.
 */
public abstract class BaseRequest implements JsonBuilder<JSONObject> {
}
