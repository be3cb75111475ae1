/*
 * Estimates the liquidation price of a futures position and shows it in the chosen fiat currency.
 * The inputs are open price, amount, leverage and a balance that means either the account balance
 * or added margin. The watchers only parse the three inputs into fields. calculate() runs on the
 * OK button or when the side, leverage or margin-mode tab changes. The margin-mode tab picks
 * between two formulas and relabels the balance field, and the leverage tab also sets leverageRate
 * from the coin type.
 */
package com.brinerix.trader.ui.futures.menu.calculator;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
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
 * setParams has to run before initViews, which reads coinType once for the suffix texts, valueUnit
 * and the initial leverageRate.
 */
public class CalculatorLiquidationView extends MultiStateView {

    protected final int longIndex = 0;
    protected final int shortIndex = 1;
    protected int sideIndex = 0;
    protected final int defaultIndex = 0;
    protected final int alternateIndex = 1;
    /**
     * 0 uses the account-balance formula and 1 uses the added-margin formula.
     */
    protected int modeIndex = 0;
    protected double contractValue;
    protected double lastPrice;
    protected double openPrice;
    protected double leverage = 10;
    /**
     * In coin, as its suffix shows; modeIndex decides whether it is read as account balance or as
     * added margin.
     */
    double balance;
    /**
     * For coinType 0 it is 0.10 at leverage 10 and 0.20 at leverage 20; for any other coin type it
     * is 0.20 or 0.40.
     */
    protected double leverageRate;
    protected String valueUnit;
    OEdit amountEdit;
    protected OTab leverageTab;
    protected OTab marginModeTab;
    protected double amount;
    protected int coinType;
    private TextView liquidationView;
    private TextView balanceTypeView;
    private OEdit balanceEdit;
    private OEdit openPriceEdit;

    public CalculatorLiquidationView(Context context) {
        super(context);
    }

    public CalculatorLiquidationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setParams(int coinType, double contractValue, double lastPrice) {
        this.coinType = coinType;
        this.contractValue = contractValue;
        this.lastPrice = lastPrice;
    }


    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.view_futures_calculator_liquidation);
        liquidationView = (TextView) findView(R.id.liquidation);
        balanceTypeView = (TextView) findView(R.id.balance_type);
        openPriceEdit = (OEdit) findView(R.id.open_price);
        amountEdit = (OEdit) findView(R.id.amount);
        balanceEdit = (OEdit) findView(R.id.ed_balance);
        openPriceEdit.addTextChangedListener(openPriceWatcher);
        amountEdit.addTextChangedListener(amountWatcher);
        balanceEdit.addTextChangedListener(balanceWatcher);
        marginModeTab = (OTab) (findView(R.id.tab_margin_mode));
        marginModeTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // Besides choosing the formula, the tab relabels the balance field, so the same
                // number is read differently.
                if (index == defaultIndex) {
                    modeIndex = defaultIndex;
                    balanceTypeView.setText(R.string.futures_calculator_account_blance);
                } else {
                    modeIndex = alternateIndex;
                    balanceTypeView.setText(R.string.futures_calculator_added_margin);
                }
                calculate();
            }
        });
        leverageTab = (OTab) findView(R.id.tab_leverage);
        leverageTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                if (index == defaultIndex) {
                    leverage = 10;
                    leverageRate = coinType == 0 ? 0.10 : 0.20;

                } else {
                    leverage = 20;
                    leverageRate = coinType == 0 ? 0.20 : 0.40;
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
        TextView liquidationSuffixView = (TextView) findView(R.id.liquidation_suffix);
        TextView balanceSuffixView = (TextView) findView(R.id.balance_suffix);
        String coinName = res.getString(R.string.btc);
        if (coinType == 1) {
            coinName = res.getString(R.string.ltc);
            valueUnit = res.getString(R.string.futures_calculator_value_ltc);
            // Sets the starting rate for the default leverage of 10, so a result can be computed
            // before the leverage tab is touched.
            leverageRate = leverage == 10 ? 0.2 : 0.4;
        } else {
            valueUnit = res.getString(R.string.futures_calculator_value_btc);
            leverageRate = leverage == 10 ? 0.1 : 0.2;
        }
        String currencyName = res.getString(R.string.usd);
        if (FuturesSettings.getCurrencyType(getContext()) == 1) {
            currencyName = res.getString(R.string.cny);
        }
        String subTitle = res.getString(R.string.futures_calculator_price_suffix, currencyName, coinName);
        openPriceSuffixView.setText(subTitle);
        liquidationSuffixView.setText(subTitle);
        balanceSuffixView.setText(coinName);
        findView(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
    }

    /**
     * Returns without output while openPrice is 0, which is also what empty or unparsable text
     * leaves. This guard keeps the divisions below from dividing by it.
     */
    protected final void calculate() {
        if (openPrice == 0) return;
        // price first holds coins per contract for the unit conversion, and both formulas below
        // overwrite it with the result.
        double price = contractValue / openPrice;
        double openAmount = amount;
        // The amount is entered in coins: convert it to a whole number of contracts
        if (FuturesSettings.getAmountUnit(getContext()) != 0) {
            double tmp;
            tmp = price == 0 ? 0 : (amount / price);
            // Truncated: 1.5 coins at 1 coin per contract gives 1 contract.
            openAmount = (int) tmp;
        }
        // +1 for long, -1 for short, and 0 for any other index.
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
            double denominator = openAmount * (positive * contractValue) / openPrice + balance;
            if (denominator == 0) return;
            // price = (leverageRate/leverage + side) * contractValue * n / (n * side *
            // contractValue / open + balance). Example: contractValue 100, open 100, 10 contracts
            // long, leverage 10, rate 0.1 and balance 1 give 1010 / 11 = 91.818…, shown as 91.82.
            price = (leverageRate / leverage + positive) * contractValue * openAmount / denominator;
        } else {
            // With no contracts the term below would divide by zero, so the old result stays.
            if (openAmount == 0) return;
            // Builds an inverse price: 1/open + (n*contractValue/(leverage*open) +
            // balance)/(n*side*contractValue) - leverageRate/(side*open*leverage). With the same
            // example this is 0.01 + 0.002 - 0.0001 = 0.0119, so the price is 84.0336…, shown as
            // 84.04.
            double denominator = 1 / openPrice;
            denominator += (contractValue * openAmount / (leverage * openPrice) + balance) / (openAmount * positive * contractValue);
            denominator -= leverageRate / (positive * openPrice * leverage);
            price = 1 / denominator;
        }
        if (FuturesSettings.getCurrencyType(getContext()) == 1) {
            price *= ExchangeRateSettings.getUsdCnyRate(getContext());
        }
        // A negative result is shown as 0.00.
        if (price < 0) price = 0;
        // Rounds up to two decimals for both sides.
        liquidationView.setText(ceilFormat.format(price));
    }


    LiquidationWatcher openPriceWatcher = new LiquidationWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty or unparsable text stores 0, and calculate treats that as no open price.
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

    LiquidationWatcher balanceWatcher = new LiquidationWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty text counts as a zero balance, which both formulas accept.
                balance = Double.parseDouble(s.toString());
            } catch (NumberFormatException ex) {
                balance = 0;
            }
        }
    };

    LiquidationWatcher amountWatcher = new LiquidationWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With amount unit 0 the field switches to integer-only input, because calculate uses
            // the value as a contract count.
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
     * Empty base type for the three anonymous watchers.
     */
    abstract class LiquidationWatcher implements TextWatcher {

    }

    /**
     * CEILING replaces half-up rounding, so 91.818 shows as 91.82.
     */
    public final DecimalFormat ceilFormat = new HalfUpDecimalFormat("0.00") {
        {
            setRoundingMode(RoundingMode.CEILING);
        }
    };

    public final DecimalFormat floorFormat = new HalfUpDecimalFormat("0.00") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };
}
