package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's level list ({"sdks":[names...]}): the ad networks to try in order. An entry whose
 * show succeeded is consumed and stays used, kept in preferences, so the list is walked once.
 */
public class LevelConfig {
    private final SharedPreferences prefs;
    private final List<String> allNames = new ArrayList<String>();
    private Set<String> consumed = new HashSet<String>();

    public LevelConfig(Activity activity, JSONObject level) throws JSONException {
        prefs = activity.getSharedPreferences("TGSDKLevel", Context.MODE_PRIVATE);
        JSONArray sdks = level.getJSONArray("sdks");
        for (int i = 0; i < sdks.length(); i++) {
            allNames.add(sdks.getString(i));
        }
        load();
    }

    public void load() {
        consumed = new HashSet<String>(prefs.getStringSet("consumed", new HashSet<String>()));
    }

    public boolean isValid() {
        return !getSdkNames().isEmpty();
    }

    /**
     * The names not consumed yet, in order.
     */
    public List<String> getSdkNames() {
        List<String> names = new ArrayList<String>();
        for (String name : allNames) {
            if (!consumed.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    public void consume(int index) {
        consumed.add(getSdkNames().get(index));
        prefs.edit().putStringSet("consumed", consumed).apply();
    }
}
