/*
 * Lays out an order-entry form for one of several futures strategies by inflating a
 * strategy-specific layout into itself and indexing its children tagged price, amount, percent or
 * time as EditItems. setStrategy has to run first, because it rebuilds priceButtons and items,
 * which clearSelection, onEditTextChanged, setPriceAndAmount and updateAmountEquals all read.
 * Tapping a row marks it selected and notifies the Callback, and tapping a quote button fills the
 * price from Callback.getValue. onEditTextChanged clamps typed values to per-strategy and per-type
 * bounds and returns a message. contractsToCoin and coinToContracts convert amounts using the
 * selected ticker's unitAmount and a price in USD.
 */
package com.brinerix.trader.ui.futures.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.StringUtil;

/**
 * 订单信息编辑区
 */
public class EditArea extends LinearLayout implements View.OnClickListener {

    /**
     * Values for EditItem.type, chosen in setStrategy from the row's tag: "price", "amount",
     * "percent" or "time".
     */
    public static final int TYPE_PRICE = 0;
    public static final int TYPE_AMOUNT = 1;
    public static final int TYPE_PERCENT = 2;
    public static final int TYPE_TIME = 3;

    /**
     * Keyed by the id of each entry's edit view, so two items with the same id overwrite each
     * other.
     */
    public SparseArray<EditItem> items = new SparseArray<>();
    /**
     * Holds the amount_equals label and, in the limit layout only, bbo_tips and the three quote
     * buttons; lookups return null for views the current layout lacks.
     */
    public SparseArray<TextView> priceButtons = new SparseArray<>();

    /**
     * Pairs a row's edit view with the TYPE_ constant picked from that row's tag.
     */
    public static final class EditItem {
        public int type;
        public TextView editText;
    }

    /**
     * Implemented by the owner: onEditSelected runs when a row tap changes the selection,
     * onValuesChanged runs after setPriceAndAmount, and getValue supplies the price for a quote
     * button id.
     */
    public interface Callback {
        void onEditSelected();
        void onValuesChanged();
        void onMessage(String message);
        double getValue(int viewId);
    }

    public EditArea(Context context) {
        super(context);
    }

    public EditArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Treated as 1-based: setStrategy and onEditTextChanged index StrategyType.values() with
     * strategy - 1, so 2 selects values()[1], and 0 throws ArrayIndexOutOfBoundsException.
     */
    int strategy;

    /**
     * 设置策略类型并重新加载布局
     * @param strategy 策略类型，参见{@link StrategyMenu.StrategyType}
     */
    public void setStrategy(int strategy) {
        this.strategy = strategy;

        // Cleared before removeAllViews so no entry keeps pointing at a view of the previous
        // layout.
        priceButtons.clear();

        removeAllViews();

        switch (StrategyMenu.StrategyType.values()[this.strategy - 1]) {
            case StrategyMenu.StrategyType.LIMIT:
                View.inflate(getContext(), R.layout.layout_futures_editarea_limit, this);
                // Only the limit and trigger layouts register amount_equals, so updateAmountEquals
                // does nothing for the other strategies.
                priceButtons.put(R.id.amount_equals, ((TextView) findViewById(R.id.amount_equals)));
                priceButtons.put(R.id.bbo_tips, ((TextView) findViewById(R.id.bbo_tips)));
                // quoteClickListener reads bbo_tips from priceButtons, so these buttons only work
                // after bbo_tips has been put in on the line above.
                for (int id : priceButtonIds) {
                    TextView quote = ((TextView) findViewById(id));
                    quote.setOnClickListener(quoteClickListener);
                    priceButtons.put(id, quote);
                }
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Limit_Order", "USD_Future_Limit_Order");
                break;
            case StrategyMenu.StrategyType.TRIGGER:
                View.inflate(getContext(), R.layout.layout_futures_editarea_trigger, this);
                priceButtons.put(R.id.amount_equals, ((TextView) findViewById(R.id.amount_equals)));
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Trigger_Order", "USD_Future_Trigger_Order");
                break;
            case StrategyMenu.StrategyType.TRAIL:
                View.inflate(getContext(), R.layout.layout_futures_editarea_trail, this);
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Trail_Order", "USD_Future_Trail_Order");
                break;
            case StrategyMenu.StrategyType.ICEBERG:
                View.inflate(getContext(), R.layout.layout_futures_editarea_iceberg, this);
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Iceberg_Order", "USD_Future_Iceberg_Order");
                break;
            case StrategyMenu.StrategyType.TWAP:
                View.inflate(getContext(), R.layout.layout_futures_editarea_twap, this);
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_TWAP", "USD_Future_TWAP");
                break;
        }

        // Rebuilt only from direct children of this view; tagged rows nested deeper are not
        // scanned.
        items.clear();

        String usd = getContext().getString(R.string.usd);
        String cny = getContext().getString(R.string.cny);
        String cont = getContext().getString(R.string.futures_available_cont);
        String btc = getContext().getString(R.string.btc);
        String ltc = getContext().getString(R.string.ltc);

        // A priceType of 0 labels prices in USD and any other value in CNY; an amountType of 0
        // labels amounts in contracts, otherwise in BTC when the cached index is 0 and in LTC for
        // any other index.
        int priceType = FuturesSettings.getPrices(getContext());
        int amountType = FuturesSettings.getAmount(getContext());
        int currency = FuturesTickerHolder.getInstance().getCachedIndex();
        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            EditItem e = new EditItem();
            if ("price".equals(child.getTag())) {
                e.type = TYPE_PRICE;
                String label = "";
                if (priceType == 0) {
                    label = usd;
                } else {
                    label = cny;
                }
                ((TextView) child.findViewWithTag("suffix")).setText(label);
            } else if ("amount".equals(child.getTag())) {
                e.type = TYPE_AMOUNT;
                String label = "";
                if (amountType == 0) {
                    label = cont;
                } else {
                    if (currency == 0) {
                        label = btc;
                    } else {
                        label = ltc;
                    }
                }
                ((TextView) child.findViewWithTag("suffix")).setText(label);
            } else if ("percent".equals(child.getTag())) {
                e.type = TYPE_PERCENT;
            } else if ("time".equals(child.getTag())) {
                e.type = TYPE_TIME;
            } else {
                // Children without one of the four tags get no EditItem and no click listener.
                continue;
            }
            // Each tagged row must contain a view tagged "edit", and price and amount rows also
            // one tagged "suffix"; otherwise these lookups yield null and the next call throws.
            e.editText = (TextView) child.findViewWithTag("edit");
            items.put(e.editText.getId(), e);
            // The row, not the edit view, is the click target; onClick finds the edit view inside
            // it.
            child.setOnClickListener(this);
        }

        // Refreshes the conversion label for the new layout and current settings.
        updateAmountEquals();
    }

    /**
     * Unselects the row of the current edit view and resets both selection fields to 0, for which
     * items.get finds no entry.
     */
    public final void clearSelection() {
        EditItem e = items.get(selectedEditId);
        if (e != null) {
            ((ViewGroup) e.editText.getParent()).setSelected(false);
        }
        selectedEditId = 0;
        selectedIndex = 0;
    }

    /**
     * Toggles the bbo, ask1 and bid1 buttons; selecting one makes the price follow that quote.
     */
    OnClickListener quoteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();

            TextView tips = priceButtons.get(R.id.bbo_tips);
            // Selecting copies the button's text into bbo_tips; deselecting blanks it.
            if (v.isSelected()) {
                v.setSelected(false);

                tips.setText("");
            } else {
                v.setSelected(true);

                tips.setText(((TextView) v).getText());
            }
            // Unselects the other quote buttons so at most one stays selected.
            for (int id : priceButtonIds) {
                if (id != v.getId()) {
                    priceButtons.get(id).setSelected(false);
                }
            }

            // bbo_tips shares a parent with the price input, so while a quote is chosen every
            // other child is hidden and the parent disabled, leaving only the quote text.
            ViewGroup parent = (ViewGroup) tips.getParent();
            if (v.isSelected()) {
                for (int i=0; i<parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != tips) {
                        child.setVisibility(GONE);
                    }
                }
                tips.setVisibility(VISIBLE);
                parent.setEnabled(false);
                if (callback != null) {
                    // Passing -1 as the amount leaves the amount field unchanged.
                    double price = callback.getValue(v.getId());
                    setPriceAndAmount(price, -1);
                }
            } else {
                for (int i=0; i<parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != tips) {
                        child.setVisibility(VISIBLE);
                    }
                }
                tips.setVisibility(GONE);
                parent.setEnabled(true);
                // Deselecting writes price 0 instead of keeping the last quote's price.
                setPriceAndAmount(0, -1);
            }
        }
    };

    /**
     * Edit view id of the selected row, or 0 when no row is selected.
     */
    public int selectedEditId;
    /**
     * Only reset here, in clearSelection.
     */
    public int selectedIndex;

    public final int[] priceButtonIds = new int[] {R.id.bbo, R.id.ask1, R.id.bid1};

    /**
     * A negative argument skips that field, so callers pass -1 to update just one; for example,
     * setPriceAndAmount(0, -1) writes a formatted 0 into the price and keeps the amount.
     */
    public final void setPriceAndAmount(double price, double amount) {
        if (price >= 0) {
            EditItem priceEntry = items.get(R.id.price);
            if (priceEntry != null) {
                priceEntry.editText.setText(NumberFormats.formatNumber(price));
            }
        }

        if (amount >= 0) {
            EditItem amountEntry = items.get(R.id.amount);
            if (amountEntry != null) {
                amountEntry.editText.setText(NumberFormats.formatNumber(amount));
            }
        }

        updateAmountEquals();

        if (this.callback != null) {
            this.callback.onValuesChanged();
        }
    }

    /**
     * Only stored here.
     */
    public int priceFractionDigits;

    public void setPriceFractionDigits(int digits) {
        this.priceFractionDigits = digits;
    }

    /**
     * Returns "" when the value is in range. Text that fails to parse becomes "0" and returns ""
     * without further checks. Strategy rules run first and return early: a value under the minimum
     * keeps its text but returns a message, and a value over the maximum is replaced by the
     * maximum. Example: a TWAP time_interval of 150 becomes "120" with the 5–120 message, while 3
     * stays as typed with the same message.
     */
    public final String onEditTextChanged(EditItem e) {
        String errorMsg = "";
        double input = 0;
        try {
            input = Double.parseDouble(e.editText.getText().toString());
        } catch (NumberFormatException nfe) {
            e.editText.setText("0");
            return errorMsg;
        }

        int viewId = e.editText.getId();

        switch (StrategyMenu.StrategyType.values()[strategy - 1]) {
            case StrategyMenu.StrategyType.TRAIL:
                if (viewId == R.id.callback_rate && input > 5) {
                    e.editText.setText("5");
                    return getResources().getString(R.string.futures_trade_edit_error_trail_callback_rate, 5);
                }
                break;
            case StrategyMenu.StrategyType.ICEBERG:
                if (viewId == R.id.price_variance && input > 1) {
                    e.editText.setText("1");
                    return getResources().getString(R.string.futures_trade_edit_error_iceberg_price_variance, 1);
                }

                // The average-amount bounds apply only when amounts are entered in contracts
                // (amount setting 0).
                if (viewId == R.id.avg_amount && FuturesSettings.getAmount(getContext()) == 0) {
                    if (input < 2) {
                        return getResources().getString(R.string.futures_trade_edit_error_iceberg_avg_amount,
                                2,
                                100);
                    } else if (input > 100) {
                        e.editText.setText("100");
                        return getResources().getString(R.string.futures_trade_edit_error_iceberg_avg_amount,
                                2,
                                100);
                    }
                }
                break;
            case StrategyMenu.StrategyType.TWAP:
                if (viewId == R.id.price_variance) {
                    if (input < 0.5) {
                        return getResources().getString(R.string.futures_trade_edit_error_twap_price_variance_min, NumberFormats.formatNumber(0.5));
                    } else if (input > 1) {
                        e.editText.setText("1");
                        return getResources().getString(R.string.futures_trade_edit_error_twap_price_variance_max, 1);
                    }
                }

                if (viewId == R.id.sweep_ratio) {
                    if (input < 1) {
                        return getResources().getString(R.string.futures_trade_edit_error_twap_sweep_ratio_min, 1);
                    } else if (input > 100) {
                        e.editText.setText("100");
                        return getResources().getString(R.string.futures_trade_edit_error_twap_sweep_ratio_max, 100);
                    }
                }

                if (viewId == R.id.per_order_limit && FuturesSettings.getAmount(getContext()) == 0) {
                    if (input < 10) {
                        return getResources().getString(R.string.futures_trade_edit_error_twap_per_order_limit,
                                10,
                                2000);
                    } else if (input > 2000) {
                        e.editText.setText("2000");
                        return getResources().getString(R.string.futures_trade_edit_error_twap_per_order_limit,
                                10,
                                2000);
                    }
                }

                if (viewId == R.id.time_interval) {
                    if (input < 5) {
                        return getResources().getString(R.string.futures_trade_edit_error_twap_time_interval,
                                5,
                                120);
                    } else if (input > 120) {
                        e.editText.setText("120");
                        return getResources().getString(R.string.futures_trade_edit_error_twap_time_interval,
                                5,
                                120);
                    }
                }
                break;
        }

        // These general caps are reached only when no strategy rule returned first; a limit price
        // of 250000, for example, becomes "100000".
        switch (e.type) {
            case TYPE_PRICE:
                if (input > 100000.0) {
                    e.editText.setText("100000");
                    errorMsg = getResources().getString(R.string.futures_trade_msg_price_too_large, NumberFormats.formatNumber(100000.0));
                    break;
                }
                break;
            case TYPE_AMOUNT:
                if (input > 1E06) {
                    e.editText.setText("1000000");
                    errorMsg = getResources().getString(R.string.futures_trade_msg_amount_too_large, NumberFormats.formatNumber(1E06));
                    break;
                }
                break;
        }

        return errorMsg;
    }

    @Override
    public void onClick(View v) {
        // v is a row registered in setStrategy, so it contains the edit view.
        final TextView editText = (TextView) v.findViewWithTag("edit");
        // Tapping the already selected row does nothing, so onEditSelected fires only when the
        // selection changes.
        if (selectedEditId != editText.getId()) {
            EditItem old = items.get(selectedEditId);
            if (old != null) {
                ((ViewGroup) old.editText.getParent()).setSelected(false);
            }
            selectedEditId = editText.getId();
            v.setSelected(true);
            if (callback != null) {
                callback.onEditSelected();
            }
        }
    }

    /**
     * Optional: every use in this class checks it for null first.
     */
    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns 0 when there is no item for the id or its text is blank; non-numeric text makes
     * parseDouble throw NumberFormatException.
     */
    public final double getInputValue(int viewId) {
        EditItem e = items.get(viewId);
        if (e != null) {
            String s = e.editText.getText().toString();
            if (!StringUtil.isBlank(s)) {
                return Double.parseDouble(s);
            }
        }
        return 0;
    }

    /**
     * In contracts mode (amount setting 0) the label shows the approximate coin equivalent,
     * otherwise it is blanked. Without a positive typed price the label shows 0, even though
     * contractsToCoin could fall back to the last price.
     */
    public final void updateAmountEquals() {
        TextView label = this.priceButtons.get(R.id.amount_equals);
        if (label != null) {
            if (FuturesSettings.getAmount(getContext()) == 0) {
                double price = getInputValue(R.id.price);
                double amount = 0;
                if (price > 0) {
                    amount = contractsToCoin(getInputValue(R.id.amount));
                }
                String txtAmount = NumberFormats.formatFourDigits(amount);
                int currency = FuturesTickerHolder.getInstance().getCachedIndex();
                String currencyStr = "";
                if (currency == 0) {
                    currencyStr = getContext().getString(R.string.btc);
                } else {
                    currencyStr = getContext().getString(R.string.ltc);
                }
                label.setText("≈ " + txtAmount + " " + currencyStr);
            } else {
                label.setText("");
            }
        }
    }

    /**
     * Computes coins = unitAmount / price × contracts, with a CNY price first divided by the
     * USD/CNY rate and a zero price replaced by ticker.last. Example: unitAmount 100, price 500
     * and 10 contracts give 2 coins. Returns 0 when there is no ticker, unitAmount is 0, or both
     * prices are 0.
     */
    public final double contractsToCoin(double contracts) {
        double coins = 0;
        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
        if (ticker != null) {
            if (ticker.unitAmount != 0) {
                double price = getInputValue(R.id.price);
                int priceType = FuturesSettings.getPrices(getContext());
                if (priceType == 1) {
                    price = price / ExchangeRateSettings.getUsdCnyRate(getContext());
                }
                if (price == 0) {
                    price = ticker.last;
                }
                if (price != 0 && coins == 0 && contracts != 0) {
                    coins = (ticker.unitAmount / price) * contracts;
                }
            }
        }
        return coins;
    }

    /**
     * The inverse of contractsToCoin: contracts = price / unitAmount × coins, with the same price
     * conversion and fallback, and any nonzero result below 1 raised to 1. Example: price 500,
     * unitAmount 100 and 0.1 coins give 0.5, which becomes 1.
     */
    public final int coinToContracts(double coins) {
        double contracts = 0;
        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
        if (ticker != null) {
            if (ticker.unitAmount != 0) {
                double price = getInputValue(R.id.price);
                int priceType = FuturesSettings.getPrices(getContext());
                if (priceType == 1) {
                    price = price / ExchangeRateSettings.getUsdCnyRate(getContext());
                }
                if (price == 0) {
                    price = ticker.last;
                }
                if (price != 0 && coins != 0) {
                    contracts = (price / ticker.unitAmount) * coins;
                    // 不足一张按一张计算
                    if (contracts < 1) {
                        contracts = 1;
                    }
                }
            }
        }
        // The cast drops the fraction, so 2.9 contracts returns 2.
        return (int) contracts;
    }
}
