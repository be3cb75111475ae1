/*
 * Computes the price at which a futures position would have to close to reach a target result, and
 * shows it in the chosen fiat currency. The target is either an absolute profit in coin or a
 * percentage rate. The four text watchers only parse their fields into doubles, so typing never
 * recalculates anything. calculate() runs when OK is pressed or when the side or leverage tab
 * changes, and it reads whatever values the watchers last stored. The side tab and the mode toggle
 * together pick the formula and the rounding direction.
 */
package com.brinerix.trader.ui.futures.menu.calculator;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.ui.OEdit;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.widget.MultiStateView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Inputs live in fields written by the watchers and tab listeners; calculate reads them in one
 * pass and writes only closePriceView.
 */
public class CalculatorClosePriceView extends MultiStateView {

    private RelativeLayout openPriceRow;
    private RelativeLayout amountRow;
    private RelativeLayout expectProfitRow;
    private RelativeLayout expectNetProfitRow;
    protected final int longIndex = 0;
    protected final int shortIndex = 1;
    /**
     * Selected side tab index: 0 is treated as long and 1 as short in calculate; it starts at
     * long.
     */
    protected int sideIndex = 0;
    protected final int defaultIndex = 0;
    protected final int alternateIndex = 1;
    /**
     * 0 shows the profit and amount rows and uses the profit formula; 1 shows the net-profit-rate
     * row and uses the leverage formula.
     */
    protected int modeIndex = 0;
    /**
     * Kept in USD: the watcher divides CNY input by the exchange rate, and 0 stands for empty or
     * unparsable text.
     */
    protected double openPrice;
    double expectProfit;
    /**
     * Stored as a fraction, not a percent: entering 50 stores 0.5.
     */
    double expectNetProfitRate;
    /**
     * A contract count when the amount unit setting is 0, and coins otherwise; calculate converts
     * coins to contracts.
     */
    protected double amount;
    protected double contractValue;
    /**
     * Starts at 10 to match the leverage tab's first index.
     */
    protected double leverage = 10;
    protected double lastPrice;
    protected String valueUnit;
    OEdit amountEdit;
    protected OTab leverageTab;
    protected int coinType;
    private TextView closePriceView;
    private TextView cutProfitView;
    private OEdit openPriceEdit;
    private OEdit expectProfitEdit;
    private OEdit expectNetProfitEdit;

    // Toggles between the profit-amount input and the profit-ratio input
    View.OnClickListener cutProfitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (modeIndex == defaultIndex) {
                expectProfitRow.setVisibility(View.GONE);
                amountRow.setVisibility(View.GONE);
                expectNetProfitRow.setVisibility(View.VISIBLE);
                openPriceRow.setBackgroundResource(R.drawable.futures_trade_info);
                cutProfitView.setText(R.string.futures_calculator_p_l_show);
                // Switching mode does not call calculate, so the shown price stays from the
                // previous mode until OK is pressed or a tab changes.
                modeIndex = alternateIndex;
            } else {
                expectProfitRow.setVisibility(View.VISIBLE);
                amountRow.setVisibility(View.VISIBLE);
                expectNetProfitRow.setVisibility(View.GONE);
                openPriceRow.setBackgroundResource(R.drawable.futures_trade_info_top_new);
                amountRow.setBackgroundResource(R.drawable.futures_trade_info_bottom_new);
                cutProfitView.setText(R.string.futures_calculator_p_l_ratio_show);
                modeIndex = defaultIndex;
            }
        }
    };


    public CalculatorClosePriceView(Context context) {
        super(context);
    }

    public CalculatorClosePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * coinType is read only inside initViews, so this call has to come before it for the suffixes
     * and valueUnit to match.
     */
    public final void setParams(int coinType, double contractValue, double lastPrice) {
        this.coinType = coinType;
        this.contractValue = contractValue;
        this.lastPrice = lastPrice;
    }

    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.view_futures_calculator_close_price);
        closePriceView = (TextView) findView(R.id.close_price);
        openPriceRow = (RelativeLayout) findView(R.id.rl_open_price);
        amountRow = (RelativeLayout) findView(R.id.rl_amount);
        expectProfitRow = (RelativeLayout) findView(R.id.rl_expect_profit);
        expectNetProfitRow = (RelativeLayout) findView(R.id.rl_expect_net_profit);
        openPriceEdit = (OEdit) findView(R.id.open_price);
        amountEdit = (OEdit) findView(R.id.amount);
        expectProfitEdit = (OEdit) findView(R.id.expect_profit);
        expectNetProfitEdit = (OEdit) findView(R.id.expect_net_profit);
        openPriceEdit.addTextChangedListener(openPriceWatcher);
        amountEdit.addTextChangedListener(amountWatcher);
        expectProfitEdit.addTextChangedListener(expectProfitWatcher);
        expectNetProfitEdit.addTextChangedListener(expectNetProfitWatcher);
        leverageTab = (OTab) findView(R.id.tab_leverage);
        // Index 0 gives leverage 10 and any other index gives 20; leverage only affects the
        // net-profit-rate formula.
        leverageTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                if (index == defaultIndex) {
                    leverage = 10;
                } else {
                    leverage = 20;
                }
                calculate();
            }
        });
        OTab tab = (OTab) findView(R.id.tab);
        tab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                sideIndex = index;
                calculate();
            }
        });
        TextView amountSuffixView = (TextView) findView(R.id.amount_suffix);
        if (FuturesSettings.getAmountUnit(getContext()) == 1) {
            amountSuffixView.setText(coinType == 0 ? R.string.btc : R.string.ltc);
        }
        Resources res = getResources();
        TextView openPriceSuffixView = (TextView) findView(R.id.open_price_suffix);
        TextView closePriceSuffixView = (TextView) findView(R.id.close_price_suffix);
        TextView expectProfitUnitView = (TextView) findView(R.id.expect_profit_unit);
        String coinName = res.getString(R.string.btc);
        if (coinType == 1) {
            coinName = res.getString(R.string.ltc);
            valueUnit = res.getString(R.string.futures_calculator_value_ltc);
        } else {
            valueUnit = res.getString(R.string.futures_calculator_value_btc);
        }
        String currencyName = res.getString(R.string.usd);
        if (FuturesSettings.getCurrencyType(getContext()) == 1) {
            currencyName = res.getString(R.string.cny);
        }
        // Both price fields share a suffix built from the fiat name (CNY when currency type is 1,
        // else USD) and the coin name.
        String subTitle = res.getString(R.string.futures_calculator_price_suffix, currencyName, coinName);
        openPriceSuffixView.setText(subTitle);
        closePriceSuffixView.setText(subTitle);
        expectProfitUnitView.setText(coinName);
        findView(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
        cutProfitView = (TextView) findView(R.id.cut_profit);
        findView(R.id.cut_profit).setOnClickListener(cutProfitClickListener);
    }

    /**
     * Works on inverse prices: 1/close = 1/open - profit/(contracts * contractValue * side) in
     * profit mode, or 1/open - rate/(open * leverage * side) in rate mode. Example: open 100,
     * contractValue 100, 10 contracts long and profit 0.5 give 0.01 - 0.0005 = 0.0095, so close is
     * 105.263… and shows as 105.27. Rate mode with rate 0.5 and leverage 10 gives the same 0.0095.
     */
    protected final void calculate() {
        // An open price of 0 leaves the previous result on screen.
        if (openPrice == 0) return;
        double price = 1 / openPrice;
        double openAmount = amount;
        // The amount is entered in coins: convert it to a whole number of contracts
        if (FuturesSettings.getAmountUnit(getContext()) != 0) {
            double tmp = contractValue / openPrice;
            // Truncated toward zero: at contractValue 100 and open 100 a contract is 1 coin, so
            // 1.5 coins becomes 1 contract. Less than one contract's worth becomes 0, which stops
            // the profit formula below.
            openAmount = (int) (tmp == 0 ? 0 : amount / tmp);
        }
        // +1 for long, -1 for short, and it stays 0 for any other side index.
        int positive = 0;
        switch (sideIndex) {
            case longIndex:
                positive = 1;
                break;
            case shortIndex:
                positive = -1;
                break;
        }
        if (modeIndex == defaultIndex) {
            double denominator = openAmount * contractValue * positive;
            // Zero contracts or side 0 would divide by zero; returning keeps the old text instead.
            if (denominator == 0) return;
            price -= expectProfit / denominator;
        } else {
            double denominator = openPrice * leverage * positive;
            price -= expectNetProfitRate / denominator;
        }

        price = 1 / price;

        // Converts the USD result back to CNY for display, the reverse of the division in
        // openPriceWatcher.
        if (FuturesSettings.getCurrencyType(getContext()) == 1) {
            price *= ExchangeRateSettings.getUsdCnyRate(getContext());
        }
        // A target large enough to make the inverse negative would give a negative price, which is
        // shown as 0.
        if (price < 0) price = 0;
        // Long rounds up and short rounds down to two decimals: 105.263 shows as 105.27 for long
        // and 105.26 for short.
        switch (sideIndex) {
            case longIndex:
                closePriceView.setText(ceilFormat.format(price));
                break;
            case shortIndex:
                closePriceView.setText(floorFormat.format(price));
                break;
        }
    }

    ClosePriceWatcher openPriceWatcher = new ClosePriceWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                openPrice = Double.parseDouble(s.toString());
            } catch (NumberFormatException ex) {
                openPrice = 0;
            }
            // Prices are kept in USD internally
            if (FuturesSettings.getCurrencyType(getContext()) == 1) {
                openPrice /= ExchangeRateSettings.getUsdCnyRate(getContext());
            }
        }
    };

    ClosePriceWatcher expectProfitWatcher = new ClosePriceWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                expectProfit = Double.parseDouble(s.toString());
            } catch (NumberFormatException ex) {
                expectProfit = 0;
            }
        }
    };

    ClosePriceWatcher expectNetProfitWatcher = new ClosePriceWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                expectNetProfitRate = Double.parseDouble(s.toString()) / 100;
            } catch (NumberFormatException ex) {
                expectNetProfitRate = 0;
            }
        }
    };

    ClosePriceWatcher amountWatcher = new ClosePriceWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With amount unit 0 the field switches to integer-only input on every edit, because
            // calculate uses the value directly as a contract count.
            if (FuturesSettings.getAmountUnit(getContext()) == 0) {
                amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            try {
                amount = Double.parseDouble(s.toString());
            } catch (NumberFormatException ex) {
                amount = 0;
            }
        }
    };

    /**
     * Empty base type for the anonymous watchers; each of them implements all three TextWatcher
     * methods itself.
     */
    abstract class ClosePriceWatcher implements TextWatcher {

    }

    /**
     * The instance initializer replaces half-up rounding with CEILING, so any extra digit pushes
     * the two-decimal result up.
     */
    public final DecimalFormat ceilFormat = new HalfUpDecimalFormat("0.00") {
        {
            setRoundingMode(RoundingMode.CEILING);
        }
    };

    /**
     * Same two-decimal pattern with FLOOR, which drops extra digits downward; used for short
     * positions.
     */
    public final DecimalFormat floorFormat = new HalfUpDecimalFormat("0.00") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };
}
