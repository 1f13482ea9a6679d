package com.dorrarex.SDK;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base body of every API request, built fresh per call. requestID, imei, imsi and mac are
 * always present ("" when unknown). The static timeouts and retry count come from the server config.
 */
public class RequestParams {
    public static int connectTimeout = 15000;
    public static int readTimeout = 15000;
    public static int retryCount = 1;

    private String udid;

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public JSONObject getJsonBody() {
        Dorrarex dorrarex = Dorrarex.sharedInstance();
        Context context = dorrarex.getContext();
        JSONObject json = new JSONObject();
        try {
            json.put("UDID", udid != null ? udid : dorrarex.getPreferences().getUuid());
            json.put("appID", dorrarex.getAppId());
            json.put("requestID", AdUtils.formatDate(new Date()));
            json.put("userAgent", AppInfo.getUserAgent());
            json.put("imei", AppInfo.getImei(context));
            json.put("imsi", AppInfo.getImsi(context));
            json.put("mac", AppInfo.getMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
