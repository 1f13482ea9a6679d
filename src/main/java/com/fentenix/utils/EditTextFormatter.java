/*
 * Registers itself on the field in its constructor. After each edit it strips every space and
 * inserts one before each fourth character, then writes the result back only if it differs.
 */
package com.fentenix.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows the field's characters in groups of four, separated by a space.
 */
public class EditTextFormatter implements TextWatcher {
	private boolean formatting;

	public EditTextFormatter(EditText editText) {
		editText.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The replace below fires this watcher again; the flag makes that nested call return at
		// once instead of reformatting in a loop.
		if (formatting) {
			return;
		}
		String raw = s.toString().replace(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			// For example, 123456789 becomes 1234 5678 9, with no trailing space.
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(raw.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
		}
	}
}
