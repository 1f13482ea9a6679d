/*
 * Holds one process-wide DeviceInfo that is filled one key at a time and read by BaseSender as a
 * JSON copy for each log upload. Every setter goes through the synchronized set, and toJson locks
 * the same object, so a copy never catches a put half done. The getters read the live object
 * without locking and give "" for keys not yet set.
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the device info that DeviceInfoThread collects; the log upload sends it.
 */
public class AppInfoManager {
    private static final AppInfoManager instance = new AppInfoManager();
    /**
     * Final and created once, so every caller of getDeviceInfo shares the same object.
     */
    private final DeviceInfo deviceInfo = new DeviceInfo();

    public static AppInfoManager getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static class DeviceInfo {
        private final JSONObject json = new JSONObject();

        /**
         * A failed put is only printed; JSONObject rejects a NaN or infinite float density, for
         * example.
         */
        private synchronized void set(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /** A copy, as DeviceInfoThread may be filling the info while an upload sends it. */
        synchronized JSONObject toJson() {
            try {
                // Round-trips through text to make a deep copy, so later setters do not change a
                // body already handed out.
                return new JSONObject(json.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /**
         * Some keys differ from the setter names: the MAC goes under "mac", the model under
         * "model" and the package name under "bundleId".
         */
        public void setAndroidId(String value) { set("androidId", value); }
        public void setMacAddress(String value) { set("mac", value); }
        public void setImsi(String value) { set("imsi", value); }
        public void setImei(String value) { set("imei", value); }
        public void setOsVersion(String value) { set("osVersion", value); }
        public void setDeviceModel(String value) { set("model", value); }
        public void setNetworkType(String value) { set("networkType", value); }
        public void setCarrier(String value) { set("carrier", value); }
        public void setManufacturer(String value) { set("manufacturer", value); }
        public void setPackageName(String value) { set("bundleId", value); }
        public void setAppVersion(String value) { set("appVersion", value); }
        public void setLanguage(String value) { set("language", value); }
        public void setScreenWidth(int value) { set("screenWidth", value); }
        public void setScreenHeight(int value) { set("screenHeight", value); }
        public void setScreenDensity(float value) { set("screenDensity", value); }
        public void setAppId(String value) { set("appId", value); }
        public void setUserAgent(String value) { set("userAgent", value); }
        public void setLocation(String value) { set("location", value); }

        /**
         * Not synchronized; optString gives "" for a key not yet set.
         */
        public String getAppId() { return json.optString("appId"); }
        public String getDeviceModel() { return json.optString("model"); }
        public String getOsVersion() { return json.optString("osVersion"); }
        public String getAppVersion() { return json.optString("appVersion"); }
        public String getPackageName() { return json.optString("bundleId"); }
    }
}
