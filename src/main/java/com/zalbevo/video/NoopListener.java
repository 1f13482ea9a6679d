package com.zalbevo.video;

final class NoopListener implements DianViewListener {

	@Override
	public void onComplete(Object result) {
		
	}

	@Override
	public void onVideoError(Object error) {

	}

}
