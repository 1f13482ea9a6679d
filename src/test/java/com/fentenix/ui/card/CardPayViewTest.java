/*
 * Tests the card form that ChargeActivity shows. open builds the activity from an intent and takes
 * the first child under the content view as the CardPayView. choose clicks a row in the latest
 * dialog's list and checks that the dialog closes. Each test loads the shared PRICING first. The
 * tests check the card type and amount pickers, number and password checks, the fee and surplus
 * messages and the requests sent.
 */
package com.fentenix.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fentenix.Cashier;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.ui.activity.ChargeActivity;
import com.fentenix.ui.activity.OrderActivity;
import com.fentenix.ui.resource.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardPayViewTest {
	private ChargeActivity page;
	private CardPayView form;

	private void open(Intent intent) {
		page = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
		// The form must be the content view's first child; tests reach its fields directly.
		form = (CardPayView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	private View submit() {
		return form.findViewById(ResourceUtils.getId(page, "btn_submit"));
	}

	private static void choose(int position) {
		// The latest dialog is the picker just opened; its list is the first child under the
		// content view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertFalse(dialog.isShowing());
	}

	private void fill(String number, String password) {
		form.cardNumberEdit.setText(number);
		form.cardPasswordEdit.setText(password);
	}

	@Test
	public void rechargeCardPaysTheOrderWithTheCardsPayInfo() throws Exception {
		Cashier cashier = new Cashier(Cashier.PRICING);
		OrderActivity list = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		ListView types = (ListView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		// Picking pay type 3, the recharge card, and pressing pay starts the ChargeActivity whose
		// intent is used below.
		types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
		root.getChildAt(1).performClick();
		open(shadowOf(list).getNextStartedActivity());

		View typeRow = form.findViewById(ResourceUtils.getId(page, "view_cardType"));
		typeRow.findViewById(ResourceUtils.getId(page, "common_input_layout")).performClick();
		// CardB's only price is 2000, so it shows 20元.
		choose(1);
		assertEquals("CardB", form.cardTypeValue.getText().toString());
		assertEquals("20元", form.cardAmountValue.getText().toString());
		typeRow.findViewById(ResourceUtils.getId(page, "edit")).performClick();
		// Switching back to CardA and picking its second price, 5000, shows 50元.
		choose(0);
		form.amountEdit.performClick();
		choose(1);
		assertEquals("50元", form.cardAmountValue.getText().toString());

		View numberError = form.cardNumberError;
		fill("123", "");
		// The focus listener is called directly, because no real focus change happens here; losing
		// focus with 3 digits, below NoMin 15, shows the error.
		form.cardNumberEdit.getOnFocusChangeListener().onFocusChange(form.cardNumberEdit, false);
		assertEquals(View.VISIBLE, numberError.getVisibility());
		form.cardNumberEdit.getOnFocusChangeListener().onFocusChange(form.cardNumberEdit, true);
		assertEquals(View.GONE, numberError.getVisibility());
		fill("123456789012345", "1234567");
		// The number is grouped by fours: 15 digits become 1234 5678 9012 345.
		assertEquals("1234 5678 9012 345", form.cardNumberEdit.getText().toString());
		// A 7-character password is below PwdMin 8; appending an eighth character enables submit.
		assertFalse(submit().isEnabled());
		form.cardPasswordEdit.append("8");
		assertTrue(submit().isEnabled());

		submit().performClick();
		// The 50 card minus the 10 order leaves a surplus of 40.00; the 2.00 fee is 5% of it, from
		// RechrRate 5.
		assertEquals("卡内多出40.00元，扣除手续费2.00元后存入余额", Cashier.confirm());
		Cashier.await(() -> cashier.results.size() == 2);
		assertEquals(6201, (int) cashier.results.get(1));
		// the card's pay info makes the order two RSA blocks long
		assertEquals(256, cashier.server.requests("pay-gateway.example/v4/pay").get(0).body.length);
	}

	@Test
	public void rechargeConfirmsTheFeeThenChargesThroughTheHub() throws Exception {
		Cashier cashier = new Cashier(Cashier.PRICING);
		open(new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class));
		fill("123456789012345", "12345678");
		submit().performClick();
		// With no PAY_INDEX extra, the form uses the first card at 10.00: the fee is 5%, 0.50, and
		// the 9.50 left becomes 95.00 coins.
		assertEquals("充值10.00元，手续费0.50元，到账95.00示例币", Cashier.confirm());
		Cashier.await(() -> page.isFinishing());
		assertEquals(1, cashier.server.requests("/v4/rechr/pay").size());
		// The charge request is sent once, and the page finishes showing a toast with the expected
		// prefix.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络异常"));
	}

	@Test
	public void gameCardNeedsAnAmountWithinTheCardsRange() throws Exception {
		new Cashier(Cashier.PRICING);
		// PAY_INDEX 4 opens the game card, whose amount must be typed in before submit is enabled.
		open(new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtra(ChargeActivity.PAY_INDEX, 4));
		fill("12345678", "1234");
		assertFalse(submit().isEnabled());
		EditText amount = form.amountEdit;
		amount.setText("99");
		assertTrue(submit().isEnabled());
		submit().performClick();
		// 99 is above MaxPrice 5000, shown as 50, so submitting shows the 5 to 50 range instead of
		// paying.
		assertEquals("请输入5至50元的面额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "de")
	public void aCommaLocaleShowsTheFeeAndTheSurplus() throws Exception {
		new Cashier(Cashier.PRICING);
		open(new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class));
		fill("123456789012345", "12345678");
		submit().performClick();
		assertEquals("充值10,00元，手续费0,50元，到账95,00示例币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Setting RechrRate to 0 on the shared pay type drops the fee; the change is made before
		// the form opens so the form reads it.
		CashierPricing.getInstance().getPayTypes().get(3).RechrRate = 0;
		open(new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtra(ChargeActivity.PAY_INDEX, 3));
		form.amountEdit.performClick();
		choose(1);
		fill("123456789012345", "12345678");
		submit().performClick();
		// With no fee, the 40,00 surplus turns into 400,00 coins, ten per unit.
		assertEquals("卡面额50,00元，订单10,00元，多出的40,00元转为400,00示例币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
