/*
 * Positive button of the pay dialog that shows a surplus and a fee. It starts the payment with the
 * card type, value, number and password captured when onSubmit built the dialog, so later field
 * edits are not sent.
 */
package com.fentenix.ui.card;

import android.content.DialogInterface;

class ContinuePayClickListener
		implements
			DialogInterface.OnClickListener {
	final CardPayView owner;
	final String cardType;
	final int amount;
	final String cardNumber;
	final String cardPassword;

	ContinuePayClickListener(CardPayView owner, final String cardType, final int amount,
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
		owner.startPayment(cardType, amount, cardNumber, cardPassword);
		dialog.dismiss();
		dialog.cancel();
	}
}
