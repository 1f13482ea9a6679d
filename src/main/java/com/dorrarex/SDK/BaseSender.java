/*
 * Wraps a batch of log rows and a copy of the shared device info into one body of the form
 * {"device": {...}, "logs": [...]}. It hands that body, the original rows and the callback to the
 * subclass's send.
 */
package com.dorrarex.SDK;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a batch of log rows, with the device info, into one JSON body for send.
 */
public abstract class BaseSender implements LogUploader {
    protected final Context context;

    public BaseSender(Context context) {
        this.context = context;
    }

    @Override
    public void upload(List logs, UploadCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("device", AppInfoManager.getInstance().getDeviceInfo().toJson());
            json.put("logs", new JSONArray(logs));
        } catch (JSONException e) {
            // A JSON failure ends the upload through the callback, and send is not called.
            callback.onUploadFailed(e.toString());
            return;
        }
        send(json, logs, callback);
    }

    protected abstract void send(JSONObject json, List logs, UploadCallback callback);
}
