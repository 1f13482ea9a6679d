package mobi.oneway.sdk.port;

import android.app.Activity;

public class Unit {

    /**
     * The activity of the ad being shown; this build has no ad view of this SDK, so none.
     */
    public static Activity getActAdShow() {
        return null;
    }
}
