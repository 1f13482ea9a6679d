/*
 * Stores and reads strings in one private SharedPreferences file shared by the SDK. getString
 * returns null for a key that was never set.
 */
package com.zenrimex.android.sdk.ads.self.common.prefs;

import android.content.Context;

/**
 * The SDK's stored settings (app key and the like).
 */
public class AdPreferences {
	private static final String NAME = "zenrimex_ads";

	public static void putString(Context context, String key, String value) {
		// apply updates the in-memory copy at once and writes to disk later, so a getString right
		// after this already sees the value.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}
}
