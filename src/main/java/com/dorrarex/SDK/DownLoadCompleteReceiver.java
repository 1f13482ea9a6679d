/*
 * Turns a finished DownloadManager download into an install prompt: it looks up the file's URI by
 * the download id in the broadcast and starts the package installer on it.
 */
package com.dorrarex.SDK;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the installer for an app the ad downloaded.
 */
class DownLoadCompleteReceiver extends BroadcastReceiver {
    private final Dorrarex dorrarex;

    DownLoadCompleteReceiver(Dorrarex dorrarex) {
        this.dorrarex = dorrarex;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the broadcast carries no id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = manager.getUriForDownloadedFile(id);
        // With no URI for the id, the error is logged and no installer is started.
        if (apk == null) {
            LogUtil.error(Dorrarex.TAG, SdkErrorCode.DOWNLOAD_ERROR_INSTALLAPK_FAILED.toString(), id);
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a non-Activity context; the read grant lets
        // the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        dorrarex.getContext().startActivity(install);
    }
}
