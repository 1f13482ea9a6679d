package com.dorrarex.SDK;

/**
 * The kind of file an ad download fetches.
 */
public enum AdFileType {
    FILE_AD_VIDEO_TYPE,
    FILE_AD_ENDCARD_TYPE,
    FILE_AD_SPLASHIMG_TYPE
}
