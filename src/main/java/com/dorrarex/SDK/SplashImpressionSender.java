/*
 * Sends a splash ad impression to the "impressionSplashAD" endpoint and keeps a local copy when
 * the send fails. sendImpression builds a SplashImpressionRequest from the SDK's resource-check
 * and interstitial settings, creates a fresh callback, then calls sendRequest. getCallback hands
 * that callback out, and the request's build stores its body there as expose JSON. On error the
 * callback reads the server message and, unless its status is 01202 or 01204, saveExposeData
 * inserts the JSON into the database keyed by its requestID. Success does nothing.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.SaveExposeDataItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashImpressionSender extends ApiModel {
    /**
     * Replaced on every send, so getCallback returns the callback of the latest sendImpression, or
     * null before the first.
     */
    private SplashImpressionCallback callback;

    SplashImpressionSender(Dorrarex dorrarex) {
        super(dorrarex);
    }

    protected void sendImpression(SplashADItem splashADItem, String preloadRequestId, String requestId){
        SplashImpressionRequest req = new SplashImpressionRequest(dorrarex.isResourceCheckEnabled(), dorrarex.isInterstitial(), splashADItem, preloadRequestId,requestId);
        // A new callback is made for each send, before sendRequest, so getCallback returns the one
        // for this request.
        callback = new SplashImpressionCallback();
        sendRequest("impressionSplashAD", req);
    }

    class SplashImpressionCallback implements ApiCallback {
        String exposeJson;

        public String getExposeJson(){
            return exposeJson;
        }

        public void setExposeJson(String _exposeJson){
            exposeJson = _exposeJson;
        }
        @Override
        public void onSuccess(JSONObject obj) {

        }
        /**
         * A null error, or an empty or non-JSON error message, still stores the data. If the second
         * parse fails, obj stays null and the RuntimeException catch lets the data be saved.
         */
        @Override
        public void onError(Error error) {

            JSONObject obj = null;
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                Object json = null;
                try {
                    // nextValue reads only the first value, checking that the message is a JSON
                    // object before the full parse. Plain text does not yield a JSONObject and
                    // goes straight to saving.
                    JSONTokener jsonParser = new JSONTokener(error.getMessage());
                    if (jsonParser != null) {
                        json = jsonParser.nextValue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json instanceof JSONObject) {
                    try {
                        obj = new JSONObject(error.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // the impression is not stored when the server answered with status 01202 or 01204
                    try {
                        // For example, a message {"status":"01202"} returns here and nothing is
                        // stored. {"status":"05000"}, or an object without status, falls through
                        // to saveExposeData.
                        if (obj.has("status")) {
                            if (obj.optString("status").equals("01202")) {
                                return;
                            }
                            else if (obj.optString("status").equals("01204")) {
                                return;
                            }
                        }
                    }
                    catch (RuntimeException e){
                        e.printStackTrace();
                    }
                }
            }
            saveExposeData(getExposeJson());

        }
    }

    /**
     * Stores the JSON keyed by its requestID. A null, empty or non-JSON string stores nothing.
     */
    private void saveExposeData(String exposeJson){
        JSONObject json = null;
        try {
            json = TextUtils.isEmpty(exposeJson) ? null : new JSONObject(exposeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json != null) {
            SaveExposeDataItem saveExposeDataItem = new SaveExposeDataItem();
            try {
                // Without a requestID the item gets no token, but the JSON is still inserted.
                saveExposeDataItem.setToken(json.getString("requestID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveExposeDataItem.setExposeitemJson(exposeJson);
            // The insert outcome is not acted on; both callbacks are empty.
            DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(saveExposeDataItem, new DbCallback() {
                @Override
                public void onSuccess(Object obj) {

                }
                @Override
                public void onError(Error error) {

                }
            });
        }
    }

    @Override
    public ApiCallback getCallback() {
        return callback;
    }

    @Override
    public void init(Context c) {

    }
}
