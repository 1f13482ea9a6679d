package com.dorrarex.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.SaveExposeDataItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends ad impressions. When sending fails, the request JSON is stored in the database unless the
 * server rejected it with a known status.
 */
public class ImpressionSender extends ApiModel {
    private ImpressionCallback callback;

    ImpressionSender(Dorrarex dorrarex) {
        super(dorrarex);
    }

    protected void sendImpression(AdItem impressionTarget, String _preloadRequestId, String _requestId){

        ImpressionRequest req = new ImpressionRequest(dorrarex.isResourceCheckEnabled(), dorrarex.isInterstitial(), impressionTarget, _preloadRequestId,_requestId);
        // A new callback is made for each send, before sendRequest. This way getCallback returns
        // the one for this request.
        callback = new ImpressionCallback();
        sendRequest("impression", req);
    }

    class ImpressionCallback implements ApiCallback {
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
         * A null error, or an empty or non-JSON error message, skips the status check, so the
         * expose JSON held so far is stored. If the second parse fails, obj stays null and the
         * RuntimeException catch lets the data be saved.
         */
        @Override
        public void onError(Error error) {
            JSONObject obj = null;
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                Object json = null;
                try {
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
            // The stored JSON is the copy given by ImpressionRequest, requestType included.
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
                saveExposeDataItem.setToken(json.getString("requestID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveExposeDataItem.setExposeitemJson(exposeJson);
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
