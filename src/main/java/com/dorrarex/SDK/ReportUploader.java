/*
 * Sends one batch of report JSON to the log endpoint as a signed POST and reports the outcome
 * through the callback. The signature is built from the method, the app-key path, the body, the
 * app secret and the current time, passed through AdUtils.hash and then AdUtils.encode, and goes
 * in the sign query parameter. The body is the JSON text in UTF-8, and device and app details
 * travel in x-clad headers. On HTTP 200 the log list is handed back through onUploadSucceeded; any
 * exception goes to onUploadFailed with its text.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Build;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class ReportUploader extends BaseSender {
	public ReportUploader(final Context context) {
		super(context);
	}

	@Override
	protected void send(JSONObject jsonData, List logs,
						final LogUploader.UploadCallback callback) {

		LogUtil.debug("upload", "sendReport！！" + jsonData.toString());

		HttpsURLConnection conn = null;
		try {
			// This sets a JVM-wide system property: keep-alive is off below API 8 and on
			// otherwise.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			} else {
				System.setProperty("http.keepAlive", "true");
			}

			String path = "https://loghub.adsdk.example/report/sdk/" + Dorrarex.sharedInstance().getAppInfo().getAppKey();
			long time = System.currentTimeMillis();
			String requestData = "POST" + path + jsonData.toString() + Dorrarex.sharedInstance().getAppInfo().getAppSecret() + time;
			requestData = AdUtils.hash(requestData);
			requestData = AdUtils.encode(requestData);

			String apiURL = "https://loghub.adsdk.example/report/sdk?sign=" + requestData;
			URL url = new URL(apiURL);

			conn = (HttpsURLConnection) url.openConnection();

			// The verifier only defers to the platform default, so host name checks stay as they
			// would be by default.
			conn.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String s, SSLSession sslSession) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
				}
			});


			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			Date date = new Date();
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// setRequestProperty replaces the earlier value, so the request goes out as
			// application/json.
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("x-clad-rqid", AdUtils.formatDate(date));
			conn.setRequestProperty("x-clad-uuid", Dorrarex.sharedInstance().getPreferences().getUuid());
			conn.setRequestProperty("x-clad-appid", AppInfoManager.getInstance().getDeviceInfo()
					.getAppId());
			conn.setRequestProperty("x-clad-model", AppInfoManager.getInstance().getDeviceInfo()
					.getDeviceModel());
			conn.setRequestProperty("x-clad-osver", AppInfoManager.getInstance().getDeviceInfo()
					.getOsVersion());
			conn.setRequestProperty("x-clad-os", "Android");
			conn.setRequestProperty("x-clad-appver", AppInfoManager.getInstance().getDeviceInfo()
					.getAppVersion());
			conn.setRequestProperty("x-clad-version", "2.4.0");
			conn.setRequestProperty("x-clad-bundleid", AppInfoManager.getInstance().getDeviceInfo()
					.getPackageName());
			LogUtil.debug("upload_header",conn.getRequestProperties().toString());
			conn.connect();
			DataOutputStream out = new DataOutputStream(
					conn.getOutputStream());
			out.write(jsonData.toString().getBytes("UTF-8"));

			out.flush();
			out.close();
			// Only 200 counts as success; any other status calls neither callback method.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				callback.onUploadSucceeded(logs);
			}
		} catch (Exception e) {
			callback.onUploadFailed(e.toString());
		} finally {
			// Runs on every path, so the connection is released after a failure too.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
}
