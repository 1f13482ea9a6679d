package com.fentenix.interfaces.Cryptor;

public class RSAConfig {
	private static RSAConfig instance = new RSAConfig();

	public static RSAConfig instance() {
		return instance;
	}

	/** How many more times an empty or Code-less reply is asked for again. */
	public int getRepeatTimes() {
		return 2;
	}
}
