package com.fentenix.ui.card;

import android.view.View;

/**
 * The password row's clear icon empties the field.
 */
class PasswordClearClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	PasswordClearClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.cardPasswordEdit.setText("");
	}
}
