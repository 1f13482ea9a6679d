package com.fentenix.ui.card;

import android.view.View;

/**
 * A tap on the game card's amount row puts the cursor in its field.
 */
class AmountInputRowClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	AmountInputRowClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.focusEditText(owner.amountEdit);
	}
}
