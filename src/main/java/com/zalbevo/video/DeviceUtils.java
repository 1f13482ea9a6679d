package com.zalbevo.video;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

final class DeviceUtils {

	/** The parameters every request starts with, each ending in "&". */
	static String buildRequestParams(Context context, String placementId, String appId) {
		return "app_id=" + appId + "&placement_id=" + placementId + "&device_id=" + getDeviceId(context)
				+ "&package=" + getAppPackageName(context) + "&";
	}

	/** The installed packages not yet reported, comma-separated. */
	static String getInstalledAppList(Context context) {
		String reported = "," + StorageUtils.getPreference(context, "setup_reported", "") + ",";
		StringBuilder list = new StringBuilder();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (!reported.contains("," + info.packageName + ",")) {
				list.append(list.length() == 0 ? "" : ",").append(info.packageName);
			}
		}
		return list.toString();
	}

	/** Marks the list as reported. */
	static void recordInstall(Context context, String packages) {
		if (!TextUtils.isEmpty(packages)) {
			String reported = StorageUtils.getPreference(context, "setup_reported", "");
			StorageUtils.setPreference(context, "setup_reported", TextUtils.isEmpty(reported) ? packages : reported + "," + packages);
		}
	}

	static String getSystemProperties() {
		return "brand=" + Build.BRAND + "&model=" + Build.MODEL + "&os_version=" + Build.VERSION.RELEASE + "&";
	}

	static String getDeviceId(Context context) {
		return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/** Left where log calls were. */
	static void reserved() {
	}

	/** Lower-case hex MD5 of the file, "" when it can't be read. */
	static String getFileMd5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				md5.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	static boolean hasAds(AdResponse response) {
		return response != null && response.getAds() != null && !response.getAds().isEmpty();
	}

	static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	static boolean isNotBlank(String text) {
		return text != null && text.trim().length() > 0;
	}
}
