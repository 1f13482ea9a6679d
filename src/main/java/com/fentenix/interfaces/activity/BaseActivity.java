package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Base of the cashier's pages: they register with ActivityManager while they live.
 */
public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().remove(this);
		super.onDestroy();
	}

	public void showToastAtCenter(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** Names the page and the content a call comes from, e.g. "OrderActivity#94". */
	protected String getContentInfo(int contentId) {
		return getClass().getSimpleName() + "#" + contentId;
	}
}
