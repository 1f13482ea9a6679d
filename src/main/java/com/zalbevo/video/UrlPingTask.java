package com.zalbevo.video;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

final class UrlPingTask implements Runnable {
	private final List urls;
	private final String sence;
			
	UrlPingTask(List urls, String sence) {
		this.urls = urls;
		this.sence = sence;
	}

	@Override
	public void run() {
		for (String text : (List<String>)urls) {
			try {
				HttpURLConnection conn = null;
				try {
					text = (text + "").replaceAll(" ", "%20");
					conn = (HttpURLConnection) new URL(text).openConnection();
					conn.setRequestMethod("GET");
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (DeviceUtils.isNotBlank(sence)) {
						conn.addRequestProperty("DJ-SENCE", sence);
					}
					int status = conn.getResponseCode();
					if ( status >= 400){
						throw new VideoCommon(status, "服务器内部异常");
					}

				} catch (Exception e) {
					throw new VideoCommon(-1, "网络异常");
				} finally {
					
					if (conn != null) {
						conn.disconnect();
					}
				}

			} catch (Exception ex) {
				
			}
		}
	}



}
