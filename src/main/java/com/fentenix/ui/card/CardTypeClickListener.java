/*
 * Opens the card type chooser when the type row's edit field is tapped, writing into
 * cardTypeValue.
 */
package com.fentenix.ui.card;

import android.view.View;

class CardTypeClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	CardTypeClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.showCardTypeDialog(owner.cardTypeValue);
	}
}
