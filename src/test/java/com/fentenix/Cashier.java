/*
 * Sets up the fentenix cashier tests. It starts the server with PaymentRoutes and builds a plain
 * Activity that calls startPay once. It waits until the pay callback has recorded a code in
 * results, then loads an optional pricing JSON into the CashierPricing singleton. Later pages
 * report into the same results list, so index 0 always holds the session's code and later indexes
 * hold the codes of later payments. await and confirm drive the main looper for the tests that use
 * this setup.
 */
package com.fentenix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.sdk.main.SdkMainBegsession;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PaymentRoutes;
import standin.StandInServer;

/** The cashier tests' setting: the payment stand-in, a game activity that pays, a session's pricing. */
public class Cashier {
	/**
	 * Single quotes are accepted by org.json. Prices shown on screen are these values divided by
	 * 100, for example 1000 as ¥10.00 and 1050 as ¥10.50. The pay types keep their list order:
	 * index 2 is blocked, index 3 holds two recharge cards and index 4 is a game card whose 500 to
	 * 5000 range is shown as 5 to 50.
	 */
	public static final String PRICING = "{'Code':0,'Price':1000,'TT':'t1','HelpURL':'http://127.0.0.1/help',"
			+ "'IconUrl':'http://127.0.0.1/icon/','PayTypes':["
			+ "{'ID':1,'Key':'wallet','Name':'Wallet','Price':1000},"
			+ "{'ID':2,'Key':'bank','Name':'Bank','Price':1050,'Desc':{'tag':'fee','discount':'-5%'}},"
			+ "{'ID':3,'Key':'closed','Name':'Closed','Price':1000,'Block':'maintenance'},"
			+ "{'ID':4,'Key':'rechargecard','Name':'Recharge card','Price':1000,'RechrRate':5,'MinPrice':1000,'MaxPrice':20000,"
			+ "'Cards':[{'Name':'CardA','Code':'A','Prices':[1000,5000],'NoMin':15,'NoMax':16,'PwdMin':8,'PwdMax':8,'MinPrice':1000,'MaxPrice':10000},"
			+ "{'Name':'CardB','Code':'B','Prices':[2000],'NoMin':10,'NoMax':10,'PwdMin':6,'PwdMax':6,'MinPrice':2000,'MaxPrice':2000}]},"
			+ "{'ID':5,'Key':'gamecard','Name':'Game card','Price':1000,"
			+ "'Cards':[{'Name':'G','Code':'G','NoMin':4,'NoMax':8,'PwdMin':4,'PwdMax':4,'MinPrice':500,'MaxPrice':5000}]}]}";

	public final StandInServer server;
	public final Activity game;
	/**
	 * Result codes from the startPay callback, in the order they arrive.
	 */
	public final List<Integer> results = new ArrayList<Integer>();

	/** Starts the stand-in and lets a game activity open a session, which fails as every one does. */
	public Cashier(String pricing) throws Exception {
		server = StandInServer.start();
		PaymentRoutes.install(server);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Each callback appends its code, so an order page's payment result later lands at index
		// 1.
		SdkMainBegsession.getInstance().startPay(game, "{'order':'o1'}", (code, appResp, msg) -> results.add(code));
		// The session must answer before the pricing is loaded; null keeps whatever CashierPricing
		// holds after the session.
		await(() -> !results.isEmpty());
		if (pricing != null) {
			CashierPricing.getInstance().load(new JSONObject(pricing));
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before each idle, so one that already holds returns without
		// running the looper.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checking once more makes a timeout fail as an assertion instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	/** Presses the latest alert's positive button; returns the alert's message. */
	public static String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the click, because pressing the button may dismiss the
		// dialog.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posted, so callers see its effects straight away.
		shadowOf(getMainLooper()).idle();
		return message;
	}
}
