/*
 * Adds a report type and an order id to the order body's fields.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.bean.OrderBean;

public class PayReportReq extends PayOrderReq {
	public PayReportReq(String type, OrderBean order, String orderId) {
		super(order);
		put("Type", type);
		put("Order", orderId);
	}
}
