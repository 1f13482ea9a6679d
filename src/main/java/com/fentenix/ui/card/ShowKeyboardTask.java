package com.fentenix.ui.card;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * Opens the keyboard for the field; run from the view's queue, it posts the call to the view.
 */
class ShowKeyboardTask extends TimerTask {
	final CardPayView owner;
	final EditText edit;

	ShowKeyboardTask(CardPayView owner, EditText edit) {
		super();
		this.owner = owner;
		this.edit = edit;
	}

	public void run() {
		edit.post(new Runnable() {
			public void run() {
				((InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(edit, 0);
			}
		});
	}
}
