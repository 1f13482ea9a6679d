package com.fentenix.utils;

import android.content.Context;

import com.fentenix.ui.resource.ResourceUtils;

/**
 * The pay type keys the cashier treats apart.
 */
public class PayTypeUtils {
	public static boolean isDebitCardPayType(String key) {
		return "debitcard".equals(key);
	}

	public static boolean isCreditCardPayType(String key) {
		return "creditcard".equals(key);
	}

	public static boolean isAibeibiPayType(String key) {
		return "wallet".equals(key);
	}

	public static boolean isRechargeCard(String key) {
		return "rechargecard".equals(key);
	}

	public static boolean isGameCard(String key) {
		return "gamecard".equals(key);
	}

	/** The packaged icon ipay_ui_icon_KEY, or 0 when the icon comes from the server. */
	public static int getLocalIconResId(Context context, String key) {
		return ResourceUtils.getDrawableId(context, "ipay_ui_icon_" + key);
	}
}
