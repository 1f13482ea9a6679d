/*
 * Builds an "adEvents" upload whose body carries every stored view record and event record as two
 * JSON arrays, then hands the reply to a records callback for both record types. rows reads one
 * table through DBHelper and collects what the find delivers.
 */
package com.dorrarex.SDK;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the stored video and splash event records and deletes them once the server has them.
 */
class StorageManager extends ApiModel {
    StorageManager(Dorrarex dorrarex) {
        super(dorrarex);
    }

    void start(SdkPreferences preferences) {
        sendRequest("adEvents", new BaseRequest() {
            @Override
            public JSONObject build(RequestParams params, ApiCallback callback) {
                JSONObject json = params.getJsonBody();
                try {
                    json.put("views", rows(AdViewRecord.class));
                    json.put("events", rows(AdEventRecord.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
        });
    }

    private JSONArray rows(Class type) {
        final JSONArray rows = new JSONArray();
        // The trailing true is the sync flag; rows returns right after this call, so only rows
        // delivered before it returns are included, and an error leaves the array empty.
        DBHelper.getInstance(context).findAll(type, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                for (Object row : (List) result) {
                    rows.put(row);
                }
            }

            @Override
            public void onError(Error error) {
            }
        }, true);
        return rows;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ApiCallback getCallback() {
        return new ReportManager.RecordsCallback(AdViewRecord.class, AdEventRecord.class);
    }
}
