/*
 * Tests splash ads and end-card sharing against the SDK's routes on the local server. The splash
 * tests start the SDK and wait until the splashItem file exists in the cache path. They then
 * record each splash listener callback as a string in one list, so the order of callbacks is
 * compared as a whole list. The share tests set a WXApiImplV10 and install a package named
 * com.tencent.mm in the shadow package manager. They play an ad to its end card, tap a share link,
 * and read the request the API object has sent.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImplV10;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import standin.StandInServer;

public class SplashAndShareTest extends AdTestBase {
    /**
     * Callback names in the order they arrive; it is never cleared within a test, so a second
     * showSplash appends to the first one's entries.
     */
    final List<String> splash = new ArrayList<>();
    /**
     * Replaced on every showSplash call, so find(container, ...) only searches the latest splash's
     * views.
     */
    FrameLayout container;

    /**
     * A fresh FrameLayout becomes the activity's content before playSplashAD, so views from an
     * earlier splash are no longer attached.
     */
    void showSplash() {
        container = new FrameLayout(activity);
        activity.setContentView(container);
        sdk.playSplashAD(activity, container, new SplashADEventListener() {
            public void dorrarexSplashADClosed(Map param) {
                splash.add("closed");
            }

            public void dorrarexSplashADDidShow(Map param) {
                splash.add("shown");
            }

            public void dorrarexSplashADAction(Map param) {
                splash.add("action");
            }

            public void dorrarexSplashADSkip(Map param) {
                splash.add("skip");
            }

            public void dorrarexSplashADShowFail(AD_PlayError error) {
                // The description is prefixed with "fail " so tests can compare it with
                // SdkErrorCode messages.
                splash.add("fail " + error.getDesc());
            }
        });
    }

    @Test
    public void splashShowsReportsTapAndSkip() throws Exception {
        sdk.startWithAppID(activity, "app1", "secret1");
        // Showing the splash before the cached item file exists would take the no-item path that
        // noCachedSplashFails checks.
        waitFor(() -> new File(AdUtils.getCachePath(app), "splashItem").exists());
        showSplash();
        // The looper is not run between playSplashAD and this check, so "shown" must be reported
        // during the play call itself.
        assertEquals(List.of("shown"), splash);
        // The impression request's JSON body carries the campaign id under splasherAd.campaignID,
        // which the landing URL must contain.
        StandInServer.Request shown = server.await(r -> r.path.endsWith("/impressionSplashAD"), 20000);
        long campaign = new JSONObject(shown.text()).getJSONObject("splasherAd").getLong("campaignID");
        // A click on the first ImageView must report action then closed, empty the container, send
        // one click request and start the landing activity.
        find(container, ImageView.class).get(0).performClick();
        waitFor(() -> count("/dorrarex/clickSplashAD") == 1);
        assertEquals(List.of("shown", "action", "closed"), splash);
        assertTrue(container.getChildCount() == 0);
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertTrue(landing.getDataString().contains("/landing/" + campaign));

        // A second splash is played from the cached item; its first TextView is the skip control,
        // which reports skip and then closed.
        showSplash();
        find(container, TextView.class).get(0).performClick();
        assertEquals(List.of("shown", "action", "closed", "shown", "skip", "closed"), splash);
    }

    @Test
    public void noCachedSplashFails() throws Exception {
        // Every splash request gets a reply whose status is "0"; the wait below only ensures the
        // request has reached the server.
        server.route(null, "/dorrarex/requestSplashAD", req -> StandInServer.Reply.json("{\"status\":\"0\"}"));
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> count("/dorrarex/requestSplashAD") > 0);
        showSplash();
        assertEquals(List.of("fail " + SdkErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.getMessage()), splash);
    }

    @Test
    public void splashWithoutItsImageFails() throws Exception {
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> new File(AdUtils.getCachePath(app), "splashItem").exists());
        // The cached item is loaded into the manager so that getSplashItem returns it and its
        // image file can be deleted.
        AdPreloadManager.getInstance().loadSplashItem(app);
        assertTrue(AdPreloadManager.getInstance().getSplashItem().getImageFile().delete());
        // Invalid image data is no longer decoded into a placeholder bitmap, so the deleted image
        // really counts as missing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        showSplash();
        assertEquals(List.of("fail " + SdkErrorCode.SPLASH_ERROR_CODE_NO_RESOURCE.getMessage()), splash);
    }

    /** With Weixin installed and its API set, plays an ad to its end card and taps the card's share link. */
    void shareFromEndCard(WXApiImplV10 api, boolean fullScreen, String link) throws Exception {
        // The API object must be set before the package appears, and both before preload, for
        // sharing to turn on.
        sdk.setWXAPIObject(api);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        preload();
        sdk.onResume();
        // started is checked for isSupportIECShare below, so play only once the SDK reports
        // sharing as enabled.
        waitFor(() -> sdk.isIECShareEnabled());
        play(fullScreen);
        assertTrue(started.getBooleanExtra("isSupportIECShare", false));
        Class<? extends android.app.Activity> screen = fullScreen ? FullScreenADActivity.class : ResizedVideoADActivity.class;
        tap(endCard(Robolectric.buildActivity(screen, started).setup().get()),
                "dorrarex://share?url=https%3A%2F%2Fgame.example%2Fp&title=Play&desc=Come" + link);
        // Exactly one request must reach the API object; a second share would make api.sent grow
        // past one.
        waitFor(() -> api.sent.size() == 1);
    }

    @Test
    public void endCardSharesToWeixinWhenInstalled() throws Exception {
        WXApiImplV10 api = new WXApiImplV10();
        shareFromEndCard(api, true, "&thumbImage=thumb.png");
        SendMessageToWX.Req req = (SendMessageToWX.Req) api.sent.get(0);
        assertEquals(1, req.scene);
        assertTrue(req.transaction, req.transaction.startsWith(ad.getUniqueKey()));
        // The url parameter arrives decoded, for example %3A%2F%2F becomes ://.
        assertEquals("https://game.example/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Play", req.message.title);
        assertEquals("Come", req.message.description);
        // The thumbImage parameter yields thumbnail bytes; resizedEndCardSharesWithoutThumbnail
        // passes no such parameter and expects null.
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void resizedEndCardSharesWithoutThumbnail() throws Exception {
        WXApiImplV10 api = new WXApiImplV10();
        shareFromEndCard(api, false, "");
        assertNull(((SendMessageToWX.Req) api.sent.get(0)).message.thumbData);
    }

    @Test
    public void withoutWeixinSharingStaysOff() throws Exception {
        sdk.setWXAPIObject(new WXApiImplV10());
        preload();
        sdk.onResume();
        // With no package installed there is no enabled flag to wait on, so the test waits for the
        // device info to gain a location, then another 100 ms.
        waitFor(() -> AppInfoManager.getInstance().getDeviceInfo().toJson().has("location"));
        Thread.sleep(100);
        play(true);
        // Defaulting to true means an absent extra also fails, so the extra must be present and
        // false.
        assertFalse(started.getBooleanExtra("isSupportIECShare", true));
    }
}
