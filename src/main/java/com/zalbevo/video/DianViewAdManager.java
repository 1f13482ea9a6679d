package com.zalbevo.video;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Holds one video ad per placement id; each keeps the last state it was told. */
public final class DianViewAdManager {
	private static final DianViewAdManager instance = new DianViewAdManager();
	private final Map<String, VideoAd> ads = new HashMap<String, VideoAd>();

	public static DianViewAdManager getInstance() {
		return instance;
	}

	public synchronized VideoAd getVideoAdInstance(Context context, String placementId) {
		VideoAd ad = ads.get(placementId);
		if (ad == null) {
			ad = new VideoAd();
			ads.put(placementId, ad);
		}
		return ad;
	}

	public static final class VideoAd {
		volatile String state;
		volatile int code;
		volatile String msg;
		volatile boolean autoPlay;

		void notifyState(String state, int code, String msg, boolean autoPlay) {
			this.code = code;
			this.msg = msg;
			this.autoPlay = autoPlay;
			this.state = state;
		}
	}
}
