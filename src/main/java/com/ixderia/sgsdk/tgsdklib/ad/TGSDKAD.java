/*
 * Coordinates ad display for the app as a single shared instance. preload sends a PreloadRequest;
 * PreloadRequest.parseResponse applies the server config to this object, filling adConfigs per
 * scene and creating and preloading SDK adapters, and it caches the response in adconfig.json. If
 * the request fails, PreloadCallback falls back to that cached file, then to scene lists held in
 * SDK config, and only then reports failure. show picks an adapter for a scene, in order, by CP
 * scene, explicit name, level list, weighted random draw, backfill or any ready adapter, and wraps
 * its callbacks to send counters and trigger a silent repreload. setup must run with an Activity,
 * and preload must finish before couldShow, getADStatus or show do anything useful.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixderia.sgsdk.adsdk.ADPlatform;
import com.ixderia.sgsdk.adsdk.TGSDKADSDKFactory;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.request.AwardRequest;
import com.ixderia.sgsdk.tgsdklib.request.ServiceRequest;
import com.ixderia.sgsdk.tgsdklib.request.ShowAdRequest;
import com.ixderia.sgsdk.tgsdklib.testsuite.TestItem;
import com.ixderia.sgsdk.tgsdklib.testsuite.TestView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKAD implements ITGADListener, ITGADMonitorListener, ITGPreloadListener, ITGRewardVideoADListener {

    /**
     * Default number of seconds a preload stays fresh. It is compared against differences of
     * System.currentTimeMillis()/1000, so 600 means a successful show ten minutes or more after
     * the preload starts a repreload.
     */
    private static int DEFAULT_EXPIRE_TIME = 600;
    /**
     * Default number of successful shows per preload. The show listener repreloads when
     * repreloadCount+1 is not below this limit. With 10, shows one to nine raise the count to 9,
     * and the tenth show triggers the repreload.
     */
    private static int DEFAULT_EXPIRE_LIMIT = 10;

    /**
     * Dialog opened by showTestView. While it is non-null, showTestView does nothing. Its close
     * listener clears it, and the CP and video load callbacks dismiss it.
     */
    private TestView testView;
    /**
     * Adapter and config of the latest show. Both are reset to null at the start of every show
     * call, and onADSkip, onShowSuccess and sendAdEvent read them afterwards.
     */
    private ITGSDKAD currentAD = null;
    private TGSDKADConfig currentConfig = null;

    private static TGSDKAD instance = null;

    /**
     * Third-party adapters keyed by the SDK name used in content maps or the level list.
     * preloadSDK and lazyADSDKForPreload fill this map, and the lifecycle forwarders iterate over
     * it.
     */
    private HashMap<String, ITGSDKAD> adSDKs = null;

    /**
     * Scene configs keyed by the keys of the config's info object. Parsing reuses an existing
     * entry and reloads it in place, and nothing in this class removes entries.
     */
    private HashMap<String, TGSDKADConfig> adConfigs = null;

    /**
     * CP adapters keyed by the config's scene field, one per CP scene. One is created each time a
     * config with complete CP fields is parsed.
     */
    private HashMap<String, ITGSDKAD> cpAdSDKs = null;

    private ITGPreloadListener preloadListener = null;
    private ITGADListener adListener = null;
    private ITGRewardVideoADListener rewardVideoListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Built only from the first config that carries a level object, and kept for the life of the
     * instance. chooseLevelAD and showTestView reload it before each use.
     */
    private LevelConfig levelConfig = null;
    /**
     * Index in the level list of the adapter chosen by chooseLevelAD, or -1 when none was chosen.
     * The show listener resets it to -1 after the show succeeds or fails.
     */
    private int currentLevel = -1;

    /**
     * One-shot streams on adconfig.json, opened in preload. The reader is consumed by
     * loadCacheJson. The writer is closed and cleared after its first write, or closed by the
     * preload failure path when nothing is written.
     */
    private InputStreamReader cacheReader = null;
    /**
     * Cached config parsed in preload and held until PreloadCallback.onFailure takes it. Once
     * taken, it is null for later failures.
     */
    private JSONObject cacheJson = null;
    private OutputStreamWriter cacheWriter = null;

    /**
     * Preload state. preloading is true while a request is in flight. preloaded stays true after
     * any completed preload, whether from the server, the cache or the local scenes. preShown
     * records a reportADPreShow so that the next show does not report again.
     */
    private boolean preloading = false;
    private boolean preloaded = false;
    private boolean preShown = false;

    /**
     * Set when preload was called under network state 2. The connectivity receiver starts the
     * deferred preload once the state changes away from 2.
     */
    private boolean preloadPending = false;

    /**
     * CP view flags. showCPView sets cpViewShown and clears cpClicked and cpClosed, and
     * reportCPClick and reportCPClose each set one of the last two. The two start true so that the
     * first showCPView does not auto-close an earlier view.
     */
    private boolean cpViewShown = false;
    private boolean cpClicked = true;
    private boolean cpClosed = true;

    /**
     * Per-scene CP counts. They are mirrored in shared preferences as one JSON object and sent by
     * PreloadRequest as request params named by scene.
     */
    private HashMap<String, Long> tgcpCounts = null;

    private SharedPreferences prefs = null;
    /**
     * Taken from the config's country_id. The local-scenes fallback sets it to "-1" when no config
     * has set it.
     */
    private String countryId = null;

    /**
     * Reward id sent with the ShowAdRequest that follows a successful award-scene show. It is sent
     * as empty when unset.
     */
    public String rewardId = "";

    /**
     * Seconds timestamp taken just before sdk.show. onADClose subtracts it from the current time
     * to get the play time.
     */
    private long showStartTime = 0;
    /**
     * True from the show listener's onShowSuccess until the show fails or the ad closes. While it
     * is true, onPause does not reset showOrder.
     */
    private boolean adShowing = false;

    /**
     * Number of shows since the last onPause that happened with no ad showing. It is sent as
     * "order" with every event.
     */
    private long showOrder = 0;

    /**
     * Cleared when a repreload starts, and nothing in this class sets it back. After the first
     * repreload, preload success and failure are no longer forwarded, and preloadSDK skips
     * adapters that already exist.
     */
    private boolean notifyPreload = true;
    /**
     * Seconds timestamp of the last server preload that produced configs. It is set only in
     * PreloadCallback.onSuccess.
     */
    private long preloadTime = 0;

    private int expireTime = DEFAULT_EXPIRE_TIME;
    /**
     * Successful shows since the last preload, compared against expireLimit. It is reset to zero
     * when a repreload starts.
     */
    private int repreloadCount = 0;
    private int expireLimit = DEFAULT_EXPIRE_LIMIT;

    /**
     * Last value seen from TGSDK.isWIFI. The constructor replaces the initial 2, and the
     * connectivity receiver compares each new reading against it.
     */
    private int wifiState = 2;

    /**
     * Comma-joined names of the SDKs whose checkADSDK passed. It stays null when none passed, and
     * in that case requests send an empty sdks param.
     */
    private String installedSdks = null;

    /**
     * Set from enable_clean_cache. While true, each adapter clears its cache before preloading and
     * again on destroy.
     */
    private boolean cleanCacheEnabled = true;

    /**
     * Set from enable_s2s. It gates the ShowAdRequest sent after award shows and the AwardRequest
     * sent by onADAward.
     */
    private boolean s2sEnabled = false;

    /**
     * Registered in onResume, then unregistered and nulled in onPause. The null check in onResume
     * keeps it to one registration at a time.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Ad id from the latest ShowAdRequest response. onADAward sends nothing while it is empty.
     */
    private String adId = "";

    /**
     * Shared listener for ShowAdRequest and AwardRequest. Success keeps the response's adid unless
     * it is blank. Failure resends the request after 5000 ms as long as its retryCount is above
     * zero.
     */
    private ServiceRequest.ResultListener rewardCallback = new ServiceRequest.ResultListener() {

        @Override
        public void onSuccess(final ServiceRequest request, Map<String, String> resultParams) {
            if (request instanceof ShowAdRequest && resultParams != null) {
                // Only ShowAdRequest results carry the id. A blank or missing adid keeps the
                // earlier id, so onADAward can still report against it.
                String incentived_ad_id = resultParams.get("adid");
                if (!TextUtils.isEmpty(incentived_ad_id)) {
                    adId = incentived_ad_id;
                }
            }
        }

        @Override
        public void onFailure(final ServiceRequest request, String reason) {
            if (request instanceof ShowAdRequest) {
                if (((ShowAdRequest) request).retryCount > 0) {
                    // new Handler() binds to the calling thread's Looper, so the resend runs on
                    // the thread that delivered the failure, five seconds later. retryCount is
                    // lowered only after send returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.send();
                            ((ShowAdRequest) request).retryCount--;
                        }
                    }, 5 * 1000);
                }
            } else if (request instanceof AwardRequest) {
                // Award requests follow the same delayed-resend rule, using their own retryCount.
                if (((AwardRequest)request).retryCount > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.send();
                            ((AwardRequest) request).retryCount--;
                        }
                    }, 5 * 1000);
                }
            }
        }
    };

    /**
     * Listener for PreloadRequest. Because parseResponse does all the parsing, success is judged
     * only by whether adConfigs is non-empty. Failure tries the cached config first, then the
     * SDK-config scene lists, and reports failure only when both give nothing.
     */
    final class PreloadCallback implements ServiceRequest.ResultListener {

        private Activity activity;
        /**
         * Bound to the enclosing instance. The callback created in show's repreload path therefore
         * updates the same singleton.
         */
        private TGSDKAD owner = TGSDKAD.this;

        PreloadCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(final ServiceRequest request, Map<String, String> resultParames) {
            // parseResponse always returns an empty map, so config presence is the only test here.
            // An empty adConfigs is rerouted to onFailure with a fixed reason.
            if (owner.adConfigs != null && !owner.adConfigs.isEmpty()) {
                owner.preloading = false;
                owner.preloaded = true;

                // Starts the freshness window that the show listener checks with now - preloadTime
                // against expireTime.
                owner.preloadTime = System.currentTimeMillis() / 1000;

                // The scenes string joins the adConfigs keys with commas in HashMap order; for
                // example, keys a and b give "a,b". onPreloadSuccess drops it again when
                // notifyPreload is false.
                if (owner.preloadListener != null) {
                    StringBuffer sb = new StringBuffer();
                    if (owner.adConfigs != null && !owner.adConfigs.isEmpty()) {
                        Iterator<String> iterator = owner.adConfigs.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            sb.append(key);
                            if (iterator.hasNext()) {
                                sb.append(",");
                            }
                        }
                    }
                    owner.onPreloadSuccess(sb.toString());
                }
            } else {
                onFailure(request, "Info not found from preload response");
            }
        }

         @Override
        public void onFailure(final ServiceRequest request, String reason) {
            // Cleared first, so a later preload call is not rejected by the in-flight guard
            // whatever the fallback does.
            owner.preloading = false;

            Log.e("TGSDK", "preload Error : " + reason);

            // The cache read by preload before it opened the writer; taken once, later failures
            // use the local scenes.
            JSONObject json = owner.cacheJson;
            owner.cacheJson = null;

            // A cached object without info counts as no cache and goes to the local-scenes branch.
            if (json != null && json.has("info")) {
                TGSDKUtil.warning("WARING : I can not fetch config data from TGServer, So load from location");
                // From here on, the cached config goes through the same steps as parseResponse. A
                // change to one of the three copies must be made in the other two.
                try {
                    // cache the config
                    if (owner.cacheWriter != null && json != null && json.length() > 0 && json.has("info") && !json.has("__islocal__")) {
                        try {
                            owner.cacheWriter.write(json.toString());

                            owner.cacheWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            owner.cacheWriter = null;
                        }
                    }

                    // SDK params from the config fill only the SDK config keys that are still
                    // empty. A value already set by the app or by an earlier preload is kept.
                    if (json.has("sdk")) {
                        try {
                            JSONObject sdkJson = json.getJSONObject("sdk");
                            Iterator<String> iterator = sdkJson.keys();
                            JSONObject sdkInfo;
                            while (iterator.hasNext()) {
                                String sdk = iterator.next();
                                try {
                                    sdkInfo = sdkJson.getJSONObject(sdk);
                                    if (sdkInfo.has("params")) {
                                        JSONObject params = sdkInfo.getJSONObject("params");
                                        Iterator<String> it = params.keys();
                                        String value;
                                        while (it.hasNext()) {
                                            String key = it.next();
                                            value = String.valueOf(params.get(key));
                                            if (TextUtils.isEmpty(TGSDK.getSDKConfig(key))) {
                                                TGSDK.setSDKConfig(key, value);
                                            }
                                        }
                                    }
                                } catch (JSONException e1) {

                                }
                            }
                        } catch (JSONException e) {
                            TGSDKUtil.warning("Your AppID or Bundle ID (Package Name) is not as same as which you registed on Adverio");
                        }
                    } else {
                        TGSDKUtil.warning("Your AppID or Bundle ID (Package Name) is not as same as which you registed on Adverio");
                    }
                    // The channel id is taken only when the config's bundleid matches this app's
                    // bundle id, ignoring case.
                    if (json.has("bundleid")) {
                        try {
                            String suggestBundleID = String.valueOf(json.get("bundleid"));
                            if (suggestBundleID.equalsIgnoreCase(TGSDK.getInstance().bundleID)) {
                                if (json.has("channelid")) {
                                    TGSDK.getInstance().channelID = String.valueOf(json.get("channelid"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("country_id")) {
                        owner.countryId = String.valueOf(json.get("country_id"));
                    }
                    // Expire time is resolved in this order: the config value, or the default when
                    // it is absent or not a number, and then the tgsdk_preload_expire_time SDK
                    // config, which wins when it parses.
                    if (json.has("expire_time")) {
                        try {
                            owner.expireTime = Integer.parseInt(String.valueOf(json.get("expire_time")));
                        } catch (NumberFormatException e) {
                            owner.expireTime = DEFAULT_EXPIRE_TIME;
                        }
                    } else {
                        owner.expireTime = DEFAULT_EXPIRE_TIME;
                    }
                    {
                        String _expire = TGSDK.getSDKConfig("tgsdk_preload_expire_time");
                        if (_expire != null) {
                            try {
                                owner.expireTime = Integer.parseInt(_expire);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Expire limit is resolved the same way, and tgsdk_preload_expire_limit
                    // overrides it when it parses.
                    if (json.has("expire_limit")) {
                        try {
                            owner.expireLimit = Integer.parseInt(String.valueOf(json.get("expire_limit")));
                        } catch (NumberFormatException e) {
                            owner.expireLimit = DEFAULT_EXPIRE_LIMIT;
                        }
                    } else {
                        owner.expireLimit = DEFAULT_EXPIRE_LIMIT;
                    }
                    {
                        String _limit = TGSDK.getSDKConfig("tgsdk_preload_expire_limit");
                        if (_limit != null) {
                            try {
                                owner.expireLimit = Integer.parseInt(_limit);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // "no" in any case disables cache cleaning, and any other value enables it.
                    // When the key is absent, the previous setting stays.
                    if (json.has("enable_clean_cache")) {
                        String _clean_cache = String.valueOf(json.get("enable_clean_cache"));
                        if (_clean_cache.equalsIgnoreCase("no")) {
                            owner.cleanCacheEnabled = false;
                        } else {
                            owner.cleanCacheEnabled = true;
                        }
                    }
                    // Only "yes", ignoring case, enables server-side reward requests. When the key
                    // is absent, the previous setting stays.
                    if (json.has("enable_s2s")) {
                        String _s2s_enable = json.optString("enable_s2s");
                        owner.s2sEnabled = _s2s_enable.equalsIgnoreCase("yes");
                    }

                    boolean hasGoodLevel = false;

                    // The level config is built only once. When levelConfig already exists,
                    // hasGoodLevel stays false, so level adapters are not preloaded from this
                    // path.
                    if (json.has("level") && owner.levelConfig == null) {
                        try {
                            owner.levelConfig = new LevelConfig(activity, json.getJSONObject("level"));
                            hasGoodLevel = owner.levelConfig.isValid();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    StringBuffer sb = new StringBuffer();
                    HashSet<String> adSetsLoaded = new HashSet<String>(16);

                    if (json.has("info")) {
                        JSONObject infoJson = json.getJSONObject("info");
                        Iterator<String> iterator = infoJson.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            sb.append("\n+------------------------------+\n");
                            sb.append("| ").append(key).append(" : ");

                            // A scene's config object is reused and reloaded in place. A scene
                            // that fails to load keeps its entry, either the old one or a new
                            // empty one.
                            TGSDKADConfig adConf = owner.adConfigs.get(key);
                            if (adConf == null) {
                                adConf = new TGSDKADConfig();
                                owner.adConfigs.put(key, adConf);
                            }

                            TGSDKUtil.debug("adConfig loadFromeJSON : " + key);

                            try {
                                adConf.loadFromJSON(infoJson.getJSONObject(key));

                                try {
                                    JSONObject param = new JSONObject();
                                    param.put("scene", key);
                                    if (adConf.isab == 0) {
                                        param.put("hit", false);
                                    } else {
                                        param.put("hit", true);
                                    }
                                    TGSDK.SendCounter("ad_grayscle", param, true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException joe) {
                                continue;
                            }

                            String scene = adConf.scene;
                            String img = adConf.img;
                            String url = adConf.url;
                            String toappid = adConf.toappid;

                            // A CP adapter needs scene, img, url and toappid all non-empty, and it
                            // is stored under the config's scene field.
                            if (scene != null && scene.length() > 0
                                    && img != null && img.length() > 0
                                    && url != null && url.length() > 0
                                    && toappid != null && toappid.length() > 0) {
                                if (adConf.type == TGAdType.TGAdTypeCP) {
                                    ITGSDKAD sdk = TGSDKADSDKFactory.sdk(activity, "tgcpad");
                                    sdk.init(owner);
                                    owner.cpAdSDKs.put(scene, sdk);
                                    owner.preloadSDK(activity, "tgcpad", adConf);

                                    sb.append("tgcpad, ");
                                }
                            }

                            // Award scenes with a valid new level config preload every level SDK
                            // except the one name excluded by the equalsIgnoreCase test.
                            if (adConf.type == TGAdType.TGAdType3rdAward && hasGoodLevel) {
                                List<String> sdks = owner.levelConfig.getSdkNames();
                                if (sdks != null && sdks.size() > 0) {
                                    for (int i = 0; i < sdks.size(); i++) {
                                        String sdk = sdks.get(i);
                                        if (sdk.equalsIgnoreCase("heyzap")) {
                                            TGSDKUtil.debug("Waring : TGSDKADRecord has heyzap!!!");
                                            continue;
                                        } else {
                                            owner.preloadSDK(activity, sdk, adConf);

                                            adSetsLoaded.add(sdk);

                                            sb.append(sdk);
                                            sb.append(", ");
                                        }
                                    }
                                }
                            }

                            // Names in the no-wifi map are always preloaded, whatever the current
                            // network state.
                            Map<String, String> adContentNoWifi = adConf.adcontent_nowifi;
                            if (adContentNoWifi != null && !adContentNoWifi.isEmpty()) {
                                Iterator<String> iter = adContentNoWifi.keySet().iterator();
                                while (iter.hasNext()) {
                                    String adName = iter.next();
                                    owner.preloadSDK(activity, adName, adConf);

                                    adSetsLoaded.add(adName);

                                    sb.append(adName);
                                    sb.append(", ");
                                }
                            }

                            // At network state 0 with a no-wifi map, only that map's names are
                            // preloaded. Otherwise every name from getADNames is preloaded,
                            // skipping the excluded name only when the level config is valid.
                            if (TGSDK.isWIFI() == 0 && adContentNoWifi != null && !adContentNoWifi.isEmpty()) {

                            } else {
                                Set<String> adNames = adConf.getADNames();
                                if (adNames != null) {
                                    Iterator<String> names = adNames.iterator();
                                    while (names.hasNext()) {
                                        String adName = names.next();
                                        if (adName.equalsIgnoreCase("heyzap")) {
                                            if (hasGoodLevel) {
                                                continue;
                                            }
                                        }
                                        TGSDKUtil.debug("Load AD SDK : " + adName);

                                        owner.preloadSDK(activity, adName, adConf);

                                        adSetsLoaded.add(adName);

                                        sb.append(adName);
                                        sb.append(", ");
                                    }
                                }
                            }
                        }
                    }

                    TGSDKUtil.debug("\n+------------------------------+\n|   TGSDK  PRELOAD  FINISHED   |" + sb.toString()
                            + "\n+------------------------------+\n");

                    // The HashSet counts a name once even when several scenes preload it. CP
                    // adapters are not added to it.
                    if (!adSetsLoaded.isEmpty()) {
                        try {
                            JSONArray array = new JSONArray(adSetsLoaded);
                            JSONObject param = new JSONObject();
                            param.put("adlist", array);
                            TGSDK.SendCounter("ad_adpreload", param, true);
                        } catch (JSONException e) {
                        }
                    }
                } catch (JSONException e) {
                    Log.e("TGSDK", "loadFromJSON ERROR : " + e.getLocalizedMessage());
                }

                // Reached even when parsing threw, so any cached config that had info marks the
                // SDK preloaded and reports success. preloadTime is not updated on this path.
                owner.preloaded = true;
                if (owner.preloadListener != null) {
                    StringBuffer sb = new StringBuffer();
                    if (owner.adConfigs != null && !owner.adConfigs.isEmpty()) {
                        Iterator<String> iterator = owner.adConfigs.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            sb.append(key);
                            if (iterator.hasNext()) {
                                sb.append(",");
                            }
                        }
                    }
                    owner.onPreloadSuccess(sb.toString());
                }
            } else {// fall back to the scenes of the sgpromo config

                    // "-1" marks that no config supplied a country before the local-scenes
                    // fallback.
                    if (owner.countryId == null) {
                        owner.countryId = "-1";
                    }

                    JSONObject scenesJson = new JSONObject();
                    // addtime is the current local time in the pattern shown. Each key adds scenes
                    // of one type: CP "1", incentivized "2", video "3" and interstitial "4".
                    SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String addtime = spdf.format(new Date());
                    scenesJson = addSGPromoScenes(scenesJson, "CPAdScenes", "1", addtime);
                    scenesJson = addSGPromoScenes(scenesJson, "IncentivizedAdScenes", "2", addtime);
                    scenesJson = addSGPromoScenes(scenesJson, "VideoADScenes", "3", addtime);
                    scenesJson = addSGPromoScenes(scenesJson, "InterstitialAdScenes", "4", addtime);

                    // Only a non-empty scene list gives a local config. It holds only info, so the
                    // sdk warning below is always logged, and expiry and limit come from the
                    // defaults or the SDK config overrides.
                    if (scenesJson.length() > 0) {
                        JSONObject localConfig = new JSONObject();
                        try {
                            localConfig.put("info", scenesJson);

                            TGSDKUtil.warning("WARING : I can not fetch config data from TGServer, So load from sgpromo.plist");
                            try {
                                // cache the config
                                if (owner.cacheWriter != null && localConfig != null && localConfig.length() > 0 && localConfig.has("info") && !localConfig.has("__islocal__")) {
                                    try {
                                        owner.cacheWriter.write(localConfig.toString());

                                        owner.cacheWriter.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        owner.cacheWriter = null;
                                    }
                                }

                                if (localConfig.has("sdk")) {
                                    try {
                                        JSONObject sdkJson = localConfig.getJSONObject("sdk");
                                        Iterator<String> iterator = sdkJson.keys();
                                        JSONObject sdkInfo;
                                        while (iterator.hasNext()) {
                                            String sdk = iterator.next();
                                            try {
                                                sdkInfo = sdkJson.getJSONObject(sdk);
                                                if (sdkInfo.has("params")) {
                                                    JSONObject params = sdkInfo.getJSONObject("params");
                                                    Iterator<String> it = params.keys();
                                                    String value;
                                                    while (it.hasNext()) {
                                                        String key = it.next();
                                                        value = String.valueOf(params.get(key));
                                                        if (TextUtils.isEmpty(TGSDK.getSDKConfig(key))) {
                                                            TGSDK.setSDKConfig(key, value);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e1) {

                                            }
                                        }
                                    } catch (JSONException e) {
                                        TGSDKUtil.warning("Your AppID or Bundle ID (Package Name) is not as same as which you registed on Adverio");
                                    }
                                } else {
                                    TGSDKUtil.warning("Your AppID or Bundle ID (Package Name) is not as same as which you registed on Adverio");
                                }
                                if (localConfig.has("bundleid")) {
                                    try {
                                        String suggestBundleID = String.valueOf(localConfig.get("bundleid"));
                                        if (suggestBundleID.equalsIgnoreCase(TGSDK.getInstance().bundleID)) {
                                            if (localConfig.has("channelid")) {
                                                TGSDK.getInstance().channelID = String.valueOf(localConfig.get("channelid"));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (localConfig.has("country_id")) {
                                    owner.countryId = String.valueOf(localConfig.get("country_id"));
                                }
                                if (localConfig.has("expire_time")) {
                                    try {
                                        owner.expireTime = Integer.parseInt(String.valueOf(localConfig.get("expire_time")));
                                    } catch (NumberFormatException e) {
                                        owner.expireTime = DEFAULT_EXPIRE_TIME;
                                    }
                                } else {
                                    owner.expireTime = DEFAULT_EXPIRE_TIME;
                                }
                                {
                                    String _expire = TGSDK.getSDKConfig("tgsdk_preload_expire_time");
                                    if (_expire != null) {
                                        try {
                                            owner.expireTime = Integer.parseInt(_expire);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (localConfig.has("expire_limit")) {
                                    try {
                                        owner.expireLimit = Integer.parseInt(String.valueOf(localConfig.get("expire_limit")));
                                    } catch (NumberFormatException e) {
                                        owner.expireLimit = DEFAULT_EXPIRE_LIMIT;
                                    }
                                } else {
                                    owner.expireLimit = DEFAULT_EXPIRE_LIMIT;
                                }
                                {
                                    String _limit = TGSDK.getSDKConfig("tgsdk_preload_expire_limit");
                                    if (_limit != null) {
                                        try {
                                            owner.expireLimit = Integer.parseInt(_limit);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (localConfig.has("enable_clean_cache")) {
                                    String _clean_cache = String.valueOf(localConfig.get("enable_clean_cache"));
                                    if (_clean_cache.equalsIgnoreCase("no")) {
                                        owner.cleanCacheEnabled = false;
                                    } else {
                                        owner.cleanCacheEnabled = true;
                                    }
                                }
                                if (localConfig.has("enable_s2s")) {
                                    String _s2s_enable = localConfig.optString("enable_s2s");
                                    owner.s2sEnabled = _s2s_enable.equalsIgnoreCase("yes");
                                }

                                boolean hasGoodLevel = false;

                                if (localConfig.has("level") && owner.levelConfig == null) {
                                    try {
                                        owner.levelConfig = new LevelConfig(activity, localConfig.getJSONObject("level"));
                                        hasGoodLevel = owner.levelConfig.isValid();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                StringBuffer sb = new StringBuffer();
                                HashSet<String> adSetsLoaded = new HashSet<String>(16);

                                if (localConfig.has("info")) {
                                    JSONObject infoJson = localConfig.getJSONObject("info");
                                    Iterator<String> iterator = infoJson.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();

                                        sb.append("\n+------------------------------+\n");
                                        sb.append("| ").append(key).append(" : ");

                                        TGSDKADConfig adConf = owner.adConfigs.get(key);
                                        if (adConf == null) {
                                            adConf = new TGSDKADConfig();
                                            owner.adConfigs.put(key, adConf);
                                        }

                                        TGSDKUtil.debug("adConfig loadFromeJSON : " + key);

                                        try {
                                            adConf.loadFromJSON(infoJson.getJSONObject(key));

                                            try {
                                                JSONObject param = new JSONObject();
                                                param.put("scene", key);
                                                if (adConf.isab == 0) {
                                                    param.put("hit", false);
                                                } else {
                                                    param.put("hit", true);
                                                }
                                                TGSDK.SendCounter("ad_grayscle", param, true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (JSONException joe) {
                                            continue;
                                        }

                                        String scene = adConf.scene;
                                        String img = adConf.img;
                                        String url = adConf.url;
                                        String toappid = adConf.toappid;

                                        // Local scenes carry empty img, url and toappid, so this
                                        // branch creates no CP adapter for them.
                                        if (scene != null && scene.length() > 0
                                                && img != null && img.length() > 0
                                                && url != null && url.length() > 0
                                                && toappid != null && toappid.length() > 0) {
                                            if (adConf.type == TGAdType.TGAdTypeCP) {
                                                ITGSDKAD sdk = TGSDKADSDKFactory.sdk(activity, "tgcpad");
                                                sdk.init(owner);
                                                owner.cpAdSDKs.put(scene, sdk);
                                                owner.preloadSDK(activity, "tgcpad", adConf);

                                                sb.append("tgcpad, ");
                                            }
                                        }

                                        if (adConf.type == TGAdType.TGAdType3rdAward && hasGoodLevel) {
                                            List<String> sdks = owner.levelConfig.getSdkNames();
                                            if (sdks != null && sdks.size() > 0) {
                                                for (int i = 0; i < sdks.size(); i++) {
                                                    String sdk = sdks.get(i);
                                                    if (sdk.equalsIgnoreCase("heyzap")) {
                                                        TGSDKUtil.debug("Waring : TGSDKADRecord has heyzap!!!");
                                                        continue;
                                                    } else {
                                                        owner.preloadSDK(activity, sdk, adConf);

                                                        adSetsLoaded.add(sdk);

                                                        sb.append(sdk);
                                                        sb.append(", ");
                                                    }
                                                }
                                            }
                                        }

                                        Map<String, String> adContentNoWifi = adConf.adcontent_nowifi;
                                        if (adContentNoWifi != null && !adContentNoWifi.isEmpty()) {
                                            Iterator<String> iter = adContentNoWifi.keySet().iterator();
                                            while (iter.hasNext()) {
                                                String adName = iter.next();
                                                owner.preloadSDK(activity, adName, adConf);

                                                adSetsLoaded.add(adName);

                                                sb.append(adName);
                                                sb.append(", ");
                                            }
                                        }

                                        // Same network-state choice as on the server path: at
                                        // state 0, only the no-wifi names are loaded when such a
                                        // map exists.
                                        if (TGSDK.isWIFI() == 0 && adContentNoWifi != null && !adContentNoWifi.isEmpty()) {

                                        } else {
                                            Set<String> adNames = adConf.getADNames();
                                            if (adNames != null) {
                                                Iterator<String> names = adNames.iterator();
                                                while (names.hasNext()) {
                                                    String adName = names.next();
                                                    if (adName.equalsIgnoreCase("heyzap")) {
                                                        if (hasGoodLevel) {
                                                            continue;
                                                        }
                                                    }
                                                    TGSDKUtil.debug("Load AD SDK : " + adName);

                                                    owner.preloadSDK(activity, adName, adConf);

                                                    adSetsLoaded.add(adName);

                                                    sb.append(adName);
                                                    sb.append(", ");
                                                }
                                            }
                                        }
                                    }
                                }

                                TGSDKUtil.debug("\n+------------------------------+\n|   TGSDK  PRELOAD  FINISHED   |" + sb.toString()
                                        + "\n+------------------------------+\n");

                                if (!adSetsLoaded.isEmpty()) {
                                    try {
                                        JSONArray array = new JSONArray(adSetsLoaded);
                                        JSONObject param = new JSONObject();
                                        param.put("adlist", array);
                                        TGSDK.SendCounter("ad_adpreload", param, true);
                                    } catch (JSONException e) {
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("TGSDK", "loadFromJSON ERROR : " + e.getLocalizedMessage());
                            }

                            // Marks the SDK preloaded from the local scenes, even when parsing
                            // threw part way, and reports the scene keys.
                            owner.preloaded = true;
                            if (owner.preloadListener != null) {
                                StringBuffer sb = new StringBuffer();
                                if (owner.adConfigs != null && !owner.adConfigs.isEmpty()) {
                                    Iterator<String> iterator = owner.adConfigs.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        sb.append(key);
                                        if (iterator.hasNext()) {
                                            sb.append(",");
                                        }
                                    }
                                }
                                owner.onPreloadSuccess(sb.toString());
                            }

                            // Returning here keeps the close-and-fail block below from running
                            // after a local success.
                            return;
                        } catch (JSONException e) {
                            TGSDKUtil.warning("WARING : I can't fetch config data from TGServer, But when I try to load from sgpromo.plist I catch an error : "
                                    + e.getLocalizedMessage());
                        }
                    }

                    // Nothing was written, so the writer opened by preload is closed here.
                    if (owner.cacheWriter != null) {
                        try {
                            owner.cacheWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        owner.cacheWriter = null;
                    }
                    // The scenes argument is empty, and the reason passed on is the request's own
                    // failure reason, not any fallback error.
                    owner.onPreloadFailed("", reason);
            }
        }

        /**
         * Builds one local scene entry for each comma-separated name under the key, or under "Dev"
         * plus the key in the debug environment. Only the whole string is trimmed, so "a, b" gives
         * the scenes "a" and " b". The passed object is mutated and returned.
         */
        private JSONObject addSGPromoScenes(JSONObject json, String sgpromoSceneKey, String type, String addtime) {
            String scenesConf = "";
            if (TGSDK.getInstance().debugEnv) {
                scenesConf = getFromSGPROMO("Dev" + sgpromoSceneKey);
            } else {
                scenesConf = getFromSGPROMO(sgpromoSceneKey);
            }
            if (scenesConf != null) {
                scenesConf = scenesConf.trim();
            }
            // A missing key and a blank value both add nothing, so the caller's object comes back
            // unchanged.
            if (scenesConf != null && scenesConf.length() > 0) {
                String[] scenes = scenesConf.split(",");
                if (scenes.length > 0) {
                    try {
                        for (String scene : scenes) {
                            JSONObject sceneJson = new JSONObject();
                            sceneJson.put("id", "-1");
                            sceneJson.put("name", scene);
                            sceneJson.put("starttime", "0000-00-00 00:00:00");
                            sceneJson.put("endtime", "0000-00-00 00:00:00");
                            sceneJson.put("url", "");
                            sceneJson.put("img", "");
                            sceneJson.put("info", "");
                            sceneJson.put("addtime", addtime);
                            sceneJson.put("platform", "0");
                            sceneJson.put("appid", getFromSGPROMO("appid"));
                            sceneJson.put("toappid", "");
                            sceneJson.put("scene", scene);
                            sceneJson.put("status", "0");
                            sceneJson.put("ab", "0");
                            sceneJson.put("type", type);
                            // Only CP scenes, type "1", get a cpadnetwork name. The other types
                            // get an empty string.
                            if (type.equalsIgnoreCase("1")) {
                                sceneJson.put("cpadnetwork", "heyzap_cp");
                            } else {
                                sceneJson.put("cpadnetwork", "");
                            }
                            sceneJson.put("reward", "");
                            sceneJson.put("is_level", "1");
                            sceneJson.put("scene_name", scene);
                            sceneJson.put("status_name", "");
                            sceneJson.put("isab", "1");
                            // Every local scene lists the same four SDK names, each with weight
                            // "40". chooseAdByWeight turns each into 4000, so the ready ones get
                            // equal chances.
                            JSONObject adcontent = new JSONObject();
                            adcontent.put("third_unityads", "40");
                            adcontent.put("third_vungle", "40");
                            adcontent.put("third_domob", "40");
                            adcontent.put("third_oneway", "40");
                            sceneJson.put("adcontent", adcontent);
                            sceneJson.put("params_key", "local");
                            json.put(scene, sceneJson);
                        }
                    } catch (JSONException e) {
                        TGSDKUtil.debug("WARING : I can't fetch config data from TGServer, But when I try to load from sgpromo.plist I catch an error : "
                                + e.getLocalizedMessage());
                    }
                }
            }
            return json;
        }
    }

    /**
     * The context is cast to Activity, so setup must be given an Activity, or the cast throws
     * ClassCastException. prefs is assigned before loadTgcpCounts, which reads it. The constructor
     * ends with onResume, which registers the connectivity receiver.
     */
    private TGSDKAD(Context context) {
        adSDKs = new HashMap<String, ITGSDKAD>();
        adConfigs = new HashMap<String, TGSDKADConfig>();
        cpAdSDKs = new HashMap<String, ITGSDKAD>();

        // Sets the receiver's baseline, so that only later changes in network state trigger a
        // preload or reloads.
        wifiState = TGSDK.isWIFI();

        prefs = context.getSharedPreferences("TGCPADCount", Context.MODE_PRIVATE);

        // Clears the SDK's cache before the counts are loaded and the installed SDKs are probed.
        TGSDKUtil.cleanTGSDKCache();

        loadTgcpCounts();

        checkInstalledADSDKs((Activity) context);

        onResume((Activity) context);
    }

    /**
     * Returns the first adapter in the level list that can show config and records its index in
     * currentLevel. Example: for the list [a, b] with a not ready and b ready, currentLevel
     * becomes 1 and b is returned. It returns null when there is no level config, the config is
     * invalid, the list is empty or no adapter is ready.
     */
    private ITGSDKAD chooseLevelAD(TGSDKADConfig config) {
        ITGSDKAD sdk = null;
        levelAD: {
            if (levelConfig != null) {
                // The level config is reloaded before isValid is read, so validity reflects its
                // stored state at the moment of the show.
                levelConfig.load();
                if (levelConfig.isValid()) {
                    List<String> sdks = levelConfig.getSdkNames();
                    if (sdks != null && sdks.size() != 0) {
                        for (int i = 0; i < sdks.size(); i++) {
                            String sdkName = sdks.get(i);
                            sdk = getADSDK(sdkName);
                            if (sdk != null && sdk.couldShow(config)) {
                                currentLevel = i;
                                TGSDKUtil.debug("levelAD choose : " + sdk.name() + " at " + i);
                                // The labelled break jumps past return null to return sdk. The
                                // other breaks leave sdk null, so they also give null.
                                break levelAD;
                            } else {
                                TGSDKUtil.debug("levelAD not choose : " + sdkName);
                            }
                        }
                    } else {
                        break levelAD;
                    }
                } else {
                    break levelAD;
                }
            } else {
                break levelAD;
            }
            return null;
        }
        return sdk;
    }

    /**
     * Picks one ready adapter from the scene's content map. With chooseType above zero it takes
     * the highest weight; otherwise it draws at random in proportion to weight. When no content
     * adapter is ready and backfill is set, it falls back to a ready CP adapter. It returns null
     * when nothing qualifies.
     */
    private ITGSDKAD chooseAdByWeight(TGSDKADConfig config) {
        // AD content
        {
            Map<String, String> adcontent = config.adcontent;
            if ((adcontent != null && adcontent.size() != 0)
                    || (config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty())) {
                // At network state 0, a non-empty no-wifi map replaces the normal map for this
                // draw.
                if (TGSDK.isWIFI() == 0 && config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty()) {
                    adcontent = config.adcontent_nowifi;
                }

                HashMap<String, Integer> readyWeights = new HashMap<String, Integer>();
                Iterator<String> iter = adcontent.keySet().iterator();

                JSONObject param = new JSONObject();
                int weightSum = 0;
                int maxWeight = -1;
                String maxWeightName = null;
                JSONArray rd_list = new JSONArray();
                while (iter.hasNext()) {
                    String adName = iter.next();
                    ITGSDKAD sdk = getADSDK(adName);
                    Integer weight = -1;
                    if (sdk != null) {

                        try {
                            // Each weight is the configured value times 100, so "40" becomes 4000.
                            // A value that is not a number drops that name.
                            weight = Integer.parseInt(adcontent.get(adName)) * 100;
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        if (weight >= 0) {
                            String platform = sdk.platformId();
                            try {
                                // An adapter with platform id 0 and weight 0 is left out. A
                                // platform id that is not a number also drops the name.
                                if ((Integer.parseInt(platform) == 0) && (weight == 0)) {
                                    continue;
                                }
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // Only ready adapters join the sum and the draw. Unready ones are only
                            // logged under notready_.
                            if (sdk.couldShow(config)) {
                                weightSum += weight;
                                readyWeights.put(adName, weight);
                                if (weight > maxWeight) {
                                    maxWeight = weight;
                                    maxWeightName = adName;
                                }

                                try {
                                    param.put("ready_" + adName, String.valueOf(weight));
                                } catch (JSONException e) {
                                }
                            } else {
                                try {
                                    param.put("notready_" + adName, String.valueOf(weight));
                                } catch (JSONException e) {
                                }
                            }
                        }
                    }
                }
                int size = readyWeights.size();
                if (size > 0) {
                    // When chooseType is above zero, the highest weight wins. On a tie, the first
                    // one seen in HashMap order is kept.
                    if (config.chooseType > 0 && maxWeightName != null) {
                        return getADSDK(maxWeightName);
                    }

                    try {
                        param.put("randomCount", String.valueOf(size));
                    } catch (JSONException e) {
                    }
                    Random random = new Random();
                    Iterator<Entry<String, Integer>> entries = readyWeights.entrySet().iterator();
                    // Example: with a=4000 and b=2000 ready, weightSum is 6000 and rand falls in
                    // [0,6000). If a comes first, a owns [0,4000) and b owns [4000,6000), so rand
                    // 4500 picks b. When all weights are 0, rand is an index from 0 to size-1,
                    // matched against adIndex.
                    int rand = weightSum == 0 ? random.nextInt(size) : random.nextInt(weightSum);
                    int rangeStart = 0;
                    int rangeEnd = 0;
                    int adIndex = 0;
                    ITGSDKAD chosenSDK = null;
                    while (entries.hasNext()) {
                        Entry<String, Integer> entry = entries.next();
                        String adName = entry.getKey();
                        Integer weight = entry.getValue();
                        try {
                            param.put("random_" + adName, String.valueOf(rangeStart) + "," + String.valueOf(rangeEnd + weight));
                            rd_list.put(adName);
                        } catch (JSONException e) {
                        }
                        if (chosenSDK == null) {
                            rangeEnd += weight;
                            // A single candidate is taken outright. Otherwise the entry whose
                            // half-open range [rangeStart, rangeEnd) holds rand is taken. After a
                            // pick, later entries are only logged into param.
                            if ((1 == size) || ((weightSum == 0) && (rand == adIndex)) ||
                                    ((rangeStart <= rand) && (rand < (rangeEnd)))) {
                                try {
                                    param.put("random", String.valueOf(rand));
                                    param.put("choose", adName);
                                } catch (JSONException e) {
                                }
                                chosenSDK = getADSDK(adName);
                            }
                            rangeStart = rangeEnd;
                            adIndex++;
                        }
                    }
                    if (chosenSDK != null) {
                        try {
                            param.put("rdlist", rd_list);
                        } catch (Exception e) {

                        }
                        // The ad_adrandom counter is sent only when a pick was made. A chooseType
                        // pick returns before this point and sends no counter.
                        TGSDK.SendCounter("ad_adrandom", param, true);
                    }
                    return chosenSDK;
                } else {
                    // With no ready content adapter and backfill above zero, one ready CP adapter
                    // is taken: the only one, or one chosen uniformly at random.
                    if (!cpAdSDKs.isEmpty() && config.backfill > 0) {
                        ArrayList<ITGSDKAD> readyCpSdks = new ArrayList<>();
                        Iterator<Entry<String, ITGSDKAD>> cpEntries = cpAdSDKs.entrySet().iterator();
                        while (cpEntries.hasNext()) {
                            Entry<String, ITGSDKAD> entry = cpEntries.next();
                            ITGSDKAD cpSdk = entry.getValue();
                            if (cpSdk.couldShow(config)) {
                                readyCpSdks.add(cpSdk);
                            }
                        }
                        size = readyCpSdks.size();
                        if (1 == size) {
                            return readyCpSdks.get(0);
                        } else if (size > 0) {
                            Random random = new Random();
                            return readyCpSdks.get(random.nextInt(size));
                        }
                    }
                }
            }
            // Also reached when both content maps are null or empty, or when backfill finds
            // nothing.
            return null;
        }
    }

    /**
     * Asks the factory for each name in ADPlatform.ADSDK_NAMES and joins, with commas, the names
     * of those whose checkADSDK passes. installedSdks stays null when none pass.
     */
    private void checkInstalledADSDKs(Activity activity) {
        boolean has = false;
        StringBuffer sb = new StringBuffer();
        for (String sdk : ADPlatform.ADSDK_NAMES) {
            ITGSDKAD adSdk = TGSDKADSDKFactory.sdk(activity, sdk, false);
            if (adSdk != null && adSdk.checkADSDK(this)) {
                if (has) {
                    sb.append(",");
                }
                has = true;
                sb.append(adSdk.name());
            }
        }
        if (has) {
            installedSdks = sb.toString();
            TGSDKUtil.debug("Install AD Plugins : " + installedSdks);
        }
    }

    /**
     * Reads the whole reader into one string, joining lines with no separator, closes it, and
     * clears cacheReader in finally. It returns null when there is no reader, the read fails or
     * the text is not a JSON object.
     */
    private JSONObject loadCacheJson() {
        String jsonString = null;
        try {
            if (cacheReader != null) {
                BufferedReader reader = new BufferedReader(cacheReader);

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                cacheReader.close();

                jsonString = sb.toString();
            }
        } catch (FileNotFoundException e1) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            cacheReader = null;
        }

        JSONObject json = null;
        if (jsonString != null) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Restores the counts from the JSON stored in preferences. An invalid value stops the parse
     * but keeps the entries read before it. The map stays null when nothing is stored.
     */
    private void loadTgcpCounts() {
        if (prefs != null) {
            String countsJson = prefs.getString("TGCPADCount", null);
            if (countsJson != null && countsJson.length() != 0) {
                if (tgcpCounts == null) {
                    tgcpCounts = new HashMap<String, Long>();
                }
                try {
                    JSONObject json = new JSONObject(countsJson);
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        String scene = iter.next();
                        long count = json.getLong(scene);
                        tgcpCounts.put(scene, count);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the whole map as one JSON object under TGCPADCount. An empty map writes nothing, so
     * the older stored value remains. commit writes synchronously.
     */
    private void saveTgcpCounts() {
        if (tgcpCounts != null && !tgcpCounts.isEmpty()) {
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    try {
                        JSONObject json = new JSONObject();

                        Iterator<Entry<String, Long>> iter = tgcpCounts.entrySet().iterator();
                        while (iter.hasNext()) {
                            Entry<String, Long> entry = iter.next();
                            String key = entry.getKey();
                            Long count = entry.getValue();
                            json.put(key, count.longValue());
                        }
                        editor.putString("TGCPADCount", json.toString());
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts the preload to the UI thread, so it runs after the caller returns. "tgcpad" uses the
     * scene's CP adapter, and other names reuse or create an adapter in adSDKs. During a
     * repreload, notifyPreload is false and existing adapters are skipped entirely.
     */
    private void preloadSDK(final Activity activity, final String sdkName, final TGSDKADConfig config) {
        final TGSDKAD owner = this;
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                ITGSDKAD sdkAD = null;
                if (sdkName.equalsIgnoreCase("tgcpad")) {
                    sdkAD = owner.cpAdSDKs.get(config.scene);
                } else if (owner.adSDKs.get(sdkName) != null && !owner.notifyPreload) {
                    return;
                } else {
                    sdkAD = owner.adSDKs.get(sdkName);
                    if (sdkAD == null) {
                        sdkAD = TGSDKADSDKFactory.sdk(activity, sdkName);
                        if (sdkAD != null) {
                            // init runs before the adapter is stored, and the adapter is stored
                            // before preload, so later lookups by name find it.
                            sdkAD.init(owner);
                            owner.adSDKs.put(sdkName, sdkAD);
                        }
                    }
                }
                // A factory that returns null, or a null config, leaves nothing preloaded.
                if (sdkAD != null) {
                    if (config != null) {
                        sdkAD.setADMonitorListener(owner);
                        if (owner.cleanCacheEnabled) {
                            sdkAD.cleanCache();
                        }
                        sdkAD.preload(activity, owner, config, owner);
                    }
                }
            }
        });
    }

    /**
     * A non-empty errorDomain marks the view as not displayed and adds the error text. A null or
     * empty errorDomain sends an empty error. CP, 3rdPop and 3rdCP scenes report cp_adview, and
     * all others report ad_adview.
     */
    private void reportAdView(ITGSDKAD adSdk, String scene, String errorDomain) {
        TGSDKADConfig config = adConfigs.get(scene);
        HashMap<String, String> params = new HashMap<String, String>();
        boolean display = true;
        if (errorDomain != null) {
            if (errorDomain.length() != 0) {
                display = false;
                params.put("error", errorDomain);
            } else {
                params.put("error", "");
            }
        } else {
            params.put("error", "");
        }
        if (config == null) {
            params.put("scene", scene);
            params.put("adtype", "0");
        }
        if (config != null && (TGAdType.TGAdTypeCP == config.type || TGAdType.TGAdType3rdPop == config.type
                || TGAdType.TGAdType3rdCP == config.type)) {
            sendAdEvent(config, "cp_adview", display, adSdk, params);
        } else {
            sendAdEvent(config, "ad_adview", display, adSdk, params);
        }
    }

    private void reportAdEvent(TGSDKADConfig adConfig, String key, ITGSDKAD adSdk, Map<String, String> params) {
        sendAdEvent(adConfig, key, true, adSdk, params);
    }

    /**
     * Builds and sends one counter event; with a null adConfig, nothing is sent. cp_appid comes
     * from the scene config's toappid, or else from the current adapter when its platform id is
     * "0". Caller params are applied after the base keys and can replace them, but env and order
     * are set last and cannot be replaced.
     */
    private void sendAdEvent(TGSDKADConfig adConfig, String key, boolean display, ITGSDKAD adSdk, Map<String, String> params) {
        if (adConfig != null) {
            String scene = adConfig.scene;
            String cpAppID = null;
            TGSDKADConfig cpConfig = null;
            if (adConfigs != null && !adConfigs.isEmpty()) {
                cpConfig = adConfigs.get(scene);
                if (cpConfig != null) {
                    cpAppID = cpConfig.toappid;
                    if (cpAppID == null || cpAppID.length() <= 0) {
                        cpAppID = null;
                    }
                }
            }
            if (cpAppID == null && currentAD != null) {
                String platform = currentAD.platformId();
                if (platform != null && platform.equalsIgnoreCase("0")) {
                    // Platform id "0" is treated as meaning the current adapter is a CPAdSDK, and
                    // the cast relies on that.
                    cpAppID = ((CPAdSDK) currentAD).toappid();
                }
            }

            HashMap<String, String> param = new HashMap<String, String>();
            if (adSdk != null) {
                param.put("platform", adSdk.platformId());
                param.put("adversion", adSdk.version());
                param.put("adname", adSdk.name());
            } else {
                param.put("platform", "0");
                param.put("adversion", "0");
            }
            param.put("scene", adConfig.scene);
            param.put("adtype", adConfig.adType());
            String params_key = adConfig.params_key;
            param.put("params_key", params_key == null ? "" : params_key);
            if (cpAppID != null) {
                param.put("cp_appid", cpAppID);
            }
            if (display) {
                param.put("display", "1");
            } else {
                param.put("display", "0");
            }
            // is_auto is sent only for ad_adshow and mirrors display: show reports "1", and
            // reportADPreShow reports "0".
            if (key.equalsIgnoreCase("ad_adshow")) {
                if (display) {
                    param.put("is_auto", "1");
                } else {
                    param.put("is_auto", "0");
                }
            }
            if (params != null && !params.isEmpty()) {
                Set<Entry<String, String>> ents = params.entrySet();
                Iterator<Entry<String, String>> iter = ents.iterator();
                while (iter.hasNext()) {
                    Entry<String, String> ent = iter.next();
                    param.put(ent.getKey(), ent.getValue());
                }
            }
            param.put("env", String.valueOf(adConfig.env));

            param.put("order", String.valueOf(showOrder));

            TGSDK.SendCounter(key, param, true);
        }
    }

    /**
     * Sets preShown so that the next show or showCPView skips its own ad_adshow report. An unknown
     * scene sends nothing and leaves preShown unchanged.
     */
    private void reportAdShow(String scene, boolean display) {
        TGSDKADConfig config = adConfigs.get(scene);
        if (config != null) {
            preShown = true;

            sendAdEvent(config, "ad_adshow", display, null, null);
        }
    }

    /**
     * Whether an AD can be shown for the scene
     */
    public boolean couldShow(String scene) {
        return couldShow(scene, null);
    }

    /**
     * True only when getADStatus returns TGADIsOK. A null adName lets the status check try every
     * source.
     */
    public boolean couldShow(String scene, String adName) {
        return TGAdStatus.TGADIsOK == getADStatus(scene, adName);
    }

    /**
     * Increments and stores the CP AD count of the scene
     */
    public long countTGCPAD(String scene) {
        // The map is created on first use. An absent scene starts at 1, and a stored 3 becomes 4.
        // Each change is saved at once.
        if (tgcpCounts == null) {
            tgcpCounts = new HashMap<String, Long>();
        }
        long count = 0;
        {
            Long stored = tgcpCounts.get(scene);
            if (stored == null) {
                tgcpCounts.put(scene, (long) 1);
                saveTgcpCounts();
                count = 1;
            } else {
                tgcpCounts.put(scene, stored + 1);
                saveTgcpCounts();
                count = stored + 1;
            }
        }
        return count;
    }

    /**
     * get AD SDK
     *
     * @param adName AD Stub Name
     */
    public ITGSDKAD getADSDK(String adName) {
        // cpAdSDKs, keyed by scene, is checked first. A CP entry whose scene equals adName
        // therefore takes precedence over the adapter of that name.
        ITGSDKAD sdk = cpAdSDKs.get(adName);
        if (sdk == null) {
            sdk = adSDKs.get(adName);
        }
        if (sdk == null) {
            return null;
        }
        return sdk;
    }

    public TGAdStatus getADStatus(String scene) {
        return getADStatus(scene, null);
    }

    /**
     * Checks, in order: preload done, scene known, isab not 0, CP scene readiness, then for other
     * scenes a named adapter, the level list, the content map and backfill. The first ready source
     * gives TGADIsOK.
     */
    public TGAdStatus getADStatus(String scene, String adName) {
        if (!preloaded) {
            TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : You have not preloaded, Please call TGSDK.preloadAd");
            return TGAdStatus.TGADNotPreload;
        } else {
            TGSDKADConfig config = this.adConfigs.get(scene);
            if (config == null) {
                TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : This scene not belong this app");
                return TGAdStatus.TGADConfigNotFound;
            } else if (config.isab == 0) {
                TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : AD Config isab == 0");
                return TGAdStatus.TGADIsABTest;
            } else if (config.type == TGAdType.TGAdTypeCP) {
                ITGSDKAD sdk = cpAdSDKs.get(config.scene);
                if (sdk != null && sdk.couldShow(config)) {
                    return TGAdStatus.TGADIsOK;
                } else {
                    TGSDKUtil.warning("[ " + scene + " ] not ready");
                    return TGAdStatus.TGADNotReady;
                }
            } else {
                // An adapter found under adName decides the result alone. An unknown name falls
                // through to the checks below.
                if (adName != null) {
                    ITGSDKAD sdk = getADSDK(adName);
                    if (sdk != null) {
                        if (sdk.couldShow(config)) {
                            return TGAdStatus.TGADIsOK;
                        } else {
                            return TGAdStatus.TGADNotReady;
                        }
                    }
                }
                // LEVEL
                if (levelConfig != null && levelConfig.isValid()) {
                    List<String> sdks = levelConfig.getSdkNames();
                    if (sdks != null && sdks.size() > 0) {
                        for (int i = 0; i < sdks.size(); i++) {
                            String sdkName = sdks.get(i);
                            ITGSDKAD sdk = getADSDK(sdkName);
                            if (sdk != null && sdk.couldShow(config)) {
                                return TGAdStatus.TGADIsOK;
                            }
                        }
                    }
                }
                // AD content
                {
                    Map<String, String> adcontent = config.adcontent;
                    // Both maps null gives NotReady here, and both maps empty gives NotReady
                    // further down.
                    if (adcontent == null && config.adcontent_nowifi == null) {
                        TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : AD Content is null");
                        return TGAdStatus.TGADNotReady;
                    } else {
                        if ((adcontent != null && !adcontent.isEmpty())
                                || (config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty())) {
                            if (TGSDK.isWIFI() == 0 && config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty()) {
                                adcontent = config.adcontent_nowifi;
                            }

                            Iterator<Entry<String, String>> entries = adcontent.entrySet().iterator();
                            while (entries.hasNext()) {
                                Entry<String, String> entry = entries.next();
                                ITGSDKAD sdk = getADSDK(entry.getKey());
                                if (sdk != null) {
                                    String platform;
                                    try {
                                        platform = sdk.platformId();
                                        int _platform = Integer.parseInt(platform);

                                        // Platform ids that are negative or not a number are
                                        // skipped.
                                        if (_platform < 0) {
                                            continue;
                                        }

                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    int weight;
                                    try {
                                        weight = Integer.parseInt(entry.getValue());
                                    } catch (NumberFormatException e) {
                                        weight = -1;
                                    }
                                    // Accepts a weight of 0 or more unless the platform id is 0
                                    // and the weight is 0. A weight that is not a number becomes
                                    // -1 and is skipped. This mirrors the filter in
                                    // chooseAdByWeight.
                                    if (weight >= 0 && ((Integer.parseInt(platform) != 0) || (weight != 0))) {
                                        if (sdk.couldShow(config)) {
                                            return TGAdStatus.TGADIsOK;
                                        }
                                    }
                                }
                            }
                            // Backfill makes the scene OK when any CP adapter can show this
                            // config.
                            if (config.backfill > 0) {
                                if (cpAdSDKs != null && !cpAdSDKs.isEmpty()) {
                                    Iterator<ITGSDKAD> iter = cpAdSDKs.values().iterator();
                                    while (iter.hasNext()) {
                                        ITGSDKAD cpSdk = iter.next();
                                        if (cpSdk.couldShow(config)) {
                                            return TGAdStatus.TGADIsOK;
                                        }
                                    }
                                }
                            }
                        } else {
                            TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : AD Content count == 0");
                            return TGAdStatus.TGADNotReady;
                        }
                        TGSDKUtil.warning("[ " + scene + " ] not ready");
                        return TGAdStatus.TGADNotReady;
                    }
                }
            }
        }
    }

    /**
     * 获取图片地址
     */
    public String getCPImagePath(String scene) {
        TGSDKADConfig adConfig = adConfigs.get(scene);
        if (adConfig == null) {
            return null;
        }

        // The image is the file named by hashimg in the local cache directory. The method returns
        // null until that file exists.
        File imageFile = new File(TGSDKUtil.localCachePath(), adConfig.hashimg);
        if (imageFile.exists()) {
            String path = imageFile.getAbsolutePath();
            TGSDKUtil.debug("CP AD Image : " + path);
            return path;
        }
        return null;
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * Reads from TGSDK's SDK config. The local-scenes fallback takes its scene lists and appid
     * from here.
     */
    public String getFromSGPROMO(String key) {
        return TGSDK.getSDKConfig(key);
    }

    /**
     * Returns 0 for an unknown scene or when no counts exist. It reads the map only and never
     * creates it.
     */
    public long getTGCPADCount(String scene) {
        long count = 0;
        if (tgcpCounts != null && !tgcpCounts.isEmpty()) {
            Long stored = tgcpCounts.get(scene);
            if (stored != null) {
                count = stored;
            }
        }
        return count;
    }

    /**
     * Creates a fresh instance of adName, replacing any instance already in adSDKs. It is
     * preloaded for every scene that lists it in either content map. Does nothing before configs
     * exist or when the factory makes no instance.
     */
    public void lazyADSDKForPreload(final Activity activity, final String adName) {
        if (adConfigs != null && !adConfigs.isEmpty()) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    // Collects every scene config whose normal or no-wifi map lists adName. A
                    // config that appears in both maps is added once.
                    ArrayList<TGSDKADConfig> adConfList = new ArrayList<TGSDKADConfig>(adConfigs.size());
                    Iterator<String> iter = adConfigs.keySet().iterator();
                    while (iter.hasNext()) {
                        String scene = iter.next();
                        TGSDKADConfig config = adConfigs.get(scene);
                        if (config.adcontent != null && config.adcontent.containsKey(adName)) {
                            adConfList.add(config);
                        } else if (config.adcontent_nowifi != null && config.adcontent_nowifi.containsKey(adName)) {
                            adConfList.add(config);
                        }
                    }
                    if (!adConfList.isEmpty()) {
                        ITGSDKAD sdkAD = TGSDKADSDKFactory.sdk(activity, adName);
                        if (sdkAD == null) {
                            return;
                        }
                        // The new adapter replaces any existing one in adSDKs and is preloaded
                        // once for each collected config.
                        adSDKs.put(adName, sdkAD);
                        sdkAD.init(owner);
                        for (TGSDKADConfig config : adConfList) {
                            sdkAD.setADMonitorListener(owner);
                            sdkAD.preload(activity, owner, config, owner);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onADAward(boolean rewarded, String adName) {
        // Sends the award result to the server only when s2s is on and an ad id came back from an
        // earlier ShowAdRequest. rewarded is sent as 1 or 0.
        TGSDKUtil.debug("onAdAward:   " + rewarded + "[ " + adId + " ]");

        if (!s2sEnabled) {
            return;
        }

        if (TextUtils.isEmpty(adId)) {
            return;
        }

        AwardRequest request = new AwardRequest(adId, rewarded ? 1 : 0);
        request.listener = rewardCallback;
        request.send();
    }

    @Override
    public void onADAwardFailed(final String adName, final String reason) {
        // Award callbacks from the adapters are relayed to the reward listener on the UI thread,
        // and dropped when no listener is set.
        if (rewardVideoListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.rewardVideoListener.onADAwardFailed(adName, reason);
                }
            });
        }
    }

    @Override
    public void onADAwardSuccess(final String adName) {
        if (rewardVideoListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.rewardVideoListener.onADAwardSuccess(adName);
                }
            });
        }
    }

    @Override
    public void onADClick(final String adName) {
        // Click, close, complete, show success and show failure reach the app's listener through
        // these methods on the UI thread. The show wrapper in show calls them after sending its
        // own counters.
        if (adListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.adListener.onADClick(adName);
                }
            });
        }
    }

    @Override
    public void onADClose(final String adName) {
        if (adListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.adListener.onADClose(adName);
                }
            });
        }
    }

    @Override
    public void onADComplete(final String adName) {
        if (adListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.adListener.onADComplete(adName);
                }
            });
        }
    }

    @Override
    public void onADFetchFailed(final String adName, final String reason) {
        // A fetch failure with no adapter name is ignored. Otherwise it is counted as ad_fetchfail
        // with the reason, or "unknow" when the reason is null, relayed to the monitor listener,
        // and posted as a caught exception through TGSDKUtil.
        if (adName == null || adName.length() == 0) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("adname", adName);
        final String errorMsg;
        {
            if (reason != null) {
                errorMsg = reason;
            } else {
                errorMsg = "unknow";
            }
            param.put("error", errorMsg);
        }
        final String fatalInfo = "Fetch AD fail : [" + adName + "] " + errorMsg;

        TGSDKUtil.warning(fatalInfo);

        TGSDK.SendCounter("ad_fetchfail", param, true);

        if (monitorListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.monitorListener.onADFetchFailed(adName, errorMsg);
                }
            });
        }

        TGSDKUtil.postCatchedExceptionToBugly(new TGSDKADFetchFailException(fatalInfo));
    }

    @Override
    public void onADSkip(final String adName) {
        // Reports against currentAD and currentConfig from the latest show. sendAdEvent sends
        // nothing if no show set a config.
        reportAdEvent(currentConfig, "ad_adskip", currentAD, null);

        if (monitorListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.monitorListener.onADSkip(adName);
                }
            });
        }
    }

    /**
     * Forwards the activity result to every adapter in adSDKs, looked up by name through getADSDK.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
                                 final Intent dataIntent) {
        if (adSDKs != null && !adSDKs.isEmpty()) {
            Iterator<String> iter = adSDKs.keySet().iterator();
            while (iter.hasNext()) {
                String adName = iter.next();
                ITGSDKAD adSdk = getADSDK(adName);
                if (adSdk != null) {
                    adSdk.onActivityResult(activity, requestCode, resultCode, dataIntent);
                }
            }
        }
    }

    /**
     * Counts cp_adloaded with the name, or "unknow" when it is null, then on the UI thread
     * dismisses any open test view and relays to the preload listener if one is set.
     */
    @Override
    public void onCPADLoaded(final String adName) {
        HashMap<String, String> param = new HashMap<String, String>(1);
        if (adName != null) {
            param.put("adname", adName);
        } else {
            param.put("adname", "unknow");
        }
        TGSDK.SendCounter("cp_adloaded", param);

        if (preloadListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    if (owner.testView != null) {
                        owner.testView.dismiss();
                    }
                    owner.preloadListener.onCPADLoaded(adName);
                }
            });
        } else {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    if (owner.testView != null) {
                        owner.testView.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Clears each adapter's cache first when cleaning is enabled, then passes onDestroy to it.
     */
    public void onDestroy(final Activity activity) {
        if (adSDKs != null && !adSDKs.isEmpty()) {
            Iterator<String> iter = adSDKs.keySet().iterator();
            while (iter.hasNext()) {
                String adName = iter.next();
                ITGSDKAD adSdk = getADSDK(adName);
                if (adSdk != null) {
                    if (cleanCacheEnabled) {
                        adSdk.cleanCache();
                    }
                    adSdk.onDestroy(activity);
                }
            }
        }
    }

    /**
     * The receiver is unregistered and nulled so that the next onResume registers a new one. A
     * failure to unregister is only logged.
     */
    public void onPause(final Activity activity) {
        if (connectivityReceiver != null) {
            try {
                activity.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connectivityReceiver = null;
        }
        // The show order is reset only when no ad is showing, so a pause while an ad is on screen
        // keeps the count.
        if (!adShowing) {
            showOrder = 0;
        }
        if (adSDKs != null && !adSDKs.isEmpty()) {
            Iterator<String> iter = adSDKs.keySet().iterator();
            while (iter.hasNext()) {
                String adName = iter.next();
                ITGSDKAD adSdk = getADSDK(adName);
                if (adSdk != null) {
                    adSdk.onPause(activity);
                }
            }
        }
    }

    @Override
    public void onPreloadFailed(final String scenes, final String reason) {
        // Both preload results are relayed only while notifyPreload is true, so results of a
        // silent repreload stay internal.
        if (preloadListener != null && notifyPreload) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.preloadListener.onPreloadFailed(scenes, reason);
                }
            });
        }
    }

    @Override
    public void onPreloadSuccess(final String scenes) {
        if (preloadListener != null && notifyPreload) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.preloadListener.onPreloadSuccess(scenes);
                }
            });
        }
    }

    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (adSDKs != null && !adSDKs.isEmpty()) {
            Iterator<String> iter = adSDKs.keySet().iterator();
            while (iter.hasNext()) {
                String adName = iter.next();
                ITGSDKAD adSdk = getADSDK(adName);
                if (adSdk != null) {
                    adSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Registers for connectivity broadcasts only when no receiver is held, then forwards onResume
     * to every adapter.
     */
    public void onResume(final Activity activity) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver(activity);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            activity.registerReceiver(connectivityReceiver, intentFilter);
        }
        if (adSDKs != null && !adSDKs.isEmpty()) {
            Iterator<String> iter = adSDKs.keySet().iterator();
            while (iter.hasNext()) {
                String adName = iter.next();
                ITGSDKAD adSdk = getADSDK(adName);
                if (adSdk != null) {
                    adSdk.onResume(activity);
                }
            }
        }
    }

    @Override
    public void onShowFailed(final String adName, final String errorMsg) {
        // The failure is posted as a caught exception before it is relayed to the app listener on
        // the UI thread.
        final String fatalInfo = "AD Show fail : [" + adName + "] " + errorMsg;

        TGSDKUtil.postCatchedExceptionToBugly(new TGSDKADShowADFailException(fatalInfo));

        if (adListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.adListener.onShowFailed(adName, errorMsg);
                }
            });
        }
    }

    @Override
    public void onShowSuccess(final String adName) {
        if (adListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    owner.adListener.onShowSuccess(adName);
                }
            });
        }

        // For award scenes with s2s on, a ShowAdRequest reports the show. Its response supplies
        // the adId that onADAward later sends.
        if (s2sEnabled && currentConfig != null && currentConfig.type == TGAdType.TGAdType3rdAward) {
            if (TextUtils.isEmpty(rewardId)) {
                rewardId = "";
            }
            ShowAdRequest request = new ShowAdRequest().withAdName(adName).withScene(currentConfig.scene).withRewardId(rewardId);
            request.listener = rewardCallback;
            request.send();
        }
    }

    public void onStart(final Activity activity) {
        if (adSDKs != null && !adSDKs.isEmpty()) {
            Iterator<String> iter = adSDKs.keySet().iterator();
            while (iter.hasNext()) {
                String adName = iter.next();
                ITGSDKAD adSdk = getADSDK(adName);
                if (adSdk != null) {
                    adSdk.onStart(activity);
                }
            }
        }
    }

    public void onStop(final Activity activity) {
        if (adSDKs != null && !adSDKs.isEmpty()) {
            Iterator<String> iter = adSDKs.keySet().iterator();
            while (iter.hasNext()) {
                String adName = iter.next();
                ITGSDKAD adSdk = getADSDK(adName);
                if (adSdk != null) {
                    adSdk.onStop(activity);
                }
            }
        }
    }

    @Override
    public void onVideoADLoaded(final String adName) {
        HashMap<String, String> param = new HashMap<String, String>(1);
        // Counts ad_adloaded with the name, or "unknow" when it is blank, then dismisses the test
        // view and relays to the preload listener as onCPADLoaded does.
        if (!TextUtils.isEmpty(adName)) {
            param.put("adname", adName);
        } else {
            param.put("adname", "unknow");
        }
        TGSDK.SendCounter("ad_adloaded", param);

        if (preloadListener != null) {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    if (owner.testView != null) {
                        owner.testView.dismiss();
                    }
                    owner.preloadListener.onVideoADLoaded(adName);
                }
            });
        } else {
            final TGSDKAD owner = this;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    if (owner.testView != null) {
                        owner.testView.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Returns the named parameter from the scene's params_value map. It returns null when the
     * scene, the map or the name is missing.
     */
    public Object parameterFromScene(String scene, String name) {
        if (adConfigs != null) {
            TGSDKADConfig conf = adConfigs.get(scene);
            if (conf != null && conf.params_value != null) {
                return conf.params_value.get(name);
            }
        }
        return null;
    }

    public void preload(Activity activity) {
        preload(activity, null);
    }

    /**
     * Ignored while a request is in flight or after a completed preload. Under network state 2 it
     * only stores the listener and sets preloadPending. A null listener never replaces one stored
     * earlier.
     */
    public void preload(final Activity activity, ITGPreloadListener listener) {
        synchronized (this) {
            if (preloading) {
                TGSDKUtil.warning("[Waring] TGSDK is preloading...wait please.");
            } else if (preloaded) {
                TGSDKUtil.warning("[Waring] TGSDK has preloaded do not try again.");
            } else if (2 == TGSDK.isWIFI()) {
                if (listener != null) {
                    preloadListener = listener;
                }
                preloadPending = true;
            } else {
                preloading = true;
                if (listener != null) {
                    preloadListener = listener;
                }

                // Each cache stream is used once and then set to null, so a later call to this
                // method opens fresh ones. The cache is read here, before the writer below empties
                // the file; the request's failure path uses it.
                if (cacheReader == null) {
                    try {
                        // A missing cache file is only logged. cacheReader stays null, and
                        // loadCacheJson then returns null.
                        cacheReader = new InputStreamReader(activity.openFileInput("adconfig.json"), "UTF-8");
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                cacheJson = loadCacheJson();

                if (cacheWriter == null) {
                    try {
                        // openFileOutput with MODE_PRIVATE truncates an existing file, so from
                        // here on the cache holds only what parseResponse or the failure path
                        // writes back.
                        cacheWriter = new OutputStreamWriter(activity.openFileOutput("adconfig.json", Context.MODE_PRIVATE), "UTF-8");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Every preload request uses scene "0" and sends the names of the installed SDKs.
                // Its callback carries the Activity that adapters are created with.
                PreloadRequest request = new PreloadRequest(activity, this);
                request.scene = "0";
                if (installedSdks == null) {
                    request.sdks = "";
                } else {
                    request.sdks = installedSdks;
                }
                request.listener = new PreloadCallback(activity);
                request.send();
            }
        }
    }

    /**
     * Server request for the ad config. parseResponse applies the config to owner as side effects
     * and always returns an empty map. buildParams adds identity, network and CP-count fields.
     */
    static final class PreloadRequest extends ServiceRequest {

        public String scene = null;
        public String sdks = null;
        private Activity activity;
        private TGSDKAD owner = null;

        PreloadRequest(Activity activity, TGSDKAD owner) {
            this.activity = activity;
            this.owner = owner;
        }

        @Override
        protected Map<String, String> parseResponse(JSONObject json) {
            final TGSDKAD owner = this.owner;
            try {
                // cache the config
                if (owner.cacheWriter != null && json != null && json.length() > 0 && json.has("info") && !json.has("__islocal__")) {
                    try {
                        owner.cacheWriter.write(json.toString());

                        owner.cacheWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        owner.cacheWriter = null;
                    }
                }

                if (json.has("sdk")) {
                    try {
                        JSONObject sdkJson = json.getJSONObject("sdk");
                        Iterator<String> iterator = sdkJson.keys();
                        JSONObject sdkInfo;
                        while (iterator.hasNext()) {
                            String sdk = iterator.next();
                            try {
                                sdkInfo = sdkJson.getJSONObject(sdk);
                                if (sdkInfo.has("params")) {
                                    JSONObject params = sdkInfo.getJSONObject("params");
                                    Iterator<String> it = params.keys();
                                    String value;
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        value = String.valueOf(params.get(key));
                                        // A value already in the SDK config, set by the app or by
                                        // an earlier preload, is kept. Only empty keys are filled.
                                        if (TextUtils.isEmpty(TGSDK.getSDKConfig(key))) {
                                            TGSDK.setSDKConfig(key, value);
                                        }
                                    }
                                }
                            } catch (JSONException e1) {

                            }
                        }
                    } catch (JSONException e) {
                        TGSDKUtil.warning("Your AppID or Bundle ID (Package Name) is not as same as which you registed on Adverio");
                    }
                } else {
                    TGSDKUtil.warning("Your AppID or Bundle ID (Package Name) is not as same as which you registed on Adverio");
                }
                if (json.has("bundleid")) {
                    try {
                        String suggestBundleID = String.valueOf(json.get("bundleid"));
                        // The channel id is applied only when the suggested bundle id matches this
                        // app's bundle id, ignoring case.
                        if (suggestBundleID.equalsIgnoreCase(TGSDK.getInstance().bundleID)) {
                            if (json.has("channelid")) {
                                TGSDK.getInstance().channelID = String.valueOf(json.get("channelid"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("country_id")) {
                    owner.countryId = String.valueOf(json.get("country_id"));
                }
                // Example: when the config says 300 and the SDK config holds "120", expireTime
                // becomes 120. When the SDK config holds "x", it stays 300.
                if (json.has("expire_time")) {
                    try {
                        owner.expireTime = Integer.parseInt(String.valueOf(json.get("expire_time")));
                    } catch (NumberFormatException e) {
                        owner.expireTime = DEFAULT_EXPIRE_TIME;
                    }
                } else {
                    owner.expireTime = DEFAULT_EXPIRE_TIME;
                }
                {
                    String _expire = TGSDK.getSDKConfig("tgsdk_preload_expire_time");
                    if (_expire != null) {
                        try {
                            owner.expireTime = Integer.parseInt(_expire);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (json.has("expire_limit")) {
                    try {
                        owner.expireLimit = Integer.parseInt(String.valueOf(json.get("expire_limit")));
                    } catch (NumberFormatException e) {
                        owner.expireLimit = DEFAULT_EXPIRE_LIMIT;
                    }
                } else {
                    owner.expireLimit = DEFAULT_EXPIRE_LIMIT;
                }
                {
                    String _limit = TGSDK.getSDKConfig("tgsdk_preload_expire_limit");
                    if (_limit != null) {
                        try {
                            owner.expireLimit = Integer.parseInt(_limit);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // "no" disables cache cleaning, and any other value enables it. When the key is
                // absent, the previous setting stays.
                if (json.has("enable_clean_cache")) {
                    String _clean_cache = String.valueOf(json.get("enable_clean_cache"));
                    if (_clean_cache.equalsIgnoreCase("no")) {
                        owner.cleanCacheEnabled = false;
                    } else {
                        owner.cleanCacheEnabled = true;
                    }
                }
                // Only "yes" enables s2s. When the key is absent, the previous setting stays.
                if (json.has("enable_s2s")) {
                    String _s2s_enable = json.optString("enable_s2s");
                    owner.s2sEnabled = _s2s_enable.equalsIgnoreCase("yes");
                }

                boolean hasGoodLevel = false;

                // The level config is built only on the first config that has one. On a repreload
                // hasGoodLevel stays false, so the level list adds no preloads then.
                if (json.has("level") && owner.levelConfig == null) {
                    try {
                        owner.levelConfig = new LevelConfig(activity, json.getJSONObject("level"));
                        hasGoodLevel = owner.levelConfig.isValid();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                StringBuffer sb = new StringBuffer();
                HashSet<String> adSetsLoaded = new HashSet<String>(16);

                if (json.has("info")) {
                    JSONObject infoJson = json.getJSONObject("info");
                    Iterator<String> iterator = infoJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        sb.append("\n+------------------------------+\n");
                        sb.append("| ").append(key).append(" : ");

                        // Scene configs are reused in place, so keys from earlier preloads stay in
                        // adConfigs even when the new config omits them.
                        TGSDKADConfig adConf = owner.adConfigs.get(key);
                        if (adConf == null) {
                            adConf = new TGSDKADConfig();
                            owner.adConfigs.put(key, adConf);
                        }

                        TGSDKUtil.debug("adConfig loadFromeJSON : " + key);

                        try {
                            adConf.loadFromJSON(infoJson.getJSONObject(key));

                            try {
                                JSONObject param = new JSONObject();
                                param.put("scene", key);
                                // ad_grayscle reports hit false for isab 0. getADStatus and show
                                // reject such scenes.
                                if (adConf.isab == 0) {
                                    param.put("hit", false);
                                } else {
                                    param.put("hit", true);
                                }
                                TGSDK.SendCounter("ad_grayscle", param, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException joe) {
                            // A malformed scene is skipped, but its entry stays in adConfigs,
                            // either the old one or a new empty one.
                            continue;
                        }

                        String scene = adConf.scene;
                        String img = adConf.img;
                        String url = adConf.url;
                        String toappid = adConf.toappid;

                        // A CP adapter needs scene, img, url and toappid all non-empty. It is
                        // stored under adConf.scene, not under the info key.
                        if (scene != null && scene.length() > 0
                                && img != null && img.length() > 0
                                && url != null && url.length() > 0
                                && toappid != null && toappid.length() > 0) {
                            if (adConf.type == TGAdType.TGAdTypeCP) {
                                ITGSDKAD sdk = TGSDKADSDKFactory.sdk(activity, "tgcpad");
                                sdk.init(owner);
                                owner.cpAdSDKs.put(scene, sdk);
                                owner.preloadSDK(activity, "tgcpad", adConf);

                                sb.append("tgcpad, ");
                            }
                        }

                        // Award scenes with a valid new level config preload every level SDK
                        // except the one name excluded by the equalsIgnoreCase test.
                        if (adConf.type == TGAdType.TGAdType3rdAward && hasGoodLevel) {
                            List<String> sdks = owner.levelConfig.getSdkNames();
                            if (sdks != null && sdks.size() > 0) {
                                for (int i = 0; i < sdks.size(); i++) {
                                    String sdk = sdks.get(i);
                                    if (sdk.equalsIgnoreCase("heyzap")) {
                                        TGSDKUtil.debug("Waring : TGSDKADRecord has heyzap!!!");
                                        continue;
                                    } else {
                                        owner.preloadSDK(activity, sdk, adConf);

                                        adSetsLoaded.add(sdk);

                                        sb.append(sdk);
                                        sb.append(", ");
                                    }
                                }
                            }
                        }

                        // No-wifi names are preloaded whatever the current network state.
                        Map<String, String> adContentNoWifi = adConf.adcontent_nowifi;
                        if (adContentNoWifi != null && !adContentNoWifi.isEmpty()) {
                            Iterator<String> iter = adContentNoWifi.keySet().iterator();
                            while (iter.hasNext()) {
                                String adName = iter.next();
                                owner.preloadSDK(activity, adName, adConf);

                                adSetsLoaded.add(adName);

                                sb.append(adName);
                                sb.append(", ");
                            }
                        }

                        // At state 0 with a no-wifi map, only that map's names are preloaded.
                        // Otherwise all names from getADNames are preloaded, skipping the excluded
                        // name when the level config is valid.
                        if (TGSDK.isWIFI() == 0 && adContentNoWifi != null && !adContentNoWifi.isEmpty()) {

                        } else {
                            Set<String> adNames = adConf.getADNames();
                            if (adNames != null) {
                                Iterator<String> names = adNames.iterator();
                                while (names.hasNext()) {
                                    String adName = names.next();
                                    if (adName.equalsIgnoreCase("heyzap")) {
                                        if (hasGoodLevel) {
                                            continue;
                                        }
                                    }
                                    TGSDKUtil.debug("Load AD SDK : " + adName);

                                    owner.preloadSDK(activity, adName, adConf);

                                    adSetsLoaded.add(adName);

                                    sb.append(adName);
                                    sb.append(", ");
                                }
                            }
                        }
                    }
                } else {
                    TGSDKUtil.debug("loadFromJSON not found info");
                    // A response without info returns early, with no finish log and no
                    // ad_adpreload counter. adConfigs keeps whatever it held, and the callback
                    // judges the result by that.
                    return new HashMap<>();
                }

                TGSDKUtil.debug("\n+------------------------------+\n|   TGSDK  PRELOAD  FINISHED   |" + sb.toString()
                        + "\n+------------------------------+\n");

                // The set counts a name once even when several scenes preload it. CP adapters are
                // not included.
                if (!adSetsLoaded.isEmpty()) {
                    try {
                        JSONArray array = new JSONArray(adSetsLoaded);
                        JSONObject param = new JSONObject();
                        param.put("adlist", array);
                        TGSDK.SendCounter("ad_adpreload", param, true);
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
                Log.e("TGSDK", "loadFromJSON ERROR : " + e.getLocalizedMessage());
            }
            return new HashMap<>();
        }

        @Override
        protected String getUrl() {
            return "api.adnet.example/api.php?";
        }

        @Override
        protected void buildParams() {
            params.put("c", "adsense");
            params.put("a", "api");
            String tgid = TGSDK.getInstance().tgid;
            if (tgid == null) {
                tgid = "";
            }
            params.put("tgid", tgid);
            String registerTime = TGSDK.getInstance().userRegisterDate;
            if (registerTime == null) {
                registerTime = "";
            } else {
                try {
                    // The registration date is URL-encoded. If the encoding fails, an empty value
                    // is sent.
                    registerTime = URLEncoder.encode(registerTime, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    registerTime = "";
                    e.printStackTrace();
                }
            }
            params.put("register_time", registerTime);
            params.put("scene", scene);
            params.put("sdks", sdks);
            params.put("appid", TGSDK.getInstance().appID);
            params.put("iswifi", String.valueOf(TGSDK.isWIFI()));
            params.put("bundleid", TGSDK.getInstance().bundleID);
            params.put("version", "1.6.8p2");
            params.put("appversion", TGSDK.getInstance().bundleVersion);
            if (TGSDK.getInstance().debugEnv) {
                params.put("debug", "yes");
            }
            // Each stored CP count is sent as a param named by its scene, with the count as a
            // decimal string.
            if (owner.tgcpCounts != null && !owner.tgcpCounts.isEmpty()) {
                Set<String> tgcpscenes = owner.tgcpCounts.keySet();
                for (String tgcpscene : tgcpscenes) {
                    Long tgcpcount = owner.tgcpCounts.get(tgcpscene);
                    params.put(tgcpscene, String.valueOf(tgcpcount.longValue()));
                }
            }
        }
    }

    /**
     * Sends cp_adclick only for CP scenes. adSdk is null, so platform and adversion are sent as
     * "0".
     */
    public void reportAD(String scene, String adName) {
        TGSDKADConfig config = adConfigs.get(scene);
        if (config != null && config.type == TGAdType.TGAdTypeCP) {
            reportAdEvent(config, "cp_adclick", null, null);
        }
    }

    public void reportADPreShow(String scene) {
        reportAdShow(scene, false);
    }

    /**
     * Sends ad_addeny with display "0". An unknown scene sends nothing.
     */
    public void reportADRejected(String scene) {
        TGSDKADConfig config = adConfigs.get(scene);
        if (config != null) {
            sendAdEvent(config, "ad_addeny", false, null, null);
        }
    }

    /**
     * When the view was not reported, it first calls showCPView, which clears the click and close
     * flags. A click right after a close is only logged. Otherwise cpClicked is set and cp_adclick
     * is sent.
     */
    public void reportCPClick(String scene) {

        if (!cpViewShown) {
            TGSDKUtil.debug("[Waring] You need to call TGSDK.showCPView:(\"" + scene + "\"); when you popup CP AD");
            showCPView(scene);
        }

        cpViewShown = false;
        if (cpClosed) {
            TGSDKUtil.debug("[Waring] You has called TGSDK.reportCPClose(\"" + scene
                    + "\") do not call TGSDK.reportCPClick(\"" + scene + "\") at same time");
        } else {
            cpClicked = true;
            TGSDKADConfig config = adConfigs.get(scene);
            reportAdEvent(config, "cp_adclick", null, null);
        }
    }

    /**
     * Same pattern for close. A close right after a click is only logged. Otherwise cpClosed is
     * set and cp_adclose is sent.
     */
    public void reportCPClose(String scene) {
        if (!cpViewShown) {
            TGSDKUtil.debug("[Waring] You need to call TGSDK.showCPView:(\"" + scene + "\"); when you popup CP AD");
            showCPView(scene);
        }
        cpViewShown = false;
        if (cpClicked) {
            TGSDKUtil.debug("[Waring] You has called TGSDK.reportCPClick(\"" + scene
                    + "\") do not call TGSDK.reportCPClose(\"" + scene + "\") at same time");
        } else {
            cpClosed = true;
            TGSDKADConfig config = adConfigs.get(scene);
            reportAdEvent(config, "cp_adclose", null, null);
        }
    }

    public void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public void setMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardVideoListener = listener;
    }

    /**
     * A count of 0 is ignored, so it neither clears nor removes the scene's stored count.
     */
    public void setTGCPADCount(String scene, long count) {
        if (0 != count) {
            if (tgcpCounts == null) {
                tgcpCounts = new HashMap<String, Long>();
            }
            tgcpCounts.put(scene, count);
            saveTgcpCounts();
        }
    }

    /**
     * The lock is re-entrant, so the nested synchronized block in the three-argument show does not
     * block.
     */
    public void show(Activity activity, String scene) {
        synchronized (this) {
            show(activity, scene, null);
        }
    }

    /**
     * Chooses the adapter in this order: the CP scene's own adapter, the adapter named by adName,
     * the level list for award and video scenes, the weighted draw, and then the first ready
     * adapter in adSDKs.
     */
    public void show(Activity activity, String scene, String adName) {
        synchronized (this) {
            currentAD = null;
            currentConfig = null;

            if (!preloaded) {
                TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : You have not preloaded, Please call TGSDK.preloadAd");
                return;
            }

            final TGSDKADConfig config = adConfigs.get(scene);
            ITGSDKAD sdk = null;
            // An unknown scene or isab 0 fails the show. onShowFailed is called only when an app
            // listener is set.
            if (config == null || config.isab == 0) {
                if (adListener != null) {
                    if (config == null) {
                        TGSDKUtil.warning("Can not to show AD because : Scene " + scene + " AD Config is null");
                        onShowFailed("", "Scene " + scene + " AD Config is null");
                    } else {
                        TGSDKUtil.warning("Can not to show AD because : Scene " + scene + " AD Config isab == 0");
                        onShowFailed("", "Scene " + scene + " AD Config isab == 0");
                    }
                }
                return;
            }

            if (TGAdType.TGAdTypeCP == config.type) {
                sdk = cpAdSDKs.get(config.scene);
            } else if (adName != null) {
                sdk = getADSDK(adName);
            } else if (config.type == TGAdType.TGAdType3rdAward || config.type == TGAdType.TGAdType3rdVideo) {
                sdk = chooseLevelAD(config);
            }
            if (sdk == null) {
                sdk = chooseAdByWeight(config);
            }
            // Last resort: the first adapter in adSDKs iteration order that can show this config.
            if (sdk == null && adSDKs != null && adSDKs.size() > 0) {
                Iterator<ITGSDKAD> iterator = adSDKs.values().iterator();
                while (iterator.hasNext()) {
                    ITGSDKAD candidate = iterator.next();
                    if (candidate.couldShow(config)) {
                        sdk = candidate;
                        break;
                    }
                }
            }
            // With no adapter, the view is reported with the error and the failure relayed, but
            // only when an app listener is set. Otherwise the call returns silently.
            if (sdk == null) {
                if (adListener != null) {
                    String _errorMsg = "Can not to show AD because : Scene " + scene + " SDK is null";
                    TGSDKUtil.warning(_errorMsg);

                    reportAdView(sdk, scene, _errorMsg);

                    onShowFailed("", "Scene " + scene + " SDK is null");
                }
                return;
            }

            // A scene already pre-reported by reportADPreShow is not reported again. The flag is
            // cleared for the next show either way.
            if (!preShown) {
                reportAdShow(scene, true);
            }
            preShown = false;

            showOrder++;
            TGSDKUtil.debug("Will to show : " + sdk.name());
            currentAD = sdk;
            currentConfig = config;

            reportAdView(sdk, scene, null);

            final TGSDKAD owner = this;
            final ITGSDKAD shownSdk = sdk;
            // Wraps the adapter's callbacks. Each one sends this scene's counter before relaying
            // to the app listener through owner.
            ITGADListener showListener = new ITGADListener() {
                @Override
                public void onShowSuccess(String adName) {
                    adShowing = true;

                    owner.onShowSuccess(adName);

                    // After a successful show from the level list, that level index is consumed if
                    // it is still inside the list, and currentLevel is reset.
                    if (currentLevel >= 0) {
                        boolean consumed = false;
                        if (levelConfig != null && currentLevel < levelConfig.getSdkNames().size()) {
                            consumed = true;
                        }
                        if (consumed) {
                            levelConfig.consume(currentLevel);
                        }
                        currentLevel = -1;
                    }

                    // Example with the defaults: a show 120 s after the preload with count 3
                    // stores 4 and returns. A show 650 s after it, or the tenth show, starts a
                    // repreload.
                    long now = System.currentTimeMillis() / 1000;

                    int _repreloadCount = owner.repreloadCount + 1;
                    TGSDKUtil.debug(String.format("TGSDK repreload %d/%d %d/%d", _repreloadCount, expireLimit, now - preloadTime, expireTime));
                    if (_repreloadCount < expireLimit) {
                        if (now - owner.preloadTime < expireTime) {
                            owner.repreloadCount = _repreloadCount;
                            return;
                        }
                    }

                    TGSDKUtil.debug("TGSDK repreload ...");

                    // The repreload is silent: notifyPreload is false, preloading is true and the
                    // count restarts. preloaded stays true, so status checks and shows keep using
                    // the current configs meanwhile.
                    owner.notifyPreload = false;
                    owner.preloading = true;
                    owner.repreloadCount = 0;

                    PreloadRequest request = new PreloadRequest(activity, owner);
                    request.scene = "0";
                    if (installedSdks == null) {
                        request.sdks = "";
                    } else {
                        request.sdks = installedSdks;
                    }
                    request.listener = new PreloadCallback(activity);
                    request.send();
                }

                @Override
                public void onShowFailed(String adName, String errorMsg) {
                    adShowing = false;

                    // The failed show is reported as an ad view with a fixed error, before the app
                    // listener is told.
                    reportAdView(shownSdk, scene, "3rd AD SDK Error");

                    owner.onShowFailed(adName, errorMsg);

                    // The level index is reset after a failed show.
                    if (currentLevel >= 0) {
                        boolean consumed = false;
                        if (levelConfig != null && currentLevel < levelConfig.getSdkNames().size()) {
                            consumed = false;
                        }
                        if (consumed) {
                            levelConfig.consume(currentLevel);
                        }
                        currentLevel = -1;
                    }
                }

                @Override
                public void onADClick(String adName) {
                    // CP scenes count clicks as cp_adclick, and other scenes as ad_adclick.
                    if (config.type == TGAdType.TGAdTypeCP) {
                        reportAdEvent(config, "cp_adclick", shownSdk, null);
                    } else {
                        reportAdEvent(config, "ad_adclick", shownSdk, null);
                    }

                    owner.onADClick(adName);
                }

                @Override
                public void onADClose(String adName) {
                    // Play time is whole seconds from just before sdk.show, e.g. a start at 1000
                    // and a close at 1030 give 30. ad_adfinish is sent only when the ad had
                    // reported success and the time is above zero.
                    long playtime = 0;
                    if (adShowing) {
                        if (showStartTime > 0) {
                            long now = System.currentTimeMillis() / 1000;
                            playtime = now - showStartTime;
                            if (playtime > 0) {
                                TGSDKUtil.debug(adName + " has finished an AD with " + String.valueOf(playtime) + "seconds.");

                                Map<String, String> params = new HashMap<String, String>();
                                params.put("playtime", String.valueOf(playtime));
                                params.put("bykill", "no");
                                if (adName != null) {
                                    params.put("adname", adName);
                                }
                                reportAdEvent(config, "ad_adfinish", shownSdk, params);
                            }
                        }
                    }
                    adShowing = false;

                    owner.onADClose(adName);
                }

                @Override
                public void onADComplete(String adName) {
                    reportAdEvent(config, "ad_adcomplete", shownSdk, null);

                    owner.onADComplete(adName);
                }
            };
            sdk.setADListener(showListener);
            // Reward callbacks go to this object, which relays them to the reward listener.
            sdk.setRewardVideoADListener(this);

            // showStartTime is set just before the adapter shows, so onADClose measures from that
            // moment.
            showStartTime = System.currentTimeMillis() / 1000;
            sdk.show(activity, this, config);
        }
    }

    /**
     * Reports the show unless the scene was pre-reported, then reports the view and opens a new CP
     * view cycle.
     */
    public void showCPView(String scene) {
        if (!preShown) {
            reportAdShow(scene, true);
        }
        preShown = false;
        // When the previous view was neither clicked nor closed, it is closed first. Trace:
        // cpViewShown is still true, so reportCPClose skips showCPView, sees cpClicked false, and
        // sends cp_adclose.
        if (!cpClicked) {
            if (!cpClosed) {
                TGSDKUtil.debug("[Waring] You need to call TGSDK.reportCPClose:(\"" + scene
                        + "\") or TGSDK.reportCPClick(\"" + scene + "\") when finished CP AD");
                reportCPClose(scene);
            }
        }
        reportAdView(null, scene, null);
        cpViewShown = true;
        cpClicked = false;
        cpClosed = false;
    }

    /**
     * Opens the test dialog for the scene, listing each content or level SDK that has an adapter,
     * with its checkParams result and readiness. It does nothing while a dialog is open, before
     * preload, or for an unknown scene.
     */
    public void showTestView(Activity activity, String scene) {
        if (testView == null) {
            if (!preloaded) {
                TGSDKUtil.warning("Can not to show TestView because : You have not preloaded, Please call TGSDK.preloadAd");
                return;
            }

            TGSDKADConfig config = adConfigs.get(scene);
            if (config == null) {
                return;
            }
            Map<String, String> adcontent = config.adcontent;
            if ((adcontent != null && adcontent.size() != 0) || (config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty())) {
               // At network state 0, the no-wifi map supplies the names, as in the weighted draw.
               if (TGSDK.isWIFI() == 0 && config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty()) {
                   adcontent = config.adcontent_nowifi;
               }

               ArrayList<String> adNames = new ArrayList<>();
               adNames.addAll(adcontent.keySet());

               // For award and video scenes, the level SDK names not already listed are added
               // after the content names.
               if (config.type == TGAdType.TGAdType3rdAward || config.type == TGAdType.TGAdType3rdVideo) {
                   if (levelConfig != null) {
                       levelConfig.load();
                       if (levelConfig.isValid()) {
                           List<String> sdks = levelConfig.getSdkNames();
                           if (sdks != null && !sdks.isEmpty()) {
                               for (String sdk : sdks) {
                                   if (!adNames.contains(sdk)) {
                                       adNames.add(sdk);
                                   }
                               }
                           }
                       }
                   }
               }

               // Only names with an adapter are kept, joined with commas and later split back into
               // a list.
               String createdNames = "";
               for (String adName : adNames) {
                   ITGSDKAD sdkAD = getADSDK(adName);
                   if (sdkAD != null) {
                       if (!TextUtils.isEmpty(createdNames)) {
                           createdNames += ",";
                       }
                       createdNames += adName;
                   }
               }

               if (!TextUtils.isEmpty(createdNames) && activity != null) {

                   List<TestItem> items = new ArrayList<>();
                   String[] names = createdNames.split(",");
                   for (String name : names) {
                       boolean canShow = getInstance().couldShow(scene, name);
                       items.add(new TestItem(name, adSDKs.get(name).checkParams(this), canShow));
                   }
                   // The close listener clears testView, so a later call can open a new dialog.
                   testView = new TestView(activity, scene, items).show();
                   testView.setCloseListener(new TestView.CloseListener() {
                       @Override
                       public void onClose() {
                           testView = null;
                       }
                   });
               } else if (TextUtils.isEmpty(createdNames)) {
                   TGSDKUtil.debug("No Ad plugin found");
               } else if (activity == null) {
                   TGSDKUtil.debug("Context is null");
               }
           }
        }
    }

    /**
     * Watches connectivity changes. On leaving state 2, it starts a deferred preload or asks every
     * adapter to reload.
     */
    final class ConnectivityReceiver extends BroadcastReceiver {

        private Activity activity;
        private TGSDKAD owner = TGSDKAD.this;

        public ConnectivityReceiver(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiState = TGSDK.isWIFI();
            if (wifiState != owner.wifiState) {
                // Only a change away from state 2 acts. A deferred preload runs when one is
                // pending and no preload has finished or is in flight; otherwise every adapter in
                // adSDKs reloads.
                if (owner.wifiState == 2) {
                    if (owner.preloadPending && !owner.preloaded && !owner.preloading) {
                        owner.preload(activity, owner.preloadListener);
                    } else {
                        Iterator<ITGSDKAD> iter = owner.adSDKs.values().iterator();
                        while (iter.hasNext()) {
                            ITGSDKAD adSdk = iter.next();
                            adSdk.reloadAd(activity, getInstance());
                        }
                    }
                }
            }
            // The baseline is updated on every broadcast, so the next change is judged against the
            // latest reading.
            owner.wifiState = wifiState;
        }
    }

    public static TGSDKAD getInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call only. Later calls return it unchanged and ignore
     * their context.
     */
    public static TGSDKAD setup(Context context) {
        if (instance == null) {
            instance = new TGSDKAD(context);
        }
        return instance;
    }
}
