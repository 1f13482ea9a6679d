package com.fentenix.ui.activity;

/** Codes for the pay page's handler (see PayBaseActivity.ResultHandler). */
public class ErrorCode {
	public static final int TRANSDATA_ERROR = 90601;
	public static final int ORDER_MERCHANTS_NOT_EXIST = 90602;
	/** Opens the recharge page. */
	public static final int PAYRESULT_BALANCE_NOENOUGH = 90303;
}
