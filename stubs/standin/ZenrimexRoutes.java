package standin;

import com.zenrimex.android.sdk.ads.self.config.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the splash HTML ad's server (com.zenrimex...ads.self): the ad request and the event
 * reports share one URL (a request with "imp" gets one splash ad built from it, a report gets
 * code "0"); the ad's tracking is a plain http path beside it, and its landing page and app
 * download are addresses that no test fetches.
 */
public class ZenrimexRoutes {
	public static void install(StandInServer s) {
		final String base = s.base();
		AdConfig.requestUrl = base + "/zenrimex/api";
		s.route(null, "/zenrimex/api", req -> {
			JSONObject body = new JSONObject(req.text());
			return StandInServer.Reply.json(body.has("imp") ? ad(base, body, 1) : "{\"code\":\"0\"}");
		});
		s.route(null, "/zenrimex/track/", req -> StandInServer.Reply.text(200, "ok"));
	}

	/** The answer to an ad request: its id echoed, one bid of the given action type. */
	public static String ad(String base, JSONObject request, int actionType) throws JSONException {
		JSONObject device = request.getJSONObject("device");
		String adId = "ad-" + request.getJSONObject("app").getString("appKey");
		JSONObject content = new JSONObject().put("adType", request.getJSONArray("imp").getJSONObject(0).getString("adType"))
				.put("adLocationID", request.getString("adLocationID"));
		String track = base + "/zenrimex/track/";
		JSONObject bid = new JSONObject().put("adId", adId).put("adName", "splash " + adId)
				.put("html", "<html><body><a href=\"" + base + "/zenrimex/landing?clickFlag=zplay\">" + adId + "</a></body></html>")
				.put("redirectRule", 0).put("actionType", actionType).put("targetUrl", base + "/zenrimex/app/" + adId + ".apk")
				.put("packageName", "com.example." + adId.replaceAll("\\W", ""))
				.put("adContent", content.toString()).put("sn", request.getString("id"))
				.put("systemSize", device.getInt("w") + "x" + device.getInt("h"))
				.put("showUrls", new JSONArray().put(track + "show?ad=AD_ID&w=YUMI_ADSERVICE_SHOW_AREA_WIDTH"))
				.put("clickUrls", new JSONArray().put(track + "click?ad=AD_ID&x=YUMI_ADSERVICE_CLICK_UP_X&y=YUMI_ADSERVICE_CLICK_UP_Y"))
				.put("trackingParams", new JSONObject().put("AD_ID", adId))
				.put("changeUrl", track + "change?ad=" + adId).put("activateTrackerUrl", track + "activate?ad=" + adId);
		return new JSONObject().put("code", "0").put("id", request.getString("id")).put("seatbid", new JSONArray().put(bid)).toString();
	}
}
