package com.zalbevo.video;

import java.util.ArrayList;
import java.util.List;

/** The video list: type 1 is a list, any other an error named by getName. */
final class AdResponse {
	int type;
	String name;
	int duration;
	int count;
	boolean valid;
	boolean loaded;
	final List<VideoItem> ads = new ArrayList<VideoItem>();

	List<VideoItem> getAds() {
		return ads;
	}

	int getType() {
		return type;
	}

	/** The most videos to keep cached. */
	int getDuration() {
		return duration;
	}

	/** The interval between shows. */
	int getCount() {
		return count;
	}

	/** Playing over a mobile network is allowed. */
	boolean isValid() {
		return valid;
	}

	/** Preloading over a mobile network is allowed. */
	boolean isLoaded() {
		return loaded;
	}

	String getName() {
		return name;
	}
}
