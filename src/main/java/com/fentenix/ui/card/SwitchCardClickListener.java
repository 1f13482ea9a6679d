package com.fentenix.ui.card;

import android.content.DialogInterface;

/**
 * A card worth less than the order: offers the other card types.
 */
class SwitchCardClickListener
		implements
			DialogInterface.OnClickListener {
	final CardPayView owner;

	SwitchCardClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.showCardTypeDialog(owner.cardTypeValue);
	}
}
