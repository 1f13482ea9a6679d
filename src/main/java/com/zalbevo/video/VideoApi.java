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
	static TrackResult requestTrack(Context context, String appId) {

		String params = DeviceUtils.buildRequestParams(context, "", appId);
		String packages = DeviceUtils.getInstalledAppList(context);

		if (!TextUtils.isEmpty(packages)) {
			params += "setup=" + packages + "&";
		}

		params += DeviceUtils.getSystemProperties();
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		VideoCommon result = RequestManager.getInstance().requestSync(AdConstants.TRACK_URL, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackageName(context), en, "post");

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
	static void reportCanShow(Context context, String appId, String trackId, int canshowCount) {
		String params = DeviceUtils.buildRequestParams(context, "", appId);
		params += "track_id=" + trackId + "&canshow_count=" + canshowCount;
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(AdConstants.CAN_SHOW_URL, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackageName(context), en, "post", new EmptyListener());
	}
	
	/**
	* 请求插屏资源列表
	*/
	static void cacheResources(Context context, String appId, String placementId, String trackId, final LoadCallback callback) {
		String params = DeviceUtils.buildRequestParams(context, placementId, appId);
		params += "track_id=" + trackId;
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(AdConstants.CACHE_URL, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackageName(context), en, "post", new InterstitialCacheListener(callback, context, placementId));
	}
	
	
	public static void reportInterstitialShow(Context context, String url, String appId, String campaignId, String adId, String placementId) {
		String trackId = StorageUtils.getPreference(context, "interstitial_track_id", "");
		String params = DeviceUtils.buildRequestParams(context, placementId, appId);
		params += "campaign_id=" + campaignId + "&track_id=" + trackId + "&ad_id=" + adId;
		String en = InsideMethod.encryptByAES(context,	"" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(url, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackageName(context), en, "post", new EmptyListener());
	}
	

	public static void reportEvent(Context context, String url, String appId, String campaignId, String adId, String placementId, String scene, final DianViewListener<VideoCommon> listener) {

		new StringBuilder("通知服务器：").append(url).append("  场景：").append(scene);

		DeviceUtils.reserved();
		String trackId = TrackPrefs.getTrackId(context);
		String params = DeviceUtils.buildRequestParams(context, placementId, appId);
		
		params += "campaign_id=" + campaignId + "&track_id=" + trackId + "&ad_id=" + adId;

		if(!TextUtils.isEmpty(scene)){
			params += "&scene=" + scene;
		}
		
		String installedApp = DeviceUtils.getInstalledAppList(context);
		if(!TextUtils.isEmpty(installedApp)){
			params += "&setup=" + installedApp;
		}
		

		String encrypted = InsideMethod.encryptByAES(context, "" + System.currentTimeMillis(), params);

		RequestManager.getInstance().request(url, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackageName(context), encrypted, "post", new ClearSetupListener(context, installedApp, listener));

	}

	/**
	 * 拉取视频列表
	 */
	static void requestVideoList(Context context, String appId, String placementId, String trackId, String scene, final boolean justLoaded, final LoadCallback callback) {

		DeviceUtils.reserved();
		String params = DeviceUtils.buildRequestParams(context, placementId, appId);
		params += "track_id=" + trackId + "&scene=" + scene;

		String installedApp = DeviceUtils.getInstalledAppList(context);
		if(!TextUtils.isEmpty(installedApp)){
			params += "&setup=" + installedApp;
		}
		
		String en = InsideMethod.encryptByAES(context, "" + System.currentTimeMillis(), params);
		RequestManager.getInstance().request(AdConstants.VIDEO_LIST_URL, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackageName(context), en, "post", new CacheVideoListener(context, installedApp, callback, placementId, justLoaded));

	}

	public static void execute(Runnable runnable) {
		RequestManager.getInstance().execute(runnable);
	}

	/*
	 * 通知服务器.
	 */
	public static void reportScene(String url, String scene, DianViewListener<VideoCommon> listener) {
		new StringBuilder("通知服务器：").append(url).append("   场景：").append(scene);
		DeviceUtils.reserved();
		RequestManager.getInstance().request(url, scene, new ForwardingListener(listener));
	}

	static void pingUrls(List<String> urls, String scene) {
		if (urls == null || urls.isEmpty()) {
			return;
		}

		Runnable task = new UrlPingTask(urls, scene);
		RequestManager.getInstance().execute(task);
	}

	// 同步请求 track_id
	static TrackResult checkTrack(Context context, String aid) {
		TrackResult r = new TrackResult();
		try {
			String params = DeviceUtils.buildRequestParams(context, "", aid);
			String packages = DeviceUtils.getInstalledAppList(context);
			if (!TextUtils.isEmpty(packages)) {
				params += "setup=" + packages + "&";
			}

			params += DeviceUtils.getSystemProperties();
			String en = InsideMethod.encryptByAES(context,
					"" + System.currentTimeMillis(), params);
			VideoCommon result = RequestManager.getInstance().requestSync(
					AdConstants.CHECK_TRACK_URL, DeviceUtils.getDeviceId(context),
					aid, DeviceUtils.getAppPackageName(context), en, "post");
			
			DeviceUtils.recordInstall(context, packages);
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
