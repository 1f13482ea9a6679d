package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.activity.ChargeActivity;
import com.fentenix.utils.PayTypeUtils;

import org.json.JSONObject;

/**
 * Sends orders to the payment server and posts the outcome to the page's handler: what = code,
 * obj = message, data "AppResp". Only a reply with Code 0 is paid (90500, or 90300 for a
 * recharge); any other reply ends the pay (6201) or the recharge (90301) unpaid.
 */
public class SdkMainPayHub {
	private static SdkMainPayHub instance = new SdkMainPayHub();
	private Handler handler;

	public static SdkMainPayHub getInstance() {
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void onDestroy() {
		handler = null;
	}

	/** Drops the handler only while it is still the closing page's own. */
	public void onDestroy(Handler owner) {
		if (handler == owner) {
			handler = null;
		}
	}

	/** A card pay type without card details first opens the card page for them. */
	public void startPay(Activity activity, OrderBean order, int payIndex) {
		String key = order.payType.Key;
		if (order.payInfo == null && (PayTypeUtils.isRechargeCard(key) || PayTypeUtils.isGameCard(key))) {
			activity.startActivity(new Intent(activity, ChargeActivity.class).putExtra(ChargeActivity.PAY_INDEX, payIndex));
			return;
		}
		send(order, 90500, 6201);
	}

	public void startCharge(Activity activity, OrderBean order) {
		send(order, 90300, 90301);
	}

	private void send(final OrderBean order, final int paid, final int unpaid) {
		HttpReqTask.getInstance().order(order, new IHttpReqTaskListener() {
			@Override
			public void onPostExecute(JSONObject json) {
				if (json.optInt("Code", -1) == 0) {
					HttpReqTask.getInstance().payReport(order, json.optString("Order"));
					post(paid, json.optString("Msg"), json.optString("AppResp"));
				} else {
					onError(json);
				}
			}

			@Override
			public void onError(JSONObject json) {
				post(unpaid, json.optString("Msg"), "");
			}
		});
	}

	private void post(int code, String msg, String appResp) {
		if (handler != null) {
			Message message = handler.obtainMessage(code, msg);
			Bundle data = new Bundle();
			data.putString("AppResp", appResp);
			message.setData(data);
			message.sendToTarget();
		}
	}
}
