/*
 * Static bridge methods, marked JsMethod, let script code open pages in a popup web view, launch
 * installed apps or URI schemes, and download APK files. A download goes first through the system
 * DownloadManager into the SDK download directory, and only if that returns false is the URL
 * handed to a browser. The enqueued id is saved in preferences under "download_id", and a receiver
 * registered on the starting activity matches the completion broadcast against it, reports finish
 * or error with the session and campaign ids that launchDownloader stored, and on success opens
 * the package installer. These ids and the popup settings live in static fields, so each call
 * overwrites what the previous one stored.
 */
package mobi.oneway.sdk.port;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.core.SdkContext;
import mobi.oneway.sdk.event.EventGroup;
import mobi.oneway.sdk.event.EventName;
import mobi.oneway.sdk.util.BrowserUtils;
import mobi.oneway.sdk.util.DeviceInfo;
import mobi.oneway.sdk.util.LogUtils;
import mobi.oneway.sdk.util.PreferenceUtils;
import mobi.oneway.sdk.util.ThreadUtils;
import mobi.oneway.sdk.data.Messages;
import mobi.oneway.sdk.bridge.Callback;
import mobi.oneway.sdk.bridge.JsMethod;
import mobi.oneway.sdk.bridge.UserAgentConfig;
import mobi.oneway.sdk.views.PopupWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Intent {

	/**
	 * Set from the "appStoreId" key by launch and handed to every PopupWebView this class creates.
	 */
	private static String appStorePackageName = "";	
	
	/**
	 * Set together with currentCampaignId by launchDownloader and sent with the start, finish and
	 * error download events.
	 */
	private static String currentSessionId = "";
	
	private static String currentCampaignId = "";
	
	/**
	 * True for launchView and false for launchWebView; it is read inside the posted UI-thread
	 * runnable, not when the popup is requested.
	 */
	private static boolean isShowGooglePlayButton = false;
	
	public static String getAppStorePackageName() {
		return appStorePackageName;
	}

	public static void setAppStorePackageName(String appStorePackageName) {
		Intent.appStorePackageName = appStorePackageName;
	}
	
	
	/**
	 * Handles every download-complete broadcast once registered, but acts only on the download
	 * whose id was last saved under "download_id".
	 */
	private static BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			LogUtils.i("on action_download_complete.");
			DownloadManager downloadManager = (DownloadManager) DeviceInfo.getSystemService(Context.DOWNLOAD_SERVICE);
			if (downloadManager == null) {
				LogUtils.w("downloadManager is null on receiver.");
				return;
			}
			
			// Defaults to -1 when nothing was saved, which no DownloadManager id matches, so stray
			// broadcasts return early.
			Long downloadId = (Long)PreferenceUtils.get(getStartingActivity(), "download_id", -1L);
			long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
			if (downloadId == null || downloadId != completedId) {
				return;
			}
			
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			// An empty cursor, for example when the download entry was removed, ends the handler
			// without reporting anything.
			if (c.moveToFirst()) {
				int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusIndex)) {
					UserAgentConfig.getInstance().report(EventGroup.BUFFER, EventName.DOWNLOAD_APK_FINISH ,currentSessionId, currentCampaignId);
					Log.e("tag", "DOWNLOAD_APK_FINISH");
					
					// The local file URI of the finished APK is what the installer intent opens.
					String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					promptInstall(Uri.parse(fileUri));
				} else if(DownloadManager.STATUS_FAILED == c.getInt(statusIndex)){
					Log.e("tag", "DOWNLOAD_APK_FAIL");
					//失败的原因
					int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					UserAgentConfig.getInstance().report(EventGroup.BUFFER, EventName.DOWNLOAD_APK_ERROR ,
							currentSessionId, currentCampaignId, reason);
				}
			}
		}
	};
	
	/**
	 * Returns true as soon as BrowserUtils.openUrl returns without throwing; it does not confirm
	 * that the browser downloaded anything.
	 */
	private static boolean downloadWithBrowser(String url) {
		LogUtils.i("try download apk with browser.");
		boolean opened = false;

		Activity mAct = getStartingActivity();
		if (mAct == null) {
			LogUtils.e("error on startDownload: activity is null.");
		} else {
			try {
				BrowserUtils.openUrl(mAct, url);
				opened = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return opened;
	}
	
	/**
	 * Returns true only after the request is enqueued, its id saved, the receiver registered and
	 * the start event reported; any exception yields false so startDownload falls back to the
	 * browser.
	 */
	private static boolean downloadWithDownloadManager(String url, String downloadTitle, String downloadDesc, String fileName) {
		boolean isSuccess = false;
		try {
			Activity mAct = getStartingActivity();
			if (mAct == null) {
				LogUtils.w("downloadWithDownloadManager error: activity is null.");
			} else {
				StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
				StrictMode.setVmPolicy(vmPolicy);
				DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
				req.setShowRunningNotification(true);
				req.setTitle(downloadTitle);
				req.setDescription(downloadDesc);
				// These two request setters exist only from API 24.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					req.setRequiresDeviceIdle(false);
					req.setRequiresCharging(false);
				}
				req.setMimeType("application/vnd.android.package-archive");
				File downloadFile = new File(SdkConfig.getDownloadDir(), fileName);
				// Rejects names that resolve outside the download directory; with the directory
				// /d, "../a.apk" becomes /a.apk, which does not start with "/d/", so false is
				// returned.
				if (!isInsideDir(downloadFile, new File(SdkConfig.getDownloadDir(), "."))) {
					LogUtils.w("downloadWithDownloadManager error: invalid file name " + fileName);
					return false;
				}
				req.setDestinationUri(Uri.fromFile(downloadFile));

				DownloadManager downloadManager = (DownloadManager)DeviceInfo.getSystemService(Context.DOWNLOAD_SERVICE);
				if (downloadManager == null) {
					LogUtils.w("download with downloadmanager failed. downloadManager is null.");
				} else {
					// The id is saved before the receiver is registered, so a quick completion
					// still finds a matching id.
					PreferenceUtils.put(mAct, "download_id", downloadManager.enqueue(req));
					mAct.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					UserAgentConfig.getInstance().report(EventGroup.BUFFER, EventName.DOWNLOAD_APK_START ,currentSessionId, currentCampaignId);
					mAct.startActivity(new android.content.Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
					//弹出一个“开始下载”的提示
					Toast.makeText(getStartingActivity(), Messages.TOAST_DOWNLOAD_START, Toast.LENGTH_SHORT).show();
					isSuccess = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}
	
	/**
	 * Compares canonical paths, so ".." segments are resolved first; the appended separator stops
	 * a sibling such as /d2/x.apk from passing for /d. getCanonicalPath can throw IOException,
	 * which the caller's catch turns into false.
	 */
	private static boolean isInsideDir(File file, File dir) throws java.io.IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	/**
	 * Prefers the activity showing the ad, then the SDK's activity, and yields null when neither
	 * is set.
	 */
	private static Activity getStartingActivity() {
		return Unit.getActAdShow() != null ? Unit.getActAdShow() : SdkContext.getActivity() != null ? SdkContext.getActivity() : null;
	}
	
	/**
	 * A missing "uri" or "appStoreId" key throws JSONException, which is only printed; the
	 * callback is never called, and launchView gets null so it reports nothing.
	 */
	@JsMethod
	public static void launch(JSONObject data, final Callback callback){
		try {
			String url = data.getString("uri");
			
			appStorePackageName = data.getString("appStoreId");
			launchView(url, null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@JsMethod
	public static void launchApp(String appPackageName, String action, String category, Callback callback) {
		// A null or empty package name fails at once without touching the PackageManager.
		if (appPackageName == null || appPackageName.length() < 1) {
			callback.onResult(false);
		} else {
			PackageManager pManager = SdkContext.getContext().getPackageManager();
			
			try {
				pManager.getLaunchIntentForPackage(appPackageName);
				
				PackageInfo packageinfo;		
			    // Throws NameNotFoundException when the package is not installed, which ends in
			    // onResult(false).
			    packageinfo = pManager.getPackageInfo(appPackageName, 0);
			    android.content.Intent resolveIntent = new android.content.Intent(android.content.Intent.ACTION_MAIN, null);
				resolveIntent.setPackage(packageinfo.packageName);
				List<ResolveInfo> resolveInfoList = pManager.queryIntentActivities(resolveIntent, 0);
				// Only the first ACTION_MAIN activity of the package is used.
				ResolveInfo resolveinfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
				if (resolveinfo == null) { 
					callback.onResult(false);
				} else {
					String packName = resolveinfo.activityInfo.packageName;
					String className = resolveinfo.activityInfo.name;
					android.content.Intent launchIntent = new android.content.Intent("android.intent.action.MAIN");
					ComponentName component = new ComponentName(packName, className);
					launchIntent.setComponent(component);
					// Action and category strings shorter than two characters are ignored, leaving
					// MAIN and no category.
					if (action != null && action.length() > 1) 
						launchIntent.setAction(action);
					if (category != null && category.length() > 1) 
						launchIntent.addCategory(category);

					Activity mAct = getStartingActivity();
					if (mAct == null)
						callback.onResult(false);
					else {
						mAct.startActivity(launchIntent);
						callback.onResult(true);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				callback.onResult(false);
			}
		}
	}

	@JsMethod
	public static void launchAppByData(JSONObject data, Callback callback){
	}

	@JsMethod
	public static void launchDownloader(JSONObject data, final Callback callback){
		String sessionId = data.optString("sessionId", "");
		String campaignId = data.optString("campaignId", "");
		
		// Stored before any download starts so the receiver and the start event carry these ids.
		Intent.currentSessionId = sessionId;
		Intent.currentCampaignId = campaignId;
		
		String caseName = data.optString("caseName", "此应用");
		final String apkUrl = data.optString("apkUrl", "");
		// Default title and file name embed the current time in milliseconds, so repeated calls
		// get distinct names.
		final String title = data.optString("downloadTitle", "Game_" + System.currentTimeMillis());
		final String desc = data.optString("downloadDesc", "");
		final String filename = data.optString("apkFileName", "Game_" + System.currentTimeMillis() + ".apk");
		boolean isNeedConfirm = data.optBoolean("isNeedConfirm", true);
		
		// Without confirmation the result is returned at once; with it, the callback runs only
		// when the positive button is pressed and is never called on decline.
		if (!isNeedConfirm) {
			callback.onResult(startDownload(apkUrl, title, desc, filename));
			return;
		}
		
		(new AlertDialog.Builder(getStartingActivity()))
				.setTitle("确认")
				.setMessage("确定下载 " + caseName + "?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.onResult(startDownload(apkUrl, title, desc, filename));
							}
						})
				.setNegativeButton("否", null)
				.show();

	}

	/**
	 * Tries the entries in order and stops at the first that starts an activity; a non-string
	 * entry throws ClassCastException, ending with false even if later entries could open.
	 */
	@JsMethod
	public static void launchSchemes(JSONArray  data, final Callback callback){
		try {
			for (int i = 0; i < data.length(); i ++) {
				if (tryOpenScheme((String)data.opt(i))) {
					callback.onResult(true);
					return;
				}
			}
			callback.onResult(false);
		} catch (Exception e) {
			callback.onResult(false);
		}

	}
	
	/**
	 * The true result means only that the popup was posted to the UI thread; failures while it is
	 * built there are not caught here.
	 */
	@JsMethod
	public static void launchView(String data, final Callback callback){
		// The popup receives an empty Intent with no action, data or extras.
		android.content.Intent intent = new android.content.Intent();
		try {
			isShowGooglePlayButton = true;
			showPopupWebview(data, intent);
			if (callback != null) {
				callback.onResult(true);
			}
		} catch (Exception e1) {
			if (callback != null) {
				callback.onResult(false);
			}
		}
	}

	@JsMethod
	public static void launchWebView(String data, final Callback callback){
		android.content.Intent intent = new android.content.Intent();
		try {
			isShowGooglePlayButton = false;
			showPopupWebview(data, intent);
			callback.onResult(true);
		} catch (Exception e1) {
			callback.onResult(false);
		}
		
	}
	
	
	/**
	 * Returns false when no activity is available or startActivity throws, for example
	 * ActivityNotFoundException when nothing handles the scheme.
	 */
	private static boolean tryOpenScheme(String scheme) {
		boolean opened = false;
		try {
			android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW", Uri.parse(scheme));
			Activity mAct = getStartingActivity();
			if (mAct != null) {
				mAct.startActivity(intent);
				opened = true;
			}
		} catch (Exception ex) {
			// scheme could not be opened; report as not handled
		}
		
		return opened;
	}
	
	static void promptInstall(Uri uri) {
		android.content.Intent promptInstall = new android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(
								uri,
								"application/vnd.android.package-archive");
		// NEW_TASK lets the installer start as its own task.
		promptInstall.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		getStartingActivity().startActivity(promptInstall);
	}

	/**
	 * Only String, Integer, Double and Boolean values become extras; any other type, such as a
	 * nested JSONObject, is logged and rejected.
	 */
	private static boolean setExtra(android.content.Intent intent, String key, Object obj) {
		if (obj instanceof  String) {
			intent.putExtra(key, (String) obj);
		} else if(obj instanceof Integer) {
			intent.putExtra(key, (int)obj);
		} else if(obj instanceof Double) {
			intent.putExtra(key, (double)obj);
		} else if(obj instanceof Boolean) {
			intent.putExtra(key, (boolean)obj);
		} else {
			LogUtils.e("Unable to parse launch intent extra " + key);
			return false;
		}

		return true;
	}

	/**
	 * A null array counts as success; the first bad entry returns false, leaving extras already
	 * added on the intent.
	 */
	private static boolean setExtras(android.content.Intent intent, JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i ++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (!setExtra(intent, jsonObject.getString("key"), jsonObject.get("value"))) {
						return false;
					}
				} catch (Exception e) {
					LogUtils.e("Couldn't parse extras", e);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Categories added before a failing entry stay on the intent even though false is returned.
	 */
	private static boolean setCategories(android.content.Intent intent, JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			return true;
		} else {
			try {
				for (int i = 0; i < jsonArray.length(); i ++) {
					intent.addCategory(jsonArray.getString(i));
				}
				return true;
			} catch (Exception e) {
				LogUtils.e("Couldn't parse categories for intent", e);
			}
			return false;
		}
	}

	/**
	 * The activity is looked up when the runnable runs on the UI thread, so it may differ from the
	 * one current at call time.
	 */
	private static void showPopupWebview(final String url, final android.content.Intent intent) {
		Log.e("http", url);
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new PopupWebView(getStartingActivity(), url, isShowGooglePlayButton, appStorePackageName, intent).show();
			}
		});
	}

	/**
	 * The || short-circuits, so the browser is tried only when the DownloadManager path returns
	 * false.
	 */
	private static boolean startDownload(String apkUrl, String title, String desc, String filename) {
		return downloadWithDownloadManager(apkUrl, title, desc, filename) || downloadWithBrowser(apkUrl);
	}
}
