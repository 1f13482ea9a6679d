package com.fentenix.ui.card;

import android.view.View;

/**
 * A tap on a recharge card's amount row opens the amount list.
 */
class AmountSelectRowClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	AmountSelectRowClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.showAmountDialog(owner.cardAmountValue);
	}
}
