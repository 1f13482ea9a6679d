package com.dorrarex.SDK.download.launcher;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Downloads the app an ad offers with the system download manager; the SDK's completion receiver
 * installs it.
 */
public class SdkLauncher {
    public long start(Context context, String url, String adKey) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(adKey);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
