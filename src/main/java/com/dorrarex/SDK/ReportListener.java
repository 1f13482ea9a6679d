/*
 * Receives reports: plain events, events with a duration, and exceptions with context.
 */
package com.dorrarex.SDK;

import java.util.Map;

public interface ReportListener {
	void log(String key, Map params, int timestamp);
	void logWithDuration(String key, Map params, int start, long duration);
	void logException(Throwable t, String description, String file);
}
