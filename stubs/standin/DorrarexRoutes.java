// Stand-in for the video ad SDK's servers (com.dorrarex.SDK): the ad API under SdkEnvironment's
// base URL (activation, config, ads, splash, impressions, clicks, reports; the same under moved/,
// as a redirect's target), the ad media (under whole/ sent whole, whatever Range asks; under
// chunked/ sent chunked, with no length) and tracking hits, and the log hub at the fixed
// https://loghub.adsdk.example/report/sdk.
package standin;

import com.dorrarex.SDK.SdkEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DorrarexRoutes {
	/** Campaigns the next ad answer tells the SDK to evict (a test's own choice). */
	public static final List<Long> evict = new CopyOnWriteArrayList<>();

	public static void install(StandInServer s) {
		evict.clear();
		String base = s.base() + "/dorrarex";
		SdkEnvironment.apiBaseUrl = base;
		s.route(null, "/dorrarex/", req -> {
			String api = req.path.substring("/dorrarex/".length()).replaceFirst("^moved/", "");
			JSONObject body = req.body.length > 0 ? new JSONObject(req.text()) : new JSONObject();
			JSONObject reply = new JSONObject().put("status", "0").put("requestID", body.optString("requestID"));
			if (api.startsWith("media/")) {
				String name = api.substring(6);
				return StandInServer.Reply.file(req, "application/octet-stream", media(name));
			}
			if (api.startsWith("whole/")) {
				return new StandInServer.Reply(200, "application/octet-stream", media(api.substring(6)));
			}
			if (api.startsWith("chunked/")) {
				return new StandInServer.Reply(200, "application/octet-stream", media(api.substring(8))).chunked();
			}
			switch (api) {
				case "active":
					if (body.optString("appID").isEmpty()) {
						return StandInServer.Reply.json(reply.put("status", "1001").put("message", "unknown app").toString());
					}
					// The device id is made from what the device sent; the answer carries settings.
					reply.put("uDID", "U-" + VideoRoutes.md5((body.optString("appID") + body.optString("imei")).getBytes(StandardCharsets.UTF_8)))
							.put("update", 1);
					return StandInServer.Reply.json(reply.toString()).header("x-clad-token", "t-" + body.optString("requestID"));
				case "requestConfig":
					return StandInServer.Reply.json(reply.put("update", 1).toString()).header("x-clad-token", "t-" + body.optString("requestID"));
				case "requestAd":
					return StandInServer.Reply.json(reply.put("preloadVideos", new JSONArray().put(ad(base, body))).put("evictCampaignIds", evictions()).toString());
				case "requestSplashAD":
					long splash = body.has("splasherAd") ? body.getJSONObject("splasherAd").getLong("campaignID") + 1 : 500;
					byte[] image = media(splash + ".png");
					return StandInServer.Reply.json(reply.put("splasherAd", new JSONObject().put("campaignID", splash).put("creativeID", splash)
							.put("imageURL", base + "/media/" + splash + ".png").put("imageMD5", VideoRoutes.md5(image)).put("actionURL", base + "/landing/" + splash)
							.put("requestID", body.optString("requestID"))).toString());
				default:
					return StandInServer.Reply.json(reply.toString());
			}
		});
		s.route(null, "/dorrarex/track", req -> StandInServer.Reply.text(200, "ok"));
		s.route("loghub.adsdk.example", "/report/", req -> StandInServer.Reply.text(200, "ok"));
	}

	/** The next campaign after the ones the device has (and the last one it played). */
	private static JSONObject ad(String base, JSONObject request) throws Exception {
		long id = Math.max(100, request.optLong("lastCampaignId"));
		JSONArray have = request.optJSONArray("preloadvideos");
		for (int i = 0; have != null && i < have.length(); i++) {
			id = Math.max(id, have.getJSONObject(i).getLong("campaignID"));
		}
		id++;
		return new JSONObject().put("campaignID", id).put("creativeID", id * 10).put("videoWidth", 1280).put("videoHeight", 720)
				.put("mp4URL", base + "/media/" + id + ".mp4").put("videoMD5", VideoRoutes.md5(media(id + ".mp4")))
				.put("endCardURL", base + "/media/" + id + ".zip").put("endCardMD5", VideoRoutes.md5(media(id + ".zip")))
				.put("actionType", 2).put("actionURL", base + "/landing/" + id + "?rq=__REQUESTID__")
				.put("ifClientTracking", 1).put("impressionTrackingUrl", base + "/track/show?rq=__REQUESTID__&t=__REQUESTTIME__")
				.put("clickTrackingUrl", base + "/track/click?ck=__CLICKID__&t=__CLICKTIME__")
				.put("expireTime", System.currentTimeMillis() + 86400000L).put("score", id);
	}

	private static JSONArray evictions() throws Exception {
		JSONArray list = new JSONArray();
		for (long id : evict) {
			list.put(new JSONObject().put("id", id).put("expireTime", 0));
		}
		evict.clear();
		return list;
	}

	/** A small video, an end-card zip holding index.html, or a PNG, made from the name. */
	static byte[] media(String name) throws Exception {
		if (name.endsWith(".zip")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				ZipEntry page = new ZipEntry("index.html");
				page.setTime(0);
				zip.putNextEntry(page);
				zip.write(("<html><body><a href=\"dorrarex://action\">" + name + "</a></body></html>").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
				ZipEntry thumb = new ZipEntry("thumb.png");
				thumb.setTime(0);
				zip.putNextEntry(thumb);
				zip.write(media("thumb.png"));
				zip.closeEntry();
			}
			return out.toByteArray();
		}
		if (name.endsWith(".png")) {
			return TgsdkRoutes.png();
		}
		return ("video " + name).repeat(64).getBytes(StandardCharsets.UTF_8);
	}
}
