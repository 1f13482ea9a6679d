/*
 * Lazily built shared instance; destroy clears it, and getInstance then creates a fresh instance.
 */
package com.fentenix.interfaces.bean;

public class ViewInfoCache {
	private static ViewInfoCache instance;

	public static synchronized ViewInfoCache getInstance() {
		if (instance == null) {
			instance = new ViewInfoCache();
		}
		return instance;
	}

	public void destroy() {
		instance = null;
	}
}
