/*
 * Asks the server for a pay type's card settings, using its Key and the tt value, and reports the
 * outcome to a CallBackListener. A reply with Code 0 calls handleSuccess. Any other Code, or a
 * failed request, calls handleNetworkError with the reply's Msg.
 */
package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.ObtainCardPaymentReq;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.network.IHttpReqTaskListener;

import org.json.JSONObject;

/**
 * Fetches the bank card settings of a pay type before it is paid.
 */
public class UpdateConfigInfo {
	public interface CallBackListener {
		void handleNetworkError(String errorMessage);

		void handleBalanceNull();

		void handleBalanceNoEnough(String price, String balance, String couponts, String fullPriceStr,
				String favourBalanceStr, String favourTicketStr, String favour, String isAibeibiDiscount);

		void handleSuccess();

		void handleOrderNotexist(String errorMessage);
	}

	private static UpdateConfigInfo instance = new UpdateConfigInfo();

	public static UpdateConfigInfo getInstance() {
		return instance;
	}

	public void updatePayCardInfo(Activity activity, PayTypesSchema payType, String tt,
			final CallBackListener listener) {
		HttpReqTask.getInstance().updatePayCardInfo(new ObtainCardPaymentReq(payType.Key, tt),
				new IHttpReqTaskListener() {
					@Override
					public void onPostExecute(JSONObject json) {
						// A reply without a Code reads as -1, so it is reported as an error, not a
						// success.
						if (json.optInt("Code", -1) == 0) {
							listener.handleSuccess();
						} else {
							onError(json);
						}
					}

					@Override
					public void onError(JSONObject json) {
						listener.handleNetworkError(json.optString("Msg"));
					}
				});
	}
}
