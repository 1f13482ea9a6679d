package com.fentenix.ui.activity;

import android.os.Bundle;

import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.ui.card.CardPayView;
import com.fentenix.utils.PayTypeUtils;

import java.util.List;

/**
 * The card page. Started with "PayIndex" (a card pay type's position in the session) it pays the
 * order with a card; started without, it recharges with the session's first card pay type.
 */
public class ChargeActivity extends PayBaseActivity {
	public static final String PAY_INDEX = "PayIndex";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	@Override
	protected void refresh() {
		int index = getIntent().getIntExtra(PAY_INDEX, -1);
		List<PayTypesSchema> payTypes = CashierPricing.getInstance().getPayTypes();
		PayTypesSchema payType = index >= 0 ? payTypes.get(index) : null;
		for (int i = 0; payType == null && i < payTypes.size(); i++) {
			if (PayTypeUtils.isRechargeCard(payTypes.get(i).Key) || PayTypeUtils.isGameCard(payTypes.get(i).Key)) {
				payType = payTypes.get(i);
			}
		}
		if (payType == null) {
			finish();
			return;
		}
		setContentView(new CardPayView(this, index < 0, payType, payType.Cards,
				index));
	}
}
