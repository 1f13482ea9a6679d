package com.fentenix.utils;

import com.fentenix.ui.widget.IPayLoadingDialog;

/** Releases what the cashier keeps open between pages. */
public class ResourceCleaner {
	private static ResourceCleaner instance = new ResourceCleaner();

	public static ResourceCleaner getInstance() {
		return instance;
	}

	public void release() {
		IPayLoadingDialog.cancelDialog();
	}
}
