package standin;

import org.json.JSONObject;

/**
 * Stand-in for the servers the oneway SDK's HTTP client (mobi.oneway.sdk.http.WebRequest) reaches
 * at the URLs its caller gives: /oneway/echo answers with what it was sent and the parameters it
 * parsed, /oneway/page is a page with a Last-Modified date that honours If-Modified-Since,
 * /oneway/file/N is an N-byte file made on the spot (Range honoured).
 */
public class OnewayRoutes {
	public static final String LAST_MODIFIED = "Mon, 01 Jan 2024 00:00:00 GMT";

	public static void install(StandInServer s) {
		s.route(null, "/oneway/echo", OnewayRoutes::echo);
		s.route(null, "/oneway/page", req -> LAST_MODIFIED.equals(req.header("If-Modified-Since"))
				? new StandInServer.Reply(304, null, null)
				: StandInServer.Reply.text(200, "page " + req.path).header("Last-Modified", LAST_MODIFIED));
		s.route(null, "/oneway/file/", req -> {
			byte[] data = new byte[Integer.parseInt(req.path.substring("/oneway/file/".length()))];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (i % 251);
			}
			return StandInServer.Reply.file(req, "application/octet-stream", data);
		});
	}

	private static StandInServer.Reply echo(StandInServer.Request req) throws Exception {
		JSONObject echo = new JSONObject().put("method", req.method).put("query", req.query)
				.put("body", req.text()).put("contentType", req.header("Content-Type"))
				.put("userAgent", req.header("User-Agent")).put("params", new JSONObject(req.params()));
		return StandInServer.Reply.json(echo.toString()).header("X-Echo-Method", req.method);
	}
}
