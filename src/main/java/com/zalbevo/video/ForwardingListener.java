package com.zalbevo.video;

final class ForwardingListener implements DianViewListener {
	final DianViewListener listener;
	
	ForwardingListener(DianViewListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onComplete(Object result) {
		VideoCommon r = (VideoCommon)result;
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
