package com.zalbevo.video;

import java.util.ArrayList;
import java.util.List;

/** The interstitial list: status 1 is a list, any other an error named by getMessage. */
final class InterstitialResponse {
	int status;
	String message;
	String cacheNum;
	int requestInterval;
	final List<InterstitialAd> ads = new ArrayList<InterstitialAd>();

	int getStatus() {
		return status;
	}

	String getCacheNum() {
		return cacheNum;
	}

	int getRequestInterval() {
		return requestInterval;
	}

	List<InterstitialAd> getAds() {
		return ads;
	}

	String getMessage() {
		return message;
	}
}
