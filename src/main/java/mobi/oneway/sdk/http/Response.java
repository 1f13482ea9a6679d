/*
 * Holds the outcome of one WebRequest: status code, headers, a body kept either as bytes or as a
 * file path, the server's content length and any error. toJsonObject and fromJson turn it into and
 * back from the JSON text that WebRequest writes to and reads from its disk cache. In that JSON
 * the bytes are Base64 text, and the headers are a nested JSON string whose values per name are
 * joined by "||". getSize prefers the in-memory bytes and falls back to the length of the file.
 */
package mobi.oneway.sdk.http;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.oneway.sdk.d.Base64Utils;
import mobi.oneway.sdk.d.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /**
     * Status code from the connection, or the value restored by fromJson.
     */
    private int code;
    private Map<String, List<String>> headers;
    private byte[] bytes;
    private WebRequest request;

    /**
     * Taken from HttpURLConnection.getContentLength, which is -1 when the server gives no length.
     */
    private long contentLength;

    public String getUrl() {
        return getRequest().getUrl();
    }

    private String filePath;

    /**
     * Reverses toJsonObject; "code", "contentLength" and "headers" are required, so a missing one
     * throws inside the try and null is returned, as it is for a null json; the error field is not
     * restored.
     */
    public static Response fromJson(JSONObject json, WebRequest request) {
        try {
            if (json != null) {
                Response resp = new Response(request);
                resp.setCode(json.getInt("code"));

                // The null fallback keeps bytes unset when the key is absent, as it is for file
                // downloads.
                String base = json.optString("bytes", null);
                if (base != null) {
                    resp.setBytes(Base64Utils.decode(base.getBytes("ASCII")));
                }

                resp.setContentLength(json.getInt("contentLength"));
                resp.parseHeaders(json.getString("headers"));
                resp.setFilePath(json.optString("file", null));

                return resp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Package-private, so responses are only built by this package, always tied to a request.
     */
    Response(WebRequest request) {
        setRequest(request);
    }

    private Throwable error;

    /**
     * Returns this so WebRequest.execute(callback) can build and mark an error response in one
     * expression.
     */
    public Response setError(Throwable e) {
        error = e;
        return this;
    }

    public Throwable getError() {
        return error;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setFilePath(String file) {
        filePath = file;
    }

    public void setHeaders(Map<String, List<String>> map) {
        headers = map;
    }

    public void setRequest(WebRequest request) {
        this.request = request;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getText() {
        // Decodes with the platform default charset; null when the body was written to a file
        // instead.
        return bytes == null ? null : new String(bytes);
    }

    public JSONObject getJSON() throws JSONException {
        return new JSONObject(getText());
    }

    /**
     * Bytes win over the file: 512 bytes in memory give 512 even if filePath is set; with no bytes
     * the file's length is used, and -1 means neither is set.
     */
    public long getSize() {
        return bytes != null ? bytes.length : (filePath != null ? new File(
                filePath).length() : -1);
    }

    public String getFilePath() {
        return filePath;
    }

    public WebRequest getRequest() {
        return request;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isCanceled() {
        // False when the response has no request.
        return request != null && request.isCanceled();
    }

    public int getCode() {
        return code;
    }

    /**
     * Three outcomes: null when there are no headers at all, "" when the map lacks an exact-case
     * "Last-Modified" key or its list is empty, otherwise the first value.
     */
    public String getLastModified() {
        if (headers == null) {
            return null;
        }
        List<String> list = headers.get("Last-Modified");
        if (list == null || list.size() == 0) {
            return "";
        }
        return list.get(0);
    }

    /**
     * Headers are always written, as the string "null" when absent, because fromJson reads them
     * with getString and parseHeaders maps "null" back to no headers.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            if (bytes != null) {
                json.put("bytes", new String(Base64Utils.encode(bytes)));
            }
            json.put("contentLength", contentLength);
            json.put("headers", headersToJsonString());
            if (filePath != null) {
                json.put("file", filePath);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // This JSON text is what WebRequest caches and hashes.
        return toJsonObject().toString();
    }

    private void parseHeaders(String headersJson) throws JSONException {
        // "null" is the marker written by headersToJsonString for a response without headers.
        if ("null".equals(headersJson)) {
            headers = null;
            return;
        }
        headers = new HashMap<String, List<String>>();
        JSONObject json = new JSONObject(headersJson);
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // Example: {"Set-Cookie":"a=1||b=2"} becomes the list [a=1, b=2]; Arrays.asList gives
            // a fixed-size list.
            String[] values = json.getString(key).split("\\|\\|");
            headers.put(key, Arrays.asList(values));
        }
    }

    private String headersToJsonString() {
        if (headers == null) {
            return "null";
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            String key = e.getKey();
            // Null keys, such as the status-line entry in HttpURLConnection header maps, are
            // skipped because a JSON key cannot be null.
            if (key != null) {
                String value = StringUtils.join("||", e.getValue()
                        .toArray());
                try {
                    json.put(key, value);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return json.toString();
    }

}
