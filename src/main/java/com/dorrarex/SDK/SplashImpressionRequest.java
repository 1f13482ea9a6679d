/*
 * Fills the splash impression body with the request id and a nested splasherAd object, then gives
 * a snapshot of it to the callback. Unlike ImpressionRequest it adds no token, no top-level
 * campaignID and no supportShare, and it marks its snapshot with requestType 1. build casts
 * callback to SplashImpressionSender.SplashImpressionCallback, so it needs that type.
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashImpressionRequest extends BaseRequest {
    private volatile SplashADItem splashAd;
    private boolean onlyPreload;
    private boolean interstitial;
    private String preloadRequestId;
    private String requestId;
    public SplashImpressionRequest(boolean onlyPreload, boolean interstitial, SplashADItem splashAd, String preloadRequestId, String requestId) {
            this.onlyPreload = onlyPreload;
            this.interstitial = interstitial;
            this.splashAd = splashAd;
            this.requestId = requestId;
            this.preloadRequestId = preloadRequestId;
    }

    @Override
    public JSONObject build(RequestParams p, ApiCallback callback) {
        JSONObject requestBody = p.getJsonBody();
        try {
            JSONObject options = new JSONObject();
            options.put("ShowADOptionKeyOnlyPreload", onlyPreload);
            options.put("ShowADOptionKeyInterstitialAD", interstitial);

            // With no requestId, whatever requestID the body already has stays; nothing is read
            // back here.
            if (requestId != null){
                requestBody.put("requestID", requestId);
            }

            try {
                // preloadRequestID sits inside splasherAd, not at top level as in
                // ImpressionRequest, and is left out when null. Without a splash ad there is no
                // splasherAd key at all.
                if (splashAd != null) {
                    JSONObject splasherAd = new JSONObject();
                    splasherAd.put("campaignID", splashAd.getCampaignID());
                    splasherAd.put("creativeID", splashAd.getCreativeID());
                    splasherAd.put("playCount",splashAd.getPlayCount());
                    if(preloadRequestId!= null)
                    splasherAd.put("preloadRequestID",preloadRequestId);
                    requestBody.put("splasherAd", splasherAd);
                }
            }
            catch (JSONException e) {
                if (callback != null) {
                    callback.onError(null);
                };
                e.printStackTrace();
            }

        }catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(null);
            };
        }

        // requestType is only part of the copy kept by the callback
        try {
            // Splash copies are marked 1, regular impression copies 0.
            requestBody.put("requestType", 1);
        }catch (JSONException e){
            e.printStackTrace();
        }
        ((SplashImpressionSender.SplashImpressionCallback)callback).setExposeJson(requestBody.toString());

        requestBody.remove("requestType");

        return requestBody;
    }
}
