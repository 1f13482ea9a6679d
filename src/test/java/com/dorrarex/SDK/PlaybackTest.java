/*
 * Plays preloaded ads through the SDK's ad activities under Robolectric and checks what the game
 * hears, what reaches the server and which event types are stored. Each test starts with
 * preloadAndPlay, builds the started activity from the caught intent, then drives its video with
 * prepare, seeks, completion or button clicks. Close and Action events are also sent straight
 * through the service binder to test the SDK without the screen.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.DorrarexRoutes;
import standin.StandInServer;

public class PlaybackTest extends AdTestBase {
    @Test
    public void fullScreenAdPlaysReportsAndCloses() throws Exception {
        preloadAndPlay(true);
        assertEquals(FullScreenADActivity.class.getName(), started.getComponent().getClassName());
        // The screen gets the local video file's path, not a URL.
        assertEquals(ad.getVideoFile().getAbsolutePath(), started.getStringExtra("path"));
        // willShow is the first callback and carries the ad's unique key as ADID.
        assertEquals("willShow " + ad.getUniqueKey(), heard.get(0));
        StandInServer.Request impression = server.await(r -> r.path.endsWith("/impression"), 20000);
        // The impression body names the played campaign.
        assertEquals(ad.getCampaignID(), new JSONObject(impression.text()).getLong("campaignID"));

        FullScreenADActivity screen = Robolectric.buildActivity(FullScreenADActivity.class, started).setup().get();
        VideoView video = prepare(screen);
        assertEquals("file://" + ad.getVideoFile().getAbsolutePath(), shadowOf(video).getVideoURIString());
        ImageButton sound = find(screen.getWindow().getDecorView(), ImageButton.class).get(0);
        // Clicking the first ImageButton twice must not keep playback from reaching the end card.
        sound.performClick();
        sound.performClick();
        WebView card = endCard(screen, video);
        // Event types 100, 101, 102 and 104 must all be in AdViewRecord by the end card.
        waitFor(() -> eventTypes().containsAll(List.of(100L, 101L, 102L, 104L)));
        // The end card is the ad's local index file.
        assertEquals("file://" + ad.getIndexFile().getAbsolutePath(), shadowOf(card).getLastLoadedUrl());
        TextView close = find(screen.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> "Close".contentEquals(v.getText())).findFirst().get();
        // exitingWith wraps the click that ends the activity; the close reports a finished play
        // without a click, and 107 is stored after it.
        exitingWith(close::performClick);
        waitFor(() -> heard.contains("close finished=true click=false"));
        assertTrue(eventTypes().contains(107L));
    }

    @Test
    public void pausedAgainAfterTheVideoEndedResumes() throws Exception {
        preloadAndPlay(true);
        ActivityController<FullScreenADActivity> screen = Robolectric.buildActivity(FullScreenADActivity.class, started).setup();
        VideoView video = prepare(screen.get());
        video.seekTo(5000);
        // Pausing before and after completion must not stop the switch from video to end card.
        screen.pause().resume();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        screen.pause().resume();
        waitFor(() -> find(screen.get().getWindow().getDecorView(), VideoView.class).isEmpty());
    }

    @Test
    public void skippedVideoStopsItsProgressUpdates() throws Exception {
        preloadAndPlay(true);
        FullScreenADActivity screen = Robolectric.buildActivity(FullScreenADActivity.class, started).setup().get();
        prepare(screen);
        // Index 1 is the skip button of the full-screen ad.
        find(screen.getWindow().getDecorView(), ImageButton.class).get(1).performClick();
        waitFor(() -> find(screen.getWindow().getDecorView(), VideoView.class).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of idle no task is scheduled later than now, so no repeating progress
        // update outlives the removed video.
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
    }

    @Test
    public void playIsRefusedWhilePlayingBeforeIntervalAndPastCap() throws Exception {
        // The activation answer sets minPlayInterval to 30, which the second refusal depends on.
        server.route(null, "/dorrarex/active", req -> StandInServer.Reply.json(new JSONObject()
                .put("status", "0").put("uDID", "U-1").put("update", 1).put("minPlayInterval", 30).toString()));
        preloadAndPlay(true);
        // A second play while the first runs is refused with AD_ISPLAYING.
        assertFalse(sdk.playAD(activity));
        assertEquals("fail " + SdkErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.getMessage(), heard.get(heard.size() - 1));

        // A Close event sent through the service binder ends the play without the screen.
        IEventReport.IEventReportStub.asInterface(binder).recordFloat(AdEventType.AD_EVENT_TYPE_Close.getCode(), 0);
        waitFor(() -> !sdk.isAdPlaying());
        // Right after the close, the interval rule refuses.
        assertFalse(sdk.playAD(activity));
        assertEquals("fail " + SdkErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW.getMessage(), heard.get(heard.size() - 1));

        // ifExceed 1 from requestAd is saved; with the last play time reset to 0 the interval is
        // no longer the cause, so both play calls are refused by ifExceed.
        server.route(null, "/dorrarex/requestAd", req -> StandInServer.Reply.json("{\"status\":\"0\",\"ifExceed\":1}"));
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> sdk.getPreferences().getInt("ifExceed", 0) == 1);
        sdk.setLastPlayTime(0);
        assertFalse(sdk.playAD(activity));
        assertFalse(sdk.playUnFullScreenAD(activity, 0, 0, 1));
    }

    @Test
    public void closedAdIsEvictedWithAnotherAndTheirFiles() throws Exception {
        preloadAndPlay(true);
        IEventReport.IEventReportStub.asInterface(binder).recordFloat(AdEventType.AD_EVENT_TYPE_Close.getCode(), 0);
        waitFor(() -> !sdk.isAdPlaying());
        // After the close, a restart fills the store with at least two ready ads. Every stored
        // campaign then goes on the evict list, and the next start must drop each one from the
        // store and delete its video and index files.
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> stored().size() >= 2 && stored().stream().allMatch(AdItem::isReady));
        List<AdItem> evicted = stored();
        evicted.forEach(a -> DorrarexRoutes.evict.add(a.getCampaignID()));
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> evicted.stream().noneMatch(a -> stored().stream().anyMatch(s -> s.getCampaignID() == a.getCampaignID())
                || a.getVideoFile().exists() || a.getIndexFile().exists()));
    }

    @Test
    public void actionClicksTracksOpensUrlAndFailedClickIsResent() throws Exception {
        int[] clicks = {0};
        // The first click report gets 500 and later ones succeed, so the click is saved and sent
        // again.
        server.route(null, "/dorrarex/click", req -> ++clicks[0] == 1 ? StandInServer.Reply.text(500, "busy") : StandInServer.Reply.json("{\"status\":\"0\"}"));
        preloadAndPlay(true);
        WebView card = endCard(Robolectric.buildActivity(FullScreenADActivity.class, started).setup().get());
        exitingWith(() -> tap(card, "dorrarex://action"));
        waitFor(() -> heard.contains("action") && rows(com.dorrarex.SDK.orm.SaveExposeDataItem.class).size() == 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened URL is the action URL built with this play's requestId.
        assertEquals(AdUtils.buildActionUrl(ad.getActionURL(), sdk.getAdPlayManager().getRequestId(), 0, null, 0), view.getDataString());
        String clicked = new JSONObject(server.requests("/dorrarex/click").get(0).text()).getString("requestID");

        // The next start sends the saved click again with the same requestID and deletes the row.
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> clicks[0] >= 2 && rows(com.dorrarex.SDK.orm.SaveExposeDataItem.class).isEmpty());
        assertEquals(clicked, new JSONObject(server.requests("/dorrarex/click").get(1).text()).getString("requestID"));
        // The close after an action reports click=true.
        waitFor(() -> heard.contains("close finished=true click=true"));
    }

    @Test
    public void showAndClickTrackingAreRequestedAndRecorded() throws Exception {
        preloadAndPlay(true);
        StandInServer.Request show = server.await(r -> r.path.endsWith("/track/show"), 20000);
        // Show tracking carries the play's request id as rq and its request time as t.
        assertEquals(sdk.getAdPlayManager().getRequestId(), show.params().get("rq"));
        assertEquals(String.valueOf(sdk.getAdPlayManager().getRequestTime()), show.params().get("t"));
        // An Action event through the binder brings the click tracking request, whose ck is the
        // play's click id; 300 and 302 are then stored as TrackingEvent rows.
        IEventReport.IEventReportStub.asInterface(binder).recordFloat(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
        waitFor(() -> count("/track/click") > 0);
        StandInServer.Request click = server.requests("/track/click").get(0);
        assertEquals(sdk.getAdPlayManager().getClickId(), click.params().get("ck"));
        waitFor(() -> eventTypes(TrackingEvent.class, "eventType").containsAll(List.of(300L, 302L)));
    }

    @Test
    public void resizedAdIsPlacedAndReports() throws Exception {
        preloadAndPlay(false);
        assertEquals(ResizedVideoADActivity.class.getName(), started.getComponent().getClassName());
        ResizedVideoADActivity screen = Robolectric.buildActivity(ResizedVideoADActivity.class, started).setup().get();
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class).get(0);
        // The video's container holds the placement made from 0.1, 0.2 and 0.5.
        android.widget.FrameLayout.LayoutParams place = (android.widget.FrameLayout.LayoutParams) ((android.view.View) video.getParent()).getLayoutParams();
        android.util.DisplayMetrics screenSize = screen.getResources().getDisplayMetrics();
        // Width is half the screen width, top margin a tenth of its height and left margin a fifth
        // of its width.
        assertEquals(Math.round(screenSize.widthPixels * 0.5f), place.width);
        // Height keeps a 1280:720 ratio: a width of 540 pixels gives round(540 / 1.7778) =
        // round(303.75) = 304.
        assertEquals(Math.round(place.width / (1280f / 720f)), place.height);
        assertEquals(Math.round(screenSize.heightPixels * 0.1f), place.topMargin);
        assertEquals(Math.round(screenSize.widthPixels * 0.2f), place.leftMargin);
        WebView card = endCard(screen);
        TextView close = find(screen.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> "Close".contentEquals(v.getText())).findFirst().get();
        // The end card must be visible in the resized screen before closing.
        assertTrue(card.isShown());
        exitingWith(close::performClick);
        // Closing here stores 100, 104 and 107, as for the full-screen ad.
        waitFor(() -> heard.contains("close finished=true click=false") && eventTypes().containsAll(List.of(100L, 104L, 107L)));
    }
}
