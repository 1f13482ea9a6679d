package com.dorrarex.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.dorrarex.SDK.download.launcher.SdkLauncher;
import com.dorrarex.SDK.orm.BuryPointDataItem;
import com.dorrarex.SDK.orm.SaveExposeDataItem;
import com.dorrarex.SDK.service.DorrarexService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;

public class Dorrarex {
	public static final int Dorrarex_SDK_VERSIONCODE = 322;
	public static final String Dorrarex_SDK_VERSION_STRING = "2.4.0";
	public static final String TAG = "Dorrarex";
	public static List<String> publicKeyPinCertificates;

	private static final Dorrarex instance = new Dorrarex();

	private Context context;
	private DownLoadCompleteReceiver downloadReceiver;

	private boolean sdkInitialized;
	private boolean receiverRegistered;
	private boolean firstLaunchDone;
	private boolean adPlaying;
	private boolean debugEnabled;
	private float topMarginPercent;
	private float leftMarginPercent;
	private float videoScale;
	private boolean fullScreen;
	private boolean interstitialAD = false;
	private boolean resourceCheckEnabled = true;
	private SdkPreferences preferences;
	private boolean networkMonitoring;
	private Activity currentActivity;

	private boolean shareOnClose;
	private SplashADItem currentSplashAd;
	private AdConfig adConfig;
	private DebugLogCallBack debugCallBack;
	private boolean adClicked = false;
	private boolean adMuted = false;
	private int exceedCount = 0;
	private volatile boolean canPlayWithoutTime = true;
	private long appStartTime;
	private long lastPlayTime = 0L;
	private Handler apiHandler;
	private volatile boolean networkPending;

	private HashSet<DorrarexVideoADListener> eventListeners;

	private AdPlayManager adPlayManager = null;
	private ImpressionSender impressionSender = null;
	private SplashImpressionSender splashImpressionSender = null;
	private ActiveRequestManager activeRequestManager = null;
	private StorageManager storageManager = null;
	private ActionRequestManager actionRequestManager = null;
	private SplashActionManager splashActionManager = null;
	private StatusManager statusManager = null;
	private ReportManager reportManager = null;
	private UpdateConfigModel configModel = null;
	private PreloadAPIModel preloadModel = null;
	private ApiModelImpl auxManager = null;
	private SplashAdModel splashAdModel = null;
	private SessionReporter sessionEventReporter = null;
	private boolean sessionEndPending = true;
	protected WeixinManager shareHelper = null;
	private SdkLauncher sdkLauncher = null;
	private SplashManager splashManager = null;
	private TrackingReporter trackReporter = null;
	private ExposeManager exposeManager = null;
	private AdvertisingIdStore advertisingIdManager = null;
	private AdEventReporter eventReporter = null;
	private Map<String, ExposeItem> exposeDataMap = new HashMap<>();
	protected boolean autoRotateEnabled = false;
	private float adPlayPosition = 0f;
	private AppInfo appInfo;
	List pendingList = new ArrayList<>();

	private Dorrarex(){}

	private boolean isPlayTimeAllowed() {
		long nowTime = System.currentTimeMillis();
		// The span is in whole seconds, and integer division truncates it. With a minimum interval
		// of 30, a play 29.9 s after the last one gives 29 and is refused. A lastPlayTime of 0
		// gives a huge span, so the first play is always allowed.
		long timeSpan = (nowTime - lastPlayTime) / 1000;
		return (timeSpan >= AppConfig.getInstance().getMinPlayInterval());
	}

	void scheduleTimer() {
		// The refresh interval is in seconds and is converted to milliseconds for both the delay
		// and the period, so 60 becomes 60000 ms. Timer throws IllegalArgumentException for a
		// period of zero or less. Each call starts a new Timer thread.
		Timer timer = new Timer();
		timer.schedule(new ConfigRefreshTask(this, AppConfig.getInstance().getRefreshInterval() * 1000, timer),
				AppConfig.getInstance().getRefreshInterval() * 1000,
				AppConfig.getInstance().getRefreshInterval() * 1000);
	}

	void initAdCache() {
		AdPreloadManager.getInstance().loadSplashItem(context);
		AdPreloadManager.getInstance().reloadPreloadList(true);
		SplashUtils.init(context);
	}

	void saveCurrentAd() {
		SplashADItem ad = AdPreloadManager.getInstance().getSplashItem();
		if (ad != null) {
			SplashUtils.saveSplashInfo(context, ad.getResourceUrl(), ad.getResourceKey(), ad.getActionUrl());
		}
		AdPreloadManager.getInstance().saveSplashItemAsync(context);
	}

	/**
	 * Persisted expose items are put back in the map keyed by token, and each is queued again.
	 * With a duplicate token, the later row wins in the map but both rows are queued.
	 */
	void loadExposeData() {
		DBHelper.getInstance(context).findAll(SaveExposeDataItem.class, new DbCallback() {
			@Override
			public void onSuccess(Object result) {
				List<HashMap> results = (List<HashMap>) result;
				if (results != null && results.size() > 0) {
					for (HashMap item : results) {
						ExposeItem ei = ExposeItem.fromMap(item);
						exposeDataMap.put(ei.getToken(), ei);
						exposeItem(ei);
					}
				}
			}

			@Override
			public void onError(Error error) {

			}
		}, false);
	}

	/**
	 * The info column holds JSON text and is turned into a map before upload. Rows without info
	 * are uploaded as they are. Rows whose info fails to parse are left out. Nothing is uploaded
	 * when the query returns no rows.
	 */
	private void loadBuryPoints() {
		DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).findAll(
				BuryPointDataItem.class, new DbCallback() {
					@Override
					public void onSuccess(Object results) {
						List<HashMap> items = (List<HashMap>) results;
						if (items != null && items.size() > 0) {
							ArrayList<HashMap<String, Object>> logs = new ArrayList<>();
							for (HashMap item : items) {
								if (item.get("info") == null) {
									logs.add(item);
								} else {
									try {
										item.put(
												"info",
												AdUtils.jsonToMap((String) item
														.get("info")));
										logs.add(item);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							LogReportConfig.getInstance().upload(logs);
						}
					}

					@Override
					public void onError(Error error) {

					}
				}, false);
	}

	/**
	 * Returns false when the SDK is not initialised or reading the cache throws. Both cases are
	 * only logged.
	 */
	private boolean isAdReady() {
		boolean ret = false;
		if (!sdkInitialized) {
			LogUtil.error(TAG, SdkErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED
					.toString());
		} else {
			try {
				if (AdPreloadManager.getInstance().getNextPlayableAd() != null) {
					ret = true;
				}
			} catch (Exception e) {
				LogUtil.errorWithThrowable(TAG,
						SdkErrorCode.SDK_ERROR_CODE_SDK_ADPLAYABLE_ERROR
								.toString(), e);
			}
		}
		return ret;
	}

	void refreshSplashAd() {
		if (splashAdModel == null) {
			splashAdModel = new SplashAdModel(Dorrarex.sharedInstance());
		}
		splashAdModel.start();
	}

	/**
	 * A launch counts as a repeat only when the stored app id matches the current one (ignoring
	 * case) and the firstLaunch flag is "true". Anything else goes straight to activation.
	 */
	void checkFirstLaunch() {
		String done = getPreferences().getString("firstLaunch");
		String appId = getPreferences().getString("appid");
		if (appId != null && appId.equalsIgnoreCase(getAppId())
				&& done.equalsIgnoreCase("true")) {
			// 第二次启动
			flushAppStart();
			// Without a storage path no config is requested; an activation is sent instead.
			if (AdUtils.getStoragePath(context) != null) {
				requestConfig();
			} else {
				activate();
			}
		} else {
			activate();
		}
	}

	private void requestConfig() {
		if (configModel == null) {
			configModel = new UpdateConfigModel(Dorrarex.sharedInstance());
		}
		configModel.requestConfigIfNeeded();

	}

	/**
	 * arg1 must be positive, or the handler ignores the first-preload request.
	 */
	void sendFirstPreloadMessage() {
		Message msg = Message.obtain();
		msg.what = APIModelType.DORRAREX_API_MODEL_START_FIRST_PRELOADAD
				.getValue();
		msg.arg1 = 1;
		apiHandler.sendMessage(msg);
	}

	void sendPreloadCheck() {
		Message msg = Message.obtain();
		msg.what = APIModelType.DORRAREX_API_MODEL_PRELOADCHECK.getValue();
		msg.arg1 = 1;
		apiHandler.sendMessage(msg);
	}


	private SessionReporter getSessionReporter() {
		if (sessionEventReporter == null) {
			sessionEventReporter = new SessionReporter(this);
		}
		return sessionEventReporter;
	}

	/**
	 * Runs only when a session end is pending. It reports the previous session only if an end time
	 * was stored. Clearing the flag keeps repeated onResume calls from reporting the same session
	 * twice. The flag starts as true, so the first resume in a process reports the last stored
	 * session.
	 */
	private void reportSessionStart() {
		if (sessionEndPending) {
			long last = getPreferences().getLong("sessionEnd",
					0L);
			long start = getPreferences().getLong(
					"sessionStart", 0L);
			if (last > 0) {
				getSessionReporter().report(new SessionEvent(start, last));
			}
			sessionEndPending = false;
			long newStart = System.currentTimeMillis();
			getPreferences().putLong("sessionStart",
					newStart);
		}
	}

	private void startNetworkListener() {

		// The return value of registerListener becomes the monitoring flag. It stops
		// startWithAppID from registering a second listener.
		networkMonitoring = NetworkUtils.registerListener(getContext(), new Runnable() {

			@Override
			public void run() {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// Before the first launch completes, a reconnect only reruns the first-launch
					// check. The managers restart only after a disconnect has been seen
					// (networkPending).
					if (!isFirstLaunchDone()) {
						checkFirstLaunch();
					} else if (networkPending) {
						networkPending = false;
						DBHelper.getInstance(Dorrarex.sharedInstance().getContext())
								.count(AdItem.class, new DbCallback() {

									@Override
									public void onSuccess(Object results) {
										Long itemCount = (Long) results;
										// A request starts at once when no ad is stored, and also
										// when the count query fails.
										if (itemCount == 0) {// 没有可播放的广告，立刻开始请求
											requestAds();
										}
									}

									@Override
									public void onError(Error error) {
										requestAds();
									}
								});
						startStatusManager();
						startStorageManager();
						startReportManager();

						if (splashAdModel == null) {
							splashAdModel = new SplashAdModel(
									Dorrarex.sharedInstance());
						}
						if (!splashAdModel.isRunning()) {
							refreshSplashAd();
						} else {
							startStorageManager();
						}
					}
				} else {
					networkPending = true;
				}

			}
		});

	}

	/**
	 * Every failure path, including any exception, resets the playing flag so one failed launch
	 * does not block later plays.
	 */
	void playVideoAd(String publisherID) {
		try {
			if (getCurrentAdItem() != null) {
				// The file check is skipped when resource checks are disabled. The activity is
				// then launched with the path even if the file is missing.
				if (resourceCheckEnabled
						&& (!getCurrentAdItem().getVideoFile().exists() || !getCurrentAdItem().getVideoFile()
								.canRead())) {
					notifyShowFail(new AD_PlayError(
							ErrorCode.RESOURCE_CAN_NOT_ACCESS,
							"ad resource file can't access"));
					resetAdPlaying();
				} else {
					reportImpression(getCurrentAdItem(), getCurrentAdItem().getRequestID(),
							getAdPlayManager().getRequestId());
					if (getCurrentAdItem().getIfClientTracking() == 1) {
						if (!TextUtils.isEmpty(getCurrentAdItem().getImpressionTrackingUrl())) {
							reportShowTracking(getCurrentAdItem().getImpressionTrackingUrl(),
									getAdPlayManager().getRequestId(),
									getAdPlayManager().getRequestTime(), 0);
						}
					}
					File endcard = getCurrentAdItem().getIndexFile();
					File zipPath = getCurrentAdItem().getZipFile();
					boolean ifStreaming = getCurrentAdItem().getVideoFile().exists();
					Intent adActivity = new Intent(context,
							ResizedVideoADActivity.class);
					// NEW_TASK is needed because context is the application context, not an
					// Activity.
					adActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					adActivity.putExtra("isInterstitialAD", interstitialAD);
					adActivity.putExtra("adid", getCurrentAdItem().getUniqueKey());
					adActivity.putExtra("mp4URL", getCurrentAdItem().getMp4URL());
					adActivity.putExtra("path", getCurrentAdItem().getVideoFile().getAbsolutePath());
					adActivity.putExtra("campaignID", getCurrentAdItem().getCampaignID());
					adActivity.putExtra("creativeID", getCurrentAdItem().getCreativeID());
					// The extra is the inverse of isVideoCached: an uncached video is played as a
					// stream.
					adActivity.putExtra("isStreamingVideo",
							!ifStreaming);
					// Portrait only when height is strictly greater than width. A square video
					// counts as landscape.
					adActivity
							.putExtra(
									"isPortrait",
									getCurrentAdItem().getVideoHeight() <= getCurrentAdItem().getVideoWidth() ? false
											: true);
					adActivity.putExtra("videoHeight", getCurrentAdItem().getVideoHeight());
					adActivity.putExtra("videoWidth", getCurrentAdItem().getVideoWidth());
					adActivity.putExtra("autorotation", getCurrentAdItem().isAutorotation());
					adActivity.putExtra("actionType", getCurrentAdItem().getActionType());
					adActivity.putExtra("actionURL", getCurrentAdItem().getActionURL());
					adActivity.putExtra("iecOrientionType", getCurrentAdItem().getIecOrientionType());
					adActivity.putExtra("endcard", endcard.getAbsolutePath());
					adActivity.putExtra("iecZipPath", zipPath.getAbsolutePath());
					adActivity.putExtra("close_show_time", AppConfig.getInstance().getCloseShowTime());
					// Float width divided by height, so 1280x720 gives about 1.778. A zero height
					// gives Infinity or NaN, not an exception.
					adActivity.putExtra(
							"aspect_ratio",
							(float) getCurrentAdItem().getVideoWidth()
									/ (float) getCurrentAdItem().getVideoHeight());
					adActivity.putExtra("topMarginPercent", topMarginPercent);
					adActivity.putExtra("videoScale", videoScale);
					adActivity.putExtra("leftMarginPercent", leftMarginPercent);
					adActivity.putExtra("playid", getCurrentAdItem().getRequestID());
					adActivity.putExtra("ifMute", AppConfig.getInstance().isMute());
					adActivity.putExtra("appOrientation", AppConfig.getInstance().getAppOrientation());
					adActivity.putExtra("isEnableAutoRotateADDirection", autoRotateEnabled);
					if (shareHelper == null) {
						shareHelper = new WeixinManager();
					}
					adActivity.putExtra("isSupportIECShare",
							shareHelper.isEnabled());
					// Listeners hear WillShow before the activity is started.
					for (DorrarexVideoADListener listener : getEventListeners()) {
						HashMap<String, Object> msg = new HashMap<String, Object>();
						msg.put("ADID", getCurrentAdItem().getUniqueKey());
						listener.dorraRexVideoADWillShow(msg);
					}
					context.startActivity(adActivity);
					if (currentActivity != null) {
						// Passing 0, 0 removes the transition animation for the launch.
						currentActivity.overridePendingTransition(0, 0);
					}
				}
			} else {
				resetAdPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetAdPlaying();
		}

	}

	/**
	 * Clears the playing flag set by setCurrentActivity. Without this, every later play is refused
	 * with AD_ISPLAYING.
	 */
	void resetAdPlaying() {
		adPlaying = false;
		currentActivity = null;
	}

	/**
	 * Checks run in a fixed order: initialised, not sleeping, not already playing, minimum
	 * interval passed, ad ready. CallShow is reported before any check, so every call is counted.
	 * The not-initialised path only logs and never calls the listeners' show-fail callback.
	 */
	private boolean playAdWithChecks(Activity activity, boolean interstitial) {
		boolean playable = false;
		reportAdEventWithValue(AdEventType.AD_EVENT_TYPE_CallShow, 0);
		if (!sdkInitialized) {
			LogUtil.error(TAG, SdkErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED
					.toString());
			Map<String, String> errorMessage = new HashMap<>();
			errorMessage.put("error",
					SdkErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
			ReportDispatcher.log(TAG, errorMessage,
					4);
		} else if (AppConfig.getInstance().isSleeping()) {
			LogUtil.error(TAG, SdkErrorCode.SDK_ERROR_IS_SLEEP.toString());
			notifyShowFail(new AD_PlayError(ErrorCode.SDK_IS_SLEEP,
					SdkErrorCode.SDK_ERROR_IS_SLEEP.getMessage()));
			Map<String, String> errorMessage = new HashMap<>();
			errorMessage.put("error", SdkErrorCode.SDK_ERROR_IS_SLEEP
					.toString());
			ReportDispatcher.log(TAG, errorMessage,
					4);
		} else if (adPlaying) {
			LogUtil.error(TAG,
					SdkErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.toString());
			notifyShowFail(new AD_PlayError(
					ErrorCode.ERROR_VIDEO_IS_PLAYING_NOW,
					SdkErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.getMessage()));
			Map<String, String> errorMessage = new HashMap<>();
			errorMessage.put("error",
					SdkErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.toString());
			ReportDispatcher.log(TAG,
					errorMessage, 4);
		} else if (!isPlayTimeAllowed()) {
			LogUtil.error(TAG,
					SdkErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW
							.toString());
			notifyShowFail(new AD_PlayError(
					ErrorCode.PLAYAD_TIME_NOT_ALLOW,
					SdkErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW.getMessage()));
			Map<String, String> errorMessage = new HashMap<>();
			errorMessage.put(
					"error",
					SdkErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW
							.toString());
			ReportDispatcher.log(TAG,
					errorMessage, 4);
		} else if (isAdReady()) {
			// Setting the current activity also marks an ad as playing. Later calls are refused
			// until resetAdPlaying runs.
			interstitialAD = interstitial;
			setCurrentActivity(activity);
			AdItem item = AdPreloadManager.getInstance().getNextPlayableAd();
			getAdPlayManager().playCampaign(item);
			// Consuming the ready ad starts the request for the next one right away.
			requestAds();
			ReportDispatcher.log(TAG, null,
					3);
			// Send CallPlay
			reportAdEventWithValue(AdEventType.AD_EVENT_TYPE_CallPlay, 0);
			// True means only that the play was accepted. The ad activity is launched elsewhere.
			playable = true;
		} else {
			LogUtil.error(TAG,
					SdkErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.toString());
			notifyShowFail(new AD_PlayError(
					ErrorCode.ERROR_NO_VIDEO_CACHE,
					SdkErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.getMessage()));
			Map<String, String> errorMessage = new HashMap<>();
			errorMessage.put("error",
					SdkErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.toString());
			ReportDispatcher.log(TAG,
					errorMessage, 4);
		}
		return playable;
	}

	/**
	 * This resets placement to full screen (no margins, scale 1) before the shared checks run.
	 */
	private boolean playAdInternal(Activity activity, boolean interstitial) {
		topMarginPercent = 0;
		leftMarginPercent = 0;
		videoScale = 1;
		fullScreen = true;
		return playAdWithChecks(activity, false);
	}

	void notifyShowFail(AD_PlayError failError) {
		for (DorrarexVideoADListener listener : getEventListeners()) {
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("error", failError);
			listener.dorraRexVideoADShowFail(msg);
		}
	}

	private void initAdvertisingId(Context applicationContext) {
		preferences = new SdkPreferences(applicationContext);
		advertisingIdManager = new AdvertisingIdStore(AdvertisingIdStore.IdType.ADVERTISING_ID);
		advertisingIdManager.load(applicationContext, preferences, true);
	}

	private void collectCladHeaders(SdkPreferences preferences) {
		Map<String, ?> all = preferences.getSharedPreferences().getAll();
		Map<String, List<String>> clad = new HashMap<>();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			if (entry != null && entry.getKey() != null && entry.getValue() != null) {
				if (entry.getKey().startsWith("x-clad-")) {
					List<String> values = new ArrayList<>();
					// Each stored value's string form loses its first and last character, so "[v]"
					// becomes "v". Values must be at least two characters long, or substring
					// throws. Only keys starting with "x-clad-" are kept, each as a one-element
					// list.
					values.add(entry.getValue().toString().substring(1,entry.getValue().toString().length()-1));
					clad.put(entry.getKey(), values);
				}
			}
		}
		getAdConfig().setHeaders(clad);
	}

	void reportVideoClick() {
		// The manager is built once, with the ad item current at the first call. Later calls reuse
		// it with fresh request and click ids.
		if (actionRequestManager == null && getCurrentAdItem() != null) {
			actionRequestManager = new ActionRequestManager(
					Dorrarex.sharedInstance(), getCurrentAdItem(), adPlayManager.getRequestId());
		}
		actionRequestManager.click(Dorrarex.sharedInstance(), adPlayManager.getRequestId(), adPlayManager.getClickId());
	}

	void reportSplashClick() {
		if (splashActionManager == null && getCurrentSplashAd() != null) {
			splashActionManager = new SplashActionManager(this, getCurrentSplashAd(), splashManager.getRequestId());
		}
		splashActionManager.click(Dorrarex.sharedInstance(), splashManager.getRequestId(), splashManager.getClickId());
	}

	boolean isResourceCheckEnabled() {
		return resourceCheckEnabled;
	}

	protected void startReportManager() {
		if (reportManager == null) {
			reportManager = new ReportManager(Dorrarex.sharedInstance());
		}
		reportManager.start(getPreferences());
	}

	protected void startStorageManager() {
		if (storageManager == null) {
			storageManager = new StorageManager(Dorrarex.sharedInstance());
		}
		storageManager.start(getPreferences());
	}

	void startStatusManager() {
		if (statusManager == null) {
			statusManager = new StatusManager(Dorrarex.sharedInstance());
		}
		statusManager.start();
	}

	void requestAds() {
		if (preloadModel == null) {
			preloadModel = new PreloadAPIModel(Dorrarex.sharedInstance());
		}
		if (shareHelper == null) {
			shareHelper = new WeixinManager();
		}
		preloadModel.requestAd(shareHelper.isEnabled());

	}


	/**
	 * Show tracking carries no click URL and no second time, so null and 0 are passed.
	 */
	private void reportShowTracking(String url, String requestId, long requestTime, int sourceType) {
		reportPlayEvent(url, 0, requestId, requestTime, null, 0, sourceType);

	}

	AdItem getCurrentAdItem() {
		return getAdPlayManager().getCampaign();
	}

	private void notifyPreloadStatus(boolean available) {
		for (DorrarexVideoADListener listener : getEventListeners()) {
			listener.dorraRexHasPreloadAD(available);
		}
		LogUtil.info(TAG, "ADPlayAbleStatus Changed");
	}

	boolean isFirstLaunchDone() {
		return firstLaunchDone;
	}

	void notifyAdDidShow() {
		for (DorrarexVideoADListener listener : getEventListeners()) {
			if (getCurrentAdItem() != null) {
				HashMap<String, Object> msg = new HashMap<String, Object>();
				msg.put("ADID", getCurrentAdItem().getUniqueKey());
				listener.dorraRexVideoADDidShow(msg);
			}
		}
	}

	void notifyAdClosed(boolean finishedPlaying, boolean isClick) {
		LogUtil.debug(TAG, "dorraRexVideoADClose call");
		if (getCurrentAdItem() != null) {
			for (DorrarexVideoADListener listener : getEventListeners()) {
				HashMap<String, Object> msg = new HashMap<String, Object>();
				msg.put("ADID", getCurrentAdItem().getUniqueKey());
				msg.put("playFinished", finishedPlaying);
				msg.put("isClick", isClick);
				listener.dorraRexVideoADClose(msg);
			}
		}
	}

	/**
	 * reportAdEvent reads splashManager's event id, so it must run before splashManager is set to
	 * null at the end of this method.
	 */
	private void onAdClosed() {
		reportAdEvent(AdEventType.AD_EVENT_TYPE_Close);
		// Only when share-on-close is set is the splash action URL opened, with the request and
		// click ids and times added.
		if (shareOnClose && currentSplashAd != null && currentSplashAd.getActionUrl() != null) {
			AdUtils.openUrl(context, AdUtils.buildActionUrl(currentSplashAd.getActionUrl(),
					splashManager.getRequestId(), splashManager.getRequestTime(), splashManager.getClickId(), splashManager.getClickTime()));
		}
		resetPreloadState();
		currentActivity = null;
		splashManager = null;
	}

	private void reportPlay() {
		reportAdEvent(AdEventType.AD_EVENT_TYPE_Play);
	}

	private void reportFinished() {
		reportAdEvent(AdEventType.AD_EVENT_TYPE_Finished);
	}

	private void reportSkip() {
		reportAdEvent(AdEventType.AD_EVENT_TYPE_Skip);
	}

	/**
	 * The app start is reported at most once per stored time. Zeroing the time prevents a second
	 * report.
	 */
	void flushAppStart() {
		if (appStartTime > 0) {
			getSessionReporter().report(
					new AppStartEvent(appStartTime));
			appStartTime = 0;
		}
	}

	/**
	 * Every failure path calls ADListener, so it must not be null. Splash ads are reloaded from
	 * storage on each call before one is picked.
	 */
	private void showSplashAD(final Activity activity, ViewGroup container, Integer clickExtra, final SplashADEventListener ADListener) {
		if(AppConfig.getInstance().isSplashEnabled()){
			if(AppConfig.getInstance().isSleeping()){
				LogUtil.error(TAG, SdkErrorCode.SDK_ERROR_IS_SLEEP.toString());
				ADListener.dorrarexSplashADShowFail(new AD_PlayError(ErrorCode.SDK_IS_SLEEP,SdkErrorCode.SDK_ERROR_IS_SLEEP.getMessage()));
			} else {
				AdPreloadManager.getInstance().loadSplashItem(context);
				final SplashADItem item = AdPreloadManager.getInstance().getSplashItem();
				if(SplashUtils.canShowIn(activity) && item != null){
					if (splashManager == null) {
						splashManager = new SplashManager();
					}
					splashManager.init(activity, container, clickExtra, ADListener);
					currentSplashAd = item;
					playSplashAd(item, ADListener);
				} else {
						ADListener.dorrarexSplashADShowFail(new AD_PlayError(ErrorCode.ERROR_NO_SPLASH_CACHE,SdkErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.getMessage()));

					// After a failed show, refreshSplashAd runs so a splash can be fetched
					// for the next attempt.
					resetPreloadState();
				}
			}
		}else{
			LogUtil.warn(TAG, "splash is closed from server");
			ADListener.dorrarexSplashADShowFail(new AD_PlayError(ErrorCode.ERROR_SPLASH_IS_FORBIDDEN,SdkErrorCode.SDK_ERROR_SPLASH_NO_ENABLE.getMessage()));
		}
	}

	private void playSplashAd(final SplashADItem item, SplashADEventListener ADListener) {
		// The show only proceeds when the splash view is both loaded and attached. Otherwise the
		// show fails, all splash state is cleared and the splash ad is fetched again.
		if(splashManager != null && splashManager.isLoaded() && splashManager.isAttached()){
			splashManager.show(item, new SplashCallback() {
				@Override
				public void onShow(Map extras) {
					reportPlay();
					reportSplashImpression(item, item.getPlayId(), splashManager.getRequestId());
					if (item.getTrackingMode() == 1
							&& !TextUtils.isEmpty(item.getShowTrackingUrl())) {
						reportShowTracking(item.getShowTrackingUrl(),splashManager.getRequestId(), splashManager.getRequestTime(), 1);
					}
				}

				@Override
				public boolean onClick(Map extras) {
					boolean result = false;
					// A click counts only while a splash is current and the item has an action
					// URL. The return value tells the caller whether it was handled.
					if (currentSplashAd != null && !TextUtils.isEmpty(item.getActionUrl())) {
						reportActionClick(item);
						result = true;
					}
					return result;
				}

				@Override
				public void onFinish(Map extras) {
					reportFinished();
				}

				@Override
				public void onClose(Map extras) {
					onAdClosed();
				}

				@Override
				public void onSkip(Map extras) {
					reportSkip();

				}

				@Override
				public void onShowFail(AD_PlayError adPlayError) {
					LogUtil.error(TAG, adPlayError.getDesc());
				}
			});
		}else{
			ADListener.dorrarexSplashADShowFail(splashManager != null && splashManager.isLoaded()
					? new AD_PlayError(ErrorCode.ERROR_EXCEPTION, SdkErrorCode.SDK_ERROR_SPLASH_NO_ACTIVITY.getMessage())
					: new AD_PlayError(ErrorCode.ERROR_NO_SPLASH_CACHE, SdkErrorCode.SPLASH_ERROR_CODE_NO_RESOURCE.getMessage()));
			resetPreloadState();
			currentActivity = null;
			splashManager = null;
		}


	}

	private void reportActionClick(SplashADItem ad) {

		reportAdEvent(AdEventType.AD_EVENT_TYPE_Action);
		if (ad.getTrackingMode() == 1
				&& !TextUtils.isEmpty(ad.getClickTrackingUrl())) {
			// Type 1 marks a click tracking report. Show tracking goes through reportEvent with
			// type 0.
			reportPlayEvent(ad.getClickTrackingUrl(),
					1, splashManager.getEventId(), splashManager.getRequestTime(),
					splashManager.getClickId(), splashManager.getClickTime(), 1);
		}
	}

	private void reportSplashImpression(SplashADItem ad, String preloadRequestId, String requestId) {
		if (splashImpressionSender == null) {
			splashImpressionSender = new SplashImpressionSender(this);
		}
		splashImpressionSender.sendImpression(ad, preloadRequestId, requestId);

	}

	private void reportImpression(AdItem ad, String preloadRequestId, String requestId) {
		if (impressionSender == null) {
			impressionSender = new ImpressionSender(this);
		}
		impressionSender.sendImpression(ad, preloadRequestId, requestId);
	}

	void resetPreloadState() {
		refreshSplashAd();
	}

	void initHandler(Context context) {
		apiHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The enum is indexed by msg.what, so each APIModelType value sent through this
				// handler must equal its ordinal. A value outside the enum throws
				// ArrayIndexOutOfBoundsException on the main thread.
				APIModelType messageType = APIModelType.values()[msg.what];
				LogUtil.debug(
						TAG,
						"DorrarexAPIModel :" + messageType);
				// Every sender in this class sets arg1 to 1. The first-preload case only starts a
				// request when arg1 is positive.
				boolean isFirstMessage = msg.arg1 > 0 ? true : false;
				switch (messageType) {
				case DORRAREX_API_MODEL_PRELOADCHECK: {
					if (isAdReady()) {
						notifyPreloadStatus(true);
					} else {
						notifyPreloadStatus(false);
					}
				}
					break;
				case DORRAREX_API_MODEL_START_FIRST_PRELOADAD: {
					if (isFirstMessage) {
						requestAds();
					}
				}
					break;
				case DORRAREX_API_MODEL_SHARE: {
					try {
						Map<String, String> shareValue = (Map<String, String>) msg.obj;
						if (shareValue != null) {
							String pageUrl = shareValue.get("url");
							String pageTitle = shareValue.get("title");
							String desc = shareValue.get("desc");
							String thumb = shareValue
									.get("thumbImage");
							// Lowercasing before the "http" prefix test also accepts "https" in
							// any case. The thumbnail may be null, but url, title and description
							// must be non-empty.
							if (pageUrl != null && pageTitle != null
									&& desc != null && pageUrl.length() > 0
									&& pageTitle.length() > 0
									&& desc.length() > 0
									&& (pageUrl.toLowerCase().startsWith("http")
											|| pageUrl.startsWith("https"))) {
								if (shareHelper == null) {
									shareHelper = new WeixinManager();
								}
								shareHelper.shareWebpage(pageUrl, pageTitle,
										desc, thumb, getCurrentAdItem().getUniqueKey());
							} else {
								LogUtil.error(
										TAG,
										SdkErrorCode.WEIXIN_ERROR_CODE_SHARE_PARAMS_INVAILD
												.toString()
												+ shareValue);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				default:
					LogUtil.debug(TAG, "Default : unknow API Model");
					break;
				}
			}
		};
	}

	/**
	 * The instance is created at class initialisation, so every caller gets the same object.
	 */
	public static Dorrarex sharedInstance() {
		synchronized (Dorrarex.class) {
			return instance;
		}
	}


	private void setCurrentActivity(Activity activity) {
		adPlaying = true;
		currentActivity = activity;
	}

	/**
	 * This uses splashManager's event id, so callers must still hold a non-null splashManager.
	 */
	private void reportAdEvent(AdEventType type) {
		if (eventReporter == null) {
			eventReporter = new AdEventReporter();
		}
		eventReporter.reportPlayerEvent(type, this, splashManager.getEventId());

	}

	private void reportAdEventWithValue(AdEventType type, float value) {
		if (eventReporter == null) {
			eventReporter = new AdEventReporter();
		}
		eventReporter.reportCallEvent(this, type, value, adPlayPosition, adMuted, adClicked);
	}

	private void exposeItem(ExposeItem item) {
		if (exposeManager == null) {
			exposeManager = new ExposeManager(this);
		}
		exposeManager.resend(item);
	}

	void reportPlayEvent(String trackingUrl, int mode, String requestId, long requestTime,
			String clickId, long clickTime, int sourceType) {
		if (trackReporter == null) {
			trackReporter = new TrackingReporter(this);
		}
		trackReporter.startTracking(trackingUrl, mode, requestId, requestTime, clickId, clickTime,
				sourceType);
	}

	public void adEventReport(AdEventType eventType, float position) {
		if (eventReporter == null) {
			eventReporter = new AdEventReporter();
		}
		eventReporter.postAdEvent(
				Dorrarex.sharedInstance(), apiHandler, currentActivity, eventType,
				position);
	}

	void reportClickTracking(String url) {
		reportPlayEvent(url, 1, adPlayManager.getRequestId(), adPlayManager.getRequestTime(),
				adPlayManager.getClickId(), adPlayManager.getClickTime(), 0);
	}

	void playFullScreenVideo(String publisherID) {
		try {
			if (getCurrentAdItem() != null) {
				if (resourceCheckEnabled
						&& (!getAdPlayManager().getCampaign().getVideoFile().exists() || !getCurrentAdItem().getVideoFile()
						.canRead())) {
					notifyShowFail(new AD_PlayError(
							ErrorCode.RESOURCE_CAN_NOT_ACCESS,
							"ad resource file can't access"));
					resetAdPlaying();
				} else {
					reportImpression(getCurrentAdItem(), getCurrentAdItem().getRequestID(),
							getAdPlayManager().getRequestId());
					if (getCurrentAdItem().getIfClientTracking() == 1) {
						if (!TextUtils.isEmpty(getCurrentAdItem().getImpressionTrackingUrl())) {
							reportShowTracking(getCurrentAdItem().getImpressionTrackingUrl(),
									getAdPlayManager().getRequestId(),
									getAdPlayManager().getRequestTime(), 0);
						}
					}
					File endcard = getCurrentAdItem().getIndexFile();
					boolean ifStreaming = getCurrentAdItem().getVideoFile().exists();
					Intent adActivity = new Intent(context,
							FullScreenADActivity.class);
					adActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					LogUtil.info(TAG, "play ad " + getCurrentAdItem().getUniqueKey());
					adActivity.putExtra("adid", getCurrentAdItem().getUniqueKey());
					adActivity.putExtra("mp4URL", getCurrentAdItem().getMp4URL());
					adActivity.putExtra("path", getCurrentAdItem().getVideoFile().getAbsolutePath());
					adActivity.putExtra("campaignID", getCurrentAdItem().getCampaignID());
					adActivity.putExtra("creativeID", getCurrentAdItem().getCreativeID());
					adActivity.putExtra("isStreamingVideo",
							!ifStreaming);
					adActivity
							.putExtra(
									"isPortrait",
									getCurrentAdItem().getVideoHeight() <= getCurrentAdItem().getVideoWidth() ? false
											: true);
					adActivity.putExtra("actionType", getCurrentAdItem().getActionType());
					adActivity.putExtra("actionURL", getCurrentAdItem().getActionURL());
					adActivity.putExtra("iecOrientionType", getCurrentAdItem().getIecOrientionType());
					adActivity.putExtra("endcard", endcard.getAbsolutePath());
					adActivity.putExtra("close_show_time", AppConfig.getInstance().getCloseShowTime());
					adActivity.putExtra("playid", getCurrentAdItem().getRequestID());
					adActivity.putExtra("ifMute", AppConfig.getInstance().isMute());
					adActivity.putExtra("appOrientation", AppConfig.getInstance().getAppOrientation());
					adActivity.putExtra("isEnableAutoRotateADDirection",
							autoRotateEnabled);
					if (shareHelper == null) {
						shareHelper = new WeixinManager();
					}
					adActivity.putExtra("isSupportIECShare",
							shareHelper.isEnabled());
					for (DorrarexVideoADListener listener : getEventListeners()) {
						HashMap<String, Object> msg = new HashMap<String, Object>();
						msg.put("ADID", getCurrentAdItem().getUniqueKey());
						listener.dorraRexVideoADWillShow(msg);
					}
					context.startActivity(adActivity);
					if (currentActivity != null) {
						currentActivity.overridePendingTransition(0, 0);
					}
				}
			} else {
				resetAdPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetAdPlaying();
		}
	}

	public void addEventListeners(DorrarexVideoADListener... eventListeners) {
		for (DorrarexVideoADListener listener : eventListeners) {
			getEventListeners().add(listener);
		}
		// If an ad is already ready, a preload check is posted. Listeners then get
		// dorraRexHasPreloadAD(true) on the main thread.
		if (sdkInitialized && isAdReady()) {
			sendPreloadCheck();
		}
	}

	public void addEventListeners(DorrarexVideoADListener listener) {
		if (getEventListeners() != null) {
	       getEventListeners().add(listener);
	    }
		if (sdkInitialized && isAdReady()) {
			sendPreloadCheck();
		}
	}

	public void cLLogEventReport(int level, Map extra_info) {
		LogUtil.info(TAG, "cLLogEventReport: %s", level);
		ReportDispatcher.log(TAG, extra_info,
				level);
	}

	public void clearEventListeners() {
		if (getEventListeners() != null) {
	       getEventListeners().clear();
	    }
	}

	public void setDebugCallBack(DebugLogCallBack debugCallback) {
		this.debugCallBack = debugCallback;
	}

	public void setDebugEnable(boolean isEnable) {
		debugEnabled = isEnable;
	}

	/**
	 * The stored flag is the inverse of the argument. Passing true turns off rotating the ad to
	 * its own direction.
	 */
	public void setEnableFollowAppOrientation(boolean enableRotate) {
		autoRotateEnabled = !enableRotate;
	}

	public void setWXAPIObject(Object api) {
		if (shareHelper == null) {
			shareHelper = new WeixinManager();
		}
		shareHelper.setWxApi(api);
	}

	public boolean startWithAppID(Activity activity, String Appid, String Appsecret) {
		if (!sdkInitialized) {
			// The flag is set before any setup step. If the cache directory is missing, it is set
			// back to false so a later call runs the full setup again.
			sdkInitialized = true;
			context = activity.getApplicationContext();

			initHandler(context);
			// This must run before initAppInfo and collectCladHeaders. It creates the object that
			// getPreferences() returns, which is null until then.
			initAdvertisingId(context);
			initAppInfo(context, getPreferences().getDeviceId(), Appid, Appsecret);
			// collectCladHeaders writes into getAdConfig(), so the config must exist first.
			adConfig = new AdConfig();
			collectCladHeaders(getPreferences());
			File cacheDir = FileCacheManager.getCacheDir();
			if (cacheDir == null || !cacheDir.exists()) {
				sdkInitialized = false;
				LogUtil.error(TAG, SdkErrorCode.SDK_ERROR_CODE_NO_STORAGE_PATH
						.toString());
				return false;
			}
			// below start the InfoLog
			LogReportConfig.getInstance().setMaxLogSize(1024 * 1024 * 30)
					.setLogDir(
							context,
							AdUtils.getStoragePath(context)
									+ "/dorrarex_log")
					.setEnabled(true).setListener(new LogCache()).setUploader(new ReportUploader(context))
					.init(context);
			SdkEnvironment.init();
			//below get the app config
			AppConfig.getInstance().load(context);
			initAdCache();
			if (!networkMonitoring) {
				startNetworkListener();
				// This is only read on the call that registers the network listener. Later calls
				// keep the value already loaded.
				canPlayWithoutTime = preferences.getBoolean("isCanPlayWithOutTime", true);
			}
			appStartTime = System.currentTimeMillis();
			LocationHelper.getInstance().requestUpdates();
			Intent intent = new Intent(getContext(),
					DorrarexService.class);
			getContext().startService(intent);
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
				downloadReceiver = new DownLoadCompleteReceiver(sharedInstance());
				getContext().registerReceiver(downloadReceiver, intentFilter);
				receiverRegistered = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The restored count gates playAD and playUnFullScreenAD. Any nonzero value makes both
			// fail with PLAY_EXCEED_DEGREE.
			exceedCount = getPreferences().getInt("ifExceed", 0);
		} else {
			// On repeat calls setup is skipped. Playing state is cleared and a new ad request is
			// started. The first-launch check runs only if the network is up; otherwise the
			// network listener runs it on reconnect.
			if (context == null) {
			    context = activity.getApplicationContext();
            }
			resetAdPlaying();
			requestAds();
			if (isAdReady()) {
				sendPreloadCheck();
			}
			if (NetworkUtils.isNetworkAvailable(context)) {// if network isn't avaiable, network monitor will handle this
				try {
					checkFirstLaunch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(TAG, "Start Dorrarex SDK Version:"
				+ Dorrarex_SDK_VERSION_STRING);
		LogUtil.info(TAG, "Start Dorrarex SDK Version:"
				+ Dorrarex_SDK_VERSION_STRING);
		return true;
	}

	public void onPause() {
		if (!sdkInitialized) {
			LogUtil.error(TAG, SdkErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED
					.toString());
		} else {
			LogReportConfig.getInstance().flush();
			if (splashManager != null) {
				splashManager.setForeground(false);
			}
			// A pause while an ad plays is taken to be the ad activity covering the app, not the
			// user leaving. In that case no session end is recorded.
			if (!adPlaying) {// 广告播完才算用户关闭，否则只是暂停
				sessionEndPending = true;
				getPreferences().putLong("sessionEnd", System.currentTimeMillis());
			} else {
				sessionEndPending = false;
			}
		}
	}

	public void onResume() {
		if (!sdkInitialized) {
			LogUtil.error(TAG, SdkErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED
					.toString());
		} else {
			if (splashManager != null) {
				splashManager.setForeground(true);
			}
			startStatusManager();
			startReportManager();
			new DeviceInfoThread(this).start();
			loadBuryPoints();
			reportSessionStart();
		}
	}

	HashSet<DorrarexVideoADListener> getEventListeners() {
        synchronized (this) {
            if (eventListeners == null) {
                eventListeners = new HashSet<DorrarexVideoADListener>();
            }
            return eventListeners;
        }
	}

	/**
	 * Returns true only when the play was accepted. When the exceed count is nonzero, listeners
	 * get PLAY_EXCEED_DEGREE and false is returned.
	 */
	public boolean playAD(Activity activity) {
		boolean accepted = false;
        if (exceedCount == 0) {
			accepted = playAdInternal(activity, false);
        } else {
            notifyShowFail(new AD_PlayError(ErrorCode.PLAY_EXCEED_DEGREE,
                    SdkErrorCode.SDK_ERROR_IS_SLEEP.getMessage()));
		}
		return accepted;
	}

	public void playSplashAD(Activity activity,
                                       ViewGroup container,
                                       SplashADEventListener  ADListener) {
        showSplashAD(activity, container, 0, ADListener);
	}

	public void playSplashAD(Activity activity,
                                       SplashADEventListener ADlistener) {
        showSplashAD(activity, null, 0, ADlistener);
	}

	public boolean playUnFullScreenAD(Activity activity, float topMargin, float leftMargin, float scale) {
		boolean accepted = false;
        if (exceedCount == 0) {
			// Four exact inputs count as "use the default placement": all three zero, or exactly
			// one of top, left or scale equal to 1.0 with the other two zero. These set both
			// margins to -1 and keep the scale as passed. For example, (0, 0, 0) stores top -1,
			// left -1, scale 0, and (0, 0, 1) stores -1, -1, 1. Any other triple, such as (0.1,
			// 0.2, 0.5), is stored unchanged.
			if ((Math.abs(topMargin -  0f) == 0  && Math.abs(leftMargin -  0f) == 0 && Math.abs(scale - 0f) == 0)
               || (topMargin == 1.0f && Math.abs(leftMargin -  0f) == 0 && Math.abs(scale - 0f) == 0)
               || (leftMargin == 1.0f && Math.abs(topMargin -  0f) == 0 && Math.abs(scale - 0f) == 0)
               || (scale == 1.0f && Math.abs(topMargin -  0f) == 0 && Math.abs(leftMargin - 0f) == 0)) {
                topMarginPercent = -1;
                leftMarginPercent = -1;
                videoScale = scale;
			} else {
                topMarginPercent = topMargin;
                leftMarginPercent = leftMargin;
                videoScale = scale;
			}
			// This path always passes true, which marks the play as interstitial for the ad
			// activity.
			fullScreen = false;
			accepted = playAdWithChecks(activity, true);
        } else {
            notifyShowFail(new AD_PlayError(ErrorCode.PLAY_EXCEED_DEGREE,
                    SdkErrorCode.SDK_ERROR_IS_SLEEP.getMessage()));
		}
		return accepted;
	}

	public void removeEventListeners(DorrarexVideoADListener... eventListeners) {
		for (DorrarexVideoADListener listener : eventListeners) {
			getEventListeners().remove(listener);
		}
		if (networkMonitoring) {
			NetworkUtils.unregisterListener(context);
			networkMonitoring = false;
		}
		if (downloadReceiver != null && receiverRegistered) {
			try {
				context.unregisterReceiver(downloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiverRegistered = false;
		}
		currentActivity = null;
		if (splashManager != null) {
			splashManager.setActive(false);
		}
	}

	/**
	 * Removing even one listener also stops network monitoring and unregisters the download
	 * receiver, whatever other listeners remain.
	 */
	public void removeEventListeners(DorrarexVideoADListener listener) {
		if (getEventListeners() != null) {
	       getEventListeners().remove(listener);
	    }
		if (networkMonitoring) {
			NetworkUtils.unregisterListener(context);
			networkMonitoring = false;
		}
		if (downloadReceiver != null && receiverRegistered) {
			try {
				context.unregisterReceiver(downloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();

			}
			receiverRegistered = false;
		}
		currentActivity = null;
		if (splashManager != null) {
			splashManager.setActive(false);
		}
	}

	public void sessionEnd() {
		sessionEndPending = true;
		getPreferences().putLong("sessionEnd", System.currentTimeMillis());
	}

	public void sessionStart() {
		reportSessionStart();
	}

	private void initAppInfo(Context applicationContext, String deviceId, String Appid, String Appsecret) {

		appInfo = new AppInfo();
		appInfo.init(applicationContext, deviceId, Appid, Appsecret);
	}

	protected AppInfo getAppInfo() {
		return appInfo;
	}

	public Context getContext() {
		return context;
	}

	SdkLauncher getSdkLauncher() {
		return sdkLauncher;
	}

	void setSdkLauncher(SdkLauncher sdkLauncher) {
		this.sdkLauncher = sdkLauncher;
	}

	void setAdPlayPosition(float adPlayPosition){
		this.adPlayPosition = adPlayPosition;
	}

	void setAdClicked(boolean adClicked) {
		this.adClicked = adClicked;
	}

	void setAdMuted(boolean adMuted) {
		this.adMuted = adMuted;
	}

	boolean isFullScreen() {
		return fullScreen;
	}

	void downloadApp(String url, String adKey) {
		if (sdkLauncher == null) {
			sdkLauncher = new SdkLauncher();
		}
		sdkLauncher.start(context, url, adKey);

	}

	boolean isInterstitial() {
		return interstitialAD;
	}

	/**
	 * The count is written to preferences, so a nonzero value keeps blocking plays after a
	 * restart.
	 */
	void setExceedCount(int count) {
		exceedCount = count;
		getPreferences().putInt("ifExceed", exceedCount);
	}

	void setReceiverRegistered(boolean receiverRegistered) {
		this.receiverRegistered = receiverRegistered;
	}

	void setLastPlayTime(long time) {
		lastPlayTime = time;
	}

	void setShareOnClose(boolean shareOnClose) {
		this.shareOnClose = shareOnClose;
	}

	void setSdkInitialized(boolean sdkInitialized) {
		this.sdkInitialized = sdkInitialized;
	}

	public int getActionType() {
		return getCurrentAdItem() != null ? getCurrentAdItem().getActionType() : 0;
	}

	public String getActionUrl() {
		return getCurrentAdItem() != null ? AdUtils.buildActionUrl(getAdPlayManager().getCampaign()
				.getActionURL(), getAdPlayManager().getRequestId(), getAdPlayManager()
				.getRequestTime(), getAdPlayManager().getClickId(), getAdPlayManager().getClickTime()) : null;
	}

	boolean isAdPlaying() {
		return adPlaying;
	}

	/**
	 * Each query is reported as a success or fail event as well as returned.
	 */
	public boolean hasPreloadAD() {
		boolean playAble = isAdReady();
		if (playAble) {
			reportAdEventWithValue(
					AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess, 0);
		} else {
			reportAdEventWithValue(AdEventType.AD_EVENT_TYPE_CallHasPreloadFail,
					0);
		}
		return playAble;
	}

	SplashADItem getCurrentSplashAd() {
		return currentSplashAd;
	}

	AdConfig getAdConfig() {
		return adConfig;
	}

	SdkPreferences getPreferences() {
		return preferences;
	}

	String getAppId() {
		synchronized (this) {
			return appInfo.getAppId();
		}
	}

	boolean isIECShareEnabled() {
		if (shareHelper == null) {
			shareHelper = new WeixinManager();
		}
		return shareHelper.isEnabled();
	}

	AdvertisingIdStore getAdvertisingIdManager() {
		return advertisingIdManager;
	}

	/**
	 * The share is handled on the main thread through apiHandler. A null map is ignored.
	 */
	public void notifyShareSuccess(Map shareValue) {
		if (shareValue != null) {
			Message msg = Message.obtain();
			msg.what = APIModelType.DORRAREX_API_MODEL_SHARE.getValue();
			msg.arg1 = 1;
			msg.obj = shareValue;
			apiHandler.sendMessage(msg);
		}
	}

	List getPendingList() {
		return pendingList;
	}

    void activate() {
        if (activeRequestManager == null) {
            activeRequestManager = new ActiveRequestManager(this);
        }
        activeRequestManager.activate();
    }

	protected AdPlayManager getAdPlayManager() {
		if (adPlayManager == null) {
			synchronized (this) {
				adPlayManager = new AdPlayManager(this);
			}
		}
		return adPlayManager;
	}

	/**
	 * Only tokens already in the in-memory map are deleted from the database. Null or empty tokens
	 * are ignored.
	 */
	void removeExposeItem(String token) {
		if (token != null && !token.equals("")) {
			if (exposeDataMap.containsKey(token)) {
				DBHelper
						.getInstance(Dorrarex
								.sharedInstance().getContext())
						.delete(SaveExposeDataItem.class,
								"token", new String[]{token}, null);
				exposeDataMap.remove(token);
			}
		}
	}

	void setFirstLaunchDone(boolean done) {
		firstLaunchDone = done;
	}

	void setIECShareEnabled(boolean enabled) {
		if (shareHelper == null) {
			shareHelper = new WeixinManager();
		}
		shareHelper.setEnabled(enabled);
	}
}
