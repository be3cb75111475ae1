/*
 * Futures profit calculator screen. onCreate reads the contract kind, unit amount and last price
 * from the launching intent, labels the views by contract kind and currency mode, and attaches the
 * tab, keypad and click listeners. The fields holdingLong, holdingShort, direction, decimalDigits,
 * leverage and simpleMode hold the calculator state that refreshCalculation turns into margin,
 * profit and return texts. The active input field is tracked through inputView, whose tag holds
 * the tab index; refreshCalculation reads that tag, so selectInputField must have run first.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.io.IntentExtra;
import com.o.android.ui.OTab;
import com.brinerix.trader.ui.PrivateFuturesActivity;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.ExchangeRates;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabLLayout;

import java.text.DecimalFormat;

public class FuturesCalculatorActivity extends PrivateFuturesActivity {
    public final DecimalFormat formatter = new PriceDecimalFormat(this, "#.####");

    /**
     * modeLong and modeShort are final ints with constant initialisers, so they are compile-time
     * constants and can serve as the switch case labels in refreshCalculation and redirectToLogin.
     */
    protected final int modeLong = 0;
    protected final int modeShort = 1;
    protected final int baseContracts = 100000;
    protected final int baseAmount = 1000000;

    /**
     * These tab indices match the cases in selectInputField, and tabInputProfit is compared with
     * inputView's tag in refreshCalculation.
     */
    protected final int tabInputPrice = 0;
    protected final int tabInputAmount = 1;
    protected final int tabInputProfit = 2;

    protected int symbolType;
    protected double unitAmount;
    protected double lastPrice;

    // calculator info from user input
    protected double leverage = 10d;
    protected int direction = 0;   // 0: long, 1: short
    /**
     * Used as the contract amount in refreshCalculation, with a fallback of 1 or 1000 in simple
     * mode when it is 0.
     */
    protected int decimalDigits;
    /**
     * unitAmount is divided by holdingLong and holdingShort to get cA and cB; a zero holding gives
     * 0 there instead of dividing by zero.
     */
    protected double holdingLong;
    protected double holdingShort;

    // widgets
    protected LinearLayout actionLayout;
    protected TabLLayout mainTabs;
    protected TextView resultView;
    protected TextView titleView;    // 标题
    protected TextView leftResultView;
    protected TextView rightResultView;
    protected OTab tabSelector;

    protected TextView priceLabelView;
    protected TextView unitLabelView;
    protected TextView profitLabelView;


    protected String resultFormat;
    protected String lastFormatted;

    protected int inputFieldId = R.id.tagInputPrice;
    protected TextView inputView;

    protected boolean simpleMode = true;
    protected Handler handler = new Handler();
    protected boolean clearOnInput = true;
    protected boolean dotTyped = false;
    protected boolean inputEdited = false;
    protected boolean resultReady = false;

    public String formatValue(double value) {
        return formatter.format(value);
    }

    /**
     * Parses each view's text as a double: negative values turn red, zero and positive values
     * green. A parse failure ends the method silently, so if the left text is not a number the
     * right view keeps its colour too.
     */
    private void setValueColors(TextView leftResultView, TextView rightResultView) {
        try {
            double leftValue = Double.valueOf(leftResultView.getText().toString());
            if (leftValue < 0) {
                leftResultView.setTextColor(getResources().getColor(R.color.red));
            } else {
                leftResultView.setTextColor(getResources().getColor(R.color.green));
            }

            double rightValue = Double.valueOf(rightResultView.getText().toString());
            if (rightValue < 0) {
                rightResultView.setTextColor(getResources().getColor(R.color.red));
            } else {
                rightResultView.setTextColor(getResources().getColor(R.color.green));
            }
        } catch (Exception e) {
            // do nothing while exception thrown
        }
    }

    /**
     * Only when the input splits into exactly two parts are the first two views set, e.g. "a b"
     * gives "a" and "b"; any other count leaves both views unchanged.
     */
    private void setSplitText(String input, String regex, TextView... textViews) {
        String[] split = input.split(regex);
        if (split.length == 2) {
            textViews[0].setText(split[0]);
            textViews[1].setText(split[1]);
        }
    }

    /**
     * An index outside 0 to 2 keeps the previous field id. The tab index is stored as the view's
     * tag so refreshCalculation can read it back.
     */
    private void selectInputField(int tabIndex) {
        switch (tabIndex) {
            case 0:
                inputFieldId = R.id.tagInputPrice;
                break;
            case 1:
                inputFieldId = R.id.tagInputAmount;
                break;
            case 2:
                inputFieldId = R.id.tagInputProfit;
                break;
        }

        inputView = null;
        inputView = (TextView) findView(inputFieldId);
        inputView.setTag(tabIndex);

        inputView.addTextChangedListener(new ValueTextWatcher(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findView call below, and selectInputField must run
        // before refreshCalculation, which reads inputView's tag.
        setContentView(R.layout.fragment_futures_calculator);
        priceLabelView = (TextView) findView(R.id.tagPrice);
        unitLabelView = (TextView) findView(R.id.tagUnit);
        profitLabelView = (TextView) findView(R.id.tagProfitAmount);
        titleView = (TextView) findView(R.id.lblCalculatorTitle);
        mainTabs = (TabLLayout) findView(R.id.tcInputType);
        actionLayout = (LinearLayout) findView(R.id.parentB);
        mainTabs.setmOnSelectedIndexChangedListener(new TabChangeListener(this));

        selectInputField(tabInputPrice);

        // getFrom fills symbol, unitAmount and last from the launching intent's extras.
        FuturesCalculaotrExtra extra = new FuturesCalculaotrExtra();
        extra.getFrom(getIntent());
        symbolType = extra.symbol;
        unitAmount = extra.unitAmount;
        lastPrice = extra.last;

        toast = (OToast) findView(R.id.pwToast);
        leftResultView = (TextView) findView(R.id.tagLongResult);
        rightResultView = (TextView) findView(R.id.tagShortResult);
        resultView = (TextView) findView(R.id.profitPercentage);
        tabSelector = (OTab) findView(R.id.tabPosition);
        tabSelector.setOnSelectedIndexChangedListener(new OverviewTabListener(this));
        ((OTab) findView(R.id.simpleMode)).setOnSelectedIndexChangedListener(new PanelTabListener(this));

        TextView typeView = (TextView) findView(R.id.contractInfoA);
        // In display mode 1 the contract line reads weekly for symbol 0 and quarterly for any
        // other value.
        if (FuturesSettings.getDisplayMode(this) == 1) {
            typeView.setText(symbolType == 0 ? R.string.content_weekly : R.string.content_quarterly);
        }
        TextView resultTitleA = (TextView) findView(R.id.lblLongProfit);
        TextView resultTitleB = (TextView) findView(R.id.lblShortProfit);

        String typeName = getString(R.string.content_weekly);
        String currencyText = getString(R.string.ucontent_btc);
        if (symbolType == 1) {   // futures type judgment
            typeName = getString(R.string.content_quarterly);
            resultFormat = getString(R.string.format_profit_amount);
        } else {
            resultFormat = getString(R.string.format_profit_loss_amount);
        }

        // Currency mode 1 switches the unit label to RMB and, below, scales the last price by the
        // exchange rate.
        if (FuturesSettings.getCurrencyMode(this) == 1) {   // currency type judgement
            currencyText = getString(R.string.ucontent_rmb);
        }

        String typeTitle = getString(R.string.format_type_info, currencyText, typeName);
        resultTitleA.setText(typeTitle);
        resultTitleB.setText(typeTitle);

        TextView detailView = (TextView) findView(R.id.tagLatest);
        double last = lastPrice;
        // using rate
        if (FuturesSettings.getCurrencyMode(this) == 1) {
            last *= ExchangeRates.getRate(this);
        }

        // Symbol 0 uses the short price format and any other value the long one.
        String lastText = symbolType == 0
                ? DateFormatter.shortFormat.format(last)
                : DateFormatter.longFormat.format(last);
        detailView.setText(lastText);

        titleView.setText(typeTitle);

        // The label check is done on the formatted title, so any title containing that text
        // relabels both unit views.
        if (typeTitle.contains("LTC")) {
            unitLabelView.setText("LTC");
            profitLabelView.setText("LTC");
        }

        lastFormatted = lastText;

        actionLayout.setOnClickListener(new ResultClickListener(this));
        bindKeypad();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Extra values read from the intent; symbol 0 and 1 pick the weekly and quarterly strings in
     * onCreate.
     */
    public static class FuturesCalculaotrExtra extends IntentExtra {
        public int symbol;
        public double unitAmount;
        public double last;
    }

    /**
     * Computes cA and cB as unitAmount divided by each holding, picks a contract amount from
     * decimalDigits, simple mode and display mode, then derives margin, profit and their ratio and
     * writes them to the result views.
     */
    protected void refreshCalculation() {
        double cA = holdingLong == 0d ? 0d : unitAmount / holdingLong;
        double cB = holdingShort == 0d ? 0d : unitAmount / holdingShort;

        int amount;
        if (simpleMode && FuturesSettings.getDisplayMode(this) == 0) {
            if (decimalDigits == 0) {
                amount = 1;
            } else {
                amount = decimalDigits;
            }
        } else {
            amount = decimalDigits;
        }

        if (simpleMode && FuturesSettings.getDisplayMode(this) == 1) {
            if (decimalDigits == 0) {
                amount = 1000;
            } else {
                amount = decimalDigits;
            }
        } else if (FuturesSettings.getDisplayMode(this) == 1) {
            // Outside simple mode in display mode 1 the amount is divided by cA and truncated,
            // e.g. 50 / 0.25 = 200; cA of 0 gives 0.
            amount = (int) (cA == 0 ? 0 : amount / cA);
        }

        // Example: unitAmount 100, holdingLong 400 gives cA 0.25, holdingShort 500 gives cB 0.2;
        // with amount 1 and leverage 10, margin is 0.025, long profit (0.25 − 0.2) × 1 = 0.05, and
        // the ratio 2.
        double margin = leverage == 0d ? 0d : amount * cA / leverage;
        double profit = 0d;
        // Profit stays 0 if either holding is unset or direction is neither mode.
        if (cA != 0d && cB != 0d) {
            switch (direction) {
                case modeLong:
                    profit = (cA - cB) * amount;
                    break;
                case modeShort:
                    profit = (cB - cA) * amount;
                    break;
            }
        }
        double profitPercentage = margin == 0d ? 0d : (profit / margin);
        String profitPercentageFormatted = DateFormatter.formatPercent(profitPercentage);
        // dateFormatted holds the formatted margin and marginFormatted the formatted profit.
        String dateFormatted = String.format(resultFormat, formatValue(margin));
        String marginFormatted = String.format(resultFormat, DateFormatter.formatAmount(profit));

        // In simple mode only the return view changes, whatever the tab; otherwise margin and
        // profit are also split into value and unit views. The text before the last percent sign
        // is kept.
        if (Integer.valueOf(inputView.getTag().toString()) != tabInputProfit && simpleMode) {
            resultView.setText(profitPercentageFormatted.subSequence(0, profitPercentageFormatted.lastIndexOf("%")));
        } else if (Integer.valueOf(inputView.getTag().toString()) == tabInputProfit && simpleMode) {
            resultView.setText(profitPercentageFormatted.subSequence(0, profitPercentageFormatted.lastIndexOf("%")));
        } else {
            setSplitText(dateFormatted, " ", leftResultView, unitLabelView);
            setSplitText(marginFormatted, " ", rightResultView, profitLabelView);
            resultView.setText(profitPercentageFormatted.subSequence(0, profitPercentageFormatted.lastIndexOf("%")));
        }

        setValueColors(resultView, rightResultView);
        // redirectToLogin recomputes the ratio with 100000 contracts and overwrites resultView;
        // the amount cancels out, leaving (cA − cB) × leverage / cA for long, so the text only
        // differs when the amount or margin here was 0.
        redirectToLogin();
    }

    /**
     * Same margin and profit formulas as refreshCalculation but with baseContracts fixed as the
     * amount; it sets resultView and its colours only.
     */
    protected void redirectToLogin() {
        double cA = holdingLong == 0d ? 0d : unitAmount / holdingLong;
        double cB = holdingShort == 0d ? 0d : unitAmount / holdingShort;

        double margin = leverage == 0d ? 0d : baseContracts * cA / leverage;

        double profit = 0d;
        if (cA != 0d && cB != 0d) {
            switch (direction) {
                case modeLong:
                    profit = (cA - cB) * baseContracts;
                    break;
                case modeShort:
                    profit = (cB - cA) * baseContracts;
                    break;
            }
        }

        double profitPercentage = margin == 0d ? 0d : (profit / margin);
        String profitPercentageFormatted = DateFormatter.formatPercent(profitPercentage);

        resultView.setText(profitPercentageFormatted.subSequence(0, profitPercentageFormatted.lastIndexOf("%")));
        setValueColors(resultView, rightResultView);
    }

    /**
     * Each digit key and the dot key gets its own KeypadClickListener; delete and confirm have
     * separate listeners.
     */
    protected void bindKeypad() {
        int[] buttonIds = {
                R.id.tagOne, R.id.tagTwo, R.id.tagThree, R.id.tagFour,
                R.id.tagFive, R.id.tagSix, R.id.tagSeven, R.id.tagEight,
                R.id.tagNine, R.id.tagZero, R.id.tagDot
        };
        for (int buttonId : buttonIds) {
            findView(buttonId).setOnClickListener(new KeypadClickListener(this));
        }
        findView(R.id.tagDelete).setOnClickListener(new ClearClickListener(this));
        findView(R.id.tagSure).setOnClickListener(new CalculateClickListener(this));
    }
}
