/*
 * Positive button of the pay dialog that shows a surplus and no fee. It starts the payment with
 * the card type, value, number and password captured in onSubmit, so later field edits are not
 * sent.
 */
package com.fentenix.ui.card;

import android.content.DialogInterface;

class GotoPayClickListener
		implements
			DialogInterface.OnClickListener {
	final CardPayView owner;
	final String cardType;
	final int amount;
	final String cardNumber;
	final String cardPassword;

	GotoPayClickListener(CardPayView owner, final String cardType, final int amount,
			final String cardNumber, final String cardPassword) {
		super();
		this.owner = owner;
		this.cardType = cardType;
		this.amount = amount;
		this.cardNumber = cardNumber;
		this.cardPassword = cardPassword;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.startPayment(cardType, amount , cardNumber, cardPassword);
		dialog.dismiss();
		dialog.cancel();
	}
}
