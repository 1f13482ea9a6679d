/*
 * Checks that logged events pass through the database to the log upload and that sessions are
 * reported. A pause is what stores rows and a resume is what uploads them, so each test pauses,
 * waits for rows, then resumes.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrarex.SDK.orm.BuryPointDataItem;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class LogAndSessionTest extends SdkTestBase {
    /**
     * Number of BuryPointDataItem rows waiting for upload.
     */
    int rows() {
        return rows(BuryPointDataItem.class).size();
    }

    @Test
    public void loggedEventsAreStoredUploadedSignedAndDeleted() throws Exception {
        sdk.startWithAppID(activity, "app1", "secret1");
        waitForAd();
        sdk.cLLogEventReport(1, Map.of("role", "中国移动"));
        sdk.onPause();
        waitFor(() -> rows() > 0);
        sdk.onResume();
        StandInServer.Request upload = server.await(r -> r.path.equals("/report/sdk"), 20000);
        // Uploads go to their own log host and carry a sign parameter.
        assertEquals("loghub.adsdk.example", upload.host);
        assertNotNull(upload.params().get("sign"));
        assertTrue(new JSONObject(upload.text()).getJSONArray("logs").toString().contains("中国移动"));
        // Rows are deleted once the upload has succeeded.
        waitFor(() -> rows() == 0);
    }

    @Test
    public void failedUploadKeepsRows() throws Exception {
        // A 503 makes the upload fail; new events may still add rows, hence >= rather than ==.
        server.route("loghub.adsdk.example", "/report/sdk", req -> StandInServer.Reply.text(503, "busy"));
        sdk.startWithAppID(activity, "app1", "secret1");
        waitForAd();
        sdk.onPause();
        waitFor(() -> rows() > 0);
        int before = rows();
        sdk.onResume();
        server.await(r -> r.path.equals("/report/sdk"), 20000);
        settle();
        assertTrue(rows() >= before);
    }

    @Test
    public void sessionsAreReportedWithDeviceInfo() throws Exception {
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> count("/dorrarex/requestAd") > 0);
        sdk.onPause();
        sdk.onResume();
        waitFor(() -> count("/dorrarex/session") == 1);
        JSONObject session = new JSONObject(server.requests("/dorrarex/session").get(0).text());
        // A pause and resume yield one session report whose end is not before its start;
        // sessionEnd and sessionStart called directly yield a second.
        assertTrue(session.getLong("sessionEnd") >= session.getLong("sessionStart"));
        sdk.sessionEnd();
        sdk.sessionStart();
        waitFor(() -> count("/dorrarex/session") == 2);
        sdk.onPause();
        sdk.onResume();
        waitFor(() -> server.requests("/report/sdk").stream().anyMatch(r -> r.text().contains("\"bundleId\":\"" + app.getPackageName())));
    }
}
