package com.fentenix;

import android.content.Context;

/**
 * Holds the application context and the signed-in account for one cashier session.
 */
public class SdkContext {
	private static SdkContext instance = new SdkContext();
	private Context context;
	private String account;

	public static SdkContext getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	/** null while nobody is signed in. */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void reset() {
		context = null;
		account = null;
	}
}
