/*
 * Static wrappers that pass MD5 hashing, signing and verification to RSA, using input_charset for
 * sign and verify.
 */
package com.mh.client.util;

public class SignHelper {

	public static String input_charset = "utf-8";

	public static String md5(String text) {
		return RSA.md5s(text);
	}

	public static String sign(String data, String privateKey) {
		return RSA.sign(data, privateKey, input_charset);
	}

	public static boolean verify(String data, String sign, String publicKey) {
		return RSA.verify(data, sign, publicKey, input_charset);
	}
}
