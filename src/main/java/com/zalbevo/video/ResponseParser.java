package com.zalbevo.video;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the server's lists; text that is no list gives an empty one with the error as its message. */
final class ResponseParser {

	static AdResponse parseAdResponse(String text) {
		AdResponse r = new AdResponse();
		try {
			JSONObject json = new JSONObject(text);
			r.type = json.optInt("type");
			r.message = json.optString("msg");
			r.maxCacheVideoNum = json.optInt("max_cache_video_num");
			r.canShowInterval = json.optInt("canshow_timeinterval");
			r.allow4gPlay = json.optInt("allow_4g_play") == 1;
			r.allow4gPreload = json.optInt("allow_4g_preload") == 1;
			JSONArray ads = json.optJSONArray("ads");
			for (int i = 0; ads != null && i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				r.ads.add(new VideoItem(ad.optString("md5"), ad.optString("video_url"), ad.optString("url"),
						ad.optString("campaign_id"), ad.optString("ad_id"), ad.optInt("active") == 1));
			}
		} catch (Exception e) {
			r.message = String.valueOf(e.getMessage());
		}
		return r;
	}

	static InterstitialResponse parseInterstitialResponse(String text) {
		InterstitialResponse r = new InterstitialResponse();
		try {
			JSONObject json = new JSONObject(text);
			r.status = json.optInt("status");
			r.message = json.optString("msg");
			r.cacheNum = json.optString("cache_num", "10");
			r.requestInterval = json.optInt("request_interval");
			JSONArray ads = json.optJSONArray("ads");
			for (int i = 0; ads != null && i < ads.length(); i++) {
				JSONObject item = ads.getJSONObject(i);
				InterstitialAd ad = new InterstitialAd();
				ad.videoMd5 = item.optString("video_md5");
				ad.imageMd5 = item.optString("image_md5");
				ad.videoUrl = item.optString("video_url");
				ad.imageUrl = item.optString("image_url");
				r.ads.add(ad);
			}
		} catch (Exception e) {
			r.message = String.valueOf(e.getMessage());
		}
		return r;
	}
}
