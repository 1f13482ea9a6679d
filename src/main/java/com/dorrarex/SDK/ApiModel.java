/*
 * Base class for the API models. Each request gets a new thread that builds the JSON body with the
 * given BaseRequest, wraps it in an ApiRequest for the resolved URL, and runs a POST or GET task
 * with the configured retry count. The result is passed to the callback that getCallback returned
 * when the request began. sendRequest sends API names by POST; requestUrl fetches URLs by GET with
 * an EmptyRequest body.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Base of the API models. A request's body is built on its own worker thread (builders may query
 * the database synchronously), then sent: API names are POSTed as JSON, full URLs fetched with GET.
 */
public abstract class ApiModel implements ModelProvider {
    protected Dorrarex dorrarex;
    protected Context context;
    protected Handler handler;
    protected RequestParams requestParams = new RequestParams();

    ApiModel(Dorrarex dorrarex) {
        this.dorrarex = dorrarex;
        // The context comes from Dorrarex.sharedInstance(), so that instance must be set up before
        // any model is built; ModelProvider's init then runs with it.
        this.context = Dorrarex.sharedInstance().getContext();
        init(context);
    }

    protected void sendRequest(String api, BaseRequest builder) {
        execute(api, builder, true);
    }

    protected void requestUrl(String url, EmptyRequest builder) {
        execute(url, builder, false);
    }

    private void execute(final String name, final BaseRequest builder, final boolean post) {
        // Read once on the calling thread, so a later change to the callback does not reach a
        // request already started.
        final ApiCallback callback = getCallback();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = builder.build(requestParams, callback);
                ApiRequest request = new ApiRequest(body, name, AdUtils.prepareUrl(name),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(ResponseHeaders headers, JSONObject json, Error err) {
                                // A null callback drops the result with no notice.
                                if (callback == null) {
                                    return;
                                }
                                // An error takes precedence over data. A JsonCallback also gets
                                // the response headers; any other callback gets only the JSON.
                                if (err != null) {
                                    callback.onError(err);
                                } else if (callback instanceof JsonCallback) {
                                    ((JsonCallback) callback).onSuccess(headers, json);
                                } else {
                                    callback.onSuccess(json);
                                }
                            }
                        });
                // Always at least one attempt: a retry count of 0 or -1 becomes 1.
                int tries = Math.max(1, RequestParams.retryCount);
                (post ? new PostRequestTask(request, tries) : new DefaultHttpRequestTask(request, null, tries)).run();
            }
        }).start();
    }

    /**
     * The GET connection with method POST and the request's JSON written as the body.
     */
    private static class PostRequestTask extends DefaultHttpRequestTask {
        PostRequestTask(ApiRequest request, int retryCount) {
            super(request, null, retryCount);
        }

        @Override
        protected HttpURLConnection buildConnection(ApiRequest req) throws MalformedURLException {
            HttpURLConnection connection = super.buildConnection(req);
            if (connection == null) {
                return null;
            }
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(String.valueOf(req.toJsonString()).getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                LogUtil.error("DorrarexAPI", SdkErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
                return null;
            }
            return connection;
        }
    }
}
