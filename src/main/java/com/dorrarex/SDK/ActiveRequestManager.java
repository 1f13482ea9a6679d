/*
 * Sends the "active" request and routes its outcome to the main thread. The callback from
 * getCallback copies "x-clad-" response headers into preferences and passes the full header map to
 * the ad config. When the response brings a changed "uDID", the callback stores it in the request
 * params and posts success or failure through the handler that init builds. On success, that
 * handler starts ad loading, saves launch preferences and refreshes the network timeouts. On
 * failure, it clears the initialized flag. Either way, it schedules the timer on the first handled
 * result.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ActiveRequestManager extends ApiModel {

	private int count = 0;

	ActiveRequestManager(Dorrarex dorrarex) {
		super(dorrarex);
	}

	/**
	 * Posts a failure (arg1 0) carrying the server JSON or null; handleMessage reads msg.obj only
	 * on that path.
	 */
	private void sendActiveResponse(JSONObject returnMessage) {
		Message msg = Message.obtain();
		msg.what = APIModelType.DORRAREX_API_MODEL_ACTIVE.getValue();
		msg.arg1 = 0;
		msg.obj = returnMessage;
		handler.sendMessage(msg);
	}    //请求失败 通知主线程

	private void sendActiveSuccess() {
		Message msg = Message.obtain();
		msg.what = APIModelType.DORRAREX_API_MODEL_ACTIVE.getValue();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void init(Context context) {
		// The handler runs on the context's main looper, so every posted result is handled on the
		// main thread; both send methods use the handler assigned here.
		handler = new Handler(context.getMainLooper()) {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Relies on each APIModelType's getValue() equalling its ordinal. Otherwise the
				// wrong type is picked or the index is out of range.
				APIModelType apiType = APIModelType.values()[msg.what];
				LogUtil.debug("Dorrarex",
						"DorrarexAPIModel :" + apiType);
				boolean isSuccess = msg.arg1 > 0 ? true : false;
				JSONObject response = null;
				switch (apiType) {
					case DORRAREX_API_MODEL_ACTIVE:
						if (isSuccess) {
							dorrarex.requestAds();
							dorrarex.refreshSplashAd();

							dorrarex.getPreferences().putIfChanged("firstLaunch", "true");

							dorrarex.getPreferences().putIfChanged("appid", dorrarex.getAppId());

							dorrarex.flushAppStart();

							//每次收到服务器数据 刷新RequestParams中的timeout/retry 设置
							RequestParams.connectTimeout = AppConfig.getInstance().getTimeoutSeconds() * 1000;
							// With getTimeoutSeconds returning 15, both timeouts become 15000 ms.
							RequestParams.readTimeout = AppConfig.getInstance().getTimeoutSeconds() * 1000;
							RequestParams.retryCount = AppConfig.getInstance().getRetryCount();

						} else {
							// msg.obj is null when onError could not parse the error text as a
							// JSON object.
							dorrarex.setSdkInitialized(false);
							response = (JSONObject) msg.obj;
							if (NetworkUtils.isNetworkAvailable(dorrarex.getContext()) && response != null) {
								try {
									if (response.has("status")) {
										Integer.parseInt(response.getString("status"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// This runs after success and failure alike; the flag limits scheduleTimer
						// to the first handled result.
						if (!dorrarex.isFirstLaunchDone()) {
							dorrarex.setFirstLaunchDone(true);
							// schedule update requests

							dorrarex.scheduleTimer();
						}
						break;
					default:
						LogUtil.debug("Dorrarex", "Default : unknow API Model");
						break;
				}
			}
		};
	}

	@Override
	public ApiCallback getCallback() {
		return new JsonCallback() {
			@Override
			public void onSuccess(ResponseHeaders headers, JSONObject dataJson) {
				if (headers != null && headers.getHeaders() != null) {
					Map<String, List<String>> map = headers.getHeaders();
					for (Map.Entry<String, List<String>> entry : map.entrySet()) {
						if (entry != null) {
							if (entry.getKey() != null && entry.getValue() != null) {
								// Only keys starting with "x-clad-" are stored, each as the list's
								// toString, so a single value "v" is saved as "[v]".
								if (entry.getKey().startsWith("x-clad-")) {
									dorrarex.getPreferences().put(entry.getKey(), entry.getValue().toString());
								}
							}
						}
					}
					dorrarex.getAdConfig().setHeaders(map);
				}

				// With no "uDID" key, or an unchanged one, nothing is posted and the handler never
				// runs for this response.
				if (dataJson.has("uDID")) {
					try {
						String udid = dataJson.getString("uDID");
						//判断UDID是否被修改了
						if (!dorrarex.getPreferences().putIfChanged("uDID", udid)) {
							// UDID 没有被修改的话, 直接返回
							return;
						}
						requestParams.setUdid(udid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//返回字段中若标注update 需要重新更新配置
					if (AppConfig.getInstance().needsRefresh(dataJson)) {
						String configDir = AdUtils.getStoragePath(context);
						if (configDir != null) {
							AdUtils.writeJson(configDir + "/" + "config", dataJson);
						}
						sendActiveSuccess();
					} else {
						// When needsRefresh is false, the data is posted with arg1 0, which the
						// handler treats as a failure.
						sendActiveResponse(dataJson);
					}

				}
			}

			@Override
			public void onSuccess(JSONObject dataJson) {

			}

			@Override
			public void onError(Error error) {
				LogUtil.error("Dorrarex",
						SdkErrorCode.API_ERROR_CODE_ACTIVE.toString(), error.getMessage());
				//解析错误信息并通知主线程
				JSONObject json = null;
				try {
					// A message that is not a JSON object leaves json null, and null is then
					// posted as the payload.
					json = new JSONObject(error.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendActiveResponse(json);
			}
		};

	}

	/**
	 * 发送激活请求
	 */
	protected void activate() {
		sendRequest("active", new UdidStrippingRequest());
	}
}
