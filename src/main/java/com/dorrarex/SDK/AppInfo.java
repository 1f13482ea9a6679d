/*
 * Reads device and app facts from Android services (telephony, Wi-Fi, settings, build constants,
 * package manager, resources) through static accessors, and keeps the app id and secret that init
 * sets. String lookups that may yield null go through valueOf, so callers get "" instead. The IMEI
 * and IMSI reads return "" when a SecurityException is thrown. The location comes from
 * LocationHelper's cached last position, not a fresh fix.
 */
package com.dorrarex.SDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The app's ids and secret, and the device facts the SDK reports ("" when one is not known).
 */
public class AppInfo {
    private String appId;
    private String appSecret;

    public void init(Context context, String deviceId, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppKey() {
        return appId;
    }

    public static String getUserAgent() {
        // http.agent is the system's default HTTP user agent; String.valueOf gives the text "null"
        // if the property is unset.
        return String.valueOf(System.getProperty("http.agent"));
    }

    public static String getUserAgent(Context context) {
        return getUserAgent();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // getDeviceId throws SecurityException without the needed permission, which is turned
            // into "".
            return valueOf(telephony(context).getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            return valueOf(telephony(context).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Gives "" when there is no Wi-Fi service or no connection info.
        return wifi != null && wifi.getConnectionInfo() != null ? valueOf(wifi.getConnectionInfo().getMacAddress()) : "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private static String valueOf(String value) {
        return value != null ? value : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getNetworkType(Context context) {
        // Wi-Fi is checked first, so a device that reports both gives "wifi"; neither gives
        // "none".
        return NetworkUtils.isWifi(context) ? "wifi" : NetworkUtils.isMobile(context) ? "mobile" : "none";
    }

    public static String getCarrier(Context context) {
        return valueOf(telephony(context).getNetworkOperatorName());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            // Any failure, a missing package included, gives "".
            return valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // Uses the first locale in the configuration's list, as a BCP 47 tag such as "en-US".
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    /**
     * "latitude,longitude" of the last known position, "" without one.
     */
    public static String getLocation(Context context) {
        Location location = LocationHelper.getInstance().getLastLocation();
        // Joined with a comma and no space, e.g. "1.5,-2.25".
        return location != null ? location.getLatitude() + "," + location.getLongitude() : "";
    }
}
