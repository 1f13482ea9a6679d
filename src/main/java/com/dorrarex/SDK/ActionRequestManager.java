package com.dorrarex.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.SaveExposeDataItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ActionRequestManager extends ApiModel {

	private AdItem campaign;
	private String playId;
	private ApiCallback callback;

	public ActionRequestManager(Dorrarex dorrarex, AdItem campaign, String playId) {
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
	 * The callback is assigned before sendRequest because getCallback returns this field and
	 * ClickRequest.build casts it to ActionCallback. The request uses the playId argument,
	 * while ActionCallback reports the playId given to the constructor.
	 */
	protected void click(Dorrarex dorrarex, String playId, String requestId) {
		ClickRequest request = new ClickRequest(dorrarex.getCurrentAdItem(), playId, requestId);
		callback = new ActionCallback();
		sendRequest("click", request);
	}

	class ActionCallback implements ApiCallback {

		@Override
		public void onSuccess(JSONObject dataJson) {
			Map<String, String> map = new HashMap<>();
			map.put("adid", campaign.getUniqueKey());
			map.put("playid", playId);
			ReportDispatcher.log("ActionRequestManager", map, 11);
		}

		@Override
		public void onError(Error error) {
			Map<String, String> map = new HashMap<>();
			map.put("playid", playId);
			map.put("error", error.toString());
			ReportDispatcher.log("ActionRequestManager", map, 12);
			LogUtil.error("ActionRequestManager",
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
			// This carries requestType 2, set during build; it is null if build
			// never ran.
			saveExposeData(this.getExposeJson());
		}

		/**
		 * Written by ClickRequest.build.
		 */
		String exposeJson;

		public void setExposeJson(String exposeJson) {
			this.exposeJson = exposeJson;
		}

		public String getExposeJson() {
			return exposeJson;
		}
	}
}
