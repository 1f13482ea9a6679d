/*
 * Reads the server's splash answer: the top-level id and the fields of the first seat bid. adId,
 * html and the seatbid array are read strictly, so their absence throws JSONException. Every other
 * field falls back to a default: "" for strings, 0 for ints, null for the change and activation
 * URLs, and empty arrays or map. Only targetUrl can change after construction. The trackingParams
 * map is a fresh HashMap filled from the bid.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The splash ad of a response: the response's id and its first seat bid.
 */
public class AdResponse {
	private final String requestId, adId, adName, html, adContent, sn, systemSize;
	private final int redirectRule, actionType;
	private String targetUrl;
	private final String packageName, changeUrl, adActivateTrackerUrl;
	private final String[] showUrls, clickUrls;
	private final Map<String, String> trackingParams = new HashMap<String, String>();

	public AdResponse(JSONObject response) throws JSONException {
		// Only element 0 is read. A missing or empty seatbid array, or a non-object first element,
		// throws.
		JSONObject bid = response.getJSONArray("seatbid").getJSONObject(0);
		// optString gives "" and optInt gives 0 for a missing field, so these getters never return
		// null.
		requestId = response.optString("id");
		adId = bid.getString("adId");
		adName = bid.optString("adName");
		html = bid.getString("html");
		adContent = bid.optString("adContent");
		sn = bid.optString("sn");
		systemSize = bid.optString("systemSize");
		redirectRule = bid.optInt("redirectRule");
		actionType = bid.optInt("actionType");
		targetUrl = bid.optString("targetUrl");
		packageName = bid.optString("packageName");
		// These two default to null instead of "", and saveInstallRecord skips null and empty URLs
		// alike.
		changeUrl = bid.optString("changeUrl", null);
		adActivateTrackerUrl = bid.optString("activateTrackerUrl", null);
		// A missing array becomes a zero-length array, so callers can loop over the show and click
		// URLs without a null check.
		showUrls = strings(bid.optJSONArray("showUrls"));
		clickUrls = strings(bid.optJSONArray("clickUrls"));
		JSONObject params = bid.optJSONObject("trackingParams");
		// The iterator is null when the bid has no trackingParams object, which ends the loop at
		// once and leaves the map empty.
		for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext();) {
			String key = keys.next();
			trackingParams.put(key, params.getString(key));
		}
	}

	private static String[] strings(JSONArray array) throws JSONException {
		// A null array gives length 0, so the loop below never touches it.
		String[] strings = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.getString(i);
		}
		return strings;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getAdId() {
		return adId;
	}

	public String getAdName() {
		return adName;
	}

	public String getHtml() {
		return html;
	}

	public String getAdContent() {
		return adContent;
	}

	public String getSn() {
		return sn;
	}

	public String getSystemSize() {
		return systemSize;
	}

	public int getRedirectRule() {
		return redirectRule;
	}

	public int getActionType() {
		return actionType;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/**
	 * This is the only mutable field. A new value is what startDownload and the in-app browser
	 * then use.
	 */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getChangeUrl() {
		return changeUrl;
	}

	public String getAdActivateTrackerUrl() {
		return adActivateTrackerUrl;
	}

	public String[] getShowUrls() {
		// This returns the internal array itself, so writes to it change this response.
		return showUrls;
	}

	public String[] getClickUrls() {
		return clickUrls;
	}

	/** Values that replace their keys (macros) in the show and click URLs. */
	public Map<String, String> getTrackingParams() {
		return trackingParams;
	}
}
