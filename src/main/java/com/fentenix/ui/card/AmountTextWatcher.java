package com.fentenix.ui.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the row's clear icon while the field holds text, and lets the submit button follow the
 * form.
 */
class AmountTextWatcher
		implements
			TextWatcher {
	final CardPayView owner;
	final ImageView clearIcon;

	AmountTextWatcher(CardPayView owner, ImageView clearIcon) {
		super();
		this.owner = owner;
		this.clearIcon = clearIcon;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		owner.updateSubmitEnabled();
	}
}
