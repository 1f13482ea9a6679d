package com.zalbevo.video;

/**
 * Server addresses (settable) and the names of the property files that mirror app_id/trace_id.
 */
public final class AdConstants {
	public static String TRACK_URL = "https://video.zalbevo.example/track";
	public static String CHECK_TRACK_URL = "https://video.zalbevo.example/check_track";
	public static String CAN_SHOW_URL = "https://video.zalbevo.example/canshow";
	public static String VIDEO_LIST_URL = "https://video.zalbevo.example/list";
	public static String CACHE_URL = "https://video.zalbevo.example/interstitial";
	public static String EVENT_DOWNLOAD_START = "https://video.zalbevo.example/event/download_start";
	public static String EVENT_DOWNLOAD_DONE = "https://video.zalbevo.example/event/download_done";

	static final String APP_ID_FILE_SUFFIX = "appid.properties";
	static final String TRACE_ID_FILE_SUFFIX = "traceid.properties";
}
