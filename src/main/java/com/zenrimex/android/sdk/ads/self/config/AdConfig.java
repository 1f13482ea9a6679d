package com.zenrimex.android.sdk.ads.self.config;

/**
 * Where the SDK sends its requests. One URL serves both the splash ad request and the event
 * reports; the default is a placeholder that the host app sets.
 */
public class AdConfig {
	public static String requestUrl = "http://ads.zenrimex.example/api";
	/** When set, download actions open the system browser instead. */
	public static boolean systemBrowser = false;

	public static class Urls {
		public static String getRequestUrl() {
			return requestUrl;
		}
	}

	public static boolean forceSystemBrowser() {
		return systemBrowser;
	}
}
