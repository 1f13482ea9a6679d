/*
 * Callbacks for download start, success and failure; cancels also arrive as onFailure.
 */
package com.dorrarex.SDK.download;

public interface DownloadListener {
    void onStart(DownloadItem item);
    void onSuccess(DownloadItem downloadInfo);
    void onFailure(DownloadItem item);
}
