/*
 * Hands Runnables to the main thread through one Handler made on the main Looper.
 */
package mobi.oneway.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Runs at once when already on the main thread.
     */
    public static void runOnUiThread(Runnable r) {
        // Comparing Loopers tells whether the caller already is the main thread, where posting
        // would only delay the work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
