/*
 * Downloads one file over HTTP(S) into a ".temp" sibling, resumes a partial temp file with a Range
 * request, and checks length and checksum before renaming the temp file into place. call() runs
 * tasks for the same target path one at a time and calls download(), which skips the network when
 * an existing file passes its checksum and otherwise runs downloadFile(). Start, success and
 * cancel events reach the listener on the main thread through a DownloadEventDispatcher.
 * retryCount is shared with subclasses: setRetryCount sets it, each failed attempt decrements it,
 * success, interruption or cancel zero it, and cancel is sent once it is zero or below.
 */
package com.dorrarex.SDK.download;

import android.content.Context;
import android.os.Build;

import com.dorrarex.SDK.AdUtils;
import com.dorrarex.SDK.ReportDispatcher;
import com.dorrarex.SDK.LogUtil;
import com.dorrarex.SDK.SdkErrorCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

public abstract class DownloadTask implements Callable {

    // One lock per target file: a second download of a file waits for the first, then finds it.
    private static final Map<String, Object> fileLocks = new ConcurrentHashMap<>();

    private DownloadItem item;
    private DownloadEventDispatcher dispatcher;
    /**
     * Attempts left. downloadFile makes one attempt and never loops; retryOrFail only uses this
     * count to decide whether a failure is final.
     */
    private int retryCount;
    /**
     * When true, an existing target file is deleted and fetched again without a checksum check.
     */
    private boolean forceDownload;

    public DownloadTask(Context context, DownloadItem item, DownloadListener listener, boolean force) {
        this.item = item;
        dispatcher = new DownloadEventDispatcher(context, this.item, listener);
        forceDownload = force;

        // http.keepAlive is a process-wide system property, so this affects every
        // HttpURLConnection in the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private HttpURLConnection openConnection(String urlString,String requestID) throws IOException {

        HttpURLConnection conn = null;
        URL url = null;

        final String query = new URL(urlString).getQuery();
        if (query != null && query.length() > 0)
            url = new URL(urlString + "&requestID=" + requestID);
        else if (query == null || query.length() <= 0)
            url = new URL(urlString + "?requestID=" + requestID);

        LogUtil.verbose("Dorrarex_Download", "download :" + urlString);

        URI uri = null;
        if (url != null) {
            try {
                uri = url.toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        if (uri != null) {

            String scheme = uri.getScheme();
            if (scheme.equalsIgnoreCase("http")) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                conn = httpsConn;
            }

            conn.setRequestProperty("Connection", "Keep-Alive");
            // A read that stalls past 30 seconds throws a SocketTimeoutException, which is an
            // InterruptedIOException and is handled as such in downloadFile.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            } else {
                System.setProperty("http.keepAlive", "true");
            }

            conn.setDoOutput(false);
        }

        return conn;
    }

    /**
     * Same as openConnection, plus a Range header asking for everything from start onward; with
     * start 4000 the header is bytes=4000-. A server may ignore it and answer 200 with the whole
     * file, and downloadFile handles that.
     */
    private HttpURLConnection openRangeConnection(String urlString, String requestID, long start) throws IOException {

        HttpURLConnection conn = null;
        URL url = null;

        final String query = new URL(urlString).getQuery();
        if (query != null && query.length() > 0)
            url = new URL(urlString + "&requestID=" + requestID);
        else if (query == null || query.length() <= 0)
            url = new URL(urlString + "?requestID=" + requestID);

        LogUtil.verbose("Dorrarex_Download", "download :" + urlString);

        URI uri = null;
        if (url != null) {
            try {
                uri = url.toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme.equalsIgnoreCase("http")) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                conn = httpsConn;
            }

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Range", "bytes=" + String.valueOf(start) + "-");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            } else {
                System.setProperty("http.keepAlive", "true");
            }

            conn.setDoOutput(false);
        }

        return conn;
    }

    private void notifyStart() {
        dispatcher.sendStart();
    }

    /**
     * Makes one attempt: sends start, fetches into path+".temp", and if length and checksum pass,
     * renames the temp file to outputFile and sends success. Any other outcome, including a null
     * connection or a thrown exception, reaches retryOrFail from the finally block. Successes are
     * reported to ReportDispatcher with code 13 and failures with code 14.
     */
    private void downloadFile(DownloadItem downloadInfo, File outputFile) {
        BufferedInputStream bis = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        BufferedOutputStream bos = null;

        boolean success = false;
        try {
            Thread.currentThread().setName("request.download()");
            //send download start event
            notifyStart();

            //create temporal file whose name end with ".temp"
            String tempFileStr = downloadInfo.getFile().getAbsolutePath() + ".temp";
            File tempFile = new File(tempFileStr);
            // Resume point: the size of a temp file left by an earlier failed attempt.
            long startPosition = 0;
            if (tempFile.exists()) {
                //continue from last download point
                startPosition = tempFile.length();
                conn = openRangeConnection(downloadInfo.getUrl(),downloadInfo.getRequestId(), startPosition);
            } else {
                //create file directory if it doesn't exist
                if (!tempFile.getParentFile().exists())
                {
                    tempFile.getParentFile().mkdirs();
                }

                try {
                    // If the file cannot be created this is only logged, and the attempt goes on.
                    tempFile.createNewFile();
                } catch (Exception e) {
                    LogUtil.error("Dorrarex", SdkErrorCode.FILE_ERROR_CREATE.toString(), tempFile);
                }
                conn = openConnection(downloadInfo.getUrl(),downloadInfo.getRequestId());
            }

            if (conn == null) {
                LogUtil.info("Dorrarex_Download", " conn create fail ");
            } else {
                // getResponseCode sends the request, so connect errors and timeouts are thrown
                // here.
                int responseCode = conn.getResponseCode();
                boolean responseOk = false;
                //Connection over
                if (responseCode >= 200 && responseCode < 400) {
                    responseOk = true;
                    in = conn.getInputStream();
                } else {
                    in = conn.getErrorStream();
                    bis = new BufferedInputStream(in);
                }

                //write status code 200 or 206 data to file
                if (responseOk) {
                    byte readBuff[] = new byte[8 * 1024];
                    int readCount = 0;
                    int totalWriteLength = 0;

                    //write start position data to file, when the server sent only the rest (206)
                    if (startPosition > 0 && responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        // Mode rws writes each chunk synchronously to storage, and seeking to the
                        // old length appends the 206 body after the bytes already present.
                        RandomAccessFile file = new RandomAccessFile(tempFileStr, "rws");
                        file.seek(startPosition);
                        while ((readCount = in.read(readBuff, 0, readBuff.length)) != -1) {
                            // On interrupt the loop reads on to the end of the stream but writes
                            // nothing more and zeroes retryCount, so a known Content-Length no
                            // longer matches what was written.
                            if (Thread.currentThread().isInterrupted()) {
                                // keep draining the stream without writing
                                retryCount = 0;
                                continue;
                            }

                            totalWriteLength += readCount;
                            file.write(readBuff, 0, readCount);
                        }
                        file.close();
                    } else {
                        bis = new BufferedInputStream(in);
                        // Used for a fresh download, or when a Range request got 200 instead of
                        // 206; FileOutputStream truncates the temp file so the full body replaces
                        // the partial data.
                        bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                        while ((readCount = bis.read(readBuff)) != -1) {
                            if (Thread.currentThread().isInterrupted()) {
                                // keep draining the stream without writing
                                retryCount = 0;
                                continue;
                            }

                            totalWriteLength += readCount;
                            bos.write(readBuff, 0, readCount);
                        }
                        bos.flush();
                        bos.close();
                    }

                    // An unknown length (-1, e.g. a chunked reply) leaves the check to the checksum.
                    boolean lengthMatches = conn.getContentLength() < 0 || totalWriteLength == conn.getContentLength();
                    // Worked case for 206: the temp file holds 4000 of 10000 bytes, the server
                    // sends Content-Length 6000, and 6000 bytes are written, so the lengths match.
                    // The checksum is then taken over the whole 10000-byte temp file.
                    if (lengthMatches && matchesChecksum(tempFile, downloadInfo.getChecksum())) {
                        success = true;
                        LogUtil.debug("Dorrarex", "downloaded success [" + downloadInfo.getUrl() + "] to path: [" + tempFile + "]");
                        Map<String, Object> map = new HashMap<>();

                        map.put("downloadurl", downloadInfo.getUrl().toString());
                        map.put("contentlength", conn.getContentLength());
                        ReportDispatcher.log("Dorrarex", map, 13);

                        //rename temporal file
                        tempFile.renameTo(outputFile);
                        // complete() zeroes retryCount and posts success; success is already true,
                        // so the finally block skips retryOrFail.
                        complete();
                    } else if (lengthMatches) {
                        LogUtil.debug("Dorrarex", "checksum mismatch for [" + downloadInfo.getUrl() + "] at path: [" + tempFile + "]");
                        // Deleting the temp file makes the next attempt start from byte 0 rather
                        // than resume bad data.
                        tempFile.delete();
                        Map<String, Object> map = new HashMap<>();
                        map.put("downloadurl", downloadInfo.getUrl());
                        map.put("error", "checksum of downloaded file does not match " + downloadInfo.getChecksum());
                        ReportDispatcher.log("Dorrarex", map, 14);
                    } else {

                        // The temp file is kept on a length mismatch, so the next attempt resumes
                        // from its size with a Range request.
                        LogUtil.error("Dorrarex", SdkErrorCode.DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL.toString(),
                                downloadInfo.getUrl(), tempFile, totalWriteLength, conn.getContentLength());
                        Map<String, Object> map = new HashMap<>();
                        map.put("downloadurl", downloadInfo.getUrl());
                        map.put("error", "totalWriteLength=" + totalWriteLength + "is not equals to CntentLength" + conn.getContentLength());
                        ReportDispatcher.log("Dorrarex", map, 14);
                    }
                }
                //Connection not over
                else {

                    // Responses outside 200–399 land here. The error body is read byte by byte,
                    // logged as UTF-8 and included in the report, and the attempt counts as
                    // failed.
                    ByteArrayOutputStream o = new ByteArrayOutputStream(256);
                    {
                        int readCount;
                        while ((readCount = bis.read()) != -1) {
                            if (Thread.currentThread().isInterrupted()) {
                                retryCount = 0;
                                continue;
                            }

                            o.write(readCount);
                        }
                    }
                    LogUtil.error("Dorrarex",
                            SdkErrorCode.DOWNLOAD_ERROR_REQUEST_FAILED.toString(), downloadInfo.getUrl(),
                            responseCode, o.toString("UTF-8"));
                    o.close();
                    Map<String, Object> map = new HashMap<>();
                    map.put("downloadurl", downloadInfo.getUrl());
                    map.put("error", "request ["+downloadInfo.getUrl()+"]" + " failed statusCode:" + responseCode + "response:" + o
                            .toString("UTF-8"));
                    ReportDispatcher.log("Dorrarex", map, 14);

                    success = false;

                }
                LogUtil.debug("Dorrarex", "task %s success." + downloadInfo.getUrl());
            }
        } catch (final InterruptedIOException e) {
            // Timeouts and interrupted I/O zero retryCount, so retryOrFail in finally sends cancel
            // at once without using up the remaining attempts.
            retryCount = 0;
            LogUtil.error("Dorrarex", SdkErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
            Map<String, Object> map = new HashMap<>();
            map.put("downloadurl", downloadInfo.getUrl());
            map.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            ReportDispatcher.log("Dorrarex", map, 14);
        } catch (final Exception e) {
            // Other exceptions keep the remaining count, and retryOrFail then decrements it.
            LogUtil.error("Dorrarex", SdkErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
            Map<String, Object> map = new HashMap<>();
            map.put("downloadurl", downloadInfo.getUrl());
            map.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            ReportDispatcher.log("Dorrarex", map, 14);

        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (!success) {
                retryOrFail();
            }
        }
    }

    /**
     * A null or empty expected value accepts any file. Otherwise the AdUtils checksum must equal
     * it ignoring case, and a null result rejects the file.
     */
    private boolean matchesChecksum(File file, String expected) {
        if (expected == null || expected.length() == 0) {
            return true;
        }
        String actual = AdUtils.getFileChecksum(file);
        return actual != null && actual.equalsIgnoreCase(expected);
    }

    /**
     * Records one failed attempt: decrements retryCount, or zeroes it if the thread is
     * interrupted, and sends cancel once it is at or below zero. From 3, a failure leaves 2 and
     * sends nothing; from 1, it leaves 0 and sends cancel.
     */
    private void retryOrFail() {
        //update retry count
        if (!Thread.currentThread().isInterrupted()) {
            retryCount--;

        } else {
            retryCount = 0;
        }

        LogUtil.debug("Dorrarex_Download", "downloadFileFaile, reTryCount:%d downloadFileItem_:%s", retryCount, item.getUrl());

        if (retryCount <= 0) {
            dispatcher.sendCancel();
        }
    }

    private void complete() {
        retryCount = 0;
        dispatcher.sendSuccess();
    }

    protected void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public Object call() {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so tasks with the same absolute path
        // share one lock object and run one after another, while different paths don't block each
        // other.
        synchronized (fileLocks.computeIfAbsent(item.getFile().getAbsolutePath(), path -> new Object())) {
            return download();
        }
    }

    /**
     * Zeroing first makes retryOrFail drop the count to -1, or keep it at 0 on an interrupted
     * thread, so cancel is always sent.
     */
    public void cancel() {
        LogUtil.debug("Dorrarex_Download", "cancel download %s", item.getUrl());

        retryCount = 0;
        retryOrFail();
    }

    /**
     * Runs on the calling thread and returns the target path whether or not the download
     * succeeded; the outcome is known only through the listener.
     */
    public String download() {
        File file = item.getFile();
        // An existing file is reused only if it passes the checksum; with an empty expected
        // checksum any existing file counts as done.
        if (file.exists() && !forceDownload) {
            LogUtil.debug("Dorrarex", "request [%s] did downloaded:");
            if (matchesChecksum(file, item.getChecksum())) {
                // send downloaded event
                complete();
            } else {
                //file exist but check sum is wrong
                file.delete();
                downloadFile(item, file);
            }
        } else {
            if (forceDownload && file.exists()) {
                file.delete();
            }
            downloadFile(item, file);
        }

        return item.getFile().getAbsolutePath();
    }
}
