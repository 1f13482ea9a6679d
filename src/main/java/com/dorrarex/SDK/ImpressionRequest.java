/*
 * Fills the impression body taken from RequestParams with request ids, the campaign id, a token,
 * display options and the share flag, then gives a snapshot of it to the callback. The snapshot
 * carries requestType 0 and becomes the ImpressionCallback's expose JSON, which that callback
 * saves when the send fails. The returned body has no requestType. build casts callback to
 * ImpressionSender.ImpressionCallback, so it needs that type.
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

class ImpressionRequest extends BaseRequest {
    private volatile AdItem campaign;
    private boolean onlyPreload;
    private boolean interstitial;
    private String preloadRequestId;
    private String requestId;
    private String token;

    public ImpressionRequest(boolean _onlyPreload, boolean _interstitial, AdItem _campaign,String _preloadRequestId, String _requestId) {
        this.onlyPreload = _onlyPreload;
        this.interstitial = _interstitial;
        this.campaign = _campaign;
        this.preloadRequestId = _preloadRequestId;
        this.requestId = _requestId;
    }

    @Override
    public JSONObject build(RequestParams p, ApiCallback callback) {
        JSONObject requestBody = p.getJsonBody();

        try {
            JSONObject options = new JSONObject();
            options.put("ShowADOptionKeyOnlyPreload", onlyPreload);
            options.put("ShowADOptionKeyInterstitialAD", interstitial);

            if (preloadRequestId != null) {
                requestBody.put("preloadRequestID", preloadRequestId);
            }

            if (requestId != null){
                requestBody.put("requestID", requestId);
            }
            else {
                // With no requestId given, the body's own requestID is adopted so the token is
                // built from it. If the body has none, getString throws, everything after it in
                // the outer try is skipped and onError(null) is called.
                requestId = requestBody.getString("requestID");
            }

            try {
                if (campaign != null) {
                    requestBody.put("campaignID", campaign.getCampaignID());
                }

                // A missing imei, imsi or mac key makes getString throw. The token, options and
                // supportShare are then left out and onError(null) is called, but the body is
                // still snapshotted and returned.
                token = AdUtils.buildRequestToken(requestBody.getString("imei"), requestBody.getString("imsi"), requestBody.getString("mac"), requestId);
                requestBody.put("token", token);

                if (options != null) {
                    requestBody.put("options", options);
                }

                requestBody.put("supportShare", Dorrarex.sharedInstance().isIECShareEnabled());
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
            requestBody.put("requestType", 0);
        }catch (JSONException e){
            e.printStackTrace();
        }
        ((ImpressionSender.ImpressionCallback)callback).setExposeJson(requestBody.toString());

        requestBody.remove("requestType");

        return requestBody;
    };
}
