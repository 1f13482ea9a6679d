package com.zalbevo.video;

import android.content.Context;

final class ClearSetupListener implements DianViewListener {
	final Context context;
	final String setup;
	final DianViewListener listener;
	
	ClearSetupListener(Context context, String setup, DianViewListener listener){
		this.context = context;
		this.setup = setup;
		this.listener = listener;
	}
	
	@Override
	public void onComplete(Object result) {
		VideoCommon r = (VideoCommon)result;
		DeviceUtils.recordInstall(context, setup);
		if ( listener != null ){
			listener.onComplete(r);
		}
	}
	
	@Override
	public void onVideoError(Object error) {
		VideoCommon r = (VideoCommon)error;
		if ( listener != null ){
			listener.onVideoError(r);
		}
	}

}
