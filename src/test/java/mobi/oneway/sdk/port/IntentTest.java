/*
 * Robolectric tests that drive the port's Intent helpers against a live activity and check what
 * they show, start, log and report through a callback. Before each test, setUp builds a fresh
 * activity and hands it to SdkContext. The shared callback appends every boolean answer to a list,
 * and the tests compare that list's string form, so both the order and the number of answers
 * count. The download test plays back DownloadManager completion broadcasts through the complete
 * helper, which idles the main looper before anything is checked.
 */
package mobi.oneway.sdk.port;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.oneway.sdk.bridge.Callback;
import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.core.SdkContext;
import mobi.oneway.sdk.views.PopupWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntentTest {
    private Activity act;
    /**
     * JUnit creates a new test-class instance for each test method, so the list only holds the
     * answers from the current test, in the order the helpers gave them.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private final Callback callback = new Callback() {
        public void onResult(boolean result) {
            answers.add(result);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can show dialogs.
        // shadowOf(act) later reads the activities started from it.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.setActivity(act);
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the view itself
     * before its children, or null if none matches. For example, a WebView root is returned at
     * once without looking at its children.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The instanceof test sits in the loop condition, so a leaf that is not a ViewGroup runs
        // zero iterations and the method falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The contains checks search the combined string form of every entry logged under this tag
     * during the test.
     */
    private String logs() {
        return ShadowLog.getLogsForTag("OnewaySdk").toString();
    }

    @Test
    public void launchViewAndWebViewOpenThePopupOnTheUrl() {
        Intent.setAppStorePackageName("com.store.app");
        Intent.launchView("https://page.example/view", callback);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PopupWebView && popup.isShowing());
        View root = popup.getWindow().getDecorView();
        assertEquals("https://page.example/view", shadowOf(find(root, WebView.class)).getLastLoadedUrl());
        // Clicks the first Button found in the popup's view tree.
        find(root, Button.class).performClick();
        assertEquals(Uri.parse("market://details?id=com.store.app"), shadowOf(act).getNextStartedActivity().getData());

        Intent.launchWebView("https://page.example/web", callback);
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("https://page.example/web", shadowOf(find(root, WebView.class)).getLastLoadedUrl());
        // Unlike launchView, the launchWebView popup is expected to have no button at all.
        assertNull(find(root, Button.class));
        // Each launch answers true once, so there are two entries.
        assertEquals("[true, true]", answers.toString());
    }

    @Test
    public void launchAppStartsTheNamedPackagesMainActivity() {
        ComponentName main = new ComponentName("com.game.app", "com.game.app.Main");
        // Registering the activity with an ACTION_MAIN filter gives the package a launchable main
        // activity. com.missing.app is never registered, so the second call gives false.
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(android.content.Intent.ACTION_MAIN));
        Intent.setAppStorePackageName("com.store.app");
        Intent.launchApp("com.game.app", null, null, callback);
        assertEquals(main, shadowOf(act).getNextStartedActivity().getComponent());
        Intent.launchApp("com.missing.app", null, null, callback);
        assertEquals("[true, false]", answers.toString());
    }

    @Test
    public void launchAppWithoutMainActivityAnswersFalse() {
        // The package is installed but has no activities, which separates "nothing to launch" from
        // "package missing"; both cases answer false.
        PackageInfo noMain = new PackageInfo();
        noMain.packageName = "com.nomain.app";
        shadowOf(act.getPackageManager()).installPackage(noMain);
        Intent.launchApp("com.nomain.app", null, null, callback);
        assertEquals("[false]", answers.toString());
    }

    @Test
    public void launchSchemesOpensTheFirstSchemeThatResolves() throws Exception {
        shadowOf(act.getApplication()).checkActivities(true);
        android.content.Intent good = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("good://open"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.game.app";
        info.activityInfo.name = "com.game.app.Open";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(good, info);
        Intent.launchSchemes(new JSONArray("[\"bad://open\", \"good://open\", \"good://second\"]"), callback);
        assertEquals(Uri.parse("good://open"), shadowOf(act).getNextStartedActivity().getData());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("[true]", answers.toString());
    }

    @Test
    public void launchSchemesAnswersFalseWhenNoneOpens() throws Exception {
        shadowOf(act.getApplication()).checkActivities(true);
        Intent.launchSchemes(new JSONArray("[\"bad://open\"]"), callback);
        assertEquals("[false]", answers.toString());
    }

    /**
     * Sets the shadow request's status, then broadcasts ACTION_DOWNLOAD_COMPLETE with the
     * request's id. Idling the main looper delivers the broadcast before the caller asserts
     * anything.
     */
    private void complete(ShadowDownloadManager.ShadowRequest req, int status) {
        req.setStatus(status);
        act.sendBroadcast(new android.content.Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, req.getId()));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchDownloaderAsksThenEnqueuesAndCompletionPromptsInstall() throws Exception {
        // isNeedConfirm is absent here, and a confirmation dialog is expected, so asking first is
        // the default.
        Intent.launchDownloader(new JSONObject().put("apkUrl", "http://localhost/oneway/file/2048")
                .put("apkFileName", "game.apk").put("caseName", "Game").put("sessionId", "s1"), callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定下载 Game?", shadowOf(dialog).getMessage().toString());
        // No answer is given until the dialog's positive button is clicked.
        assertTrue(answers.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[true]", answers.toString());

        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        assertEquals(1, shadowDm.getRequestCount());
        // The enqueued download's id is expected under the preference key download_id; -1 is only
        // the default if the key is missing.
        long id = (Long) mobi.oneway.sdk.util.PreferenceUtils.get(act, "download_id", -1L);
        Uri file = Uri.fromFile(new File(SdkConfig.getDownloadDir(), "game.apk"));
        ShadowDownloadManager.ShadowRequest req = Shadow.extract(shadowDm.getRequest(id));
        assertEquals(file, req.getDestination());
        // After the download is enqueued, the downloads view, a toast and a start log carrying the
        // session id are all expected.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(act).getNextStartedActivity().getAction());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertTrue(logs().contains("DOWNLOAD_APK_START session=s1"));

        // A successful completion is expected to start an install view of the same file with the
        // APK MIME type.
        complete(req, DownloadManager.STATUS_SUCCESSFUL);
        android.content.Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(file, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(logs().contains("DOWNLOAD_APK_FINISH"));

        // The same request completes again, this time as failed: nothing is started, and the error
        // log carries session s1, an empty campaign and reason=0.
        complete(req, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(act).getNextStartedActivity());
        assertTrue(logs().contains("DOWNLOAD_APK_ERROR session=s1 campaign= reason=0"));
    }

    @Test
    public void launchDownloaderWithoutConfirmRejectsNameOutsideDownloadFolderAndUsesBrowser() throws Exception {
        // The name "../game.apk" points outside the download folder. With confirmation turned off,
        // no dialog and no DownloadManager request are expected; apkUrl opens in a browser
        // instead, and the answer is still true.
        Intent.launchDownloader(new JSONObject().put("apkUrl", "http://localhost/oneway/file/2048")
                .put("apkFileName", "../game.apk").put("isNeedConfirm", false), callback);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        android.content.Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost/oneway/file/2048"), browser.getData());
        assertEquals("[true]", answers.toString());
    }
}
