/*
 * Holds the source URL, target file, checksum, request id and ad file type for one download.
 * DownloadTask reads these to build the request URL, derive the temp path and verify the finished
 * file.
 */
package com.dorrarex.SDK.download;

import com.dorrarex.SDK.AdFileType;

import java.io.File;

public class DownloadItem {

    private final String url;
    private final String checksum;
    private final File file;
    private final String fileName;
    private String requestId;
    private final AdFileType adType;
    public int retryCount;

    public DownloadItem(String url, File file, String fileName, AdFileType adType, String checksum, String requestId) {
        this.adType = adType;
        this.file = file;
        this.url = url;
        this.fileName = fileName;
        this.checksum = checksum;
        this.requestId = requestId;
    }

    /**
     * Reads each DownloadInfo getter once and stores the values in a new item, so the item keeps
     * them even if the DownloadInfo returns different values later.
     */
    public static DownloadItem fromInfo(AdFileType adType, DownloadInfo info)
    {
        return new DownloadItem(info.getUrl(),
                info.getFile(),
                info.getFileName(),
                adType,
                info.getChecksum(),
                info.getRequestId());
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    public File getFile() {
        return file;
    }

    public String getRequestId() {
        return requestId;
    }

    public AdFileType getAdType() {
        return adType;
    }
}
