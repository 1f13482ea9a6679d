/*
 * Sends session and app-start bodies to the "session" and "appStart" APIs through ApiModel. Every
 * request shares one callback that ignores success and logs the error message.
 */
package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends session and app start reports; a failed one is only logged.
 */
class SessionReporter extends ApiModel {
    SessionReporter(Dorrarex dorrarex) {
        super(dorrarex);
    }

    void report(SessionEvent event) {
        sendRequest("session", event);
    }

    /**
     * The overload is chosen by the argument type, so one reporter serves both kinds of event.
     */
    void report(AppStartEvent event) {
        sendRequest("appStart", event);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public ApiCallback getCallback() {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onError(Error error) {
                LogUtil.error("Dorrarex", "session report failed: %s", error.getMessage());
            }
        };
    }
}
