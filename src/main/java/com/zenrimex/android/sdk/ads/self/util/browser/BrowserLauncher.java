/*
 * Builds two UI pieces for an ad's target. confirmDownload asks whether to download off Wi-Fi and
 * passes the choice to a BrowserCallback. openInAppBrowser loads the target URL in a full-screen
 * dialog holding a WebView. openLandingPage is the same call with no dismiss listener. Both create
 * dialogs and views, so they must run on the main thread with a live activity.
 */
package com.zenrimex.android.sdk.ads.self.util.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.android.sdk.ads.self.entity.AdResponse;

/**
 * The download confirmation and the in-app browser of an ad's target.
 */
public class BrowserLauncher {
	public interface BrowserCallback {
		void onResult(boolean checkResult);
	}

	/** Asks whether to download over a network other than Wi-Fi. */
	public static void confirmDownload(Activity activity, final BrowserCallback callback) {
		// The dialog stays cancelable, so closing it with back or an outside tap calls neither
		// button, and the callback then never runs.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("当前不是Wi-Fi网络，确定下载吗？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onResult(true);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onResult(false);
					}
				}).show();
	}

	public static void openLandingPage(Activity activity, AdResponse response) {
		openInAppBrowser(activity, response, null);
	}

	/** A full-screen dialog whose WebView loads the ad's target URL. */
	public static void openInAppBrowser(Activity activity, AdResponse response,
			DialogInterface.OnDismissListener onDismiss) {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(response.getTargetUrl());
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(webView);
		// A null listener, as openLandingPage passes, means nothing runs on dismiss.
		dialog.setOnDismissListener(onDismiss);
		dialog.show();
	}
}
