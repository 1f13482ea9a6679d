/*
 * On recharge cards, tapping the non-focusable amount field opens the price chooser, targeting
 * cardAmountValue.
 */
package com.fentenix.ui.card;

import android.view.View;

class CardAmountClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	CardAmountClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.showAmountDialog(owner.cardAmountValue);
	}
}
