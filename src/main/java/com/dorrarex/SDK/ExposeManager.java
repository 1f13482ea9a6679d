/*
 * Parses a stored request body, picks the endpoint from the body's requestType and sends the rest
 * as it is. Success removes the stored row by its token; failure is only logged, so the row stays
 * for a later try.
 */
package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends a stored impression or click again, to the API its requestType names, and forgets it once
 * the server has taken it.
 */
class ExposeManager extends ApiModel {
    /**
     * Indexed by requestType: 2 selects "click" and 3 selects "clickSplashAD".
     */
    private static final String[] APIS = {"impression", "impressionSplashAD", "click", "clickSplashAD"};
    private String token;

    ExposeManager(Dorrarex dorrarex) {
        super(dorrarex);
    }

    void resend(ExposeItem item) {
        final JSONObject body;
        try {
            body = new JSONObject(item.getJson());
        } catch (Exception e) {
            // Unparseable JSON, or a requestType that is missing (read as -1) or outside 0 to 3,
            // ends the call silently and keeps the row.
            return;
        }
        int type = body.optInt("requestType", -1);
        if (type < 0 || type >= APIS.length) {
            return;
        }
        // requestType only chooses the endpoint and is not sent.
        body.remove("requestType");
        // Set before sendRequest, so a callback made after this point knows which row to remove.
        token = item.getToken();
        sendRequest(APIS[type], new BaseRequest() {
            @Override
            public JSONObject build(RequestParams params, ApiCallback callback) {
                return body;
            }
        });
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ApiCallback getCallback() {
        // Copied when the callback is made, so a later resend that changes the field does not
        // change the row this callback removes.
        final String sent = token;
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                dorrarex.removeExposeItem(sent);
            }

            @Override
            public void onError(Error error) {
                LogUtil.error("Dorrarex", "resend failed: %s", error.getMessage());
            }
        };
    }
}
