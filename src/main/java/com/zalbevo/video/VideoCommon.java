package com.zalbevo.video;

/**
 * The result of one request: the HTTP status (-1 when none came) and the body, which is also the
 * message.
 */
final class VideoCommon extends Exception {
	private final int code;

	VideoCommon(int code, String response) {
		super(response);
		this.code = code;
	}

	int getCode() {
		return code;
	}

	String getOrgResponse() {
		return getMessage();
	}
}
