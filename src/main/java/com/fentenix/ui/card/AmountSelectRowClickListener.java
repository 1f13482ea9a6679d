package com.fentenix.ui.card;

/**
 * A tap on a recharge card's amount row opens the amount list.
 */
class AmountSelectRowClickListener extends CardAmountClickListener {
	AmountSelectRowClickListener(CardPayView owner) {
		super(owner);
	}
}
