/*
 * Turns a JSON object into a chat target whose subclass is chosen by the integer type field.
 */
package com.taldelor.api;

import org.json.JSONException;
import org.json.JSONObject;

class Utils {
	static TaldelorChatTarget jsonToSession(JSONObject object) {
		TaldelorChatTarget target = null;
		try {
			int type = object.getInt("type");
			if (type == 0) {
				target = new TaldelorUser();
			} else if (type == 1) {
				target = new TaldelorRoom();
			} else {
				// Any type other than 0 or 1, such as 2, gives a group.
				target = new TaldelorGroup();
			}
			target.Id = object.optLong("id");
			target.name = object.optString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return target;
	}
}
