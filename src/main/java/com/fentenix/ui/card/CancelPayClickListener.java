/*
 * Dialog button handler that only dismisses its dialog, so nothing else changes; the cancel-button
 * subclasses reuse it as it is.
 */
package com.fentenix.ui.card;

import android.content.DialogInterface;

/**
 * Closes a confirmation without paying.
 */
class CancelPayClickListener
		implements
			DialogInterface.OnClickListener {
	final CardPayView owner;

	CancelPayClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
