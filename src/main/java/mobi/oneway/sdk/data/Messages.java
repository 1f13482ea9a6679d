/*
 * A single shared text constant, written in Chinese, used by name.
 */
package mobi.oneway.sdk.data;

public class Messages {
    public static final String TOAST_DOWNLOAD_START = "开始下载";
}
