package com.fentenix.ui.card;

import android.text.InputType;

/** Digits, shown hidden. */
class PasswordKeyListener extends AmountKeyListener {
	PasswordKeyListener(CardPayView owner) {
		super(owner);
	}

	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	}
}
