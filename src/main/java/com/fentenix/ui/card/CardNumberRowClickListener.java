package com.fentenix.ui.card;

import android.view.View;

/**
 * A tap on the card number row puts the cursor in its field.
 */
class CardNumberRowClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	CardNumberRowClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.focusEditText(owner.cardNumberEdit);
	}
}
