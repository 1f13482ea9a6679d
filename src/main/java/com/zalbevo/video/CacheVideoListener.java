package com.zalbevo.video;

import android.content.Context;
import android.content.Intent;

import java.util.List;

final class CacheVideoListener implements DianViewListener {
	final Context context;
	final String setup;
	final LoadCallback callback;
	final String placementId;
	final boolean justLoaded;

	CacheVideoListener(Context context, String setup, LoadCallback callback, String placementId, boolean justLoaded) {
		this.context = context;
		this.setup = setup;
		this.callback = callback;
		this.placementId = placementId;
		this.justLoaded = justLoaded;
	}

	@Override
	public void onComplete(Object result) {
		VideoCommon response = (VideoCommon) result;
		DeviceUtils.recordInstall(context, setup);

		if (410 == response.getCode()) {// track_id 已失效
			callback.onError(VideoApi.expiredMessage);
			return;
		}
		
		AdResponse vl = ResponseParser.parseAdResponse(response.getOrgResponse());

		if (vl.getType() == 1) {//缓存视频列表
			StorageUtils.setPreference(context, placementId + "_videolist", response.getOrgResponse());
			StorageUtils.setPreference(context, "max_cache_video_num", vl.getMaxCacheVideoNum()+"");
			StorageUtils.setPreference(context, placementId + "_last_request_time", System.currentTimeMillis()+"");
			StorageUtils.setPreference(context, placementId + "_canshow_timeinterval", vl.getCanShowInterval()+"");
			StorageUtils.setPreference(context, placementId + "_allow_4g_play", vl.isAllow4gPlay()?"1":"0");//是否允许4g环境下的播放
			StorageUtils.setPreference(context, placementId + "_allow_4g_preload", vl.isAllow4gPreload()?"1":"0");//是否允许4g环境下的预加载
			List<VideoItem> videos = vl.getAds();
			if (videos == null || videos.isEmpty()) {
				callback.onError("No Ads.");
				return;
			}
			
			Intent intent = new Intent(context.getPackageName() + ".action.cache.video");
			intent.putExtra("placementId", placementId);
			intent.putExtra("isJustLoaded", justLoaded);
			context.sendBroadcast(intent);
			
			callback.onSuccess();
		}else{
			callback.onError(vl.getMessage());
		}
		
		if (DeviceUtils.hasAds(vl)) {
			new Thread(new VideoApkDownloadTask(this, vl)).start();
		}

	}

	@Override
	public void onVideoError(Object result) {
		VideoCommon error = (VideoCommon) result;
		if (callback != null) {
			callback.onError(error.getMessage());
		}
	}

}
