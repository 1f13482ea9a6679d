/*
 * Wraps IpayCommonDialog.Builder to show a confirmation whose message is centred. The message goes
 * straight to the wrapped builder, while the confirm text and both listeners are only stored until
 * show().
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.view.View;

import com.fentenix.ui.resource.ResourceUtils;

/**
 * A confirmation with a confirm button and a close button.
 */
public class IPayAlertDialog {
	public static class Builder {
		private final IpayCommonDialog.Builder builder;
		private final Context context;
		private View.OnClickListener closeListener;
		private String confirmText;
		private View.OnClickListener confirmListener;

		public Builder(Context context) {
			this.context = context;
			builder = new IpayCommonDialog.Builder(context).setMessageCenter(true);
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setCloseButtonOnClickListener(View.OnClickListener listener) {
			closeListener = listener;
			return this;
		}

		public Builder setConfirmButtonText(String text) {
			confirmText = text;
			return this;
		}

		public Builder setConfirmButtonOnClickListener(View.OnClickListener listener) {
			confirmListener = listener;
			return this;
		}

		/**
		 * Attaches the stored confirm text and listener, then adds a cancel button labelled from
		 * the ipay_common_alert_dialog_cancel string before showing.
		 */
		public void show() {
			builder.setPositiveButton(confirmText, confirmListener)
					.setNegativeButton(context.getString(ResourceUtils.getStringId(context, "ipay_common_alert_dialog_cancel")), closeListener).show();
		}
	}
}
