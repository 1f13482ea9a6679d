/*
 * POSTs a JSON object to one URL and returns the answer on the main thread. The caller fills the
 * body with addParam, addParams or setRequestBody, then calls send. send starts a new thread for
 * each call, which writes the body, reads a 200 response as UTF-8 text and posts the result or
 * failure text to the callback through a main-looper Handler. isWifiConnected is a separate check
 * that does not touch the request.
 */
package com.zenrimex.android.sdk.ads.self.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.self.common.AdLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A JSON body POSTed to the given URL on its own thread; the callback runs on the main thread.
 */
public class AdRequestBody {
	private final String url;
	/**
	 * setRequestBody replaces this object, so any params added before it are lost.
	 */
	private JSONObject body = new JSONObject();

	public AdRequestBody(String url, Context context) {
		this.url = url;
	}

	public void setRequestBody(JSONObject body) {
		this.body = body;
	}

	public void addParam(String key, Object value) {
		try {
			body.put(key, value);
		} catch (JSONException e) {
			// JSONObject.put throws on a null key or a non-finite number. That one param is then
			// logged and left out, and the request still goes ahead.
			AdLogger.error("AdRequestBody", key, e);
		}
	}

	public void addParams(String key, Map<String, String> params) {
		addParam(key, new JSONObject(params));
	}

	public void send(final AdRequestCallback callback) {
		// The Handler is bound to the main looper, not the caller's thread, so onResult runs on
		// the main thread whichever thread calls send.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String fail = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// A connect or read taking over 5000 ms throws, lands in the catch below and
					// becomes the failure text.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// Only status 200 counts as success. Example: a 204 answer gives success null
					// and failure "HTTP 204".
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						// read returns -1 at the end of the stream, which ends the loop. The
						// buffer is never empty, so a 0 result does not occur.
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
						in.close();
						result = bytes.toString("UTF-8");
					} else {
						fail = "HTTP " + conn.getResponseCode();
					}
					conn.disconnect();
				} catch (Exception e) {
					AdLogger.error("AdRequestBody", url, e);
					// The failure text is the exception's toString, and result stays null.
					fail = String.valueOf(e);
				}
				// The results are copied into final locals so that the anonymous Runnable can
				// capture them.
				final String success = result;
				final String failure = fail;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(success, failure);
					}
				});
			}
		}).start();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// This is true only for a connected Wi-Fi network. It is false with no
		// ConnectivityManager, no active network, or any other network type.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
