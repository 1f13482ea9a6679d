package com.zenrimex.android.sdk.ads.self.entity;

/**
 * Why a splash ad failed. Codes up to 100 are reported to the server; 0 and 1 happen after the
 * ad was received and are reported through its show URLs.
 */
public enum Failed {
	FAILED_SHOW_OUTTIME(1, "广告展示超时"),
	FAILED_REQUEST_OUTTIME(2, "广告请求失败"),
	FAILED_REQUEST_NO_FILL(3, "无广告填充"),
	FAILED_SHOW_UNPARSING(4, "广告解析失败"),
	FAILED_REQUEST_PARAMS_ERROR(101, "请求参数错误");

	private final int code;
	private final String msg;

	Failed(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
