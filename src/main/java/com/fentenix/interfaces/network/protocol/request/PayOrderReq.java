/*
 * Builds an order body from the order's pay type ID, price and pay info, plus the TT of the
 * current pricing, which is empty unless pricing was loaded first.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.Request;

public class PayOrderReq extends Request {
	public PayOrderReq(OrderBean order) {
		put("TT", CashierPricing.getInstance().getTT());
		put("PayType", order.payType.ID);
		put("Price", order.price);
		put("PayInfo", order.payInfo);
	}
}
