/*
 * Contract for building a request's JSON body from parameters and a callback.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

public interface JsonBuilder<J extends JSONObject> {
	/**
	 * 构建Json数据
	 */
	public J build(RequestParams requestParams, ApiCallback callback);
}
