package com.taldelor.api;

import android.content.Context;

/**
 * Entry of the voice SDK: keeps the application context, app key and mode it is initialised with.
 */
public class TaldelorAPI {
	private static final TaldelorAPI instance = new TaldelorAPI();

	private Context context;
	private String appKey;
	private int mode;

	public static TaldelorAPI getInstance() {
		return instance;
	}

	public boolean init(Context context, String appKey, int mode) {
		this.context = context;
		this.appKey = appKey;
		this.mode = mode;
		return true;
	}

	public String getAppKey() {
		return appKey;
	}
}
