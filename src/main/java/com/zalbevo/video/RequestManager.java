package com.zalbevo.video;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the requests. Each reply, whatever its status, becomes a VideoCommon; the asynchronous
 * forms run on the executor and call the listener there.
 */
final class RequestManager {
	private static final RequestManager instance = new RequestManager();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	static RequestManager getInstance() {
		return instance;
	}

	VideoCommon requestSync(String url, String deviceId, String appId, String packageName, String data, String method) {
		try {
			String body = "device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&app_id=" + URLEncoder.encode(appId, "UTF-8")
					+ "&package=" + URLEncoder.encode(packageName, "UTF-8") + "&data=" + URLEncoder.encode(data, "UTF-8");
			return send(url, method, body, null);
		} catch (Exception e) {
			return new VideoCommon(-1, String.valueOf(e));
		}
	}

	void request(final String url, final String deviceId, final String appId, final String packageName, final String data,
			final String method, final DianViewListener listener) {
		execute(() -> deliver(requestSync(url, deviceId, appId, packageName, data, method), listener));
	}

	void request(final String url, final String scene, final DianViewListener listener) {
		execute(() -> deliver(send(url, "get", null, scene), listener));
	}

	void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	private static void deliver(VideoCommon result, DianViewListener listener) {
		if (result.getCode() < 0) {
			listener.onVideoError(result);
		} else {
			listener.onComplete(result);
		}
	}

	private static VideoCommon send(String url, String method, String body, String scene) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method.toUpperCase());
			if (DeviceUtils.isNotBlank(scene)) {
				conn.addRequestProperty("DJ-SENCE", scene);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			return new VideoCommon(code, text.toString("UTF-8"));
		} catch (Exception e) {
			return new VideoCommon(-1, String.valueOf(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
