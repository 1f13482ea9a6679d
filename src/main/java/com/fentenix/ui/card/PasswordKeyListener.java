/*
 * Keeps the card number's digits-and-space set, but marks the field as a numeric password so its
 * text is masked.
 */
package com.fentenix.ui.card;

import android.text.InputType;

/** As the card number, shown hidden. */
class PasswordKeyListener extends CardNumberKeyListener {
	PasswordKeyListener(CardPayView owner) {
		super(owner);
	}

	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	}
}
