/*
 * Picks the DownloadTask subclass for an ad file type: video, endcard or splash image.
 */
package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.AdFileType;

public class DownloadTaskFactory {

    /**
     * Any other type returns null, so callers must check the result; a null adType throws as soon
     * as the switch runs.
     */
    public static DownloadTask createTask(AdFileType adType, Context context, DownloadItem item, DownloadListener listener, boolean force)
    {
        DownloadTask downloadTask;
        switch (adType)
        {
            case FILE_AD_VIDEO_TYPE:
                downloadTask = new VideoDownloadTask(context,item,listener,force);
                break;
            case FILE_AD_ENDCARD_TYPE:
                downloadTask = new EndcardDownloadTask(context,item,listener,force);
                break;

            case FILE_AD_SPLASHIMG_TYPE:
                downloadTask = new SplashDownloadTask(context,item,listener,force);
                break;
            default:
                downloadTask = null;
                break;
        }

        return downloadTask;
    }

}
