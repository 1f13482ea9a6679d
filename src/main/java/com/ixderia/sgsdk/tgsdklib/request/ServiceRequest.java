/*
 * Gives every SDK request the same path. Subclasses supply the address and fill params, send
 * builds the query and fetches it on a new thread, and deliver passes the outcome to the main
 * looper. parseResponse runs on the worker thread, so overrides must not touch views. The listener
 * is read when the result arrives, not when send is called.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request to one of the SDK's servers: a GET of "http://" + getUrl() + the parameters, sent off
 * the main thread. A 200 reply's JSON goes through parseResponse there; the result, or the error,
 * is handed to the listener on the main looper.
 */
public abstract class ServiceRequest {

    public interface ResultListener {
        void onSuccess(ServiceRequest request, Map<String, String> result);

        void onFailure(ServiceRequest request, String error);
    }

    /**
     * Not read here; it is carried along for whoever handles the result.
     */
    public Object userData;
    public ResultListener listener;
    /**
     * Insertion-ordered, so the query lists keys in the order they were put.
     */
    protected Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Host, path and "?", without the scheme.
     */
    protected abstract String getUrl();

    protected abstract void buildParams();

    /**
     * The reply's top-level values as strings.
     */
    protected Map<String, String> parseResponse(JSONObject json) {
        // Nested objects become their JSON text, and JSON null becomes "null".
        Map<String, String> result = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, String.valueOf(json.opt(key)));
        }
        return result;
    }

    /**
     * The parameters as an encoded query, "k=v&k2=v2".
     */
    public String getParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // A null value is sent as empty, "k="; for example, event=open and appid "a b"
                // give "event=open&appid=a+b".
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public void send() {
        // Each send builds the parameters again; put replaces existing values, so a resend carries
        // the current appid and tgid.
        buildParams();
        final String url = "http://" + getUrl() + getParams();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    // Codes of 400 or more read the error stream, which can be null; the loop
                    // checks for that.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0;) {
                        body.write(buf, 0, n);
                    }
                    conn.disconnect();
                    // Only 200 counts as success, so 204 or a redirect ends as an error made of
                    // the code and body. A 200 whose body is not a JSON object also fails, through
                    // the catch.
                    if (code == HttpURLConnection.HTTP_OK) {
                        deliver(parseResponse(new JSONObject(body.toString("UTF-8"))), null);
                        return;
                    }
                    error = code + " " + body.toString("UTF-8");
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                deliver(null, error);
            }
        }).start();
    }

    private void deliver(final Map<String, String> result, final String error) {
        // With no listener, the outcome is dropped.
        final ResultListener to = listener;
        if (to == null) {
            return;
        }
        final ServiceRequest request = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    to.onSuccess(request, result);
                } else {
                    to.onFailure(request, error);
                }
            }
        });
    }
}
