/*
 * Requests a tracking URL and logs the outcome as a TrackingEvent in the local database.
 * startTracking stores the mode, source type, request id and click id in fields. It expands the
 * URL with request and click ids and times through AdUtils.buildActionUrl and requests it with an
 * EmptyRequest. getCallback builds a new callback that copies those fields at the moment it is
 * created, so it reports the values of the last startTracking before it. The callback picks event
 * type 300 or 301 for success or failure, or 302 or 303 when mode is 1, and records it against the
 * current video ad or splash ad depending on sourceType.
 */
package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

public class TrackingReporter extends ApiModel {
    /**
     * Shared between startTracking and getCallback; each startTracking call overwrites them.
     */
    int mode;
    int sourceType;
    String requestId;
    String trackingUrl;
    String clickId;
    TrackingReporter(Dorrarex dorrarex) {
        super(dorrarex);
    }
    private void setMode(int mode) {
        this.mode = mode;
    }
    /**
     * A null click id is stored as "", but buildActionUrl still receives the value as passed.
     */
    protected void startTracking(String url, int mode, String requestId, long requestTime, String clickId, long clickTime, int sourceType)
    {
        setMode(mode);
        this.sourceType = sourceType;
        this.requestId = requestId;
        this.clickId = clickId;
        if(this.clickId == null) {
            this.clickId = "";
        }
        EmptyRequest requestBase = new EmptyRequest();
        // trackingUrl holds the built URL, and that URL is requested.
        trackingUrl = AdUtils.buildActionUrl(url, requestId, requestTime, clickId, clickTime);
        requestUrl(trackingUrl, requestBase);
    }


    @Override
    public void init(Context c) {
    }

    @Override
    public ApiCallback getCallback() {
        // A fresh callback on each call, holding its own copies of the fields; eventType is set
        // only when a result arrives.
        return new ApiCallback() {
            int mode = TrackingReporter.this.mode;
            int eventType;
            int sourceType = TrackingReporter.this.sourceType;
            String requestId = TrackingReporter.this.requestId;
            String trackingUrl = TrackingReporter.this.trackingUrl;
            String clickId = TrackingReporter.this.clickId;

            @Override
            public void onSuccess(JSONObject obj) {
                LogUtil.info("trackingiget", "success" + obj);
                // A mode 1 success gives 302, while mode 0 or any other value gives 300. A failure
                // gives 303 or 301 in the matching branch below.
                if(mode==1)
                {
                    eventType = 302;
                }else {

                eventType = 300;
                }
                // sourceType 0 uses the current video ad's campaign and creative ids; any other
                // value uses the current splash ad's.
                if(sourceType == 0) {
                    AdItem item = dorrarex.getCurrentAdItem();
                    // The event keeps the request id, the built tracking URL and the click id,
                    // which is "" when null was passed to startTracking.
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), requestId, System.currentTimeMillis(), eventType, sourceType, trackingUrl,clickId);
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object obj) {

                            LogUtil.info("trackinginsert", "success" + obj);
                        }
                        @Override
                        public void onError(Error error) {
                            LogUtil.error("trackinginsert", "fail" + error.getMessage());
                        }
                    });
                }
                else {
                    SplashADItem item = dorrarex.getCurrentSplashAd();
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), requestId, System.currentTimeMillis(), eventType, sourceType, trackingUrl,clickId);
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object obj) {

                            LogUtil.info("trackinginsert", "success" + obj);
                        }
                        @Override
                        public void onError(Error error) {
                            LogUtil.error("trackinginsert", "fail" + error.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError(Error error) {
                // A failed request is stored too, so both outcomes reach the database under
                // different codes.
                LogUtil.error("trackingiget", "failed" + error);
                if(mode==1)
                {
                    eventType = 303;
                }
                else {
                    eventType = 301;
                }
                // Same choice of ad source as on success.
                if(sourceType == 0) {
                    AdItem item = dorrarex.getCurrentAdItem();
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), requestId, System.currentTimeMillis(), eventType, sourceType, trackingUrl,clickId);
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object obj) {

                            LogUtil.info("trackinginsert", "success" + obj);
                        }
                        @Override
                        public void onError(Error error) {
                            LogUtil.error("trackinginsert", "fail" + error.getMessage());
                        }
                    });
                }
                else {
                    SplashADItem item = dorrarex.getCurrentSplashAd();
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), requestId, System.currentTimeMillis(), eventType, sourceType, trackingUrl,clickId);
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object obj) {

                            LogUtil.info("trackinginsert", "success" + obj);
                        }
                        @Override
                        public void onError(Error error) {
                            LogUtil.error("trackinginsert", "fail" + error.getMessage());
                        }
                    });
                }
            }
        };
    }
}
