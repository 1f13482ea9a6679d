/*
 * Handles the server's preload-ad exchange. requestAd sends the ads that are ready on the device,
 * and the callback passes returned videos to AdPreloadManager, records the exceed count, evicts
 * the campaigns the server lists, then loads expose data. Eviction either rewrites a campaign's
 * stored row from its JSON or deletes the row and then its files once no other row shares their
 * hashes. After deletions the row count is checked, and a count under the configured threshold
 * posts a message to a main-thread handler that asks for more ads.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class that handles the API model for Preload data
 */
class PreloadAPIModel extends ApiModel {

    /**
     * The constructor
     *
     * @param dorrarex The dorrarex object
     */
    PreloadAPIModel(Dorrarex dorrarex) {
        super(dorrarex);
    }

    /**
     * Handles the campaigns the server asks to evict
     *
     * @param arr The array of evicted campaigns
     */
    private void handleEvictedCampaigns(JSONArray arr) {

        // With nothing to evict, no database work starts.
        if (arr == null || arr.length() <= 0)
            return;

        int length = arr.length();
        List<AdItem> adItems = new ArrayList<>();
        JSONObject json;
        AdItem brief;

        for (int i = 0; i < length; i++) {
            try {
                json = (JSONObject) arr.get(i);
                brief = AdItem.fromBriefJson(json);

                // An expireTime of 0 sends the campaign to deletion; a nonzero value means the
                // entry only updates the stored row.
                if (brief.getExpireTime() == 0) {

                    if (dorrarex.getCurrentAdItem() != null) {

                        // The campaign playing now is not deleted. Its row is updated from the
                        // JSON instead, so its files stay on disk while it plays.
                        if (dorrarex.isAdPlaying() && brief.getCampaignID()
                                == dorrarex.getCurrentAdItem().getCampaignID()) {
                            // The id key is removed from the JSON before its remaining keys are
                            // used as column values for the update.
                            json.remove("id");
                            AdPreloadManager.getInstance().saveCampaignJson(brief.getCampaignID(), json);
                        } else {
                            adItems.add(brief);
                        }

                    } else {
                        adItems.add(brief);
                    }

                } else {
                    json.remove("id");
                    AdPreloadManager.getInstance().saveCampaignJson(brief.getCampaignID(), json);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }//for

        // The rows are read before the delete so their hashes and file paths are still known once
        // the rows are gone.
        final int count = adItems.size();
        if (adItems.size() > 0) {
            final String[] campaignID = new String[count];
            for (int i = 0; i < count; i++) {
                // The campaign that is playing right now was kept out of adItems above, so every
                // slot is filled.
                campaignID[i] = String.valueOf(adItems.get(i).getCampaignID());
            }

            DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                    findAll(AdItem.class,new DbCallback() {
                @Override
                public void onError(Error error) {
                }

                @Override
                public void onSuccess(Object result) {
                    List<HashMap<String, Object>> resultObj = (List<HashMap<String, Object>>) result;
                    final List<AdItem> nowAdItems = new ArrayList<>();

                    if (resultObj != null && resultObj.size() > 0) {
                        for (HashMap<String, Object> data : resultObj) {
                            nowAdItems.add(AdItem.fromMap(data));
                        }
                    } else {
                        // An empty table leaves nothing to delete, so both the delete and the
                        // low-row check are skipped.
                        return;
                    }

                    // Keyed by campaign id, so a campaign listed twice is cleaned up once; ids
                    // with no stored row get no file cleanup.
                    final Map<String, AdItem> map = new HashMap<>();
                    int nowCount = nowAdItems.size();

                    for (int i = 0; i < count; i++) {
                        for (int j = 0; j < nowCount; j++) {
                            if (campaignID[i].equals(String.valueOf(nowAdItems.get(j).getCampaignID()))) {
                                try {
                                    map.put(String.valueOf(nowAdItems.get(j).getCampaignID()), nowAdItems.get(j));
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // All collected ids go to the delete in one call. Only after it succeeds are
                    // file references checked, so the deleted rows no longer count as users of a
                    // hash.
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).delete(AdItem.class,
                            "campaignID", campaignID, new DbCallback() {
                                @Override
                                public void onError(Error error) {

                                }

                                @Override
                                public void onSuccess(Object result) {

                                    AdPreloadManager.getInstance().reloadPreloadList(false);

                                    //删除多余的video
                                    for (Map.Entry<String, AdItem> entry : map.entrySet()) {
                                        final AdItem adItem = entry.getValue();

                                        // A video directory is removed only when no AdItem
                                        // row still references the same videoMD5. Files shared
                                        // with a remaining ad stay on disk.
                                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext())
                                                .findBy(AdItem.class, "videoMD5",
                                                        adItem.getVideoMD5(), new DbCallback() {
                                                    @Override
                                                    public void onError(Error error) {

                                                    }

                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        List<HashMap<String, Object>> resultList = (List<HashMap<String, Object>>) result;

                                                        if (resultList == null || resultList.size() == 0) {

                                                            FileCacheManager.getInstance().deleteDirAsync(adItem.getVideoFile().getAbsolutePath());
                                                        }
                                                    }
                                                }, false);

                                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                                                findBy(AdItem.class, "endCardMD5"
                                                        , adItem.getEndCardMD5(), new DbCallback() {
                                                    @Override
                                                    public void onError(Error error) {

                                                    }

                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        List<HashMap<String, Object>> resultList = (List<HashMap<String, Object>>) result;

                                                        if (resultList == null || resultList.size() == 0) {

                                                            FileCacheManager.getInstance()
                                                                    .deleteDirAsync(adItem.getIndexFile().getParent());
                                                            FileCacheManager.getInstance().
                                                                    deleteDirAsync(adItem.getZipFile().getAbsolutePath());
                                                        }

                                                    }
                                                }, false);
                                    }


                                    // Counts the rows left after the delete. With a threshold of
                                    // 10 and 7 rows left, a low-row message is sent, which leads
                                    // to dorrarex.requestAds on the main thread.
                                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).count(AdItem.class, new DbCallback() {
                                        @Override
                                        public void onError(Error error) {
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                            long count = (long) result;
                                            if (count < AppConfig.getInstance().getLowRowThreshold()) {
                                                sendLowRowMessage();
                                            }
                                        }
                                    });

                                }
                            });
                }
            }, false);
        }//if
    }

    /**
     * Posts a low-row message to the handler
     */
    private void sendLowRowMessage() {

        // msg.what carries getValue(), and the handler in init indexes APIModelType.values() with
        // it, so this value must equal the constant's ordinal.
        Message msg = Message.obtain();
        msg.what = APIModelType.DORRAREX_API_MODEL_PRELOADADLIST_LOW_ROW.getValue();
        handler.sendMessage(msg);
    }

    @Override
    public ApiCallback getCallback() {

        return new ApiCallback() {
            @Override
            public void onError(Error error) {

                LogUtil.error("Dorrarex", SdkErrorCode.API_ERROR_CODE_PRELOAD.toString(), error.getMessage());

                try {
                    // Returns before parsing when there is no message text. Otherwise
                    // loadExposeData runs only if JSONTokener.nextValue does not throw on the
                    // message.
                    if (error == null || TextUtils.isEmpty(error.getMessage()))
                        return;

                    new JSONTokener(error.getMessage()).nextValue();

                    dorrarex.loadExposeData();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Parse preload video data
                AdPreloadManager.getInstance().parsePreloadVideos(json);

                try {
                    // Each optional key is read in turn. A JSON error on ifExceed skips eviction,
                    // but loadExposeData below still runs.
                    if (json.has("ifExceed"))
                        dorrarex.setExceedCount(json.getInt("ifExceed"));

                    if (json.has("evictCampaignIds")) {
                        handleEvictedCampaigns(json.getJSONArray("evictCampaignIds"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs once the steps above have been started, whether or not they threw;
                // eviction's database work may still be in progress.
                dorrarex.loadExposeData();
            }
        };
    }

    @Override
    public void init(Context context) {

        // Bound to the main looper, so handleMessage and requestAds run on the main
        // thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what is used as an ordinal, so a value outside values() throws
                // ArrayIndexOutOfBoundsException.
                APIModelType eAPIModelType = APIModelType.values()[msg.what];

                LogUtil.debug("Dorrarex", "DorrarexAPIModel :" + eAPIModelType);

                switch (eAPIModelType) {
                    // The plain preload-list message needs no action here.
                    case DORRAREX_API_MODEL_PRELOADADLIST:
                        break;
                    case DORRAREX_API_MODEL_PRELOADADLIST_LOW_ROW:
                        dorrarex.requestAds();
                        break;

                    default:
                        LogUtil.debug("Dorrarex", "Default : unknow API Model");
                        break;
                }
            }
        };
    }

    protected void requestAd(boolean supportShare) {

        // The request is skipped entirely when the network is not allowed or the preload switch is
        // 0.
        if (!AdUtils.isNetworkAllowed(context) || AppConfig.getInstance().getPreloadSwitch() == 0) {
            LogUtil.warn("Dorrarex", "current network status not match config.");
            return;
        }

        // The request carries the stored preferences and the ads AdPreloadManager reports as
        // ready.
        PreloadJsonBuilder preloadJsonBuilder = new PreloadJsonBuilder(dorrarex.getPreferences(),
                AdPreloadManager.getInstance().getOnlineReadyAds(), supportShare);

        sendRequest("requestAd", preloadJsonBuilder);
    }
}
