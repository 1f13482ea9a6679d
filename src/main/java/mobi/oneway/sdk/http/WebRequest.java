/*
 * Builds and runs one HTTP request over HttpURLConnection, either synchronously through execute()
 * or through execute(ResponseCallback), which hands the work to SdkConfig.execute and posts the
 * outcome with ThreadUtils.post. Chained setters fill in URL, method, query parameters, headers,
 * body, timeouts, proxy and an optional target file; execute then runs onRequestStart,
 * prepareParams, prepareConnection and sendBody in that order and copies the reply into a Response
 * held in memory or written to the file. For GET requests a reply stored in one static
 * DiskLruCache, keyed by a signature of method, URL and headers, is loaded while the connection is
 * prepared and is returned on a 304 or when the request fails. Successful replies that did not
 * come from the cache are stored back with a hash of their JSON or file, and an optional
 * DownloadListener receives progress and completion.
 */
package mobi.oneway.sdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.core.SdkContext;
import mobi.oneway.sdk.util.DeviceInfo;
import mobi.oneway.sdk.d.DiskLruCache;
import mobi.oneway.sdk.d.FileUtils;
import mobi.oneway.sdk.d.HashUtils;
import mobi.oneway.sdk.d.IoUtils;
import mobi.oneway.sdk.util.LogUtils;
import mobi.oneway.sdk.d.StringUtils;
import mobi.oneway.sdk.util.ThreadUtils;
import mobi.oneway.sdk.bridge.UserAgentConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest {

    /**
     * Default for both connect and read timeout, in milliseconds (10 s).
     */
    private static final int defTimeout = 10 * 1000;

    private static final String LOG_TAG = "OnewaySdk-Http";

    /**
     * Built on first use by getDefUserAgent, then shared by every request.
     */
    private static String defUserAgent;

    public final static String METHOD_GET = "GET";
    public final static String METHOD_HEAD = "HEAD";

    public final static String METHOD_POST = "POST";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static String get(String url) throws IOException {
        return new WebRequest(url).execute().getText();
    }

    /**
     * Unlike get(url), goes through getString, so a default HttpInterceptor may answer without any
     * network call.
     */
    public static String get(String url, Map<String, String> params) throws IOException {
        return new WebRequest(url)
                .addParams(params)
                .getString();
    }

    /**
     * Result is the URL-encoded device id, or the default device id when that is null, then "/"
     * and the http.agent system property; an id "ab c" gives "ab+c/" followed by that property,
     * and "OnewaySdk" replaces the id when both are null.
     */
    private static String getDefUserAgent() {
        if (defUserAgent != null) {
            return defUserAgent;
        }
        Context context = SdkContext.getContext();
        String deviceId = DeviceInfo.getDeviceId(context);
        deviceId = encode(deviceId == null ? DeviceInfo.getDefaultDeviceId(context) : deviceId);
        defUserAgent = (deviceId == null ? "OnewaySdk" : deviceId) + "/"
                + System.getProperty("http.agent");
        return defUserAgent;
    }

    public static JSONObject getJSON(String url) throws IOException, JSONException {
        return new WebRequest(url).execute().getJSON();
    }

    /**
     * Example: {a="1 2", b="x"} with encode=true gives "a=1+2&b=x" (order follows the map); the
     * trailing '&' is dropped by deleteCharAt, so an empty map makes that call throw, and
     * prepareParams checks for emptiness first.
     */
    public static String mapToQueryString(Map<String, String> data, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (String key : data.keySet()) {
            String value = data.get(key);
            if (encode) {
                key = encode(key);
                value = encode(value);
            }
            sb.append(key).append('=').append(value).append('&');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static String post(String url, String body) throws IOException {
        // A non-null body makes the constructor set Content-Type to text/plain.
        return new WebRequest(url, METHOD_POST, null, body).execute().getText();
    }

    public static JSONObject postJSON(String url, JSONObject body) throws IOException,
            JSONException {
        // The constructor gets a null body and setBody(JSONObject) supplies it, so Content-Type is
        // application/json.
        return new WebRequest(url, WebRequest.METHOD_POST, null, null)
                .setBody(body)
                .execute()
                .getJSON();
    }

    /**
     * Null passes through unchanged; if UTF-8 encoding fails the input is returned as it came.
     */
    private static String encode(String text) {
        try {
            text = text == null ? null : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    private String body;
    private String filepath;
    private DownloadListener downloadListener;
    private Response cachedResp;
    private String requestType;
    private String url;
    /**
     * Cache key, computed once by getSign and then reused.
     */
    private String sign;
    /**
     * May be the very map the caller passed to addParams, since that map is stored rather than
     * copied.
     */
    private Map<String, String> urlParams;
    /**
     * Never null; its contents are part of the cache signature, including the User-Agent added by
     * prepareParams.
     */
    private Map<String, String> headers = new HashMap<>();
    private int connectTimeout = defTimeout;
    private int readTimeout = defTimeout;
    /**
     * With a target file, whether to append to it instead of overwriting.
     */
    private boolean append = false;

    /**
     * Read between 1 KB chunks in copyStream and again after the copy in execute.
     */
    private boolean canceled = false;
    private boolean enableCache = true;

    public WebRequest(String url) {
        this(url, null, null, null);
    }

    /**
     * A null requestType is turned into GET later by prepareParams.
     */
    public WebRequest(String url, String requestType, Map<String, String> urlParams, String body) {
        setUrl(url);
        setRequestType(requestType);
        addParams(urlParams);
        setBody(body);
    }

    /**
     * Writes two entries: under hashKey() the hash of the JSON (or of the downloaded file), under
     * getSign() the JSON itself; loadCachedResp needs both. Nothing is written when caching is off
     * or the reply came from the cache, and failures are only printed.
     */
    private void cacheResp(Response resp) {
        if (enableCache && cachedResp == null) {
            try {
                String data = resp.toString();
                if (data == null) {
                    return;
                }
                String key = hash(data);
                DiskLruCache cache = getDiskCache();
                if (key == null || cache == null) {
                    return;
                }
                cache.put(hashKey(), key);
                cache.put(getSign(), data);
                log("response cached successfully.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the JSON entry; loadCachedResp then finds no JSON and treats the request as
     * uncached.
     */
    private void clearCachedResp() {
        if (getDiskCache() != null) {
            getDiskCache().remove(getSign());
        }
    }

    // removes entries of older cache versions, then drops the oldest half when too many remain
    private static void clearOldCache(File dir) {
        // The filter accepts names that lack the current VER prefix, and those are the files
        // deleted below.
        String[] files = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.startsWith(VER + "-");
            }
        });
        for (String f : files) {
            FileUtils.delete(dir.getAbsolutePath() + "/" + f);
        }

        files = dir.list();
        // Example: 250 files left are sorted by name and the first 125 are deleted; below 200
        // nothing is removed.
        if (files.length >= 200) {
            Arrays.sort(files);
            for (int i = 0; i < files.length / 2; i++) {
                FileUtils.delete(dir.getAbsolutePath() + "/" + files[i]);
            }
        }
    }

    /**
     * Copies in 1 KB reads and reports the running total to onProgress after each; totalLength is
     * -1 when the server sends no length. A cancel stops the loop early, the data read so far is
     * still flushed, and its count returned; both streams are closed in the finally block.
     */
    private int copyStream(HttpURLConnection conn, OutputStream out, Response response)
            throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream bout = null;
        int len = 0;
        int copiedBytes = 0;
        try {
            int totalLength = conn.getContentLength();
            bout = new BufferedOutputStream(out);
            in = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[1024];
            while (!isCanceled() && ((len = in.read(buf)) != -1)) {
                bout.write(buf, 0, len);
                copiedBytes += len;
                onProgress(totalLength, copiedBytes, response);
            }
            bout.flush();
            return copiedBytes;
        } finally {
            IoUtils.closeQuietly(in, bout);
        }
    }

    /**
     * Only sets the flag; a read already blocked keeps waiting until it returns, and the flag is
     * never reset.
     */
    public void cancel() {
        canceled = true;
    }

    public WebRequest disableCache() {
        enableCache = false;
        return this;
    }

    public Response download() throws IOException {
        return execute();
    }

    /**
     * Targets the file in overwrite mode and installs the listener before running synchronously.
     */
    public Response download(String filepath, DownloadListener listener) throws IOException {
        toFile(filepath);
        setDownloadListener(listener);
        return execute();
    }

    public WebRequest enableCache() {
        enableCache = true;
        return this;
    }

    /**
     * Returns at once; the Runnable calls execute() and turns any exception into an error
     * Response, so the callback always receives a response. Cancellation is checked first, so a
     * canceled request reports IllegalStateException even when it also failed with another error.
     */
    public WebRequest execute(final ResponseCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Response resp = null;
                try {
                    resp = execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error set on the response sends it to the callback's onError.
                    resp = new Response(WebRequest.this).setError(e);
                }
                final Response finalResp = resp;
                ThreadUtils.post(new Runnable() {
                    public void run() {
                        if (finalResp.isCanceled()) {
                            callback.onError(new IllegalStateException("Request has been closed."),
                                    finalResp);
                        } else if (finalResp.getError() != null) {
                            callback.onError(finalResp.getError(), finalResp);
                        } else {
                            callback.onSuccess(finalResp);
                        }
                    }
                });
            }
        };
        SdkConfig.execute(r);
        return this;
    }

    /**
     * getResponseCode is what actually sends the request; the steps before it must run in this
     * order because prepareParams fixes the method, URL and User-Agent that prepareConnection and
     * the cache signature use.
     */
    public Response execute() throws IOException {
        OutputStream stream;
        Response response = new Response(WebRequest.this);
        HttpURLConnection conn = null;
        try {
            onRequestStart();
            prepareParams();
            conn = prepareConnection();
            sendBody(conn);

            int respCode = conn.getResponseCode();
            // 304 not modified 直接返回已缓存的 response
            if (respCode == HttpURLConnection.HTTP_NOT_MODIFIED && cachedResp != null) {
                // cachedResp is only set by loadCachedResp, which runs for GET requests, so other
                // methods never take this branch; the listener receives the cached sizes narrowed
                // to int.
                onProgress((int) cachedResp.getContentLength(), (int) cachedResp.getSize(),
                        cachedResp);
                onComplete((int) cachedResp.getContentLength(), (int) cachedResp.getSize(),
                        cachedResp);
                onSuccess(cachedResp);
                return cachedResp;
            }
            // Cleared so that onSuccess caches the fresh reply and so that a later failure in this
            // call is rethrown instead of falling back to an old reply.
            cachedResp = null;

            response.setCode(respCode);
            response.setHeaders(conn.getHeaderFields());
            final int contentLength = conn.getContentLength();
            response.setContentLength(contentLength);

            onProgress(contentLength, 0, response);
            int copiedBytes;
            if (isDownloadToFile()) {
                response.setFilePath(filepath);
                // The append flag comes from toFile.
                stream = new FileOutputStream(filepath, append);
                copiedBytes = copyStream(conn, stream, response);
            } else {
                stream = new ByteArrayOutputStream();
                copiedBytes = copyStream(conn, stream, response);
                response.setBytes(((ByteArrayOutputStream) stream).toByteArray());
            }
            // Cancellation becomes an IOException, which the catch rethrows since cachedResp is
            // already null here.
            if (isCanceled()) {
                throw new IOException("Request has been canceled.");
            }
            onComplete(contentLength, copiedBytes, response);
            onSuccess(response);
        } catch (Exception e) {
            e.printStackTrace();
            //判断是否有默认的Cache Response
            if (cachedResp == null) {
                throw e;
            }
            LogUtils.warn("http request error, use cached response.");
            onProgress((int) cachedResp.getContentLength(), (int) cachedResp.getSize(),
                    cachedResp);
            onComplete((int) cachedResp.getContentLength(), (int) cachedResp.getSize(),
                    cachedResp);
            onSuccess(cachedResp);
            return cachedResp;
        } finally {
            // Runs on every path, including the cached returns and rethrows.
            IoUtils.disconnect(conn);
        }
        return response;
    }

    public String getBody() {
        return body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Goes through getString, so a default HttpInterceptor may supply the text.
     */
    public JSONObject getJSON() throws IOException, JSONException {
        return new JSONObject(getString());
    }

    public Proxy getProxy() {
        return proxy;
    }

    private Proxy proxy;

    /**
     * Reflects the current url, which after prepareParams also holds the added parameters; null
     * when the URL has no query or is malformed.
     */
    public String getQuery() {
        try {
            return new URL(url).getQuery();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getRequestType() {
        return requestType;
    }

    public Response getResponse() throws IOException {
        return execute();
    }

    /**
     * The interceptor's answer is used unless it is null, in which case the request runs normally.
     */
    public String getString() throws IOException {
        HttpInterceptor interceptor = HttpConfig.getDefaultInterceptor();
        String content = interceptor == null ? null : interceptor.execute(this);
        if (content == null) {
            content = execute().getText();
        }
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isDownloadToFile() {
        return filepath != null;
    }

    private void log(Object... logs) {
        // Logging depends on SdkConfig.debug; arguments are joined with spaces.
        if (SdkConfig.debug) {
            Log.d(LOG_TAG, StringUtils.join(" ", logs));
        }
    }

    private void logLs(Object... logs) {
        if (!SdkConfig.debug) {
            return;
        }
        for (Object l : logs) {
            Log.d(LOG_TAG, String.valueOf(l));
        }
    }

    private void onComplete(int totalLength, int copiedBytes, Response result) {
        if (downloadListener != null) {
            downloadListener.onComplete(totalLength, copiedBytes, result);
        }
    }

    private void onProgress(int totalLength, int copiedBytes, Response result) {
        if (downloadListener != null) {
            downloadListener.onProgress(totalLength, copiedBytes, result);
        }
    }

    private void onRequestStart() {
        // Needs LogUtils.isDebug here and SdkConfig.debug inside log, so both must be on for
        // output.
        if (LogUtils.isDebug()) {
            log("Request Start ===== ", getRequestType(), " ", url);
            if (urlParams != null) {
                log("urlParams: ", urlParams);
            }
            if (headers != null) {
                log("headers: ", headers);
            }
            if (body != null) {
                log("body: ", body);
            }
        }
    }

    private void onSuccess(Response resp) {
        log("Request Success ===== ", getRequestType(), " ", url);
        if (cachedResp != null) {
            log("Use cached response.");
        }
        // cacheResp does nothing while cachedResp is set, so replies served from the cache are not
        // written again.
        cacheResp(resp);
        log("Response code = ", resp.getCode());
        if (isDownloadToFile()) {
            log("downloaded to file: " + filepath);
        } else {
            log("response Body: " + resp.getText());
        }
    }

    private HttpURLConnection prepareConnection() throws IOException {
        HttpURLConnection conn;
        Proxy p = getProxy();
        if (p != null) {
            conn = (HttpURLConnection) new URL(getUrl()).openConnection(p);
        } else {
            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
        }
        // Redirects are not followed, so a 3xx reply is returned as the response itself.
        conn.setInstanceFollowRedirects(false);

        conn.setConnectTimeout(getConnectTimeout());
        conn.setReadTimeout(getReadTimeout());
        conn.setRequestMethod(getRequestType());
        // Setting Accept-Encoding explicitly stops Android's HttpURLConnection from asking for
        // gzip and unzipping it itself.
        conn.setRequestProperty("Accept-Encoding", "");

        if (headers != null) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }

        // loadCachedResp runs for every GET before the "nocache" check, so with that header a
        // cached reply can still serve as a fallback, but no If-Modified-Since is sent; the
        // "nocache" header itself goes out with the others.
        if (METHOD_GET.equals(requestType) && loadCachedResp() &&
                headers.get("nocache") == null) {
            LogUtils.debug("load response cache success.");
            // The value is "" when the cached reply had no Last-Modified header.
            conn.setRequestProperty("If-Modified-Since", cachedResp.getLastModified());
        }

        if (URLUtil.isHttpsUrl(url)) {
            // Every HTTPS connection gets the socket factory from SslSocketFactoryProvider.
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(SslSocketFactoryProvider.getSocketFactory());
        }
        return conn;
    }

    /**
     * Loads the entry written by cacheResp. A reply kept in memory is accepted when its JSON still
     * hashes to the stored hash. A file reply is accepted only if its file exists, its length
     * equals the stored content length, it has been copied to this request's filepath when the
     * paths differ, and that file hashes to the stored hash. Otherwise cachedResp is reset and
     * false returned; exceptions are printed and also give false.
     */
    private boolean loadCachedResp() {
        if (!enableCache) {
            return false;
        }
        try {
            DiskLruCache cache = getDiskCache();
            if (cache == null) {
                return false;
            }
            String hash = cache.getAsString(hashKey());
            if (hash == null) {
                return false;
            }

            String json = cache.getAsString(getSign());
            // Unless this request goes to a file, whose hash is checked below, the stored hash must
            // match the stored JSON, otherwise the entry is ignored.
            if (json == null || !isDownloadToFile() && !hash.equals(HashUtils.hashString(json))) {
                return false;
            }

            cachedResp = Response.fromJson(new JSONObject(json), this);

            if (cachedResp != null) {
                if (cachedResp.getFilePath() != null) {
                    File f = new File(cachedResp.getFilePath());
                    if (FileUtils.exists(f) && f.length() == cachedResp.getContentLength()) {
                        if (!cachedResp.getFilePath().equals(filepath)) {
                            FileUtils.copy(cachedResp.getFilePath(), filepath);
                        }
                        String fileHash = HashUtils.hashFile(filepath);
                        if (hash.equals(fileHash)) {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
                cachedResp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String hash(String data) {
        // Mirrors the check in loadCachedResp: file downloads are verified by the file's hash,
        // other replies by the hash of their JSON.
        return isDownloadToFile() ? HashUtils.hashFile(filepath) : HashUtils.hashString(data);
    }

    private String hashKey() {
        // The signature with "_hash" appended, so both entries of one request share a prefix.
        return getSign() + "_hash";
    }

    private void prepareParams() {
        // Must run before prepareConnection and before getSign is first called, since both read
        // the final method, URL and headers.
        if (requestType == null) {
            requestType = METHOD_GET;
        }
        requestType = requestType.toUpperCase();
        if (getReadTimeout() <= 0) {
            throw new IllegalArgumentException("read timeout=" + getReadTimeout() + " is <= 0.");
        }
        if (connectTimeout <= 0) {
            throw new IllegalArgumentException("connect timeout=" + getConnectTimeout() + " is <= 0.");
        }

        if (urlParams != null && !urlParams.isEmpty()) {
            url += (url.indexOf("?") > 0 ? "&" : "?");
            url += mapToQueryString(urlParams, true);
        }

        // UserAgentConfig.userAgent takes precedence; the device-based default is used when it is
        // null or empty.
        String userAgent = UserAgentConfig.userAgent;
        if (userAgent == null || userAgent.length() <= 0) {
            userAgent = getDefUserAgent();
        }
        setHeader("User-Agent", userAgent);
    }

    private void sendBody(HttpURLConnection conn) throws IOException {
        // Only POST sends a body, written as UTF-8; when the body is empty the URL's query string
        // is sent instead, so parameters added with addParam then appear both in the URL and in
        // the body.
        if (WebRequest.METHOD_POST.equals(getRequestType())) {
            PrintWriter writer = null;
            try {
                conn.setDoOutput(true);
                writer = new PrintWriter(
                        new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                if (!TextUtils.isEmpty(body)) {
                    writer.write(body);
                } else if (!TextUtils.isEmpty(getQuery())) {
                    writer.write(getQuery());
                }
                writer.flush();
            } finally {
                IoUtils.closeQuietly(writer);
            }
        }
    }

    public WebRequest addParam(String name, Object value) {
        if (urlParams == null) {
            urlParams = new HashMap<String, String>();
        }
        // String.valueOf turns a null value into "null".
        urlParams.put(name, String.valueOf(value));
        return this;
    }

    /**
     * The first call keeps the caller's map itself, so later addParam and addParams calls write
     * into that map.
     */
    public WebRequest addParams(Map<String, String> params) {
        if (urlParams == null) {
            urlParams = params;
        } else if (params != null && params.size() > 0) {
            urlParams.putAll(params);
        }
        return this;
    }

    public WebRequest setBody(String body) {
        this.body = body;
        if (body != null) {
            // A null body leaves any Content-Type already set untouched.
            setHeader(HEADER_CONTENT_TYPE, "text/plain");
        }
        return this;
    }

    public WebRequest setBody(Map<String, String> body) {
        // Keys and values are URL-encoded; an empty map makes mapToQueryString throw.
        this.body = mapToQueryString(body, true);
        setHeader(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded");
        return this;
    }

    public WebRequest setBody(JSONObject json) {
        this.body = json.toString();
        setHeader(HEADER_CONTENT_TYPE, "application/json");
        return this;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public WebRequest setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public WebRequest setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public WebRequest setHeaders(Map<String, String> head) {
        // Null or empty maps are ignored; other entries overwrite headers of the same name.
        if (head == null || head.size() <= 0) {
            return this;
        }
        headers.putAll(head);
        return this;
    }

    @Deprecated
    public WebRequest setHeadersOld(Map<String, List<String>> head) {
        if (head == null) {
            return this;
        }
        for (String key : head.keySet()) {
            List<String> value = head.get(key);
            if (value.size() > 0) {
                setHeader(key, value.get(value.size() - 1));
            }
        }
        return this;
    }

    public WebRequest setProxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    public WebRequest setProxy(String name, int port) {
        // Builds an HTTP proxy; InetSocketAddress tries to resolve the host name here.
        InetSocketAddress addr = new InetSocketAddress(name, port);
        this.proxy = new Proxy(Proxy.Type.HTTP, addr);
        return this;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public WebRequest setTimeout(int timeout) {
        // Zero or negative values are only rejected when prepareParams runs during execute.
        return setTimeout(timeout, timeout);
    }

    public WebRequest setTimeout(int connectTimeout, int readTimeout) {
        setConnectTimeout(connectTimeout);
        setReadTimeout(readTimeout);
        return this;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public WebRequest toFile(String filepath) {
        // Overwrites the file rather than appending.
        toFile(filepath, false);
        return this;
    }

    public WebRequest toFile(String filepath, boolean append) {
        this.filepath = filepath;
        this.append = append;
        return this;
    }

    /********************** response cache **********************/

    private static DiskLruCache diskCache;
    /**
     * Appears in the cache directory name "http_V1" and as the prefix of every key; clearOldCache
     * deletes files in that directory whose names lack the prefix.
     */
    private static final String VER = "V1";

    /**
     * Computed once from method, URL and headers, as "V1-" followed by a hash of them, and kept
     * even if those change later; its first call always comes after prepareParams, from
     * loadCachedResp for GET requests or from cacheResp otherwise.
     */
    private String getSign() {
        if (sign != null) {
            return sign;
        }
        sign = StringUtils.concat(new Object[]{requestType, " ", url, "", headers});
        sign = StringUtils.concat(new Object[]{VER, "-", HashUtils.hashString(sign)});
        return sign;
    }

    /**
     * Opens one cache shared by all requests, using a check inside a lock on DiskLruCache.class so
     * it is opened once; returns null when there is no context or no cache directory.
     * clearOldCache runs just before the first open.
     */
    private DiskLruCache getDiskCache() {
        if (diskCache != null) {
            return diskCache;
        }
        if (SdkContext.getContext() == null) {
            return null;
        }
        synchronized (DiskLruCache.class) {
            if (diskCache != null) {
                return diskCache;
            }
            File dir = SdkConfig.getCacheDir("http_" + VER);
            if (dir == null) {
                return null;
            }
            clearOldCache(dir);
            diskCache = DiskLruCache.open(dir, 20 * 1000 * 1000, Integer.MAX_VALUE);
            return diskCache;
        }
    }
}
