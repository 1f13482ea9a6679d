/*
 * Finds the submit button by its resource name under the owner view. It clicks the button only
 * while it is enabled; the text watchers keep that state in step with the form through
 * updateSubmitEnabled.
 */
package com.fentenix.ui.card;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

/**
 * The keyboard's done key on the password submits the form when it is complete.
 */
class PasswordEditorActionListener
		implements
			TextView.OnEditorActionListener {
	final CardPayView owner;

	PasswordEditorActionListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId != EditorInfo.IME_ACTION_DONE) {
			// Returning false leaves any other editor action to the default handling.
			return false;
		}
		TextView submit = (TextView) owner.findViewById(ResourceUtils.getId(owner.getContext(), "btn_submit"));
		// Reports the action as handled only when the button is enabled and performClick ran a
		// click listener.
		return submit.isEnabled() && submit.performClick();
	}
}
