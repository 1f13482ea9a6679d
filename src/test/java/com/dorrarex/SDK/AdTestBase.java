/*
 * Gives playback tests one path from start to the ad screen. preload binds the SDK service and
 * records listener calls, play asks the SDK to show the ad and catches the activity it starts, and
 * prepare and endCard drive that activity's video to its end card. The fields are filled in that
 * order, so play needs preload first.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dorrarex.SDK.service.DorrarexService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Ad playback as the game starts it: a preloaded ad, the bound service, the ad activity's video.
 */
public abstract class AdTestBase extends SdkTestBase {
    /**
     * Listener calls as short strings, in the order they arrive; tests match on these.
     */
    final List<String> heard = new ArrayList<>();
    IBinder binder;
    AdItem ad;
    Intent started;

    /** Starts the SDK, preloads an ad and lets the game ask for it to play. */
    void preloadAndPlay(boolean fullScreen) throws Exception {
        preload();
        play(fullScreen);
    }

    void preload() throws Exception {
        // The service's binder is registered for bindService, so the SDK binds to a service
        // running inside the test.
        binder = Robolectric.setupService(DorrarexService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DorrarexService.class), binder);
        sdk.addEventListeners(new ListenerAdapter() {
            public void dorraRexVideoADWillShow(HashMap<String, Object> msg) {
                heard.add("willShow " + msg.get("ADID"));
            }

            public void dorraRexVideoADDidShow(HashMap<String, Object> msg) {
                heard.add("didShow");
            }

            public void dorraRexVideoADShowFail(HashMap<String, Object> msg) {
                heard.add("fail " + ((AD_PlayError) msg.get("error")).getDesc());
            }

            public void dorraRexVideoADClose(HashMap<String, Object> msg) {
                heard.add("close finished=" + msg.get("playFinished") + " click=" + msg.get("isClick"));
            }

            public void dorraRexVideoADAction(HashMap msg) {
                heard.add("action");
            }
        });
        // The listener is added before start so the first callbacks are caught.
        sdk.startWithAppID(activity, "app1", "secret1");
        waitForAd();
    }

    void play(boolean fullScreen) throws Exception {
        // Taken before playing, so tests can compare what the screen shows with this ad.
        ad = AdPreloadManager.getInstance().getNextPlayableAd();
        // The three numbers are top, left and width as fractions of the screen, as
        // resizedAdIsPlacedAndReports checks.
        assertTrue(fullScreen ? sdk.playAD(activity) : sdk.playUnFullScreenAD(activity, 0.1f, 0.2f, 0.5f));
        // Skips activities from other packages until the SDK's own ad screen turns up.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!started.getComponent().getClassName().startsWith("com.dorrarex"));
    }

    /** The video fragment gets a prepared 30 s player, as the VideoView hands it over. */
    static VideoView prepare(android.app.Activity ad) throws Exception {
        VideoView video = find(ad.getWindow().getDecorView(), VideoView.class).get(0);
        String path = shadowOf(video).getVideoURIString();
        // Without media info for this path the player's prepare would fail; 30000 ms is the length
        // the tests play against.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // Runs the main-thread work that onPrepared posted before tests look at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    List<Long> eventTypes(Class<?> table, String column) {
        List<Long> types = new ArrayList<>();
        for (HashMap row : rows(table)) {
            // Each row's value is cast to Long, so the column must hold integers.
            types.add((Long) row.get(column));
        }
        return types;
    }

    List<Long> eventTypes() {
        return eventTypes(AdViewRecord.class, "type");
    }

    WebView endCard(android.app.Activity screen) throws Exception {
        return endCard(screen, prepare(screen));
    }

    /** Plays the video past 80 % and to its end, so the end card shows; gives the end card's page. */
    WebView endCard(android.app.Activity screen, VideoView video) throws Exception {
        shadowOf(video).setDuration(30000);
        // 25000 of 30000 ms is about 83 %, past the 80 % mark; the 300 ms idle lets progress
        // checks see it before completion fires.
        video.seekTo(25000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The card is ready once didShow was heard and the VideoView has left the window.
        waitFor(() -> heard.contains("didShow") && find(screen.getWindow().getDecorView(), VideoView.class).isEmpty());
        return find(screen.getWindow().getDecorView(), WebView.class).get(0);
    }

    static void tap(WebView card, String link) {
        // Calls the client's hook directly, as the WebView would when the page follows a link.
        shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, link);
    }
}
