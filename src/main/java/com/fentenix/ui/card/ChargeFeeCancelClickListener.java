/*
 * Adds nothing to CancelPayClickListener: pressing the button just dismisses the dialog.
 */
package com.fentenix.ui.card;

class ChargeFeeCancelClickListener extends CancelPayClickListener {
	ChargeFeeCancelClickListener(CardPayView owner) {
		super(owner);
	}
}
