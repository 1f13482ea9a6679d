/*
 * Handles the outcome of one video download and updates the preload task's shared counters. The
 * download writes "<md5>.mp4.temp" in the video_download cache directory. On success, the file's
 * computed MD5 is compared with the ad's: a match reports a download-done event and renames the
 * file to ".mp4", while a mismatch deletes it and increments mismatchCount. Failure increments
 * failureCount, and failure and cancellation both delete the temp file.
 */
package com.zalbevo.video;

import java.io.File;
import java.util.ArrayList;

final class VideoDownloadListener implements DownloadListener {
    final VideoPreloadTask owner;
    final String fileKey;
    /**
     * One-element holders owned by VideoPreloadTask; each count is a decimal string that is
     * parsed, increased by 1 and stored back.
     */
    final ArrayList<String> mismatchCount;
    final ArrayList<Boolean> loadedFlag;
    final ArrayList<String> failureCount;

    VideoDownloadListener(VideoPreloadTask owner, String fileKey, ArrayList<String> mismatchCount, ArrayList<Boolean> loadedFlag, ArrayList<String> failureCount) {
        this.owner = owner;
        this.fileKey = fileKey;
        this.mismatchCount = mismatchCount;
        this.loadedFlag = loadedFlag;
        this.failureCount = failureCount;
    }

    @Override
    public void onSuccess(Object target) {
        StringBuilder sb = new StringBuilder();
        sb.append("下载完成：").append(fileKey);
        DeviceUtils.reserved();
        // target is the VideoItem the downloader was built with; the cast assumes that.
        VideoItem item = (VideoItem) target;
        if (item != null) {
            String videoFileName = item.getMd5().toLowerCase();
            // The same path the downloader wrote to, since VideoPreloadTask names the temp file
            // from the same lowercased md5.
            String tempPath = StorageUtils.getCacheDirectory(owner.service, "video_download") + videoFileName + ".mp4.temp";

            //下载的视频的MD5和广告参数中的MD5比较，如果不等，则删除临时文件
            File originalFile = new File(tempPath);
            String md5 = DeviceUtils.getFileMd5(originalFile);
            md5 = md5.toLowerCase();
            sb.delete(0, sb.length());
            sb.append("本地计算的MD5=").append(md5).append("   参数中的MD5=").append(videoFileName);
            DeviceUtils.reserved();
            md5 = DeviceUtils.getFileMd5(originalFile);
            md5 = md5.toLowerCase();
            // Both sides are lowercased, so the comparison ignores hex letter case.
            if (md5.equals(videoFileName)) {
                //本地计算的MD5和广告参数中的MD5相等才上报
                VideoApi.reportEvent(owner.service, AdConstants.EVENT_DOWNLOAD_DONE, owner.service.appId, item.getCampaignId(), item.getAdId(), owner.placementId, "", null);

                File newFile = new File(StorageUtils.getCacheDirectory(owner.service, "video_download") + videoFileName + ".mp4");
                // If the .mp4 file already exists, the temp file is left as it is and no loaded
                // state is sent from here.
                if (!newFile.exists()) {
                    //把该文件名改为.mp4
                    originalFile.renameTo(newFile);
                    //如果视频加载标志为false
                    if (!loadedFlag.get(0)) {
                        //视频已加载成功
                        DianViewAdManager.getInstance().getVideoAdInstance(owner.service, owner.placementId).notifyState("ad_state_loaded", 1, "", owner.autoPlay);
                        //视频加载标志设为true
                        loadedFlag.set(0, true);
                    }
                }
            } else {
                StorageUtils.deleteRecursively(tempPath);
                // The mismatch count is later compared with the ad total to choose error code 12.
                mismatchCount.set(0, String.valueOf(Integer.valueOf(mismatchCount.get(0)) + 1));
            }
        }
    }

    @Override
    public void onProgress(Object target, int progress) {
    }

    @Override
    public void onCancel(Object target) {
        VideoItem item = (VideoItem) target;
        if (item != null) {
            String videoFileName = item.getMd5().toLowerCase();
            String tempPath = StorageUtils.getCacheDirectory(owner.service, "video_download") + videoFileName + ".mp4.temp";
            // Cancellation deletes the partial file but increments no counter.
            StorageUtils.deleteRecursively(tempPath);
        }
    }

    @Override
    public void onFailure(Object target) {
        DeviceUtils.reserved();
        // Counted before the null check, so every failure is counted even without an item.
        failureCount.set(0, String.valueOf(Integer.valueOf(failureCount.get(0)) + 1));
        VideoItem item = (VideoItem) target;
        if (item != null) {
            String videoFileName = item.getMd5().toLowerCase();
            String tempPath = (StorageUtils.getCacheDirectory(owner.service, "video_download")) + videoFileName + ".mp4.temp";
            StorageUtils.deleteRecursively(tempPath);
        }
    }
}
