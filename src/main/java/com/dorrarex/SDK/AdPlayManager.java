package com.dorrarex.SDK;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class AdPlayManager {

	private AtomicReference<AdItem> campaignRef = new AtomicReference<AdItem>();
	private long clickTime;
	private long requestTime;
	private String requestId;
	private String clickId;
	private Dorrarex owner;

	AdPlayManager(Dorrarex owner) {
		this.owner = owner;
	}


	public AdItem getCampaign() {
		return campaignRef.get();
	}

	public void setCampaign(AdItem campaign) {
		if (campaignRef != null) {
			campaignRef.set(campaign);
		}
	}

	/**
	 * 获取广告播放的请求ID
	 */
	public String getRequestId() {
		if (requestId == null) {//第一次调用，则初始化时间
			requestId = AdUtils.formatDate(new Date());
			requestTime = System.currentTimeMillis();
		}
		return requestId;
	}

	/**
	 * 广告开始播放时
	 */
	protected void playCampaign(AdItem campaign) {//广告开始播放时，相关数据初始化
		setCampaign(campaign);
		AdPreloadManager.getInstance().onAdPlayed(campaign);
		owner.getPreferences().putIfChanged("lastCampaignId", campaign.getCampaignID());

		// Clearing these makes the next getRequestId and getClickId calls make fresh ids and times.
		clickId = null;
		requestId = null;

		if (owner.isFullScreen()) {
			owner.playFullScreenVideo(null);
		} else {
			owner.playVideoAd((String) null);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("adid", campaign.getUniqueKey());
		ReportDispatcher.log("AdPlayManager", map, 5);

	}

	/**
	 * 获取广告播放请求时间毫秒
	 */
	public long getRequestTime() {
		// Returns 0 until getRequestId first runs. After playCampaign it keeps the old value
		// until getRequestId is called again.
		return requestTime;
	}

	public String getClickId() {
		if (clickId == null) {//第一次响应时，初始化时间
			clickId = AdUtils.formatDate(new Date());
			clickTime = System.currentTimeMillis();
		}
		return clickId;
	}

	/**
	 * 获取广告播放点击时间毫秒
	 */
	public long getClickTime() {
		// Returns 0 until getClickId first runs. After playCampaign it keeps the old value
		// until getClickId is called again.
		return clickTime;
	}
}
