package com.fentenix.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) under the server's public key, in blocks: requests are encrypted with it and
 * replies, which the server encrypts with its private key, are opened with it.
 */
public class RsaCipher {
	private final RSAPublicKey key;

	public RsaCipher(int version, byte[] x509PublicKey) {
		try {
			key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509PublicKey));
		} catch (Exception e) {
			throw new ResponseException("bad key v" + version + ": " + e);
		}
	}

	public byte[] encrypt(byte[] data) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, key.getModulus().bitLength() / 8 - 11);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		return run(Cipher.DECRYPT_MODE, data, key.getModulus().bitLength() / 8);
	}

	private byte[] run(int mode, byte[] data, int block) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}
}
