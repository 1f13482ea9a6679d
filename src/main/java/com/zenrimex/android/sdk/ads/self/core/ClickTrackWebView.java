package com.zenrimex.android.sdk.ads.self.core;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that remembers where the last touch went down and where it came up (-999 before any).
 */
public class ClickTrackWebView extends WebView {
	private final float[] downPoint = { -999, -999 };
	private final float[] clickPoint = { -999, -999 };

	public ClickTrackWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint[0] = event.getX();
			downPoint[1] = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			clickPoint[0] = event.getX();
			clickPoint[1] = event.getY();
		}
		return super.onTouchEvent(event);
	}

	public float[] getClickPoint() {
		return clickPoint;
	}

	public float[] getDownPoint() {
		return downPoint;
	}
}
