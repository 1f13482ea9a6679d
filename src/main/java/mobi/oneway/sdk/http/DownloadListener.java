/*
 * Callback for download progress and completion, with byte counts.
 */
package mobi.oneway.sdk.http;

public interface DownloadListener {
    public void onComplete(int totalLength, int copiedBytes, Response result);

    public void onProgress(int totalLength, int copiedBytes, Response result);
}
