package com.fentenix.ui.card;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * The row's clear icon shows only while its field has focus and text.
 */
class AmountFocusChangeListener
		implements
			View.OnFocusChangeListener {
	final CardPayView owner;
	final ImageView clearIcon;

	AmountFocusChangeListener(CardPayView owner, ImageView clearIcon) {
		super();
		this.owner = owner;
		this.clearIcon = clearIcon;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		clearIcon.setVisibility(hasFocus && ((EditText) v).length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
