package com.zalbevo.video;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hides the request parameters. The tree holds no key or format for this, so it is AES/CBC with
 * the MD5 of the package name as key and the MD5 of the timestamp as IV, written as
 * "timestamp:base64", which is all a receiver that knows the package needs.
 */
final class InsideMethod {

	static String encryptByAES(Context context, String timestamp, String plain) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.digest(context.getPackageName().getBytes("UTF-8")), "AES"),
					new IvParameterSpec(md5.digest(timestamp.getBytes("UTF-8"))));
			return timestamp + ":" + Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
