package com.fentenix.ui.card;

/** Digits, and the spaces EditTextFormatter puts between groups of four. */
class CardNumberKeyListener extends AmountKeyListener {
	CardNumberKeyListener(CardPayView owner) {
		super(owner);
	}

	protected char[] getAcceptedChars() {
		return "0123456789 ".toCharArray();
	}
}
