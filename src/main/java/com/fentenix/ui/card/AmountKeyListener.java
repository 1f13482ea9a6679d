/*
 * Lets only the ten ASCII digits be typed and asks for a numeric keyboard; subclasses widen the
 * character set or change the input type.
 */
package com.fentenix.ui.card;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/** The form's fields take digits only. */
class AmountKeyListener extends NumberKeyListener {
	final CardPayView owner;

	AmountKeyListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	protected char[] getAcceptedChars() {
		return "0123456789".toCharArray();
	}

	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
