/*
 * Tests what happens after an ad's APK is installed. setUp starts a download for an ad with app
 * key "install7", which stores a pending install for PKG. packageAdded delivers PACKAGE_ADDED to
 * the receivers declared in the manifest, which start OpenPkgService, and the test then runs that
 * service by hand. For the pending package, the APK is deleted, reports are sent, the row is
 * removed and the launcher activity is started. An unknown package changes none of these.
 */
package com.zenrimex.android.sdk.ads.self.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zenrimex.android.sdk.ads.self.common.db.DatabaseHelper;
import com.zenrimex.android.sdk.ads.self.core.AdViewUtil;
import com.zenrimex.android.sdk.ads.self.entity.AdEventEntity;
import com.zenrimex.android.sdk.ads.self.entity.PendingInstall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import standin.ZenrimexRoutes;

@RunWith(RobolectricTestRunner.class)
public class OpenPkgServiceTest {
	/**
	 * The package name of the ad built in setUp, as the pending-install query in the first test
	 * confirms.
	 */
	private static final String PKG = "com.example.adinstall7";
	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JSONObject request = new JSONObject("{\"id\":\"7\",\"adLocationID\":\"\",\"device\":{\"w\":1,\"h\":2},"
				+ "\"app\":{\"appKey\":\"install7\"},\"imp\":[{\"adType\":\"6\"}]}");
		AdViewUtil.startDownload(activity, AdViewUtil.parseResponse(activity,
				new JSONObject(ZenrimexRoutes.ad("http://127.0.0.1:1", request, 1))), false);
	}

	/**
	 * Delivers PACKAGE_ADDED to the manifest's receivers (Robolectric's own delivery drops their
	 * data scheme) and runs the service start it led to.
	 */
	private void packageAdded(String pkg) throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Each receiver found in the manifest is created through its no-argument constructor and
		// called directly with the intent, which carries its package URI.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, added);
		}
		// The first service started must be OpenPkgService, and it runs with the exact intent the
		// receiver built.
		Intent started = shadowApp.getNextStartedService();
		assertEquals(OpenPkgService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(OpenPkgService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void addingTheDownloadedPackageActivatesIt() throws Exception {
		PendingInstall pending = DatabaseHelper.getInstance(app).query("packagename", PKG);
		File apk = new File(pending.getFilePath());
		// The APK file is created at the pending path so that its deletion can be seen.
		assertTrue(apk.getParentFile().mkdirs() || apk.getParentFile().isDirectory());
		assertTrue(apk.createNewFile());
		// Registers a launcher activity for PKG so the service has something to resolve and start.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = PKG;
		ri.activityInfo.name = PKG + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);

		packageAdded(PKG);
		assertFalse(apk.exists());
		// The first service started has no URLs. The second is a type 5 report with request id
		// "7", listing the activate URL and then the change URL.
		assertNull(shadowApp.getNextStartedService().getStringArrayExtra("urls"));
		Intent report = shadowApp.getNextStartedService();
		AdEventEntity e = (AdEventEntity) report.getSerializableExtra("entity");
		assertEquals(5, e.getType());
		assertEquals("7", e.getRequestId());
		assertEquals("http://127.0.0.1:1/zenrimex/track/activate?ad=ad-install7", report.getStringArrayExtra("urls")[0]);
		assertEquals("http://127.0.0.1:1/zenrimex/track/change?ad=ad-install7", report.getStringArrayExtra("urls")[1]);
		// The pending row is gone when looked up by its own id.
		assertNull(DatabaseHelper.getInstance(app).query("id", String.valueOf(pending.getId())));
		Intent launched = shadowApp.getNextStartedActivity();
		assertEquals(PKG + ".Main", launched.getComponent().getClassName());
		// The launched activity carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void anUnknownPackageChangesNothing() throws Exception {
		// packageAdded still checks that OpenPkgService started. After that, no further service or
		// activity starts and the pending row stays.
		packageAdded("com.example.other");
		assertNull(shadowApp.getNextStartedService());
		assertNull(shadowApp.getNextStartedActivity());
		assertNotNull(DatabaseHelper.getInstance(app).query("packagename", PKG));
	}
}
