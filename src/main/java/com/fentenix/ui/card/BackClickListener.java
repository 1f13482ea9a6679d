package com.fentenix.ui.card;

import android.view.View;

/**
 * The title bar's back icon closes the page.
 */
class BackClickListener
		implements
			View.OnClickListener {
	final CardPayView owner;

	BackClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.activity.finish();
	}
}
