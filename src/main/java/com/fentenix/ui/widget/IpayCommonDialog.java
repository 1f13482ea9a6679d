/*
 * Wraps AlertDialog.Builder. It takes both kinds of button listener: DialogInterface listeners go
 * to the platform unchanged, and View listeners are adapted by wrap. show() builds and shows the
 * dialog, and only then centres the message, since the message view exists only once the dialog
 * has been shown.
 */
package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The cashier's message dialog with up to two buttons; a button closes it before its listener
 * runs.
 */
public class IpayCommonDialog {
	public static class Builder {
		private final AlertDialog.Builder builder;
		private boolean messageCenter;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setMessageCenter(boolean center) {
			messageCenter = center;
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			return setPositiveButton(text, wrap(listener));
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			return setNegativeButton(text, wrap(listener));
		}

		private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// getButton maps which, such as BUTTON_POSITIVE or BUTTON_NEGATIVE, to its
					// Button, so the View listener receives the button that was pressed.
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			};
		}

		public AlertDialog show() {
			AlertDialog dialog = builder.show();
			if (messageCenter) {
				((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			}
			return dialog;
		}
	}
}
