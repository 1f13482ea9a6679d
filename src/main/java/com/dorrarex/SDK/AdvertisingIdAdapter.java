package com.dorrarex.SDK;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class AdvertisingIdAdapter {

	/**
	 * Fetches the Google Advertising ID and stores it in
	 * {@code store}. This method ensures the request is not executed on the main thread.
	 */
	public static void fetchAdvertisingId(final Context context,
			SdkPreferences preferences,
			final AdvertisingIdStore store) {
		// Each call starts a new thread. On failure store.put is skipped and the error is only
		// logged.
		new Thread(new Runnable() {
			public void run() {
				try {
					final String advertisingId = readAdvertisingId(context);
					store.put(AdvertisingIdStore.Key.ADVERTISING_ID, advertisingId);
					LogUtil.info("AdvertisingIdAdapter", "Advertising ID set");
				} catch (Throwable th) {
					// Reflection wraps the callee's exception in InvocationTargetException, so the
					// Play Services exception is the cause. It is matched by class name because
					// those classes are never referenced at compile time. Class.toString yields
					// "class <name>", which contains still matches.
					if (th.getCause() != null &&
							th.getCause().getClass()
									.toString()
									.contains("GooglePlayServicesAvailabilityException")) {
						LogUtil.warn("AdvertisingIdAdapter",
								SdkErrorCode.ADVERTISING_ERROR_ID_NOT_DETERMINED.toString());
					} else if (th.getCause() != null &&
							th.getCause().getClass()
									.toString()
									.contains("GooglePlayServicesNotAvailableException")) {
						LogUtil.warn("AdvertisingIdAdapter",
								SdkErrorCode.ADVERTISING_ERROR_PLAYSERVICE_NOT_ADVAILABLE.toString());
					} else {
						LogUtil.errorWithThrowable("AdvertisingIdAdapter",
								SdkErrorCode.ADVERTISING_ERROR_CANNOT_GETID.toString(), th);
					}
				}
			}
		}).start();
	}

	/**
	 * Checks if advertising ID is available. We need the Google Play services library to use it.
	 *
	 * @return true if advertising ID is available, false otherwise
	 */
	public static boolean isAdvertisingIdAvailable() {
		// Only checks that the class is on the classpath, not that Play Services works on the
		// device.
		boolean available = true;
		try {
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		} catch (ClassNotFoundException e) {
			available = false;
		}
		return available;
	}

	/**
	 * Reads the advertising ID through reflection.
	 *
	 * @param context The application context
	 * @return The advertising ID
	 * @throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
	 *         InvocationTargetException when the advertising ID cannot be read
	 */
	@SuppressWarnings({ "unchecked", "TypeParameterExplicitlyExtendsThrowable" })
	private static String readAdvertisingId(Context context) throws
			ClassNotFoundException,
			IllegalAccessException,
			NoSuchMethodException,
			InvocationTargetException {
		@SuppressWarnings("rawtypes")
		Class advertisingIdClientClass = Class.forName(
				"com.google.android.gms.ads.identifier.AdvertisingIdClient");
		Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getMethod(
				"getAdvertisingIdInfo", Context.class);
		// getAdvertisingIdInfo is static, hence the null receiver.
		Object advertisingIdInfo = getAdvertisingIdInfoMethod.invoke(null, context);

		String advertisingId = null;

		// A null info object gives a null ID, which the caller still puts into the store.
		if (advertisingIdInfo != null) {
			Method getIdMethod = advertisingIdInfo.getClass().getMethod("getId");
			advertisingId = (String) getIdMethod.invoke(advertisingIdInfo);
		}

		return advertisingId;
	}
}
