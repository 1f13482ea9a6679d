package standin;

import com.zalbevo.video.AdConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the video ad cache's server (com.zalbevo.video): track ids, the video and
 * interstitial lists (of the media it serves, with their md5), the event reports and tracking
 * pings. A list asked for with a track id it did not issue is answered 410 (expired). Request
 * parameters arrive as InsideMethod hides them; params() reads them back.
 */
public final class VideoRoutes {
	/** The media served under /video/media/, made at run time. */
	public static final Map<String, byte[]> MEDIA = new LinkedHashMap<>();

	public static void install(StandInServer s) {
		String base = s.base() + "/video/";
		AdConstants.TRACK_URL = base + "track";
		AdConstants.CHECK_TRACK_URL = base + "check_track";
		AdConstants.CAN_SHOW_URL = base + "canshow";
		AdConstants.VIDEO_LIST_URL = base + "list";
		AdConstants.CACHE_URL = base + "interstitial";
		AdConstants.EVENT_DOWNLOAD_START = base + "event/download_start";
		AdConstants.EVENT_DOWNLOAD_DONE = base + "event/download_done";
		Random random = new Random();
		MEDIA.clear();
		for (String name : new String[] { "v1.mp4", "v2.mp4", "i1.png", "app1.apk" }) {
			byte[] data = new byte[1024 + random.nextInt(1024)];
			random.nextBytes(data);
			MEDIA.put(name, data);
		}
		Set<String> issued = ConcurrentHashMap.newKeySet();
		StandInServer.Handler track = req -> {
			String id = params(req).get("device_id") + "-" + (issued.size() + 1);
			issued.add(id);
			return Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("track_id", id).toString());
		};
		s.route(null, "/video/track", track);
		s.route(null, "/video/check_track", track);
		s.route(null, "/video/list", req -> {
			Map<String, String> p = params(req);
			if (!issued.contains(p.get("track_id"))) {
				return Reply.text(410, "track_id out of date");
			}
			JSONArray ads = new JSONArray();
			for (String name : new String[] { "v1.mp4", "v2.mp4" }) {
				ads.put(new JSONObject().put("campaign_id", p.get("placement_id") + "-" + name).put("ad_id", name)
						.put("md5", md5(MEDIA.get(name))).put("video_url", base + "media/" + name)
						.put("url", base + "media/app1.apk").put("active", 1));
			}
			return Reply.json(new JSONObject().put("type", 1).put("msg", "ok").put("max_cache_video_num", ads.length())
					.put("canshow_timeinterval", 0).put("allow_4g_play", 0).put("allow_4g_preload", 1).put("ads", ads).toString());
		});
		s.route(null, "/video/interstitial", req -> {
			if (!issued.contains(params(req).get("track_id"))) {
				return Reply.text(410, "track_id out of date");
			}
			JSONObject ad = new JSONObject().put("video_md5", md5(MEDIA.get("v2.mp4"))).put("video_url", base + "media/v2.mp4")
					.put("image_md5", md5(MEDIA.get("i1.png"))).put("image_url", base + "media/i1.png");
			return Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("cache_num", "10")
					.put("request_interval", 600).put("ads", new JSONArray().put(ad)).toString());
		});
		s.route(null, "/video/canshow", req -> Reply.json(new JSONObject().put("status", 1).toString()));
		s.route(null, "/video/event/", req -> Reply.json(new JSONObject().put("status", 1).put("ad_id", params(req).get("ad_id")).toString()));
		s.route(null, "/video/ping/", req -> Reply.text(200, "ok"));
		s.route(null, "/video/media/", req -> {
			byte[] data = MEDIA.get(req.path.substring("/video/media/".length()));
			return data == null ? Reply.text(404, "no such file") : Reply.file(req, "application/octet-stream", data);
		});
	}

	/** The form's parameters with the hidden ones of its "data" read back. */
	public static Map<String, String> params(Request req) throws Exception {
		Map<String, String> p = req.params();
		String data = p.get("data");
		if (data != null && data.indexOf(':') > 0) {
			int colon = data.indexOf(':');
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest(p.get("package").getBytes(StandardCharsets.UTF_8)), "AES"),
					new IvParameterSpec(digest(data.substring(0, colon).getBytes(StandardCharsets.UTF_8))));
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(data.substring(colon + 1))), StandardCharsets.UTF_8);
			for (String part : plain.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					p.put(part.substring(0, eq), part.substring(eq + 1));
				}
			}
		}
		return p;
	}

	public static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static byte[] digest(byte[] data) throws Exception {
		return MessageDigest.getInstance("MD5").digest(data);
	}
}
