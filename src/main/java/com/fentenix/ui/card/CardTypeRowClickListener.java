/*
 * Opens the card type chooser when the type row's container is tapped, the same as tapping its
 * field.
 */
package com.fentenix.ui.card;

import android.view.View;

class CardTypeRowClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	CardTypeRowClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.showCardTypeDialog(owner.cardTypeValue);
	}
}
