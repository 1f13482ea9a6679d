package com.fentenix.ui.card;

import android.view.View;
import android.widget.ImageView;

/** Also shows the card number's error line when the field is left too short. */
class CardNumberFocusChangeListener extends AmountFocusChangeListener {
	CardNumberFocusChangeListener(CardPayView owner, ImageView clearIcon) {
		super(owner, clearIcon);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		owner.showCardNumberError(hasFocus, owner.cardNumberError);
	}
}
