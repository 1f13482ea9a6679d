package com.zalbevo.video;

/** One video ad of the list. */
final class VideoItem {
	private final String md5, videoUrl, url, campaignId, adId;
	private final boolean active;

	VideoItem(String md5, String videoUrl, String url, String campaignId, String adId, boolean active) {
		this.md5 = md5;
		this.videoUrl = videoUrl;
		this.url = url;
		this.campaignId = campaignId;
		this.adId = adId;
		this.active = active;
	}

	String getMd5() {
		return md5;
	}

	String getVideoUrl() {
		return videoUrl;
	}

	/** The app's download URL. */
	String getUrl() {
		return url;
	}

	/** The campaign id. */
	String getCampaignId() {
		return campaignId;
	}

	/** The ad id. */
	String getAdId() {
		return adId;
	}

	boolean isActive() {
		return active;
	}
}
