package com.dorrarex.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.SaveExposeDataItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SplashActionManager extends ApiModel {

	private SplashADItem campaign;
	private String playId;
	private SplashActionCallback callback;


	public SplashActionManager(Dorrarex dorrarex, SplashADItem campaign, String playId) {
		super(dorrarex);
		this.campaign = campaign;
		this.playId = playId;
	}

	/**
	 * Stores the expose JSON in the database with its requestID as token. The outcome of the
	 * insert is ignored, and a null, empty or non-JSON message stores nothing.
	 */
	private void saveExposeData(String message) {
		JSONObject json = null;
		try {
			json = TextUtils.isEmpty(message) ? null : new JSONObject(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			SaveExposeDataItem saveExposeItem = new SaveExposeDataItem();
			try {
				saveExposeItem.setToken(json.getString("requestID"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			saveExposeItem.setExposeitemJson(message);
			DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(saveExposeItem, new DbCallback() {
				@Override public void onSuccess(Object data) {

				}

				@Override public void onError(Error error) {

				}
			});
		}
	}

	@Override
	public ApiCallback getCallback() {
		return callback;
	}

	@Override
	public void init(Context context) {

	}

	/**
	 * The callback is set before sendRequest because getCallback returns it and
	 * SplashClickRequest.build casts it to SplashActionCallback. The request uses
	 * getCurrentSplashAd() and the playId argument, while the callback reports campaign and
	 * playId from the constructor.
	 */
	protected void click(Dorrarex dorrarex, String playId, String requestId) {
		SplashClickRequest request = new SplashClickRequest(dorrarex.getCurrentSplashAd(), playId, requestId);
		callback = new SplashActionCallback();
		sendRequest("clickSplashAD", request);
	}

	class SplashActionCallback implements ApiCallback {

		@Override
		public void onSuccess(JSONObject dataJson) {
			Map<String, String> map = new HashMap<>();
			map.put("adid", campaign.getAdId());
			ReportDispatcher.log("ActionSlpashRequestManager", map, 11);
		}

		@Override
		public void onError(Error error) {
			// Apart from those two statuses, every error is saved, including non-JSON messages,
			// arrays and objects without a status.
			Map<String, String> map = new HashMap<>();
			map.put("playid", playId);
			map.put("error", error.toString());
			ReportDispatcher.log("ActionSlpashRequestManager", map, 12);
			LogUtil.error("ActionSlpashRequestManager",
					SdkErrorCode.API_ERROR_CODE_ACTION.toString());
			if (!TextUtils.isEmpty(error.getMessage())) {
				Object json = null;
				try {
					// nextValue only checks the value's type, so arrays and plain strings skip the
					// status check.
					json = new JSONTokener(error.getMessage()).nextValue();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (json instanceof JSONObject) {
					try {
						json = new JSONObject(error.getMessage());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//status为01202或01204时不保存此次请求
					try {
						if (((JSONObject) json).has("status")) {
							if (((JSONObject) json).optString("status").equals("01202")) {
								return;
							}
							if (((JSONObject) json).optString("status").equals("01204")) {
								return;
							}
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
			// This carries requestType 3, set during build; it is null if build
			// never ran.
			saveExposeData(this.getExposeJson());
		}

		String exposeJson;

		public void setExposeJson(String exposeJson) {
			this.exposeJson = exposeJson;
		}

		public String getExposeJson() {
			return exposeJson;
		}
	}
}
