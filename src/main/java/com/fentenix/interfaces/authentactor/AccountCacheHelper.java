/*
 * Creates one shared instance lazily; destroy drops it so the next getInstance builds a new one.
 */
package com.fentenix.interfaces.authentactor;

public class AccountCacheHelper {
	private static AccountCacheHelper instance;

	public static synchronized AccountCacheHelper getInstance() {
		if (instance == null) {
			instance = new AccountCacheHelper();
		}
		return instance;
	}

	public void destroy() {
		instance = null;
	}
}
