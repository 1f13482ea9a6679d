/*
 * Turns messages posted to a main-thread Handler into SDK actions. init must run first, because it
 * creates the handler, and each message's what is read as an APIModelType ordinal.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class ApiModelImpl extends ApiModel {

	protected ApiModelImpl() {
		super(null);
	}

	@Override
	public void init(final Context context) {
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what must be a valid ordinal, for example 0 for the first constant; a value
				// past the last one throws ArrayIndexOutOfBoundsException.
				APIModelType apiModel = APIModelType.values()[msg.what];
				LogUtil.debug("Dorrarex","DorrarexAPIModel :"+apiModel);
				if(msg.arg1 > 0){
					
				}
				switch (apiModel) {
					case DORRAREX_API_MODEL_SPASHADUPDATE:
						// The splash refresh runs on the main looper thread, since the Handler was
						// built on it.
						ApiModelImpl.this.dorrarex.refreshSplashAd();
						break;
					default:
						LogUtil.debug("Dorrarex","Default : unknow API Model");
						break;
				}

			}
		};
	}

	@Override
	public ApiCallback getCallback() {
		return new ApiCallback() {
			@Override
			public void onError(Error error) {}
			@Override
			public void onSuccess(JSONObject data) {}
		};
	}
}
