package com.fentenix.account.ui.login;

import android.app.Activity;

import com.fentenix.SdkContext;
import com.fentenix.ui.activity.LoginCallback;
import com.fentenix.ui.activity.LoginResult;

/**
 * Stand-in for the cashier's sign-in service: a started sign-in stays open and nobody is signed
 * in, until a test's own call to signIn completes it.
 */
public class LoginLauncher {
	private static Activity activity;
	private static LoginCallback callback;

	public static void startLogin(Activity container, String contentInfo, String ui, LoginCallback loginCallback) {
		activity = container;
		callback = loginCallback;
	}

	/** A test's own call: signs the account in and answers the open sign-in. */
	public static void signIn(String account) {
		SdkContext.getInstance().setAccount(account);
		if (callback != null) {
			callback.onLoginSuccess(activity, new LoginResult());
		}
		callback = null;
	}
}
