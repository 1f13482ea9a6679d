/*
 * Wraps an HTTP response's header map, each name mapped to its list of values; the setter and
 * getter store and return the same map object.
 */
package com.dorrarex.SDK;

import java.util.List;
import java.util.Map;

public class ResponseHeaders {
    Map<String,List<String>> mHeaders;

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.mHeaders = headers;
    }
}
