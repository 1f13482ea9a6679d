/*
 * Requests the SDK configuration and applies the answer on the main thread. The callback first
 * saves selected response headers. If the config needs refreshing, it writes it to a file and
 * posts a refresh message. Otherwise it posts the body, or an error message parsed as JSON, as an
 * update message. init assigns the handler that both send methods post to. On a refresh, the
 * handler resets launch preferences and request limits. On an update, it activates the SDK for
 * status 1202 or 1204. In both cases it then either schedules the timer once or starts the status
 * manager.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfigModel extends ApiModel {
    UpdateConfigModel(Dorrarex dorrarex) {
        super(dorrarex);
    }

    /**
     * arg1 0 marks an update, and obj carries the response JSON. After an error that JSON may be
     * null.
     */
    private void sendUpdateConfig(JSONObject jsonObject) {
        Message msg = Message.obtain();
        msg.what = APIModelType.DORRAREX_API_MODEL_UPDATECONFIG.getValue();
        msg.arg1 = 0;
        msg.obj = jsonObject;
        handler.sendMessage(msg);
    }

    /**
     * arg1 1 marks a refresh, and obj stays empty because the handler reads its new settings from
     * AppConfig.
     */
    private void sendConfigRefresh() {
        Message msg = Message.obtain();
        msg.what = APIModelType.DORRAREX_API_MODEL_UPDATECONFIG.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    @Override
    public ApiCallback getCallback() {
        return new JsonCallback() {
            @Override
            public void onSuccess(ResponseHeaders responseHeaders, JSONObject object) {
                if (null != responseHeaders && null != responseHeaders.getHeaders()) {
                    Map<String, List<String>> headers = responseHeaders.getHeaders();
                    // Only headers whose key starts with the case-sensitive prefix "x-clad-" are
                    // saved, as List.toString(), e.g. values ["a", "b"] become "[a, b]". All
                    // headers are still passed to the ad config.
                    for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                        if (header != null && header.getKey() != null &&
                                header.getValue() != null && header.getKey().startsWith(
                                        "x-clad-")) {
                            dorrarex.getPreferences().put(header.getKey(),
                                    header.getValue().toString());
                        }
                    }

                    dorrarex.getAdConfig().setHeaders(headers);
                }


                // A config that needs refreshing is saved as "config" under the storage path when
                // one exists. The refresh message is posted even when there is no path.
                if (AppConfig.getInstance().needsRefresh(object)) {
                    String filePath = AdUtils.getStoragePath(context);
                    if (filePath != null) {
                        AdUtils.writeJson(filePath + "/config", object);
                    }
                    sendConfigRefresh();
                } else {
                    sendUpdateConfig(object);
                }
            }

            @Override
            public void onSuccess(JSONObject object) {

            }

            // If the error message is valid JSON, such as a body with a status field, it becomes
            // the update object. Otherwise null is posted. The handler then skips activation but
            // still completes the first-launch step.
            @Override
            public void onError(Error error) {
                LogUtil.error(
                        "Dorrarex",
                        SdkErrorCode.API_ERROR_CODE_UPDATECONFIG.toString(),
                        error.getMessage());

                JSONObject object = null;
                if (null != error && null != error.getMessage()) {
                    try {
                        object = new JSONObject(error.getMessage());
                    } catch (JSONException e) {
                    }
                }

                sendUpdateConfig(object);
            }

        };
    }

    @Override
    public void init(Context context) {

        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Relies on getValue() equalling the enum ordinal; otherwise the wrong type is
                // chosen or the index is out of range.
                APIModelType type = APIModelType.values()[msg.what];
                LogUtil.debug("Dorrarex", "DorrarexAPIModel :" + type);
                // Any positive arg1 counts as a refresh. Only 0, from sendUpdateConfig, takes the
                // update branch.
                boolean isReset = msg.arg1 > 0 ? true : false;

                switch (type) {
                    case DORRAREX_API_MODEL_UPDATECONFIG:
                        if (isReset) {
                            dorrarex.getPreferences().put("firstLaunch", "true");
                            dorrarex.getPreferences().put("appid", dorrarex.getAppId());
                            // These static values are kept in milliseconds, e.g. a 15 second
                            // timeout becomes 15000. They apply to every later request.
                            RequestParams.connectTimeout =
                                    AppConfig.getInstance().getTimeoutSeconds() * 1000;
                            RequestParams.readTimeout =
                                    AppConfig.getInstance().getTimeoutSeconds() * 1000;
                            RequestParams.retryCount =
                                    AppConfig.getInstance().getRetryCount();
                        } else {
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            if (NetworkUtils.isNetworkAvailable(dorrarex.getContext()) &&
                                    jsonObject != null) {
                                // Status defaults to 1, so a body with no "status" or with an
                                // unparsable one does not activate. A body with "status":"1204"
                                // parses to 1204 and activates.
                                int status = 1;
                                try {
                                    if (jsonObject.has("status")) {
                                        status = Integer.parseInt(jsonObject.getString("status"));
                                    }
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (status == 1202 ||
                                        status == 1204) {
                                    dorrarex.activate();
                                }
                            }
                        }
                        // The first message handled schedules the timer. Every later one starts
                        // the status manager instead, whichever branch ran above.
                        if (!dorrarex.isFirstLaunchDone()) {
                            dorrarex.setFirstLaunchDone(true);
                            dorrarex.scheduleTimer();
                        } else {
                            dorrarex.startStatusManager();
                        }
                        break;
                    default:
                        LogUtil.debug("Dorrarex", "Default : unknow API Model");
                        break;
                }
            }
        };
    }

    /**
     * Skips the request when offline, when preload type 1 is set on Wi-Fi, or when type 2 is set
     * on mobile data. && binds tighter than ||, so each type test pairs only with its own network
     * check.
     */
    protected void requestConfigIfNeeded() {
        int type = AppConfig.getInstance().getPreloadNetworkType();
        if (!NetworkUtils.isNetworkAvailable(context) ||
                NetworkUtils.isWifi(context) && type == 1 ||
                NetworkUtils.isMobile(context) && type == 2) {
            return;
        }
        sendRequest("requestConfig", new BaseParamsRequest());
    }
}
