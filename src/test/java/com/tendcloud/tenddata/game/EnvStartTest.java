/*
 * Checks the environment watcher and push parts that EnvStart.start launches. Wifi and cell
 * changes are posted on the EventBus and collected as module/action/config name, with the shadow
 * clock moved on by later() between changes. A pushed message must survive its length-prefixed
 * frame, and push stays off while the app id meta-data is missing.
 */
package com.tendcloud.tenddata.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.gametalkingdata.push.service.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tendcloud.tenddata.game") // its System.currentTimeMillis() follows the shadow clock
public class EnvStartTest {
	private final List<String> events = new ArrayList<>();
	private Application app;

	@Before
	public void subscribe() {
		app = RuntimeEnvironment.getApplication();
		// A new test instance and an empty events list come with each test, so the counts below
		// start at zero.
		EventBus.getInstance().register(e -> events.add(((PushEvent) e).module + "/" + ((PushEvent) e).action + "/" + ((PushEvent) e).serverConfig.name));
	}

	/** Broadcasts a scan of the given BSSIDs; those starting with "w" are weak (-80 dBm). */
	private void scan(String... bssids) {
		List<ScanResult> results = new ArrayList<>();
		for (String b : bssids) {
			results.add(ShadowScanResult.newInstance("net-" + b, b, "", b.startsWith("w") ? -80 : -50, 2412));
		}
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Both the main looper and the BackgroundTasks looper are idled, so the broadcast receiver
		// and any work it hands to the background thread have run before the caller checks events.
		shadowOf(getMainLooper()).idle();
		shadowOf(BackgroundTasks.handler.getLooper()).idle();
	}

	private static void later() {
		// Four minutes on the shadow clock, which the instrumented package also reads through
		// System.currentTimeMillis().
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
	}

	@Test
	public void wifiScanWithNewNetworksPostsUpdate() {
		EnvStart.start(app);
		later();
		scan("a", "b", "c");
		// Three new networks after the interval post one update, while three more networks scanned
		// at once post nothing.
		assertEquals(List.of("env/wifiUpdate/env"), events);
		scan("d", "e", "f");
		assertEquals(1, events.size());
		later();
		// After the interval two new networks post the second update; later, one new network and
		// then three weak ones (-80 dBm) post nothing more.
		scan("d", "e", "f", "g", "h");
		assertEquals(2, events.size());
		later();
		scan("d", "e", "f", "g", "h", "i");
		later();
		scan("d", "e", "f", "g", "h", "i", "w1", "w2", "w3");
		assertEquals(2, events.size());
	}

	@Test
	public void cellAreaChangePostsUpdate() {
		EnvStart.start(app);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		later();
		GsmCellLocation gsm = new GsmCellLocation();
		gsm.setLacAndCid(21, 5);
		// The first GSM location after the interval posts cellUpdate, and the CDMA location set
		// right after posts nothing.
		shadowOf(telephony).setCellLocation(gsm);
		assertEquals(List.of("env/cellUpdate/env"), events);
		CdmaCellLocation cdma = new CdmaCellLocation();
		cdma.setCellLocationData(1, 0, 0, 2, 33);
		shadowOf(telephony).setCellLocation(cdma);
		later();
		// After the interval, GSM changes of the cid and then of the lac leave the count at one,
		// while setting the CDMA location again posts the second update.
		gsm.setLacAndCid(21, 6);
		shadowOf(telephony).setCellLocation(gsm);
		gsm.setLacAndCid(1, 6);
		shadowOf(telephony).setCellLocation(gsm);
		assertEquals(1, events.size());
		shadowOf(telephony).setCellLocation(cdma);
		assertEquals(2, events.size());
	}

	@Test
	public void startLaunchesPushServiceAndSchedulesPing() {
		EnvStart.start(app);
		// start() launches PushIntentService; running it starts PushService with the service-ping
		// command and schedules an RTC_WAKEUP alarm whose saved intent carries the same command.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		assertEquals("service-ping", push.getStringExtra("service-cmd"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals("service-ping", shadowOf(alarm.operation).getSavedIntent().getStringExtra("service-cmd"));
	}

	@Test
	public void pushMessageReadsBackFromItsFrame() {
		PushProtos.Message message = new PushProtos.Message();
		message.id = "msg-7";
		message.type = 3;
		message.sendTime = 1765900000123L;
		message.content = "{\"title\":\"hi\"}".getBytes();
		byte[] frame = PushUtils.withLengthPrefix(PushUtils.serializeMessage(message));
		// The first four bytes, read as a big-endian int by ByteBuffer's default order, hold the
		// length of the rest of the frame, whose first byte is TYPE_MESSAGE.
		assertEquals(frame.length - 4, ByteBuffer.wrap(frame).getInt());
		assertEquals(PushUtils.TYPE_MESSAGE, frame[4]);
		byte[] body = Arrays.copyOfRange(frame, 4, frame.length);
		// Decoding the body returns all four fields unchanged, while a body cut short by two bytes
		// decodes to null.
		PushMessage read = PushUtils.toPushMessage((PushProtos.Message) PushUtils.decodeBody(body, PushProtos.Message.class));
		assertEquals(List.of("msg-7", 3, 1765900000123L, "{\"title\":\"hi\"}"), List.of(read.id, read.type, read.sendTime, read.content));
		assertNull(PushUtils.decodeBody(Arrays.copyOf(body, body.length - 2), PushProtos.Message.class));
	}

	@Test
	public void missingAppIdStartsNoPushUntilSet() throws Exception {
		Field cached = PushUtils.class.getDeclaredField("cachedAppId");
		cached.setAccessible(true);
		// Clears the cached app id, so a value cached by an earlier test cannot hide the removal
		// of the meta-data.
		cached.set(null, null);
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		meta.remove("game.appid");
		EnvStart.start(app);
		assertNull(shadowOf(app).getNextStartedService());
		// With the meta-data present again, getAppId returns the value prefixed with "game-", so
		// nothing was cached while the key was missing.
		meta.putString("game.appid", "cclyk-game");
		assertEquals("game-cclyk-game", PushUtils.getAppId(app));
	}
}
