/*
 * Sends one blocking HTTP POST and collects the whole reply in memory, so it must not run on
 * Android's main thread.
 */
package com.fentenix.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IpayHttpUtil {
	/**
	 * POSTs the body and returns the reply's bytes; a failed lookup of the host throws
	 * UnknownHostException, an error status an IOException.
	 */
	public static byte[] sendPostRequestCallbackByte(String url, byte[] body, boolean encrypted) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting and reading each give up after 15 seconds with an exception, so the call
			// does not hang.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The flag only picks the declared type: raw bytes as octet-stream, otherwise JSON.
			conn.setRequestProperty("Content-Type", encrypted ? "application/octet-stream" : "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in 4 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toByteArray();
		} finally {
			// Runs on every path, including exceptions, so the connection is always released.
			conn.disconnect();
		}
	}
}
