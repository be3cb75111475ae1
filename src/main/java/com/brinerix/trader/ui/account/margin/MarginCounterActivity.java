/*
 * Estimates the profit and return of a margin trade from an amount and two prices typed by the
 * user. The "type" extra picks the mode: 3 treats the amount as money spent at the buy price,
 * while 1 and 2 treat it as a coin quantity and read the two price fields in swapped order. One
 * shared TextWatcher tidies a leading "." or "0" in all three fields, resets the result to zero
 * and enables the button only when every field is filled. The button then parses the fields and
 * shows profit and rate with two decimals, in CNY or USD depending on the site.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class MarginCounterActivity extends LoginRequiredActivity {
    private EditText marginAmountEdit;
    private EditText priceBuyEdit;
    private EditText priceSellEdit;
    private TextView sellPriceView;
    private TextView buyPriceView;

    private TextView typeView;
    private TextView explainView;
    private Button counterButton;
    private TextView profitView;
    private TextView ratioView;

    /**
     * These are the last parsed inputs and they persist across clicks. A field that fails to parse
     * leaves the value from an earlier click in place.
     */
    private double marginAmount;
    private double buyPrice;
    private double sellPrice;

    /**
     * This mode comes from the launch intent. 3 is also the fallback when the extra is missing.
     */
    public int type = 3;


    //小数显示
    private NumberFormat numberFormat;
    //符号
    private String currencyUnit;

    /**
     * Launches the calculator with the mode in the "type" extra, which onCreate reads back.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, MarginCounterActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_counter);
        if (SiteSettings.isDefaultSite(this)) {
            currencyUnit = "CNY";
        } else {
            currencyUnit = "USD";
        }
        initViews();
        // This shows the zero result before any input exists. It reads currencyUnit and the views,
        // so it must run after the site check and initViews.
        refreshResult();
        type = getIntent().getIntExtra("type", 3);
        buyPriceView.setText(currencyUnit);
        sellPriceView.setText(currencyUnit);
        // Types 1 and 2 give the first price field the sell hint and the second the buy hint. This
        // matches onClick, which reads the buy price from the second field in those modes.
        switch (type) {
            case 1:
                typeView.setText("BTC");
                priceBuyEdit.setHint(getResources().getString(R.string.margin_counter_price_sell));
                priceSellEdit.setHint(getResources().getString(R.string.margin_counter_price_buy));
                if (SiteSettings.isDefaultSite(this)) {
                    explainView.setText(getString(R.string.margin_counter_buy_cny));
                } else {
                    explainView.setText(getString(R.string.margin_counter_buy_usd));
                }

                break;
            case 2:
                typeView.setText("LTC");
                priceBuyEdit.setHint(getResources().getString(R.string.margin_counter_price_sell));
                priceSellEdit.setHint(getResources().getString(R.string.margin_counter_price_buy));
                if (SiteSettings.isDefaultSite(this)) {
                    explainView.setText(getString(R.string.margin_counter_buy_cny));
                } else {
                    explainView.setText(getString(R.string.margin_counter_buy_usd));
                }
                break;
            case 3:
                typeView.setText(currencyUnit);
                priceBuyEdit.setHint(getResources().getString(R.string.margin_counter_price_buy));
                priceSellEdit.setHint(getResources().getString(R.string.margin_counter_price_sell));
                explainView.setText(getString(R.string.margin_counter_buy_btc));
                break;
            default:
                break;
        }
        // The same watcher is attached to all three fields. On each change it checks every field,
        // not only the one being edited.
        marginAmountEdit.addTextChangedListener(textWatcher);
        priceBuyEdit.addTextChangedListener(textWatcher);
        priceSellEdit.addTextChangedListener(textWatcher);
        counterButton.setOnClickListener(clickListener);

        AppUtils.limitDecimals(marginAmountEdit, 2);
        AppUtils.limitDecimals(priceBuyEdit, 2);
        AppUtils.limitDecimals(priceSellEdit, 2);
        // The result formatter uses exactly two decimals, rounds HALF_UP, has no grouping
        // separator and follows the default locale. For example, 1234.567 prints as "1234.57".
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
    }

    private void initViews() {
        marginAmountEdit = (EditText) findViewById(R.id.et_margin_amount);
        priceBuyEdit = (EditText) findViewById(R.id.et_price_buy);
        priceSellEdit = (EditText) findViewById(R.id.et_price_sell);
        sellPriceView = (TextView) findViewById(R.id.tv_price_sell);
        buyPriceView = (TextView) findViewById(R.id.tv_price_buy);
        typeView = (TextView) findViewById(R.id.tv_type);
        explainView = (TextView) findViewById(R.id.tv_explain);
        counterButton = (Button) findViewById(R.id.btn_counter);
        profitView = (TextView) findViewById(R.id.tv_profit);
        ratioView = (TextView) findViewById(R.id.tv_ratio);
    }

    /**
     * Resets both result lines to 0 in grey. afterTextChanged calls it on every edit, so a shown
     * result is cleared as soon as any field changes.
     */
    private void refreshResult() {
        profitView.setText(getString(R.string.margin_counter_profit, 0) + currencyUnit);
        profitView.setTextColor(getResources().getColor(R.color.txt_grey));
        ratioView.setText(getString(R.string.margin_counter_ratio, 0));
        ratioView.setTextColor(getResources().getColor(R.color.txt_grey));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DisplayUtil.hideKeyboard(MarginCounterActivity.this, counterButton);
            try {
                // Fields are parsed in order: amount, then the two prices. If one throws, the
                // catch only logs it, so the fields parsed before it keep their new values and the
                // later ones keep the old.
                marginAmount = Double.valueOf(marginAmountEdit.getText().toString());
                if (type == 3) {
                    buyPrice = Double.valueOf(priceBuyEdit.getText().toString());
                    sellPrice = Double.valueOf(priceSellEdit.getText().toString());
                } else {
                    buyPrice = Double.valueOf(priceSellEdit.getText().toString());
                    sellPrice = Double.valueOf(priceBuyEdit.getText().toString());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A zero in any input skips the update. This also keeps buyPrice and marginAmount out
            // of the divisions below.
            if (marginAmount != 0 && buyPrice != 0 && sellPrice != 0) {
                double profit;
                double rate;
                if (type == 3) {
                    // Type 3 example: 1000 spent at a buy price of 50 gives 20 units. Selling at
                    // 60 gives profit 20 * 10 = 200 and rate 200 * 100 / 1000 = 20 percent.
                    double amount = marginAmount / buyPrice;
                    profit = amount * (sellPrice - buyPrice);
                    rate = profit * 100 / marginAmount;
                } else {
                    // In the other types the amount is already a coin quantity. Example: 2 coins
                    // bought at 100 and sold at 110 give profit 20 and rate 20 * 100 / 100 / 2 =
                    // 10, which is the profit over the cost of 200.
                    double amount = marginAmount;
                    profit = amount * (sellPrice - buyPrice);
                    rate = profit * 100 / buyPrice / marginAmount;
                }

                profitView.setText(getString(R.string.margin_counter_profit, numberFormat.format(profit)) + currencyUnit);
                profitView.setTextColor(getResources().getColor(R.color.txt_margin_amount));
                ratioView.setText(getString(R.string.margin_counter_ratio, numberFormat.format(rate)));
                ratioView.setTextColor(getResources().getColor(R.color.txt_margin_amount));
            }
        }
    };


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone "." becomes "0." with the cursor after it. A two-character text that starts
            // with "0" but is not "0." gets a point inserted, so "05" becomes "0.5". setText
            // re-enters this watcher, but the new text matches neither rule, so it stops after one
            // round.
            String number = marginAmountEdit.getText().toString();
            if (".".equals(number)) {
                marginAmountEdit.setText("0.");
                marginAmountEdit.setSelection(2);
            } else if (number.startsWith("0") && number.length() == 2 && !number.substring(1, 2).equals(".")) {
                marginAmountEdit.setText("0." + number.subSequence(1, 2));
                marginAmountEdit.setSelection(3);
            }
            number = priceBuyEdit.getText().toString();
            if (".".equals(number)) {
                priceBuyEdit.setText("0.");
                priceBuyEdit.setSelection(2);
            } else if (number.startsWith("0") && number.length() == 2 && !number.substring(1, 2).equals(".")) {
                priceBuyEdit.setText("0." + number.subSequence(1, 2));
                priceBuyEdit.setSelection(3);
            }
            number = priceSellEdit.getText().toString();
            if (".".equals(number)) {
                priceSellEdit.setText("0.");
                priceSellEdit.setSelection(2);
            } else if (number.startsWith("0") && number.length() == 2 && !number.substring(1, 2).equals(".")) {
                priceSellEdit.setText("0." + number.subSequence(1, 2));
                priceSellEdit.setSelection(3);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshResult();
            // The button is enabled only when all three fields are non-empty. An empty field
            // disables it even if an earlier result was shown.
            if (StringUtil.isEmpty(marginAmountEdit.getText().toString())) {
                counterButton.setEnabled(false);
            } else if (StringUtil.isEmpty(priceBuyEdit.getText().toString())) {
                counterButton.setEnabled(false);
            } else if (StringUtil.isEmpty(priceSellEdit.getText().toString())) {
                counterButton.setEnabled(false);
            } else {
                counterButton.setEnabled(true);
            }

        }
    };


}
