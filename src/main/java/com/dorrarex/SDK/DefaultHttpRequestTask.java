/*
 * Builds the HttpURLConnection for one ApiRequest, which the attempt loop in HttpRequestTask.run()
 * then opens and reads. AdUtils turns the request name into a full URL. The UDID, appID, requestID
 * and userAgent fields of the request's JSON body become headers, along with fixed OS and version
 * headers and any "x-clad-" headers kept in the shared ad config. Once the URL is built, an
 * exception while setting up the connection gives null, and the caller reports that as a network
 * error.
 */
package com.dorrarex.SDK;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DefaultHttpRequestTask extends HttpRequestTask {

    /**
     * Package-private, so tasks are made within this package; all three arguments pass unchanged
     * to the base class.
     */
    DefaultHttpRequestTask(ApiRequest request, SSLContext sslContext, int retryCount) {
        super(request, sslContext, retryCount);
    }

    @Override
    protected HttpURLConnection buildConnection(ApiRequest urlRequest) throws MalformedURLException {
        String urlPath = urlRequest.getName();
        HttpURLConnection urlConnection = null;

        // A null or empty name gives null, and run() then reports NETWORK_ERROR_CODE_API without
        // retrying.
        if (TextUtils.isEmpty(urlPath)) {
            return null;
        }

        URL url;

        // This sits outside the try, so a MalformedURLException goes up to run() and is not turned
        // into null.
        url = new URL(AdUtils.toUrlString(AdUtils.prepareUrl(urlPath)));

        try {
            if (url.getProtocol().equalsIgnoreCase("http")) {
                urlConnection=(HttpURLConnection) url.openConnection();
            } else {
                // Any scheme other than http is cast to HttpsURLConnection; if that cast fails,
                // the generic catch below returns null.
                urlConnection=(HttpsURLConnection) url.openConnection();
            }

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            // Stays empty unless the body has a UDID that is non-empty and is not the literal text
            // "null"; the header is still set, possibly empty.
            String udid = "";

            try {
                if (urlRequest.getJson() != null) {
                    if (urlRequest.getJson().has("UDID")
                            && !TextUtils.isEmpty(urlRequest.getJson().optString("UDID"))
                            && !urlRequest.getJson().optString("UDID").equals("null")) {
                        udid = urlRequest.getJson().optString("UDID");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            urlConnection.setRequestProperty("x-clad-uuid", udid);
            urlConnection.setRequestProperty("x-clad-version", "2.4.0");
            if (urlRequest.getJson() != null && urlRequest.getJson().has("appID")) {
                urlConnection.setRequestProperty("x-clad-appid", urlRequest.getJson().getString("appID"));
            }
            if (urlRequest.getJson() != null && urlRequest.getJson().has("requestID")) {
                urlConnection.setRequestProperty("x-clad-rqid", urlRequest.getJson().getString("requestID"));
            }
            urlConnection.setRequestProperty("x-clad-os", "Android");

            // getHeaders() must not be null here, or the loop throws and the generic catch returns
            // null.
            Map<String, List<String>> trackingHeaders = Dorrarex.sharedInstance().getAdConfig().getHeaders();

            // copy the stored "x-clad-" headers, stripping the list brackets from their values
            for (Map.Entry<String, List<String>> entry : trackingHeaders.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null
                        && entry.getKey().startsWith("x-clad-")) {
                    // List.toString() wraps the values in brackets, so ["a", "b"] becomes "a, b"
                    // and ["abc"] becomes "abc".
                    String headerValue = entry.getValue().toString().substring(1, entry.getValue().toString().length() - 1);
                    urlConnection.setRequestProperty(entry.getKey(), headerValue);
                }
            }

            String userAgent = "";
            if (urlRequest.getJson() != null && urlRequest.getJson().has("userAgent")
                    && !TextUtils.isEmpty(urlRequest.getJson().optString("userAgent"))
                    && !urlRequest.getJson().optString("userAgent").equals("null")) {
                userAgent = urlRequest.getJson().optString("userAgent");
                urlConnection.setRequestProperty("User-Agent", userAgent);
            } else {
                // Used when the body has no usable userAgent, using the same empty and "null"
                // checks as the UDID.
                userAgent = AppInfo.getUserAgent();
                urlConnection.setRequestProperty("User-Agent", userAgent);
            }

            urlConnection.setConnectTimeout(RequestParams.connectTimeout);
            urlConnection.setReadTimeout(RequestParams.readTimeout);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // Only GET is set here, and run() decides how to read the body from this method.
            urlConnection.setRequestMethod("GET");

        } catch (UnknownHostException e) {
            e.printStackTrace();

            return null;

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return urlConnection;
    }

}
