/*
 * A DownloadTask for endcard files whose retry count starts at the value from AppConfig.
 */
package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.AppConfig;

class EndcardDownloadTask extends DownloadTask implements AdDownloadManager.RetryableTask {

    public EndcardDownloadTask(Context context, DownloadItem downloadItem, DownloadListener listener, boolean force) {
        super(context, downloadItem, listener, force);
        this.setRetryCount(AppConfig.getInstance().getDownloadRetryCount());
    }

    @Override
    public boolean shouldRetry() {
        // True while attempts remain.
        return this.getRetryCount() > 0 ;
    }

    @Override
    public void retryOrFail() {
        // cancel() zeroes the count and sends cancel, which the listener receives as onFailure.
        this.cancel();
    }

    @Override
    public String toString() {
        return "DownloadSplash: Retry Count =" + getRetryCount();
    }
}
