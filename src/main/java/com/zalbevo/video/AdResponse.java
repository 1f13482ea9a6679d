package com.zalbevo.video;

import java.util.ArrayList;
import java.util.List;

/** The video list: type 1 is a list, any other an error named by getMessage. */
final class AdResponse {
	int type;
	String message;
	int maxCacheVideoNum;
	int canShowInterval;
	boolean allow4gPlay;
	boolean allow4gPreload;
	final List<VideoItem> ads = new ArrayList<VideoItem>();

	List<VideoItem> getAds() {
		return ads;
	}

	int getType() {
		return type;
	}

	/** The most videos to keep cached. */
	int getMaxCacheVideoNum() {
		return maxCacheVideoNum;
	}

	/** The interval between shows. */
	int getCanShowInterval() {
		return canShowInterval;
	}

	/** Playing over a mobile network is allowed. */
	boolean isAllow4gPlay() {
		return allow4gPlay;
	}

	/** Preloading over a mobile network is allowed. */
	boolean isAllow4gPreload() {
		return allow4gPreload;
	}

	String getMessage() {
		return message;
	}
}
