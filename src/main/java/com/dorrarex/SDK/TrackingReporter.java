package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * Calls a tracking URL and records the outcome. Mode 1 stores 302 on success and 303 on failure,
 * and any other mode stores 300 and 301.
 */
public class TrackingReporter extends ApiModel {
    int mode;
    int sourceType;
    String adId;
    String trackingToken;
    String extraInfo;
    TrackingReporter(Dorrarex dorrarex) {
        super(dorrarex);
    }
    private void setMode(int mode) {
        this.mode = mode;
    }
    /**
     * A null extra is stored as "", but buildTrackingUrl still receives the value as passed.
     */
    protected void startTracking(String token, int mode, String adId, long timeStamp, String extra, long playTime,int type)
    {
        setMode(mode);
        sourceType = type;
        this.adId = adId;
        extraInfo = extra;
        if(extraInfo == null) {
            extraInfo = "";
        }
        EmptyRequest requestBase = new EmptyRequest();
        // trackingToken holds the built URL, and that URL is requested.
        trackingToken = AdUtils.buildActionUrl(token, adId, timeStamp, extra, playTime);
        requestUrl(trackingToken, requestBase);
    }


    @Override
    public void init(Context c) {
    }

    /**
     * The fields are copied when the callback is created, so a later startTracking does not change
     * what this callback records.
     */
    @Override
    public ApiCallback getModel() {
        return new ApiCallback() {
            int mode = TrackingReporter.this.mode;
            int errorCode;
            int sourceType = TrackingReporter.this.sourceType;
            String adId = TrackingReporter.this.adId;
            String trackingToken = TrackingReporter.this.trackingToken;
            String extraInfo = TrackingReporter.this.extraInfo;

            @Override
            public void onSuccess(JSONObject obj) {
                LogUtil.info("trackingiget", "success" + obj);
                if(mode==1)
                {
                    errorCode = 302;
                }else {

                errorCode = 300;
                }
                // Source type 0 uses the current ad item and any other type uses the current
                // splash ad. Both are read when the response arrives, and a null item throws.
                if(sourceType == 0) {
                    AdItem item = dorrarex.getCurrentAdItem();
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), adId, System.currentTimeMillis(), errorCode, sourceType, trackingToken,extraInfo);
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
                    SplashADItem item = dorrarex.getCurrentAd();
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), adId, System.currentTimeMillis(), errorCode, sourceType, trackingToken,extraInfo);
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
                LogUtil.error("trackingiget", "failed" + error);
                if(mode==1)
                {
                    errorCode = 303;
                }
                else {
                    errorCode = 301;
                }
                if(sourceType == 0) {
                    AdItem item = dorrarex.getCurrentAdItem();
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), adId, System.currentTimeMillis(), errorCode, sourceType, trackingToken,extraInfo);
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
                    SplashADItem item = dorrarex.getCurrentAd();
                    TrackingEvent trackingEvent = new TrackingEvent(item.getCampaignID(), item.getCreativeID(), adId, System.currentTimeMillis(), errorCode, sourceType, trackingToken,extraInfo);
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
