/*
 * Keeps the device's cache of preloaded ads in step with server responses. Parsed ads are
 * downloaded if not ready, then inserted into or updated in the AdItem table, and table changes
 * end in reloadPreloadList, which rebuilds the in-memory list ordered by score and then creation
 * time. Cached video and end-card files are removed only after a lookup shows that no remaining
 * row shares their hash, and trimPreloadList caps the table after each insert. One splash item is
 * held in a volatile field and can be saved to or read from a file under the cache path. Database
 * work runs through DbCallback continuations, so each follow-up step starts only inside the
 * previous step's success callback.
 */
package com.dorrarex.SDK;

import android.content.Context;

import com.dorrarex.SDK.download.AdDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles the preloading of ads
 */
class AdPreloadManager {

    /**
     * Read and written by callers and by the thread that saveSplashItemAsync starts; volatile so
     * that thread sees the latest assignment.
     */
    private volatile SplashADItem splashItem;

    /**
     * Holds the rows in score-then-createTime order, both descending, as rebuilt by
     * reloadPreloadList; it is replaced and lazily created under this instance's lock.
     */
    private ArrayList<AdItem> preloadList;
    /**
     * Created on first use by getDownloadManager and reused for every later download.
     */
    private AdDownloadManager downloadManager;

    /**
     * Private so the only instance is the one built in InstanceHolder.
     */
    private AdPreloadManager() {
    }

    /**
     * Gets singleton's instance
     *
     * @return The instance of the AdPreloadManager.
     */
    public static AdPreloadManager getInstance() {
        // The holder class is initialised on the first call, so the instance is built lazily, and
        // the JVM's class initialisation runs that creation exactly once.
        return AdPreloadManager.InstanceHolder.instance;
    }

    /**
     * Gets the maximum number of preloads based on the network type
     *
     * @param context The context
     * @return The maximum number of preload
     */
    private int getMaxPreloadCount(Context context) {
        // If device was using wifi, return the wifi configuration.
        if (NetworkUtils.isWifi(context)) {
            return AppConfig.getInstance().getWifiPreloadCount();
        } else if (NetworkUtils.isMobile(context)) {
            return AppConfig.getInstance().getMobilePreloadCount();
        } else {
            // Neither wifi nor mobile: -1 tells preloadAdList to handle every item instead of a
            // limited number.
            return -1;
        }
    }

    /**
     * Updates the campaign and the files.
     *
     * @param item The AdItem
     */
    private void updateCampaignAndFiles(final AdItem item) {
        // 先查询原视频md5,之后再更新

        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                findBy(AdItem.class, "campaignID", String.valueOf(item.getCampaignID()),
                        new DbCallback() {
                            @Override
                            public void onError(Error error) {
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // With no stored row for this campaign there is nothing to update
                                // or clean up, so the chain ends here.
                                List<HashMap<String, Object>> resultObj = (List<HashMap<String, Object>>) result;
                                if (resultObj == null || resultObj.size() <= 0)
                                    return;

                                // The old row is captured before the update so its hashes and file
                                // paths can still be used to delete the old files afterwards.
                                final AdItem stored = AdItem.fromMap(resultObj.get(0));

                                // Only the two hashes and requestID are written, so play count,
                                // createTime and the row's other columns stay as stored.
                                Map<String, Object> map = new HashMap<>();
                                map.put("videoMD5", item.getVideoMD5());
                                map.put("endCardMD5", item.getEndCardMD5());
                                map.put("requestID", item.getRequestID());

                                DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                                        update(AdItem.class, map, "campaignID", new String[]{String.valueOf(item.getCampaignID())},
                                                new DbCallback() {
                                                    @Override
                                                    public void onError(Error error) {

                                                    }

                                                    @Override
                                                    public void onSuccess(Object result) {

                                                        // Reached only after the update succeeds, so the
                                                        // hash lookups below search a table in which this
                                                        // campaign already carries its new hashes.
                                                        AdPreloadManager.getInstance().reloadPreloadList(false);

                                                        // Old files are kept while this campaign is the one
                                                        // playing. Otherwise each old file is deleted only
                                                        // if no AdItem row still uses its hash.
                                                        if (!Dorrarex.sharedInstance().isAdPlaying()
                                                                || Dorrarex.sharedInstance().
                                                                getCurrentAdItem() == null ||
                                                                (item.getCampaignID() !=
                                                                        Dorrarex.sharedInstance().
                                                                                getCurrentAdItem().getCampaignID())) {

                                                            //删除 多余的video
                                                            DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                                                                    findBy(AdItem.class, "videoMD5", stored.getVideoMD5(),
                                                                            new DbCallback() {
                                                                                @Override
                                                                                public void onError(Error error) {

                                                                                }

                                                                                @Override
                                                                                public void onSuccess(Object result) {
                                                                                    List<HashMap<String, Object>> resultList = (List<HashMap<String, Object>>) result;

                                                                                    // No row left with the old video hash means this
                                                                                    // campaign was its last user, so the old video path
                                                                                    // is deleted. If only the end card changed, the
                                                                                    // updated row still has the same videoMD5, the
                                                                                    // lookup finds it and the video stays.
                                                                                    if (resultList == null || resultList.size() == 0) {

                                                                                        FileCacheManager.getInstance().deleteDirAsync
                                                                                                (stored.getVideoFile().getAbsolutePath());

                                                                                    }
                                                                                }
                                                                            }, false);

                                                            //删除多余的endCard
                                                            DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                                                                    findBy(AdItem.class, "endCardMD5", stored.getEndCardMD5(),
                                                                            new DbCallback() {
                                                                                @Override
                                                                                public void onError(Error error) {

                                                                                }

                                                                                @Override
                                                                                public void onSuccess(Object result) {
                                                                                    List<HashMap<String, Object>> resultList = (List<HashMap<String, Object>>) result;

                                                                                    // For the end card, both the directory holding the
                                                                                    // index file and the zip file are deleted together.
                                                                                    if (resultList == null || resultList.size() == 0) {

                                                                                        FileCacheManager.getInstance().deleteDirAsync
                                                                                                (stored.getIndexFile().getParent());
                                                                                        FileCacheManager.getInstance().deleteDirAsync
                                                                                                (stored.getZipFile().getAbsolutePath());
                                                                                    }

                                                                                }
                                                                            }, false);
                                                        }
                                                    }
                                                });
                            }
                        }, false);
    }

    /**
     * Get the download manager to download the given AdItem
     *
     * @return The download manager
     */
    private AdDownloadManager getDownloadManager() {
        // Lazily created under the lock so concurrent callers share one AdDownloadManager.
        synchronized (this) {
            if (downloadManager == null)
                downloadManager = new AdDownloadManager();

            return downloadManager;
        }
    }

    /**
     * trims the preloaded list
     */
    private void trimPreloadList() {
        //查询所有
        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).query(AdItem.class,
                null, null, null,
                DBHelper.buildOrderBy(new String[]{"score", "createTime"},
                new String[]{"desc", "desc"}), new DbCallback() {
                    @Override
                    public void onError(Error error) {
                        LogUtil.debug("Dorrarex_Preload", "findAll TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(Object result) {
                        List<HashMap<String, Object>> resultObj = (List<HashMap<String, Object>>) result;
                        // Rows arrive best first, by score and then createTime, both descending,
                        // so the head of this list is what the cache keeps.
                        final List<AdItem> listItem = new ArrayList<>();

                        if (resultObj != null && resultObj.size() > 0) {
                            for (HashMap<String, Object> data : resultObj) {
                                listItem.add(AdItem.fromMap(data));
                            }
                        } else {
                            // An empty table needs neither trimming nor a reload.
                            return;
                        }

                        //需要删除
                        if (listItem.size() > AppConfig.getInstance().getMaxCacheCount()) {
                            // Drops the kept head so listItem holds only the rows past the cap.
                            // With a cap of 5 and 8 rows, five removals leave the three
                            // lowest-ranked items, and only their files are checked below.
                            for (int i = 0; i < AppConfig.getInstance().getMaxCacheCount(); i++) {
                                listItem.remove(0);
                            }

                            // The delete uses the same ordering and passes the cap plus 100 and
                            // the cap as strings. The listItem built above with that ordering
                            // decides which files are checked once this call succeeds.
                            DBHelper.getInstance(Dorrarex.sharedInstance().getContext())
                            .deleteOrdered(AdItem.class, "campaignID",
                                    new String[]{"score", "createTime"},
                                    new String[]{"desc", "desc"}, String.valueOf(AppConfig.getInstance().getMaxCacheCount() + 100) ,
                                    String.valueOf(AppConfig.getInstance().getMaxCacheCount()) , new DbCallback() {
                                @Override
                                public void onError(Error error) {
                                    LogUtil.info("Dorrarex_Preload", "deleteBeyondMaxCount TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    // Rebuilds the in-memory list from the trimmed table; the
                                    // per-item file checks below run alongside it and do not wait
                                    // for it.
                                    AdPreloadManager.getInstance().reloadPreloadList(false);

                                    int len = listItem.size();
                                    for (int i = 0; i < len; i++) {

                                        // Copied into a final local so each callback reads its own
                                        // position after the loop has moved on.
                                        final int index = i;
                                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                                                findBy(AdItem.class, "videoMD5",
                                                        listItem.get(i).getVideoMD5(), new DbCallback() {
                                            @Override
                                            public void onError(Error error) {

                                            }

                                            @Override
                                            public void onSuccess(Object result) {
                                                List<HashMap<String, Object>> resultList = (List<HashMap<String, Object>>) result;
                                                // The directory is deleted only when no
                                                // AdItem row still references this videoMD5.
                                                if (resultList == null || resultList.size() == 0) {
                                                    //如果不再被使用，这里直接删除文件夹
                                                    FileCacheManager.getInstance().
                                                            deleteDirAsync(listItem.get(index).getVideoFile().getAbsolutePath());
                                                }
                                            }
                                        }, false);

                                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                                                findBy(AdItem.class, "endCardMD5",
                                                        listItem.get(i).getEndCardMD5(), new DbCallback() {
                                            @Override
                                            public void onError(Error error) {

                                            }

                                            @Override
                                            public void onSuccess(Object result) {
                                                List<HashMap<String, Object>> resultList = (List<HashMap<String, Object>>) result;
                                                // The end-card rule matches the video rule: the
                                                // index file's parent directory and the zip are
                                                // deleted only when no row keeps this endCardMD5.
                                                if (resultList == null || resultList.size() == 0) {
                                                    //如果不再被使用，这里直接删除文件夹

                                                    FileCacheManager.getInstance().
                                                            deleteDirAsync(listItem.get(index).getIndexFile().getParent());
                                                    FileCacheManager.getInstance().
                                                            deleteDirAsync(listItem.get(index).getZipFile().getAbsolutePath());
                                                }
                                            }
                                        }, false);
                                    }
                                }
                            });
                        } else {
                            // At or under the cap nothing is deleted, but the list is still
                            // reloaded so a fresh insert shows up in memory.
                            AdPreloadManager.getInstance().reloadPreloadList(false);
                        }
                    }
                }, false);
    }

    /**
     * Save the json defined by the given data into the ad with the given campaign id
     *
     * @param campaignID The campaign id
     * @param json The JSON object
     */
    void saveCampaignJson(long campaignID, JSONObject json) {

        // The JSON's keys become column values for an update of the row with this campaignID, and
        // the list is reloaded once that update succeeds.
        Map<String, Object> updateMap = null;
        try {
            updateMap = AdUtils.jsonToMap(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                update(AdItem.class, updateMap, "campaignID", new String[]{String.valueOf(campaignID)},
                        new DbCallback() {
                            @Override
                            public void onError(Error error) {

                            }

                            @Override
                            public void onSuccess(Object result) {
                                AdPreloadManager.getInstance().reloadPreloadList(false);
                            }
                        });
    }

    /**
     * Deletes the splash cache
     *
     * @param context The context
     */
    public void deleteSplashCache(Context context) {
        // Targets the same splashItem file under the cache path that saveSplashItemAsync writes
        // and loadSplashItem reads; it is deleted asynchronously and only if present.
        String cachePath = AdUtils.getCachePath(context);
        File splashFile = new File(cachePath + "/" + "splashItem");

        if (splashFile.exists()) {
            FileCacheManager.getInstance().deleteDirAsync(splashFile.getAbsolutePath());
        }
    }

    /**
     * Sets the Splash AD item
     *
     * @param splashItem The splash Ad item
     */
    protected void setSplashItem(SplashADItem splashItem) {
        // Only assigns the field; nothing reaches disk until saveSplashItemAsync runs.
        this.splashItem = splashItem;
    }

    /**
     * Checks if the updates are available for the given AD item
     *
     * @param item The AD Item
     */
    public void checkAndUpdateAd(final AdItem item) {
        // 1.查询如果已经自在，比较初始化md5 找到原ad

        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                findBy(AdItem.class, "campaignID",
                        String.valueOf(item.getCampaignID()), new DbCallback() {
                            // A failed lookup is handled like a missing row, so the item is
                            // inserted.
                            @Override
                            public void onError(Error error) {
                                insertAd(item);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                List<HashMap<String, Object>> resultObj = (List<HashMap<String, Object>>) result;

                                // With a stored row, an update happens only if either hash differs
                                // from the incoming item. If both match, the row, its play count
                                // and its files are left alone.
                                if (resultObj != null && resultObj.size() > 0) {
                                    // 是否需要更新   videoMD5共同判断
                                    if (!(resultObj.get(0).get("videoMD5").equals(item.getVideoMD5()) &&
                                            resultObj.get(0).get("endCardMD5").equals(item.getEndCardMD5()))) {
                                        updateCampaignAndFiles(item);
                                    }

                                } else {
                                    // No row for this campaign yet, so it is inserted, which
                                    // resets its play count and stamps createTime.
                                    insertAd(item);
                                }
                            }
                        }, false);
    }

    /**
     * Downloads the given AD
     *
     * @param item     The AD Item
     * @param runnable The download callback
     */
    public void downloadAd(final AdItem item, final Runnable runnable) {
        getDownloadManager().downloadAdItem(item, new AdFileDownloadListener() {
            @Override
            public void onADItemDownloadChanged(String path, AdFileType type, boolean isSuccess) {
                // Only a successful download reaches extractIfNeeded, which is handed the caller's
                // runnable. A failure is only logged, and the runnable is not run from here.
                if (isSuccess) {
                    item.extractIfNeeded(runnable);
                    LogUtil.debug("Dorrarex_Preload", "download fininshed: " + path + "type= " + type);
                } else {
                    LogUtil.debug("Dorrarex_Preload", "download failed: " + path + "type= " + type);
                }
            }
        }, false);
    }

    /**
     * Downloads the splash item
     *
     * @param runnable The download callback
     */
    public void downloadSplashItem(final Runnable runnable) {
        // Passes whatever splash item is held at call time, as set by setSplashItem or
        // loadSplashItem.
        getDownloadManager().downloadSplashItem(splashItem, new AdFileDownloadListener() {
            @Override
            public void onADItemDownloadChanged(String path, AdFileType type, boolean isSuccess) {
                LogUtil.debug("Dorrarex_Preload", "downloadSplashADItem:  onADItemDownloadChanged ");
                // Unlike downloadAd, the runnable runs on every callback, whether the download
                // succeeded or not.
                runnable.run();
            }
        }, true);
    }

    /**
     * Sets the given list as the preloadList
     *
     * @param preloadList The preload list
     */
    public void setPreloadList(ArrayList<AdItem> preloadList) {
        synchronized (this) {
            // Swaps the reference under the same lock getPreloadList takes. The list object itself
            // is stored as given, not copied.
            this.preloadList = preloadList;
        }
    }

    /**
     * Download the given AdItem list
     *
     * @param adItems The AdItem list
     */
    public void preloadAdList(List<AdItem> adItems) {

        // A negative count means no limit. Otherwise only the first min(count, size) items are
        // handled: a limit of 3 with 5 items processes items 0 to 2, and a limit of 0 processes
        // none.
        final int count = getMaxPreloadCount(Dorrarex.sharedInstance().getContext());

        //-1 全部下载
        if (count < 0) {
            for (int i = 0; i < adItems.size(); i++) {

                final AdItem item = adItems.get(i);
                // Ready items skip the download and go straight to the database check. The others
                // are checked with isReady again after download and extraction, and only then
                // recorded.
                if (!item.isReady()) {
                    downloadAd(item, new Runnable() {
                        @Override
                        public void run() {
                            //下载成功之后更新一下数据库
                            if (item.isReady()) {
                                checkAndUpdateAd(item);
                            } else {
                                LogUtil.debug("Dorrarex_Preload", "download Failed");
                            }
                        }
                    });
                } else {
                    checkAndUpdateAd(item);
                }
            }
        } else {
            //指定值下载
            int limit = Math.min(count, adItems.size());
            for (int i = 0; i < limit; i++) {

                final AdItem item = adItems.get(i);
                if (!item.isReady()) {
                    downloadAd(item, new Runnable() {
                        @Override
                        public void run() {
                            if (item.isReady()) {
                                //下载成功之后更新一下数据库
                                checkAndUpdateAd(item);
                            } else {
                                LogUtil.debug("Dorrarex_Preload", "download Failed");
                            }
                        }
                    });
                } else {
                    checkAndUpdateAd(item);
                }
            }
        }
    }

    /**
     * Parses the preload video data
     *
     * @param jsonObj The JSON data to be parsed
     */
    public void parsePreloadVideos(JSONObject jsonObj) {
        List<AdItem> preloadVideos = new ArrayList<>();

        try {
            // getJSONArray throws when the key is missing or is not an array; the catch below
            // takes that, and nothing is preloaded.
            JSONArray jsonArr = jsonObj.getJSONArray("preloadVideos");

            // An empty array returns before preloadAdList, so no download or database call starts.
            if (jsonArr.length() <= 0)
                return;

            for (int i = 0; i < jsonArr.length(); i++) {
                AdItem item = AdItem.fromJson(jsonArr.getJSONObject(i));

                // The response-level requestID is copied into every item; updateCampaignAndFiles
                // later writes it to the row when a campaign's files change.
                if (jsonObj.has("requestID"))
                    item.setRequestID(jsonObj.getString("requestID"));

                preloadVideos.add(item);
            }

            preloadAdList(preloadVideos);

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Reloads the preload list
     *
     * @param isCallPrepared Whether to also send the first preload message
     */
    public void reloadPreloadList(final boolean isCallPrepared) {
        //查询所有
        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).query(AdItem.class,
                null, null, null, DBHelper.buildOrderBy(new String[]{"score", "createTime"},
                        new String[]{"desc", "desc"}), new DbCallback() {
                    @Override
                    public void onError(Error error) {
                        LogUtil.debug("Dorrarex_Preload", "findAll TABLE_ADDOWNLOAD failed :    " + error.getMessage());

                        // Even when the query fails, the list is replaced with an empty one and
                        // the same notifications follow, so the follow-up steps run either way.
                        setPreloadList(new ArrayList<AdItem>());
                        Dorrarex.sharedInstance().sendPreloadCheck();

                        if (isCallPrepared)
                            Dorrarex.sharedInstance().sendFirstPreloadMessage();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        List<HashMap<String, Object>> resultObj = (List<HashMap<String, Object>>) result;
                        List<AdItem> listItem = new ArrayList<>();
                        if (resultObj != null && resultObj.size() > 0) {
                            for (HashMap<String, Object> data : resultObj) {
                                AdItem item = AdItem.fromMap(data);

                                listItem.add(item);
                                LogUtil.debug("Dorrarex_Preload", "TABLE_ADDOWNLOAD items values  is  :  " + item.toString());
                            }
                        }
                        // Set before the notifications in this branch as well; the cast holds
                        // because listItem was created as an ArrayList.
                        setPreloadList((ArrayList<AdItem>) listItem);
                        Dorrarex.sharedInstance().sendPreloadCheck();

                        if (isCallPrepared)
                            Dorrarex.sharedInstance().sendFirstPreloadMessage();
                    }
                }, false);
    }

    /**
     * Updates the play count
     *
     * @param updateList Whether to also update the item in the in-memory preload list
     * @param campaignID The campaign id of the AdItem whose play count is updated
     * @param playCount The new value of the play count
     */
    public void updatePlayCount(final boolean updateList, long campaignID, final int playCount) {
        Map<String, Object> updateMap = new HashMap<>();
        // Writes only the playCount column of the row whose campaignID matches.
        updateMap.put("playCount", playCount);
        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).
                update(AdItem.class, updateMap, "campaignID", new String[]{String.valueOf(campaignID)},
                        new DbCallback() {
                            @Override
                            public void onError(Error error) {

                            }

                            @Override
                            public void onSuccess(Object result) {
                                // The in-memory item is changed only after the database write
                                // succeeds, and only the first item with this campaignID.
                                // onAdPlayed passes false because it has already incremented the
                                // shared item itself.
                                if (updateList) {
                                    int size = AdPreloadManager.getInstance().getPreloadList().size();
                                    for (int i = 0; i < size; i++) {
                                        if (campaignID == AdPreloadManager.getInstance().getPreloadList().get(i).getCampaignID()) {
                                            AdPreloadManager.getInstance().getPreloadList().get(i).setPlayCount(playCount);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
    }

    /**
     * Counts one more show of the splash AD item
     */
    protected void incrementSplashPlayCount() {
        // Requires a splash item to have been set or loaded. The new count stays in memory until
        // saveSplashItemAsync writes the object out.
        splashItem.incrementPlayCount();
    }

    /**
     * Saves the splash item to file
     *
     * @param context The context
     */
    public void saveSplashItemAsync(final Context context) {

        // Each call starts a new thread, so file writing stays off the caller's thread. The field
        // is read inside that thread, so the item saved is the one held when the thread runs.
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtil.warn("Dorrarex_Preload", "saveItembefore" + String.valueOf(splashItem));
                String cachePath = AdUtils.getCachePath(context);
                // While no splash item is held nothing is written, and any existing file is left
                // as it was.
                if (splashItem != null) {
                    LogUtil.warn("Dorrarex_Preload", "saveItem" + splashItem.toString());
                    AdUtils.saveObject(cachePath + "/" + "splashItem", splashItem);
                }
            }
        }.start();
    }

    /**
     * Increments and stores the play count of the given AdItem
     *
     * @param item The AdItem that was played
     */
    public void onAdPlayed(AdItem item) {
        // Loops over a snapshot of the current list. The snapshot holds the same AdItem objects as
        // the preload list, so incrementPlayCount updates the in-memory item directly.
        CopyOnWriteArrayList<AdItem> tempAdItems = new CopyOnWriteArrayList<>(getPreloadList());
        int size = tempAdItems.size();
        AdItem adItem;
        for (int i = 0; i < size; i++) {
            adItem = tempAdItems.get(i);
            if (adItem.getCampaignID() == item.getCampaignID()) {
                adItem.incrementPlayCount();
                // Only the database is updated here, with updateList false, because the in-memory
                // item already carries the new count; the break limits this to the first matching
                // campaign.
                updatePlayCount(false, adItem.getCampaignID(), adItem.getPlayCount());
                break;
            }
        }
    }

    /**
     * Gets the SplashADItem
     *
     * @return The SplashADItem
     */
    public SplashADItem getSplashItem() {
        return splashItem;
    }

    /**
     * Load splash ad item from path
     *
     * @param context The context
     */
    public void loadSplashItem(Context context) {
        String path = AdUtils.getCachePath(context);
        // Reads the object that saveSplashItemAsync stored. If no object comes back, the splash
        // item currently held is kept.
        SplashADItem item = (SplashADItem) AdUtils.readObject(path + "/splashItem");

        if (item != null) {
            splashItem = item;
            AdPreloadManager.getInstance().setSplashItem(splashItem);
        }
    }

    /**
     * Inserts the given AdItem to the database
     *
     * @param item The AdItem to be inserted
     */
    public void insertAd(final AdItem item) {

        // A fresh row always starts at zero plays and with the current time, which breaks ties in
        // the score-then-createTime ordering.
        item.setPlayCount(0);
        item.setCreateTime(System.currentTimeMillis());

        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(item,
                new DbCallback() {
                    @Override
                    public void onError(Error error) {
                        LogUtil.debug("Dorrarex_Preload", "insert TABLE_ADDOWNLOAD failed :  " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Each successful insert is followed by a trim, which also reloads the
                        // in-memory list.
                        trimPreloadList();

                        LogUtil.debug("Dorrarex_Preload", "insert TABLE_ADDOWNLOAD success ");
                    }
                });
    }

    /**
     * Gets the list of available AD that is ready to play
     *
     * @return The AD list
     */
    public ArrayList<AdItem> getOnlineReadyAds() {
        // Filters the live list by isReady and keeps its score-then-createTime order;
        // PreloadAPIModel.requestAd sends this list with each ad request.
        ArrayList<AdItem> onlineReadyPreloadADList = new ArrayList<>();
        for (AdItem item : getPreloadList()) {
            if (item.isReady()) {
                onlineReadyPreloadADList.add(item);
            } else {
                LogUtil.debug("Dorrarex_Preload", "onlineReadyPreloadADList: " + item.toString());
            }
        }

        return onlineReadyPreloadADList;
    }

    /**
     * Gets the next, playable AD item
     *
     * @return The next playable AD item
     */
    protected AdItem getNextPlayableAd() {
        // Returns the first item in list order whose expireTime is nonzero and still in the
        // future. Otherwise it returns the head of the list, even if expired, or null when the
        // list is empty. For expire times [0, past, future] the third item is returned; for [0,
        // past] the first.
        long curTime = System.currentTimeMillis();
        AdItem nextPlayItem = null;

        CopyOnWriteArrayList<AdItem> tempAdItems = new CopyOnWriteArrayList<>(getPreloadList());
        int length = tempAdItems.size();

        for (int i = 0; i < length; i++) {
            nextPlayItem = tempAdItems.get(i);

            if ((nextPlayItem.getExpireTime() != 0) && (nextPlayItem.getExpireTime() > curTime))
                return nextPlayItem;
        }

        nextPlayItem = (tempAdItems.size() > 0) ? tempAdItems.get(0) : null;
        return nextPlayItem;
    }

    /**
     * Gets the current preload list
     *
     * @return The preload list
     */
    public ArrayList<AdItem> getPreloadList() {
        synchronized (this) {
            // Created empty on first use so callers never get null; the object returned is the
            // live list, not a copy.
            if (preloadList == null)
                preloadList = new ArrayList<>();

            return preloadList;
        }
    }

    /**
     * Nested class that holds the singleton's instance
     */
    private static class InstanceHolder {
        static final AdPreloadManager instance = new AdPreloadManager();
    }
}
