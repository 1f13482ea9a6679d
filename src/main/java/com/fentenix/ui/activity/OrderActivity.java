/*
 * Builds the cashier screen in code. A vertical column holds the pay type list, the pay button and
 * a help link that opens the service center. refresh() rebuilds all of it from CashierPricing's
 * current pay types and passes payPosition to the list.
 */
package com.fentenix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.ui.resource.ResourceUtils;

/**
 * The cashier page: the session's pay types, the pay button and the help link.
 */
public class OrderActivity extends PayBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	@Override
	protected void refresh() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button payButton = new Button(this);
		// Height 0 with weight 1 makes the list fill the height that the button and help link
		// leave free.
		root.addView(new PayTypeListView(this, CashierPricing.getInstance().getPayTypes(), payButton)
				.initLayout(payPosition), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(payButton);
		TextView help = new TextView(this);
		// The string is looked up by name at run time; if the name is missing, its id is 0 and
		// setText fails.
		help.setText(ResourceUtils.getStringId(this, "ipay_person_center_server_center"));
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openServiceCenter();
			}
		});
		root.addView(help);
		setContentView(root);
	}
}
