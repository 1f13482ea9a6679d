/*
 * Checks the first start of the SDK: the activation request, what it stores in preferences, the
 * header of the ad request that follows, and that an empty app id gets no ad.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class ActivationTest extends SdkTestBase {
    @Test
    public void firstLaunchActivatesKeepsIdAndHeadersThenAsksForAds() throws Exception {
        sdk.startWithAppID(activity, "app1", "secret1");
        waitFor(() -> "true".equals(sdk.getPreferences().getString("firstLaunch")));
        StandInServer.Request active = server.requests("/dorrarex/active").get(0);
        // A first activation sends no UDID; the SDK keeps the one returned, which must begin with
        // "U-".
        assertFalse(new JSONObject(active.text()).has("UDID"));
        assertEquals("app1", sdk.getPreferences().getString("appid"));
        String udid = sdk.getPreferences().getUuid();
        assertTrue(udid, udid.startsWith("U-"));
        // The stored token is the activation's requestID written as "[t-" + id + "]".
        assertEquals("[t-" + new JSONObject(active.text()).getString("requestID") + "]", sdk.getPreferences().getString("x-clad-token"));
        waitFor(() -> server.requests.stream().anyMatch(r -> r.path.endsWith("requestAd") && udid.equals(r.header("x-clad-uuid"))));
    }

    @Test
    public void emptyAppIdIsRefused() throws Exception {
        sdk.startWithAppID(activity, "", "secret1");
        // An empty app id still makes an activation request and ends first launch, yet no ad is
        // preloaded and firstLaunch stays unset.
        waitFor(() -> count("/dorrarex/active") > 0 && sdk.isFirstLaunchDone());
        assertFalse(sdk.hasPreloadAD());
        assertEquals(null, sdk.getPreferences().getString("firstLaunch"));
    }
}
