/*
 * Downloads one byte range of a remote file into a shared local file, on its own thread. The range
 * comes from blockSize and the 1-based threadId, offset by status. Status starts at the bytes
 * already written, so a new thread for the same block resumes where the last one stopped. After
 * each chunk the thread reports to MultiThreadDownloader, which polls isFinished and getStatus
 * from another thread to decide whether to wait, restart the block or give up.
 */
package com.zalbevo.video;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadThread extends Thread {
    private File file;
    /**
     * Volatile because the polling downloader thread reads it while this thread writes it; it
     * holds either a byte count within the block or an outcome code.
     */
    private volatile int status;
    private int blockSize;
    /**
     * 1-based: block n covers bytes blockSize*(n-1) through blockSize*n-1 of the file.
     */
    private int threadId = -1;
    private URL url;
    private MultiThreadDownloader downloader;
    private HttpURLConnection conn;
    /**
     * Checked after every read; once true, the loop stops, status becomes 2 and finished stays
     * false.
     */
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
    private String method;
    private String postData;

    public DownloadThread(MultiThreadDownloader downloader, URL url, File file,
                          int blockSize, int downloadedBytes, int threadId, String method,
                          String postData) {
        this.method = method;
        this.postData = postData;
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.downloader = downloader;
        this.threadId = threadId;
        // Seeding status with the bytes already written makes startPos skip them and makes the
        // block count as done when it already equals blockSize.
        status = downloadedBytes;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 下载状态： -1 - 出错 1 - 请求失败 2 - 已取消，其余为已下载的字节数
     */
    public long getStatus() {
        return status;
    }

    @Override
    public void run() {
        // A finished block (e.g. a restart after its last byte) only marks itself finished.
        if (status < blockSize) {
            // Example: blockSize 1000, threadId 2 and status 300 give startPos 1300 and endPos
            // 1999, so only the unwritten rest of block 2 is requested.
            int startPos = blockSize * (threadId - 1) + status;
            int endPos = (blockSize) * (threadId) - 1;
            RandomAccessFile threadFile = null;
            try {
                InputStream inStream = null;
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setDoInput(true);
                // Asks for an unencoded body so the Range offsets line up with the bytes written
                // to the file.
                conn.setRequestProperty("Accept-Encoding", "identity");
                int count;
                conn.setRequestProperty(
                        "Range",
                        new StringBuffer("bytes=").append(startPos).append("-")
                                .append(endPos).toString());
                BufferedWriter bwrite = null;
                OutputStream out = null;
                // Only the exact string "get" selects GET; any other method value sends a POST
                // whose body is postData.
                if (method.equals("get")) {
                    conn.setDoOutput(false);
                    conn.setRequestMethod("GET");
                    conn.connect();
                } else {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    out = conn.getOutputStream();
                    bwrite = new BufferedWriter(new OutputStreamWriter(out));
                    out.write(postData.getBytes());
                    out.flush();
                    out.close();
                }

                // Codes below 400, such as 200 or 206, are read into the file; 400 and above set
                // status 1, which the downloader reports as a failure.
                if (conn.getResponseCode() < 400) {
                    inStream = conn.getInputStream();
                    byte[] buffer = new byte[32768];
                    // Each worker opens its own handle and seeks to its own offset; "rwd" makes
                    // every content write reach storage before it returns.
                    threadFile = new RandomAccessFile(file, "rwd");
                    threadFile.seek(startPos);
                    while (true) {
                        if ((count = inStream.read(buffer, 0, buffer.length)) == -1) {
                            break;
                        }
                        // The check follows the read, so the chunk just read is dropped and not
                        // counted.
                        if (cancelled) {
                            status = 2;
                            break;
                        }
                        threadFile.write(buffer, 0, count);
                        status += count;
                        // Reporting after each write keeps the downloader's byte total and this
                        // block's resume offset current; if a later read throws, the replacement
                        // thread starts from that offset.
                        downloader.addDownloaded(count);
                        downloader.updateThreadProgress(threadId, status);
                    }
                    // A cancelled run leaves finished false, so the downloader keeps checking this
                    // thread and reads status 2.
                    if (status != 2) {
                        finished = true;
                    }
                    threadFile.close();
                    inStream.close();
                } else {
                    status = 1;
                }
            } catch (Exception e) {
                // -1 makes the downloader start a fresh thread for this block. This attempt's
                // connection and file are closed, so no retry leaks them.
                status = -1;
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (threadFile != null) {
                        threadFile.close();
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            finished = true;
        }
    }
}
