/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses the old
 * one, and cancelDialog clears the field.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/** The one loading dialog of the cashier. */
public class IPayLoadingDialog {
	private static ProgressDialog dialog;

	public static void showDialog(Activity activity, String message) {
		cancelDialog();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		// The back key cannot close it, so only cancelDialog removes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void cancelDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
