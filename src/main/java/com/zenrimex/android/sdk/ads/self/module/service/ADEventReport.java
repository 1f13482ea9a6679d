/*
 * Reports ad events in the background as an Android started service, choosing the report type on
 * each start command. The intent carries a serialized event entity and, optionally, an array of
 * URLs. Without URLs, the entity's fields are posted to the configured request URL through
 * AdRequestBody, and the callback result is logged. With URLs, placeholders in each third-party
 * tracking URL are filled from the entity's click area, and each URL is requested on its own new
 * thread. Nothing is kept between starts.
 */
package com.zenrimex.android.sdk.ads.self.module.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zenrimex.android.sdk.ads.self.config.AdConfig;
import com.zenrimex.android.sdk.ads.self.common.AdLogger;
import com.zenrimex.android.sdk.ads.self.common.net.AdRequestBody;
import com.zenrimex.android.sdk.ads.self.common.net.AdRequestCallback;
import com.zenrimex.android.sdk.ads.self.entity.AdEventEntity;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 将点击、展现事件异步上报到服务器
 */
public class ADEventReport extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The entity is read before the branch and both branches use it, so every start intent
		// must carry an "entity" extra.
		final AdEventEntity entity = (AdEventEntity) intent
				.getSerializableExtra("entity");
		String[] urls = intent.getStringArrayExtra("urls");
		// A missing "urls" extra selects the report to the SDK's own server; any array, even an
		// empty one, selects third-party tracking.
		if (urls == null) {
			// 点击、展现事件上报
			AdLogger.info("ADEventReport", "上报:" + entity.getAdId());
			AdRequestBody body = new AdRequestBody(
					AdConfig.Urls.getRequestUrl(), getApplicationContext());
			body.addParam("appKey", entity.getAppKey());
			body.addParam("uuid", entity.getUuid());
			body.addParam("requestId", entity.getRequestId());
			body.addParam("adId", entity.getAdId());
			body.addParam("type", entity.getType());
			body.addParam("screenStatus", entity.getScreenStatus());
			body.addParam("dispTime", entity.getDispTime());
			body.addParam("dispStatus", entity.getDispStatus());
			body.addParam("initBackData", entity.getInitBackData());
			body.addParam("requestBackData", entity.getRequestBackData());
			body.addParam("clickPeriod", entity.getClickPeriod());
			body.addParam("showPeriod", entity.getShowPeriod());
			body.addParam("result", entity.getResult());
			body.addParam("resultReason", entity.getResultReason());
			// The click area is added as a nested map only when present, so an event without one
			// sends no clickArea parameter at all.
			Map<String, String> clickArea = entity.getClickArea();
			if (clickArea != null) {
				body.addParams("clickArea", clickArea);
			}
			// A null success string is taken as failure; the request body's send path produces
			// either outcome, and both are only logged, with no retry.
			body.send(new AdRequestCallback() {

				@Override
				public void onResult(String success, String fail) {
					if (null == success)
						AdLogger.info("ADEventReport", "事件："
								+ String.valueOf(entity) + "上报失败");
					else
						AdLogger.info("ADEventReport", "事件："
								+ String.valueOf(entity) + "上报成功");
				}
			});
		} else {
			// 上报第三方监播
			reportUrls(urls,entity.getClickArea());
			
		}
		// START_NOT_STICKY means a report lost when the process is killed is not redelivered.
		return START_NOT_STICKY;
	}
	
	

	/**
	 * Returns as soon as every URL's thread has started; the threads are never joined, so results
	 * reach only the log.
	 */
	private void reportUrls(String[] urls, Map<String, String> clickArea) {
		for (String urlStr : urls) {
			String filledUrl="";
			// A non-empty map supplies the six values from keys downX, downY, clickX, clickY,
			// showAreaWidth and showAreaHeight; for example, downX "120" turns the CLICK_DOWN_X
			// placeholder in the URL into 120.
			if (null!=clickArea&&!clickArea.isEmpty()) {
				//宏替换
				filledUrl=urlStr.replace("YUMI_ADSERVICE_CLICK_DOWN_X", clickArea.get("downX"))
					.replace("YUMI_ADSERVICE_CLICK_DOWN_Y", clickArea.get("downY"))
					.replace("YUMI_ADSERVICE_CLICK_UP_X", clickArea.get("clickX"))
					.replace("YUMI_ADSERVICE_CLICK_UP_Y", clickArea.get("clickY"))
					.replace("YUMI_ADSERVICE_SHOW_AREA_WIDTH", clickArea.get("showAreaWidth"))
					.replace("YUMI_ADSERVICE_SHOW_AREA_HEIGHT", clickArea.get("showAreaHeight"));
			}else{
				//宏替换
				filledUrl=urlStr.replace("YUMI_ADSERVICE_CLICK_DOWN_X", -999+"")
					.replace("YUMI_ADSERVICE_CLICK_DOWN_Y", -999+"")
					.replace("YUMI_ADSERVICE_CLICK_UP_X", -999+"")
					.replace("YUMI_ADSERVICE_CLICK_UP_Y", -999+"")
					.replace("YUMI_ADSERVICE_SHOW_AREA_WIDTH", -999+"")
					.replace("YUMI_ADSERVICE_SHOW_AREA_HEIGHT", -999+"");
			}
			// With a null or empty map, every placeholder is replaced by -999 instead, so
			// "x=..._CLICK_DOWN_X" becomes "x=-999".
			final String url=filledUrl;
			AdLogger.info("ADEventReport", "上报:" + url);
			AdLogger.info("ADEventReport", "准备上报第三方");
			// One thread per URL keeps a slow tracker from delaying the others or the service's
			// main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					//调试时生成随机标记，用于对应同一次上报的日志
					int flag=0;
					// Outside debug mode the flag stays 0; in debug mode it is a random value from
					// 0 to 65536 that tags every log line of this one request.
					if(AdLogger.isDebug()){
						Random random = new Random();
						flag=random.nextInt(65537);
					}
					try {
						AdLogger.debug("ADEventReport", "flag="+flag+" 第三方监播地址:" + url);
						URL u = new URL(url);
						// Only the exact lowercase scheme "https" takes the TLS branch; any other
						// scheme goes to the plain HttpURLConnection cast below.
						String protocol = Uri.parse(url).getScheme();
						if("https".equals(protocol)){  
			                //创建秘钥库  
			                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());  
			                //获取秘钥管理器   
			                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");   
			                //初始化秘钥管理器   
			                keyManagerFactory.init(keyStore, "password".toCharArray());  
			                // The socket factory comes from an SSLContext given the key managers
			                // above and a null trust manager array, so the default trust managers
			                // check the server certificate.
			                HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
				            //创建SSL安全协议管理器  
				            SSLContext sslContext = SSLContext.getInstance("SSL", "AndroidOpenSSL");  
				            //初始化协议管理器，使用系统默认的证书校验   
				            sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());  
							//取得SSL的SOCKET工厂进行HTTPS通信   
				            conn.setSSLSocketFactory(sslContext.getSocketFactory());     
							conn.setInstanceFollowRedirects(true);
				            // Only the connect timeout is set, at 2000 ms; reading the response
				            // has no timeout.
				            conn.setConnectTimeout(2000);
				            // In debug mode the full response body is read as UTF-8 and logged,
				            // and reading the stream is what sends the request.
				            if (AdLogger.isDebug()) {
				            	conn.setDoInput(true);
				            	InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
				            	char[] buf = new char[1024];
				            	StringBuffer sb = new StringBuffer();
				            	int len;
				            	while((len = in.read(buf)) != -1) {
				            		sb.append(buf, 0, len);
				            	}
				            	in.close();
				            	AdLogger.debug("ADEventReport", "flag="+flag+" 第三方监播结果："+sb.toString());
				            } else {
				            	conn.setDoInput(false);
				            	// Asking for the content length forces the request to be sent and
				            	// the response headers to be read without reading the body;
				            	// disconnect then releases the connection.
				            	conn.getContentLength();
				            	conn.disconnect();
				            }
						}else{
							// Mirrors the HTTPS branch without a custom socket factory.
							HttpURLConnection conn = (HttpURLConnection) u.openConnection();
							conn.setInstanceFollowRedirects(true);
				            conn.setConnectTimeout(2000);
				            if (AdLogger.isDebug()) {
				            	conn.setDoInput(true);
				            	InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
				            	char[] buf = new char[1024];
				            	StringBuffer sb = new StringBuffer();
				            	int len;
				            	while((len = in.read(buf)) != -1) {
				            		sb.append(buf, 0, len);
				            	}
				            	in.close();
				            	AdLogger.debug("ADEventReport", "flag="+flag+" 第三方监播结果："+sb.toString());
				            } else {
				            	conn.setDoInput(false);
				            	conn.getContentLength();
				            	conn.disconnect();
				            }
						}
						
			        } catch (Exception e) {
			        	// Any failure, such as a malformed URL, a failed cast or an I/O error,
			        	// ends this URL's attempt with a log line carrying the same flag.
			        	AdLogger.error("ADEventReport", "flag="+flag+"第三方监播异常:", e);
			        }
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
