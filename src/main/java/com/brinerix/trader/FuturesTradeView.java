/*
 * Futures trading screen: it shows contract tabs, an order book, the user's holdings and a
 * price/amount form, and sends open or close orders at a chosen leverage. Keys from the custom
 * keyboard go to inputPrice and inputAmount, which check the text and store orderPrice (always in
 * USD) and orderAmount (always in lots), then refresh the estimate and the enabled state of the
 * four order buttons. refreshData and the load methods send requests with callback objects, and
 * the view reads the shared tickersById and holdingsByIndex state through getSelectedContract,
 * updateMaxText and updateHoldings. The currency and amount-mode settings are re-read on resume
 * and drive number formats and unit labels, and a remote config flag can turn off 20x leverage for
 * symbol 1.
 */
package com.brinerix.trader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.timer.ResettableTimer;
import com.o.android.ui.ODialog;
import com.o.android.ui.OTab;
import com.o.android.ui.OTabItem;
import com.o.android.ui.OToast;
import com.brinerix.trader.request.FutureChangeLeverRateRequest;
import com.brinerix.trader.request.FutureDepthRequest;
import com.brinerix.trader.request.FutureHoldingRequest;
import com.brinerix.trader.request.FutureIndexRequest;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.FutureTradeRequest;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.ui.FuturesConfirmDialog;
import com.brinerix.trader.ui.FuturesDepthView;
import com.brinerix.trader.util.ContractUtils;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.ExchangeRates;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.Keyboard;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.TabLLayout;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FuturesTradeView extends MultiStateView {

	protected TextView buyPositionView;
	protected TextView buyAvailableView;
	protected TextView buyTitleView;
	protected TextView buyHintView;
	protected OTab positionTab;
	protected Keyboard keyboard;
	protected Animation openAnimation;
	protected Animation closeAnimation;
	protected TextView openLongButton;
	protected TextView openShortButton;
	protected TextView closeLongButton;
	protected TextView closeShortButton;
	protected FuturesDepthView depthView;
	protected TextView spreadText;
	protected View priceSliderView;
	protected View amountSliderView;
	protected View lastPressedView;
	protected View matchPriceToggle;
	protected TextView feeText;
	protected TextView matchText;
	protected TextView priceUnitView;
	protected TextView amountUnitView;
	protected TextView priceInput;
	protected TextView amountInput;
	protected TextView lastInputView;
	protected TextView longHintText;
	protected TextView shortHintText;
	protected TextView maxAmountText;
	protected TextView valueText;
	protected String btcUnit;
	protected String ltcUnit;
	protected String lotUnit;
	protected String usdPriceUnit;
	protected String cnyPriceUnit;
	protected GestureDetector gestureDetector;
	protected NumberFormat priceNumberFormat;
	protected int priceDigits;
	protected NumberFormat amountNumberFormat;
	protected TabLLayout contractTabs;
	protected OTabItem thisWeekTabItem;
	protected OTabItem nextWeekTabItem;
	protected OTabItem quarterTabItem;
	protected OTabItem nextQuarterTabItem;
	protected RelativeLayout thisWeekLayout;
	protected RelativeLayout nextWeekLayout;
	protected RelativeLayout quarterLayout;
	protected RelativeLayout nextQuarterLayout;
	protected String thisWeekPrefix;
	protected String nextWeekPrefix;
	protected String quarterPrefix;
	protected String nextQuarterPrefix;
	protected OTab orderSideTab;
	protected View availableRowView;
	protected View holdingRowView;
	protected TextView sellPositionView;
	protected TextView sellAvailableView;
	protected TextView sellTitleView;
	protected TextView sellHintView;
    /**
     * Caps for typed input: a price above maxPrice or an amount above maxAmount is replaced by the
     * cap, and a toast names the limit.
     */
    protected final int defaultPriceScale = 2;
    protected final int maxPrice = 100000;
    protected final int maxAmount = 1000000;
    /**
     * 0 selects the BTC unit and price digits; any other value selects the LTC ones.
     */
    protected int symbol;
    /**
     * Closable lot counts for the selected position tab, set by updateHoldings; a close button is
     * enabled only while its count is above zero.
     */
    protected int availableLongAmount;
    protected int availableShortAmount;
    /**
     * Kept in USD even when prices are shown in CNY; inputPrice divides by the exchange rate and
     * refreshPriceText multiplies back.
     */
    protected double orderPrice;
    /**
     * Always a whole number of lots, even in coin mode, where it is derived from the typed coin
     * amount and truncated.
     */
    protected int orderAmount;
    protected ArrayList<FutureTickerRequest.Ticker> tickers = new ArrayList<FutureTickerRequest.Ticker>();
    /**
     * Looked up by getSelectedContract with the contract tab index plus one as the key.
     */
    protected HashMap<Integer, FutureTickerRequest.Ticker> tickersById = new HashMap<Integer, FutureTickerRequest.Ticker>();
    protected HashMap<Integer, FuturesDepthView.Depth> depthsById = new HashMap<Integer, FuturesDepthView.Depth>();
    protected ResettableTimer refreshTimer = new ResettableTimer(new RefreshRunnable(this), 2000L);
    protected DecimalFormat valueFormat = new FixedDigitsFormat(this, "0.0000");
    /**
     * Keyed by the position tab's selected index; emptied by loadHoldings before each holdings
     * request.
     */
    protected SparseArray<FutureHoldingRequest.Holding> holdingsByIndex = new SparseArray<FutureHoldingRequest.Holding>();
    protected int maxOrderAmount;
    protected double marginPerUnit;
    /**
     * Only 10 and 20 are used here: changeLeverage maps index 0 to 10 and any other index to 20.
     */
    protected int leverage = 10;
	/**
	 * The shown code tests values 1 and 2; the LTC 20x checks depend on it.
	 */
	protected int tradeMode = 1;
    /**
     * 0 is USD and 1 is CNY, as in the comments below; onResume syncs it with FuturesSettings.
     */
    protected int currencyMode = 0;
    /**
     * 0 means amounts are typed and shown in lots, 1 means in coins (BTC or LTC).
     */
    protected int amountMode = 0;
    
    public FuturesTradeView(Context c) {
		super(c);
		
	}
	
	public FuturesTradeView(Context c, AttributeSet attrs) {
		super(c, attrs);
		
	}

	/**
	 * The keyboard slides in from its own width to the right (x from 1.0 to 0.0 relative to
	 * itself) over 200 ms. The animation is built on first use and reused. It does nothing if the
	 * keyboard is already visible.
	 */
	protected void showKeyboard() {
		if (keyboard.getVisibility() != View.VISIBLE) {
			if (openAnimation == null) {
				openAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f);
				openAnimation.setDuration(200);
			}
			keyboard.startAnimation(openAnimation);
			keyboard.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Slides the keyboard out to the right and clears the selected key target. Setting
	 * lastInputView to null means the next keypress in any field starts from "0" rather than the
	 * old text (see inputPrice).
	 */
	protected void hideKeyboard() {
		if (keyboard.getVisibility() == View.VISIBLE) {
			if (closeAnimation == null) {
				closeAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, 
						Animation.RELATIVE_TO_SELF, 1.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f);
				closeAnimation.setDuration(200);
			}
			keyboard.startAnimation(closeAnimation);
			keyboard.setVisibility(View.GONE);
			if (lastPressedView != null) {
				lastPressedView.setSelected(false);
				lastPressedView = null;
				lastInputView = null;
			}
		}
	}
	
	/**
	 * Clears the form to zero price and amount. If match price is on, the toggle is clicked so its
	 * own listener turns it off, rather than only clearing the selection.
	 */
	protected void resetInput() {
		hideKeyboard();
		if (matchPriceToggle.isSelected()) matchPriceToggle.performClick();
		orderPrice = 0;
		priceInput.setText("");
		orderAmount = 0;
		amountInput.setText("");
		refreshEstimate();
	}
	
	/**
	 * Acts only when 20x LTC is disabled and tradeMode is 2. Side tab 0 enables only the first
	 * position tab; any other side enables both.
	 */
	protected void refreshPositionTabs() {
		if (!ltc20Enabled && symbol == 1 && tradeMode == 2) {
			if (orderSideTab.getSelectedIndex() == 0) {
				positionTab.setItemEnabled(true, 0);
				positionTab.setItemEnabled(false, 1);
			} else {
				positionTab.setItemEnabled(true, 0);
				positionTab.setItemEnabled(true, 1);
			}
		}
	}

	// With 20x LTC disabled, falls back to 10x and disables the second position tab
	protected void updateLtc20Tabs(boolean check) {
		if (!ltc20Enabled && symbol == 1 && tradeMode == 1 && check) {
			if (leverage == 20) {
				changeLeverage(0);
			}
			positionTab.setItemEnabled(false, 1);
		}
	}

	/**
	 * Returns true when the notice dialog is shown, which confirmOrder treats as a block on
	 * placing the order. The notice needs symbol 1, tradeMode 1, side tab 0 and leverage already
	 * at 20.
	 */
	protected boolean showLtc20Notice() {
		if (!ltc20Enabled && symbol == 1 && tradeMode == 1 && orderSideTab.getSelectedIndex() == 0 && leverage == 20) {
			ODialog dialog = new ODialog(getContext());
	    	dialog.setTitle(R.string.dialog_title);
	    	dialog.setContent(R.string.ltc_20x_notice);
	    	dialog.setPositiveButton(R.string.confirm);
			dialog.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Converts lots to coins: unitAmount / last × lots. Example: unitAmount 100, last 400, 8 lots
	 * gives 100/400×8 = 2 coins. A zero last price gives 0 instead of dividing by zero.
	 */
	public double computeAmount(double unitAmount, double last, double value) {
		return (last != 0 ? (unitAmount / last) * value : 0);
	}
	
	/**
	 * Builds the screen from its layout and wires every listener. symbol must already be set,
	 * because the depth view style and the initial value text read it here and are not updated by
	 * setSymbol later.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		setContentView(R.layout.view_bitcoin_trade_futures);
		
		Resources res = getResources();
		
		// Each tab label is a period name plus a suffix; updateContracts appends the formatted
		// contract id to these prefixes.
		thisWeekPrefix = res.getString(R.string.this_week) + res.getString(R.string.futures_contract_suffix);
		nextWeekPrefix = res.getString(R.string.next_week) + res.getString(R.string.futures_contract_suffix);
		quarterPrefix = res.getString(R.string.current_quarter) + res.getString(R.string.futures_contract_suffix);
		nextQuarterPrefix = res.getString(R.string.next_quarter) + res.getString(R.string.futures_contract_suffix);
		
		btcUnit = res.getString(R.string.btc_unit);
		ltcUnit = res.getString(R.string.ltc_unit);
		lotUnit = res.getString(R.string.lot_unit);
		
		usdPriceUnit = res.getString(R.string.futures_price_unit_usd);
		cnyPriceUnit = res.getString(R.string.futures_price_unit_cny);
				
		toast = (OToast)findView(R.id.toast_view);
		contractTabs = (TabLLayout)findView(R.id.tabs_layout);
		thisWeekTabItem = (OTabItem)findView(R.id.this_week_tab);
		nextWeekTabItem = (OTabItem)findView(R.id.next_week_tab);
		quarterTabItem = (OTabItem)findView(R.id.quarter_tab);
		nextQuarterTabItem = (OTabItem)findView(R.id.next_quarter_tab);
		thisWeekLayout = (RelativeLayout)findView(R.id.this_week_layout);
		nextWeekLayout = (RelativeLayout)findView(R.id.next_week_layout);
		quarterLayout = (RelativeLayout)findView(R.id.quarter_layout);
		nextQuarterLayout = (RelativeLayout)findView(R.id.next_quarter_layout);
		
		thisWeekTabItem.setText(thisWeekPrefix);
		nextWeekTabItem.setText(nextWeekPrefix);
		quarterTabItem.setText(quarterPrefix);
		nextQuarterTabItem.setText(nextQuarterPrefix);
		
		priceNumberFormat = NumberFormat.getNumberInstance();
		priceNumberFormat.setGroupingUsed(false);
		amountNumberFormat = NumberFormat.getNumberInstance();
		amountNumberFormat.setGroupingUsed(false);
		// Amounts are truncated, never rounded up. Price rounding is set per currency in
		// updateDecimalFormats.
		amountNumberFormat.setRoundingMode(RoundingMode.DOWN);
		
		contractTabs.setmOnSelectedIndexChangedListener(new TabSelectListener(this));
		
		keyboard = (Keyboard)findView(R.id.keyboard);
		keyboard.setOnCloseListener(new KeyboardCloseListener(this));
		keyboard.setKeyboardListener(new KeyboardInputListener(this));
		
		openLongButton = (TextView)findView(R.id.open_long_button);
		openShortButton = (TextView)findView(R.id.open_short_button);
		closeLongButton = (TextView)findView(R.id.close_long_button);
		closeShortButton = (TextView)findView(R.id.close_short_button);
		
		openLongButton.setOnClickListener(new OpenLongClickListener(this));
		openShortButton.setOnClickListener(new OpenShortClickListener(this));
		closeLongButton.setOnClickListener(new CloseLongClickListener(this));
		closeShortButton.setOnClickListener(new CloseShortClickListener(this));
		
		depthView = (FuturesDepthView)findView(R.id.futures_depth_view);
		depthView.setStyleSymbol(symbol);
		depthView.setOnPriceSelectedListener(new DepthPriceSelectListener(this));
		
		priceSliderView = findView(R.id.price_slider_view);
				
		amountSliderView = findView(R.id.amount_slider_view);
		
		gestureDetector = new GestureDetector(getContext(), new SlideGestureListener(this));
		
		priceSliderView.setClickable(true);
		priceSliderView.setOnTouchListener(new PriceTouchListener(this));
		
		amountSliderView.setClickable(true);
		amountSliderView.setOnTouchListener(new AmountTouchListener(this));
		
		feeText = (TextView)findView(R.id.fee_text);
		
		priceUnitView = (TextView)findView(R.id.price_unit_view);
		priceUnitView.setText(usdPriceUnit);
		
		amountUnitView = (TextView)findView(R.id.amount_unit_view);
		amountUnitView.setText(lotUnit);
		
		matchPriceToggle = findView(R.id.match_price_view);
		matchText = (TextView)findView(R.id.match_text);
		matchPriceToggle.setOnClickListener(new MatchPriceClickListener(this));
		
		priceInput = (TextView)findView(R.id.price_input);
		amountInput = (TextView)findView(R.id.amount_input);
		longHintText = (TextView)findView(R.id.long_hint_text);
		shortHintText = (TextView)findView(R.id.short_hint_text);
		maxAmountText = (TextView)findView(R.id.max_amount_text);
		valueText = (TextView)findView(R.id.value_text);
		valueText.setText("≈ 0 " + (symbol == 0 ? btcUnit : ltcUnit));
		spreadText = (TextView)findView(R.id.spread_text);
		
		findView(R.id.inputs_panel).setOnTouchListener(new PanelTouchListener(this));
		
		availableRowView = findView(R.id.available_row_view);
		holdingRowView = findView(R.id.holding_row_view);
				
		orderSideTab = (OTab)findView(R.id.side_tab);
		orderSideTab.setOnSelectedIndexChangedListener(new SideTabChangeListener(this));
		
		sellPositionView = (TextView)findView(R.id.sell_position_view);
		sellAvailableView = (TextView)findView(R.id.sell_available_view);
		sellTitleView = (TextView)findView(R.id.sell_title_view);
		sellHintView = (TextView)findView(R.id.sell_hint_view);
		
		buyPositionView = (TextView)findView(R.id.buy_position_view);
		buyAvailableView = (TextView)findView(R.id.buy_available_view);
		buyTitleView = (TextView)findView(R.id.buy_title_view);
		buyHintView = (TextView)findView(R.id.buy_hint_view);
		
		findView(R.id.order_position_button).setOnClickListener(new PositionClickListener(this));
		findView(R.id.close_position_button).setOnClickListener(new PositionCloseClickListener(this));
		
		positionTab = (OTab)findView(R.id.order_position_tab);
		positionTab.setOnSelectedIndexChangedListener(new PositionTabChangeListener(this));
		positionTab.setOnItemClickListener(new PositionTabItemClickListener(this));
		
		// Reads the 20x flag last, after all views exist.
		getLtc20();
	}

	/**
	 * Remote config parameter that controls whether 20x leverage is allowed for LTC.
	 */
	final String ltc20ConfigKey = "LTC_20";
	boolean ltc20Enabled = true;

	/**
	 * Only the value "off", in any letter case, disables 20x. Any other value, including a missing
	 * one (equalsIgnoreCase returns false for null), enables it.
	 */
	protected void getLtc20() {
        String ltc20Str = MobclickAgent.getConfigParams(getContext(), ltc20ConfigKey);
        if ("off".equalsIgnoreCase(ltc20Str)) {
        	ltc20Enabled = false;
        } else {
        	ltc20Enabled = true;
		}
	}
	
	protected void inputPrice(char c) {
		String s = priceInput.getText().toString();
		// When the key is not a space and a different field was edited last, the key is applied to
		// "0" instead of the current text, so the first key in a newly focused field replaces its
		// old value.
		s = Keyboard.applyKey(c != ' ' && lastInputView != priceInput ? "0" : s, c);
		lastInputView = priceInput;
		int sl = s.length();
		// Rejects a key that would give more than priceDigits decimals. Example with priceDigits
		// 2: "12.345" has length 6, and the character at 6-2-2 = 2 is '.', so the text stays
		// unchanged.
		if (sl > priceDigits + 2 && s.charAt(sl - priceDigits - 2) == '.') return;
		double dv = 0;
		try {
			// Text that does not parse leaves dv at 0, so orderPrice becomes 0 and the order
			// buttons turn off.
			dv = Double.parseDouble(s);
		}
		catch (NumberFormatException e) { }
		if (dv > maxPrice) {
			String msg = getResources().getString(R.string.o_e_max_value, DateFormatter.formatNumber(maxPrice));
			toast.show(msg, 3000);
		}
		priceInput.setText(dv < maxPrice ? s : String.valueOf(maxPrice));
		orderPrice = (dv < maxPrice ? dv : maxPrice);
		// The typed value is in CNY, so it is divided by the rate to keep orderPrice in USD.
		if (currencyMode == 1) { // CNY ¥
			orderPrice = orderPrice / ExchangeRates.getRate(getContext());
		}
		// In coin mode the lot count depends on price, so the amount is re-derived before the
		// estimate and the button state are refreshed.
		recalcAmountFromValue();
		refreshEstimate();
		updateButtonsEnabled();
	}

	protected void inputAmount(char c) {
		String s = amountInput.getText().toString();
		s = Keyboard.applyKey(c != ' ' && lastInputView != amountInput ? "0" : s, c);
		lastInputView = amountInput;
		int sl = s.length();
		if (amountMode == 0) {
			// In lot mode, a text ending in '.' is ignored, so "5." never replaces "5".
			if (sl > 1 && s.charAt(sl - 1) == '.') return;
			int iv = 0;
			try {
				// The cast drops any fraction, so "7.9" parses to 7 lots.
				iv = (int)Double.parseDouble(s);
			}
			catch (NumberFormatException e) { }
			if (iv > maxAmount) {
				String msg = getResources().getString(R.string.o_e_max_amount, DateFormatter.formatNumber(maxAmount));
				toast.show(msg, 3000);
			}
			orderAmount = (iv < maxAmount ? iv : maxAmount);
			amountInput.setText(iv < maxAmount ? s : String.valueOf(maxAmount));
		} else {
			// In coin mode up to four decimals are allowed. Example: "1.23456" has length 7, and
			// the character at 7-6 = 1 is '.', so the fifth decimal is rejected.
			if (sl > 6 && s.charAt(sl - 6) == '.') return;
			double dv = 0;
			try {
				dv = Double.parseDouble(s);
			}
			catch (NumberFormatException e) { }
			if (dv > maxAmount) {
				String msg = getResources().getString(R.string.o_e_max_amount, DateFormatter.formatNumber(maxAmount));
				toast.show(msg, 3000);
			}
			amountInput.setText(String.valueOf(dv < maxAmount ? s : maxAmount));
			FutureTickerRequest.Ticker t = getSelectedContract();
			// With no selected contract the text has already changed but orderAmount keeps its old
			// value.
			if (t == null) return;
			// Converts the coin amount to lots at the current orderPrice and truncates. Example:
			// price 400, unitAmount 100, 0.3 coins gives 1.2, which becomes 1 lot.
			orderAmount = (int)computeValue(t.unitAmount, orderPrice, (dv < maxAmount ? dv : maxAmount));
		}
		refreshEstimate();
		updateButtonsEnabled();
	}
	
	/**
	 * index is the order type 1 to 4 (open long, open short, close long, close short, as in
	 * confirmOrder). A price of -1 means "use the form": either a match-price order or orderPrice.
	 * Any other price is sent as a fixed price with matchPrice 0.
	 */
	protected void placeOrder(int index, double price) {
		FutureTickerRequest.Ticker selectedContract = getSelectedContract();
		if (selectedContract != null) {
			FutureTradeRequest.FutureTradeReq reqData = new FutureTradeRequest.FutureTradeReq();
			reqData.contractId = selectedContract.contractId;
			reqData.type = index;
			if (price == -1) {
				if (matchPriceToggle.isSelected()) {
					reqData.matchPrice = 1;
				} else {
					reqData.matchPrice = 0;
					reqData.price = orderPrice;
				}
			} else {
				reqData.matchPrice = 0;
				reqData.price = price;
			}
			reqData.amount = orderAmount;
			reqData.symbol = symbol;
			reqData.leverRate = leverage;
			FutureTradeRequest request = new FutureTradeRequest();
			request.setRequestData(reqData);
			request.setCallback(new OrderResultCallback(this, index));
			request.setShowProgress(false);
			request.setShowMessage(true);
			sendRequest(request);
			// All four buttons stay disabled after sending until updateButtonsEnabled runs again,
			// so an order cannot be sent twice from one click.
			openLongButton.setEnabled(false);
			openShortButton.setEnabled(false);
			closeLongButton.setEnabled(false);
			closeShortButton.setEnabled(false);
		}
	}
	
	/**
	 * Only sends the request. The leverage field is not changed here, and LeverageCallback
	 * receives the tab index.
	 */
	protected void changeLeverage(int index) {
		FutureChangeLeverRateRequest.FutureChangeLeverRateReq reqData = new FutureChangeLeverRateRequest.FutureChangeLeverRateReq();
		reqData.symbol = symbol;
		if (index == 0)
			reqData.leverRate = 10;
		else
			reqData.leverRate = 20;
		FutureChangeLeverRateRequest request = new FutureChangeLeverRateRequest();
		request.setRequestData(reqData);
		request.setCallback(new LeverageCallback(this, index));
		sendRequest(request);
	}
	
	/**
	 * Shows the price in the currency from settings: in CNY mode the USD price is multiplied by
	 * the rate and prefixed with the full-width yen sign, otherwise it is prefixed with "$".
	 * orderType 1 gets the long-position text and any other value the short-position text.
	 * PositionConfirmCallback carries the original USD price.
	 */
	protected void showPositionWarning(int orderType , double price) {
		String priceStr;
		double displayPrice;
		if (FuturesSettings.getCurrencyMode(getContext()) == 1) {
			displayPrice = price * ExchangeRates.getRate(getContext());
			priceStr = "\uffe5";
		} else {
			priceStr = "$";
			displayPrice = price;
		}
		if (symbol == 1)
			priceStr += DateFormatter.ltcPriceFormat.format(displayPrice);
		else
			priceStr += DateFormatter.btcPriceFormat.format(displayPrice);
		ODialog dialog = new ODialog(getContext());
    	dialog.setTitle(R.string.dialog_title);
    	if (orderType == 1) {
    		dialog.setContent(getResources().getString(R.string.o_pos_warning_long_position, priceStr));
    		toast.show(R.string.toast_long_position_citd, 3000);
    	} else {
    		dialog.setContent(getResources().getString(R.string.o_pos_warning_short_position, priceStr));
    		toast.show(R.string.toast_short_position_citd, 3000);
    	}
    	dialog.setPositiveButton(R.string.confirm);
    	dialog.setNegativeButton(R.string.cancel);
		dialog.setDialogListener(new PositionConfirmCallback(this, orderType, price));
		dialog.show();
	}
	
	/**
	 * Order of checks: the keyboard is hidden, the LTC 20x notice may stop the order, then the
	 * confirm setting decides between placing at once and showing a dialog. The dialog repeats the
	 * typed price and amount with their unit labels, or the match-price hint when that toggle is
	 * on.
	 */
	protected void confirmOrder(int index) {
		hideKeyboard();
		if (!showLtc20Notice()) {
			if (FuturesSettings.getOrderConfirm(getContext()) == 0) { // no confirm
				placeOrder(index, -1);
			} else {
				FuturesConfirmDialog dialog = new FuturesConfirmDialog(
						getContext());
				switch (index) {
				case 1:
					dialog.setTitle(R.string.bitcoin_futures_open_long);
					break;
				case 2:
					dialog.setTitle(R.string.bitcoin_futures_open_short);
					break;
				case 3:
					dialog.setTitle(R.string.bitcoin_futures_close_long);
					break;
				case 4:
					dialog.setTitle(R.string.bitcoin_futures_close_short);
					break;
				}
				if (matchPriceToggle.isSelected()) {
					dialog.setMessage(getResources().getString(
							R.string.bitcoin_match_price_hint));
				} else {
					dialog.setMessage(priceInput.getText().toString()
							+ priceUnitView.getText().toString());
				}
				dialog.setDetail(amountInput.getText().toString()
						+ amountUnitView.getText().toString());
				dialog.setConfirmListener(new ConfirmDialogCallback(this, index));
				dialog.show();
			}
		}
	}
	
	/**
	 * Sets the price decimals per symbol and currency: BTC uses 2 (USD, rounded down) or 1 (CNY,
	 * half up), and LTC uses 3 or 2 with the same rounding. Amounts show 4 decimals for BTC and 2
	 * for LTC. priceDigits also limits typed decimals in inputPrice.
	 */
	protected void updateDecimalFormats() {
		if (symbol == 0) {
			if (currencyMode == 0) { // USD
				priceDigits = 2;
				priceNumberFormat.setRoundingMode(RoundingMode.DOWN);
			} else { // CNY
				priceDigits = 1;
				priceNumberFormat.setRoundingMode(RoundingMode.HALF_UP);
			}
			priceNumberFormat.setMaximumFractionDigits(priceDigits);
			priceNumberFormat.setMinimumFractionDigits(priceDigits);
			amountNumberFormat.setMaximumFractionDigits(4);
			amountNumberFormat.setMinimumFractionDigits(4);
		} else {
			if (currencyMode == 0) { // USD
				priceDigits = 3;
				priceNumberFormat.setRoundingMode(RoundingMode.DOWN);
			} else { // CNY
				priceDigits = 2;
				priceNumberFormat.setRoundingMode(RoundingMode.HALF_UP);
			}
			priceNumberFormat.setMaximumFractionDigits(priceDigits);
			priceNumberFormat.setMinimumFractionDigits(priceDigits);
			amountNumberFormat.setMaximumFractionDigits(2);
			amountNumberFormat.setMinimumFractionDigits(2);
		}
	}
	
	public int getSymbol() {
		return symbol;
	}
	
	/**
	 * Only stores the value; views already set up in onCreate are not restyled.
	 */
	public void setSymbol(int value) {
		this.symbol = value;
	}
	
	@Override
	public boolean onBackPressed() {
		if (keyboard.getVisibility() == View.VISIBLE) {
			hideKeyboard();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the highlight on the last pressed view when the keyboard is hidden, but keeps the
		// reference.
		if (keyboard.getVisibility() != View.VISIBLE) {
			if (lastPressedView != null) {
				lastPressedView.setSelected(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Context c = getContext();
		if (currencyMode != FuturesSettings.getCurrencyMode(c)) {
			currencyMode = FuturesSettings.getCurrencyMode(c);
			onCurrencyChanged();
		}
		if (amountMode != FuturesSettings.getAmountMode(c)) {
			amountMode = FuturesSettings.getAmountMode(c);
			onAmountModeChanged();
		}
		updateDecimalFormats();
		refreshData(!isShown());
	}
	
	/**
	 * Tab index 0 reads key 1, so the tab order must match the keys in tickersById. Returns null
	 * when no ticker has that key, and most callers then skip their work.
	 */
	public FutureTickerRequest.Ticker getSelectedContract() {
		return tickersById.get(contractTabs.getSelectedIndex() + 1);
	}
	
	/**
	 * The inverse of computeAmount: coins to lots as last / unitAmount × coins. Example: 400/100×2
	 * = 8 lots. A zero unitAmount gives 0.
	 */
	public double computeValue(double unitAmount, double last, double amount) {
		return (unitAmount != 0 ? (last / unitAmount) * amount : 0);
	}
	
	/**
	 * Lot mode shows the coin estimate in valueText; coin mode hides it. The form is cleared
	 * because stored and typed units no longer match.
	 */
	protected void onAmountModeChanged() {
		amountUnitView.setText(amountMode == 0 ? lotUnit : (symbol == 0 ? btcUnit : ltcUnit));
		depthView.setStyleAmount(amountMode == 0 ? 1 : 0);
		valueText.setVisibility(amountMode == 0 ? View.VISIBLE : View.INVISIBLE);
		resetInput();
		updateButtonsEnabled();
	}
	
	/**
	 * Refreshes the unit label, the depth view's last price and its price style, then clears the
	 * form, since typed prices were in the old currency.
	 */
	protected void onCurrencyChanged() {
		priceUnitView.setText(FuturesSettings.getCurrencyMode(getContext()) == 0 ?
				usdPriceUnit : cnyPriceUnit);
		updateLastPrice();
		depthView.setStylePrice(currencyMode == 0 ? 0 : 1);
		resetInput();
		updateButtonsEnabled();
	}

	/**
	 * Only acts in coin mode with a selected contract. Empty or unparsable text counts as 0 coins.
	 */
	protected void recalcAmountFromValue() {
		FutureTickerRequest.Ticker t = getSelectedContract();
		if (t == null || amountMode != 1) return;
		String s = amountInput.getText().toString();
		double dv = 0;
		try {
			dv = !s.isEmpty() ? Double.parseDouble(s) : 0;
		} catch (NumberFormatException e) {}
		orderAmount = (int)computeValue(t.unitAmount, orderPrice, dv);
	}
	
	/**
	 * Formats orderPrice in the display currency with the rounding chosen in updateDecimalFormats.
	 */
	protected void refreshPriceText() {
		double dv = orderPrice;
		if (currencyMode == 1) { // CNY ¥
			dv = orderPrice * ExchangeRates.getRate(getContext());
		}
		priceInput.setText(priceNumberFormat.format(dv));
	}

	protected void refreshValueText() {
		FutureTickerRequest.Ticker t = getSelectedContract();
		if (t == null)
			return;
		// Lot mode writes orderAmount directly; coin mode writes its coin value. Example: 8 lots
		// at last 400 and unitAmount 100 shows 2.
		double dv = computeAmount(t.unitAmount, orderPrice, orderAmount);
		if (amountMode == 0)
			amountInput.setText(String.valueOf(orderAmount));
		else
			amountInput.setText(DateFormatter.formatAmount(dv));
	}
	
	/**
	 * Shows the amount in the other unit from the one being typed: lot mode shows "≈ coins
	 * BTC/LTC", coin mode shows "≈ lots".
	 */
	protected void refreshEstimate() {
		FutureTickerRequest.Ticker t = getSelectedContract();
		if (t == null)
			return;
		StringBuffer sb = new StringBuffer();
		sb.append('≈');
		sb.append(' ');
		if (amountMode == 0) {
			sb.append(DateFormatter.formatAmount(computeAmount(t.unitAmount,
					orderPrice, orderAmount)));
			sb.append(' ');
			sb.append(symbol == 0 ? btcUnit : ltcUnit);
		} else {
			sb.append(orderAmount);
			sb.append(lotUnit);
		}
		valueText.setText(sb.toString());
	}
	
	protected void updateButtonsEnabled() {
		// Open orders need a positive price and amount. Closing also needs closable lots on that
		// side.
		boolean oe = orderPrice > 0 && orderAmount > 0;
		openLongButton.setEnabled(oe);
		openShortButton.setEnabled(oe);
		closeLongButton.setEnabled(oe && availableLongAmount > 0);
		closeShortButton.setEnabled(oe && availableShortAmount > 0);
	}
	
	/**
	 * Max lots = last × marginPerUnit × leverage / unitAmount, truncated. Example: 400 × 0.5 × 10
	 * / 100 = 20 lots. With no contract, the previous maxOrderAmount is shown again. Coin mode
	 * shows marginPerUnit × leverage with four decimals.
	 */
	protected void updateMaxText() {
		FutureTickerRequest.Ticker t = getSelectedContract();
		if (t != null) {
			maxOrderAmount =  (int) (t.last * marginPerUnit * leverage / t.unitAmount);
		}
		StringBuffer sb = new StringBuffer();
		if (amountMode == 0) {
			sb.append(maxOrderAmount);
			sb.append(lotUnit);
		} else {
			sb.append(valueFormat.format(marginPerUnit * leverage));
			sb.append(' ');
			sb.append(symbol == 0 ? btcUnit : ltcUnit);
		}
		maxAmountText.setText(sb.toString());
	}
	
	protected void loadTicker(boolean showProgress) {
		FutureTickerRequest.FutureTickerReq reqData = new FutureTickerRequest.FutureTickerReq();
		reqData.symbol = symbol;
		FutureTickerRequest request = new FutureTickerRequest();
		request.setRequestData(reqData);
		request.setCallback(new TickerCallback2(this, showProgress));
		request.setShowProgress(showProgress);
		sendRequest(request);
	}
	
	/**
	 * The depth view's last price is refreshed before each depth request, and nothing is sent
	 * while no contract is selected.
	 */
	protected void loadDepth(boolean showProgress) {
		FutureTickerRequest.Ticker t = getSelectedContract();
		if (t != null) {
			updateLastPrice();
			FutureDepthRequest.FutureDepthReq reqData = new FutureDepthRequest.FutureDepthReq();
			reqData.contractId = t.contractId;
			FutureDepthRequest request = new FutureDepthRequest();
			request.setRequestData(reqData);
			request.setCallback(new DepthCallback(this));
			request.setShowProgress(showProgress);
			sendRequest(request);
		}
	}
	
	protected void loadUserInfo() {
		FutureUserInfoRequest.FutureUserInfoReq reqData = new FutureUserInfoRequest.FutureUserInfoReq();
		FutureUserInfoRequest request = new FutureUserInfoRequest();
		request.setRequestData(reqData);
		request.setCallback(new UserInfoCallback2(this));
		sendRequest(request);
	}
	
	protected void loadIndex() {
		FutureIndexRequest.FutureIndexReq reqData = new FutureIndexRequest.FutureIndexReq();
		FutureIndexRequest request = new FutureIndexRequest();
		request.setRequestData(reqData);
		request.setCallback(new IndexCallback(this));
		sendRequest(request);
	}
	
	protected void loadHoldings() {
		// Emptied before the request is sent, so any read before a response gives zero holdings.
		holdingsByIndex.clear();
		FutureHoldingRequest.FutureHoldingReq reqData = new FutureHoldingRequest.FutureHoldingReq();
		FutureHoldingRequest request = new FutureHoldingRequest();
		request.setRequestData(reqData);
		request.setCallback(new HoldingCallback(this));
		sendRequest(request);
	}
	
	/**
	 * Resets the view state first, then requests tickers, account info and holdings; only the
	 * ticker request can show progress.
	 */
	protected void refreshData(boolean showProgress) {
		resetViewState();
		loadTicker(showProgress);
		loadUserInfo();
		loadHoldings();
	}
	
	/**
	 * Each ticker's contractType 1 to 4 labels its tab with the prefix and formatted contract id;
	 * other types are ignored. If two tickers share a type, the later one's label wins. Tabs and
	 * layouts with no ticker are hidden, and the first tab is then selected.
	 */
	protected void updateContracts() {
		boolean thisWeek = false;
		boolean nextWeek = false;
		boolean currentQuarter = false;
		boolean nextQuarter = false;
		for (FutureTickerRequest.Ticker t : tickers) {
			long cid = t.contractId;
			int index = t.contractType;
			switch (index) {
			case 1:
				thisWeekTabItem.setText(thisWeekPrefix + ContractUtils.formatContractId(cid));
				thisWeek = true;
				break;
			case 2:
				nextWeekTabItem.setText(nextWeekPrefix + ContractUtils.formatContractId(cid));
				nextWeek = true;
				break;
			case 3:
				quarterTabItem.setText(quarterPrefix + ContractUtils.formatContractId(cid));
				currentQuarter = true;
				break;
			case 4:
				nextQuarterTabItem.setText(nextQuarterPrefix + ContractUtils.formatContractId(cid));
				nextQuarter = true;
				break;
			}
		}
		thisWeekTabItem.setVisibility(thisWeek ? View.VISIBLE : View.GONE);
		thisWeekLayout.setVisibility(thisWeek ? View.VISIBLE : View.GONE);
		nextWeekTabItem.setVisibility(nextWeek ? View.VISIBLE : View.GONE);
		nextWeekLayout.setVisibility(nextWeek ? View.VISIBLE : View.GONE);
		quarterTabItem.setVisibility(currentQuarter ? View.VISIBLE : View.GONE);
		quarterLayout.setVisibility(currentQuarter ? View.VISIBLE : View.GONE);
		nextQuarterTabItem.setVisibility(nextQuarter ? View.VISIBLE : View.GONE);
		nextQuarterLayout.setVisibility(nextQuarter ? View.VISIBLE : View.GONE);
		contractTabs.setSelectedIndex(0);
	}
	
	/**
	 * The last price is converted to CNY when needed and formatted with the current price format.
	 */
	protected void updateLastPrice() {
		FutureTickerRequest.Ticker t = getSelectedContract();
		if (t == null) return;
		double last = t.last;
		if (currencyMode == 1) {
			last = last * ExchangeRates.getRate(getContext()); 
		}
		depthView.setLastPrice(priceNumberFormat.format(last));
	}
	
	/**
	 * Reads the holding for the selected position tab; no holding means all amounts are 0. Coin
	 * mode multiplies lots by unitAmount / last and rounds up, to 2 decimals for BTC or 1 for LTC.
	 * Example: unitAmount 100, last 400, 3 lots gives 0.75.
	 */
	protected void updateHoldings() {
		int buyAmount = 0;
		int sellAmount;
		FutureHoldingRequest.Holding h =
				holdingsByIndex.get(positionTab.getSelectedIndex());
		if (h == null) {
			availableLongAmount = 0;
			availableShortAmount = 0;
			sellAmount = 0;
		} else {
			buyAmount = (int) h.buy_amount;
			sellAmount = (int) h.sell_amount;
			availableLongAmount = (int) h.buy_available_amount;
			availableShortAmount = (int) h.sell_available_amount;
		}
		if (amountMode == 0) {
			buyPositionView.setText(buyAmount + lotUnit);
			sellPositionView.setText(sellAmount + lotUnit);
			buyAvailableView.setText(availableLongAmount + lotUnit);
			sellAvailableView.setText(availableShortAmount + lotUnit);
		} else {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setRoundingMode(RoundingMode.UP);
			double amountUnit = 0;
			String unit = "";
			if (symbol == 0) {
				unit = " " + btcUnit;
				nf.setMaximumFractionDigits(2);
			} else {
				unit = " " + ltcUnit;
				nf.setMaximumFractionDigits(1);
			}
			FutureTickerRequest.Ticker t = getSelectedContract();
			if (t != null) {
				amountUnit = t.unitAmount / t.last;
			}
			buyPositionView.setText(nf.format(buyAmount * amountUnit) + unit);
			sellPositionView.setText(nf.format(sellAmount * amountUnit) + unit);
			buyAvailableView.setText(nf.format(availableLongAmount * amountUnit) + unit);
			sellAvailableView.setText(nf.format(amountUnit * availableShortAmount) + unit);
		}
		int grayColor = getResources().getColor(R.color.gray3);
		int redColor = getResources().getColor(R.color.red);
		int greenColor = getResources().getColor(R.color.green);
		// Long titles turn green and short titles red only while there is a closable amount on
		// that side; otherwise both are gray.
		if (availableLongAmount > 0) {
			buyTitleView.setTextColor(greenColor);
			buyHintView.setTextColor(greenColor);
		}else {
			buyTitleView.setTextColor(grayColor);
			buyHintView.setTextColor(grayColor);
		}
		if (availableShortAmount > 0) {
			sellTitleView.setTextColor(redColor);
			sellHintView.setTextColor(redColor);
		}else {
			sellTitleView.setTextColor(grayColor);
			sellHintView.setTextColor(grayColor);
		}
	}
	
}
