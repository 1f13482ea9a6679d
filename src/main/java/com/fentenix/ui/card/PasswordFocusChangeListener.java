package com.fentenix.ui.card;

import android.view.View;
import android.widget.ImageView;

/** Also shows the password's error line when the field is left too short. */
class PasswordFocusChangeListener extends AmountFocusChangeListener {
	PasswordFocusChangeListener(CardPayView owner, ImageView clearIcon) {
		super(owner, clearIcon);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		owner.showPasswordError(hasFocus, owner.cardPasswordError);
	}
}
