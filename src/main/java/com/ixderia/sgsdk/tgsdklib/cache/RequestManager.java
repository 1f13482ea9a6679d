/*
 * Persists the queue of failed counters as one JSON array string under "queue" in the
 * TGSDKRequests preferences and rewrites it whole on every change. init must run before
 * getInstance, which returns null until then; calling init again replaces the instance. Each
 * method reads, changes and writes the array while holding the instance lock.
 */
package com.ixderia.sgsdk.tgsdklib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderia.sgsdk.tgsdklib.request.CurlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The counters that failed to send, in order, kept in preferences so they outlive the process.
 * Each entry is [event, encoded parameters]; a resent one is cached again if it fails again.
 */
public class RequestManager {
    private static RequestManager instance = null;
    private final SharedPreferences prefs;

    private RequestManager(Context context) {
        prefs = context.getSharedPreferences("TGSDKRequests", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new RequestManager(context);
    }

    public static synchronized RequestManager getInstance() {
        return instance;
    }

    public synchronized void cacheRequest(CurlRequest request) {
        JSONArray queue = queue();
        // Stores the event and the request's current query string; if send already ran, that
        // string includes the keys buildParams added.
        queue.put(new JSONArray().put(request.eventName).put(request.getParams()));
        prefs.edit().putString("queue", queue.toString()).apply();
    }

    public synchronized CurlRequest nextRequest() {
        JSONArray queue = queue();
        // An empty queue gives null; a stored string that fails to parse reads as an empty array.
        JSONArray first = queue.optJSONArray(0);
        if (first == null) {
            return null;
        }
        // The entry is removed and saved before it is decoded, so each entry is handed out at most
        // once.
        queue.remove(0);
        prefs.edit().putString("queue", queue.toString()).apply();
        HashMap<String, String> params = new HashMap<String, String>();
        // Reverses getParams: "a=1&b=x+y" gives a=1 and b="x y"; pieces with no key before "=" are
        // dropped.
        for (String pair : first.optString(1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        CurlRequest request = new CurlRequest(first.optString(0), params);
        request.cacheOnFailure = true;
        return request;
    }

    private JSONArray queue() {
        try {
            return new JSONArray(prefs.getString("queue", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
