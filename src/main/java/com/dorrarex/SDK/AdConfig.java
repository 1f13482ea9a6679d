package com.dorrarex.SDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The x-clad headers the server handed out; every API request sends them back.
 */
class AdConfig {
    private Map<String, List<String>> headers = new HashMap<>();

    void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers != null ? headers : new HashMap<String, List<String>>();
    }

    Map<String, List<String>> getHeaders() {
        return headers;
    }
}
