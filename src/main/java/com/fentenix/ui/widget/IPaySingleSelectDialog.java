/*
 * Builds a dialog whose content is a single-choice ListView. The builder creates the dialog and
 * the list up front, so each setter acts on them at once. setSingleChoiceItems fills the list from
 * a string array using the platform's single-choice row layout and checks one entry.
 * showSingleDialog shows the dialog and returns it.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** A list of choices with the current one checked. */
public class IPaySingleSelectDialog extends Dialog {
	IPaySingleSelectDialog(Activity activity) {
		super(activity);
	}

	public static class IPaySingleDialogBuilder {
		private final IPaySingleSelectDialog dialog;
		private final ListView list;

		public IPaySingleDialogBuilder(Activity activity) {
			dialog = new IPaySingleSelectDialog(activity);
			list = new ListView(activity);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			dialog.setContentView(list);
		}

		public IPaySingleDialogBuilder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public IPaySingleDialogBuilder setCancelable(boolean cancelable) {
			dialog.setCancelable(cancelable);
			return this;
		}

		public IPaySingleDialogBuilder setSingleChoiceItems(String[] items, int checked,
				AdapterView.OnItemClickListener listener) {
			list.setAdapter(new ArrayAdapter<String>(dialog.getContext(),
					android.R.layout.simple_list_item_single_choice, items));
			// Marks the entry at this position, for example 0 for the first item.
			list.setItemChecked(checked, true);
			// Row taps reach only this listener; the dialog stays open until the listener or the
			// user closes it.
			list.setOnItemClickListener(listener);
			return this;
		}

		public IPaySingleSelectDialog showSingleDialog() {
			dialog.show();
			return dialog;
		}
	}
}
