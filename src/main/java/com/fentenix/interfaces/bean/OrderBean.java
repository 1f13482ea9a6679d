package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

/**
 * One order sent to the payment server: the pay type, the amount in cents and the pay info.
 */
public class OrderBean {
	public final PayTypesSchema payType;
	public final long price;
	public final boolean charge;
	public String payInfo;

	private OrderBean(PayTypesSchema payType, long price, boolean charge) {
		this.payType = payType;
		this.price = price;
		this.charge = charge;
	}

	public static OrderBean buildPayOrderBean(PayTypesSchema payType) {
		return new OrderBean(payType, payType.Price, false);
	}

	public static OrderBean buildChargeOrderBean(PayTypesSchema payType, int cents) {
		return new OrderBean(payType, cents, true);
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public boolean isCharge() {
		return charge;
	}
}
