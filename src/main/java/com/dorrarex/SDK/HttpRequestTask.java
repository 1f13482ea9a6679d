/*
 * Sends one ApiRequest, possibly over several attempts, and reports the outcome through the
 * request's callback. Each attempt asks the subclass for a connection, follows 301/302/303
 * redirects by hand, reads the whole body and sorts the result by status code and JSON shape.
 * Error responses and caught exceptions reach the callback only on the last attempt. A 2xx/3xx
 * response sets the counter so the loop stops. For non-GET requests, a JSON object counts as
 * success only when its "status" is a multiple of 1000. A JSON array is wrapped under the key
 * "array".
 */
package com.dorrarex.SDK;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

abstract class HttpRequestTask implements Runnable {
    /**
     * Held for subclasses; run() itself never reads it.
     */
    protected final SSLContext sslContext;
    /**
     * Number of attempts. With 0 or less, one attempt still runs, but its failures never reach the
     * callback, because those fire only when the counter equals 1.
     */
    protected int retryCount;

    protected ApiRequest request;

    HttpRequestTask(ApiRequest request, SSLContext sslContext, int retryCount) {
        this.sslContext = sslContext;
        this.retryCount = retryCount;
        this.request = request;

        // Before FROYO, keep-alive is turned off with a process-wide system property, which
        // affects every connection in the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");
    }

    /**
     * Returning null makes run() report NETWORK_ERROR_CODE_API and stop at once, with no further
     * attempts.
     */
    protected abstract HttpURLConnection buildConnection(ApiRequest req) throws MalformedURLException;

    @Override
    public void run() {
        // Start of the duration later sent with the "network" report.
        long start = System.currentTimeMillis();
        // A null request ends the task silently; no callback is made.
        if(request == null)
            return;

        // the request is attempted at least once; a successful response sets the counter to 1 so no retry follows
        int client_tries = this.retryCount;
        do {
            HttpURLConnection connection = null;
            boolean redirect = true;
            BufferedInputStream inputStream = null;

            try {
                connection = this.buildConnection(this.request);

                if (connection != null) {
                    LogUtil.info("Dorrarex", "URL request " + connection.getURL().toString() + "method " + connection.getRequestMethod());
                }

                // Read before any redirect, which turns the request into a GET.
                String method = (connection != null) ? connection.getRequestMethod() : null;
                // getResponseCode() sends the request, so "end" is taken after the first response
                // and before the body is read.
                int responseCode = (connection != null) ? connection.getResponseCode() : 0;

                long end = System.currentTimeMillis();

                if (connection == null) {
                    Error error = new Error(SdkErrorCode.NETWORK_ERROR_CODE_API.toString());
                    request.getCallback().onResponse(null, null, error);
                    // This return ends run() even if attempts remain.
                    return;
                }

                // follow 301/302/303 redirects by hand, carrying the cookie along
                while (redirect) {
                    // Each pass checks the current connection. A redirected connection carries
                    // only User-Agent, version and Cookie headers, not the original x-clad
                    // headers.
                    responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                        // A missing location header makes new URL throw, which the generic catch
                        // turns into a failed attempt.
                        String newLocation = connection.getHeaderField("location");
                        String cookies = connection.getHeaderField("Set-Cookie");

                        URL newUrl = new URL(newLocation);
                        connection.disconnect();
                        connection = (HttpURLConnection) newUrl.openConnection();
                        connection.setRequestProperty("User-Agent", AppInfo.getUserAgent());
                        connection.setRequestProperty("x-clad-version", "2.4.0");
                        if (cookies != null) {
                            connection.setRequestProperty("Cookie", cookies);
                        }
                        connection.connect();
                        redirect = true;
                    } else {
                        redirect = false;
                    }
                }

                // 1 marks a 2xx/3xx response and 0 any other; -1 never stays after the branch
                // below.
                int responseCodeError = -1;
                ResponseHeaders responseHeader = new ResponseHeaders();

                InputStream is;

                if (responseCode >= 200 && responseCode < 400) {
                    responseCodeError = 1;
                    // Headers are stored only for successful codes, so error callbacks get an
                    // empty ResponseHeaders.
                    responseHeader.setHeaders(connection.getHeaderFields());
                    is = connection.getInputStream();
                } else {
                    is = connection.getErrorStream();
                    responseCodeError = 0;
                }

                inputStream = new BufferedInputStream(is);

                // An unknown length (-1) gives an initial size of 0; the buffer grows as needed.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(connection.getContentLength() + 1);

                for (int i = inputStream.read(); i != -1; i = inputStream.read()) {
                    buffer.write(i);
                }

                LogUtil.info("DorrarexAPI", "HTTP response code was " + responseCode + " from submitting event data: " + request.getName());

                // Before the last attempt, an error response is dropped and the loop tries again.
                if (responseCodeError == 0) {
                    if (client_tries == 1) {
                        Error error = new Error(buffer.toString("UTF-8"));
                        request.getCallback().onResponse(responseHeader, null, error);
                    }
                } else {
                    // Setting the counter to 1 makes the loop's --client_tries reach 0, so no
                    // attempt follows a 2xx/3xx response.
                    client_tries = 1;

                    // GET requests hand only the headers to the callback, and the body is
                    // discarded.
                    if (method.toUpperCase().equals("GET")) {
                        request.getCallback().onResponse(responseHeader, null, null);
                    } else {
                        JSONObject resultJSON = null;
                        Object jsonObj = null;

                        try {
                            JSONTokener tokener = new JSONTokener(buffer.toString());

                            if (tokener != null) {
                                jsonObj = tokener.nextValue();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            request.getCallback().onResponse(responseHeader, null, null);
                            return;
                        }

                        if (jsonObj instanceof JSONObject) {
                            resultJSON = new JSONObject(buffer.toString("UTF-8"));

                            try {
                                Map<String, Object> networkEvent = new HashMap<String, Object>();
                                networkEvent.put("url", connection.getURL());

                                networkEvent.put("statusCode", connection.getResponseCode());

                                // getString throws if requestID is missing; the catch below then
                                // sends an error callback even for a good response.
                                String requestId = request.getJson().getString("requestID");
                                networkEvent.put("requestid", requestId);

                                if(NetworkUtils.isNetworkAvailable(Dorrarex.sharedInstance().getContext()))
                                {
                                    if(NetworkUtils.isWifi(Dorrarex.sharedInstance().getContext()))
                                    {
                                        networkEvent.put("networkType", ConnectionType.WIFI);
                                    }
                                    // When the device reports both Wi-Fi and mobile, the later
                                    // MOBILE write replaces WIFI.
                                    if(NetworkUtils.isMobile(Dorrarex.sharedInstance().getContext()))
                                    {
                                        networkEvent.put("networkType", ConnectionType.MOBILE);
                                    }
                                }

                                ReportDispatcher.logWithDuration(
                                        "network", networkEvent,
                                        2,
                                        end - start);

                                // For example, "status": "2000" gives 2000 % 1000 = 0, a success,
                                // while "2001" gives an error carrying the raw body. A non-numeric
                                // status throws and is caught below.
                                if (resultJSON != null && resultJSON.has("status") && Long.parseLong(resultJSON.getString("status"))%1000 == 0) {
                                    request.getCallback().onResponse(responseHeader, resultJSON, null);
                                    LogUtil.info("DorrarexAPI", "request " + request.getName() + " success");
                                } else {
                                    Error error = new Error(buffer.toString("UTF-8"));
                                    request.getCallback().onResponse(responseHeader, null, error);
                                    LogUtil.error("Dorrarex", SdkErrorCode.API_ERROR_ALTHOUGH_SUCCESS.toString(), resultJSON.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Error error = new Error(buffer.toString("UTF-8"));
                                request.getCallback().onResponse(responseHeader, null, error);
                            }
                        } else if (jsonObj instanceof JSONArray) {
                            // A body of [1,2] becomes {"array":[1,2]} before it is passed to the
                            // callback.
                            resultJSON = new JSONObject();
                            resultJSON.put("array", new JSONArray(buffer.toString("UTF-8")));

                            try {
                                if (resultJSON != null) {
                                    request.getCallback().onResponse(responseHeader, resultJSON, null);
                                    LogUtil.info("DorrarexAPI", "request " + request.getName() + " success");
                                } else {
                                    Error error = new Error(buffer.toString("UTF-8"));
                                    request.getCallback().onResponse(responseHeader, null, error);
                                    LogUtil.error("Dorrarex", SdkErrorCode.API_ERROR_ALTHOUGH_SUCCESS.toString(), resultJSON.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Error error = new Error(buffer.toString("UTF-8"));
                                request.getCallback().onResponse(responseHeader, null, error);
                            }
                        } else {
                            // Any other top-level JSON value, such as a bare string or number, is
                            // passed back as an error holding the body.
                            Error error = new Error(buffer.toString("UTF-8"));
                            request.getCallback().onResponse(responseHeader, null, error);
                        }
                    }
                }

            } catch (UnknownHostException uhe) {
                // Unknown hosts, runtime exceptions and other exceptions are handled alike: the
                // callback runs only on the final attempt.
                Error error = new Error(uhe.getMessage());
                if (client_tries == 1) {
                    request.getCallback().onResponse(null, null, error);
                }
            } catch (RuntimeException e) {
                Error error = new Error(e.getMessage());
                if (client_tries == 1) {
                    request.getCallback().onResponse(null, null, error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("DorrarexAPI", SdkErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
                Error error = new Error(e.getMessage());
                if (client_tries == 1) {
                    request.getCallback().onResponse(null, null, error);
                }
            } finally {
                // Runs after every attempt, including the early returns, so each connection and
                // stream is released before the next attempt.
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                    }
                if (connection != null)
                    connection.disconnect();
            }
        } while (--client_tries > 0);
    }
}
