package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * Uploads the stored tracking hits and deletes them once the server has them.
 */
class ReportManager extends ApiModel {
    ReportManager(Dorrarex dorrarex) {
        super(dorrarex);
    }

    void start(SdkPreferences preferences) {
        sendRequest("trackingEvents", new EventsPayloadBuilder(preferences));
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ApiCallback getCallback() {
        return new RecordsCallback(TrackingEvent.class);
    }

    /**
     * Deletes the uploaded record classes' rows after a successful upload.
     */
    static class RecordsCallback implements ApiCallback {
        private final Class[] types;

        RecordsCallback(Class... types) {
            this.types = types;
        }

        @Override
        public void onSuccess(JSONObject json) {
            for (Class type : types) {
                DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).delete(type, null);
            }
        }

        @Override
        public void onError(Error error) {
            LogUtil.error("Dorrarex", "upload failed: %s", error.getMessage());
        }
    }
}
