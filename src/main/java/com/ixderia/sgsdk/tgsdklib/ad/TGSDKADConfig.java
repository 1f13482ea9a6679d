/*
 * Holds one scene's settings parsed from a JSON object. loadFromJSON replaces every field, so one
 * instance can be reloaded with another scene.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scene of the preload config. adcontent and adcontent_nowifi map ad network names to their
 * weights; params_value holds the scene's parameters for the game.
 */
public class TGSDKADConfig {
    /**
     * Read with optString, so a missing key gives an empty string rather than null; only scene is
     * required.
     */
    public String scene, img, url, toappid, params_key, hashimg, env;
    public TGAdType type;
    /**
     * Missing or non-numeric values read as 0 through optInt.
     */
    public int isab, chooseType, backfill;
    public Map<String, String> adcontent = new HashMap<String, String>();
    public Map<String, String> adcontent_nowifi = new HashMap<String, String>();
    public Map<String, Object> params_value = new HashMap<String, Object>();

    /**
     * Throws when the scene key is missing. The image's file name is hashimg, or else the hash of
     * img.
     */
    public void loadFromJSON(JSONObject json) throws JSONException {
        scene = json.getString("scene");
        img = json.optString("img");
        url = json.optString("url");
        toappid = json.optString("toappid");
        params_key = json.optString("params_key");
        // For example, an img of "a" has hashCode 97, so without hashimg the file is named "61".
        hashimg = json.optString("hashimg", Integer.toHexString(img.hashCode()));
        env = json.optString("env");
        // An unknown or missing code leaves type null, which adType reports as "0".
        type = TGAdType.fromCode(json.optString("type"));
        isab = json.optInt("isab");
        chooseType = json.optInt("chooseType");
        backfill = json.optInt("backfill");
        // The maps are made fresh on each call, so entries from an earlier load don't linger; sets
        // taken earlier from getADNames still view the old map.
        adcontent = new HashMap<String, String>();
        adcontent_nowifi = new HashMap<String, String>();
        params_value = new HashMap<String, Object>();
        JSONObject[] sources = {json.optJSONObject("adcontent"), json.optJSONObject("adcontent_nowifi"),
                json.optJSONObject("params_value")};
        Map[] targets = {adcontent, adcontent_nowifi, params_value};
        for (int i = 0; i < sources.length; i++) {
            if (sources[i] != null) {
                Iterator<String> keys = sources[i].keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = sources[i].get(key);
                    // The first two targets, the weight maps, get every value as a string, so 5
                    // becomes "5"; params_value keeps each value as parsed.
                    targets[i].put(key, i < 2 ? String.valueOf(value) : value);
                }
            }
        }
    }

    public Set<String> getADNames() {
        // A live view of the adcontent keys, not a copy; the no-wifi weights are not included.
        return adcontent.keySet();
    }

    public String adType() {
        return type == null ? "0" : type.code;
    }
}
