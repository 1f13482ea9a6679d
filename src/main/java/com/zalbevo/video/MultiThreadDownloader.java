/*
 * Downloads a URL into a preallocated local file using DownloadThread workers, each owning one
 * block. download() first probes with a full request to learn the content length, sizes the file
 * and starts a worker for each unfinished block. It then polls once a second, restarting failed
 * workers, reporting progress, and finally reporting success, failure or cancellation to the
 * listener with the T target. Workers call addDownloaded and updateThreadProgress from their own
 * threads, updating the shared byte total and the per-block offsets that restarted workers resume
 * from. download() blocks its caller until an outcome has been reported.
 */
package com.zalbevo.video;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MultiThreadDownloader<T> {
    private int blockSize;
    /**
     * Sized 1 in the constructor, so one worker downloads the whole file and blockSize equals
     * contentLength.
     */
    private DownloadThread threads[];
    private int downloadedBytes = 0;
    private int contentLength = 0;
    private String fileName;
    private File targetFile;
    private Context context;
    private String method;
    private String postData;
    /**
     * Keys are 1-based thread ids and values are the bytes written in that block; new workers are
     * seeded from here.
     */
    private Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();
    private URL url = null;
    /**
     * Counts restarts across all blocks of this downloader, not per block.
     */
    private int retryCount = 0;
    private T target;

    public MultiThreadDownloader(Context context, T target, String urlString, String savePath, String fileName, String requestMethod, String requestData) {
        this.target = target;
        this.context = context;
        this.fileName = fileName;
        method = requestMethod;
        postData = requestData;
        threads = new DownloadThread[1];
        targetFile = new File(savePath, this.fileName);
        try {
            // On a malformed URL, url stays null; probe() then hits an exception, which it
            // catches, so download() reports failure.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a 200 response with a positive Content-Length; any other status, a
     * missing length (-1) or any exception gives false.
     */
    private Boolean probe() {
        Boolean finished = false;

        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(30 * 1000);
            conn.setRequestProperty("Accept-Encoding", "identity");

            conn.setDoInput(true);
            // setFollowRedirects is static, so it applies to every HttpURLConnection created
            // afterwards in the process, not only this one.
            HttpURLConnection.setFollowRedirects(true);

            BufferedWriter bwrite = null;
            OutputStream out = null;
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

            if (conn.getResponseCode() == 200) {
                this.contentLength = conn.getContentLength();
                if (contentLength > 0) {
                    finished = true;
                }
            } else {
                conn.getResponseCode();
            }
        } catch (Exception e) {
            finished = false;
        }
        return finished;
    }

    /**
     * Synchronized because several workers may add at once and += on an int is not atomic.
     */
    protected final void addDownloaded(int size) {
        synchronized (this) {
            downloadedBytes += size;
        }
    }

    protected final void updateThreadProgress(int threadId, int progress) {
        synchronized (this) {
            threadProgress.put(threadId, progress);
        }
    }

    public final void download(DownloadListener listener) {
        if (probe()) {
            //按线程数计算每块大小
            blockSize = (contentLength % threads.length) == 0 ? contentLength / threads.length : contentLength / threads.length + 1;
            try {
                RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
                if (contentLength > 0) {
                    // Preallocating the full length lets every worker seek to its own offset and
                    // write in any order.
                    file.setLength(contentLength);
                }
                file.close();

                // Offsets are reset only when the map does not match the thread count; otherwise
                // earlier offsets are kept and the blocks resume.
                if (threadProgress.size() != threads.length) {
                    threadProgress.clear();
                    for (int i = 0; i < threads.length; i++) {
                        threadProgress.put((i + 1), 0);
                    }
                }
                for (int i = 0; i < threads.length; i++) {
                    // A block is started only if it is unfinished and the file is not yet
                    // complete; skipped slots are set to null, and the poll loop ignores them.
                    if (threadProgress.get((i + 1)) < blockSize && downloadedBytes < contentLength) {
                        threads[i] = new DownloadThread(this, url, targetFile, blockSize,
                                (threadProgress.get((i + 1))), (i + 1), method, postData);
                        threads[i].setPriority(Thread.MAX_PRIORITY);
                        threads[i].start();
                    } else {
                        threads[i] = null;
                    }
                }

                boolean notFinished = true;//下载未完成
                while (notFinished) {// 循环判断所有线程是否完成下载
                    // Each pass first assumes completion; any non-null worker that is not finished
                    // keeps the loop running.
                    Thread.sleep(1000);
                    notFinished = false;//假定全部线程下载完成
                    for (int i = 0; i < threads.length; i++) {
                        if (threads[i] != null && !threads[i].isFinished()) {//如果发现线程未完成下载
                            notFinished = true;//设置标志为下载没有完成
                            if (threads[i].getStatus() == -1) {//如果下载失败,再重新下载
                                // The check comes before the restart, so at most 5 restarts are
                                // made; the next failure after that reports onFailure.
                                if (retryCount >= 5) {
                                    listener.onFailure(target);
                                    return;
                                }

                                // The replacement worker resumes from the offset the failed one
                                // last reported.
                                threads[i] = new DownloadThread(this, url, targetFile, blockSize,
                                        (threadProgress.get((i + 1))), (i + 1), method, postData);
                                threads[i].setPriority(Thread.MAX_PRIORITY);
                                threads[i].start();
                                retryCount++;
                            } else if (threads[i].getStatus() == 1) {
                                listener.onFailure(target);
                                return;
                            } else if (threads[i].getStatus() == 2) {
                                listener.onCancel(target);
                                return;
                            }
                        }
                    }
                    // Float math avoids int overflow of 100 * downloadedBytes; 250 of 1000 bytes
                    // gives 25.
                    int progress = (int) (100.0F * downloadedBytes / contentLength);
                    listener.onProgress(target, progress);
                }

            } catch (Exception e) {
                // Any exception from file setup or the sleep ends the download with onFailure.
                StringBuilder sb = new StringBuilder();
                sb.append("downError:").append(e.getMessage());
                DeviceUtils.reserved();
                listener.onFailure(target);
                return;
            }
            // Reached only after every started worker has finished, so 100 is reported before
            // onSuccess.
            listener.onProgress(target, 100);
            listener.onSuccess(target);
        } else {
            listener.onFailure(target);
        }
    }
}
