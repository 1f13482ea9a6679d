/*
 * Base activity for payment pages, built around a Handler that turns result codes from the pay hub
 * into a toast, a subclass refresh, an error dialog, navigation or a full teardown of the pay
 * flow. onResume registers this page's handler with SdkMainPayHub and onDestroy hands it back, so
 * messages go to the page in front. Subclasses supply refresh(), which also runs after any
 * returned activity result and after a successful login started from account().
 */
package com.fentenix.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fentenix.SdkContext;
import com.fentenix.account.ui.login.LoginLauncher;
import com.fentenix.image.ImageLoader;
import com.fentenix.log.Logger;
import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.sdk.main.SdkMainBegsession;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.sdk.main.WebActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.EventReporter;
import com.fentenix.utils.ResourceCleaner;

/**
 * 抽象了所有具体支付页面的共同业务逻辑，因此抽象成基类
 */
public abstract class PayBaseActivity extends BaseActivity {
	private static final String TAG = PayBaseActivity.class.getSimpleName();

	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread that
	 * constructs the activity; messages built with obtainMessage on it are handled there.
	 */
	protected ResultHandler mHandler = new ResultHandler(Looper.myLooper());
	/**
	 * Index into the page's pay type list, written by updatePosition when the list view changes
	 * its selection.
	 */
	protected int payPosition = 0;

	class ResultHandler extends Handler {
		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to String, so senders must put a String or nothing there; appResp
			// stays "" when the message carries no Bundle.
			String erroeMsg = (String) msg.obj;
			Bundle b = msg.getData();
			String appResp = "";
			if (null != b) {
				appResp = b.getString("AppResp");

			}

			// 5515, 5521 and 6201 show the text and end the whole flow with that code, 90500 ends
			// it with code 0 and no toast, and 90100 and 90200 only reload the page.
			switch (msg.what) {
			case 5515:
			case 5521:
				showToastAtCenter(erroeMsg);
				finishWithResult(msg.what, appResp, erroeMsg);
				break;
			case 6201:
				showToastAtCenter(erroeMsg);
				finishWithResult(msg.what, appResp, erroeMsg);
				break;
			case 90100:
				refresh();
				break;
			case 90200:
				refresh();
				break;
			case 90300:
				// 充值成功，返回个人中心
				showToastAtCenter(getString(ResourceUtils.getStringId(PayBaseActivity.this, "ipay_recharge_success")));
				ActivityManager.getInstance().finishToPersonCenter();
				break;
			case 90301:
				showToastAtCenter(erroeMsg);
				finish();
				break;
			case 90303:
				Intent mIntent = new Intent();
				mIntent.setClass(PayBaseActivity.this, ChargeActivity.class);
				PayBaseActivity.this.startActivity(mIntent);
				break;
			case 90500:
				finishWithResult(0, appResp, erroeMsg);
				break;
			case 90502:
				showToastAtCenter(erroeMsg);
				refresh();
				break;
			case 90503:
				showToastAtCenter(erroeMsg);
				break;
			case 90504:
				showToastAtCenter(erroeMsg);
				break;
			case 90601:
				showErrorDialog(erroeMsg);
				break;
			case 90602:
				showErrorDialog(erroeMsg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 结束流程并返回结果
	 */
	private void finishWithResult(int resultCode, String appResp, String erroeMsg) {
		// Events are flushed and the hub, activity stack, caches and SDK context are all released
		// before onPayResult runs, and this activity finishes last.
		EventReporter.flush();
		SdkMainPayHub.getInstance().onDestroy();
		ActivityManager.getInstance().finishAllActivity();
		AccountCacheHelper.getInstance().destroy();
		ViewInfoCache.getInstance().destroy();
		CashierPricing.getInstance().destroy();
		PayConfigHelper.getInstance().destroy();
		ImageLoader.getInstance().clearCache();
		ResourceCleaner.getInstance().release();
		SdkContext.getInstance().reset();
		SdkMainBegsession.getInstance().onPayResult(resultCode, appResp, erroeMsg);
		finish();
	}

	/**
	 * The dialog's single button closes only this page, not the whole pay flow.
	 */
	private void showErrorDialog(String errorMessage) {
		new IpayCommonDialog.Builder(this).setMessageCenter(true).setMessage(errorMessage)
				.setPositiveButton(getString(ResourceUtils.getStringId(this, "ipay_confirm")), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PayBaseActivity.this.finish();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG, "requestCode:" + requestCode);
		// Every returning activity triggers a reload, whatever its requestCode or resultCode.
		refresh();
	}

	abstract protected void refresh();

	public void updatePosition(int position) {
		payPosition = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes this page's own handler, unlike the no-argument hub call made during
		// finishWithResult.
		SdkMainPayHub.getInstance().onDestroy(mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Routes the hub's result messages to the page in front, also on return from another page.
		SdkMainPayHub.getInstance().setHandler(mHandler);
	}

	public void account(final Activity container) {
		// The login screen is started from the given container, which need not be this activity; a
		// successful login only reloads this page.
		LoginLauncher.startLogin(container, getContentInfo(94), "login_ui", new LoginCallback() {

			@Override
			public void onLoginSuccess(Activity activity, LoginResult loginResult) {
				refresh();
			}
		});

	}

	/**
	 * 打开客服中心
	 */
	protected void openServiceCenter() {
		try {
			Intent showWebActivity = new Intent();
			showWebActivity.putExtra("PARAM_URL", CashierPricing.getInstance().getHelpURL());
			showWebActivity.putExtra("PARAM_TITLE",
					getString(ResourceUtils.getStringId(this, "ipay_person_center_server_center")));
			showWebActivity.setClass(this, WebActivity.class);
			startActivity(showWebActivity);
		} catch (ActivityNotFoundException e) {
			// If WebActivity cannot be started, code 90502 carries a manifest tip to the handler,
			// which shows it as a toast and then reloads.
			mHandler.obtainMessage(90502,
					getString(ResourceUtils.getStringId(PayBaseActivity.this, "ipay_tips_android_mani_fest"))).sendToTarget();
		}
	}

}
