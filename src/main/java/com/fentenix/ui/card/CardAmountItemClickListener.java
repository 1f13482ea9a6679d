/*
 * Handles a pick in the price chooser. It dismisses the dialog through owner.selectDialog, stores
 * the position as selectedPriceIndex and labels amountView with that price divided by 100 plus the
 * unit; for example, 5050 gives 50 and the unit.
 */
package com.fentenix.ui.card;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class CardAmountItemClickListener
		implements
			AdapterView.OnItemClickListener {
	final CardPayView owner;
	final TextView amountView;
	final String yuanUnit;

	CardAmountItemClickListener(CardPayView owner, TextView amountView, String yuanUnit) {
		super();
		this.owner = owner;
		this.amountView = amountView;
		this.yuanUnit = yuanUnit;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		owner.selectDialog.dismiss();
		this.owner.selectedPriceIndex = position;
		amountView.setText(String.valueOf(((Integer) owner.priceList.get(this.owner.selectedPriceIndex))
				.intValue() / 100).concat(yuanUnit));
	}
}
