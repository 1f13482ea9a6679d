/*
 * Buffers analytics events in one static list shared by all instances and writes them as BuryPoint
 * rows through DBHelper. A crash report is logged and flushed at once; other events wait until the
 * buffer holds 20 or flush is called.
 */
package com.dorrarex.SDK;

import android.util.Log;

import com.dorrarex.SDK.orm.BuryPointDataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's log listener: events are kept in memory and written as BuryPoint rows on flush, or
 * once 20 are waiting.
 */
public class LogCache implements ReportListener {
    /**
     * Guarded by its own monitor; flush swaps out its contents.
     */
    private static final List<BuryPointDataItem> pending = new ArrayList<>();

    @Override
    public void log(String key, Map params, int source) {
        logWithDuration(key, params, source, 0);
    }

    @Override
    public void logWithDuration(String key, Map params, int source, long duration) {
        int size;
        synchronized (pending) {
            pending.add(new BuryPointDataItem(key, params, source, duration));
            size = pending.size();
        }
        // Checked outside the lock, so the database writes run without holding it. If two threads
        // both see 20 or more, the later flush copies whatever is left, possibly nothing.
        if (size >= 20) {
            flush();
        }
    }

    @Override
    public void logException(Throwable t, String description, String file) {
        Map<String, String> info = new HashMap<>();
        info.put("error", Log.getStackTraceString(t));
        info.put("description", description);
        info.put("file", file);
        log("crash", info, 4);
        flush();
    }

    public static void flush() {
        List<BuryPointDataItem> rows;
        synchronized (pending) {
            // Copying and clearing under the lock sends events added during the inserts to the
            // next batch. The inserts need the shared SDK instance to have a context.
            rows = new ArrayList<>(pending);
            pending.clear();
        }
        for (BuryPointDataItem row : rows) {
            DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(row, null);
        }
    }
}
