/*
 * Holds the fields of one ad event report. All fields are final, and the class has only getters.
 * It is Serializable so that AdViewUtil can put it in an Intent extra for ADEventReport. Any
 * clickArea map passed in must itself be serializable, or putting the entity into the Intent
 * fails. toString shows only part of the fields for logs.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * One event (show 0, click 1, activation 5, failure 9) as handed to ADEventReport.
 */
public class AdEventEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private final String appKey, uuid, requestId, adId;
	private final int type, screenStatus, dispTime, dispStatus;
	private final String initBackData, requestBackData, extData;
	/**
	 * The caller's map is kept as given, not copied, so later changes to that map show up in this
	 * entity.
	 */
	private final Map<String, String> clickArea;
	private final long clickPeriod, showPeriod;
	/**
	 * The result and the reason are plain ints. The class doc lists the event type codes, and the
	 * reason codes match Failed.getCode values where used.
	 */
	private final int result, resultReason;

	public AdEventEntity(String appKey, String uuid, String requestId, String adId, int type, int screenStatus,
			int dispTime, int dispStatus, String initBackData, String requestBackData, String extData,
			Map<String, String> clickArea, long clickPeriod, long showPeriod, int result, int resultReason) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.type = type;
		this.screenStatus = screenStatus;
		this.dispTime = dispTime;
		this.dispStatus = dispStatus;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
		this.extData = extData;
		this.clickArea = clickArea;
		this.clickPeriod = clickPeriod;
		this.showPeriod = showPeriod;
		this.result = result;
		this.resultReason = resultReason;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUuid() {
		return uuid;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getAdId() {
		return adId;
	}

	public int getType() {
		return type;
	}

	public int getScreenStatus() {
		return screenStatus;
	}

	public int getDispTime() {
		return dispTime;
	}

	public int getDispStatus() {
		return dispStatus;
	}

	public String getInitBackData() {
		return initBackData;
	}

	public String getRequestBackData() {
		return requestBackData;
	}

	public Map<String, String> getClickArea() {
		return clickArea;
	}

	public long getClickPeriod() {
		return clickPeriod;
	}

	public long getShowPeriod() {
		return showPeriod;
	}

	public int getResult() {
		return result;
	}

	public int getResultReason() {
		return resultReason;
	}

	@Override
	public String toString() {
		// uuid, screenStatus, dispTime, dispStatus, the back data and both periods are left out of
		// this text.
		return "AdEventEntity{appKey=" + appKey + ", requestId=" + requestId + ", adId=" + adId + ", type=" + type
				+ ", extData=" + extData + ", clickArea=" + clickArea + ", result=" + result + ", resultReason="
				+ resultReason + "}";
	}
}
