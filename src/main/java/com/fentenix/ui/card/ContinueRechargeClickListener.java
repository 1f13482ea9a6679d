package com.fentenix.ui.card;

/**
 * Confirms a recharge after the fee was shown, with the card values taken at Submit.
 */
class ContinueRechargeClickListener extends ContinuePayClickListener {
	ContinueRechargeClickListener(CardPayView owner, final String cardType, final int amount,
			final String cardNumber, final String cardPassword) {
		super(owner, cardType, amount, cardNumber, cardPassword);
	}
}
