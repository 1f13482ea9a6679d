/*
 * Shared instance created on first request; after destroy, the next getInstance returns a new one.
 */
package com.fentenix.interfaces.bean;

public class PayConfigHelper {
	private static PayConfigHelper instance;

	public static synchronized PayConfigHelper getInstance() {
		if (instance == null) {
			instance = new PayConfigHelper();
		}
		return instance;
	}

	public void destroy() {
		instance = null;
	}
}
