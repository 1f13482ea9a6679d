/*
 * Builds the list of pay types for a payment page and carries the chosen type into a payment.
 * initLayout settles on a valid, unblocked selection, builds a fully expanded list backed by
 * PayTypeAdapter and wires the pay button, while item clicks move the selection. The pay button
 * goes through onPayTypeSelected, which drops rapid repeat clicks, checks login and balance for
 * the balance pay type or asks to confirm a surcharge for the others, and ends in startPayment,
 * where card types first refresh card info. Failures of that refresh are posted to the activity's
 * handler, and prices are long cents shown as two-decimal amounts.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.SdkContext;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.schemas.DescSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.sdk.main.UpdateConfigInfo;
import com.fentenix.image.ImageLoadListener;
import com.fentenix.image.ImageLoader;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.IPayAlertDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.EventReporter;
import com.fentenix.utils.PayTypeUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 支付类别列表
 */
public class PayTypeListView implements AdapterView.OnItemClickListener {

	PayBaseActivity activity;
	/**
	 * Raw list whose items are cast to PayTypesSchema wherever they are read.
	 */
	private List payTypes;
	/**
	 * The pay button's listener reads this field when clicked, so a later item click changes what
	 * the button pays for.
	 */
	int selectedIndex = 0;
	private View payButton;
	private PayTypeAdapter adapter;
	private long clickIntervalMs = 1000;// 设置按钮点击间隔
	/**
	 * Starting at -1 means the first click always passes the interval check in onPayTypeSelected.
	 */
	private long lastClickTime = -1;

	public PayTypeListView(PayBaseActivity activity, List payTypes, View payButton) {
		this.activity = activity;
		this.payTypes = payTypes;
		this.payButton = payButton;
	}

	public LinearLayout initLayout(int selectedIndex) // 初始时默认选中位置
	{
		this.selectedIndex = selectedIndex;

		if (payTypes != null) {
			if (payTypes.size() > 0) {
				// An index past the end falls back to 0; with 3 types and index 5 the selection
				// becomes 0.
				if (this.selectedIndex > (payTypes.size() - 1)) {
					this.selectedIndex = 0;
				}
				// A blocked entry gives way to the first selectable one, if there is any.
				for (int i = 0; i < payTypes.size() && !TextUtils.isEmpty(((PayTypesSchema) payTypes.get(this.selectedIndex)).Block); i++) {
					if (TextUtils.isEmpty(((PayTypesSchema) payTypes.get(i)).Block)) {
						this.selectedIndex = i;
					}
				}
			}
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Measured at the full height of all its rows; see MyListView.
		MyListView listView = new MyListView(activity, null);
		listView.setDividerHeight(0);
		adapter = new PayTypeAdapter(activity);
		listView.setAdapter(adapter);

		adapter.setSelectedPosition(this.selectedIndex);
		// When every type is blocked, amount stays 0 and the button shows the plain confirm text
		// and is disabled.
		boolean hasSelectable = hasSelectableItem();
		long amount = 0;
		if (payTypes != null && hasSelectable) {
			// The loop above has already moved selectedIndex to an unblocked entry, so this price
			// belongs to a selectable type.
			PayTypesSchema ft = (PayTypesSchema) payTypes.get(this.selectedIndex);
			amount = ft.Price;
		}
		if (payButton != null) {
			if (hasSelectable) {
				((TextView) payButton).setText(formatPayButtonText(amount));
				payButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reportPayClick(PayTypeListView.this.selectedIndex);
						onPayTypeSelected(PayTypeListView.this.selectedIndex);
					}
				});
			} else {
				((TextView) payButton).setText(activity.getString(ResourceUtils.getStringId(activity, "ipay_confirm_pay")));
				payButton.setEnabled(false);
			}
		}
		listView.setOnItemClickListener(this);
		layout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * Cents become units: 1999 gives 19.99 and 2000 gives 20.00 after setScale(2); dividing a
	 * whole number by 100 leaves at most two decimals, so setScale needs no rounding mode.
	 */
	private String formatPayButtonText(long amount) {
		return activity
				.getString(ResourceUtils.getStringId(activity, "ipay_ui_pay_hub_ensure_pay"))
				.concat(new BigDecimal(amount).divide(new BigDecimal(100)).setScale(2).toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PayTypesSchema ft = null;
		long amount = 0;
		if (payTypes != null) {
			ft = (PayTypesSchema) payTypes.get(position);
			amount = ft.Price;
		}
		// Blocked entries are ignored: selection, button text and event stay as they were.
		if (ft != null && TextUtils.isEmpty(ft.Block)) {
			selectedIndex = position;
			// Keeps the activity's payPosition in step with the list.
			activity.updatePosition(selectedIndex);
			adapter.setSelectedPosition(selectedIndex);
			// Forces every row to rebind so only the new position shows the checked icon.
			adapter.notifyDataSetInvalidated();

			if (payButton != null) {
				((TextView) payButton).setText(formatPayButtonText(amount));
			}
			Map map = new HashMap();
			if (ft != null) {
				map.put("paytype", String.valueOf(ft.ID));
			}
			EventReporter.onEvent("cashier_changepayment", map);
		}
	}

	/**
	 * Shows a loading dialog that each callback dismisses first; success starts the payment
	 * through the hub, while the error callbacks post an ErrorCode and message to the activity's
	 * handler, and an empty balance only dismisses the dialog.
	 */
	private void updateCardInfo(final PayTypesSchema ft) {
		IPayLoadingDialog.showDialog(activity,
				activity.getString(ResourceUtils.getStringId(activity, "ipay_common_loading")));
		UpdateConfigInfo.getInstance().updatePayCardInfo(activity, ft, CashierPricing.getInstance().getTT(),
				new UpdateConfigInfo.CallBackListener() {
					@Override
					public void handleNetworkError(String errorMessage) {
						IPayLoadingDialog.cancelDialog();
						activity.mHandler.obtainMessage(ErrorCode.TRANSDATA_ERROR, errorMessage).sendToTarget();
					}

					@Override
					public void handleBalanceNull() {
						IPayLoadingDialog.cancelDialog();
					}

					@Override
					public void handleBalanceNoEnough(String price, String balance, String couponts,
							String fullPriceStr, String favourBalanceStr, String favourTicketStr, String favour,
							String isAibeibiDiscount) {
						IPayLoadingDialog.cancelDialog();
						// Seven values are joined with SPLIT_CHAR in this order: price, balance,
						// couponts, fullPriceStr, favourBalanceStr, favour, isAibeibiDiscount.
						activity.mHandler.obtainMessage(ErrorCode.PAYRESULT_BALANCE_NOENOUGH, price
								+ StringConstant.SPLIT_CHAR + balance + StringConstant.SPLIT_CHAR + couponts
								+ StringConstant.SPLIT_CHAR + fullPriceStr + StringConstant.SPLIT_CHAR
								+ favourBalanceStr + StringConstant.SPLIT_CHAR + favour + StringConstant.SPLIT_CHAR
								+ isAibeibiDiscount).sendToTarget();
					}

					@Override
					public void handleSuccess() {
						IPayLoadingDialog.cancelDialog();
						// The index passed here is the current selectedIndex field, read when the
						// callback fires.
						SdkMainPayHub.getInstance().startPay(activity, OrderBean.buildPayOrderBean(ft), selectedIndex);
					}

					@Override
					public void handleOrderNotexist(String errorMessage) {
						IPayLoadingDialog.cancelDialog();
						activity.mHandler.obtainMessage(ErrorCode.ORDER_MERCHANTS_NOT_EXIST,
								errorMessage).sendToTarget();
					}
				});
	}

	/**
	 * Debit and credit card types go through updateCardInfo before paying; other types start at
	 * once, and a null type does nothing.
	 */
	final void startPayment(PayTypesSchema ft, int selectedIndex) {

		if (ft != null) {

			if (PayTypeUtils.isDebitCardPayType(ft.Key) || PayTypeUtils.isCreditCardPayType(ft.Key)) {
				updateCardInfo(ft);
			} else {
				SdkMainPayHub.getInstance().startPay(activity, OrderBean.buildPayOrderBean(ft), selectedIndex);
			}
		}
	}

	private void reportPayClick(int selectedIndex) {
		Map<String, String> map = new HashMap<String, String>();
		// The paytype entry is added only when the selected item exists; the event is sent either
		// way, possibly with an empty map.
		if (payTypes != null && payTypes.get(selectedIndex) != null) {
			map.put("paytype", String.valueOf(((PayTypesSchema) payTypes.get(selectedIndex)).ID));
		}
		EventReporter.onEvent("cashier_click_pay", map);
	}

	// 是否存在可选择（未被屏蔽）的支付方式
	private boolean hasSelectableItem() {
		// A null list counts as having no selectable entry.
		if (payTypes != null)
			for (Iterator iterator = payTypes.iterator(); iterator.hasNext();) {
				PayTypesSchema ft = (PayTypesSchema) iterator.next();
				if (TextUtils.isEmpty(ft.Block)) {
					return true;
				}
			}
		return false;
	}

	/**
	 * The confirm button opens OrderActivity only when an account is present, otherwise it shows a
	 * warning toast; the other button just dismisses.
	 */
	private void showRechargeDialog() {
		String rule = activity.getString(ResourceUtils.getStringId(activity, "ipay_tips_recharge_aibeibi"));
		String okText = activity.getString(ResourceUtils.getStringId(activity, "ipay_goto_recharge"));
		String cannelText = activity.getString(ResourceUtils.getStringId(activity, "ipay_charge_type_item_other"));
		new IpayCommonDialog.Builder(activity).setMessageCenter(true).setMessage(rule)
				.setPositiveButton(okText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SdkContext.getInstance().getAccount() == null) {
							Toast.makeText(
									activity,
									activity.getString(ResourceUtils.getStringId(activity, "ipay_account_security_worning")),
									Toast.LENGTH_SHORT).show();
						} else {
							activity.startActivity(new Intent(activity, OrderActivity.class));
						}
					}
				}).setNegativeButton(cannelText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * Clicks within 1000 ms of the last accepted one are dropped, and only accepted clicks update
	 * lastClickTime: accepted at 10000, a click at 10800 is ignored and one at 11001 goes through.
	 */
	final void onPayTypeSelected(int selectedIndex) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime > clickIntervalMs) {
			lastClickTime = currentTime;
			PayTypesSchema ft = (PayTypesSchema) payTypes.get(selectedIndex);
			if (PayTypeUtils.isAibeibiPayType(ft.Key)) {
				checkBalanceAndPay(ft, selectedIndex);
			} else {
				// A price above the cashier price needs confirmation: 1050 against 1000 shows
				// 10.50 with a 0.50 surcharge; an equal or lower price pays straight away.
				if (ft.Price > CashierPricing.getInstance().getPrice()) {
					String tradePrice = new BigDecimal(ft.Price).divide(new BigDecimal(100)).setScale(2).toString();
					long commission = ft.Price - CashierPricing.getInstance().getPrice();
					String commissionText = new BigDecimal(commission).divide(new BigDecimal(100)).setScale(2).toString();
					String message = activity.getString(ResourceUtils.getStringId(activity, "ipay_pay_tips_commission"),
							tradePrice, commissionText);
					new IpayCommonDialog.Builder(activity)
							.setMessageCenter(true)
							.setMessage(message)
							.setPositiveButton(activity.getString(ResourceUtils.getStringId(activity, "ipay_confirm_pay")),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Confirming reports the click and starts the payment;
											// cancelling leaves nothing changed.
											reportPayClick(selectedIndex);
											startPayment(ft, selectedIndex);
										}
									})
							.setNegativeButton(
									activity.getString(ResourceUtils.getStringId(activity, "ipay_common_alert_dialog_cancel")),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
				} else {
					startPayment(ft, selectedIndex);
				}
			}
		}
	}

	/**
	 * An empty login name leads to the login dialog; otherwise a price above getVC() leads to the
	 * recharge dialog, and anything else to the confirmation dialog.
	 */
	private void checkBalanceAndPay(PayTypesSchema ft, int selectedIndex) {
		String loginName = CashierPricing.getInstance().getLName();
		if (!TextUtils.isEmpty(loginName)) {
			if (ft.Price > CashierPricing.getInstance().getVC()) {
				showRechargeDialog();
			} else {
				showCommissionDialog(ft, selectedIndex);
			}
		} else {
			showLoginDialog();
		}
	}

	private void showLoginDialog() {
		String message = activity.getString(ResourceUtils.getStringId(activity, "ipay_account_security_tips"));
		String okText = activity.getString(ResourceUtils.getStringId(activity, "ipay_goto_login"));
		String cannelText = activity.getString(ResourceUtils.getStringId(activity, "ipay_charge_type_item_other"));
		new IpayCommonDialog.Builder(activity).setMessageCenter(true).setMessage(message)
				.setPositiveButton(okText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A successful login only reloads the page through
						// PayBaseActivity.account, so the user presses pay again to continue.
						activity.account(activity);
					}
				}).setNegativeButton(cannelText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 确认支付方式对话框.
	 */
	private void showCommissionDialog(final PayTypesSchema ft, final int selectedIndex) {
		// The message names a surcharge only when the type's price exceeds the cashier price, e.g.
		// 1200 against 1000 gives 12.00 and 2.00; otherwise it names just the price.
		if (ft != null) {
			String message = "";
			String price = new BigDecimal(ft.Price).divide(new BigDecimal(100)).setScale(2).toString();
			if (ft.Price > CashierPricing.getInstance().getPrice()) {
				long commission = ft.Price - CashierPricing.getInstance().getPrice();
				String commissionText = new BigDecimal(commission).divide(new BigDecimal(100)).setScale(2).toString();
				message = activity.getString(
						ResourceUtils.getStringId(activity, "ipay_aibeibi_pay_tips_commission"), price,
						commissionText);
			} else {
				message = activity.getString(ResourceUtils.getStringId(activity, "ipay_aibeibi_pay_tips"),
						price);
			}
			new IPayAlertDialog.Builder(activity)
					.setMessage(message)
					.setCloseButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
					.setConfirmButtonText(activity.getString(ResourceUtils.getStringId(activity, "ipay_confirm_pay")))
					.setConfirmButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reportPayClick(selectedIndex);
							startPayment(ft, selectedIndex);
						}
					}).show();
		}
	}

	/**
	 * getItem always returns null, so row data is read straight from payTypes by position.
	 */
	class PayTypeAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater = null;

		public PayTypeAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Stays -1, with no row checked, until setSelectedPosition is called.
		 */
		private int selectedPosition = -1;

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			return payTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through a ViewHolder kept in the view's tag, so every bind must
			// reset all visibilities and images it may have changed before.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "ipay_ui_pay_type_item"), parent, false);

				holder.layout = (LinearLayout) convertView.findViewById(ResourceUtils.getId(context, "ll_pay_type_item_top"));
				holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getId(context, "iv_pay_type_icon"));
				holder.checkIcon = (ImageView) convertView.findViewById(ResourceUtils.getId(context, "iv_item_right"));
				holder.nameView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "tv_pay_type_name"));
				holder.discountView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "tv_pay_type_discount"));
				holder.msgView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "tv_pay_type_msg"));
				holder.itemRoot = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(context,
						"rl_list_view_item"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PayTypesSchema item = (PayTypesSchema) payTypes.get(position);
			// 以tag标记图标来源，避免列表复用时图片错位
			int localRes = PayTypeUtils.getLocalIconResId(context, item.Key);
			// A bundled icon wins over a remote one, and the tag records the source so a reused
			// row is not left showing another item's image.
			if (localRes != 0) {
				holder.icon.setTag(item.Key);
				if (holder.icon.getTag() != null && item.Key.equals(holder.icon.getTag())) {
					holder.icon.setImageResource(localRes);
				}
			} else {

				// The remote icon URL is the cashier's icon base plus the type key; a failed load
				// falls back to the default pay type drawable.
				String url = CashierPricing.getInstance().getIconUrl() + item.Key;
				holder.icon.setTag(url);

				ImageLoader.getInstance().displayImage(holder.icon, url, new ImageLoadListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view) {
						((ImageView) view).setImageResource(ResourceUtils.getDrawableId(context, "ipay_ui_pay_type_default"));
					}
				});
			}

			// Made visible on every bind because markBlocked hides it on rows that may be reused
			// for unblocked items.
			holder.checkIcon.setVisibility(View.VISIBLE);
			if (selectedPosition == position) {
				holder.checkIcon.setImageResource(ResourceUtils.getDrawableId(context, "ipay_ui_checked"));
			} else {
				holder.checkIcon.setImageResource(ResourceUtils.getDrawableId(context, "ipay_ui_unchecked"));
			}

			holder.nameView.setText(item.Name);
			DescSchema fd = item.Desc;

			// Blocked rows get the grey background and show the Block text; unblocked rows are
			// white and show the Desc tag and discount, or hide both when there is no Desc.
			if (!TextUtils.isEmpty(item.Block)) {
				markBlocked(position, holder, Color.parseColor("#f5f5f9"));
			} else if (fd != null) {
				if (!TextUtils.isEmpty(item.Block)) {
					markBlocked(position, holder, Color.parseColor("#f5f5f9"));
				} else {
					setItemBackground(holder, Color.parseColor("#ffffff"));
					setTexts(holder, fd.tag, fd.discount);
				}
			} else {
				setItemBackground(holder, Color.parseColor("#ffffff"));
				setTexts(holder, "", "");
			}
			return convertView;
		}

		/**
		 * The check icon is made invisible rather than gone, so the row keeps its layout.
		 */
		private void markBlocked(final int position, ViewHolder holder, int color) {
			holder.itemRoot.setBackgroundColor(color);
			holder.msgView.setVisibility(View.VISIBLE);
			holder.msgView.setText(((PayTypesSchema) payTypes.get(position)).Block);
			holder.discountView.setVisibility(View.GONE);
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}

		private void setItemBackground(ViewHolder holder, int color) {
			holder.itemRoot.setBackgroundColor(color);
		}

		/**
		 * Each empty text hides its view, so a reused row does not keep text from an earlier item.
		 */
		private void setTexts(ViewHolder holder, String tag, String discount) {
			if (!TextUtils.isEmpty(tag)) {
				holder.msgView.setText(tag);
				holder.msgView.setVisibility(View.VISIBLE);
			} else {
				holder.msgView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(discount)) {
				holder.discountView.setText(discount);
				holder.discountView.setVisibility(View.VISIBLE);
			} else {
				holder.discountView.setVisibility(View.GONE);
			}
		}
	}

	private class ViewHolder {

		LinearLayout layout;
		ImageView icon;
		ImageView checkIcon;
		TextView nameView;
		TextView discountView;
		TextView msgView;
		RelativeLayout itemRoot;
	}

	/**
	 * Passing Integer.MAX_VALUE >> 2 with AT_MOST gives the largest size a MeasureSpec can hold,
	 * since its top two bits carry the mode, so the list measures every row and reports its full
	 * height instead of scrolling.
	 */
	public class MyListView extends ListView {
		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		// 高度按全部条目展开
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}

	}
}
