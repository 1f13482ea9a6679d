/*
 * Handles a pick in the type chooser. The price index is reset to 0 because the new schema's list
 * may be shorter, and priceList is cleared because refreshCardSchema appends the new prices.
 */
package com.fentenix.ui.card;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class CardTypeItemClickListener
		implements
			AdapterView.OnItemClickListener {
	final CardPayView owner;
	final TextView valueView;
	final String[] cardTypeNames;

	CardTypeItemClickListener(CardPayView owner, TextView valueView, String[] cardTypeNames) {
		super();
		this.owner = owner;
		this.valueView = valueView;
		this.cardTypeNames = cardTypeNames;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		owner.selectDialog.dismiss();
		owner.selectedTypeIndex = position;
		owner.selectedPriceIndex = 0;
		valueView.setText(cardTypeNames[position]);
		owner.priceList.clear();
		owner.refreshCardSchema();
	}
}
