/*
 * Reads a pay type's description tag and discount from JSON; keys that are missing become empty
 * strings.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import org.json.JSONObject;

public class DescSchema {
	public String tag;
	public String discount;

	public DescSchema(JSONObject json) {
		tag = json.optString("tag");
		discount = json.optString("discount");
	}
}
