package com.fentenix.ui.card;

import android.view.View;

/**
 * A tap on the password row puts the cursor in its field.
 */
class PasswordRowClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	PasswordRowClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.focusEditText(owner.cardPasswordEdit);
	}
}
