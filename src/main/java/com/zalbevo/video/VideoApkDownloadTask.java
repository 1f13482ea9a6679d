package com.zalbevo.video;

final class VideoApkDownloadTask implements Runnable {
	final CacheVideoListener owner;
	final AdResponse videoList;

	VideoApkDownloadTask(CacheVideoListener owner, AdResponse videoList) {
		this.owner = owner;
		this.videoList = videoList;

	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < videoList.getAds().size(); i++) {
				String fileName = videoList.getAds().get(i).getUrl().substring(videoList.getAds().get(i).getUrl().lastIndexOf("/") + 1);
				String storePath = StorageUtils.getCacheDirectory(owner.context, "video_apk_download");
				HttpDownloader.download(videoList.getAds().get(i).getUrl(), storePath, fileName);
			}
		} catch (Exception e) {

		}

	}
}
