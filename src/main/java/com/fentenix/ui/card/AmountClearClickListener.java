package com.fentenix.ui.card;

import android.view.View;

/**
 * The amount row's clear icon empties the field.
 */
class AmountClearClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	AmountClearClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.amountEdit.setText("");
	}
}
