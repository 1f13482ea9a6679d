/*
 * Shows a full-screen splash ad. The constructor adds an overlay to the caller's container, builds
 * a JSON request on a background task, sends it, and loads the returned HTML into a WebView whose
 * tag holds the parsed AdResponse. SplashWebClient watches that load and, once progress reaches
 * 100, adds the WebView, countdown and skip views to the overlay, then counts down five seconds on
 * a worker thread before closing. Show, click and failure callbacks go to the listener and report
 * tracking events built from the tagged response. The destroyed flag stops late network results
 * and UI updates, and paused freezes the countdown.
 */
package com.zenrimex.android.sdk.ads.self.ads.s;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrimex.android.sdk.ads.self.config.AdConfig;
import com.zenrimex.android.sdk.ads.self.core.ClickTrackWebView;
import com.zenrimex.android.sdk.ads.self.core.AdViewUtil;
import com.zenrimex.android.sdk.ads.self.util.browser.BrowserLauncher;
import com.zenrimex.android.sdk.ads.self.common.AdLogger;
import com.zenrimex.android.sdk.ads.self.common.net.AdRequestCallback;
import com.zenrimex.android.sdk.ads.self.common.net.AdRequestBody;
import com.zenrimex.android.sdk.ads.self.common.prefs.AdPreferences;
import com.zenrimex.android.sdk.ads.self.entity.AdResponse;
import com.zenrimex.android.sdk.ads.self.entity.AdEventEntity;
import com.zenrimex.android.sdk.ads.self.entity.Failed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SplashAD implements View.OnClickListener {
	/**
	 * Set when the ad is shown; click events report their delay from this value.
	 */
	private long showTimeMillis;
    Activity activity;
    WebView webView;
    private ViewGroup container;
	private TextView skipView;
	TextView countdownView;// 倒计时
	/**
	 * Taken in the constructor; the show event reports showTimeMillis minus this as the
	 * load-to-show delay.
	 */
	private long loadStartTime;
    private SplashADListener listener;
    /**
     * Set by destory; the network callback and every runnable posted to the handler check it, so
     * nothing more runs on a closed ad.
     */
    boolean destroyed;
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper; the
     * countdown thread and the load checks post UI work through it.
     */
    Handler handler;
    String adLocationId;
	/**
	 * True while the overlay lacks window focus or the in-app browser is open; the countdown holds
	 * its current second while it is set.
	 */
	boolean paused;
	/**
	 * Full-screen child of the caller's container that hosts the WebView and the two labels once
	 * the page has loaded.
	 */
	private FrameLayout overlayLayout;
 
    /**
     * Throws RuntimeException on a null activity, container or listener; fetchDelay and sdkType
     * are not read here. The appkey is stored in preferences so the background task and event
     * reports can read it back.
     */
    public SplashAD(Activity activity, String appkey, ViewGroup container, final int fetchDelay, final int sdkType, final SplashADListener adListener)
    {
        if (activity == null) {
            throw new RuntimeException("The param \"activity\" should not be null!!");
        }

        if (container == null) {
            throw new RuntimeException("The param \"container\" should not be null!!");
        }
        
        if (adListener == null) {
            throw new RuntimeException("The param \"listener\" should not be null!!");
        }
        adLocationId = "";
        this.activity = activity;
        this.listener = adListener;
        this.container = container;
        this.destroyed = false;
		this.paused = false;
		handler = new Handler();//发送消息给主线程
        AdPreferences.putString(activity, "appkey", appkey);
        
        loadStartTime = System.currentTimeMillis();
        
		// Overriding focus changes lets the countdown stop while another window, such as a dialog,
		// covers the splash.
		overlayLayout = new FrameLayout(this.activity) {

			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus) {// 获得焦点
					paused = false;
				} else {
					paused = true;
				}
			}
		};
		// 全屏广告容器
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The overlay is attached at once but stays empty until the page finishes loading, so
		// nothing is visible before then.
		this.container.addView(overlayLayout, lp);

		// ClickTrackWebView records the down and click points that onSplashClick reads, and the
		// cast there depends on this type.
		WebView adWebView = new ClickTrackWebView(this.activity);

		WebSettings settings = adWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// No cache mode, so resources the ad HTML refers to are fetched from the network each
		// time.
		settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		adWebView.setHorizontalScrollbarOverlay(false);
		adWebView.setHorizontalScrollBarEnabled(false);
		webView = adWebView;

		SplashWebClient webViewClient = new SplashWebClient();
		webView.setWebViewClient(webViewClient);

		FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewParams);

		// 倒计时View在右上角，跳过View在右下角
		countdownView = new TextView(this.activity);
		countdownView.setTextSize(16);
		countdownView.setBackgroundColor(0x88888888);
		countdownView.setTextColor(Color.WHITE);
		countdownView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(AdViewUtil.dpToPx(this.activity, 60), AdViewUtil.dpToPx(this.activity, 35));
		countdownParams.gravity = Gravity.RIGHT | Gravity.TOP;
		countdownParams.rightMargin = 10;
		countdownParams.topMargin = 10;
		countdownView.setLayoutParams(countdownParams);
		countdownView.setClickable(true);
		// Starts at 0 and is overwritten each second by the countdown thread.
		countdownView.setText("0");

		skipView = new TextView(this.activity);
		skipView.setTextSize(16);
		skipView.setBackgroundColor(0x88888888);
		skipView.setTextColor(Color.WHITE);
		skipView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(AdViewUtil.dpToPx(this.activity, 60), AdViewUtil.dpToPx(this.activity, 35));
		skipParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		skipParams.rightMargin = 10;
		skipParams.bottomMargin = 10;
		skipView.setLayoutParams(skipParams);
		skipView.setClickable(true);
		skipView.setText("跳过");
		// Only the skip label closes the ad; the countdown label is clickable without a listener,
		// so it just absorbs taps.
		skipView.setOnClickListener(this);

        if (this.activity == null)
        {
            // 参数有问题
            onSplashFailed(Failed.FAILED_REQUEST_PARAMS_ERROR);
        }
        else
        {
			// Built on the main thread; the background task only fills its body, and send is
			// called later from onPostExecute on the main thread.
			final AdRequestBody adRequest = new AdRequestBody(AdConfig.Urls.getRequestUrl(), this.activity);
            
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params)
                {
                    Boolean result = true;
                    try
                    {
                        // Device and app info are gathered off the main thread; any exception here
                        // becomes FAILED_REQUEST_PARAMS_ERROR in onPostExecute.
                        JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", "0");
						jsonObject.put("adLocationID", adLocationId);
						jsonObject.put("sdkVersion", "android2.0.7");
						jsonObject.put("initBackData", new JSONObject());
						jsonObject.put("device", AdViewUtil.buildDeviceInfo(SplashAD.this.activity, Boolean.valueOf(false)));
						jsonObject.put("app", AdViewUtil.buildAppInfo(SplashAD.this.activity, AdPreferences.getString(SplashAD.this.activity, "appkey")));
						jsonObject.put("imp", AdViewUtil.buildImpInfo());
						jsonObject.put("is_tail", 0);
						jsonObject.put("test", 0);

						adRequest.setRequestBody(jsonObject);
                    }
                    catch (Exception e)
                    {
                        AdLogger.error("SplashAD", "", e);
                        result = false;
                    }
                    
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result)
                {
                    if (!result) {
						onSplashFailed(Failed.FAILED_REQUEST_PARAMS_ERROR);
						AdLogger.warn("SplashAD", "参数获取错误");
                    } else {
                        AdRequestCallback callback = new AdRequestCallback() 
                        {
                            @Override
                            public void onResult(String content, String fail)
                            {
                                    // A result arriving after close or destory is dropped, so no
                                    // callback fires on a finished ad.
                                    if (!destroyed)
                                    {
                                        // Null content is treated as a timeout.
                                        if (content == null)
                                        {
                                            onSplashFailed(Failed.FAILED_REQUEST_OUTTIME);
                                        }
                                        else 
                                        {
	                                    	try {
	                                    		JSONObject jsonObject = new JSONObject(content);
	                                    		
	                                    		String code = jsonObject.getString("code");
	                                    		// It is a fill only when code is exactly "0" and
	                                    		// seatbid is present and not null; for example code
	                                    		// "1" or a missing seatbid both give
	                                    		// FAILED_REQUEST_NO_FILL. getString throws if code
	                                    		// is absent, which ends in the JSONException branch.
	                                    		if (code == null || "null".equals(code) || !"0".equals(code) || jsonObject.isNull("seatbid")) {
													onSplashFailed(Failed.FAILED_REQUEST_NO_FILL);
													AdLogger.warn("SplashAD", "开屏 无广告");
													String message = jsonObject.optString("message", null);
	                                    			if (message != null) {
														AdLogger.warn("SplashAD","response message : " +  message);
	                                    			}
	                                    		} else {
													AdResponse response = AdViewUtil.parseResponse(SplashAD.this.activity, jsonObject);
	                                    			if (response == null) {
														onSplashFailed(Failed.FAILED_SHOW_UNPARSING);
														AdLogger.warn("SplashAD", "插屏 广告返回解析失败！");
													} else {
														// The response is stored as the WebView's tag before
														// loading; every later report and
														// shouldOverrideUrlLoading read it back from there.
														webView.setTag(response);
														webView.loadDataWithBaseURL(null, response.getHtml(), "text/html", "UTF-8", null);
													}
	                                    		}
	                                    	} catch (JSONException e) {
												// Malformed JSON is reported with the same failure
												// as a timeout.
												onSplashFailed(Failed.FAILED_REQUEST_OUTTIME);
												AdLogger.error("SplashAD", "开屏请求失败", e);
	                                    	}
                                        }
                                    }
                            }

							
                        };

						adRequest.send(callback);
                        super.onPostExecute(result);
                    }
                }

            };

            task.execute();
        }

    }

	/**
	 * Tracks one page load: onPageStarted arms a 3-second timeout and onPageFinished polls
	 * progress until 100; the loaded and timedOut flags decide which of the two takes effect.
	 */
	@SuppressWarnings("deprecation")
	final class SplashWebClient extends WebViewClient
	{
		SplashAD splashAd;
		private boolean loaded;
		private boolean timedOut;//是否超时无响应

		private SplashWebClient() {
			super();
			splashAd = SplashAD.this;
		}

		/**
		 * Runs 3 seconds after onPageStarted; if the ad has not been shown by then, loading stops,
		 * timedOut blocks later finish callbacks, and the failure is reported.
		 */
		public final void onLoadTimeout(WebView view) {
			if (!loaded) {
				timedOut = true;
				view.stopLoading();
				splashAd.onSplashFailed(Failed.FAILED_SHOW_OUTTIME);
			}
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only logs; a load that never completes is reported through the timeout.
			AdLogger.debug("SplashAD", "errorCode=" + errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * 开屏页面加载完成
		 */
		@Override
		public final void onPageFinished(WebView view, final String url) {
			// Once timed out, later finish callbacks and queued re-checks stop here.
			if (timedOut) {
				return;
			}

			int progress = view.getProgress();
			AdLogger.debug("SplashAD", "开屏进度=" + progress + "%");
			// onPageFinished can fire before progress reaches 100, so below that it re-checks
			// itself each second until full progress or the timeout; loaded makes the add-and-show
			// step run at most once.
			if (progress >= 100 && !loaded) {
				loaded = true;
				// Views are added only now and in this order, so the countdown and skip labels sit
				// above the WebView.
				splashAd.overlayLayout.addView(splashAd.webView);
				splashAd.overlayLayout.addView(splashAd.countdownView);
				splashAd.overlayLayout.addView(splashAd.skipView);
				splashAd.onSplashShow();

				// 开屏倒计时结束后关闭
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Counts from 5. When not paused, i drops before it is posted, so the
						// label shows 4, 3, 2, 1, 0 over five one-second sleeps and then the ad
						// closes. While paused, i stays put and the same value is reposted each
						// second.
						int secondsToCount = 5;
						if (0 > 0) {
							secondsToCount = 0;
						}

						for (int i = secondsToCount; i > 0;) {
							int seconds;
							if (splashAd.paused) {
								seconds = i;
							} else {
								seconds = --i;
								AdLogger.debug("SplashAD", "开屏倒计时" + i);
							}
							// UI updates go through the main-thread handler and are skipped once
							// destroyed is set.
							splashAd.handler.post(new Runnable() {
								@Override
								public void run() {
									if (!splashAd.destroyed) {
										splashAd.countdownView.setText(String.valueOf(seconds));
									}
								}
							});
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Posted after the loop, so close runs on the main thread and only if the
						// ad was not already closed, for example by the skip label.
						splashAd.handler.post(new Runnable() {
							@Override
							public void run() {
								if (!splashAd.destroyed) {
									if (splashAd.activity != null) {
										splashAd.close();
									}
								}
							}
						});
					}
				}).start();

			} else {
				// Re-enters this method after one second; each pass shows the ad, stops on
				// timedOut, or schedules another pass.
				splashAd.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AdLogger.debug("SplashAD", "过1秒后再次检测进度");
						onPageFinished(view, url);
					}
				}, 1000);
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reset for each load so a new page gets a fresh 3-second window; the posted check is
			// not cancelled, and once loaded is set it does nothing.
			loaded = false;
			timedOut = false;
			splashAd.handler.postDelayed(new Runnable() {
				public void run() {
					onLoadTimeout(view);
				}
			}, 3000);
			super.onPageStarted(view, url, favicon);
		}

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reads the AdResponse that the request callback stored as the tag.
            final AdResponse response = (AdResponse) view.getTag();
			// With redirect rule 0, any navigation counts as a click and its URL becomes the
			// target. Otherwise only URLs containing the clickFlag marker count, and other
			// navigations are blocked by returning true with no click reported.
			if (response.getRedirectRule() == 0) {
				AdLogger.debug("SplashAD", "服务器无法处理，跳转地址为：" + url);
				response.setTargetUrl(url);
			} else {
				if (!url.contains("clickFlag=zplay")) {
					return true;
				}
				AdLogger.debug("SplashAD", "检测到跳转 url=" + url);
			}

            splashAd.onSplashClick();
            
			int redirectType = response.getActionType();
			// When the config forces the system browser, download actions (type 1) take the system
			// browser branch instead.
			if (AdConfig.forceSystemBrowser() && redirectType == 1) {
				redirectType = 3;
			}

			switch (redirectType) {
			case 1:
				// On Wi-Fi the download starts at once; otherwise the user is asked to confirm,
				// and a refusal opens the landing page instead.
				if (AdRequestBody.isWifiConnected(splashAd.activity)) {
					AdLogger.debug("SplashAD", "点击下载");
					AdViewUtil.startDownload(splashAd.activity, response, false);
				} else {
					BrowserLauncher.confirmDownload(splashAd.activity, new BrowserLauncher.BrowserCallback() {
						@Override
						public void onResult(boolean checkResult) {
							if (checkResult) {
								AdLogger.debug("SplashAD", "点击下载");
								AdViewUtil.startDownload(splashAd.activity, response, false);
							} else {
								BrowserLauncher.openLandingPage(splashAd.activity, response);
							}
						}
					});
				}
				break;
			case 2:
				AdLogger.debug("SplashAD", "点击打开网页");
				// Pausing holds the countdown while the in-app browser is open, and its dismiss
				// listener resumes it.
				splashAd.paused = true;
				BrowserLauncher.openInAppBrowser(splashAd.activity, response, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						splashAd.paused = false;
					}
				});
				break;
			case 3:
				AdLogger.debug("SplashAD", "点击打开系统浏览器");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getTargetUrl()));

				// If the view intent cannot be started, the in-app browser opens instead, without
				// pausing the countdown.
				try {
					splashAd.activity.startActivity(intent);
				} catch (Exception e) {
					AdLogger.debug("SplashAD", "无法调用系统浏览器，改用内置浏览器");
					BrowserLauncher.openInAppBrowser(splashAd.activity, response, null);
				}
				break;
			default:
				break;
			}
			// Returning true keeps the splash WebView on its own page; the target opens through
			// the chosen action instead.
			return true;
		}

	}
    
	/**
	 * Tells the listener first, then reports only failures whose code is 100 or less. Codes 0 and
	 * 1 build a show-style event from the tagged response and send it to its show URLs. Other
	 * codes send a generic event, with blanks when no response is tagged. Errors while reporting
	 * are caught and logged.
	 */
	public void onSplashFailed(Failed e) {
		if (listener != null) {
			listener.onSplashFailed(e.getMsg());
		}
		if (e.getCode() <= 100) {
			try {
				if (e.getCode() == 0 || e.getCode() == 1) {
					AdResponse response = (AdResponse) webView.getTag();
					String appKey = AdPreferences.getString(activity, "appkey");
					String uuid = AdPreferences.getString(activity, "uuid");
					String adId = response.getAdId();
					String adName = response.getAdName();
					String initBackData = AdPreferences.getString(activity, "initBackData");
					String adContent = response.getAdContent();
					String sn = response.getSn();
					String systemSize = response.getSystemSize();
					AdEventEntity eventEntity = new AdEventEntity(appKey, uuid, adId, adName, 0, 1, 9999, 1, adContent, sn, systemSize, null, 0, 0, 1, e.getCode());
					AdViewUtil.reportTrackingEvent(activity, response.getShowUrls(), response.getTrackingParams(), eventEntity);
				} else {
					AdResponse response = null;
					if (webView != null) {
						Object object = this.webView.getTag();
						if (object != null) {
							response = (AdResponse) object;
						}
					}
					String appKey = AdPreferences.getString(activity, "appkey");
					String uuid = AdPreferences.getString(activity, "uuid");
					String adId = response == null ? "" : response.getAdId();
					String adName = response == null ? "" : response.getAdName();
					String initBackData = AdPreferences.getString(activity, "initBackData");
					// With no tagged response, a fixed adContent JSON with adType 6 and blank
					// fields is sent.
					String adContent = response == null ? "{\"adPrice\":\"\",\"adChannel\":\"\",\"sspId\":\"\",\"adType\":\"6\",\"adLocationID\":\"\"}" : response.getAdContent();
					String sn = response == null ? "" : response.getSn();
					String systemSize = response == null ? "" : response.getSystemSize();
					AdEventEntity eventEntity = new AdEventEntity(appKey, uuid, adId, adName, 9, 1, 9999, 1, adContent, sn, systemSize, null, 0, 0, 1, e.getCode());
					AdViewUtil.reportEvent(activity, eventEntity);
				}
			} catch (Exception ex) {
				AdLogger.error("SplashAD", "onSplashFailed report error", ex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the skip label is wired to this listener.
		if (v == skipView) {
			close();
		}
	}

	/**
	 * Notifies the listener, then sets destroyed, so pending countdown updates, the timed close
	 * and late network results are ignored.
	 */
	final void close() {
		onSplashClose();
		destory();
	}
    
    /**
     * Only sets the flag; the overlay and WebView stay attached to the container.
     */
    public void destory()
    {
        this.destroyed = true;
    }

	/**
	 * Records the show time used by click reports and sends a show event to the response's show
	 * URLs, with the load-to-show delay as showTimeMillis minus loadStartTime; for example 1200 ms
	 * if the page showed 1.2 s after construction.
	 */
	public void onSplashShow() {
		if (listener != null) {
			listener.onSplashShow();
		}
		showTimeMillis = System.currentTimeMillis();
        try
        {
            AdResponse response = (AdResponse)webView.getTag();

            String appKey = AdPreferences.getString(activity, "appkey");
            String uuid = AdPreferences.getString(activity, "uuid");
            String adId = response.getAdId();
            String adName = response.getAdName();
            String initBackData = AdPreferences.getString(activity, "initBackData");
			String adContent = response.getAdContent();
			String sn = response.getSn();
			String systemSize = response.getSystemSize();
            AdEventEntity eventEntity = new AdEventEntity(appKey, uuid, adId, adName, 0, 1, 9999, 1, adContent, sn, systemSize, null, 0, showTimeMillis - loadStartTime, 0, 0);
            AdViewUtil.reportTrackingEvent(activity, response.getShowUrls(), response.getTrackingParams(), eventEntity);

        }
        catch (Exception e)
        {
            AdLogger.error("SplashAD", "onSplashShow report error", e);
        }
    }

	/**
	 * Sends a click event to the response's click URLs with the WebView's layout size, the click
	 * and down points from ClickTrackWebView, and the time since show. The layout width and height
	 * are MATCH_PARENT, so both report -1 rather than pixel sizes.
	 */
	public void onSplashClick() {
		if (listener != null) {
			listener.onSplashClick();
		}
		long clickTimeMills = System.currentTimeMillis();
		try {
			AdResponse response = (AdResponse) webView.getTag();

			ClickTrackWebView cwv = (ClickTrackWebView) webView;
			float[] clickXY = cwv.getClickPoint();
			ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

			Map<String, String> clickPos = new HashMap<String, String>();
			clickPos.put("showAreaWidth", String.valueOf(layoutParams.width));
			clickPos.put("showAreaHeight", String.valueOf(layoutParams.height));
			clickPos.put("clickX", String.valueOf(clickXY[0]));
			clickPos.put("clickY", String.valueOf(clickXY[1]));

			float[] downXY = cwv.getDownPoint();
			clickPos.put("downX", String.valueOf(downXY[0]));
			clickPos.put("downY", String.valueOf(downXY[1]));

			String appKey = AdPreferences.getString(activity, "appkey");
			String uuid = AdPreferences.getString(activity, "uuid");
			String adId = response.getAdId();
			String adName = response.getAdName();
			String initBackData = AdPreferences.getString(activity, "initBackData");
			String adContent = response.getAdContent();
			String sn = response.getSn();
			String systemSize = response.getSystemSize();
			AdEventEntity eventEntity = new AdEventEntity(appKey, uuid, adId, adName, 1, 1, 9999, 1, adContent, sn, systemSize, clickPos, clickTimeMills - showTimeMillis, 0, 0, 0);

			AdViewUtil.reportTrackingEvent(activity, response.getClickUrls(), response.getTrackingParams(), eventEntity);
		} catch (Exception e) {
			AdLogger.error("SplashAD", "onSplashClick report error", e);
		}

	}

	/**
	 * Only forwards to the listener; close pairs it with destory.
	 */
	public void onSplashClose() {
		if (listener != null) {
			listener.onSplashClose();
		}
	}
}
