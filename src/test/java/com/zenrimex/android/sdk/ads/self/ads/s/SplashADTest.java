/*
 * Robolectric tests of SplashAD running against a StandInServer with the ZenrimexRoutes handlers.
 * The splash requests an ad and loads its markup into a WebView. It shows an overlay with a
 * countdown and a skip label, tells a listener about show, click, close and failure, and reports
 * events by starting the ADEventReport service. heard records the listener calls, and reports()
 * drains the started-service intents. Most tests reach the shown state through shown(), then call
 * the WebViewClient directly and idle the main looper.
 */
package com.zenrimex.android.sdk.ads.self.ads.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrimex.android.sdk.ads.self.common.db.DatabaseHelper;
import com.zenrimex.android.sdk.ads.self.config.AdConfig;
import com.zenrimex.android.sdk.ads.self.core.AdViewUtil;
import com.zenrimex.android.sdk.ads.self.entity.AdEventEntity;
import com.zenrimex.android.sdk.ads.self.entity.Failed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.ZenrimexRoutes;

@RunWith(RobolectricTestRunner.class)
public class SplashADTest {
	/**
	 * Listener calls in the order they arrived, compared whole by each test.
	 */
	private final List<String> heard = new ArrayList<>();
	private final SplashADListener listener = new SplashADListener() {
		public void onSplashClick() { heard.add("click"); }
		public void onSplashClose() { heard.add("close"); }
		public void onSplashFailed(String errorMessage) { heard.add("failed " + errorMessage); }
		public void onSplashShow() { heard.add("show"); }
	};
	private StandInServer server;
	private Activity activity;
	private FrameLayout container;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ZenrimexRoutes.install(server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
	}

	@After
	public void tearDown() {
		server.stop();
		// systemBrowser is static, so it is reset here to keep one test's change from reaching the
		// next.
		AdConfig.systemBrowser = false;
	}

	/**
	 * Like a plain poll, but it idles the main looper after each 20 ms sleep so posted UI work
	 * runs. It fails after 10 seconds.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The events the splash handed to ADEventReport: "type [@downX,clickY] urls..." each. */
	private List<String> reports() {
		List<String> found = new ArrayList<>();
		// Each call drains the queue of started services, so a later call sees only reports made
		// since the last one. The loop stops when no started service is left.
		for (Intent i; (i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			AdEventEntity e = (AdEventEntity) i.getSerializableExtra("entity");
			String[] urls = i.getStringArrayExtra("urls");
			// Only downX and clickY are shown. An entity with no click area adds no "@" part.
			String at = e.getClickArea() == null ? "" : " @" + e.getClickArea().get("downX") + "," + e.getClickArea().get("clickY");
			found.add(e.getType() + at + (urls == null ? "" : " " + String.join(" ", urls)));
		}
		return found;
	}

	/** A splash whose ad has arrived and whose page has finished at 100 percent. */
	private SplashAD shown() throws Exception {
		SplashAD splash = new SplashAD(activity, "key1", container, 0, 0, listener);
		// The WebView's tag is set once the ad response has arrived, and the test waits for that
		// before looking at the loaded data.
		until(() -> splash.webView.getTag() != null);
		assertTrue(shadowOf(splash.webView).getLastLoadDataWithBaseURL().data.contains("clickFlag=zplay"));
		// This WebView reports progress 100, which the splash takes as a fully loaded page.
		// aPageNotDoneInThreeSecondsFails passes the real WebView instead and gets a timeout.
		client(splash).onPageFinished(new WebView(activity) {
			@Override
			public int getProgress() {
				return 100;
			}
		}, null);
		return splash;
	}

	private WebViewClient client(SplashAD splash) {
		return shadowOf(splash.webView).getWebViewClient();
	}

	@Test
	public void requestsShowsAndClosesWhenTheCountdownEnds() throws Exception {
		SplashAD splash = shown();
		// The first /zenrimex/api request body carries the app key in app.appKey.
		JSONObject request = new JSONObject(server.requests("/zenrimex/api").get(0).text());
		assertEquals("key1", request.getJSONObject("app").getString("appKey"));
		// The overlay is the container's first child. It holds the WebView at index 0 and the skip
		// label at index 2.
		FrameLayout overlay = (FrameLayout) container.getChildAt(0);
		assertEquals(splash.webView, overlay.getChildAt(0));
		assertEquals("跳过", ((TextView) overlay.getChildAt(2)).getText().toString());
		assertEquals(List.of("show"), heard);
		String track = server.base() + "/zenrimex/track/";
		// Two show reports are made, one without URLs and one with the tracking URL. The URL's
		// width macro is still unfilled here, because ADEventReport fills it.
		assertEquals(List.of("0", "0 " + track + "show?ad=ad-key1&w=YUMI_ADSERVICE_SHOW_AREA_WIDTH"), reports());
		// The countdown runs down to "0" and then closes the splash. Show and close are the only
		// calls heard.
		until(() -> heard.contains("close"));
		assertEquals("0", splash.countdownView.getText().toString());
		assertEquals(List.of("show", "close"), heard);
	}

	@Test
	public void skipCloses() throws Exception {
		SplashAD splash = shown();
		FrameLayout overlay = (FrameLayout) container.getChildAt(0);
		overlay.getChildAt(2).performClick();
		assertEquals(List.of("show", "close"), heard);
		// Clicking the skip label closes the splash at once and marks it destroyed.
		assertTrue(splash.destroyed);
	}

	@Test
	public void clickOffWifiAsksThenDownloadsAndIsReported() throws Exception {
		SplashAD splash = shown();
		// Drains the show reports so the next comparison sees only click reports.
		reports();
		// Down at (10, 20) and up at (11, 21). The click report shows downX 10.0 and clickY 21.0,
		// taken from the up event.
		splash.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		splash.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 11, 21, 0));
		// A URL carrying clickFlag=zplay counts as a click. The client returns true and the
		// listener hears "click".
		assertTrue(client(splash).shouldOverrideUrlLoading(splash.webView, server.base() + "/zenrimex/landing?clickFlag=zplay"));
		assertEquals(List.of("show", "click"), heard);
		String track = server.base() + "/zenrimex/track/";
		assertEquals(List.of("1 @10.0,21.0", "1 @10.0,21.0 " + track + "click?ad=ad-key1&x=YUMI_ADSERVICE_CLICK_UP_X&y=YUMI_ADSERVICE_CLICK_UP_Y"), reports());
		// Before downloading, the click asks for confirmation in an AlertDialog. Pressing the
		// positive button queues one DownloadManager request and stores a pending install for
		// "com.example.adkey1".
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertNotNull(DatabaseHelper.getInstance(activity).query("packagename", "com.example.adkey1"));
	}

	@Test
	public void actionTypesOpenTheInAppBrowserOrAnOutsideView() throws Exception {
		SplashAD splash = shown();
		JSONObject request = new JSONObject(server.requests("/zenrimex/api").get(0).text());
		String landing = server.base() + "/zenrimex/landing";
		// The tag is replaced with a parsed ad of action type 2. Loading the landing URL then
		// opens a dialog and pauses the splash until that dialog is dismissed.
		splash.webView.setTag(AdViewUtil.parseResponse(activity, new JSONObject(ZenrimexRoutes.ad(server.base(), request, 2))));
		client(splash).shouldOverrideUrlLoading(splash.webView, landing);
		assertTrue(splash.paused);
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splash.paused);
		// With systemBrowser on, an action type 1 ad opens the landing URL through an ACTION_VIEW
		// activity instead. Each of the two paths counts as one click.
		AdConfig.systemBrowser = true;
		splash.webView.setTag(AdViewUtil.parseResponse(activity, new JSONObject(ZenrimexRoutes.ad(server.base(), request, 1))));
		client(splash).shouldOverrideUrlLoading(splash.webView, landing);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(landing, view.getDataString());
		assertEquals(List.of("show", "click", "click"), heard);
	}

	@Test
	public void withARedirectRuleOnlyFlaggedUrlsAreClicks() throws Exception {
		SplashAD splash = shown();
		JSONObject ad = new JSONObject(ZenrimexRoutes.ad(server.base(), new JSONObject(server.requests("/zenrimex/api").get(0).text()), 3));
		// With redirectRule 1, a landing URL without the click flag is taken over (true is
		// returned) but is not a click, and no activity starts.
		ad.getJSONArray("seatbid").getJSONObject(0).put("redirectRule", 1);
		splash.webView.setTag(AdViewUtil.parseResponse(activity, ad));
		assertTrue(client(splash).shouldOverrideUrlLoading(splash.webView, server.base() + "/zenrimex/landing"));
		assertEquals(List.of("show"), heard);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noFillFailsOnceAndIsReported() throws Exception {
		// The request URL is pointed at a route that answers code "1", which the splash treats as
		// no fill.
		AdConfig.requestUrl = server.base() + "/nofill";
		server.route(null, "/nofill", req -> StandInServer.Reply.json("{\"code\":\"1\"}"));
		new SplashAD(activity, "key1", container, 0, 0, listener);
		until(() -> !heard.isEmpty());
		// After the first callback, the test sleeps and idles again so that a second failure would
		// be caught. Exactly one failure and one type 9 report must appear.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("failed " + Failed.FAILED_REQUEST_NO_FILL.getMsg()), heard);
		assertEquals(List.of("9"), reports());
	}

	@Test
	public void aPageNotDoneInThreeSecondsFails() throws Exception {
		SplashAD splash = new SplashAD(activity, "key1", container, 0, 0, listener);
		until(() -> splash.webView.getTag() != null);
		// Finishing with the real WebView, whose progress is not 100, leaves the page unfinished.
		// After 3 seconds of looper time the splash fails with the show timeout and empties the
		// overlay, while the second report is still the show tracking request.
		client(splash).onPageStarted(splash.webView, null, null);
		client(splash).onPageFinished(splash.webView, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(List.of("failed " + Failed.FAILED_SHOW_OUTTIME.getMsg()), heard);
		assertEquals(0, ((FrameLayout) container.getChildAt(0)).getChildCount());
		assertEquals("0 " + server.base() + "/zenrimex/track/show?ad=ad-key1&w=YUMI_ADSERVICE_SHOW_AREA_WIDTH", reports().get(1));
	}
}
