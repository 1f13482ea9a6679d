/*
 * Same as CancelPayClickListener: the press only dismisses the dialog.
 */
package com.fentenix.ui.card;

class ContinuePayCancelClickListener extends CancelPayClickListener {
	ContinuePayCancelClickListener(CardPayView owner) {
		super(owner);
	}
}
