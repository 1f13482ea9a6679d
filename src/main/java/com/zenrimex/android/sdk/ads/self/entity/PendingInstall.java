/*
 * Holds one row of the pending-install table. DatabaseHelper.query builds it with the stored row
 * id. AdViewUtil.startDownload builds it with id 0 before insert, which ignores the id and lets
 * the table assign one. The fields map one-to-one onto the table's columns, for example changeUrl
 * to changeurl.
 */
package com.zenrimex.android.sdk.ads.self.entity;

/**
 * A downloaded app waiting to be installed (a row of the pending-install table).
 */
public class PendingInstall {
	/**
	 * The id is 0 for a row not yet stored; otherwise it is the table's autoincrement id.
	 */
	private final long id;
	private final String packageName, requestId, adId, initBackData, filePath, changeUrl, adActivateTrackerUrl;

	public PendingInstall(long id, String packageName, String requestId, String adId, String initBackData,
			String filePath, String changeUrl, String adActivateTrackerUrl) {
		this.id = id;
		this.packageName = packageName;
		this.requestId = requestId;
		this.adId = adId;
		this.initBackData = initBackData;
		this.filePath = filePath;
		this.changeUrl = changeUrl;
		this.adActivateTrackerUrl = adActivateTrackerUrl;
	}

	public long getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getAdId() {
		return adId;
	}

	public String getInitBackData() {
		return initBackData;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getChangeUrl() {
		return changeUrl;
	}

	public String getAdActivateTrackerUrl() {
		return adActivateTrackerUrl;
	}
}
