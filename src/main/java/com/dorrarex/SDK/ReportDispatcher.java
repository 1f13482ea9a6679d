/*
 * Static relay that logs each report at debug level and forwards it to the single listener that
 * LogReportConfig.init installs. setListener must run before log or logWithDuration is called.
 */
package com.dorrarex.SDK;

import java.util.Map;

public class ReportDispatcher {
	private static ReportListener listener;
	private static ReportDispatcher instance;
	private ReportDispatcher() {
		
	}
	public static ReportDispatcher getInstance() {
		if(instance == null) {
			// Locks on LogReportConfig.class, the same monitor LogReportConfig.getInstance uses,
			// so the two creations never run at once.
			synchronized (LogReportConfig.class) {
				if(instance == null)
					instance = new ReportDispatcher();
			}
		}
		return instance;
	}
	
	public static void log(String key, Map params, int source) {
		if(params != null)
			LogUtil.debug(key, params.toString());
		listener.log(key, params, source);
	}
	
	public static void logWithDuration(String key,
			Map params, int source, long duration) {
		if(params != null)
			LogUtil.debug(key, params.toString());
		listener.logWithDuration(key, params, source, duration);
	}

	public ReportDispatcher setListener(ReportListener listener) {
		ReportDispatcher.listener = listener;
		return this;
	}
}
