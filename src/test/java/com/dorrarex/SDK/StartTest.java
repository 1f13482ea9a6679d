/*
 * Checks that startWithAppID returns true, starts DorrarexService, registers a receiver for
 * DOWNLOAD_COMPLETE and requests ads, and that a second start requests ads again.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrarex.SDK.service.DorrarexService;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    @Test
    public void startRunsServiceAndReceiversAndRepeatAsksForAds() throws Exception {
        assertTrue(sdk.startWithAppID(activity, "app1", "secret1"));
        assertEquals(DorrarexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("android.intent.action.DOWNLOAD_COMPLETE")));
        waitFor(() -> count("/dorrarex/requestAd") > 0);
        // The count after the first start is kept, so the second wait needs a request beyond those
        // the first start caused.
        int asked = count("/dorrarex/requestAd");

        assertTrue(sdk.startWithAppID(activity, "app1", "secret1"));
        waitFor(() -> count("/dorrarex/requestAd") > asked);
    }
}
