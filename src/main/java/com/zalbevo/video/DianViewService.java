package com.zalbevo.video;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.Set;

/**
 * Started with the extras app_id and placement_id: gets a track id (kept for later starts), asks
 * for the video list, and preloads the list's videos when its cache broadcast comes.
 */
public class DianViewService extends Service {
	/** The app id. */
	String appId;

	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			VideoApi.execute(new VideoPreloadTask(DianViewService.this, intent.getStringExtra("placementId"),
					intent.getBooleanExtra("isJustLoaded", false)));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(getPackageName() + ".action.cache.video");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(cacheReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cacheReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(cacheReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appId = intent.getStringExtra("app_id");
		final String placementId = intent.getStringExtra("placement_id");
		StorageUtils.setPreference(this, "app_id", appId);
		VideoApi.execute(() -> {
			String trackId = TrackPrefs.getTrackId(this);
			loadVideoList(placementId, trackId.isEmpty() ? keepTrack(VideoApi.requestTrack(this, appId)) : trackId, true);
		});
		return START_NOT_STICKY;
	}

	private String keepTrack(TrackResult track) {
		StorageUtils.setPreference(this, "video_track_id", track.trackId);
		return track.trackId;
	}

	/** An expired track id is asked for again once. */
	private void loadVideoList(final String placementId, String trackId, final boolean askAgain) {
		VideoApi.requestVideoList(this, appId, placementId, trackId, "", false, new LoadCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(String message) {
				if (askAgain && VideoApi.expiredMessage.equals(message)) {
					loadVideoList(placementId, keepTrack(VideoApi.checkTrack(DianViewService.this, appId)), false);
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Whether any of the list's videos is cached. */
	static boolean hasCachedVideo(DianViewService service, AdResponse response) {
		String dir = StorageUtils.getCacheDirectory(service, "video_download");
		for (VideoItem item : response.getAds()) {
			if (StorageUtils.fileExists(dir + item.getMd5().toLowerCase() + ".mp4")) {
				return true;
			}
		}
		return false;
	}

	/** Deletes the cached videos whose names are not in keep. */
	static void clearOldVideos(DianViewService service, Set<String> keep) {
		File[] files = new File(StorageUtils.getCacheDirectory(service, "video_download")).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".mp4") && !keep.contains(files[i].getName())) {
				files[i].delete();
			}
		}
	}
}
