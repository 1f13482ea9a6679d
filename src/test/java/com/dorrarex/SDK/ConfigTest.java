/*
 * Checks the config refresh made by a start that is not the first: how the requestConfig answer is
 * applied and saved, and which status makes the SDK activate again.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class ConfigTest extends SdkTestBase {
    private void laterStart(String answer) throws Exception {
        server.route(null, "/dorrarex/requestConfig", req -> StandInServer.Reply.json(answer));
        // Stored firstLaunch and appid make this start a later one, so the SDK asks for config
        // instead of activating.
        new SdkPreferences(app).put("firstLaunch", "true");
        new SdkPreferences(app).put("appid", "app1");
        sdk.startWithAppID(activity, "app1", "secret1");
    }

    @Test
    public void laterStartRefreshesAndAppliesConfig() throws Exception {
        laterStart("{\"status\":\"0\",\"update\":1,\"minPlayInterval\":30,\"ifMute\":0,\"appOrientation\":2}");
        waitFor(() -> AppConfig.getInstance().getMinPlayInterval() == 30 && sdk.isFirstLaunchDone());
        assertEquals(0, AppConfig.getInstance().isMute());
        assertEquals(2, AppConfig.getInstance().getAppOrientation());
        // The answer is also written as JSON to the file "config" under the SDK's storage path.
        File config = new File(AdUtils.getStoragePath(app), "config");
        assertEquals(30, new JSONObject(new String(Files.readAllBytes(config.toPath()))).getInt("minPlayInterval"));
        assertEquals(0, count("/dorrarex/active"));
    }

    @Test
    public void nonNumericStatusIsNoStatus() throws Exception {
        // A status that is not a number leads to no activation.
        laterStart("{\"status\":\"busy\"}");
        waitFor(() -> sdk.isFirstLaunchDone());
        assertEquals(0, count("/dorrarex/active"));
    }

    @Test
    public void status1202ActivatesAgain() throws Exception {
        // Status 1202 gets exactly one activation after the one config request.
        laterStart("{\"status\":\"1202\"}");
        waitFor(() -> count("/dorrarex/active") == 1);
        assertEquals(1, count("/dorrarex/requestConfig"));
    }
}
