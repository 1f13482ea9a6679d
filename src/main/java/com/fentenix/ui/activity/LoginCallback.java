/*
 * Callback told of a successful login, with the activity and the result.
 */
package com.fentenix.ui.activity;

import android.app.Activity;

public interface LoginCallback {
	void onLoginSuccess(Activity activity, LoginResult loginResult);
}
