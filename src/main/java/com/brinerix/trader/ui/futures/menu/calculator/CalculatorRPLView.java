/*
 * A futures profit-and-loss calculator panel. It reads open price, close price and amount from
 * three edit fields and shows margin, realized profit or loss, a fee figure and a return
 * percentage. The text watchers only store parsed numbers in fields. Results are drawn when
 * recalculate runs, which happens on the OK button or when the leverage or long/short tab changes.
 * The values from setTradeParams feed the unit labels chosen in initViews and the
 * coin-per-contract math in recalculate. Prices entered in CNY are converted to USD before being
 * stored.
 */
package com.brinerix.trader.ui.futures.menu.calculator;

import android.content.Context;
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
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CalculatorRPLView extends MultiStateView {

    private OEdit openPriceEdit;
    private OEdit closePriceEdit;

    protected TextView netProfitView;
    OEdit amountEdit;
    protected TextView profitOrLossView;
    protected TextView marginView;
    protected TextView countableView;
    protected TextView profitUnitView;
    protected TextView marginUnitView;
    protected TextView profitOrLossUnitView;
    protected TextView countableUnitView;

    protected double unitAmount;
    protected double lastPrice;

    protected int symbol;
    protected int positionType;
    protected final int LONG_POSITION = 0;
    protected final int SHORT_POSITION = 1;

    protected double openPrice;
    protected double closePrice;
    protected double leverage;
    protected double amount;
    // 刚进入应用初始化时，不输入成交数，不应该判断最少一份合约
    protected boolean amountUntouched;
    /**
     * Chosen in initViews by symbol; recalculate fills it with one formatted number and then
     * splits the result on a space into a value view and a unit view.
     */
    protected String valueFormat;

    protected OTab leverageTab;
    /**
     * Both constructors start as a long position at leverage 10 with the amount untouched, which
     * matches what leverage tab index 0 selects.
     */
    public CalculatorRPLView(Context context) {
        super(context);
        positionType = LONG_POSITION;
        leverage = 10;
        amountUntouched = true;
    }

    public CalculatorRPLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        positionType = LONG_POSITION;
        leverage = 10;
        amountUntouched = true;
    }

    /**
     * Symbol is read in initViews to pick the unit labels, so the value present when initViews
     * runs decides those labels.
     */
    public final void setTradeParams(int symbol, double unitAmount, double lastPrice) {
        this.symbol = symbol;
        this.unitAmount = unitAmount;
        this.lastPrice = lastPrice;
    }

    @Override
    public final void initViews() {
        super.initViews();

        setContentView(R.layout.view_futures_calculator_rpl);

        profitUnitView = (TextView) findView(R.id.tv_profit_unite);
        marginUnitView = (TextView) findView(R.id.tv_margin_unite);
        profitOrLossUnitView = (TextView) findView(R.id.tv_profit_or_loss_unite);
        countableUnitView = (TextView) findView(R.id.countable_unite);
        toast = (OToast) findView(R.id.toast);

        marginView = (TextView) findView(R.id.margin);
        profitOrLossView = (TextView) findView(R.id.profit_or_loss);
        netProfitView = (TextView) findView(R.id.net_profit);
        countableView = (TextView) findView(R.id.countable);

        openPriceEdit = (OEdit) findView(R.id.open_price);
        closePriceEdit = (OEdit) findView(R.id.close_price);
        amountEdit = (OEdit) findView(R.id.amount);
        // Watchers only update openPrice, closePrice and amount; nothing on screen changes until
        // recalculate is called.
        openPriceEdit.addTextChangedListener(openPriceWatcher);
        closePriceEdit.addTextChangedListener(closePriceWatcher);
        amountEdit.addTextChangedListener(amountWatcher);

        leverageTab = (OTab) findView(R.id.tab_leverage);
        leverageTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // Index 0 selects 10x and any other index 20x, and the results are recomputed
                // right away.
                if (index == 0) {
                    leverage = 10;
                } else {
                    leverage = 20;
                }

                recalculate();
            }
        });

        OTab positionTypeTab = (OTab) findView(R.id.tab);
        positionTypeTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // The tab index becomes positionType directly, so 0 is long and 1 is short; any
                // other index leaves the profit at zero.
                positionType = index;
                recalculate();
            }
        });

        /**
         * 币币转换
         */
        TextView unitTextView = (TextView) findView(R.id.amount_suffix);
        // With amount unit type 1 the amount suffix shows a coin name: symbol 0 gives BTC and any
        // other symbol LTC.
        if (FuturesSettings.getAmountUnitType(getContext()) == 1) {
            unitTextView.setText(symbol == 0 ? R.string.btc : R.string.ltc);
        }

        TextView openPriceSuffixView = (TextView) findView(R.id.open_price_suffix);
        TextView closePriceSuffixView = (TextView) findView(R.id.close_price_suffix);
        //hardCode
        String unitText = getResources().getString(R.string.btc);
        // Only symbol 1 selects the LTC label and value format; every other symbol falls back to
        // BTC.
        if (symbol == 1) {
            unitText = getResources().getString(R.string.ltc);
            valueFormat = getResources().getString(R.string.futures_calculator_value_ltc);
        } else {
            valueFormat = getResources().getString(R.string.futures_calculator_value_btc);
        }
        String usdText = getResources().getString(R.string.usd);
        String currencyText;
        // Currency type 1 labels prices in CNY, matching the watchers that divide CNY input by the
        // exchange rate; any other type labels USD.
        if (FuturesSettings.getCurrencyType(getContext()) == 1) {
            currencyText = getResources().getString(R.string.cny);
        } else {
            currencyText = usdText;
        }
        String priceSuffixText = getResources().getString(R.string.futures_calculator_price_suffix, currencyText, unitText);
        openPriceSuffixView.setText(priceSuffixText);
        closePriceSuffixView.setText(priceSuffixText);
        // The unit views switch to LTC by searching the composed suffix for that literal, so this
        // depends on the string resource containing it.
        if (priceSuffixText.contains("LTC")) {
            marginUnitView.setText("LTC");
            profitOrLossUnitView.setText("LTC");
            countableUnitView.setText("LTC");
        }

        findView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recalculate();
            }
        });
    }

    /**
     * Margin is shown with at most four decimals rounded up: the CEILING mode set here replaces
     * half-up, so 0.40001 shows as 0.4001.
     */
    public final DecimalFormat marginFormat = new HalfUpDecimalFormat("#.####") {{
        setRoundingMode(RoundingMode.CEILING);
    }};

    /**
     * Converts each price to coin per contract (unitAmount / price) and derives the contract
     * count. It then computes margin, profit, fee and percentage and writes them to the views. A
     * zero price or zero leverage yields 0 instead of a division. Example with unit type 0, amount
     * 2, unitAmount 100, open 50, close 40, long, leverage 10: openCount 2, closeCount 2.5, margin
     * 0.4, rpl -1, rplPercent -2.5, fee 0.0012.
     */
    protected final void recalculate() {
        double openCount = openPrice == 0 ? 0 : unitAmount / openPrice;
        double closeCount = closePrice == 0 ? 0 : unitAmount / closePrice;
        // 按需改变，币币和张数切换
        double effectiveAmount;
        // Before the amount field is edited, unit type 0 falls back to one contract when amount is
        // zero.
        if (amountUntouched && FuturesSettings.getAmountUnitType(getContext()) == 0) {
            effectiveAmount = amount == 0 ? 1 : amount;
        } else {
            effectiveAmount = amount;
        }
        // Unit type 1 treats an untouched zero amount as 1000 with no conversion. Once the field
        // is edited, the amount is divided by openCount and truncated to whole contracts, so
        // amount 10 with openCount 2 gives 5 and amount 3 gives 1.
        if (amountUntouched && FuturesSettings.getAmountUnitType(getContext()) == 1) {
            effectiveAmount = amount == 0 ? 1000 : amount;
        }else if (FuturesSettings.getAmountUnitType(getContext()) == 1) {
            effectiveAmount = (int)(openCount == 0 ? 0 : effectiveAmount / openCount);
        }
        // Margin is contract count times coin per contract, divided by leverage.
        double margin = leverage == 0 ? 0 : effectiveAmount * openCount / leverage;

        double rpl = 0;
        double rplPercent = 0;
        // Profit needs both prices; for a long, a lower close price means a larger closeCount and
        // so a negative rpl.
        if (openCount != 0 && closeCount != 0) {
            switch (positionType) {
                case LONG_POSITION:
                    rpl = effectiveAmount * (openCount - closeCount);
                    break;
                case SHORT_POSITION:
                    rpl = effectiveAmount * (closeCount - openCount);
                    break;
            }
            rplPercent = margin == 0 ? 0 : rpl / margin;
        }
        // Contract count times unitAmount times 0.0003, expressed in coin at the open price.
        double fee = openPrice == 0 ? 0 : effectiveAmount * unitAmount * 0.0003 / openPrice;

        String rplPercentString = NumberFormats.formatPercent(rplPercent);
        String marginString = String.format(valueFormat, marginFormat.format(margin));
        String rplString = String.format(valueFormat, NumberFormats.formatFourDigits(rpl));
        String feeString = String.format(valueFormat, NumberFormats.formatFiveDecimalsCeiling(fee));

        // While the amount is untouched only the percentage view is written; the margin, profit
        // and fee views keep their previous text.
        if (amountUntouched) {
            // Text before the last percent sign is kept so the view holds a bare number that
            // colorBySign can parse.
            netProfitView.setText(rplPercentString.subSequence(0, rplPercentString.lastIndexOf("%")));
        } else {
            splitTextToViews(marginString, " ", marginView, marginUnitView);
            splitTextToViews(rplString, " ", profitOrLossView, profitOrLossUnitView);
            splitTextToViews(feeString, " ", countableView, countableUnitView);

            netProfitView.setText(rplPercentString.subSequence(0, rplPercentString.lastIndexOf("%")));
        }
        colorBySign(netProfitView, profitOrLossView);

        //净损益
        double initOpenCount = openPrice == 0 ? 0 : unitAmount / openPrice;
        double initCloseCount = closePrice == 0 ? 0 : unitAmount / closePrice;
        double initMargin = leverage == 0 ? 0 : 100000 * initOpenCount / leverage;
        double initRpl = 0;
        double initRplPercent = 0;
        if (initOpenCount != 0 && initCloseCount != 0) {
            switch (positionType) {
                case LONG_POSITION:
                    initRpl = 100000 * (initOpenCount - initCloseCount);
                    break;
                case SHORT_POSITION:
                    initRpl = 100000 * (initCloseCount - initOpenCount);
                    break;
            }
            initRplPercent = initMargin == 0 ? 0 : initRpl / initMargin;
        }
        String initRPLPercentString = NumberFormats.formatTwoDecimalsDown(initRplPercent * 100);
        netProfitView.setText(initRPLPercentString);
        colorBySign(netProfitView, profitOrLossView);
    }

    /**
     * Parses each view's text as a double and colours it red when negative and green otherwise, so
     * zero is green. Any parse failure, such as empty text, is swallowed and ends the colouring;
     * if the first view fails, the second keeps its old colour.
     */
    private void colorBySign(TextView profitPText, TextView profitText) {
        try {
            if (Double.valueOf(profitPText.getText().toString()) < 0) {
                profitPText.setTextColor(getResources().getColor(R.color.font_red));
            } else {
                profitPText.setTextColor(getResources().getColor(R.color.font_green));
            }
            if (Double.valueOf(profitText.getText().toString()) < 0) {
                profitText.setTextColor(getResources().getColor(R.color.font_red));
            } else {
                profitText.setTextColor(getResources().getColor(R.color.font_green));
            }
        } catch (Exception e) {
        }
    }

    /**
     * String.split treats the delimiter as a regex; only a result of exactly two parts is written,
     * and any other count leaves both views unchanged.
     */
    private static void splitTextToViews(final String text, final String delimiter, final TextView... views) {
        String[] strings = text.split(delimiter);
        if (strings.length == 2) {
            views[0].setText(strings[0]);
            views[1].setText(strings[1]);
        }
    }


    /**
     * Supplies empty before/on-change callbacks so each watcher only implements afterTextChanged.
     */
    abstract class TextWatcherBase implements TextWatcher {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    }

    TextWatcherBase openPriceWatcher = new TextWatcherBase() {
        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty or unparseable input stores 0, which recalculate treats as no price.
                openPrice = Double.parseDouble(s.toString());
            } catch (NumberFormatException ignored) {
                openPrice = 0;
            }
            //兑换美元
            if (FuturesSettings.getCurrencyType(getContext()) == 1)
                openPrice /= ExchangeRateSettings.getUsdCnyRate(getContext());
        }
    };

    TextWatcherBase closePriceWatcher = new TextWatcherBase() {
        @Override
        public void afterTextChanged(Editable s) {
            try {
                closePrice = Double.parseDouble(s.toString());
            } catch (NumberFormatException ignored) {
                closePrice = 0;
            }
            //兑换美元
            if (FuturesSettings.getCurrencyType(getContext()) == 1)
                closePrice /= ExchangeRateSettings.getUsdCnyRate(getContext());
        }
    };

    TextWatcherBase amountWatcher = new TextWatcherBase() {
        @Override
        public void afterTextChanged(Editable s) {
            // Any edit, even clearing the field, marks the amount as touched. This drops the
            // one-contract and 1000 defaults and lets recalculate fill the margin, profit and fee
            // views.
            amountUntouched = false;
            // 币币和张数切换
            if (FuturesSettings.getAmountUnitType(getContext()) == 0) {
                // Unit type 0 counts whole contracts, so the field is limited to digits.
                amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            try {
                amount = Double.parseDouble(s.toString());
            } catch (NumberFormatException ignored) {
                amount = 0;
            }
        }
    };
}
