/*
 * Starts a payment. It sets up the SDK context with the activity and asks for a session for the
 * game's transData. When the reply has Code 0, it loads the pricing into CashierPricing and opens
 * OrderActivity. Any other reply, or a failure, goes straight to the game's callback with the
 * reply's Code (-1 when absent) and Msg. The single instance keeps only the latest callback, so
 * calling startPay again replaces who receives the result.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.SdkContext;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.BegSessionRequest;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.activity.OrderActivity;

import org.json.JSONObject;

/**
 * The entry the game pays through: opens a session for its order, shows the cashier and hands the
 * outcome to the game's callback (0 = paid).
 */
public class SdkMainBegsession {
	public interface IPayResultCallback {
		void onPayResult(int resultCode, String appResp, String msg);
	}

	private static SdkMainBegsession instance = new SdkMainBegsession();
	private IPayResultCallback callback;

	public static SdkMainBegsession getInstance() {
		return instance;
	}

	public void startPay(final Activity activity, String transData, IPayResultCallback callback) {
		this.callback = callback;
		SdkContext.getInstance().init(activity);
		HttpReqTask.getInstance().begSession(new BegSessionRequest(transData), new IHttpReqTaskListener() {
			@Override
			public void onPostExecute(JSONObject json) {
				if (json.optInt("Code", -1) != 0) {
					onError(json);
					return;
				}
				CashierPricing.getInstance().load(json);
				activity.startActivity(new Intent(activity, OrderActivity.class));
			}

			@Override
			public void onError(JSONObject json) {
				onPayResult(json.optInt("Code", -1), "", json.optString("Msg"));
			}
		});
	}

	/**
	 * Public so other classes can deliver the final result; nothing is delivered when no callback
	 * has been set.
	 */
	public void onPayResult(int code, String appResp, String msg) {
		if (callback != null) {
			callback.onPayResult(code, appResp, msg);
		}
	}
}
