package mobi.oneway.sdk.core;

import android.app.Activity;
import android.content.Context;

/**
 * The activity the SDK works with and its application context, set by the caller.
 */
public class SdkContext {

    private static Context context;
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
        context = act == null ? null : act.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }
}
