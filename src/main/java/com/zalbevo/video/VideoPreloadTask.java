/*
 * Preloads the video ads stored for one placement. It first sends a loading state and, if a cached
 * video exists, a loaded state. When wifi is up or isAllow4gPreload() allows it, each ad's file is
 * checked and missing active videos are downloaded one after another, with VideoDownloadListener
 * updating shared counters. A final state is then chosen from those counters, and cached videos
 * not in the current list are cleared. Without downloading, only an error or a streaming state is
 * sent, and only when no cached video exists.
 */
package com.zalbevo.video;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 视频预加载任务
 */
final class VideoPreloadTask implements Runnable {
    /**
     * Loads the stored ad list for placementId, reports load states through the video ad instance
     * and downloads any missing videos. autoPlay is only passed through to every notifyState call.
     */
    final DianViewService service;
    final String placementId;
    final boolean autoPlay;

    VideoPreloadTask(DianViewService service, String placementId, boolean autoPlay) {
        this.service = service;
        this.placementId = placementId;
        this.autoPlay = autoPlay;
    }

    @Override
    public void run() {
        // Nothing is reported when the stored data holds no ads. The counters below are
        // one-element lists so VideoDownloadListener can update them. downloader.download() blocks until
        // its listener has run, so the counts are final when they are checked after the loop.
        String adString = TrackPrefs.getVideoList(service, placementId);
        //转换为解析后的广告数据
        AdResponse adResponse = ResponseParser.parseAdResponse(adString);
        //判断是否包含广告数据
        if (DeviceUtils.hasAds(adResponse)) {
            //视频是否已经加载过了
            final ArrayList<Boolean> videoLoadFlagList = new ArrayList<Boolean>();

            //下载失败数
            final ArrayList<String> downloadFailureCountList = new ArrayList<String>();
            //md5错误数
            final ArrayList<String> md5ErrorCountList = new ArrayList<String>();
            //未激活数
            final ArrayList<String> nonLoadingCountList = new ArrayList<String>();
            //广告总数
            final ArrayList<String> adCountList = new ArrayList<String>();

            //视频没加载过
            videoLoadFlagList.add(false);
            //广告总数
            adCountList.add(adResponse.getAds().size() + "");
            //未激活0个
            nonLoadingCountList.add("0");
            //下载失败0个
            downloadFailureCountList.add("0");
            //md5错误0个
            md5ErrorCountList.add("0");
            //通知正在加载广告
            DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_loading", 1, "", autoPlay);

            //是否已有缓存的视频
            boolean hasCachedVideo = DianViewService.hasCachedVideo(service, adResponse);
            // A cached video already counts as loaded. hasCachedVideo then stops the loop below from sending
            // ad_state_loaded a second time.
            if (hasCachedVideo) {
                //视频已经加载
                videoLoadFlagList.set(0, true);
                //通知视频已经加载
                DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_loaded", 1, "", autoPlay);
            }

            //有wifi或者isAllow4gPreload()为true时下载广告视频
            if (DeviceUtils.isWifiConnected(service) || adResponse.isAllow4gPreload()) {
                //广告列表中的视频文件名集合
                Set<String> excludeFileNameSet = new HashSet<String>();
                // Ads are handled one at a time on this thread; each download() call blocks, so
                // one download ends before the next ad is checked.
                for (int i = 0; i < adResponse.getAds().size(); i++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("循环：").append(i).append("，把文件名加入到excludeFileNameSet里：").append(adResponse.getAds().get(i).getMd5()).append(".mp4");
                    DeviceUtils.reserved();
                    // Added before the path check, so every listed ad's file name is kept when
                    // clearOldVideos runs.
                    excludeFileNameSet.add(adResponse.getAds().get(i).getMd5().toLowerCase() + ".mp4");

                    //转换为小写
                    String videoFileName = adResponse.getAds().get(i).getMd5().toLowerCase();
                    String videoDir = StorageUtils.getCacheDirectory(service, "video_download");
                    // Rejects md5 values that resolve outside the cache directory: "../x" resolves
                    // to the parent, fails the prefix check and counts as a download failure.
                    if (!isInsideDirectory(videoDir, videoFileName + ".mp4")
                            || !isInsideDirectory(videoDir, videoFileName + ".mp4.temp")) {
                        //文件名不在缓存目录内，按下载失败处理
                        downloadFailureCountList.set(0, String.valueOf(Integer.valueOf(downloadFailureCountList.get(0)) + 1));
                        continue;
                    }
                    //如果本地文件已存在
                    if (StorageUtils.fileExists(StorageUtils.getCacheDirectory(service, "video_download") + videoFileName + ".mp4")) {
                        //但是如果视频还没加载
                        if (!hasCachedVideo) {
                            //视频已经加载
                            videoLoadFlagList.set(0, true);
                            //通知视频已经加载
                            DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_loaded", 1, "", autoPlay);
                            // Later ads with existing files then don't send ad_state_loaded again.
                            hasCachedVideo = true;
                        }
                    } else {//本地文件不存在，则下载文件
                        //视频激活？
                        if (adResponse.getAds().get(i).isActive()) {
                            // The download goes to "<md5>.mp4.temp" with GET and no body;
                            // VideoDownloadListener renames it after the MD5 check.
                            VideoItem item = adResponse.getAds().get(i);
                            //多线程下载
                            MultiThreadDownloader<VideoItem> downloader = new MultiThreadDownloader<VideoItem>(service, item,
                                    item.getVideoUrl(), StorageUtils.getCacheDirectory(service, "video_download"), videoFileName + ".mp4.temp",
                                    "get", "");
                            // The start event is reported before the blocking download, whatever
                            // its outcome.
                            VideoApi.reportEvent(service, AdConstants.EVENT_DOWNLOAD_START, service.appId, item.getCampaignId(), item.getAdId(), placementId, "", null);
                            //下载监听
                            DownloadListener listener = new VideoDownloadListener(this, videoFileName
                                    , md5ErrorCountList, videoLoadFlagList, downloadFailureCountList);
                            DeviceUtils.reserved();
                            //下载
                            downloader.download(listener);
                        } else {
                            //该视频还没激活
                            nonLoadingCountList.set(0, String.valueOf(Integer.valueOf(nonLoadingCountList.get(0)) + 1));
                        }
                    }
                }

                //视频还没有加载
                if (!videoLoadFlagList.get(0)) {
                    // Error codes apply only without wifi and when isAllow4gPlay() is false. Otherwise
                    // playback falls back to streaming. Each specific code needs every ad to share
                    // one outcome: 3 ads with 2 inactive and 1 failed gives 13.
                    if (!DeviceUtils.isWifiConnected(service) && !adResponse.isAllow4gPlay()) {
                        // size() is an int, so the Integer unboxes and the counts compare by
                        // value.
                        if (adResponse.getAds().size() == Integer.valueOf(nonLoadingCountList.get(0))) {
                            //全部视频未激活
                            DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_load_error", 11, "缓存失败", autoPlay);
                        } else if (adResponse.getAds().size() == Integer.valueOf(md5ErrorCountList.get(0))) {
                            //全部视频md5不相等
                            DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_load_error", 12, "缓存失败", autoPlay);
                        } else if (adResponse.getAds().size() == Integer.valueOf(downloadFailureCountList.get(0))) {
                            //全部视频下载失败
                            DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_load_error", 10, "缓存失败", autoPlay);
                        } else {
                            //其他失败情况
                            DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_load_error", 13, "缓存失败", autoPlay);
                        }
                    } else {
                        // Streaming is allowed here, so the ad counts as loaded without a local
                        // file.
                        DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_streaming_media_loaded", 1, "", autoPlay);
                        videoLoadFlagList.set(0, true);
                    }
                }
                // Runs only on the download branch; every file outside excludeFileNameSet is
                // eligible for removal.
                DeviceUtils.reserved();
                //清理缓存视频，集合中的文件除外
                DianViewService.clearOldVideos(service, excludeFileNameSet);
            } else {
                //不下载时，根据isAllow4gPlay()决定通知流媒体加载或缓存失败
                if (!DeviceUtils.isWifiConnected(service) && !adResponse.isAllow4gPlay()) {
                    // Code 9 is sent only when nothing is cached; otherwise ad_state_loaded was
                    // already sent above.
                    if (!hasCachedVideo) {
                        DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_load_error", 9, "缓存失败", autoPlay);
                    }
                } else if (!hasCachedVideo) {
                    // Streaming is allowed but nothing is cached, so playback is marked as
                    // streamed.
                    DianViewAdManager.getInstance().getVideoAdInstance(service, placementId).notifyState("ad_state_streaming_media_loaded", 1, "", autoPlay);
                }
            }

        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the file must lie strictly below base,
     * because a separator is appended to the prefix. Example: base /a/b and "x.mp4" give
     * /a/b/x.mp4, which starts with "/a/b/", so the result is true. An empty directory uses "." as
     * the base, and an IOException gives false.
     */
    private static boolean isInsideDirectory(String directory, String fileName) {
        try {
            File base = new File(directory.length() == 0 ? "." : directory).getCanonicalFile();
            File file = new File(base, fileName).getCanonicalFile();
            return file.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
