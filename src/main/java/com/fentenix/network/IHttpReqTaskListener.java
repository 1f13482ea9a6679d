/*
 * Receives a request's JSON reply, either as a completed result or as an error.
 */
package com.fentenix.network;

import org.json.JSONObject;

public interface IHttpReqTaskListener {
	void onPostExecute(JSONObject json);

	void onError(JSONObject json);
}
