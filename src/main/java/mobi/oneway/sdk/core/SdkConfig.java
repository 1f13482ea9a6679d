package mobi.oneway.sdk.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK-wide settings: the worker threads for requests, the cache and download folders, debug logs.
 */
public class SdkConfig {

    public static boolean debug = false;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable r) {
        executor.execute(r);
    }

    /**
     * A folder under the app's cache folder, made when missing; null without an SDK context.
     */
    public static File getCacheDir(String name) {
        Context context = SdkContext.getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * The app's external downloads folder, where DownloadManager may write.
     */
    public static File getDownloadDir() {
        Context context = SdkContext.getContext();
        return context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }
}
