package com.zalbevo.video;

final class EmptyListener implements DianViewListener {
	EmptyListener(){
		
	}
	
	@Override
	public void onComplete(Object result) {

	}

	@Override
	public void onVideoError(Object error) {

	}

}
