/*
 * Drives TGSDKUnityMethods as the game's Unity scripts would, and checks the outcome in two
 * places: the TGSDK replies recorded in UnityPlayer.messages, and the HTTP requests captured by
 * the StandInServer. SDK work finishes asynchronously and posts back to the main looper, so the
 * message and counter helpers poll for up to ten seconds and idle the looper between checks. setUp
 * gives each test a fresh start: singletons cleared, message list emptied, a new server with
 * TgsdkRoutes, and a resumed host activity with a fixed ANDROID_ID. preload is the shared first
 * step of the ad tests.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderia.sgsdk.adsdk.ThirdPartyAdSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.taldelor.api.TaldelorUnity3dActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.TgsdkRoutes;

/** The jobs the game's Unity scripts run through TGSDKUnityMethods, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TGSDKUnityMethodsTest {
	private StandInServer server;
	/**
	 * Kept next to activity so tests can drive lifecycle steps such as pause and resume on the
	 * host.
	 */
	private ActivityController<TaldelorUnity3dActivity> host;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Nulls the static instance field of both singletons, so no SDK state from an earlier
		// test, or from the first run of setUp when aFailedPreloadUsesTheConfigOfTheLastSuccess
		// calls it a second time, carries into the next initialize.
		for (Class<?> type : new Class<?>[] {TGSDK.class, TGSDKAD.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The list is static and shared by every test, so without this clear message() could
		// return a reply left by a previous test.
		UnityPlayer.messages.clear();
		server = StandInServer.start();
		TgsdkRoutes.install(server);
		// setup() takes the activity through create, start and resume, so the host is already
		// resumed before any test step runs.
		host = Robolectric.buildActivity(TaldelorUnity3dActivity.class).setup();
		activity = host.get();
		// initializeBindsTheDeviceAndARejectedCallReportsAndLetsTheNextRun expects this value as
		// the account of the partner_bind request.
		Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The first message for the method, waiting up to 10 s while running the main looper. */
	private static String message(String method) throws InterruptedException {
		// Scans from the oldest entry and returns the payload (element 2) of the first TGSDK
		// message for that method, so a method sent twice yields its earlier payload; the loop
		// sleeps 20 ms after each miss, and idle() first runs tasks queued on the main looper so
		// callbacks posted there can add their messages.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(getMainLooper()).idle();
			// Holds the list's monitor during the scan, so a writer that locks the same object
			// cannot change it mid-iteration.
			synchronized (UnityPlayer.messages) {
				for (String[] m : UnityPlayer.messages) {
					if (m[0].equals("TGSDK") && m[1].equals(method)) {
						return m[2];
					}
				}
			}
		}
		// The count shows whether nothing arrived at all or replies came under other method names.
		throw new AssertionError("no " + method + " in " + UnityPlayer.messages.size() + " messages");
	}

	/** The counter request with that event whose parameters contain the pairs given. */
	private StandInServer.Request counter(String event, String... pairs) throws InterruptedException {
		// Looks for a /curl.php request with the event, then reads pairs as key, expected value,
		// key, expected value; e.g. ("scene", "award", "adname", "third_vungle") requires
		// scene=award and adname=third_vungle, and checking stops at the first mismatch because
		// found is part of the loop condition.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(getMainLooper()).idle();
			for (StandInServer.Request req : server.requests) {
				boolean found = req.path.equals("/curl.php") && event.equals(req.params().get("event"));
				for (int i = 0; found && i < pairs.length; i += 2) {
					found = pairs[i + 1].equals(req.params().get(pairs[i]));
				}
				if (found) {
					return req;
				}
			}
		}
		throw new AssertionError(event + " " + Arrays.toString(pairs));
	}

	/**
	 * The no-argument initialize must answer initSDK with an empty payload; the preload payload
	 * itself is ignored here.
	 */
	private void preload() throws InterruptedException {
		TGSDKUnityMethods.initialize();
		assertEquals("", message("initSDK"));
		TGSDKUnityMethods.preloadAd();
		message("onPreloadSuccess");
	}

	@Test
	public void initializeBindsTheDeviceAndARejectedCallReportsAndLetsTheNextRun() throws Exception {
		// An empty first argument is rejected with a payload starting with "Fail:"; the clear
		// afterwards keeps the next message("initSDK") from finding that failure again, so the
		// second check shows a later call still succeeds.
		TGSDKUnityMethods.initialize("", "10035");
		assertTrue(message("initSDK").startsWith("Fail:"));
		UnityPlayer.messages.clear();
		TGSDKUnityMethods.initialize();
		assertEquals("", message("initSDK"));
		// The bind request carries the device's ANDROID_ID as account together with the app id.
		assertNotNull(server.await(r -> r.path.equals("/user/partner_bind") && "device-1".equals(r.params().get("account"))
				&& "cclyk".equals(r.params().get("appid")), 10000));
		counter("newplayer");
	}

	@Test
	public void preloadCreatesTheAdaptersAndReportsTheScenes() throws Exception {
		TGSDKUnityMethods.initialize();
		// The test environment reports no wifi (isWIFI returns 0 in
		// sdkConfigDebugVersionAndNetwork), so the wifi-only preload fails with NOWIFI.
		TGSDKUnityMethods.preloadAdOnlyWIFI();
		assertEquals("NOWIFI", message("onPreloadFailed"));
		TGSDKUnityMethods.preloadAd();
		// The success payload is a comma-separated list of scene names, compared as a set so their
		// order does not matter.
		assertEquals(new HashSet<>(Arrays.asList("award", "video", "cp")),
				new HashSet<>(Arrays.asList(message("onPreloadSuccess").split(","))));
		assertEquals("cp", message("onCPADLoaded"));
		assertNotNull(message("onVideoADLoaded"));
		// The order of adapter names in the sdks parameter is checked exactly.
		assertEquals("third_unityads,third_vungle,third_domob,third_oneway",
				server.requests("api.adnet.example/api.php").get(0).params().get("sdks"));
		// Even with debugForceADSDK naming another adapter, a lazy preload of third_vungle must
		// still produce that adapter once the main looper has run the work queued by the call.
		TGSDK.setSDKConfig("debugForceADSDK", "third_domob");
		TGSDKAD.getInstance().lazyADSDKForPreload(activity, "third_vungle");
		shadowOf(getMainLooper()).idle();
		assertNotNull(TGSDKAD.getInstance().getADSDK("third_vungle"));
	}

	@Test
	public void aFailedPreloadUsesTheConfigOfTheLastSuccess() throws Exception {
		// After the first preload succeeds, the second setUp clears the singletons and starts a
		// new server, which is then stopped so every request of the second preload fails; three
		// scenes and a ready award scene show the config from the first success outlived the reset
		// of the singletons.
		preload();
		setUp();
		server.stop();
		TGSDKUnityMethods.initialize();
		TGSDKUnityMethods.preloadAd();
		assertEquals(3, message("onPreloadSuccess").split(",").length);
		assertEquals("TGADIsOK", TGSDKUnityMethods.getAdStatus("award"));
	}

	@Test
	public void adStatusBeforeInitForAReadyAndAnUnknownScene() throws Exception {
		// Before initialize the status names the missing initialization and couldShowAd is false.
		assertEquals("TGSDKNotInitialize", TGSDKUnityMethods.getAdStatus("award"));
		assertFalse(TGSDKUnityMethods.couldShowAd("award"));
		preload();
		assertEquals("TGADIsOK", TGSDKUnityMethods.getAdStatus("award"));
		assertTrue(TGSDKUnityMethods.couldShowAd("award", "third_domob"));
		// lobby is not one of the preloaded scenes, so its config is reported as not found.
		assertEquals("TGADConfigNotFound", TGSDKUnityMethods.getAdStatus("lobby"));
		assertFalse(TGSDKUnityMethods.couldShowAd("lobby"));
	}

	@Test
	public void showAdByNameOnARewardSceneReportsEachStepAndTheServerSideReward() throws Exception {
		preload();
		// The custom user data set before the show comes back as rewardid on the /ad/show request.
		TGSDKUnityMethods.setCustomUserData("user-7");
		TGSDKUnityMethods.showAd("award", "third_vungle");
		assertEquals("third_vungle", message("onADShowSuccess"));
		assertEquals("third_vungle", message("onADClick"));
		counter("ad_adshow", "scene", "award");
		counter("ad_adview", "scene", "award", "adname", "third_vungle");
		assertNotNull(server.await(r -> r.path.equals("/ad/show") && "user-7".equals(r.params().get("rewardid")), 10000));
		// Runs the looper ten times, 50 ms apart, while the show's background requests land, so
		// tasks they post are queued before idleFor advances the clock by the video length;
		// idleFor only runs tasks due within that window.
		for (int i = 0; i < 10; i++, Thread.sleep(50)) {
			shadowOf(getMainLooper()).idle();
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ThirdPartyAdSDK.VIDEO_MILLIS));
		assertEquals("third_vungle", message("onADComplete"));
		assertEquals("third_vungle", message("onADRewardSuccess"));
		assertEquals("third_vungle", message("onADClose"));
		// The reward report names the ad id award-1 and rewarded=1.
		assertNotNull(server.await(r -> r.path.equals("/ad/award") && "award-1".equals(r.params().get("adid"))
				&& "1".equals(r.params().get("rewarded")), 10000));
	}

	@Test
	public void showAdByWeightOnMobileDataDrawsFromTheNoWifiList() throws Exception {
		preload();
		// Without an adapter name the adapter is drawn by weight; on mobile data the draw is
		// third_unityads and the ad_adrandom counter reports that choice.
		TGSDKUnityMethods.showAd("video");
		assertEquals("third_unityads", message("onADShowSuccess"));
		counter("ad_adrandom", "choose", "third_unityads");
	}

	@Test
	public void houseAdImageAndItsCounters() throws Exception {
		preload();
		message("onCPADLoaded");
		// The image path for the house ad must point to a non-empty file.
		assertTrue(new File(TGSDKUnityMethods.getCPImagePath("cp")).length() > 0);
		TGSDKUnityMethods.showCPView("cp");
		counter("cp_adview", "scene", "cp", "cp_appid", "promo-cclyk");
		TGSDKUnityMethods.reportCPClick("cp");
		counter("cp_adclick", "scene", "cp");
		// Counts the requests found by the filter scene=cp; after a second view and a close,
		// exactly three more are expected before the close counter is checked.
		int before = server.requests("scene=cp").size();
		TGSDKUnityMethods.showCPView("cp");
		TGSDKUnityMethods.reportCPClose("cp");
		assertNotNull(server.await(r -> server.requests("scene=cp").size() == before + 3, 10000));
		counter("cp_adclose", "scene", "cp");
	}

	@Test
	public void sceneParametersOrTheirDefaults() throws Exception {
		preload();
		// Values of the award scene read as int, float and string.
		assertEquals(4, TGSDKUnityMethods.getIntParameterFromAdScene("award", "count"));
		assertEquals(0.5f, TGSDKUnityMethods.getFloatParameterFromAdScene("award", "ratio"), 0);
		assertEquals("cclyk", TGSDKUnityMethods.getStringParameterFromAdScene("award", "name"));
		// name is not read as an int, so the given default 7 comes back; the video scene has no
		// name, so the default "none" is returned.
		assertEquals(7, TGSDKUnityMethods.getIntParameterFromAdScene("award", "name", 7));
		assertEquals("none", TGSDKUnityMethods.getStringParameterFromAdScene("video", "name", "none"));
	}

	@Test
	public void sdkConfigDebugVersionAndNetwork() throws Exception {
		// Debug mode set before initialize turns on both debugEnv and enableLog.
		TGSDKUnityMethods.setDebugModel(true);
		TGSDKUnityMethods.initialize();
		message("initSDK");
		assertTrue(TGSDK.getInstance().debugEnv && TGSDK.getInstance().enableLog);
		assertEquals("cclyk", TGSDKUnityMethods.getSDKConfig("APPID"));
		TGSDKUnityMethods.setSDKConfig("IncentivizedAdScenes", "a,b");
		assertEquals("a,b", TGSDKUnityMethods.getSDKConfig("IncentivizedAdScenes"));
		// An unknown key gives null rather than an empty string.
		assertNull(TGSDKUnityMethods.getSDKConfig("nothing"));
		// With sdkVersion "1.6.8p2", versions up to 1.6.8 pass, 1.6.9 fails, and the two-part
		// "1.6" fails as well.
		assertTrue(TGSDKUnityMethods.checkSDKVersion("1.6.8"));
		assertTrue(TGSDKUnityMethods.checkSDKVersion("1.0.0"));
		assertFalse(TGSDKUnityMethods.checkSDKVersion("1.6.9"));
		assertFalse(TGSDKUnityMethods.checkSDKVersion("1.6"));
		assertEquals("1.6.8p2", TGSDKUnityMethods.sdkVersion());
		assertEquals(0, TGSDKUnityMethods.isWIFI());
		TGSDKUnityMethods.enableTestServer();
		assertEquals("counter.test-server.example", TGSDKUnityMethods.getSDKConfig("tgCounterHost"));
	}

	@Test
	public void countersReachTheServerAndAFailedOneIsSentAfterTheNextSuccess() throws Exception {
		TGSDKUnityMethods.initialize();
		message("initSDK");
		// The JSON fields become request parameters, and bundle_id is added from the package name.
		TGSDKUnityMethods.sendCounter("level_up", "{\"lvl\":3}");
		counter("level_up", "lvl", "3", "bundle_id", activity.getPackageName());
		TGSDKUnityMethods.paymentCounter("CNY", "alipay", "tx-1", "gem", 6f, 60, 6f, 1);
		counter("payment", "productId", "CNY", "transactionId", "tx-1");
		String host = TGSDK.getSDKConfig("tgCounterHost");
		// An unreachable counter host makes the next send fail; the loop waits until the failed
		// counter is stored in the TGSDKRequests preferences under queue.
		TGSDK.setSDKConfig("tgCounterHost", "127.0.0.1:1");
		TGSDKUnityMethods.sendCounter("lost", null);
		for (long end = System.currentTimeMillis() + 10000; !activity.getSharedPreferences("TGSDKRequests", 0)
				.getString("queue", "").contains("lost") && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(getMainLooper()).idle();
		}
		TGSDK.setSDKConfig("tgCounterHost", host);
		// After the host is restored, one successful counter is followed by the queued lost
		// counter; null and empty parameters are both accepted.
		TGSDKUnityMethods.sendCounter("next", "");
		counter("next");
		counter("lost");
	}

	@Test
	public void accountsAnswerWithTheIdOrTheRefusal() throws Exception {
		// Registering returns an id; a wrong password fails with a payload starting with Fail:403,
		// the right one returns the same id, a partner register of a taken name fails with
		// Fail:409, partner login with the platform credentials gives the same id, and binding
		// another name gives a different id.
		TGSDKUnityMethods.initialize();
		TGSDKUnityMethods.userPlatformRegister("ann", "pw");
		String id = message("userPlatformRegisterSuccess");
		TGSDKUnityMethods.userPlatformLogin("ann", "bad");
		assertTrue(message("userPlatformLoginFailed").startsWith("Fail:403"));
		TGSDKUnityMethods.userPlatformLogin("ann", "pw");
		assertEquals(id, message("userPlatformLoginSuccess"));
		TGSDKUnityMethods.userPartnerRegister("ann", "x");
		assertTrue(message("userPartnerRegisterFailed").startsWith("Fail:409"));
		TGSDKUnityMethods.userPartnerLogin("ann", "pw");
		assertEquals(id, message("userPartnerLoginSuccess"));
		TGSDKUnityMethods.userPartnerBind("bob", "t");
		assertFalse(id.equals(message("userPartnerBindSuccess")));
	}

	@Test
	public void testViewListsEachAdapterAndWhetherItCanShow() throws Exception {
		preload();
		// The latest dialog is the one for award; its view holds one TextView per adapter, four
		// for the four adapters of the preload, each ending "ready: yes".
		TGSDKUnityMethods.showTestView("lobby");
		TGSDKUnityMethods.showTestView("award");
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		LinearLayout list = (LinearLayout) shadowOf(dialog).getView();
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertTrue(((TextView) list.getChildAt(i)).getText().toString().endsWith("ready: yes"));
		}
	}

	@Test
	public void hostResumeSendsTheSessionAndStartsTheHeartbeatPauseStopsItBothReachTheAdapters() throws Exception {
		preload();
		// The adapter is created during preload, after the host's first resume, so its calls list
		// contains only the pause and resume that follow.
		ThirdPartyAdSDK adapter = (ThirdPartyAdSDK) TGSDKAD.getInstance().getADSDK("third_domob");
		host.pause();
		// heartbeatTimer is read by reflection: null after pause, and after resume the session
		// counter is sent and at least one new heartbeat arrives.
		Field timer = TGSDK.class.getDeclaredField("heartbeatTimer");
		timer.setAccessible(true);
		assertNull(timer.get(TGSDK.getInstance()));
		int heartbeats = server.requests("event=heartbeat").size();
		host.resume();
		counter("session");
		assertNotNull(server.await(r -> server.requests("event=heartbeat").size() > heartbeats, 10000));
		assertEquals(Arrays.asList("onPause", "onResume"), adapter.calls);
	}
}
