package com.dorrarex.SDK;

/**
 * Told when one file of an ad has finished downloading, or failed.
 */
public interface AdFileDownloadListener {
    void onADItemDownloadChanged(String path, AdFileType type, boolean isSuccess);
}
