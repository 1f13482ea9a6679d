package com.zalbevo.video;

final class InterstitialAd {
	String videoMd5, imageMd5, videoUrl, imageUrl;
}
