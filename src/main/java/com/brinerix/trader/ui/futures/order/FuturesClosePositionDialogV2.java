/*
 * Bottom-sheet dialog for closing an open futures position, either with a limit order at a typed
 * price and amount, or by handing off to a close-all-at-market confirmation. The host sets the
 * position, coin type, contract value and optional initial price before showing it. onCreateView
 * then prefills the price (the initial price or the side's cost price, converted to CNY when that
 * display setting is on) and the full available amount, shown in contracts or in coin depending on
 * FuturesSettings.getAmount. inputWatcher keeps closePrice and closeAmount in step with both
 * edits, and the limit button passes them to OnCloseListener.
 */
package com.brinerix.trader.ui.futures.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.futures.menu.CloseAllDialog;
import com.brinerix.trader.ui.futures.menu.FuturesOpenPositionsView;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.ODialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class FuturesClosePositionDialogV2 extends ODialogFragment {

    public interface OnCloseListener {
        public void onClose(double price, int amount);
    }

    public interface OnCloseAllConfirmedListener {
        public void onConfirm();
    }

    Context context;

    /**
     * Price to prefill; zero or less means the position's cost price is used instead.
     */
    protected double initialPrice;

    protected String availableContText;
    /**
     * Values sent on a limit close. closeAmount is always a whole number of contracts, whatever
     * unit the amount field shows.
     */
    protected double closePrice;
    protected int closeAmount;
    /**
     * Coin value of one contract, used to convert between coin amounts and contract counts.
     */
    protected double contractValue;
    /**
     * Snapshots of both fields, taken in onTextChanged and parsed in afterTextChanged.
     */
    protected String amountText;
    protected String priceText;
    protected int orderMode = 1;
    protected int coinType = 0;
    protected EditText priceEdit;
    protected TextView priceUnitView;
    protected EditText amountEdit;
    protected TextView amountUnitView;

    protected TextView limitButton;

    protected TextView marketButton;

    protected OnCloseListener closeListener;

    protected OnCloseAllConfirmedListener closeAllListener;
    protected FuturesOpenPositionsView.PositionItem position;

    /**
     * Shared by the price and amount edits, so any change re-reads both fields. Corrections call
     * setText, which runs this watcher again on the corrected text.
     */
    protected TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

            // 存储价格和数量
            amountText = amountEdit.getText().toString();
            priceText = priceEdit.getText().toString();

            // In contract mode a leading zero is dropped, so "05" becomes "5".
            if (FuturesSettings.getAmount(context) == 0) {

                // 限制以0开头的数字的输入
                if (amountText.startsWith("0") && amountText.trim().length() > 1) {
                    amountEdit.setText(amountText.subSequence(1, 2));
                    amountEdit.setSelection(1);
                }

            } else {

                // In coin mode a lone "." becomes "0.", and a two-character entry starting with 0
                // gets a point inserted, so "05" becomes "0.5". The early return skips the price
                // checks on this pass.
                if (FuturesSettings.getAmount(context) == 1) {

                    if (".".equals(amountText)) {
                        amountEdit.setText("0.");
                        amountEdit.setSelection(2);
                        return;
                    }

                    if (amountText.startsWith("0") && amountText.length() == 2) {
                        if (!amountText.substring(1, 2).equals(".")) {
                            amountEdit.setText("0." + s.subSequence(1, 2));
                            amountEdit.setSelection(3);
                            return;
                        }
                    }
                }

                // The price field gets the same rewriting, but only outside contract mode.
                if (".".equals(priceText)) {
                    priceEdit.setText("0.");
                    priceEdit.setSelection(2);
                } else if (priceText.startsWith("0") && priceText.length() == 2) {
                    if (!priceText.substring(1, 2).equals(".")) {
                        priceEdit.setText("0." + s.subSequence(1, 2));
                        priceEdit.setSelection(3);
                        return;
                    }
                }

            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            try {
                // Commas are stripped so that grouped text such as "1,234.5" parses. In coin mode
                // the coin amount is divided by contractValue and rounded down to whole contracts:
                // 250 with a contract value of 100 gives 2. Any failure, including empty text or a
                // zero contractValue making the division throw, sets both values to 0 and so
                // disables the limit button.
                closePrice = Double.parseDouble(priceText.replace(",", ""));
                if (FuturesSettings.getAmount(context) == 0) {
                    closeAmount = Integer.parseInt(amountText.replace(",", ""));
                } else {
                    closeAmount = new BigDecimal(amountText.replace(",", "")).divide(BigDecimal.valueOf(contractValue), 0, RoundingMode.DOWN).intValue();
                }
            } catch (Exception e) {
                closePrice = 0;
                closeAmount = 0;
            }
            limitButton.setEnabled(closePrice > 0 && closeAmount > 0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // As in the margin dialog, the feature request comes first, then the window is made full
        // width and pinned to the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        View view = inflater.inflate(R.layout.dialog_futures_close_position_v2, container);
        availableContText = getResources().getString(R.string.futures_available_cont);

        limitButton = (TextView) view.findViewById(R.id.close_limit);
        limitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

            }
        });
        // Opens the close-all confirmation for this position and dismisses this dialog straight
        // away; only a positive answer reaches closeAllListener.
        marketButton = (TextView) view.findViewById(R.id.close_all_at_market);
        marketButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                CloseAllDialog closeAllDialog = new CloseAllDialog(context);
                closeAllDialog.setPosition(position);
                closeAllDialog.setListener(new DialogBuilder.DialogListener() {

                    @Override
                    public final boolean onPositive(DialogBuilder dialog) {
                        if (closeAllListener != null) {
                            closeAllListener.onConfirm();
                        }
                        return false;
                    }

                    @Override
                    public final boolean onNegative() {
                        return false;
                    }

                });
                closeAllDialog.show();
                dismiss();
            }
        });

        // Closing a long (side 1) uses the short-side styling, and closing a short uses the
        // long-side one.
        if (position.side == 1) {
            marketButton.setBackgroundResource(R.drawable.futures_trade_open_short);
            limitButton.setBackgroundResource(R.drawable.futures_trade_open_short);
        } else {
            marketButton.setBackgroundResource(R.drawable.futures_trade_open_long);
            limitButton.setBackgroundResource(R.drawable.futures_trade_open_long);
        }

        priceEdit = (EditText) view.findViewById(R.id.price_edit);
        priceUnitView = (TextView) view.findViewById(R.id.price_unit);

        amountEdit = (EditText) view.findViewById(R.id.amount_edit);
        amountUnitView = (TextView) view.findViewById(R.id.amount_unit);

        // Raises the keyboard on the price field 100 ms after creation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) priceEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(priceEdit, 0);

            }
        }, 100);

        if (initialPrice > 0) {
            closePrice = initialPrice;
        } else {
            closePrice = (position.side == 1 ? position.holding.buy_price_cost : position.holding.sell_price_cost);
        }
        NumberFormat format = FuturesSettings.getNumberFormat(context, coinType);

        // In CNY mode the price is converted with the stored rate, and closePrice is then re-read
        // from the formatted text, so it holds the figure shown rather than the USD cost.
        if (FuturesSettings.getPrices(context) == 1) {
            priceUnitView.setText("CNY");
            priceEdit.setText(format.format(closePrice * ExchangeRateSettings.getUsdCnyRate(context)));
            closePrice = Double.parseDouble(priceEdit.getText().toString());
        } else {
            priceUnitView.setText("USD");
            priceEdit.setText(format.format(closePrice));
        }

        // The cast truncates the side's available amount to whole contracts.
        closeAmount = (int) (position.side == 1 ? position.holding.buy_available_amount : position.holding.sell_available_amount);

        if (FuturesSettings.getAmount(context) == 0) {
            amountEdit.setText(closeAmount + "");
            amountUnitView.setText(availableContText);
            amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        } else {
            // Coin mode shows contracts × contractValue with US separators, rounded up to two
            // decimals for BTC and one for other coins, so 1.234 BTC shows as "1.24".
            NumberFormat amountFormat = NumberFormat.getNumberInstance(Locale.US);
            amountFormat.setRoundingMode(RoundingMode.UP);
            String coinUnit;
            if (coinType == 0) {
                coinUnit = getResources().getString(R.string.btc);
                amountFormat.setMaximumFractionDigits(2);
            } else {
                coinUnit = getResources().getString(R.string.ltc);
                amountFormat.setMaximumFractionDigits(1);
            }

            amountEdit.setText(amountFormat.format(closeAmount * contractValue));
            amountUnitView.setText(coinUnit);
            AppUtils.limitDecimals(amountEdit, 4);
        }

        // The market close-all button is hidden when more than 1000 contracts are available.
        if (closeAmount > 1000) {
            marketButton.setVisibility(View.GONE);
        } else {
            marketButton.setVisibility(View.VISIBLE);
        }

        // Sets the initial enabled state here, because the watcher has not run yet.
        limitButton.setEnabled(closePrice > 0 && closeAmount > 0);
        priceEdit.setSelection(priceEdit.getText().length());
        amountEdit.setSelection(amountEdit.getText().length());
        AppUtils.limitDecimals(priceEdit, format.getMaximumFractionDigits());
        // The watcher is attached only after the prefilled text is in place, so the setup values
        // are not run through its rewriting.
        priceEdit.addTextChangedListener(inputWatcher);
        amountEdit.addTextChangedListener(inputWatcher);
        // Replaces the handler set above. It sends the current closePrice and contract count,
        // swallows any exception the listener throws, and dismisses even when no listener is set.
        limitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                String confirmText = priceEdit.getText().toString();
                if (closeListener != null) {
                    try {
                        closeListener.onClose(closePrice, closeAmount);
                    } catch (Exception e) {
                    }
                }
                dismiss();
            }
        });

        return view;
    }

    public final void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public final void setInitialPrice(double initialPrice) {
        this.initialPrice = initialPrice;
    }

    /**
     * Needed before showing; coin-mode conversions multiply and divide by it.
     */
    public final void setContractValue(double contractValue) {
        this.contractValue = contractValue;
    }

    public final void setPosition(FuturesOpenPositionsView.PositionItem position) {
        this.position = position;
    }

    public final void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public final void setCloseAllListener(OnCloseAllConfirmedListener closeAllListener) {
        this.closeAllListener = closeAllListener;
    }
}
