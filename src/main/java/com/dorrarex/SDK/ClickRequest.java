/*
 * Builds the click request body from params.getJsonBody. It adds requestID, and adds campaign,
 * creative and play ids when both ids are positive. Before removing requestType 2 for sending, it
 * stores a string copy of the body in the ActionCallback, so the callback passed in must be that
 * type.
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

class ClickRequest extends BaseRequest {

	AdItem campaign;
	String playId;
	String requestId;

	public ClickRequest(AdItem campaign, String playId, String requestId) {
		this.campaign = campaign;
		this.playId = playId;
		this.requestId = requestId;
	}

	@Override
	public JSONObject build(RequestParams params, ApiCallback callback) {
		JSONObject json = params.getJsonBody();
		try {
			if (requestId != null) {
				json.put("requestID", requestId);
			}
			// If either id is 0 or below, none of the three keys is added, playid included.
			if (campaign != null && campaign.getCampaignID() > 0 && campaign.getCreativeID() > 0) {
				json.put("campaignID", campaign.getCampaignID());
				json.put("creativeID", campaign.getCreativeID());
				json.put("playid", playId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("requestType", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ActionRequestManager.ActionCallback) callback).setExposeJson(json.toString());
		json.remove("requestType");
		return json;
	}
}
