/*
 * Tests the ADEventReport service, which is started with an AdEventEntity extra. Without URLs, it
 * posts the event as JSON to /zenrimex/api. With a "urls" extra, it requests each tracking URL
 * after filling the click-area macros and posts nothing to the api, as the zero count in the
 * second test shows.
 */
package com.zenrimex.android.sdk.ads.self.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.util.Log;

import com.zenrimex.android.sdk.ads.self.entity.AdEventEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import standin.StandInServer;
import standin.ZenrimexRoutes;

@RunWith(RobolectricTestRunner.class)
public class ADEventReportTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ZenrimexRoutes.install(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static AdEventEntity click(Map<String, String> clickArea) {
		// A click entity (type 1, clickPeriod 1200) whose only varying field is the click area.
		return new AdEventEntity("key1", "u1", "ad-key1", "splash", 1, 1, 9999, 1, "{}", "sn", "1x2", clickArea, 1200, 0, 0, 0);
	}

	private static void start(Intent intent) {
		// Points the intent at ADEventReport, then creates the service and delivers one start
		// command.
		Robolectric.buildService(ADEventReport.class, intent.setClass(RuntimeEnvironment.getApplication(), ADEventReport.class))
				.create().startCommand(0, 1);
	}

	@Test
	public void postsTheEventToTheReportUrl() throws Exception {
		start(new Intent().putExtra("entity", click(Map.of("downX", "10.0"))));
		StandInServer.Request post = server.await(r -> r.path.equals("/zenrimex/api"), 5000);
		assertNotNull(post);
		JSONObject body = new JSONObject(post.text());
		assertEquals("key1", body.getString("appKey"));
		assertEquals("ad-key1", body.getString("requestId"));
		assertEquals(1, body.getInt("type"));
		assertEquals(1200, body.getLong("clickPeriod"));
		assertEquals("10.0", body.getJSONObject("clickArea").getString("downX"));
	}

	@Test
	public void requestsEachTrackingUrlWithTheClickAreaFilledIn() throws Exception {
		// Makes debug output from the "AdLogger" tag loggable under ShadowLog while the reports
		// run.
		ShadowLog.setLoggable("AdLogger", Log.DEBUG);
		String track = server.base() + "/zenrimex/track/";
		Map<String, String> area = Map.of("downX", "10.0", "downY", "20.0", "clickX", "11.0", "clickY", "21.0",
				"showAreaWidth", "-1", "showAreaHeight", "-1");
		start(new Intent().putExtra("entity", click(area)).putExtra("urls", new String[] {
				track + "a?x=YUMI_ADSERVICE_CLICK_DOWN_X&y=YUMI_ADSERVICE_CLICK_UP_Y&w=YUMI_ADSERVICE_SHOW_AREA_WIDTH",
				track + "b" }));
		start(new Intent().putExtra("entity", click(null)).putExtra("urls", new String[] { track + "c?x=YUMI_ADSERVICE_CLICK_DOWN_X" }));
		// CLICK_DOWN_X is filled from downX, CLICK_UP_Y from clickY, and SHOW_AREA_WIDTH from
		// showAreaWidth, which gives x=10.0&y=21.0&w=-1.
		assertNotNull(server.await(r -> "x=10.0&y=21.0&w=-1".equals(r.query) && r.path.endsWith("/a"), 5000));
		assertNotNull(server.await(r -> r.path.endsWith("/b"), 5000));
		// With a null click area the macro becomes -999.
		assertNotNull(server.await(r -> "x=-999".equals(r.query) && r.path.endsWith("/c"), 5000));
		assertEquals(0, server.requests("/zenrimex/api").size());
	}
}
