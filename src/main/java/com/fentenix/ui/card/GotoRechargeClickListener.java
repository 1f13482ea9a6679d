package com.fentenix.ui.card;

import android.content.DialogInterface;
import android.content.Intent;

import com.fentenix.ui.activity.ChargeActivity;

/**
 * A card worth less than the order: opens the recharge page.
 */
class GotoRechargeClickListener
		implements
			DialogInterface.OnClickListener {
	final CardPayView owner;

	GotoRechargeClickListener(CardPayView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.activity.startActivity(new Intent(owner.activity, ChargeActivity.class));
	}
}
