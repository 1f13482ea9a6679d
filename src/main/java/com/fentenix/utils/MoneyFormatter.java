package com.fentenix.utils;

import java.text.DecimalFormat;

public class MoneyFormatter {
	/** Cents as yuan with two decimals, followed by the unit. */
	public static String format(double cents, String unit) {
		return new DecimalFormat("0.00").format(cents / 100) + unit;
	}
}
