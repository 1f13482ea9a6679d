/*
 * Checks how ads are preloaded: fetched, checked against their MD5, stored, announced to the game,
 * kept across a new process and evicted when the server lists them. The later tests fetch one ad
 * from the server with offered, then run AdDownloadManager on it through download, to test
 * repeated, partial, checksum-less and chunked downloads.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import org.json.JSONObject;
import org.junit.Test;

import com.dorrarex.SDK.download.AdDownloadManager;

import standin.DorrarexRoutes;
import standin.StandInServer;

public class PreloadTest extends SdkTestBase {
    /**
     * Every dorraRexHasPreloadAD value, in order.
     */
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
        // Videos and end cards go to their own cache folders.
        assertTrue(ad.getVideoFile().getPath().startsWith(FileCacheManager.getVideoDir().getPath()));
        assertTrue(ad.getIndexFile().getPath().startsWith(FileCacheManager.getEndcardDir().getPath()));
        assertFalse(server.requests("/media/" + ad.getCampaignID() + ".mp4").isEmpty());

        // With the campaign on the evict list, the next start must remove the stored ad.
        DorrarexRoutes.evict.add(ad.getCampaignID());
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> stored().stream().noneMatch(a -> a.getCampaignID() == ad.getCampaignID()));
    }

    @Test
    public void storedAdsAreLoadedAtNextStart() throws Exception {
        sdk.startWithAppID(activity, "app1", "secret1");
        waitForAd();
        settle();
        // After newProcess the answer offers no ads, so the announcement can only come from ads
        // stored by the first start.
        newProcess();
        server.route(null, "/dorrarex/requestAd", req -> StandInServer.Reply.json("{\"status\":\"0\",\"preloadVideos\":[]}"));
        listen();
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> preloaded.contains(true));
        assertTrue(sdk.hasPreloadAD());
    }

    @Test
    public void badChecksumStoresNothing() throws Exception {
        // The served bytes never match the MD5, so after at least two media requests nothing may
        // be stored.
        server.route(null, "/dorrarex/media/", req -> StandInServer.Reply.file(req, "video/mp4", "other bytes".getBytes()));
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> count("/dorrarex/media/") >= 2);
        settle();
        assertTrue(stored().isEmpty());
        assertFalse(sdk.hasPreloadAD());
    }

    @Test
    public void redirectedAdRequestStillPreloads() throws Exception {
        // requestAd answers with a 303 to another path; following it must still yield a preloaded
        // ad.
        server.route(null, "/dorrarex/requestAd", req -> new StandInServer.Reply(303, null, null).header("Location", server.base() + "/dorrarex/moved/requestAd"));
        sdk.startWithAppID(activity, "app1", "secret1");
        waitForAd();
    }

    /**
     * Callback results as "type isSuccess"; a copy-on-write list lets adds and reads overlap.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    /** The server's ad, its JSON text changed by the caller, after a start that stored no ad. */
    AdItem offered(UnaryOperator<String> change) throws Exception {
        // Asks the server for ads itself, posting an empty JSON body, so the test holds the ad's
        // JSON before the SDK runs.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.base() + "/dorrarex/requestAd").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        AdItem ad = AdItem.fromJson(new JSONObject(change.apply(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)))
                .getJSONArray("preloadVideos").getJSONObject(0));
        server.route(null, "/dorrarex/requestAd", req -> StandInServer.Reply.json("{\"status\":\"0\",\"preloadVideos\":[]}"));
        sdk.startWithAppID(activity, "app1", "secret1");
        settle();
        return ad;
    }

    void download(AdItem ad, int times) throws Exception {
        new AdDownloadManager().downloadAdItem(ad, (path, type, isSuccess) -> heard.add(type + " " + isSuccess), false);
        // Each download reports twice, for video and end card, so this many downloads make 2 *
        // times entries in heard.
        waitFor(() -> heard.size() == 2 * times);
    }

    @Test
    public void twoDownloadsOfOneAdFetchTheVideoOnce() throws Exception {
        AdItem ad = offered(json -> json);
        // The first download is left running while the second starts; both report success, but the
        // video is fetched once.
        new AdDownloadManager().downloadAdItem(ad, (path, type, isSuccess) -> heard.add(type + " " + isSuccess), false);
        download(ad, 2);
        assertEquals(2, Collections.frequency(heard, AdFileType.FILE_AD_VIDEO_TYPE + " true"));
        assertEquals(2, Collections.frequency(heard, AdFileType.FILE_AD_ENDCARD_TYPE + " true"));
        assertEquals(1, count("/media/" + ad.getCampaignID() + ".mp4"));
        assertEquals(ad.getVideoMD5(), AdUtils.getFileChecksum(ad.getVideoFile()));
    }

    @Test
    public void partDownloadServedWholeIsWrittenFromTheStart() throws Exception {
        // The video comes from the "whole" route; the ".temp" part written before must not stay at
        // the file's start, as the matching MD5 shows.
        AdItem ad = offered(json -> json.replace("media", "whole"));
        File part = new File(ad.getVideoFile() + ".temp");
        Files.write(part.toPath(), "part".getBytes(StandardCharsets.UTF_8));
        download(ad, 1);
        assertEquals(ad.getVideoMD5(), AdUtils.getFileChecksum(ad.getVideoFile()));
        assertEquals(1, count("/whole/" + ad.getCampaignID() + ".mp4"));
    }

    @Test
    public void downloadedVideoWithoutChecksumIsKept() throws Exception {
        // Renaming the key leaves the ad without a checksum; the second download reuses the file,
        // so the video is fetched once.
        AdItem ad = offered(json -> json.replace("videoMD5", "noMD5"));
        download(ad, 1);
        download(ad, 2);
        assertFalse(heard.toString(), heard.toString().contains("false"));
        assertEquals(1, count("/media/" + ad.getCampaignID() + ".mp4"));
    }

    @Test
    public void chunkedMediaAreStored() throws Exception {
        // The video comes from the "chunked" route; the stored file must still match its MD5.
        AdItem ad = offered(json -> json.replace("media", "chunked"));
        download(ad, 1);
        assertFalse(heard.toString(), heard.toString().contains("false"));
        assertEquals(ad.getVideoMD5(), AdUtils.getFileChecksum(ad.getVideoFile()));
    }
}
