package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import com.dorrarex.SDK.download.DownloadManager2;

import standin.DorrarexRoutes;
import standin.StandInServer;

public class PreloadTest extends SdkTestBase {
    final List<Boolean> preloaded = new ArrayList<>();

    void listen() {
        sdk.addEventListeners(new ListenerAdapter() {
            @Override
            public void dorraRexHasPreloadAD(boolean available) {
                preloaded.add(available);
            }
        });
    }

    @Test
    public void preloadDownloadsStoresAndAnnouncesAd() throws Exception {
        listen();
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> preloaded.contains(true));
        assertTrue(sdk.hasPreloadAD());
        AdItem ad = stored().get(0);
        assertTrue(ad.isReady());
        assertEquals(AdUtils.getFileChecksum(ad.getVideoFile()), ad.getVideoMD5());
        assertTrue(ad.getVideoFile().getPath().startsWith(FileCacheManager.getVideoDir().getPath()));
        assertTrue(ad.getIndexFile().getPath().startsWith(FileCacheManager.getEndcardDir().getPath()));
        assertFalse(server.requests("/media/" + ad.getCampaignID() + ".mp4").isEmpty());

        DorrarexRoutes.evict.add(ad.getCampaignID());
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> stored().stream().noneMatch(a -> a.getCampaignID() == ad.getCampaignID()));
    }

    @Test
    public void storedAdsAreLoadedAtNextStart() throws Exception {
        sdk.startWithAppID(activity, "app1", "secret1");
        waitForAd();
        settle();
        newProcess();
        server.route(null, "/dorrarex/requestAd", req -> StandInServer.Reply.json("{\"status\":\"0\",\"preloadVideos\":[]}"));
        listen();
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> preloaded.contains(true));
        assertTrue(sdk.hasPreloadAD());
    }

    @Test
    public void badChecksumStoresNothing() throws Exception {
        server.route(null, "/dorrarex/media/", req -> StandInServer.Reply.file(req, "video/mp4", "other bytes".getBytes()));
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> count("/dorrarex/media/") >= 2);
        settle();
        assertTrue(stored().isEmpty());
        assertFalse(sdk.hasPreloadAD());
    }

    @Test
    public void twoDownloadsOfOneAdFetchTheVideoOnce() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.base() + "/dorrarex/requestAd").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        AdItem ad = AdItem.fromJson(new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("preloadVideos").getJSONObject(0));
        server.route(null, "/dorrarex/requestAd", req -> StandInServer.Reply.json("{\"status\":\"0\",\"preloadVideos\":[]}"));
        sdk.startWithAppID(activity, "app1", "secret1");
        settle();
        List<String> heard = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 2; i++) {
            new DownloadManager2().downloadAdItem(ad, (path, type, isSuccess) -> heard.add(type + " " + isSuccess), false);
        }
        waitFor(() -> heard.size() == 4);
        assertEquals(2, Collections.frequency(heard, AdFileType.FILE_AD_VIDEO_TYPE + " true"));
        assertEquals(2, Collections.frequency(heard, AdFileType.FILE_AD_ENDCARD_TYPE + " true"));
        assertEquals(1, count("/media/" + ad.getCampaignID() + ".mp4"));
        assertEquals(ad.getVideoMD5(), AdUtils.getFileChecksum(ad.getVideoFile()));
    }
}
