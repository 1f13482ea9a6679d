/*
 * Builds the splash click body from params.getJsonBody. It adds requestID and, when the splash
 * ad's campaign and creative ids are both positive, a nested "splasherAd" object with those ids,
 * the play count and playid. It stores a string copy with requestType 3 in the
 * SplashActionCallback, then removes requestType before returning.
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

class SplashClickRequest extends BaseRequest {

	SplashADItem splashAd;
	String playId;
	String requestId;

	public SplashClickRequest(SplashADItem splashAd, String playId, String requestId) {
		this.splashAd = splashAd;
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
			// If either id is 0 or below, no "splasherAd" object is added.
			if (splashAd != null && splashAd.getCampaignID() > 0 && splashAd.getCreativeID() > 0) {
				JSONObject splasherAd = new JSONObject();
				splasherAd.put("campaignID", splashAd.getCampaignID());
				splasherAd.put("creativeID", splashAd.getCreativeID());
				splasherAd.put("playcount", splashAd.getPlayCount());
				splasherAd.put("playid", playId);
				json.put("splasherAd", splasherAd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("requestType", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((SplashActionManager.SplashActionCallback) callback).setExposeJson(json.toString());
		json.remove("requestType");
		return json;
	}
}
