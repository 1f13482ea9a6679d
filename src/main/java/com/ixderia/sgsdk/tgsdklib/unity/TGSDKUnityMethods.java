/*
 * Static bridge that lets Unity scripts drive the ad and analytics SDK through TGSDK calls and get
 * results back as UnityPlayer.UnitySendMessage calls to one receiver object. Synchronous queries
 * such as ad status and scene parameters are converted into plain strings or numbers, with
 * fallbacks when values are missing or malformed. Asynchronous work such as initialization,
 * preloading, showing ads and user account calls reports back through callbacks, and each callback
 * names the Unity method to invoke. Three shared static listeners carry the preload, show and
 * reward events, and the show methods re-register the show and reward listeners before each
 * display.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKUnityMethods {
	
	/**
	 * Name of the Unity GameObject that receives every callback message; the Unity scene needs an
	 * object with this name for any result to arrive.
	 */
	private static final String UNITY_MESSAGE_TAG = "TGSDK";
	
	public static boolean checkSDKVersion(String sdkVer) {
		return TGSDK.checkSDKVersion(sdkVer);
	}
	
	/**
	 * A null ad name is passed on to the two-argument overload; TGSDK decides what null means
	 * there.
	 */
	public static boolean couldShowAd(String adPoint) {
		return couldShowAd(adPoint, null);
	}
	
	public static boolean couldShowAd(String adPoint, String adName) {
		return TGSDK.couldShowAd(adPoint, adName);
	}
	
	public static void enableTestServer(){
		TGSDK.enableTestServer();
	}
	
	/**
	 * Maps the status enum to its constant name, so Unity compares strings and never sees Java
	 * enum values; a status not listed here returns an empty string.
	 */
	public static String getAdStatus(String adPoint) {
		String retString = "";
		switch (TGSDK.getAdStatus(adPoint)) {
		case TGSDKNotInitialize:
			retString = "TGSDKNotInitialize";
			break;
		case TGADNotPreload:
			retString = "TGADNotPreload";
			break;
		case TGADConfigNotFound:
			retString = "TGADConfigNotFound";
			break;
		case TGADIsABTest:
			retString = "TGADIsABTest";
			break;
		case TGADNotReady:
			retString = "TGADNotReady";
			break;
		case TGADIsOK:
			retString = "TGADIsOK";
			break;
		default:
			break;
		}
		return retString;
	}

	public static String getCPImagePath(String adPoint){
		return TGSDK.getCPImagePath(adPoint);
	}
	
	public static float getFloatParameterFromAdScene(String adPoint, String parameterName) {
		return getFloatParameterFromAdScene(adPoint, parameterName, 0);
	}
	
	/**
	 * The raw value is turned into text with String.valueOf and then parsed, so an Integer 3 or
	 * the text "3" both yield 3.0f. Text such as "abc" logs a warning and returns defaultValue,
	 * and so does a missing parameter.
	 */
	public static float getFloatParameterFromAdScene(String adPoint, String parameterName, float defaultValue) {
		float retValue = defaultValue;
		Object val = TGSDK.parameterFromAdScene(adPoint, parameterName);
		if (null != val) {
			try {
				retValue = Float.parseFloat(String.valueOf(val));
			} catch (NumberFormatException e) {
				TGSDKUtil.warning("Get parameter from AD scene error : " + parameterName + " is not number");
			}
		} else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + parameterName + " not found");
		}
		
		return retValue;
	}
	
	/**
	 * The one-argument default is 0, so a caller cannot tell a stored 0 from a missing or bad
	 * value without the three-argument overload.
	 */
	public static int getIntParameterFromAdScene(String adPoint, String parameterName) {
		return getIntParameterFromAdScene(adPoint, parameterName, 0);
	}

	/**
	 * Same flow as the float version, but Integer.parseInt rejects decimals: a stored "2.5" logs
	 * "is not number" and returns defaultValue.
	 */
	public static int getIntParameterFromAdScene(String adPoint, String parameterName, int defaultValue) {
		int retValue = defaultValue;
		Object val = TGSDK.parameterFromAdScene(adPoint, parameterName);
		if (null != val) {
			try {
				retValue = Integer.parseInt(String.valueOf(val));
			} catch (NumberFormatException e) {
				TGSDKUtil.warning("Get parameter from AD scene error : " + parameterName + " is not number");
			}
		} else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + parameterName + " not found");
		}
		
		return retValue;
	}

	public static String getSDKConfig(String key) {
		return TGSDK.getSDKConfig(key);
	}
	
	public static String getStringParameterFromAdScene(String adPoint, String parameterName) {
		return getStringParameterFromAdScene(adPoint, parameterName, "");
	}

	/**
	 * A found value of any type is returned as its String.valueOf text, e.g. Boolean true becomes
	 * "true".
	 */
	public static String getStringParameterFromAdScene(String adPoint, String parameterName, String defaultValue) {
		String retValue = defaultValue;
		Object val = TGSDK.parameterFromAdScene(adPoint, parameterName);
		if (null != val) {
			retValue = String.valueOf(val);
		} else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + parameterName + " not found");
			// A null default is replaced with "" only when the parameter is missing, so a caller
			// that passes null still gets a non-null string in that case.
			if (null == retValue) {
				retValue = "";
			}
		}
		
		return retValue;
	}
	
	/**
	 * Initializes with the current Unity activity and no explicit ids. Success sends "initSDK"
	 * with an empty message, and failure sends "initSDK" with "Fail:" plus the error, so the Unity
	 * handler tells them apart by the prefix.
	 */
	public static void initialize() {
		TGSDK.initialize(UnityPlayer.currentActivity,
							new TGSDKServiceResultCallBack() {
									@Override
									public void onSuccess(Object service, Map<String, String> message) {
										unitySendMessage("initSDK", "");
									}
									
									@Override
									public void onFailure(Object service, String error) {
										unitySendError("initSDK", error);
									}
								});
	}
	
	public static void initialize(String appID) {
		// This channel id is used when the caller gives only an app id.
		initialize(appID, "10035");
	}
	
	/**
	 * Explicit ids are handed to TGSDK together with the current activity, and the result
	 * callbacks are the same as in the no-argument overload.
	 */
	public static void initialize(String appID, String channelID) {
		TGSDK.initialize(UnityPlayer.currentActivity, appID, channelID,
							new TGSDKServiceResultCallBack() {
									@Override
									public void onSuccess(Object service, Map<String, String> message) {
										unitySendMessage("initSDK", "");
									}
									
									@Override
									public void onFailure(Object service, String error) {
										unitySendError("initSDK", error);
									}
								});
	}
	
	public static int isWIFI() {
		return TGSDK.isWIFI();
	}
	
	/**
	 * Arguments are passed through in the same order to TGSDK.PaymentCounter; only the method
	 * name's capitalization differs.
	 */
	public static void paymentCounter(String currencyType, String consumable, String iapAppId, String itemId, 
									float currencyAmount, int incrCoins, float price, int quantity){
		TGSDK.PaymentCounter(currencyType, consumable, iapAppId, itemId, currencyAmount, incrCoins, price, quantity);
	}
	
	/**
	 * Preload results arrive through the shared preloadListener, so every preload call reports to
	 * the same Unity method names.
	 */
	public static void preloadAd() {
		TGSDK.preloadAd(UnityPlayer.currentActivity, preloadListener);
	}
	
	/**
	 * Uses the same preloadListener as preloadAd; only the network condition handled inside TGSDK
	 * differs.
	 */
	public static void preloadAdOnlyWIFI() {
		TGSDK.preloadAdOnlyWIFI(UnityPlayer.currentActivity, preloadListener);
	}
	
	public static void reportAdRejected(String adPoint) {
		TGSDK.reportAdRejected(adPoint);
	}
	
	public static void reportCPClick(String adPoint){
		TGSDK.reportCPClick(adPoint);
	}
	
	public static void reportCPClose(String adPoint){
		TGSDK.reportCPClose(adPoint);
	}
	
	/**
	 * Returns a fixed literal from this bridge, independent of the value checked by
	 * checkSDKVersion.
	 */
	public static String sdkVersion(){
		return "1.6.8p2";
	}
	
	/**
	 * Converts a flat JSON object into string pairs. For example '{"level":3,"ok":true}' becomes
	 * {"level":"3","ok":"true"}, because every value goes through String.valueOf.
	 */
	public static void sendCounter(String eventName, String jsonString) {
		HashMap<String, String> eventValue = new HashMap<String, String>();
		// A null or empty string still sends the counter, with an empty map. Malformed JSON fails
		// in the constructor; it is logged and the counter is sent with an empty map too.
		if (null != jsonString && 0 < jsonString.length()) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				Iterator<String> jIterator = jsonObject.keys();
				while (jIterator.hasNext()) {
					String key = jIterator.next();
					eventValue.put(key, String.valueOf(jsonObject.get(key)));
				}
			} catch (JSONException e) {
				TGSDKUtil.warning("sendCounter : " + eventName + " has malformed JSON parameters : " + jsonString);
			}
		}
		
		// Sent after the try block, so the counter still goes out when parsing failed partway,
		// carrying any keys copied before the failure.
		TGSDK.SendCounter(eventName, eventValue, true);
	}
	
	public static void setCustomUserData(String userData){
		TGSDK.setCustomUserData(userData);
	}
	
	public static void setDebugModel(boolean debug){
		TGSDK.setDebugModel(debug);
	}

	public static void setSDKConfig(String key, String value) {
		TGSDK.setSDKConfig(key, value);
	}
	
	public static void showAd(String adPoint) {
		showAd(adPoint, null);
	}

	/**
	 * Both listeners are set again before every show, so events from this display reach Unity even
	 * if other code replaced the listeners after an earlier call.
	 */
	public static void showAd(String adPoint, String adName) {
		TGSDK.setADListener(adListener);
		TGSDK.setRewardVideoADListener(rewardADListener);
		
		TGSDK.showAd(UnityPlayer.currentActivity, adPoint, adName);
	}
	
	public static void showAdScene(String adPoint) {
		TGSDK.showAdScene(adPoint);
	}
	
	public static void showCPView(String adPoint) {
		TGSDK.showCPView(adPoint);
	}
	
	/**
	 * Registers the same listeners as showAd, so test-view events use the same Unity method names.
	 */
	public static void showTestView(String adPoint) {
		TGSDK.setADListener(adListener);
		TGSDK.setRewardVideoADListener(rewardADListener);
		
		TGSDK.showTestView(UnityPlayer.currentActivity, adPoint);
	}
	
	/**
	 * The "Fail:" prefix marks an error, because errors and successes share the same Unity method
	 * name; a null message becomes "Fail:".
	 */
	private static void unitySendError(String methodName, String message) {
		if (null == message) {
			message = "";
		}
		UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, methodName, "Fail:" + message);
	}
	
	/**
	 * Null becomes "" so the Unity side always gets a string argument.
	 */
	private static void unitySendMessage(String methodName, String message) {
		if (null == message) {
			message = "";
		}
		UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, methodName, message);
	}
	
	/**
	 * The four account calls that follow use the same pattern: success sends the "id" entry of the
	 * result map, and failure sends "Fail:" plus the error. These callbacks call UnitySendMessage
	 * directly rather than through the helpers, so a null error arrives as the text "Fail:null".
	 */
	public static void userPartnerBind(String account, String token) {		
		TGSDK.userPartnerBind(account, token, null,
				new TGSDKServiceResultCallBack() {
					@Override
					public void onSuccess(Object service, Map<String, String> message) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerBindSuccess", message.get("id"));
					}
					@Override
					public void onFailure(Object service, String error) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerBindFailed", "Fail:" + error);
					}
		 });
	}
	
	/**
	 * Success and failure go to separate Unity methods here, unlike initSDK, which uses one method
	 * with a prefix.
	 */
	public static void userPartnerLogin(String account, String token) {		
		TGSDK.userPartnerLogin(account, token, null, 
				new TGSDKServiceResultCallBack() {
					@Override
					public void onSuccess(Object service, Map<String, String> message) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerLoginSuccess", message.get("id"));						
					}
					
					@Override
					public void onFailure(Object service, String error) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerLoginFailed", "Fail:" + error);						
					}
				});
	}
	
	/**
	 * The null third argument is passed on unchanged, as in the other account calls.
	 */
	public static void userPartnerRegister(String account, String token) {		
		TGSDK.userPartnerRegister(account, token, null,
				new TGSDKServiceResultCallBack() {
					@Override
					public void onSuccess(Object service, Map<String, String> message) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerRegisterSuccess", message.get("id"));
					}
					@Override
					public void onFailure(Object service, String error) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerRegisterFailed", "Fail:" + error);
					}
		 });		
	}
	
	/**
	 * Results reach userPlatformLoginSuccess or userPlatformLoginFailed on the receiver object.
	 */
	public static void userPlatformLogin(String account, String token) {		
		TGSDK.userPlatformLogin(account, token, null,
				new TGSDKServiceResultCallBack() {
					@Override
					public void onSuccess(Object service, Map<String, String> message) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformLoginSuccess", message.get("id"));
					}
					@Override
					public void onFailure(Object service, String error) {
						UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformLoginFailed", "Fail:" + error);
					}
		 });
	}
	
	/**
	 * Same callback shape as userPlatformLogin, but the results go to userPlatformRegisterSuccess
	 * and userPlatformRegisterFailed.
	 */
	public static void userPlatformRegister(String account, String token) {		
		TGSDK.userPlatformRegister( account, token, null,
			new TGSDKServiceResultCallBack() {
				@Override
				public void onSuccess(Object service, Map<String, String> message) {
					UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformRegisterSuccess", message.get("id"));
				}
				@Override
				public void onFailure(Object service, String error) {
					UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformRegisterFailed", "Fail:" + error);					
				}
			});		
	}

	/**
	 * Shared by both preload methods. Static field initializers run when the class is initialized,
	 * before any static method body, so the listener exists by the time preloadAd uses it.
	 */
	private static final ITGPreloadListener preloadListener = new ITGPreloadListener() {
		@Override
		public void onPreloadSuccess(String adPoint) {
			unitySendMessage("onPreloadSuccess", adPoint);
		}
		@Override
		public void onVideoADLoaded(String adPoint) {
			unitySendMessage("onVideoADLoaded", adPoint);
		}
		@Override
		public void onCPADLoaded(String adPoint) {
			unitySendMessage("onCPADLoaded", adPoint);
		}
		@Override
		public void onPreloadFailed(String adPoint, String error) {
			// Sends the error text instead of the ad point, so the Unity handler for
			// onPreloadFailed receives only the failure reason.
			unitySendMessage("onPreloadFailed", error);
		}
	}; 
	
	/**
	 * Registered by showAd and showTestView; each show event goes to a Unity method whose name
	 * repeats the callback name, with "AD" added for the show events.
	 */
	private static final ITGADListener adListener = new ITGADListener() {
		@Override
		public void onShowSuccess(String adPoint) {
			unitySendMessage("onADShowSuccess", adPoint);
		}
		
		@Override
		public void onShowFailed(String adPoint, String error) {
			// Like the preload failure, the error text is sent in place of the ad point.
			unitySendMessage("onADShowFailed", error);
		}
		
		@Override
		public void onADClose(String adPoint) {
			unitySendMessage("onADClose", adPoint);
		}
		
		@Override
		public void onADComplete(String adPoint) {
			unitySendMessage("onADComplete", adPoint);
		}
		
		@Override
		public void onADClick(String adPoint) {
			unitySendMessage("onADClick", adPoint);
		}
	};

	/**
	 * Reward events are renamed on the way out: the Java award callbacks reach Unity as
	 * onADRewardSuccess and onADRewardFailed, and failure sends the error text instead of the ad
	 * point.
	 */
	private static final ITGRewardVideoADListener rewardADListener = new ITGRewardVideoADListener() {
			@Override
			public void onADAwardSuccess(String adPoint) {
				unitySendMessage("onADRewardSuccess", adPoint);
			}
			
			@Override
			public void onADAwardFailed(String adPoint, String error) {
				unitySendMessage("onADRewardFailed", error);
			}
		};
}
