/*
 * Mutable request counters: the success and failure counts start at 0, lastErrorCode at -1, and
 * maxRetries at 3.
 */
package com.tendcloud.tenddata.game;

public class RequestStats {

    public int successCount;
    public int failureCount;
    public int lastErrorCode;
    public int maxRetries;

    public RequestStats() {
        successCount = 0;
        failureCount = 0;
        lastErrorCode = -1;
        maxRetries = 3;
    }
}
