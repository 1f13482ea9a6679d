/*
 * Builds a body of two fields, PayType and TT, from the caller's strings.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

public class ObtainCardPaymentReq extends Request {
	public ObtainCardPaymentReq(String payType, String tt) {
		put("PayType", payType);
		put("TT", tt);
	}
}
