/*
 * Its whole screen is a single WebView built in code, with no layout resource; the title is set
 * before the page starts loading.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a web page: extras PARAM_URL and PARAM_TITLE. */
public class WebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("PARAM_TITLE"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("PARAM_URL"));
	}
}
