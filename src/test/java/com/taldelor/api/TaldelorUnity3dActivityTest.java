/*
 * Launches TaldelorUnity3dActivity under Robolectric and checks that it shows a fullscreen
 * UnityPlayer, sets UnityPlayer.currentActivity, reads the TaldelorAPI app key from manifest
 * meta-data, and forwards lifecycle and input events to the player, whose calls list records each
 * forwarded call. A second test removes the key and expects a log line and no key.
 */
package com.taldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaldelorUnity3dActivityTest {
	private ActivityController<TaldelorUnity3dActivity> launch() {
		// The launcher intent of the app's own package gives the activity the intent it would get
		// when started from the home screen.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(TaldelorUnity3dActivity.class, intent).setup();
	}

	private static boolean fullscreen(TaldelorUnity3dActivity activity) {
		// True when FLAG_FULLSCREEN is set on the window's attributes.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void launchShowsPlayerFullscreenInitialisesApiAndForwardsEvents() {
		ActivityController<TaldelorUnity3dActivity> controller = launch();
		TaldelorUnity3dActivity activity = controller.get();
		UnityPlayer player = activity.mUnityPlayer;
		assertSame(player, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(fullscreen(activity));
		// The key comes from the taldelor.appkey meta-data, which
		// missingKeyIsLoggedAndApiNotInitialised removes.
		assertEquals("cclyk-voice-key", TaldelorAPI.getInstance().getAppKey());

		controller.pause().resume();
		activity.onWindowFocusChanged(true);
		activity.onConfigurationChanged(new Configuration());
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(now, "x", 0, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		controller.pause().stop().destroy();
		// setup() gives the first resume; then come pause and resume, focus, the configuration
		// change, both key events (the second built from a characters string), the touch, and
		// finally pause and quit, with stop adding no call.
		assertEquals(Arrays.asList("resume", "pause", "resume", "windowFocusChanged true", "configurationChanged",
				"injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent MotionEvent", "pause", "quit"),
				player.calls);
	}

	@Test
	public void missingKeyIsLoggedAndApiNotInitialised() {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// Removes the key from every activity's meta-data.
		for (ActivityInfo a : info.activities) {
			if (a.metaData != null) {
				a.metaData.remove("taldelor.appkey");
			}
		}
		// Clears any key left in the API singleton by an earlier test, so a null key after launch
		// shows the launch did not set one.
		TaldelorAPI.getInstance().init(null, null, 0);
		launch();
		assertNull(TaldelorAPI.getInstance().getAppKey());
		assertTrue(ShadowLog.getLogsForTag("taldelor").get(0).msg.startsWith("Can't find meta-data"));
	}
}
