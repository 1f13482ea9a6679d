package com.dorrarex.SDK.download;

import java.io.File;

public interface DownloadInfo {

    //get url of file to be downloaded
    String getUrl();

    //get checksum of file to be downloaded
    String getChecksum();

    //get file location
    File getFile();

    String getFileName();

    String getRequestId();

}
