/*
 * Builds the card payment screen, switching each row's behaviour on whether payType.Key is a
 * recharge card or a game card. The schema at selectedTypeIndex in cardSchemas drives the price
 * list, the input length limits and the minimum lengths that enable submit. The small listener
 * classes in this package write the selection fields and call back into this view. On submit the
 * card value is checked against the schema, and in charge mode also against the pay type.
 * Depending on the result it starts the payment, opens a confirmation dialog or shows a range
 * toast. isCharge chooses the titles, button labels, checks and order builder.
 */
package com.fentenix.ui.card;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.schemas.CardSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.log.Logger;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.IPaySingleSelectDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.EditTextFormatter;
import com.fentenix.utils.MoneyFormatter;
import com.fentenix.utils.PayTypeUtils;
import com.fentenix.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = CardPayView.class.getSimpleName();
	/**
	 * Integer prices of the selected schema, in the same units as cardValue and shown divided by
	 * 100. The type-change listener clears it before each refresh.
	 */
	List priceList = new ArrayList();
	/**
	 * Index into cardSchemas; every lookup of the current schema reads cardSchemas at this index.
	 */
	int selectedTypeIndex = 0;
	/**
	 * Index into priceList, set by the price chooser and reset to 0 when the type changes.
	 */
	int selectedPriceIndex = 0;
	/**
	 * The most recent type or price chooser; its item listeners dismiss it through this field.
	 */
	IPaySingleSelectDialog selectDialog = null;
	EditText cardNumberEdit;
	EditText cardPasswordEdit;	
	TextView cardNumberError;
	TextView cardPasswordError;
	private List cardSchemas;
	TextView cardAmountValue;
	TextView cardTypeValue;
	PayTypesSchema payType;
	Activity activity;
	private Button submitButton;
	EditText amountEdit;
	/**
	 * True for a charge order and false for paying for payType; it picks the labels, the
	 * validation in onSubmit and the order builder.
	 */
	private boolean isCharge;
	/**
	 * Passed to startPay on the pay path only.
	 */
	private int payRequestCode;
	/**
	 * Title of the card type row; initAmountRow relabels it by pay type.
	 */
	private TextView cardTypeTitle;

	public CardPayView(Context context, boolean isCharge, PayTypesSchema payType, List cardSchemas,
			int payRequestCode) {
		super(context);
		Logger.info(TAG, "isCharge:" + isCharge);
		// The context must be an Activity, since it is cast here and later used for dialogs and
		// finish().
		this.activity = (Activity) context;
		this.payType = payType;
		this.isCharge = isCharge;
		this.cardSchemas = cardSchemas;
		this.payRequestCode = payRequestCode;

		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));		
		// Inflates into this view, so later findViewById calls search the inflated layout.
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ipay_sub_game_pay_v"), this);
		ImageView leftIcon = (ImageView) this.findViewById(ResourceUtils.getId(activity, "activity_title_bar_left"));
		TextView titleView = (TextView) this.findViewById(ResourceUtils.getId(activity, "activity_title_bar_middle"));
		TextView rightText = (TextView) this.findViewById(ResourceUtils.getId(activity, "activity_title_bar_right"));
		final TextView tipsText = (TextView) this.findViewById(ResourceUtils.getId(activity, "tv_tips_info"));
		// The tips start hidden; only the pay path of applyActionLabels shows them.
		tipsText.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);		
		leftIcon.setOnClickListener(new BackClickListener(this));
		// initCardTypeRow must run before initAmountRow, which writes cardTypeTitle. Every row
		// must be set up before refreshCardSchema, which uses the fields they assign.
		initCardTypeRow(context);
		initAmountRow(context);		
		initCardNumberRow(context);
		initPasswordRow(context);
		submitButton = (Button) this.findViewById(ResourceUtils.getId(context, "btn_submit"));
		// Stays disabled until updateSubmitEnabled finds the required lengths.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		cardNumberError = (TextView) this.findViewById(ResourceUtils.getId(context, "tv_tips_cardNum_error"));
		cardPasswordError = (TextView) this.findViewById(ResourceUtils.getId(context, "tv_tips_cardPassword_error"));		
		new EditTextFormatter(cardNumberEdit);
		new EditTextFormatter(cardPasswordEdit);		
		// Loads schema 0 into the rows. applyActionLabels comes after it because it needs
		// submitButton, which is assigned above.
		refreshCardSchema();
		applyActionLabels(isCharge, payType, titleView, tipsText);
		updateSubmitEnabled();		
	}

	/**
	 * Applies the schema at selectedTypeIndex to the form: it appends the schema's prices, shows
	 * the selected price, sets the length filters, shows the type name, clears the card fields and
	 * reinstalls the key listeners. A null schema leaves the form untouched.
	 */
	final void refreshCardSchema() {
		CardSchema schema = (CardSchema) this.cardSchemas.get(this.selectedTypeIndex);
		if (schema != null) {
			int cardNameMaxLength;
			int cardPasswordMaxLength;
			List priceList = schema.getCardPriceList();
			// When the schema has no prices, the amount label keeps its earlier text.
			if (priceList != null) {
				// addAll appends, so a caller that switches type must clear priceList first.
				this.priceList.addAll(priceList);
				if (this.priceList != null && this.priceList.size() > 0) {
					// Example: a price of 5050 at selectedPriceIndex shows 50 followed by the
					// fixed unit literal, because integer division drops the remainder.
					int price = ((Integer) this.priceList.get(this.selectedPriceIndex)).intValue();
					int yuan = price / 100;
					this.cardAmountValue.setText(yuan + "\u5143");
					this.amountEdit.setText("");
				}
			}
			InputFilter[] numberFilter;
			InputFilter[] passwordFilter;
			cardNameMaxLength = schema.getCardNameMaxLen();
			cardPasswordMaxLength = schema.getCardPswMaxLen();
			// extra length leaves room for a separating space after every four characters
			numberFilter = new InputFilter[1];
			int cardNameMaxLen = cardNameMaxLength;
			// Example: a maximum of 16 allows 16 + 4 = 20 characters, and 18 allows 22.
			cardNameMaxLength = cardNameMaxLength / 4 + cardNameMaxLen;
			numberFilter[0] = new android.text.InputFilter.LengthFilter(cardNameMaxLength);
			cardNumberEdit.setFilters(numberFilter);
			passwordFilter = new InputFilter[1];
			int cardPasswordMaxLen = cardPasswordMaxLength;
			// The password gets the same widening; for example, 8 becomes 10.
			cardPasswordMaxLength = cardPasswordMaxLength / 4 + cardPasswordMaxLen;
			passwordFilter[0] = new android.text.InputFilter.LengthFilter(cardPasswordMaxLength);
			cardPasswordEdit.setFilters(passwordFilter);
			cardTypeValue.setText(schema.Name);
			// Both card fields are cleared on every refresh, so they must be typed again under the
			// new limits.
			cardNumberEdit.setText("");
			cardPasswordEdit.setText("");
			// These logs show the schema limits, not the widened filter lengths.
			Logger.debug(TAG, "Card number max length:" + cardNameMaxLen);
			Logger.debug(TAG, "Card password max length:" + cardPasswordMaxLen);
			// The key listeners are set again on each refresh, after the fields are cleared.
			setKeyListeners();
		}
	}

	/**
	 * Lists each schema's Name in cardSchemas order, so a picked position maps straight to
	 * selectedTypeIndex. The current type is preselected, and the item listener writes the chosen
	 * name into valueView and refreshes the form.
	 */
	void showCardTypeDialog(TextView valueView) {
		int i;
		String[] cardTypeNames = new String[cardSchemas.size()];
		for (i = 0; i < cardSchemas.size(); i++) {
			CardSchema cardSchema = (CardSchema) cardSchemas.get(i);
			cardTypeNames[i] = cardSchema.Name;
		}
		selectDialog = new IPaySingleSelectDialog.IPaySingleDialogBuilder(activity)
				.setTitle(activity
						.getString(ResourceUtils.getStringId(activity, "ipay_select_card_type"))).setCancelable(true)
				.setSingleChoiceItems(cardTypeNames, this.selectedTypeIndex,
						new CardTypeItemClickListener(this, valueView, cardTypeNames)).showSingleDialog();
	}

	/**
	 * On losing focus, shows errorView only when the space-free number is non-empty but shorter
	 * than the schema minimum; a valid or empty number leaves errorView as it was. Gaining focus
	 * hides it. Example: with a minimum of 10, "1234 5678" counts 8, so the error shows.
	 */
	final void showCardNumberError(boolean hasFocus, TextView errorView) {
		if (!hasFocus) {
			CardSchema schema = (CardSchema) this.cardSchemas.get(this.selectedTypeIndex);
			if (schema != null) {
				int cardNameMinLength = schema.getCardNameMinLen();
				int cardNumberEditLength = this.cardNumberEdit.getText().toString().trim().replace(" ", "").length();
				if (cardNumberEditLength > 0 && cardNumberEditLength < cardNameMinLength) {
					errorView.setVisibility(View.VISIBLE);
					return;
				}
				return;
			}
			return;
		}
		errorView.setVisibility(View.GONE);
	}

	/**
	 * In charge mode the title depends on whether payType.Key is a recharge card, the button gets
	 * the confirm-recharge string and the tips stay hidden. In pay mode the button shows the pay
	 * label followed by Price divided by 100 to two decimals, and the tips are shown.
	 */
	private void applyActionLabels(boolean isCharge, PayTypesSchema payType, final TextView titleView, final TextView tipsView) {
		String notify;
		if (isCharge) {
			notify = this.activity
					.getString(ResourceUtils.getStringId(this.activity, "ipay_recharge_card_recharge"));
			String ensurePay = this.activity.getString(ResourceUtils.getStringId(this.activity, "ipay_confirm_recharge"));
			String gameCard = this.activity.getString(ResourceUtils.getStringId(this.activity, "ipay_game_card_recharge"));
			if (PayTypeUtils.isRechargeCard(payType.Key)) {
				titleView.setText(notify);
				tipsView.setVisibility(View.GONE);
				this.submitButton.setText(ensurePay);
				return;
			}
			titleView.setText(gameCard);
			this.submitButton.setText(ensurePay);
			tipsView.setVisibility(View.GONE);
			return;
		}
		notify = this.activity.getString(
				ResourceUtils.getStringId(this.activity, "ipay_ui_pay_hub_ensure_pay"));
		String payTypeCardTitle = this.activity.getString(
				ResourceUtils.getStringId(this.activity, "ipay_recharge_card_pay"));
		String gameCard = this.activity.getString(ResourceUtils.getStringId(this.activity,
				"ipay_game_card_pay"));
		// Example: a Price of 1050 divides to 10.5, and setScale(2) turns it into "10.50".
		String price = new BigDecimal(payType.Price).divide(new BigDecimal(100)).setScale(2).toString();
		this.submitButton.setText(notify.concat(price));
		if (PayTypeUtils.isRechargeCard(payType.Key)) {
			titleView.setText(payTypeCardTitle);
			tipsView.setVisibility(View.VISIBLE);
			return;
		}
		titleView.setText(gameCard);
		tipsView.setVisibility(View.VISIBLE);
	}

	/**
	 * Enables submit by comparing the space-free field lengths with the current schema's minimums.
	 * Recharge cards need only the number and password, since their amount comes from the chooser;
	 * other types also need a non-empty typed amount. Example: with minimums 10 and 6, an empty
	 * amount enables the button only for a recharge card. A null schema leaves the button
	 * unchanged.
	 */
	final void updateSubmitEnabled() {
		boolean validAmount = false;
		CardSchema schema = (CardSchema) this.cardSchemas.get(this.selectedTypeIndex);
		if (schema != null) {		
			int cardNameMinLen = schema.getCardNameMinLen();
			int cardPasswordMinLen = schema.getCardPswMinLen();
			int cardNumberTextLength = this.cardNumberEdit.getText().toString().trim().replace(" ", "").length();
			int cardPasswordTextLength = this.cardPasswordEdit.getText().toString().trim().replace(" ", "").length();
			int cardAmountTextLength = this.amountEdit.getText().toString().trim().replace(" ", "").length();
			if (PayTypeUtils.isRechargeCard(this.payType.Key)) {
				if (cardNumberTextLength < cardNameMinLen || cardPasswordTextLength < cardPasswordMinLen) {
					validAmount = false;
				} else {
					validAmount = true;
				}
				this.submitButton.setEnabled(validAmount);
				return;
			}
			if (cardNumberTextLength < cardNameMinLen || cardPasswordTextLength < cardPasswordMinLen
					|| cardAmountTextLength <= 0) {
				validAmount = false;
			} else {
				validAmount = true;
			}
			this.submitButton.setEnabled(validAmount);
		}
	}

	/**
	 * Sets up the amount row by pay type. For recharge cards the field is not focusable, the value
	 * label and arrow show, and taps open the price chooser. For game cards the user types a
	 * number of at most four characters, the value label is hidden, the image view starts
	 * invisible and the text, focus and click listeners are attached. Other keys get neither
	 * setup.
	 */
	private void initAmountRow(Context context) {
		View row = this.findViewById(ResourceUtils.getId(context, "view_cardAmount"));
		// Every row reuses the same child ids, so lookups go through the row view rather than this
		// view.
		TextView tv_title = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_title"));
		String ipay_tip_cardAmount = context.getString(ResourceUtils.getStringId(context, "ipay_amount"));
		String ipay_tip_cardOperator = context.getString(ResourceUtils.getStringId(context, "ipay_operator"));
		String ipay_card_type = context.getString(ResourceUtils.getStringId(context, "ipay_card_type"));
		String ipay_tip_cardAmount_hint = context.getString(ResourceUtils.getStringId(context, "ipay_hint_input_card_amount"));
		tv_title.setText(ipay_tip_cardAmount);
		this.amountEdit = (EditText) row.findViewById(ResourceUtils.getId(context, "edit"));
		InputFilter[] numberFilter = new InputFilter[1];
		numberFilter[0] = new android.text.InputFilter.LengthFilter(4);
		this.amountEdit.setFilters(numberFilter);
		LinearLayout commonLayout = (LinearLayout) row
				.findViewById(ResourceUtils.getId(context, "common_input_layout"));
		this.cardAmountValue = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_right"));
		ImageView dropdown = (ImageView) row.findViewById(ResourceUtils.getId(context, "imageView"));
		if (PayTypeUtils.isRechargeCard(this.payType.Key)) {
			// cardTypeTitle is assigned in initCardTypeRow, so that method must run first.
			this.cardTypeTitle.setText(ipay_tip_cardOperator);
			dropdown.setImageResource(ResourceUtils.getDrawableId(context, "ipay_ui_right_arrow"));
			this.amountEdit.setFocusable(false);
			this.cardAmountValue.setVisibility(View.VISIBLE);
			dropdown.setVisibility(View.VISIBLE);
			this.amountEdit.setOnClickListener(new CardAmountClickListener(this));
			commonLayout.setOnClickListener(new AmountSelectRowClickListener(this));
		} else if (PayTypeUtils.isGameCard(this.payType.Key)) {
			this.cardTypeTitle.setText(ipay_card_type);
			dropdown.setVisibility(View.INVISIBLE);
			this.amountEdit.setHint(ipay_tip_cardAmount_hint);
			this.amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			this.cardAmountValue.setVisibility(View.INVISIBLE);
			this.amountEdit.addTextChangedListener(new AmountTextWatcher(this, dropdown));
			commonLayout.setOnClickListener(new AmountInputRowClickListener(this));
			this.amountEdit.setOnFocusChangeListener(new AmountFocusChangeListener(this, dropdown));
			dropdown.setOnClickListener(new AmountClearClickListener(this));
		}
	}

	/**
	 * Labels each price as its value divided by 100 plus the resource unit; for example, 10000
	 * gives "100" and the unit. The dialog preselects selectedPriceIndex, and its listener stores
	 * the chosen position and writes the same label into valueView. An empty priceList yields a
	 * dialog with no items.
	 */
	void showAmountDialog(TextView valueView) {
		String yuanText = this.activity.getString(ResourceUtils.getStringId(this.activity, "ipay_unit_yuan"));
		int i = 0;
		String[] items = new String[priceList.size()];
		for (i = 0; i < priceList.size(); i++) {
			int cardPrice = ((Integer) this.priceList.get(i)).intValue() / 100;
			items[i] = String.valueOf(cardPrice).concat(yuanText);
		}
		selectDialog = new IPaySingleSelectDialog.IPaySingleDialogBuilder(activity)
				.setTitle(activity
						.getString(ResourceUtils.getStringId(activity, "ipay_select_card_amount"))).setCancelable(true)
				.setSingleChoiceItems(items, this.selectedPriceIndex,
						new CardAmountItemClickListener(this, valueView, yuanText)).showSingleDialog();
	}

	/**
	 * Works like showCardNumberError for the password and its schema minimum: the error shows on
	 * losing focus only for a non-empty, too-short value, and gaining focus hides it.
	 */
	final void showPasswordError(boolean hasFocus, TextView errorView) {
		if (!hasFocus) {
			CardSchema schema = (CardSchema) this.cardSchemas.get(this.selectedTypeIndex);
			if (schema != null) {
				int cardPasswordMinLength = schema.getCardPswMinLen();
				int cardPswEditLength = this.cardPasswordEdit.getText().toString().trim().replace(" ", "").length();
				if (cardPswEditLength > 0 && cardPswEditLength < cardPasswordMinLength) {
					errorView.setVisibility(View.VISIBLE);
					return;
				}
				return;
			}
			return;
		}
		errorView.setVisibility(View.GONE);
	}

	private void setKeyListeners() {
		this.amountEdit.setKeyListener(new AmountKeyListener(this));
		this.cardNumberEdit.setKeyListener(new CardNumberKeyListener(this));
		this.cardPasswordEdit.setKeyListener(new PasswordKeyListener(this));
	}

	/**
	 * Sets the row's title and hint, hides its right-hand label and attaches the text watcher,
	 * focus listener and row click listener. The row's image view is handed to the watcher and the
	 * focus listener, and gets its own click listener.
	 */
	private void initCardNumberRow(Context context) {
		View row = this.findViewById(ResourceUtils.getId(context, "view_cardNum"));
		TextView tv_title = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_title"));
		String ipay_tip_cardNumber = context.getString(ResourceUtils.getStringId(context, "ipay_card_number"));
		String ipay_tip_cardNumber_hint = context.getString(ResourceUtils.getStringId(context, "ipay_input_card_number"));
		tv_title.setText(ipay_tip_cardNumber);
		this.cardNumberEdit = (EditText) row.findViewById(ResourceUtils.getId(context, "edit"));
		TextView tv_right = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_right"));
		tv_right.setVisibility(View.INVISIBLE);
		LinearLayout commonLayout = (LinearLayout) row
				.findViewById(ResourceUtils.getId(context, "common_input_layout"));
		ImageView clearIcon = (ImageView) row.findViewById(ResourceUtils.getId(context, "imageView"));
		this.cardNumberEdit.setHint(ipay_tip_cardNumber_hint);
		this.cardNumberEdit.addTextChangedListener(new CardNumberTextWatcher(this, clearIcon));
		commonLayout.setOnClickListener(new CardNumberRowClickListener(this));
		this.cardNumberEdit.setOnFocusChangeListener(new CardNumberFocusChangeListener(this, clearIcon));
		clearIcon.setOnClickListener(new CardNumberClearClickListener(this));
	}

	/**
	 * Works out the card value and checks it against the current schema, and in charge mode also
	 * against the pay type. It then starts the payment, opens a dialog whose positive button
	 * starts it, or shows a range toast. The number and password are read here with spaces removed
	 * and captured by the dialog listeners, so a dialog sends the values as they were at submit.
	 */
	private void onSubmit() {
		CardSchema cardSchema = (CardSchema) this.cardSchemas.get(this.selectedTypeIndex);
		// A missing schema shows a toast and finishes the activity instead of submitting.
		if (cardSchema == null) {
			ToastUtils.show(this.activity,
					this.activity.getString(ResourceUtils.getStringId(this.activity, "ipay_data_exception_try_again")));
			this.activity.finish();
			return;
		}
		int cardValue = 0;
		// Recharge cards take the chosen list price. Otherwise the typed whole amount is scaled by
		// 100, so "50" gives 5000, and an empty field leaves cardValue at 0.
		if (PayTypeUtils.isRechargeCard(this.payType.Key) && this.priceList != null && this.priceList.size() > 0) {
			cardValue = ((Integer) this.priceList.get(this.selectedPriceIndex)).intValue();
		} else {
			String indicatedPrice = this.amountEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(indicatedPrice)) {
				cardValue = new BigDecimal(Integer.parseInt(indicatedPrice)).multiply(new BigDecimal(100)).intValue();
			}
		}
		Logger.debug(TAG, "cardValue:" + cardValue + " Input amount range\uff1a(" + cardSchema.getMinPrice() + "-"
				+ cardSchema.getMaxPrice() + "\u00a5)");
		BigDecimal minAmount;
		BigDecimal maxAmount;
		String notifyText;
		String cardType = cardSchema.Code;
		String cardNumber = this.cardNumberEdit.getText().toString().replaceAll(" ", "").trim();
		String cardPsw = this.cardPasswordEdit.getText().toString().replaceAll(" ", "").trim();
		// In pay mode, a value the schema accepts is then compared with the order price.
		if (!this.isCharge) {
			if (cardSchema.contains(cardValue)) {
				// Example: a Price of 3000 and a card value of 5000 leave a surplus of 2000 for
				// the dialog branch.
				int payPrice = (int) this.payType.Price;
				if (cardValue == payPrice) {
					startPayment(cardType, cardValue, cardNumber, cardPsw);
				} else if (cardValue > payPrice) {
					int rawJinbi;
					DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
					int overAmount = cardValue - payPrice;
					int discount = 0;
					if (this.payType.RechrRate > 0) {
						// The rate is cut down (ROUND_DOWN) to two decimals of a
						// fraction before multiplying, and intValue truncates. Example: surplus
						// 2000 at rate 5 gives 2000 × 0.05 = 100.
						discount = new BigDecimal(overAmount).multiply(new BigDecimal(this.payType.RechrRate).divide(new BigDecimal(100),
										2, BigDecimal.ROUND_DOWN)).intValue();
					}
					// With no rate the discount stays 0, and rawJinbi is the whole surplus.
					rawJinbi = overAmount - discount;
					// Example: rawJinbi 1900 becomes "190.00" in every locale, and the message later
					// parses it back and multiplies it by 100 to get 19000.
					String exchangeText = decimalFormat.format(new BigDecimal(rawJinbi)
							.divide(new BigDecimal(10)));
					String jinbi;
					// With a fee, the dialog shows the surplus and the fee. With no fee, it shows
					// the card value, price, surplus and converted amount. Both positive buttons
					// call startPayment with the values captured here.
					if (discount > 0) {
						jinbi = MoneyFormatter.format(overAmount, "");
						notifyText = this.activity.getString(
								ResourceUtils.getStringId(this.activity, "ipay_sub_game_final_rate_msg_charge"), jinbi,
								MoneyFormatter.format(discount, ""));
						new IpayCommonDialog.Builder(this.activity).setMessageCenter(true)
								.setMessage(notifyText)
								.setPositiveButton(this.activity.getString(
										ResourceUtils.getStringId(this.activity, "ipay_continue_pay")),
										new ContinuePayClickListener(this, cardType, cardValue, cardNumber, cardPsw)).setNegativeButton(this.activity.getString(
										ResourceUtils.getStringId(this.activity, "ipay_common_alert_dialog_cancel")),
										new ContinuePayCancelClickListener(this)).show();
					} else {
						jinbi = this.activity.getString(
								ResourceUtils.getStringId(this.activity, "ipay_sub_game_final_rate_msg_3_without"),
								MoneyFormatter.format(cardValue, ""), MoneyFormatter.format(payPrice, ""),
								MoneyFormatter.format(overAmount, ""),
								MoneyFormatter.format((Float.valueOf(exchangeText).floatValue()) * 100, ""), "\u793a\u4f8b\u5e01");
						new IpayCommonDialog.Builder(this.activity).setMessageCenter(true).setMessage(jinbi)
								.setPositiveButton(this.activity.getString(
										ResourceUtils.getStringId(this.activity, "ipay_goto_pay")),
										new GotoPayClickListener(this, cardType, cardValue, cardNumber, cardPsw)).setNegativeButton(this.activity.getString(
										ResourceUtils.getStringId(this.activity, "ipay_cancel_pay")),
										new CancelPayClickListener(this)).show();
					}
				} else {
					// When the card value is below the price, this dialog's buttons go to
					// GotoRechargeClickListener and SwitchCardClickListener.
					new IpayCommonDialog.Builder(this.activity).setMessageCenter(true).setMessage(this.activity
							.getString(
									ResourceUtils.getStringId(this.activity, "ipay_tips_card_amount_error")))
							.setPositiveButton(this.activity
									.getString(ResourceUtils.getStringId(this.activity, "ipay_goto_recharge")), new GotoRechargeClickListener(this))
							.setNegativeButton(this.activity
									.getString(ResourceUtils.getStringId(this.activity, "ipay_switch_recharge_card")),
									new SwitchCardClickListener(this))
							.show();
				}
			} else {
				// The schema limits are divided by 100 for display; for example, 1000 and 50000
				// show as 10 and 500.
				minAmount = new BigDecimal(cardSchema.getMinPrice()).divide(new BigDecimal(100));
				maxAmount = new BigDecimal(cardSchema.getMaxPrice()).divide(new BigDecimal(100));
				notifyText = this.activity
						.getString(ResourceUtils.getStringId(this.activity, "ipay_input_amount_range"), minAmount,
								maxAmount);
				ToastUtils.show(this.activity, notifyText);
			}
		} else if (cardSchema.contains(cardValue) && this.payType.contains(cardValue)) {
			// Charge mode needs the value accepted by both the schema and the pay type. A rate
			// adds a fee confirmation; without one the charge starts at once.
			int discount;
			String jinbi;
			if (this.payType.RechrRate > 0) {
				// Here the value is multiplied by the whole rate before dividing by 100 to two
				// decimals rounded down, whereas the pay branch cuts the rate first. Example: 5000
				// at rate 3 gives 15000 / 100 = 150.00, so the fee is 150.
				discount = new BigDecimal(cardValue).multiply(new BigDecimal(
								this.payType.RechrRate)).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN).intValue();
				// Continuing the example, (5000 - 150) / 10 formats as "485.00", and the message
				// multiplies it back to 48500.
				jinbi = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
						.format(new BigDecimal(cardValue - discount)
								.divide(new BigDecimal(10)));
				notifyText = this.activity.getString(
						ResourceUtils.getStringId(this.activity, "ipay_sub_game_chargefeee_tips"),
						MoneyFormatter.format(cardValue, ""),
						MoneyFormatter.format(discount, ""),
						MoneyFormatter.format((Float.valueOf(jinbi).floatValue()) * 100, "\u793a\u4f8b\u5e01"));
				new IpayCommonDialog.Builder(this.activity).setMessageCenter(true).setMessage(notifyText)
						.setPositiveButton(this.activity.getString(
								ResourceUtils.getStringId(this.activity, "ipay_recharge_continue")),
								new ContinueRechargeClickListener(this, cardType, cardValue, cardNumber, cardPsw))
						.setNegativeButton(this.activity.getString(
								ResourceUtils.getStringId(this.activity, "ipay_common_alert_dialog_cancel")),
								new ChargeFeeCancelClickListener(this))
						.show();
			} else {
				startPayment(cardType, cardValue, cardNumber, cardPsw);
			}
		} else {
			// A value outside the schema or pay type range shows the schema range in a toast,
			// scaled as in the pay branch.
			minAmount = new BigDecimal(cardSchema.getMinPrice()).divide(new BigDecimal(100));
			maxAmount = new BigDecimal(cardSchema.getMaxPrice()).divide(new BigDecimal(100));
			notifyText = this.activity
					.getString(ResourceUtils.getStringId(this.activity, "ipay_recharge_amount_range"), minAmount, maxAmount);
			ToastUtils.show(this.activity, notifyText);
		}
	}

	/**
	 * Handled like the card number row, with an editor action listener added to the password
	 * field.
	 */
	private void initPasswordRow(Context context) {
		View row = this.findViewById(ResourceUtils.getId(context, "view_cardPassword"));
		TextView tv_title = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_title"));
		String ipay_tip_cardPassword = context.getString(ResourceUtils.getStringId(context, "ipay_password"));
		String ipay_tip_cardPassword_hint = context.getString(ResourceUtils.getStringId(context, "ipay_ui_login_input_pwd"));
		tv_title.setText(ipay_tip_cardPassword);
		this.cardPasswordEdit = (EditText) row.findViewById(ResourceUtils.getId(context, "edit"));
		TextView tv_right = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_right"));
		tv_right.setVisibility(View.INVISIBLE);
		LinearLayout commonLayout = (LinearLayout) row
				.findViewById(ResourceUtils.getId(context, "common_input_layout"));
		ImageView clearIcon = (ImageView) row.findViewById(ResourceUtils.getId(context, "imageView"));
		this.cardPasswordEdit.setHint(ipay_tip_cardPassword_hint);
		this.cardPasswordEdit.addTextChangedListener(new PasswordTextWatcher(this, clearIcon));
		this.cardPasswordEdit.setOnFocusChangeListener(new PasswordFocusChangeListener(this, clearIcon));
		commonLayout.setOnClickListener(new PasswordRowClickListener(this));
		this.cardPasswordEdit.setOnEditorActionListener(new PasswordEditorActionListener(this));
		clearIcon.setOnClickListener(new PasswordClearClickListener(this));
	}

	/**
	 * The field is made non-focusable, so it takes no focus or keyboard and taps go to its click
	 * listener. That listener opens the type chooser, as does the container's. cardTypeTitle and
	 * cardTypeValue are kept for later relabelling.
	 */
	public void initCardTypeRow(Context context) {
		View row = this.findViewById(ResourceUtils.getId(context, "view_cardType"));
		this.cardTypeTitle = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_title"));
		EditText cardTypeEdit = (EditText) row.findViewById(ResourceUtils.getId(context, "edit"));
		cardTypeEdit.setFocusable(false);
		LinearLayout commonLayout = (LinearLayout) row
				.findViewById(ResourceUtils.getId(context, "common_input_layout"));
		this.cardTypeValue = (TextView) row.findViewById(ResourceUtils.getId(context, "tv_right"));
		this.cardTypeValue.setVisibility(View.VISIBLE);
		((ImageView) row.findViewById(ResourceUtils.getId(context, "imageView"))).setVisibility(View.VISIBLE);
		cardTypeEdit.setOnClickListener(new CardTypeClickListener(this));
		commonLayout.setOnClickListener(new CardTypeRowClickListener(this));
	}

	/**
	 * Makes the field focusable before asking for focus. The keyboard task runs 200 ms later on the
	 * main thread.
	 */
	public void focusEditText(EditText edit) {
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.postDelayed(new ShowKeyboardTask(this, edit), 200);
	}

	/**
	 * Packs the card into a JSON payInfo string and hands it to the SDK hub. Charge orders are
	 * built from payType and cardValue and started with startCharge. Pay orders are built from
	 * payType alone, so the card amount travels only inside payInfo, and they are started with
	 * payRequestCode.
	 */
	public void startPayment(String cardType, int cardValue, String cardNumber, String cardPsw) {
		OrderBean orderBean;
		JSONObject payInfo = new JSONObject();
		try {
			payInfo.put("cardpwd", cardPsw);
			payInfo.put("cardamount", cardValue);
			payInfo.put("cardtype", cardType);
			payInfo.put("cardno", cardNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// card number and password are left out of the log
		Logger.debug(TAG, new Object[]{"card payInfo:", "cardtype:" + cardType + ", cardamount:" + cardValue});
		if (this.isCharge) {
			orderBean = OrderBean.buildChargeOrderBean(this.payType, cardValue);
			orderBean.setPayInfo(payInfo.toString());
			SdkMainPayHub.getInstance().startCharge(this.activity, orderBean);
			return;
		}
		orderBean = OrderBean.buildPayOrderBean(this.payType);
		orderBean.setPayInfo(payInfo.toString());
		SdkMainPayHub.getInstance().startPay(this.activity, orderBean, this.payRequestCode);
	}

	@Override
	public void onClick(View v) {
		// Compares the view id with the submit button id; any other view is ignored.
		if (v.getId() == ResourceUtils.getId(getContext(), "btn_submit")) {
			onSubmit();
		}
	}
}
