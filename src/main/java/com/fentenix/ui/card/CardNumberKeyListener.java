package com.fentenix.ui.card;

class CardNumberKeyListener extends AmountKeyListener {
	CardNumberKeyListener(CardPayView owner) {
		super(owner);
	}
}
