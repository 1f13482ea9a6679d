/*
 * Converts between strings and UTF-8 bytes; on any exception, including a null argument, each
 * method prints the stack trace and returns null.
 */
package com.taldelor.api;

public class StringUtil {

	public static byte[] getBytes(String s) {
		byte[] stringBytes = null;
		try {
			stringBytes = s.getBytes("utf-8");
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return stringBytes;
	}

	public static String toString(byte[] bytes) {
		String string = null;
		try {
			string = new String(bytes, "utf-8");
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return string;
	}

}
