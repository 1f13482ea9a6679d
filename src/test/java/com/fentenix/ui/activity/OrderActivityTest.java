package com.fentenix.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.Cashier;
import com.fentenix.SdkContext;
import com.fentenix.account.ui.login.LoginLauncher;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.sdk.main.WebActivity;
import com.fentenix.ui.resource.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed 360 by 640 dp xhdpi screen makes the check that the pay button and help view fit in the
 * window reproducible.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderActivityTest {
	private OrderActivity page;

	private OrderActivity open() {
		// The built page is kept in page, so the view helpers below always work on the page opened
		// last.
		return page = Robolectric.buildActivity(OrderActivity.class).setup().get();
	}

	private ViewGroup root() {
		// The page's own root sits under android.R.id.content: child 0 wraps the list, child 1 is
		// the pay button and child 2 is the help view.
		return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ListView list() {
		return (ListView) ((ViewGroup) root().getChildAt(0)).getChildAt(0);
	}

	private TextView payButton() {
		return (TextView) root().getChildAt(1);
	}

	private View row(int position) {
		// A new row view is built from the adapter with no view to reuse, so it reflects the
		// adapter's current data.
		return list().getAdapter().getView(position, null, list());
	}

	private static <T extends View> T find(View row, String id) {
		// Ids are resolved by name at run time through ResourceUtils rather than through R fields.
		return row.findViewById(ResourceUtils.getId(row.getContext(), id));
	}

	private void send(int code, String msg) {
		// The message carries the code as what and the text as obj; idling makes the handler run
		// before the caller's asserts.
		page.mHandler.obtainMessage(code, msg).sendToTarget();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void payTypeListShowsTheRowsAndPaysThroughTheHub() throws Exception {
		Cashier cashier = new Cashier(Cashier.PRICING);
		open();
		View wallet = row(0), bank = row(1), closed = row(2);
		// The first row, the wallet, starts checked, so its right icon shows the checked drawable.
		assertEquals(ResourceUtils.getDrawableId(page, "ipay_ui_checked"),
				shadowOf(((ImageView) find(wallet, "iv_item_right")).getDrawable()).getCreatedFromResId());
		assertEquals("Bank", ((TextView) find(bank, "tv_pay_type_name")).getText().toString());
		// The bank row's discount and tag texts come from its Desc object; the closed row shows
		// its Block text instead.
		assertEquals("-5%", ((TextView) find(bank, "tv_pay_type_discount")).getText().toString());
		assertEquals("fee", ((TextView) find(bank, "tv_pay_type_msg")).getText().toString());
		assertEquals("maintenance", ((TextView) find(closed, "tv_pay_type_msg")).getText().toString());
		// A blocked row hides its check icon and gets a grey background.
		assertEquals(View.INVISIBLE, find(closed, "iv_item_right").getVisibility());
		assertEquals(0xfff5f5f9, ((ColorDrawable) closed.getBackground()).getColor());
		// The wallet's price of 1000 is shown as ¥10.00.
		assertEquals("确认支付 ¥10.00", payButton().getText().toString());
		// Both the pay button and the help view must have a height and end inside the decor view's
		// height.
		for (View shown : new View[]{payButton(), root().getChildAt(2)}) {
			int[] at = new int[2];
			shown.getLocationInWindow(at);
			assertTrue(shown.getHeight() > 0 && at[1] + shown.getHeight() <= page.getWindow().getDecorView().getHeight());
		}

		// Clicking the blocked row leaves the selection unchanged; the bank row's price of 1050
		// then shows as ¥10.50.
		list().performItemClick(closed, 2, 2);
		assertEquals("确认支付 ¥10.00", payButton().getText().toString());
		list().performItemClick(bank, 1, 1);
		assertEquals("确认支付 ¥10.50", payButton().getText().toString());

		payButton().performClick();
		// The fee of 0.50 is the bank price of 1050 minus the order price of 1000, shown in
		// hundredths.
		assertEquals("此方式需支付10.50元，其中手续费0.50元", Cashier.confirm());
		Cashier.await(() -> cashier.results.size() == 2);
		// The payment adds a second result, 6201, after the session's -1; one pay request is made
		// and the page finishes.
		assertEquals(6201, (int) cashier.results.get(1));
		assertEquals(1, cashier.server.requests("pay-gateway.example/v4/pay").size());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aBlockedFirstEntryLeavesTheSelectionToTheNextOne() throws Exception {
		JSONObject pricing = new JSONObject(Cashier.PRICING);
		// With the first entry blocked, the page picks the bank entry, so the button shows ¥10.50.
		pricing.getJSONArray("PayTypes").getJSONObject(0).put("Block", "maintenance");
		new Cashier(pricing.toString());
		open();
		assertEquals("确认支付 ¥10.50", payButton().getText().toString());
	}

	@Test
	public void walletAsksToSignInThenToRecharge() throws Exception {
		new Cashier(Cashier.PRICING);
		open();
		payButton().performClick();
		assertEquals("使用余额支付需要先登录", Cashier.confirm());
		View before = root();
		LoginLauncher.signIn("u1");
		// Signing in must rebuild the page, so root() no longer returns the same view.
		assertNotSame(before, root());

		// A balance (VC) of 500 is below the 1000 price, so paying asks to recharge, and
		// confirming starts an OrderActivity.
		CashierPricing.getInstance().load(new JSONObject(Cashier.PRICING).put("LName", "u1").put("VC", 500));
		payButton().performClick();
		assertEquals("余额不足，请先充值", Cashier.confirm());
		assertEquals(OrderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Once the account is cleared and the page refreshed, paying shows a toast after the
		// confirmation.
		SdkContext.getInstance().setAccount(null);
		page.refresh();
		payButton().performClick();
		Cashier.confirm();
		assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachHandlerCodeDoesWhatTheResultHandlerSays() throws Exception {
		Cashier cashier = new Cashier(Cashier.PRICING);
		open();
		// The codes cover each branch: 90503 only shows a toast, 90502 shows a toast and rebuilds
		// the page, 90303 starts ChargeActivity, and 90601 shows an alert and finishes the page
		// only after it is confirmed.
		send(90503, "m1");
		assertEquals("m1", ShadowToast.getTextOfLatestToast());
		View before = root();
		send(90502, "m2");
		assertEquals("m2", ShadowToast.getTextOfLatestToast());
		assertNotSame(before, root());
		send(90303, null);
		assertEquals(ChargeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		send(90601, "bad");
		assertFalse(page.isFinishing());
		assertEquals("bad", Cashier.confirm());
		assertTrue(page.isFinishing());

		open();
		// Each code that finishes the page needs a fresh page, so open() is called again before
		// it.
		send(5515, "cancelled");
		assertEquals("cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		open();
		send(90500, "paid by the test");
		// Only 5515 and 90500 reach the pay callback, as 5515 and 0, after the session's -1.
		assertEquals("[-1, 5515, 0]", cashier.results.toString());
		assertTrue(page.isFinishing());

		OrderActivity first = open();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// A successful charge (90300) finishes only the ChargeActivity, not the OrderActivity
		// opened before it.
		charge.mHandler.obtainMessage(90300).sendToTarget();
		shadowOf(getMainLooper()).idle();
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertTrue(charge.isFinishing());
		assertFalse(first.isFinishing());
	}

	@Test
	public void helpOpensTheWebPageWithTheHelpUrlAndTitle() throws Exception {
		new Cashier(Cashier.PRICING);
		open();
		// The help view starts an intent that, given to WebActivity, sets its title and loads the
		// pricing's HelpURL.
		root().getChildAt(2).performClick();
		Intent help = shadowOf(page).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
		assertEquals("客服中心", web.getTitle().toString());
		View content = ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/help", shadowOf((android.webkit.WebView) content).getLastLoadedUrl());
	}
}
