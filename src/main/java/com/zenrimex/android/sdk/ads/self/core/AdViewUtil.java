/*
 * Static helpers for a splash ad, with no shared state. The helpers build the device, app and
 * impression parts of the request and turn the server's JSON into an AdResponse, or null.
 * startDownload hands the ad's APK to DownloadManager and records a pending install row. The
 * reporting methods layer: saveInstallRecord calls reportTrackingEvent, which calls reportEvent
 * and then starts ADEventReport again with the filled tracking URLs.
 */
package com.zenrimex.android.sdk.ads.self.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.zenrimex.android.sdk.ads.self.common.AdLogger;
import com.zenrimex.android.sdk.ads.self.common.db.DatabaseHelper;
import com.zenrimex.android.sdk.ads.self.common.prefs.AdPreferences;
import com.zenrimex.android.sdk.ads.self.entity.AdEventEntity;
import com.zenrimex.android.sdk.ads.self.entity.AdResponse;
import com.zenrimex.android.sdk.ads.self.entity.PendingInstall;
import com.zenrimex.android.sdk.ads.self.module.service.ADEventReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The splash ad's helpers: request parts, response parsing, downloads and event reports.
 */
public class AdViewUtil {

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. Example: 5 dp at density 2.75 is
		// 13.75, and 14.25 truncates to 14 where a plain cast would give 13.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The device part of the ad request (the flag is not read). */
	public static JSONObject buildDeviceInfo(Activity activity, Boolean flag) throws JSONException {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		JSONObject device = new JSONObject();
		device.put("os", "android");
		device.put("osv", Build.VERSION.RELEASE);
		device.put("make", Build.MANUFACTURER);
		device.put("model", Build.MODEL);
		// The width and height are the activity's display metrics, in pixels.
		device.put("w", dm.widthPixels);
		device.put("h", dm.heightPixels);
		device.put("language", Locale.getDefault().getLanguage());
		return device;
	}

	public static JSONObject buildAppInfo(Activity activity, String appkey) throws JSONException {
		JSONObject app = new JSONObject();
		app.put("appKey", appkey);
		app.put("bundle", activity.getPackageName());
		return app;
	}

	/** One splash impression (ad type 6). */
	public static JSONArray buildImpInfo() throws JSONException {
		// This is a one-element array whose adType is the string "6", not a number.
		return new JSONArray().put(new JSONObject().put("adType", "6"));
	}

	public static AdResponse parseResponse(Context context, JSONObject response) {
		try {
			// The AdResponse constructor throws when seatbid, its first bid, adId or html is
			// missing. That becomes null here, so callers must check for null. The context is not
			// used.
			return new AdResponse(response);
		} catch (JSONException e) {
			AdLogger.error("AdViewUtil", "parseResponse", e);
			return null;
		}
	}

	/**
	 * Hands the ad's app to the system's downloads (over metered networks too unless wifiOnly) and
	 * records it as a pending install, for OpenPkgService once the package is added.
	 */
	public static void startDownload(Activity activity, AdResponse response, boolean wifiOnly) {
		// The file is named after the ad id in the app's external downloads folder, so two
		// downloads of one ad share a path.
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), response.getAdId() + ".apk");
		// wifiOnly true turns off metered networks, so DownloadManager holds the download until an
		// unmetered network is available.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(response.getTargetUrl()))
				.setDestinationUri(Uri.fromFile(file)).setMimeType("application/vnd.android.package-archive")
				.setTitle(response.getAdName()).setAllowedOverMetered(!wifiOnly);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		// The row goes in right after enqueue, before the file exists. Its id of 0 is ignored by
		// insert, and initBackData comes from the stored preference of that name.
		DatabaseHelper.getInstance(activity).insert(new PendingInstall(0, response.getPackageName(),
				response.getRequestId(), response.getAdId(), AdPreferences.getString(activity, "initBackData"),
				file.getPath(), response.getChangeUrl(), response.getAdActivateTrackerUrl()));
	}

	/** Reports the event, and hits the tracking URLs with the params' macros replaced. */
	public static void reportTrackingEvent(Context context, String[] urls, Map<String, String> trackingParams,
			AdEventEntity entity) {
		reportEvent(context, entity);
		// The event is reported even when there are no URLs to hit.
		if (urls == null || urls.length == 0) {
			return;
		}
		// Each key of the params is replaced literally by its value in every URL, in map order.
		// Example: key "__TS__" with value "123" turns "?t=__TS__" into "?t=123".
		String[] filled = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			filled[i] = urls[i];
			if (trackingParams != null) {
				for (Map.Entry<String, String> e : trackingParams.entrySet()) {
					filled[i] = filled[i].replace(e.getKey(), e.getValue());
				}
			}
		}
		// One call therefore sends ADEventReport two intents: the first from reportEvent with only
		// the entity, and this one with the entity and the filled URLs.
		context.startService(new Intent(context, ADEventReport.class).putExtra("entity", entity).putExtra("urls", filled));
	}

	public static void reportEvent(Context context, AdEventEntity entity) {
		context.startService(new Intent(context, ADEventReport.class).putExtra("entity", entity));
	}

	/** Reports an activation and hits its tracker and change URLs. */
	public static void saveInstallRecord(Context context, String trackerUrl, String changeUrl, AdEventEntity entity) {
		// The tracker URL goes first, and null or empty URLs are dropped. When both are dropped,
		// reportTrackingEvent reports the event and returns without starting a URL intent.
		List<String> urls = new ArrayList<String>();
		for (String url : new String[] { trackerUrl, changeUrl }) {
			if (url != null && url.length() > 0) {
				urls.add(url);
			}
		}
		reportTrackingEvent(context, urls.toArray(new String[0]), null, entity);
	}
}
