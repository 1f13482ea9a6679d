package com.zalbevo.video;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

final class VideoApi {
	private static int sequence = 0;

	static String expiredMessage = "track_id out of date";

	/**
	 * 请求 track_id
	 */
	static TrackResult requestTrack(Context context, String sence) {

		String params = DeviceUtils.buildRequestParams(context, "", sence);
		String packages = DeviceUtils.getInstalledAppList(context);

		if (!TextUtils.isEmpty(packages)) {
			params += "setup=" + packages + "&";
		}

		params += DeviceUtils.getSystemProperties();
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		VideoCommon result = RequestManager.getInstance().requestSync(AdConstants.TRACK_URL, DeviceUtils.getDeviceId(context), sence, DeviceUtils.getAppPackageName(context), en, "post");

		TrackResult r = new TrackResult();

		DeviceUtils.recordInstall(context, packages);
		try {
			JSONObject json = new JSONObject(result.getOrgResponse());
			r.status = json.getInt("status");
			r.msg = json.getString("msg");
			r.trackId = json.getString("track_id");
		} catch (Exception e) {
			r.status = 0;
			r.msg = e.getMessage();
		}

		return r;
	}

	/**
	 * 上报可播放次数
	 */
	static void reportCanShow(Context context, String packages, String trackId, int canshowCount) {
		String params = DeviceUtils.buildRequestParams(context, "", packages);
		params += "track_id=" + trackId + "&canshow_count=" + canshowCount;
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(AdConstants.CAN_SHOW_URL, DeviceUtils.getDeviceId(context), packages, DeviceUtils.getAppPackageName(context), en, "post", new EmptyListener());
	}
	
	/**
	* 请求插屏资源列表
	*/
	static void cacheResources(Context context, String packages, String placementId, String trackId, final LoadCallback callback) {
		String params = DeviceUtils.buildRequestParams(context, placementId, packages);
		params += "track_id=" + trackId;
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(AdConstants.CACHE_URL, DeviceUtils.getDeviceId(context), packages, DeviceUtils.getAppPackageName(context), en, "post", new InterstitialCacheListener(callback, context, placementId));
	}
	
	
	public static void reportInterstitialShow(Context context, String url, String packages, String placementId, String videoId, String channel) {
		String trackId = StorageUtils.getPreference(context, "interstitial_track_id", "");
		String params = DeviceUtils.buildRequestParams(context, channel, packages);
		params += "campaign_id=" + placementId + "&track_id=" + trackId + "&ad_id=" + videoId;
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(url, DeviceUtils.getDeviceId(context), packages, DeviceUtils.getAppPackageName(context), en, "post", new EmptyListener());
	}
	

	public static void loadAd(Context context, String url, String placementId, String scene, String videoId, String channel, String sence, final DianViewListener<VideoCommon> listener) {

		new StringBuilder("通知服务器：").append(url).append("  场景：").append(sence);

		DeviceUtils.reserved();
		String trackId = TrackPrefs.getTrackId(context);
		String params = DeviceUtils.buildRequestParams(context, channel, placementId);
		
		params += "campaign_id=" + scene + "&track_id=" + trackId + "&ad_id=" + videoId;

		if(!TextUtils.isEmpty(sence)){
			params += "&scene=" + sence;
		}
		
		String installedApp = DeviceUtils.getInstalledAppList(context);
		if(!TextUtils.isEmpty(installedApp)){
			params += "&setup=" + installedApp;
		}
		

		String encrypted = InsideMethod.encryptByAES(context, "" + System.currentTimeMillis(), params);

		RequestManager.getInstance().request(url, DeviceUtils.getDeviceId(context), placementId, DeviceUtils.getAppPackageName(context), encrypted, "post", new ClearSetupListener(context, installedApp, listener));

	}

	/**
	 * 拉取视频列表
	 */
	static void requestVideoList(Context context, String aid, String url, String videoId, String sence, final boolean justLoaded, final LoadCallback callback) {

		DeviceUtils.reserved();
		String params = DeviceUtils.buildRequestParams(context, url, aid);
		params += "track_id=" + videoId + "&scene=" + sence;

		String installedApp = DeviceUtils.getInstalledAppList(context);
		if(!TextUtils.isEmpty(installedApp)){
			params += "&setup=" + installedApp;
		}
		
		String en = InsideMethod.encryptByAES(context, "" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(AdConstants.VIDEO_LIST_URL, DeviceUtils.getDeviceId(context), aid, DeviceUtils.getAppPackageName(context), en, "post", new CacheVideoListener(context, installedApp, callback, url, justLoaded));

	}

	public static void execute(Runnable runnable) {
		RequestManager.getInstance().execute(runnable);
	}

	/*
	 * 通知服务器.
	 */
	public static void reportScene(String url, String aid, DianViewListener<VideoCommon> listener) {
		new StringBuilder("通知服务器：").append(url).append("   场景：").append(aid);
		DeviceUtils.reserved();
		RequestManager.getInstance().request(url, aid, new ForwardingListener(listener));
	}

	static void downloadFiles(List<String> files, String sence) {
		if (files == null || files.isEmpty()) {
			return;
		}

		Runnable task = new UrlPingTask(files, sence);
		RequestManager.getInstance().execute(task);
	}

	// 同步请求 track_id
	static TrackResult checkTrack(Context context, String aid) {
		TrackResult r = new TrackResult();
		try {
			String params = DeviceUtils.buildRequestParams(context, "", aid);
			String packa = DeviceUtils.getInstalledAppList(context);
			if (!TextUtils.isEmpty(packa)) {
				params += "setup=" + packa + "&";
			}

			params += DeviceUtils.getSystemProperties();
			String en = InsideMethod.encryptByAES(context,
					"" + System.currentTimeMillis(), params);
			VideoCommon result = RequestManager.getInstance().requestSync(
					AdConstants.CHECK_TRACK_URL, DeviceUtils.getDeviceId(context),
					aid, DeviceUtils.getAppPackageName(context), en, "post");
			
			DeviceUtils.recordInstall(context, packa);
			JSONObject json = new JSONObject(result.getOrgResponse());
			r.status = json.getInt("status");
			r.msg = json.getString("msg");
			r.trackId = json.getString("track_id");

		} catch (Exception e) {
			r.status = 0;
			r.msg = e.getMessage();
		}
		return r;
	}

}
