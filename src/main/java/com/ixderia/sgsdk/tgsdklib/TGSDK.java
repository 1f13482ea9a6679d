/*
 * Provides a static front end over one lazily created TGSDK instance: it sets up an ad object,
 * reports counter events to a server, runs account requests and forwards Activity lifecycle calls.
 * initialize must run first. It reads AndroidManifest meta-data, asks for denied permissions, sets
 * up crash reporting and creates the ad object, then sends one cached counter request, binds the
 * device account and starts a five-minute heartbeat. Counter events become CurlRequest objects: a
 * failed one may be cached by RequestManager, and each later success pulls the next cached one.
 * Account requests keep the caller's callback in a map until the shared result listener answers;
 * the listener also stores the returned id and join date in SharedPreferences and sends follow-up
 * counters. Many public methods return early with a warning when init failed or the ad object is
 * still null.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.cache.RequestManager;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdStatus;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.request.CurlRequest;
import com.ixderia.sgsdk.tgsdklib.request.ServiceRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerBindRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerLoginRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerRegisterRequest;
import com.ixderia.sgsdk.tgsdklib.request.PlatformLoginRequest;
import com.ixderia.sgsdk.tgsdklib.request.PlatformRegisterRequest;
import com.tencent.bugly.tgsdk.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDK {
    // 接入方的APPID
    public String appID = null;
    // 接入方的发行商ID
    public String publisherID = null;
    // 接入方的渠道ID
    public String channelID = null;
    // 用户的TGID, 首次登录成功后保存
    public String tgid = null;
    // 用户的UDID
    public String udid = null;
    // 用户注册日期
    public String userRegisterDate = null;
    // 是否进入DebugModel
    public boolean debugEnv = false;

    /**
     * Turns on debug logging of counter request results, alongside debugEnv. It is set by
     * setDebugModel or by TGSDK_ENABLELOG = yes in the manifest, and initialize never switches it
     * back off.
     */
    public boolean enableLog = false;

    /**
     * When true, showAd shows the ad object's test view instead of a real ad. initialize resets it
     * to false and sets it only from TGSDK_FORCEUSETESTVIEW = yes.
     */
    private boolean useTestView = false;

    /**
     * Shared counter for CurlRequest ids, read and incremented under the class lock by SendCounter
     * and sendPendingRequest, so a resent cached request gets a fresh id.
     */
    private static int requestSeq = 1;
    // 初始化后的TGSDK对象
    private static TGSDK instance = null;
    /**
     * Null until initialize, and isWIFI reports 2 for every call until then.
     */
    private ConnectivityManager connectivityManager;
    /**
     * SharedPreferences file com.ixderia.tgsdk that keeps tgid and userRegisterDate across
     * launches. It is null before initialize, which is why the result listener checks it before
     * writing.
     */
    private SharedPreferences preferences;
    // 广告SDK对象
    private TGSDKAD adSdk = null;
    /**
     * Holds values set by setSDKConfig plus manifest values that getSDKConfig found and cached; a
     * later setSDKConfig with the same key replaces either kind.
     */
    private Map<String, String> configMap = new HashMap<String, String>();
    /**
     * Caller callback for each account request in flight, keyed by the request object that the
     * result listener hands back. The entry is removed when that request succeeds or fails. A null
     * callback may be stored, as the automatic bind in initialize does.
     */
    private Map<ServiceRequest, TGSDKServiceResultCallBack> pendingCallbacks = new HashMap<ServiceRequest, TGSDKServiceResultCallBack>();

    // 是否进行过初始化
    private boolean initialized = false;
    // 是否正在初始化中
    private boolean initializing = false;
    // 初始化失败时判断
    private boolean initFailed = false;

    /**
     * Daemon Timer running the heartbeat. It is null while paused so startHeartbeat knows to
     * create a new one, since a cancelled Timer cannot schedule again.
     */
    private Timer heartbeatTimer = null;

    /**
     * Activity cache directory, set by initialize; package-private, so code in this package can
     * read it.
     */
    File cacheDir;

    /**
     * Application package name. It is added to every counter event as bundle_id and used to look
     * up manifest meta-data in getSDKConfig; it stays null before initialize.
     */
    public String bundleID;
    /**
     * versionName and versionCode joined with a dot, so 2.1 and 15 give 2.1.15; stays empty if the
     * package lookup fails.
     */
    public String bundleVersion = "";

    /**
     * Application PackageManager, set by initialize; while it is null, getSDKConfig reads only
     * configMap.
     */
    private PackageManager packageManager;

    /**
     * Public, but the static API only uses the instance made by getInstance, so a separately built
     * TGSDK shares none of its state.
     */
    public TGSDK() {
    }
    /**
     * Single listener shared by every counter and account request; it routes each result on
     * whether the finished request is a CurlRequest.
     */
    private ServiceRequest.ResultListener resultCallback = new ServiceRequest.ResultListener() {

        @Override
        public void onSuccess(final ServiceRequest request, Map<String, String> info) {
            // Counter event path: log in debug or log mode, then send the next cached request.
            // This way cached events go out one at a time, each after a success.
            if (request instanceof CurlRequest) {
                if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
                    CurlRequest curlRequest = ((CurlRequest) request);
                    TGSDKUtil.debug("[Others][curl request <" + curlRequest.requestId + "__" + curlRequest.eventName + "> success - "
                            + curlRequest.getParams() + "]");
                }
                // 触发下一个队列中的任务
                sendPendingRequest();
            } else {
                // Account request path: the caller's callback runs first, then the id and join
                // date from the reply are stored.
                final TGSDKServiceResultCallBack callBack = pendingCallbacks.get(request);
                if (callBack != null) {
                    callBack.onSuccess(request.userData,info);
                }
                // The server's id becomes tgid in memory and in preferences, and also the crash
                // reporter's user id unless disableBugly is configured. Heartbeats start sending
                // once tgid is set.
                String id = info.get("id");

                if (id != null) {
                    // service获取ID成功开始进行计数
                    TGSDK.getInstance().tgid = id;

                    if (id != null && TGSDK.getInstance().preferences != null) {
                        TGSDK.getInstance().preferences.edit().putString("tgid", id).apply();
                    }

                    if (getSDKConfig("disableBugly") == null) {
                        CrashReport.setUserId(id);
                    }
                    TGSDKUtil.debug("TGID = " + id);
                } else {
                    TGSDKUtil.debug("[Waring] TGID is null!!!");
                }
                // join_date is kept only when it is non-empty, so an empty value leaves the
                // earlier saved date in place.
                String joinDate = info.get("join_date");
                if (joinDate != null && joinDate.length() > 0) {
                    TGSDK.getInstance().userRegisterDate = joinDate;
                    if (TGSDK.getInstance().preferences != null && joinDate != null && joinDate.length() > 0) {
                        TGSDK.getInstance().preferences.edit().putString("userRegisterDate", joinDate).apply();
                    }

                }
                // Sends follow-up counters by request type: logins send active and registers send
                // newplayer. A bind sends newplayer first when the request reports a new player,
                // then active. These go through SendCounter, so they are dropped with a warning
                // while the ad object is still null.
                if (request instanceof PlatformLoginRequest) {
                    SendCounter("active");
                } else if (request instanceof PlatformRegisterRequest) {
                    SendCounter("newplayer");
                } else if (request instanceof PartnerRegisterRequest) {
                    SendCounter("newplayer");
                } else if (request instanceof PartnerLoginRequest) {
                    SendCounter("active");
                } else if (request instanceof PartnerBindRequest) {
                    if (((PartnerBindRequest) request).isNewPlayer()) {
                        SendCounter("newplayer");
                    }
                    SendCounter("active");
                }
                //登录完成移除缓存对象
                pendingCallbacks.remove(request);
                // The callback entry has just been dropped; now one cached counter request is
                // sent, so account replies also advance the cache queue.
                sendPendingRequest();
            }
        }

        // On failure nothing new is sent from the cache; the queue resumes only on a later success
        // or at initialize.
        @Override
        public void onFailure(ServiceRequest request, String errMsg) {
            if (request instanceof CurlRequest) {
                CurlRequest curlRequest = ((CurlRequest) request);
                // Requests built with cache = true go back to RequestManager for a later retry;
                // heartbeats use false and are simply lost on failure.
                if (curlRequest.cacheOnFailure) {
                    RequestManager.getInstance().cacheRequest(curlRequest);
                }
                if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
                    TGSDKUtil.debug("[Error][curl request <" + curlRequest.requestId + "__" + curlRequest.eventName + "> fails - "
                            + curlRequest.getParams() + "]" + "(" + errMsg + ")");
                }
            } else {
                // remove returns the stored callback, so the entry is gone whether or not a
                // callback was registered.
                TGSDKServiceResultCallBack callBack = pendingCallbacks.remove(request);
                if (callBack != null) {
                    callBack.onFailure(request.userData, errMsg);
                }
                // When no tgid is known yet, the saved one is read back from preferences. If
                // nothing was ever saved it becomes an empty string rather than null, and a
                // non-null tgid is enough for the heartbeat to send.
                if (TGSDK.getInstance().tgid == null || TGSDK.getInstance().tgid.length() == 0) {
                    TGSDK.getInstance().tgid = TGSDK.getInstance().preferences == null ? null
                            : TGSDK.getInstance().preferences.getString("tgid", "");
                }
            }
        }
    };

    /**
     * Builds the payment event with transactionStatus always 0, userid empty when tgid is unknown,
     * and each number turned into text, so a price of 0.99f gives 0.99. SendCounter renames
     * __tgsdk_payment__ to payment and caches the event if sending fails.
     */
    public static void PaymentCounter(String productId, String paymentMethod, String transactionID, String currency,
            float price, int quantity, float paymentAmount, int goodsAmount) {
        synchronized (TGSDK.class) {
            String userid = TGSDK.getInstance().tgid;
            userid = userid == null ? "" : userid;
            HashMap<String, String> eventData = new HashMap<String, String>();
            eventData.put("paymentMethod", paymentMethod);
            eventData.put("productId", productId);
            eventData.put("paymentAmount", String.valueOf(paymentAmount));
            eventData.put("transactionId", transactionID);
            eventData.put("unitPrice", String.valueOf(price));
            eventData.put("transactionStatus", "0");
            eventData.put("quantity", String.valueOf(quantity));
            eventData.put("currency", currency);
            eventData.put("userid", userid);
            eventData.put("goodsAmount", String.valueOf(goodsAmount));            
            SendCounter("__tgsdk_payment__", eventData, true);
        }
    }

    /**
     * Also used by checkSDKVersion, which strips the suffix after the digits of the third part,
     * and passed to the crash reporter as the app version.
     */
    public static String SDKVersion() {
        return "1.6.8p2";
    }

    /**
     * Shorthand for an event with no parameters that is cached on failure.
     */
    public static void SendCounter(String event) {
        synchronized (TGSDK.class) {
            SendCounter(event, true);
        }
    }

    /**
     * Same as the three-argument form with cache = true.
     */
    public static void SendCounter(String event, HashMap<String, String> param) {
        synchronized (TGSDK.class) {
            SendCounter(event, param, true);
        }
    }

    /**
     * The guards run first, so nothing is sent or cached before a successful initialize. The given
     * map is changed in place: country_id is added when the ad object knows one, and bundle_id
     * always, so a caller reusing the map will see these keys. Each request gets the next
     * requestSeq value and the shared listener.
     */
    public static void SendCounter(String event, HashMap<String, String> param,
            boolean cache) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            if (TGSDK.getInstance().adSdk == null) {
                TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
                return;
            }
            if (param == null) {
                param = new HashMap<String, String>();
            }
            String country_id = TGSDK.getInstance().adSdk.getCountryId();
            if (country_id != null) {
                param.put("country_id", country_id);
            }
            String eventName = event;
            // The check ignores case, so __TGSDK_PAYMENT__ is renamed to payment too.
            if (eventName.equalsIgnoreCase("__tgsdk_payment__")) {
                eventName = "payment";
            }
            param.put("bundle_id", TGSDK.getInstance().bundleID);
            CurlRequest curlRequest = new CurlRequest(eventName, param);
            curlRequest.listener = TGSDK.getInstance().resultCallback;
            curlRequest.requestId = requestSeq++;
            curlRequest.cacheOnFailure = cache;
            curlRequest.send();
        }
    }

    /**
     * JSON form of the same flow. A JSONException while adding country_id or bundle_id is only
     * printed, and the request is still sent.
     */
    public static void SendCounter(String event, JSONObject param,
            boolean cache) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            if (TGSDK.getInstance().adSdk == null) {
                TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
                return;
            }
            if (param == null) {
                param = new JSONObject();
            }
            String country_id = TGSDK.getInstance().adSdk.getCountryId();
            if (country_id != null) {
                try {
                    param.put("country_id", country_id);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            String eventName = event;
            if (eventName.equalsIgnoreCase("__tgsdk_payment__")) {
                eventName = "payment";
            }
            try {
                param.put("bundle_id",TGSDK.getInstance().bundleID);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            CurlRequest curlRequest = new CurlRequest(eventName, param);
            curlRequest.listener = TGSDK.getInstance().resultCallback;
            curlRequest.requestId = requestSeq++;
            curlRequest.cacheOnFailure = cache;
            curlRequest.send();
        }
    }

    /**
     * Sends an event with an empty parameter map; the heartbeat calls this with cache = false.
     */
    public static void SendCounter(String event, boolean cache) {
        synchronized (TGSDK.class) {
            SendCounter(event, new HashMap<String, String>(),
                    cache);
        }
    }

    /**
     * Takes at most one request from RequestManager and resends it with a new id and the shared
     * listener. Its success calls this method again, so the cache drains one request per success.
     * Nothing happens when the cache is empty.
     */
    private static void sendPendingRequest() {
        synchronized (TGSDK.class) {
            CurlRequest request = RequestManager.getInstance().nextRequest();
            if (request != null) {
                request.requestId = TGSDK.requestSeq++;
                request.listener = TGSDK.getInstance().resultCallback;
                request.send();
            }
        }
    }

    /**
     * 逐段比较版本号，任一段高于当前SDK版本或无法解析时返回false
     *
     * @param version
     * @return
     */
    public static boolean checkSDKVersion(String version) {
        // Worked example with 1.6.8p2: the parts are 1, 6 and 8p2, and the third becomes 8. Each
        // part is compared on its own, so 1.6.8 and 0.9.0 pass, while 1.5.9 fails because 9 > 8,
        // even though 1.5 is below 1.6. Parts beyond the third are ignored, and fewer than three
        // parts give false.
        String[] cSplit = TGSDK.SDKVersion().split("\\.");
        String[] rSplit = version.split("\\.");
        boolean canUse = false;
        if (cSplit.length >= 3 && rSplit.length >= 3) {
            try {
                if (Integer.parseInt(rSplit[0]) <= Integer.parseInt(cSplit[0])
                        && Integer.parseInt(rSplit[1]) <= Integer.parseInt(cSplit[1])
                        && Integer.parseInt(rSplit[2]) <= Integer.parseInt(cSplit[2].replaceAll("\\D.*", ""))) {
                    canUse = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                canUse = false;
            }

        }
        return canUse;
    }

    /**
     * Same as passing a null ad name.
     */
    public static boolean couldShowAd(String placement) {
        return couldShowAd(placement, null);
    }

    /**
     * Returns false rather than throwing when init failed or has not run; otherwise the ad object
     * decides.
     */
    public static boolean couldShowAd(String placement, String adName) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return false;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return false;
        }
        return TGSDK.getInstance().adSdk.couldShow(placement, adName);
    }

    /**
     * Overwrites the tgPublicHost, tgSocialHost and tgCounterHost config values. initialize calls
     * this when TGSDK_TESTSERVER is yes, and values set before initialize stay in configMap.
     */
    public static void enableTestServer() {
        TGSDK.setSDKConfig("tgPublicHost", "public.test-server.example");
        TGSDK.setSDKConfig("tgSocialHost", "social.test-server.example");
        TGSDK.setSDKConfig("tgCounterHost", "counter.test-server.example");
    }

    /**
     * TGSDKNotInitialize covers both a failed and a not-yet-run initialize.
     */
    public static TGAdStatus getAdStatus(String placement) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return TGAdStatus.TGSDKNotInitialize;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return TGAdStatus.TGSDKNotInitialize;
        }
        return TGSDK.getInstance().adSdk.getADStatus(placement);
    }

    /**
     * Returns null in either guard case; otherwise returns the ad object's path for the placement.
     */
    public static String getCPImagePath(String placement) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return null;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return null;
        }
        return TGSDK.getInstance().adSdk.getCPImagePath(placement);
    }

    /**
     * Lazily creates the shared instance under the class lock. Every static method reaches state
     * through it, so calls made before initialize see a blank instance.
     */
    public static TGSDK getInstance() {
        synchronized (TGSDK.class) {
            if (instance == null) {
                instance = new TGSDK();
            }
            return instance;
        }
    }

    /**
     * Lookup order is configMap first, then AndroidManifest meta-data named TGSDK_ plus the key,
     * so disableBugly reads TGSDK_disableBugly. A meta-data value of any type is stored as text in
     * configMap, so later calls skip the package lookup. A missing value is not cached and is
     * looked up again next time. Before initialize the package manager is null, so only configMap
     * is read.
     */
    public static String getSDKConfig(String configKey) {
        String out = TGSDK.getInstance().configMap.get(configKey);
        if (out == null) {
            if (getInstance().packageManager != null) {
                try {
                    Bundle metaData = getInstance().packageManager.getApplicationInfo(
                            getInstance().bundleID, PackageManager.GET_META_DATA).metaData;

                    // A missing meta-data block means the key is unset.
                    if (metaData == null)
                        return out;
                    Object value = metaData.get("TGSDK_" + configKey);
                    if (value != null) {
                        out = String.valueOf(value);
                        TGSDK.getInstance().configMap.put(configKey, out);
                        TGSDKUtil.debug("Found SDK Config from AndroidManifest : TGSDKConfig[ " + configKey + " ] = "
                                + out);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 找不到包信息时视为未配置
                }
            }
        }
        return out;
    }

    /**
     * Reads TGSDK_APPID and TGSDK_CHANNELID from the manifest and hands them to the four-argument
     * initialize. A missing or empty app id fails through the callback without touching SDK state.
     * The channel id is read as an int with default 10035; Bundle.getInt also returns the default
     * when the value is not stored as an integer.
     */
    public static void initialize(Activity context, final TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            try {
                Context applicationContext = context.getApplicationContext();

                PackageManager packageManager = applicationContext.getPackageManager();
                Bundle metaData = packageManager.getApplicationInfo(applicationContext.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                if (metaData == null) {
                    if (callBack != null) {
                        callBack.onFailure(null, "TGSDK_APPID not found in AndroidManifest");
                    }
                    return;
                }
                String appId = metaData.getString("TGSDK_APPID");
                if (appId == null || appId.length() == 0) {
                    if (callBack != null) {
                        callBack.onFailure(null, "TGSDK_APPID not found in AndroidManifest");
                    }
                    return;
                }
                int channelId = metaData.getInt("TGSDK_CHANNELID", 10035);
                initialize(context, appId, String.valueOf(channelId), callBack);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (callBack != null) {
                    callBack.onFailure(null, e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Uses the default channel id 10035.
     */
    public static void initialize(Activity context, String appid, final TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            initialize(context, appid, "10035", callBack);
        }
    }

    /**
     * Main setup; the whole body holds the class lock. A repeat call after success reports success
     * again with null data. A call that finds initializing set returns without calling the
     * callback at all.
     */
    public static void initialize(final Activity activity, String appID, String channelID, final TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            final TGSDK tgsdk = getInstance();
            if (tgsdk.initialized) {
                TGSDKUtil.warning("[Waring] TGSDK has init do not try again.");
                if(callBack != null){
                    callBack.onSuccess(null,null);
                }
                return;
            }

            if (tgsdk.initializing) {
                TGSDKUtil.warning("[Waring] TGSDK is initing...wait please.");
                return;
            }
            // Marks the run as in progress. Every rejection below goes through rejectInit, which
            // clears this flag so a later valid call is not refused.
            tgsdk.initializing = true;
            if (activity == null) {
                rejectInit(tgsdk, "Your context is null,TGSDK could not init!!!", callBack);
                return;
            }
            if (appID == null || appID.length() == 0) {
                rejectInit(tgsdk, "Your appid is null or empty, TGSDK could not init!!!", callBack);
                return;
            }
            // appID is stored before the channel check, so a call rejected for its channel id
            // still leaves appID and the appid config set.
            tgsdk.appID = appID;
            TGSDK.setSDKConfig("appid", appID);
            if (channelID == null || channelID.length() == 0) {
                rejectInit(tgsdk, "Your channelid is null or empty, TGSDK could not init!!!", callBack);
                return;
            }
            tgsdk.channelID = channelID;
            TGSDK.setSDKConfig("channelid", channelID);
            // 发行商ID与渠道ID相同
            tgsdk.publisherID = channelID;
            TGSDK.setSDKConfig("publisherid", channelID);

            // Clears a failure left by an earlier rejected call. The guarded methods still wait on
            // adSdk, which is only set near the end.
            tgsdk.initFailed = false;
            try {
                //请求权限
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // Runtime permissions apply from Android 6.0. Loading the two support classes
                    // by name makes a missing support library show up here as a
                    // ClassNotFoundException, which is caught below with a warning.
                    ClassLoader loader = activity.getClassLoader();
                    loader.loadClass("android.support.v4.app.ActivityCompat");
                    loader.loadClass("android.support.v4.content.ContextCompat");

                    Context mApplicationContext = activity.getApplicationContext();
                    PackageInfo pi = mApplicationContext.getPackageManager()
                            .getPackageInfo(mApplicationContext.getPackageName(),
                                    PackageManager.GET_PERMISSIONS);
                    // Every permission the manifest requests is checked. Denied ones are gathered
                    // and asked for in one request on the UI thread with request code 57. The
                    // Activity receives the answer in its own onRequestPermissionsResult, and init
                    // does not wait for it.
                    String[] permissions = pi.requestedPermissions;
                    if (permissions != null && permissions.length != 0) {
                        final ArrayList<String> deniedPermissions = new ArrayList<String>(permissions.length);
                        for (String aPermission : permissions) {
                            if (ContextCompat.checkSelfPermission(activity, aPermission) == PackageManager.PERMISSION_DENIED) {
                                //未赋予->请求权限
                                deniedPermissions.add(aPermission);
                                TGSDKUtil.warning("USES_PERMISSION: " + aPermission + " denied");
                            }else{
                                TGSDKUtil.debug("USES_PERMISSION: " + aPermission + " grant");
                            }
                        }
                        //去请求
                        if(deniedPermissions.size() > 0){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final int REQUEST_CODE_PERMISSIONS = 57;
                                    String[] permissionArray = new String[deniedPermissions.size()];
                                    permissionArray = deniedPermissions.toArray(permissionArray);
                                    ActivityCompat.requestPermissions(activity, permissionArray,
                                                REQUEST_CODE_PERMISSIONS);
                                }
                            });
                        }
                    }
                }
            }catch (ClassNotFoundException cnfe){
                TGSDKUtil.warning("Android Support v4 Library is require, Please use 23 or higher");
                cnfe.printStackTrace();
            } catch (PackageManager.NameNotFoundException nfe){
                nfe.printStackTrace();
            }catch (NoSuchMethodError nsme){
                TGSDKUtil.warning("Android Support v4 Library version too low, Please upgrade 23 or higher");
                nsme.printStackTrace();
            }

            // 初始化RequestManager
            RequestManager.init(activity.getApplicationContext());

            // Opened before anything below reads userRegisterDate; the tg_best_site file is only
            // opened here and not kept.
            tgsdk.preferences = activity.getSharedPreferences("com.ixderia.tgsdk", Context.MODE_PRIVATE);
            activity.getSharedPreferences("tg_best_site", Context.MODE_PRIVATE);
            tgsdk.packageManager = activity.getApplicationContext().getPackageManager();
            tgsdk.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            tgsdk.cacheDir = activity.getCacheDir();
            // The package name feeds bundleID; if it is null, only a warning is logged and
            // bundleID keeps its previous value.
            String bundleid = activity.getApplicationContext().getPackageName();
            if (bundleid == null) {
                Log.w("TGSDK", "Could not get package name");
            } else {
                tgsdk.bundleID = bundleid;
            }
            // This ANDROID_ID lookup gives the account used by the automatic partner bind at the
            // end of initialize.
            tgsdk.udid = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Restores the saved register date, or an empty string when none was saved; tgid is
            // not read back here.
            tgsdk.userRegisterDate = tgsdk.preferences == null ? null : tgsdk.preferences.getString("userRegisterDate", "");
            try {
                PackageManager manager = activity.getPackageManager();
                if (manager != null) {
                    PackageInfo info = manager.getPackageInfo(bundleid, 0);
                    if (info != null) {
                        String versionName = info.versionName;
                        String versionCode = String.valueOf(info.versionCode);
                        if (versionName != null && versionCode != null) {
                            tgsdk.bundleVersion = versionName + "." + versionCode;
                        }
                    }
                }
                Context applicationContext = activity.getApplicationContext();
                ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(),
                        PackageManager.GET_META_DATA);

                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        // Each manifest flag counts only when its text equals yes, in any case.
                        // The flags can switch debugEnv and enableLog on but never off, so a true
                        // set by setDebugModel survives.
                        String debugStr = metaData.getString("TGSDK_DEBUGENV");
                        if (debugStr != null && debugStr.equalsIgnoreCase("yes")) {
                            tgsdk.debugEnv = true;
                        }
                        String logStr = metaData.getString("TGSDK_ENABLELOG");
                        if (logStr != null && logStr.equalsIgnoreCase("yes")) {
                            tgsdk.enableLog = true;
                        }
                        String testServer = metaData.getString("TGSDK_TESTSERVER");
                        if (testServer != null && testServer.equalsIgnoreCase("yes")) {
                            enableTestServer();
                        }

                        // Any non-empty TGSDK_FORCEADSDK value forces debug mode and is stored
                        // under debugForceADSDK.
                        String forceAdSdk = metaData.getString("TGSDK_FORCEADSDK");
                        if (forceAdSdk != null && forceAdSdk.length() > 0) {
                            tgsdk.debugEnv = true;
                            setSDKConfig("debugForceADSDK", forceAdSdk);
                        }

                        tgsdk.useTestView = false;
                        String useTestView = metaData.getString("TGSDK_FORCEUSETESTVIEW");
                        if (useTestView != null && useTestView.equalsIgnoreCase("yes")) {
                            tgsdk.useTestView = true;
                        }

                    }
                }
            } catch (Exception e) {
                // A failure while reading the version or the meta-data is printed, and init goes
                // on with the values set so far.
                e.printStackTrace();
            }

            // 初始化bugly, 配置了disableBugly时不初始化
            if (getSDKConfig("disableBugly") == null) {
                // Crash reporting is set up on the main thread, inline if already there. It uses
                // debugEnv, appID and bundleID as they stand after the manifest flags above, with
                // appID as the channel and the SDK version as the app version.
                tgsdk.runAtUIThread(new Runnable() {

                    @Override
                    public void run() {
                        Context applicationContext = activity.getApplicationContext();
                        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(applicationContext);
                        strategy.setAppChannel(TGSDK.getInstance().appID);
                        strategy.setAppVersion(TGSDK.SDKVersion());
                        strategy.setAppPackageName(TGSDK.getInstance().bundleID);
                        CrashReport.setSdkExtraData(applicationContext, "YOUR_BUGLY_APP_ID", TGSDK.SDKVersion());
                        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", TGSDK.getInstance().debugEnv, strategy);
                    }
                });
            }

            // The ad object must exist before the steps below, because the bind's success sends
            // counters and SendCounter drops events while adSdk is null.
            tgsdk.adSdk = TGSDKAD.setup(activity);
            TGSDK.getInstance().initialized = true;
            TGSDK.getInstance().initializing = false;
            TGSDKUtil.debug("\n+------------------------------+\n" + "|    TGSDK  INIT  FINISHED     |\n"
                    + "+------------------------------+\n" + "| VERSION   : " + TGSDK.SDKVersion() + "\n" + "| APPID     : "
                    + TGSDK.getInstance().appID + "\n" + "| CHANNELID : " + TGSDK.getInstance().channelID + "\n"
                    + "| BUNDLEID  : " + TGSDK.getInstance().bundleID + "\n"
                    + "+------------------------------+");
            // Sends the first cached counter left from an earlier run; further ones follow as each
            // send succeeds.
            TGSDK.sendPendingRequest();
            // Binds the device id with the token default and no callback, so tgid and the join
            // date come from the server without the caller asking. The null callback is stored in
            // pendingCallbacks and skipped on reply.
            TGSDK.userPartnerBind(TGSDK.getInstance().udid, "default", null, null);
            // Starts the heartbeat unless a timer already runs; the heartbeat sends nothing until
            // tgid is set.
            TGSDK.getInstance().startHeartbeat();

            // Success is posted to the main thread with android.R.attr.tag as user data and null
            // info.
            if(callBack != null){
                TGSDK.getInstance().runAtUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(android.R.attr.tag,null);
                    }
                });
            }
        }
    }

    /**
     * Marks a rejected initialize as failed and over, so that a later valid call can run, and
     * tells the caller why.
     */
    private static void rejectInit(TGSDK tgsdk, String error, TGSDKServiceResultCallBack callBack) {
        Log.e("TGSDK", error);
        tgsdk.initFailed = true;
        tgsdk.initializing = false;
        if (callBack != null) {
            callBack.onFailure(null, error);
        }
    }

    /**
     * 当前网络类型
     *
     * @return [0.流量 1.wifi 2.其他]
     */
    public static int isWIFI() {
        // Before initialize the manager is null and the result is 2.
        ConnectivityManager connectivityManager = TGSDK.getInstance().connectivityManager;
        if (connectivityManager != null) {
            // From API 21 the networks are walked in the order the system lists them, and the
            // first connected Wi-Fi or mobile network decides. With both up, the answer depends on
            // that order.
            if (Build.VERSION.SDK_INT >= 21) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && networkInfo.isConnected()) {
                        return 1;
                    } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                            && networkInfo.isConnected()) {
                        return 0;
                    }
                }
                return 2;
            } else {
                // On older APIs Wi-Fi is checked first, so with both connected the result is 1.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return 1;
                } else {
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return 0;
                    }
                }
            }

        }
        return 2;
    }

    /**
     * Each lifecycle forward below does nothing until initialize has finished, then passes the
     * Activity straight to the ad object under the class lock.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initialized) {
                if (TGSDK.getInstance().adSdk != null) {
                    TGSDK.getInstance().adSdk.onActivityResult(activity, requestCode, resultCode, data);
                }

            }
        }
    }

    public static void onDestroy(Activity activity) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initialized) {
                if (TGSDK.getInstance().adSdk != null) {
                    TGSDK.getInstance().adSdk.onDestroy(activity);
                }

            }
        }
    }

    /**
     * Also stops the heartbeat. The timer is nulled because a cancelled Timer cannot be reused,
     * and onResume creates a new one.
     */
    public static void onPause(Activity activity) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initialized) {
                if (TGSDK.getInstance().adSdk != null) {
                    TGSDK.getInstance().adSdk.onPause(activity);

                    if (TGSDK.getInstance().heartbeatTimer != null) {
                        TGSDK.getInstance().heartbeatTimer.cancel();
                        TGSDK.getInstance().heartbeatTimer = null;
                    }
                }
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initialized) {
                if (TGSDK.getInstance().adSdk != null) {
                    TGSDK.getInstance().adSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }

            }
        }
    }

    /**
     * Each resume sends a cached session counter, forwards to the ad object and restarts the
     * heartbeat. The heartbeat's first tick runs at once if tgid is set.
     */
    public static void onResume(Activity activity) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initialized) {
                if (TGSDK.getInstance().adSdk != null) {
                    // Session上报
                    TGSDK.SendCounter("session");
                    TGSDK.getInstance().adSdk.onResume(activity);
                    TGSDK.getInstance().startHeartbeat();
                }

            }
        }
    }

    public static void onStart(Activity activity) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initialized) {
                if (TGSDK.getInstance().adSdk != null) {
                    TGSDK.getInstance().adSdk.onStart(activity);
                }

            }
        }
    }

    public static void onStop(Activity activity) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initialized) {
                if (TGSDK.getInstance().adSdk != null) {
                    TGSDK.getInstance().adSdk.onStop(activity);
                }

            }
        }
    }

    /**
     * Returns null in either guard case; otherwise returns whatever adSdk.parameterFromScene gives
     * for the placement and name.
     */
    public static Object parameterFromAdScene(String placement, String name) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return null;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return null;
        }

        return TGSDK.getInstance().adSdk.parameterFromScene(placement, name);
    }

    public static void preloadAd(Activity context) {
        synchronized (TGSDK.class) {
            preloadAd(context, null);
        }
    }

    /**
     * Runs the preload on the main thread, inline when already there; the listener is handed to
     * the ad object unchanged.
     */
    public static void preloadAd(final Activity context, final ITGPreloadListener listener) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            if (TGSDK.getInstance().adSdk == null) {
                TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
                return;
            }
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    TGSDK.getInstance().adSdk.preload(context, listener);
                }
            });
        }
    }

    public static void preloadAdOnlyWIFI(Activity context) {
        synchronized (TGSDK.class) {
            preloadAdOnlyWIFI(context, null);
        }
    }

    /**
     * Only mobile data (isWIFI returns 0) blocks the preload, which is reported as NOWIFI with an
     * empty placement. With no network, or no manager yet, isWIFI returns 2 and the preload goes
     * ahead. The adSdk check is left to preloadAd.
     */
    public static void preloadAdOnlyWIFI(Activity context, ITGPreloadListener listener) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            if (TGSDK.isWIFI() == 0) {
                if (listener != null) {
                    listener.onPreloadFailed("", "NOWIFI");
                }
                return;
            }
            TGSDK.preloadAd(context, listener);
        }
    }

    /**
     * Runs the guards, then forwards the placement to the ad object; this method and the report
     * and listener methods after it do not take the class lock.
     */
    public static void reportAdRejected(String placement) {
        if (TGSDK.getInstance().initFailed) {

            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        TGSDK.getInstance().adSdk.reportADRejected(placement);
    }

    public static void reportCPClick(String placement) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        TGSDK.getInstance().adSdk.reportCPClick(placement);
    }

    public static void reportCPClose(String placement) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        TGSDK.getInstance().adSdk.reportCPClose(placement);
    }

    /**
     * The listener is handed to the ad object, so it can only be set after initialize; before that
     * it is dropped with a warning.
     */
    public static void setADListener(ITGADListener listener) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        TGSDK.getInstance().adSdk.setADListener(listener);
    }

    public static void setADMonitorListener(ITGADMonitorListener listener) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        TGSDK.getInstance().adSdk.setMonitorListener(listener);
    }

    /**
     * Checks initialized rather than initFailed, and rejects null or empty text through
     * TextUtils.isEmpty. The value is stored as the ad object's rewardId.
     */
    public static void setCustomUserData(String data) {
        synchronized (TGSDK.class) {
            if (!getInstance().initialized) {
                TGSDKUtil.warning("Please call TGSDK.initialize before call this method");
                return;
            }

            if (TextUtils.isEmpty(data)) {
                TGSDKUtil.warning("User data can not be null or empty");
                return;
            }

            TGSDK.getInstance().adSdk.rewardId = data;
        }
    }

    /**
     * Warns when called during or after initialize but sets both flags anyway. A manifest yes read
     * during initialize can still turn them on, never off.
     */
    public static void setDebugModel(boolean debug) {
        synchronized (TGSDK.class) {
            TGSDK tgsdk = TGSDK.getInstance();
            if (tgsdk.initializing || tgsdk.initialized) {
                Log.w("TGSDK", "You must to call setDebugModel before call TGSDK init method!");
            }
            TGSDK.getInstance().debugEnv = debug;
            TGSDK.getInstance().enableLog = debug;
        }
    }

    public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        TGSDK.getInstance().adSdk.setRewardVideoADListener(listener);
    }

    /**
     * Values set before initialize are kept, and initialize itself writes appid, channelid and
     * publisherid here. A null value is stored as null, which getSDKConfig treats as unset.
     */
    public static void setSDKConfig(final String configKey, String configValue) {
        TGSDKUtil.debug("TGSDKConfig[ " + configKey + " ] = " + configValue);
        TGSDK.getInstance().configMap.put(configKey, configValue);
    }

    /**
     * Same as passing a null ad name.
     */
    public static void showAd(final Activity context,final String placement) {
        synchronized (TGSDK.class) {
            showAd(context, placement, null);
        }
    }

    /**
     * Posts the show to the Activity's UI thread, so the call returns before the ad appears;
     * useTestView is read when the posted task runs.
     */
    public static void showAd(final Activity context,final String placement,final String adName) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            if (TGSDK.getInstance().adSdk == null) {
                TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
                return;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TGSDK.getInstance().useTestView) {
                        TGSDK.getInstance().adSdk.showTestView(context, placement);
                    } else {
                        TGSDK.getInstance().adSdk.show(context, placement, adName);
                    }
                }
            });
        }
    }

    /**
     * Shows nothing itself: it forwards the placement to adSdk.reportADPreShow.
     */
    public static void showAdScene(String placement) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        TGSDK.getInstance().adSdk.reportADPreShow(placement);
    }

    /**
     * Forwards to the ad object's showCPView on the calling thread, unlike showAd.
     */
    public static void showCPView(String placement) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (TGSDK.getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        TGSDK.getInstance().adSdk.showCPView(placement);
    }

    /**
     * Shows the ad object's test view for the placement on the main thread, whatever useTestView
     * holds.
     */
    public static void showTestView(final Activity context, final String placement) {
        TGSDK.getInstance().runAtUIThread(new Runnable() {

            @Override
            public void run() {

                TGSDK.getInstance().adSdk.showTestView(context, placement);
            }
        });

    }

    /**
     * The account methods share one pattern. Each bails out on initFailed, fills the request,
     * registers the callback before send so the shared listener finds it however soon the reply
     * comes, then sends. On success a bind sends newplayer when the request says so, then active.
     */
    public static void userPartnerBind(String udid, String access_token, Object data, TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            PartnerBindRequest request = new PartnerBindRequest();
            request.account = udid;
            request.token = access_token;
            request.listener = TGSDK.getInstance().resultCallback;
            request.userData = data;
            TGSDK.getInstance().pendingCallbacks.put(request, callBack);
            request.send();
        }
    }

    /**
     * Deprecated; on success the listener sends the active counter.
     */
    @Deprecated
    public static void userPartnerLogin(String udid, String access_token, Object data, TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            PartnerLoginRequest request = new PartnerLoginRequest();
            request.account = udid;
            request.token = access_token;
            request.listener = TGSDK.getInstance().resultCallback;
            request.userData = data;
            TGSDK.getInstance().pendingCallbacks.put(request, callBack);
            request.send();
        }
    }

    /**
     * Deprecated; partnerId goes into the account field, and success sends newplayer.
     */
    @Deprecated
    public static void userPartnerRegister(String partnerId, String token, Object data, TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            PartnerRegisterRequest request = new PartnerRegisterRequest();
            request.account = partnerId;
            request.token = token;
            request.listener = TGSDK.getInstance().resultCallback;
            request.userData = data;
            TGSDK.getInstance().pendingCallbacks.put(request, callBack);
            request.send();
        }
    }

    /**
     * Deprecated; the password travels in the token field, and success sends active.
     */
    @Deprecated
    public static void userPlatformLogin(String account, String password, Object data, TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            PlatformLoginRequest request = new PlatformLoginRequest();
            request.account = account;
            request.token = password;
            request.listener = TGSDK.getInstance().resultCallback;
            request.userData = data;
            TGSDK.getInstance().pendingCallbacks.put(request, callBack);
            request.send();
        }
    }

    /**
     * Deprecated; same shape as userPlatformLogin, but success sends newplayer.
     */
    @Deprecated
    public static void userPlatformRegister(String account, String password, Object data, TGSDKServiceResultCallBack callBack) {
        synchronized (TGSDK.class) {
            if (TGSDK.getInstance().initFailed) {
                Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
                return;
            }
            PlatformRegisterRequest request = new PlatformRegisterRequest();
            request.account = account;
            request.token = password;
            request.listener = TGSDK.getInstance().resultCallback;
            request.userData = data;
            TGSDK.getInstance().pendingCallbacks.put(request, callBack);
            request.send();
        }
    }

    /**
     * Returns null before initialize.
     */
    public PackageManager getPackageManager() {
        return this.packageManager;
    }

    /**
     * Does nothing while a timer exists, so repeated resumes never stack heartbeats. The timer is
     * a daemon that runs first at once and then every 5 * 60 * 1000 = 300000 ms. Each tick sends
     * heartbeat without caching, and only when tgid is non-null.
     */
    private void startHeartbeat() {
        if (this.heartbeatTimer == null) {
            this.heartbeatTimer = new Timer(true);
            this.heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (TGSDK.this.tgid != null) {
                        SendCounter("heartbeat", false);
                    }
                }
            }, 0, 5 * 60 * 1000);
        }
    }

    /**
     * Ignores a null block. On the main thread the block runs before this returns; on any other
     * thread it is posted to the main Looper and runs later.
     */
    public void runAtUIThread(Runnable block) {
        if (block == null) {
            return;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            block.run();
        } else {
            new Handler(Looper.getMainLooper()).post(block);
        }
    }
}
