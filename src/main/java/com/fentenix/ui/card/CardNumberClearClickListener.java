package com.fentenix.ui.card;

import android.view.View;

/**
 * The card number row's clear icon empties the field.
 */
class CardNumberClearClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	CardNumberClearClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.cardNumberEdit.setText("");
	}
}
