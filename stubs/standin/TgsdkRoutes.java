package standin;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad aggregation SDK's servers (TGSDK): the preload config on the fixed host
 * api.adnet.example and the house ad's image there; on the hosts taken from the settings
 * tgCounterHost, tgSocialHost and tgPublicHost, which install points at base(): the counters, the
 * accounts and the rewarded show/award reports. The config lists the ad networks the request
 * names: all of them on the rewarded scene "award"; on "video" the first one on mobile data and
 * the others on Wi-Fi; "cp" is a house ad of the app. Accounts live as long as the server.
 */
public class TgsdkRoutes {

	public static void install(StandInServer s) {
		String host = s.base().substring("http://".length());
		TGSDK.setSDKConfig("tgCounterHost", host);
		TGSDK.setSDKConfig("tgSocialHost", host);
		TGSDK.setSDKConfig("tgPublicHost", host);
		Map<String, String[]> accounts = new ConcurrentHashMap<>();
		AtomicInteger shows = new AtomicInteger();
		s.route("api.adnet.example", "/api.php", TgsdkRoutes::config);
		s.route("api.adnet.example", "/cp/", req -> StandInServer.Reply.file(req, "image/png", png()));
		s.route(null, "/curl.php", req -> StandInServer.Reply.json("{}"));
		s.route(null, "/user/", req -> account(accounts, req));
		s.route(null, "/ad/show", req -> StandInServer.Reply.json(
				new JSONObject().put("adid", req.params().get("scene") + "-" + shows.incrementAndGet()).toString()));
		s.route(null, "/ad/award", req -> StandInServer.Reply.json("{}"));
	}

	static StandInServer.Reply config(StandInServer.Request req) throws JSONException {
		Map<String, String> p = req.params();
		String appid = p.get("appid");
		String[] sdks = p.get("sdks").isEmpty() ? new String[0] : p.get("sdks").split(",");
		JSONObject all = new JSONObject(), first = new JSONObject(), rest = new JSONObject();
		for (int i = 0; i < sdks.length; i++) {
			all.put(sdks[i], "40");
			(i == 0 ? first : rest).put(sdks[i], "40");
		}
		JSONObject info = new JSONObject()
				.put("award", scene("award", "2").put("adcontent", all).put("params_value",
						new JSONObject().put("count", sdks.length).put("ratio", 0.5).put("name", appid)))
				.put("video", scene("video", "3").put("adcontent", rest).put("adcontent_nowifi", first))
				.put("cp", scene("cp", "1").put("img", "http://" + req.host + "/cp/" + appid + ".png")
						.put("url", "http://" + req.host + "/cp/click").put("toappid", "promo-" + appid));
		return StandInServer.Reply.json(new JSONObject().put("info", info).put("enable_s2s", "yes").toString());
	}

	static JSONObject scene(String key, String type) throws JSONException {
		return new JSONObject().put("scene", key).put("type", type).put("isab", "1").put("params_key", key);
	}

	/** Bind makes an unknown account; register refuses a known one; login wants a known account and its token. */
	static StandInServer.Reply account(Map<String, String[]> accounts, StandInServer.Request req) throws JSONException {
		Map<String, String> p = req.params();
		String action = req.path.substring("/user/".length()), account = p.get("account"), token = p.get("token");
		if (account == null || account.isEmpty()) {
			return StandInServer.Reply.text(400, "no account");
		}
		String[] known = accounts.get(account);
		if (action.endsWith("_login") && (known == null || !known[1].equals(token))) {
			return StandInServer.Reply.text(403, "unknown account or wrong token");
		}
		if (action.endsWith("_register") && known != null) {
			return StandInServer.Reply.text(409, "account exists");
		}
		boolean created = known == null;
		if (created) {
			known = new String[] {String.valueOf(100001 + accounts.size()), token,
					new SimpleDateFormat("yyyy-MM-dd").format(new Date())};
			accounts.put(account, known);
		}
		return StandInServer.Reply.json(new JSONObject().put("id", known[0]).put("join_date", known[2])
				.put("new", created ? "1" : "0").toString());
	}

	static byte[] png() throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
