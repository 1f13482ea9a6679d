/*
 * Declares pause and resume operations for controlling a download.
 */
package com.zalbevo.video;

/**
 * 控制下载的接口
 */
interface DownloadController {
    void pause();

    void resume();

}
