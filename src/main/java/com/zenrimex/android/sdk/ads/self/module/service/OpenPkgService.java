/*
 * Reacts to a package being opened or installed by checking whether the SDK downloaded it. If the
 * package appears in the pending-install table, an activation event is built from stored
 * preferences and the table row. The downloaded file is then deleted, the activation record is
 * saved, the row is updated by its id, and the app is launched. Packages not in the table are only
 * logged. Each command ends by stopping the service for its start id.
 */
package com.zenrimex.android.sdk.ads.self.module.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.zenrimex.android.sdk.ads.self.core.AdViewUtil;
import com.zenrimex.android.sdk.ads.self.common.AdLogger;
import com.zenrimex.android.sdk.ads.self.common.db.DatabaseHelper;
import com.zenrimex.android.sdk.ads.self.common.prefs.AdPreferences;
import com.zenrimex.android.sdk.ads.self.entity.AdEventEntity;
import com.zenrimex.android.sdk.ads.self.entity.PendingInstall;

import java.io.File;

/**
 *	打开应用服务，此服务用于激活广告应用
 */
public class OpenPkgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		AdLogger.info("OpenPkgService", "服务创建！");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context = getApplicationContext();
		//待启动的包名
		final String packageName = intent.getStringExtra("pkg");;
		//在待安装表中查找该包名
		PendingInstall pending = DatabaseHelper.getInstance(context).query("packagename", packageName);
		if(null != pending){
			AdLogger.info("OpenPkgService", "包名："+packageName+"存在于待安装的表中，认为是广告sdk下载的该应用安装成功...");
			AdLogger.info("OpenPkgService", "将激活事件上报到服务器...");
			AdPreferences.getString(context, "initBackData");
			// Takes appkey and uuid from preferences and the request id, ad id and init back data
			// from the pending row; all other fields are fixed literals.
			AdEventEntity entity = new AdEventEntity(
					AdPreferences.getString(context, "appkey"),
					AdPreferences.getString(context, "uuid"),
					pending.getRequestId(), 
					pending.getAdId(), 
					5, 
					1, 
					9999, 
					1,
					pending.getInitBackData(), 
					null, 
					null, 
					null, 
					0,
					0,
					0, 
					0
			);
			// Removes the downloaded file once the install is detected; the result of the delete
			// is ignored.
			File file = new File(pending.getFilePath());
			if(file.exists()){
				file.delete();
			}
			// The record is saved before the launch, so it does not depend on the app starting.
			AdViewUtil.saveInstallRecord(context, pending.getAdActivateTrackerUrl(), pending.getChangeUrl(), entity);
			DatabaseHelper.getInstance(context).update("id", String.valueOf(pending.getId()));
			try {
				Intent it = new Intent();
				PackageManager pm = context.getPackageManager();
				// getLaunchIntentForPackage returns null for a package with no launchable
				// activity; the setFlags call then throws, and the catch below absorbs it.
				it = pm.getLaunchIntentForPackage(packageName);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
				// application context, not from an activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AdLogger.info("OpenPkgService", "上报激活："
					+"getAdactivateTrackerUrl："+pending.getAdActivateTrackerUrl()
					+"  ||  getChangeUrl:"+pending.getChangeUrl());
		}else{
			AdLogger.info("OpenPkgService", "包名："+packageName+"不存在于待安装的表中，认为不是广告sdk下载的该应用，不进行任何处理...");
		}
		// stopSelf(startId) stops the service only if no later start command has arrived since
		// this one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

}
