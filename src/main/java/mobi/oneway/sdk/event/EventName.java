/*
 * Names three events: an APK download starting, finishing and failing.
 */
package mobi.oneway.sdk.event;

public enum EventName {
    DOWNLOAD_APK_START, DOWNLOAD_APK_FINISH, DOWNLOAD_APK_ERROR
}
