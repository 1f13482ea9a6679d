/*
 * Adds nothing to AmountTextWatcher: it toggles the clear icon and refreshes the submit button.
 */
package com.fentenix.ui.card;

import android.widget.ImageView;

class CardNumberTextWatcher extends AmountTextWatcher {
	CardNumberTextWatcher(CardPayView owner, ImageView clearIcon) {
		super(owner, clearIcon);
	}
}
