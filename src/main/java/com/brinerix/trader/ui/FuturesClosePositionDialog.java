/*
 * Shows a popup for closing a futures position, either with a limit order or by handing off to a
 * separate close-all (market) confirmation. The caller sets the position, face value, symbol type
 * and an optional preset price before the views are built. `onSetupViews` then fills the price and
 * amount inputs from that data, converting them to the chosen display currency and amount unit. A
 * shared `TextWatcher` converts any edited text back into a base-currency price and a contract
 * count. The limit button passes those two values to `OnLimitCloseListener`, while the market
 * button opens `FuturesCloseAllDialog` and relays its positive answer to
 * `OnMarketCloseAllListener`.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.o.android.ui.PopupDialog;
import com.o.android.ui.PopupListener;
import com.o.android.util.EditTextUtils;
import com.brinerix.trader.PositionItem;
import com.brinerix.trader.R;
import com.brinerix.trader.util.ExchangeRates;
import com.brinerix.trader.util.FuturesSettings;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class FuturesClosePositionDialog extends PopupDialog {
    /**
     * Size of one contract in coin terms, used to convert between a contract count and a coin
     * amount when the amount-unit setting is not 0; it must be set before the views are built.
     */
    protected double faceValue;
    protected PositionItem position;

    protected TextView limitButton;
    protected TextView marketButton;

    protected EditText priceInput;
    protected EditText amountInput;
    protected TextView currencyLabel;
    protected TextView unitLabel;

    /**
     * Price is kept in the unconverted base currency and amount as a whole number of contracts;
     * these exact values are what the limit listener receives.
     */
    protected double price;
    /**
     * When positive, this replaces the position's cost price as the initial price; zero or a
     * negative value falls back to the cost price.
     */
    protected double presetPrice;
    protected int amount;

    protected int side = 1;

    /**
     * 0 selects the BTC symbol and two amount decimals, and any other value selects LTC and one
     * decimal; it also picks the price format.
     */
    protected int symbolType = 0;

    protected OnLimitCloseListener limitCloseListener;
    protected OnMarketCloseAllListener marketCloseAllListener;

    /**
     * Attached to both inputs, so an edit in either field recomputes both price and amount from
     * the current text.
     */
    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String priceStr = priceInput.getText().toString();
            String amountStr = amountInput.getText().toString();
            // Any parse failure, such as an empty field or a lone ".", zeroes both values, which
            // disables the limit button below.
            try {
                // current currency
                if (FuturesSettings.getCurrency(getContext()) == 0) {
                    price = Double.parseDouble(priceStr);
                } else {
                    // Reverses the display conversion from setup; for example, a typed 2600 with a
                    // rate of 6.5 gives a stored price of 400.
                    price = Double.parseDouble(priceStr)
                            / ExchangeRates.getRate(getContext());
                }
                if (FuturesSettings.getAmountUnit(getContext()) == 0) {
                    amount = Integer.parseInt(amountStr);
                } else {
                    // Converts a coin amount to contracts, truncating toward zero; for example,
                    // 1.2 with a face value of 0.5 gives 2.4, which becomes 2 contracts.
                    amount = (int) (Double.parseDouble(amountStr) / faceValue);
                }
            } catch (Exception e) {
                price = 0;
                amount = 0;
            }
            limitButton.setEnabled(price > 0 && amount > 0);
        }
    };

    /**
     * Unit label shown when the amount is entered as a contract count.
     */
    protected String allLabel = getResources().getString(R.string.action_all);

    public FuturesClosePositionDialog(Context activity) {
        super(activity);
        // set default layout id
        setLayout(R.layout.futures_close_position_dialog);
        // set title layout params
        setTitleViewId(R.id.popup_title);
        // set title text
        setTitle(R.string.label_close_position);
        // set close button layout params
        setCloseViewId(R.id.popup_close);
        // Back presses and outside touches do not close the dialog, so only its own buttons
        // dismiss it.
        setCancelable(false);
        setCancelOnTouchOutside(false);
        setBackgroundColor(-1118482);
        setContentLayout(R.layout.common_popup_style);
    }

    public void setPresetPrice(double presetPrice) {
        this.presetPrice = presetPrice;
    }

    /**
     * Ignored once the content view exists, so the position must be supplied before setup;
     * `onSetupViews` dereferences it without a null check.
     */
    public void setPosition(PositionItem position) {
        if (contentView == null) {
            this.position = position;
        }
    }

    public void setLimitCloseListener(OnLimitCloseListener listener) {
        this.limitCloseListener = listener;
    }

    public void setMarketCloseAllListener(OnMarketCloseAllListener listener) {
        this.marketCloseAllListener = listener;
    }

    public void setFaceValue(double faceValue) {
        this.faceValue = faceValue;
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        // init view & layout
        limitButton = (TextView) findLayoutView(R.id.action_limit);
        limitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        marketButton = (TextView) findLayoutView(R.id.action_market);
        marketButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close-all confirmation outlives this dialog, which dismisses itself straight
                // away, so the close-all listener receives an already dismissed dialog.
                FuturesCloseAllDialog dialog = new FuturesCloseAllDialog(context);
                dialog.setPosition(position);
                dialog.setPopupListener(new PopupListener() {
                    @Override
                    public boolean onPositive(PopupDialog popup) {
                        if (marketCloseAllListener != null) {
                            marketCloseAllListener
                                    .onMarketCloseAll(FuturesClosePositionDialog.this);
                        }
                        return false;
                    }

                    @Override
                    public boolean onNegative(PopupDialog popup) {
                        // do nothing
                        return false;
                    }
                });
                dialog.show();
                dismiss();
            }
        });
        // Side 1 colours both action buttons green, and any other side colours them red.
        if (position.side == 1) {
            marketButton.setBackgroundResource(R.drawable.bg_action_green);
            limitButton.setBackgroundResource(R.drawable.bg_action_green);
        } else {
            marketButton.setBackgroundResource(R.drawable.bg_action_red);
            limitButton.setBackgroundResource(R.drawable.bg_action_red);
        }

        priceInput = (EditText) findLayoutView(R.id.order_price);
        currencyLabel = (TextView) findLayoutView(R.id.currency_label);
        amountInput = (EditText) findLayoutView(R.id.order_amount);
        unitLabel = (TextView) findLayoutView(R.id.amount_unit);

        Context activity = getContext();

        // Initial price, in base currency, comes from the preset price or from the cost price of
        // the position's side.
        if (presetPrice > 0) {
            price = presetPrice;
        } else {
            if (position.side == 1) {
                price = position.info.buy_price_cost;
            } else {
                price = position.info.sell_price_cost;
            }
        }

        NumberFormat nf = FuturesSettings.getPriceFormat(getContext(), symbolType);

        // Currency setting 1 shows the price multiplied by the rate; for example, 400 × 6.5 is
        // shown as 2600.
        if (FuturesSettings.getCurrency(activity) == 1) {
            currencyLabel.setText("CNY");
            // handle price custom currency
            priceInput.setText(nf.format(price
                    * ExchangeRates.getRate(activity)));

        } else {
            currencyLabel.setText("USD");
            priceInput.setText(nf.format(price));
        }

        // Defaults to the full available amount for the position's side, truncated to an int.
        if (position.side == 1) {
            amount = (int) position.info.buy_available_amount;
        } else {
            amount = (int) position.info.sell_available_amount;
        }
        // Unit setting 0 shows the raw contract count; otherwise it shows contracts × face value.
        if (FuturesSettings.getAmountUnit(activity) == 0) {
            amountInput.setText(amount + "");
            unitLabel.setText(allLabel);
        } else {
            // Amount value is an "int * faceValue" number series,
            // rounded up when displayed
            NumberFormat nf2 = NumberFormat.getNumberInstance();
            // Rounding up keeps the displayed coin amount from falling below the real value; for
            // example, 3 × 0.333 = 0.999 is shown as 1 with two decimals.
            nf2.setRoundingMode(RoundingMode.UP);
            String symbol;
            if (symbolType == 0) {
                symbol = getResources().getString(
                        R.string.contract_symbol_btc);
                nf2.setMaximumFractionDigits(2);// 设置保留多少位小数
            } else {
                symbol = getResources().getString(R.string.contract_symbol_ltc);
                nf2.setMaximumFractionDigits(1);// 设置保留多少位小数
            }
            amountInput.setText(nf2.format(amount * faceValue));
            unitLabel.setText(symbol);
            EditTextUtils.setDecimalDigits(amountInput, 4);
        }
        // Sets the initial enabled state with the same rule the watcher uses.
        limitButton.setEnabled(price > 0 && amount > 0);

        priceInput.setSelection(priceInput.getText().length());
        amountInput.setSelection(amountInput.getText().length());
        // Limits typed price decimals to the fraction digits of the price format.
        EditTextUtils.setDecimalDigits(priceInput, nf.getMaximumFractionDigits());
        // The watchers are attached after the initial text is set, so the exact starting values
        // are not re-parsed from rounded text; the first edit re-derives both.
        priceInput.addTextChangedListener(textWatcher);
        amountInput.addTextChangedListener(textWatcher);

        limitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.getText().toString();
                // If the listener throws, the dialog stays open; with no listener set, the dialog
                // simply dismisses.
                if (limitCloseListener != null) {
                    // If the listener throws, the error is shown and the dialog stays open.
                    try {
                        limitCloseListener.onLimitClose(
                                FuturesClosePositionDialog.this,
                                price, amount);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                dismiss();
            }
        });

    }

    /**
     * Must be called before setup, because the format and unit are chosen only there.
     */
    public void setSymbolType(int symbolType) {
        this.symbolType = symbolType;
    }

    public interface OnLimitCloseListener {
        /**
         * Receives the base-currency price and the amount in contracts.
         */
        void onLimitClose(FuturesClosePositionDialog dialog,
                double price, int amount);
    }

    public interface OnMarketCloseAllListener {
        void onMarketCloseAll(FuturesClosePositionDialog dialog);
    }
}
