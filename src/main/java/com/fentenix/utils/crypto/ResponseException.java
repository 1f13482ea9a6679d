/*
 * Unchecked exception carrying a message; RsaCipher throws it when the key won't parse.
 */
package com.fentenix.utils.crypto;

public class ResponseException extends RuntimeException {
	public ResponseException(String message) {
		super(message);
	}
}
