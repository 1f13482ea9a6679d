/*
 * Robolectric tests that run the video SDK against a local StandInServer with the VideoRoutes
 * handlers installed. They cover starting the service, which gets a track id and a video list, and
 * preloading with md5 checks. They also cover caching interstitial resources, event and scene
 * reports, and multi-thread downloads that use Range requests. Each test starts a fresh server, so
 * its recorded requests begin empty. Results are read from those requests through await or
 * requests, from preferences, and from the video_download cache folder. Background work is polled
 * with waitFor.
 */
package com.zalbevo.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import standin.StandInServer.Reply;
import standin.VideoRoutes;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
	/**
	 * The Robolectric application is the Context that every helper and SDK call in these tests
	 * uses.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer s;

	@Before
	public void setUp() throws Exception {
		// Routes are installed before any service starts, so the first requests a service makes
		// already have handlers.
		s = StandInServer.start();
		VideoRoutes.install(s);
	}

	/**
	 * Sends app id "app7" and the given placement id to a newly created service, with one start
	 * command using start id 1. The network work it starts is checked only through the server's
	 * recorded requests.
	 */
	private void startService(String placementId) {
		Intent intent = new Intent(app, DianViewService.class).putExtra("app_id", "app7").putExtra("placement_id", placementId);
		Robolectric.buildService(DianViewService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls every 50 ms. Once 20 seconds have passed, the assertTrue fails with "timed out"
	 * instead of letting the loop spin forever.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * Waits up to 10 seconds for the first recorded request to the path and returns its parameters
	 * as VideoRoutes.params parses them.
	 */
	private Map<String, String> params(String path) throws Exception {
		return VideoRoutes.params(s.await(r -> r.path.equals(path), 10000));
	}

	@Test
	public void startKeepsTrackIdAndAsksAgainWhenExpired() throws Exception {
		// With no stored track id, the first start asks /video/track exactly once and sends the id
		// it gets with the list request.
		startService("p1");
		String track = params("/video/list").get("track_id");
		assertEquals(track, TrackPrefs.getTrackId(app));
		assertEquals(1, s.requests("/video/track").size());

		// Storing "stale" makes the next start check the id with /video/check_track and get a new
		// one. The third list request recorded must carry that new id, and the same id must now be
		// stored.
		StorageUtils.setPreference(app, "video_track_id", "stale");
		startService("p1");
		waitFor(() -> s.requests("/video/list").size() == 3);
		String renewed = VideoRoutes.params(s.requests("/video/list").get(2)).get("track_id");
		assertEquals(1, s.requests("/video/check_track").size());
		assertNotEquals(track, renewed);
		assertEquals(renewed, TrackPrefs.getTrackId(app));
	}

	@Test
	public void videoListIsStoredAndItsVideosPreloaded() throws Exception {
		// The stale "0123.mp4" is in the cache before the start, and its removal is the sign that
		// preloading has finished.
		File dir = new File(StorageUtils.getCacheDirectory(app, "video_download"));
		File stale = new File(dir, "0123.mp4");
		stale.createNewFile();
		String v1 = VideoRoutes.md5(VideoRoutes.MEDIA.get("v1.mp4")), v2 = VideoRoutes.md5(VideoRoutes.MEDIA.get("v2.mp4"));
		startService("p2");
		waitFor(() -> {
			// The main looper is idled on each poll so that work posted to the main thread can run
			// while the test waits.
			shadowOf(getMainLooper()).idle();
			return !stale.exists();
		});
		assertTrue(TrackPrefs.getVideoList(app, "p2").contains(v1));
		// Preloaded videos are stored as the lower-case md5 of their bytes plus ".mp4".
		assertTrue(new File(dir, v1 + ".mp4").exists() && new File(dir, v2 + ".mp4").exists());
		assertEquals("ad_state_loaded", DianViewAdManager.getInstance().getVideoAdInstance(app, "p2").state);
	}

	@Test
	public void preloadKeepsUpperCaseMd5VideosAndFlagsWrongMd5() throws Exception {
		// The service is created without a start command and appId is set by hand, so only the two
		// synchronous VideoPreloadTask runs touch the network.
		DianViewService service = Robolectric.buildService(DianViewService.class).create().get();
		service.appId = "app7";
		String md5 = VideoRoutes.md5(VideoRoutes.MEDIA.get("v1.mp4"));
		// Each list is stored under "<placement>_videolist", and the preload task for that
		// placement reads it. The two lists differ only in the md5 value.
		String list = "{\"type\":1,\"allow_4g_preload\":1,\"ads\":[{\"active\":1,\"video_url\":\"" + s.base() + "/video/media/v1.mp4\",\"md5\":\"";
		// This md5 does not match the downloaded bytes, so the "bad" ad ends in
		// ad_state_load_error with code 12.
		StorageUtils.setPreference(service, "bad_videolist", list + "0123456789abcdef0123456789abcdef\"}]}");
		// The real md5 in upper case still loads, so the md5 check does not depend on letter case.
		StorageUtils.setPreference(service, "good_videolist", list + md5.toUpperCase() + "\"}]}");
		new VideoPreloadTask(service, "bad", false).run();
		new VideoPreloadTask(service, "good", false).run();

		DianViewAdManager.VideoAd bad = DianViewAdManager.getInstance().getVideoAdInstance(service, "bad");
		assertEquals("ad_state_load_error", bad.state);
		assertEquals(12, bad.code);
		assertEquals("ad_state_loaded", DianViewAdManager.getInstance().getVideoAdInstance(service, "good").state);
		assertTrue(new File(StorageUtils.getCacheDirectory(service, "video_download"), md5 + ".mp4").exists());
	}

	/**
	 * Turns the callback API into a blocking call. onSuccess queues "ok", onError queues its
	 * message, and the first value queued is returned, or null if nothing arrives within 20
	 * seconds.
	 */
	private String cacheResources(String trackId) throws InterruptedException {
		BlockingQueue<String> result = new LinkedBlockingQueue<>();
		VideoApi.cacheResources(app, "app7", "p3", trackId, new LoadCallback() {
			@Override
			public void onSuccess() {
				result.add("ok");
			}

			@Override
			public void onError(String message) {
				result.add(message);
			}
		});
		return result.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void interstitialCacheChecksFilesAndKeepsTheNewest() throws Exception {
		File dir = new File(StorageUtils.getCacheDirectory(app, "video_download"));
		// Creates eleven files, old0 to old10, with modification times 1,000,000 ms apart, old0
		// the oldest. After a successful cache run old0 is gone and old10 is still there, so the
		// oldest files are the ones trimmed.
		for (int i = 0; i < 11; i++) {
			File old = new File(dir, "old" + i);
			old.createNewFile();
			old.setLastModified(1000000L * (i + 1));
		}
		// A stale track id fails with VideoApi.expiredMessage. A new id from requestTrack
		// succeeds.
		assertEquals(VideoApi.expiredMessage, cacheResources("stale"));
		assertEquals("ok", cacheResources(VideoApi.requestTrack(app, "app7").trackId));
		// Interstitial resources are cached under their bare md5, with no ".mp4" suffix.
		assertTrue(new File(dir, VideoRoutes.md5(VideoRoutes.MEDIA.get("v2.mp4"))).exists());
		assertTrue(new File(dir, VideoRoutes.md5(VideoRoutes.MEDIA.get("i1.png"))).exists());
		assertFalse(new File(dir, "old0").exists());
		assertTrue(new File(dir, "old10").exists());

		s.route("127.0.0.1", "/video/interstitial", req -> Reply.json("{\"status\":1,\"ads\":[]}"));
		assertEquals("No Ads.", cacheResources("any"));
	}

	@Test
	public void reportsReachTheirEndpoints() throws Exception {
		// Neither reportEvent call passes a track id, yet both event requests carry "t5", so the
		// track id comes from this preference.
		StorageUtils.setPreference(app, "video_track_id", "t5");
		VideoApi.reportEvent(app, AdConstants.EVENT_DOWNLOAD_START, "app7", "c5", "ad5", "p5", "s5", null);
		VideoApi.reportEvent(app, AdConstants.EVENT_DOWNLOAD_DONE, "app7", "c5", "ad5", "p5", "s5", null);
		VideoApi.reportInterstitialShow(app, s.base() + "/video/event/show", "app7", "c5", "ad5", "p5");
		VideoApi.reportCanShow(app, "app7", "t5", 3);
		// pingUrls sends the scene "s5" in a DJ-SENCE header, which is checked later on
		// /video/ping/b.
		VideoApi.pingUrls(Arrays.asList(s.base() + "/video/ping/a", s.base() + "/video/ping/b"), "s5");
		BlockingQueue<String> scene = new LinkedBlockingQueue<>();
		DianViewListener<VideoCommon> listener = new DianViewListener<VideoCommon>() {
			@Override
			public void onComplete(VideoCommon result) {
				scene.add("complete " + result.getCode());
			}

			@Override
			public void onVideoError(VideoCommon error) {
				scene.add("error " + error.getCode());
			}
		};
		// reportScene answers through the listener. onComplete gets the server's 200, and a
		// refused connection on port 1 gives onVideoError with code -1.
		VideoApi.reportScene(s.base() + "/video/ping/scene", "s5", listener);
		assertEquals("complete 200", scene.poll(10, TimeUnit.SECONDS));
		VideoApi.reportScene("http://127.0.0.1:1/scene", "s5", listener);
		assertEquals("error -1", scene.poll(10, TimeUnit.SECONDS));

		// Server-side checks run only after every call has been made. await returns the first
		// recorded request to each path.
		for (String event : new String[] { "download_start", "download_done" }) {
			Map<String, String> p = params("/video/event/" + event);
			assertEquals("t5", p.get("track_id"));
			assertEquals("ad5", p.get("ad_id"));
		}
		assertEquals("c5", params("/video/event/show").get("campaign_id"));
		assertEquals("3", params("/video/canshow").get("canshow_count"));
		assertEquals("s5", s.await(r -> r.path.equals("/video/ping/b"), 10000).header("DJ-SENCE"));
		assertEquals("s5", s.await(r -> r.path.equals("/video/ping/scene"), 10000).header("DJ-SENCE"));
	}

	/**
	 * Records each callback as a string, in order, so a test can compare the whole sequence at
	 * once.
	 */
	private static final class Events implements DownloadListener<String> {
		final List<String> list = new ArrayList<>();

		@Override
		public void onSuccess(String t) {
			list.add("success " + t);
		}

		@Override
		public void onProgress(String t, int progress) {
			list.add("progress " + progress);
		}

		@Override
		public void onCancel(String t) {
			list.add("cancel " + t);
		}

		@Override
		public void onFailure(String t) {
			list.add("failure " + t);
		}
	}

	/**
	 * Downloads url into the app cache folder under the file name name, using method "get" and an
	 * empty last argument. The callers read the list right after this returns, so all callbacks
	 * must have run by then.
	 */
	private Events download(String url, String name) {
		Events events = new Events();
		new MultiThreadDownloader<String>(app, name, url, app.getCacheDir().getPath(), name, "get", "").download(events);
		return events;
	}

	@Test
	public void multiThreadDownloadFetchesWithRangeOrFails() throws Exception {
		Events done = download(s.base() + "/video/media/v1.mp4", "v1");
		// A full download reports progress 100 twice and then success. The server must have seen a
		// Range header starting at "bytes=0-", and await with a zero timeout only looks at
		// requests already recorded.
		assertEquals(Arrays.asList("progress 100", "progress 100", "success v1"), done.list);
		assertArrayEquals(VideoRoutes.MEDIA.get("v1.mp4"), Files.readAllBytes(new File(app.getCacheDir(), "v1").toPath()));
		assertTrue(s.await(r -> r.header("Range") != null, 0).header("Range").startsWith("bytes=0-"));

		// A missing media path gives a single failure callback carrying the file name.
		assertEquals(Arrays.asList("failure none"), download(s.base() + "/video/media/none", "none").list);
	}

	@Test(timeout = 30000)
	public void downloadEndsWhenTheBlockFailsAfterItsLastByte() throws Exception {
		byte[] data = VideoRoutes.MEDIA.get("v1.mp4");
		// A hand-written loopback server on a free port with a backlog of 5 lets the test send its
		// own response framing.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			// Serves one connection after another until accept throws once server.close() has run
			// in the finally block, and then the thread returns.
			while (true) {
				try (Socket client = server.accept()) {
					boolean range = false;
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads the request headers up to the blank line and notes whether any of them
					// starts with "Range".
					for (String line; !(line = in.readLine()).isEmpty();) {
						range |= line.startsWith("Range");
					}
					// The range reply sends its one chunk, then ends without the last (empty) chunk.
					client.getOutputStream().write((range ? "HTTP/1.1 206 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(data.length) + "\r\n" : "HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes());
					// The whole body follows either header. Closing the socket at the end of the
					// try block is what ends the stream.
					client.getOutputStream().write(data);
				} catch (Exception e) {
					return;
				}
			}
		}).start();
		try {
			Events events = download("http://127.0.0.1:" + server.getLocalPort() + "/v", "short");
			// Only the last event is checked. Even though the chunked stream is cut short, the
			// download must still end with success.
			assertEquals("success short", events.list.get(events.list.size() - 1));
		} finally {
			server.close();
		}
	}

	@Test
	public void storageFolderPropertyMirrorAndNewestFiles() throws Exception {
		// Without mounted external storage, the folder is "<app cache>/t/". Once storage is
		// mounted, it moves to "video_dir/t/" under external storage.
		assertEquals(app.getCacheDir() + "/t/", StorageUtils.getCacheDirectory(app, "t"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory() + "/video_dir/t/", StorageUtils.getCacheDirectory(app, "t"));

		StorageUtils.setPreference(app, "app_id", "app7");
		// After the "preferences" file is cleared, getPreference still returns "app7", so
		// setPreference must also keep the value somewhere other than that file.
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals("app7", StorageUtils.getPreference(app, "app_id", ""));

		ArrayList<File> files = new ArrayList<>();
		// f0 is the newest file at 12,000,000 ms and f11 the oldest at 1,000,000 ms. Keeping 10
		// deletes f10 and f11 and leaves f9.
		for (int i = 0; i < 12; i++) {
			File f = new File(app.getCacheDir(), "f" + i);
			f.createNewFile();
			f.setLastModified(1000000L * (12 - i));
			files.add(f);
		}
		StorageUtils.keepNewestFiles(files, 10);
		assertFalse(files.get(11).exists() || files.get(10).exists());
		assertTrue(files.get(9).exists());
	}
}
