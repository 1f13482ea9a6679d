package com.zalbevo.video;

/** One video ad of the list. */
final class VideoItem {
	private final String md5, videoUrl, url, reportId, reportExtra;
	private final boolean active;

	VideoItem(String md5, String videoUrl, String url, String reportId, String reportExtra, boolean active) {
		this.md5 = md5;
		this.videoUrl = videoUrl;
		this.url = url;
		this.reportId = reportId;
		this.reportExtra = reportExtra;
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
	String getReportId() {
		return reportId;
	}

	/** The ad id. */
	String getReportExtra() {
		return reportExtra;
	}

	boolean isActive() {
		return active;
	}
}
