package com.dorrarex.SDK;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class AdPlayManager {

	private AtomicReference<AdItem> campaignRef = new AtomicReference<AdItem>();
	private long playMillis;
	private long startMillis;
	private String startTime;
	private String playTime;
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
	 * 获取广告播放开始时间
	 */
	public String getStartTime() {
		if (startTime == null) {//第一次调用，则初始化时间
			startTime = AdUtils.formatDate(new Date());
			startMillis = System.currentTimeMillis();
		}
		return startTime;
	}

	/**
	 * 广告开始播放时
	 */
	protected void playCampaign(AdItem campaign) {//广告开始播放时，相关数据初始化
		setCampaign(campaign);
		AdPreloadManager.getInstance().onAdPlayed(campaign);
		owner.getPreferences().putIfChanged("lastCampaignId", campaign.getCampaignID());

		// Clearing these makes the next getStartTime and getPlayTime calls record fresh times.
		playTime = null;
		startTime = null;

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
	 * 获取广告播放开始毫秒
	 */
	public long getStartMillis() {
		// Returns 0 until getStartTime first runs. After playCampaign it keeps the old value
		// until getStartTime is called again.
		return startMillis;
	}

	public String getPlayTime() {
		if (playTime == null) {//第一次响应时，初始化时间
			playTime = AdUtils.formatDate(new Date());
			playMillis = System.currentTimeMillis();
		}
		return playTime;
	}

	/**
	 * 获取广告播放时间毫秒
	 */
	public long getPlayMillis() {
		// Returns 0 until getPlayTime first runs. After playCampaign it keeps the old value
		// until getPlayTime is called again.
		return playMillis;
	}
}
