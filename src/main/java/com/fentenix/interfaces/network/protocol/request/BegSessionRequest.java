package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

/** Opens a cashier session for the game's order data. */
public class BegSessionRequest extends Request {
	public BegSessionRequest(String transData) {
		put("TransData", transData);
	}
}
