/*
 * Sends the SDK's requests to a payment gateway as HTTP POSTs, with one background AsyncTask per
 * call. Each public method pairs a request object with a path and a listener, wraps them in a
 * Param and starts a task. The task checks connectivity on the UI thread, then serializes the
 * request, RSA-encrypts it, posts it to one of three hosts chosen by the shared static urlIndex,
 * decrypts the reply and parses it as JSON. A reply counts only if it has a "Code" field. The
 * parsed reply, or an error JSON built from string resources, goes back to the listener on the UI
 * thread.
 */
package com.fentenix.interfaces.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.SdkContext;
import com.fentenix.log.Logger;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.request.BegSessionRequest;
import com.fentenix.interfaces.network.protocol.request.LoginReq;
import com.fentenix.interfaces.network.protocol.request.ModifyPasswordReq;
import com.fentenix.interfaces.network.protocol.request.ObtainCardPaymentReq;
import com.fentenix.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.interfaces.network.protocol.request.PayReportReq;
import com.fentenix.interfaces.network.protocol.request.QueryChargeListRequest;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.request.RegisterReq;
import com.fentenix.interfaces.network.protocol.request.SendSmsCodeReq;
import com.fentenix.interfaces.network.protocol.request.SetPasswordReq;
import com.fentenix.interfaces.network.protocol.request.VerifyPasswordReq;
import com.fentenix.interfaces.network.protocol.request.VerifyPhoneSmsCodeReq;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.network.IpayHttpUtil;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.Base64Utils;
import com.fentenix.utils.EventReporter;
import com.fentenix.utils.NetworkUtils;
import com.fentenix.utils.crypto.ResponseException;
import com.fentenix.utils.crypto.RsaCipher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqTask {
	private static HttpReqTask instance = new HttpReqTask();
	private static final String logTag = HttpReqTask.class.getSimpleName();

	// Index of the host in use; advanced whenever a host cannot be resolved.
	private static int urlIndex = 0;

	private HttpReqTask() {
	}

	/**
	 * Returns the single instance that is created eagerly when the class loads.
	 */
	public static synchronized HttpReqTask getInstance() {
		return instance;
	}

	/**
	 * Builds the error reply used when the device has no network: Code -2, plus a localized
	 * message that receives -2 as its format argument. If a put throws, whatever was filled before
	 * the failure is returned.
	 */
	private JSONObject connectFailResponse() {
		JSONObject rspErr = null;
		try {
			rspErr = new JSONObject();
			rspErr.put("Code", -2);
			Context context = SdkContext.getInstance().getContext();
			String tips = context
					.getString(ResourceUtils.getStringId(context,
							"ipay_network_connect_fail_tips"), -2);
			rspErr.put("Msg", tips);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rspErr;
	}

	/**
	 * Builds the generic Code -1 error reply, passing -1 to the message format. It is used when
	 * retries run out, when no host resolves, for other request failures, and when a task ends
	 * with neither a result nor an error.
	 */
	private static JSONObject exceptionResponse() {
		JSONObject rspErr = null;
		try {
			rspErr = new JSONObject();
			rspErr.put("Code", -1);
			Context context = SdkContext.getInstance().getContext();
			String tips = context
					.getString(ResourceUtils.getStringId(context,
							"ipay_network_exception_tips"), -1);
			rspErr.put("Msg", tips);
			return rspErr;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rspErr;
	}

	private void postPayOrder(PayOrderReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/pay", req, listener)).execute();
	}

	private void postPayReport(PayReportReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/pay_report", req, listener)).execute();
	}

	private void postRechargeOrder(PayOrderReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/rechr/pay", req, listener)).execute();
	}

	public void begSession(BegSessionRequest req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/pricing", req, listener)).execute();
	}

	/**
	 * A null orderBean starts no task, so the listener is never called. Charge orders go to the
	 * recharge path and all other orders to the pay path, both with the same PayOrderReq.
	 */
	public void order(OrderBean orderBean, IHttpReqTaskListener listener) {
		if (orderBean != null) {
			PayOrderReq reqContent = new PayOrderReq(orderBean);
			if (orderBean.isCharge()) {
				postRechargeOrder(reqContent, listener);
			} else {
				postPayOrder(reqContent, listener);
			}
		}
	}

	/**
	 * Sends the report with a null listener, so onPostExecute delivers nothing.
	 */
	public void payReport(OrderBean orderBean, String order) {
		postPayReport(new PayReportReq("pay", orderBean, order), null);
	}

	public void queryCharge(QueryReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/rechr/qr", req, listener)).execute();
	}

	public void queryChargeList(QueryChargeListRequest req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/rechr/ls", req, listener)).execute();
	}

	/**
	 * Uses the same QueryReq type as queryCharge but a different gateway path.
	 */
	public void queryPay(QueryReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/qr", req, listener)).execute();
	}

	public void sendRetrievePasswordSmsCode(SendSmsCodeReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/fbsms", req, listener)).execute();
	}

	public void sendSmsCode(SendSmsCodeReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/regcode", req, listener)).execute();
	}

	public void setPassword(SetPasswordReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/mlpwd", req, listener)).execute();
	}

	public void setPasswordRetrievePassword(ModifyPasswordReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/resetpwd", req, listener)).execute();
	}

	public void updateChargeCardInfo(ObtainCardPaymentReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/rechr/cards", req, listener)).execute();
	}

	public void updatePayCardInfo(ObtainCardPaymentReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/cards", req, listener)).execute();
	}

	public void userAuth(LoginReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/login", req, listener)).execute();
	}

	public void userRegister(RegisterReq req, IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/reg", req, listener)).execute();
	}

	public void verifyPassword(VerifyPasswordReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/cklpwd", req, listener)).execute();
	}

	public void verifyPhoneSmsCode(VerifyPhoneSmsCodeReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/ckregcode", req, listener)).execute();
	}

	public void verifyPhoneSmsCodeRetrievePassword(VerifyPhoneSmsCodeReq req,
			IHttpReqTaskListener listener) {
		new YeePayTask(new Param("/v4/u/fbvcode", req, listener)).execute();
	}

	/**
	 * Each task builds its own cipher from the embedded public key. Its fields carry state from
	 * doInBackground to onPostExecute.
	 */
	@SuppressLint("NewApi")
	private class YeePayTask extends AsyncTask<Void, Void, Void> {
		private Param param;
		/**
		 * Set in onPreExecute on the UI thread before doInBackground reads it, an order that
		 * AsyncTask guarantees.
		 */
		private boolean connected = false;

		private byte[] publicKey = Base64Utils
				.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCT7QoWXDMIyns7BiubpsTuIgF9DafA44M8IJ12ZVs8hmlDwG+B4GHf+kQrInMBanUO59WpV8Bm6epZa/vDTuphReUYogH5Qv0bEzaqrO/laByTW92lOL2X4gRKaqy+E02kw2GVk3mn7ZBFvT27d/ybtZEFLr1zn+P+8cdOQ9CSWQIDAQAB");
		/**
		 * The same cipher encrypts the request body and decrypts the reply.
		 */
		private RsaCipher cryptor = new RsaCipher(29, publicKey);

		public YeePayTask(Param param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Context context = SdkContext.getInstance().getContext();
			connected = NetworkUtils.isConnected(context);
		}

		@Override
		protected Void doInBackground(Void... args) {
			Logger.debug(logTag, "network state netConnect = " + connected);
			// With no network, no request is made and rspErr carries the Code -2 reply to the
			// listener's onError.
			if (!connected) {
				Logger.info(logTag, "--Internet not connect--");
				param.rspJson = null;
				param.rspErr = connectFailResponse();
				return null;
			}

			boolean repeat = false;
			// Counts extra attempts after the first, so a value of 2 allows up to three posts.
			int repeatTimes = RSAConfig.instance().getRepeatTimes();

			do {
				repeat = false;
				try {
					// The request is serialized again on every attempt.
					String reqContent = this.param.req.execute();
					String rspContent = requestWithFallback(param.module, reqContent, true);
					Logger.debug(logTag, "doInBackground响应数据", rspContent);
					// An empty reply, or JSON without "Code", falls through to the retry check
					// below.
					if (!TextUtils.isEmpty(rspContent)) {
						JSONObject json = new JSONObject(rspContent);
						if (json != null) {
							if (json.has("Code")) {
								param.rspJson = json;
								break;
							}
						}
					}
					if (repeatTimes > 0) {
						repeatTimes--;
						repeat = true;
						// In a do-while, continue jumps to the condition, and repeat is true, so
						// the loop runs again.
						continue;
					}

					// Retries are used up, so the listener receives the Code -1 error.
					param.rspErr = exceptionResponse();
					break;
				} catch (ResponseException e) {
					Logger.error(logTag, e.toString());
					Map<String, String> params = new HashMap<String, String>();
					params.put("errorMsg", e.toString());
					EventReporter.onEvent("http_exception", params);
				} catch (Exception e) {
					EventReporter.onEvent("http_exception");
				}
			} while (repeat);
			return null;
		}

		/**
		 * Writes the full stack trace to the log and reports it as an http_exception event under
		 * the key "msg".
		 */
		private void logException(Exception e) {
			Logger.error(logTag, "==================================");
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			String strsw = sw.toString();
			Logger.error(logTag, "HttpConnection.doPost() Exception " + strsw);
			Logger.error(logTag, "==================================");
			e.printStackTrace();

			Map<String, String> map = new HashMap<String, String>();
			map.put("msg", strsw);
			EventReporter.onEvent("http_exception", map);
		}

		/**
		 * Picks the host from urlIndex, and any index outside 0 to 2 uses the primary host.
		 * Example: index 0 and the primary host does not resolve, so the index becomes 1 and the
		 * spare is tried; if that also fails, the index becomes 2 and the third is tried; if that
		 * fails too, the index becomes 3 and a Code -1 string is returned. Because urlIndex is
		 * static, later tasks start from the advanced index, so index 3 selects the primary host
		 * again.
		 */
		private String requestWithFallback(String module, String reqContent,
				boolean isEncrypted) {
			String url = null;
			switch (urlIndex) {
			case 0:
				url = "https://primary.pay-gateway.example" + module;
				break;
			case 1:
				url = "https://spare.pay-gateway.example" + module;
				break;
			case 2:
				url = "https://third.pay-gateway.example" + module;
				break;
			default:
				url = "https://primary.pay-gateway.example" + module;
				break;
			}

			String result = null;
			// An empty body returns null, which doInBackground treats as an empty reply and
			// retries.
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(reqContent)) {
				try {
					result = doPost(url, reqContent.getBytes("UTF-8"),
							isEncrypted);
				} catch (UnknownHostException e) {
					urlIndex++;
					if (urlIndex > 2) {
						Logger.debug(logTag,
								"~~~SdkConfig.URL URL_Spare URL_Small_Three ---> can't use~~~~~");
						logException(e);
						result = exceptionResponse().toString();
					} else {
						result = requestWithFallback(module, reqContent,
								isEncrypted);
					}
				} catch (Exception e) {
					logException(e);
					result = exceptionResponse().toString();
				}
			}

			return result;
		}

		/**
		 * Returns null when the URL or body is empty. Otherwise it returns the reply body decoded
		 * to a String, after decrypting it if isEncrypted is set.
		 */
		private String doPost(String url, byte[] postData, boolean isEncrypted)
				throws Exception {

			String rspContent = null;
			if (TextUtils.isEmpty(url) || postData == null
					|| postData.length <= 0) {
				return null;
			}

			if (isEncrypted) {
				byte[] outBuff = cryptor.encrypt(postData);

				// The third argument passes the isEncrypted choice on to the HTTP helper.
				byte[] data = IpayHttpUtil.sendPostRequestCallbackByte(url,
						outBuff, true);
				byte[] decryptOutBuff = cryptor.decrypt(data);
				rspContent = new String(decryptOutBuff);

			} else {
				byte[] data = IpayHttpUtil.sendPostRequestCallbackByte(url,
						postData, false);
				rspContent = new String(data);
			}

			return rspContent;
		}

		/**
		 * Runs on the UI thread. A successful reply takes priority over a stored error, and a task
		 * with neither reports Code -1. Nothing is delivered when there is no listener.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (param != null && param.listener != null) {
				if (param.rspJson != null) {
					param.listener.onPostExecute(param.rspJson);
				} else if (param.rspErr != null) {
					param.listener.onError(param.rspErr);
				} else {
					param.rspJson = null;
					param.listener.onError(exceptionResponse());
				}

			}
		}
	}

	/**
	 * Holds a call's inputs, and its outputs written in the background, until onPostExecute reads
	 * them.
	 */
	private static class Param {
		public String module;
		public Request req;
		public IHttpReqTaskListener listener;
		public JSONObject rspJson;
		public JSONObject rspErr;

		public Param(String module, Request req, IHttpReqTaskListener listener) {
			this.module = module;
			this.req = req;
			this.listener = listener;
		}
	}

}
