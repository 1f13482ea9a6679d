package com.fentenix.interfaces.network.framwork;

import com.fentenix.utils.crypto.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request body for the payment server: a JSON object the subclasses fill.
 */
public abstract class Request {
	private final JSONObject body = new JSONObject();

	protected void put(String name, Object value) {
		try {
			body.put(name, value);
		} catch (JSONException e) {
			throw new ResponseException(e.toString());
		}
	}

	public String execute() {
		return body.toString();
	}
}
