package com.fentenix.utils;

import com.fentenix.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the cashier's events; flush() hands them to the log and empties the queue.
 */
public class EventReporter {
	private static final List<String> events = new ArrayList<String>();

	public static synchronized void onEvent(String name) {
		onEvent(name, null);
	}

	public static synchronized void onEvent(String name, Map params) {
		events.add(params == null ? name : name + params);
	}

	public static synchronized void flush() {
		for (String event : events) {
			Logger.info("EventReporter", event);
		}
		events.clear();
	}
}
