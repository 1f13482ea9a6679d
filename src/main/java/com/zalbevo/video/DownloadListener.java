/*
 * Callbacks a downloader invokes with its target when a download succeeds, progresses, is
 * cancelled or fails.
 */
package com.zalbevo.video;

public interface DownloadListener<T> {
    //下载完成
    void onSuccess(T t);

    //下载进度（百分比）
    void onProgress(T t, int progress);

    void onCancel(T t);

    void onFailure(T t);
}
