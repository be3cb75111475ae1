/*
 * Bottom-sheet dialog that lets the user add margin to one open futures position and previews the
 * flat price that margin would give. The host must call setUserInfo, setPosition and setCoinType
 * before the dialog is shown, because onCreateView reads them at once to work out the margin
 * available to the position's contract. Each edit of the amount goes through amountWatcher, which
 * toggles the commit button and recomputes the preview via updateFlatPrice. Pressing commit hands
 * the parsed amount to the OnMarginAddedListener and closes the dialog. A coinType of 0 selects
 * the BTC account and any other value the LTC one.
 */
package com.brinerix.trader.ui.futures.order;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureHoldingCache;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.ui.futures.menu.FuturesOpenPositionsView;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.widget.ODialogFragment;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FuturesAddMarginDialogV2 extends ODialogFragment {

    /**
     * Receives the amount parsed from the edit once commit is pressed.
     */
    public interface OnMarginAddedListener {
        public void onMarginAdded(double margin);
    }

    protected EditText marginEdit;

    protected TextView availableMessageView;

    protected TextView flatPriceMessageView;

    protected String usdSymbol;
    protected String cnySymbol;

    protected FutureUserInfoRequest.Info userInfo;

    protected FuturesOpenPositionsView.PositionItem position;

    protected int coinType = 0;
    Context context;

    protected OnMarginAddedListener listener;

    /**
     * The instance initializer replaces the half-up rounding with FLOOR, so values are cut and
     * never rounded up: 2.349 shows as "2.34". The three- and four-digit formats below do the same
     * at their own precision.
     */
    protected DecimalFormat twoDigitFormat = new HalfUpDecimalFormat("0.00") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };

    protected DecimalFormat threeDigitFormat = new HalfUpDecimalFormat("0.000") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };

    protected DecimalFormat fourDigitFormat = new HalfUpDecimalFormat("0.0000") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };

    private TextView commitButton;

    /**
     * Empty text and unparsable text such as "." both disable commit and preview with no extra
     * margin. A parsed value enables commit only when it is above zero, so "0" keeps commit
     * disabled but still refreshes the preview.
     */
    protected TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            String amount = marginEdit.getText().toString();
            if (amount.isEmpty()) {
                commitButton.setEnabled(false);
                updateFlatPrice(0);
            } else {
                try {
                    final double value = Double.parseDouble(amount);
                    commitButton.setEnabled(value > 0);
                    updateFlatPrice(value);
                } catch (Exception e) {
                    commitButton.setEnabled(false);
                    updateFlatPrice(0);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        // Window features have to be requested before the window gets its content, which is why
        // this comes first in onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // Stretches the dialog to full width and pins it to the bottom of the screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        View view = inflater.inflate(R.layout.dialog_futures_add_margin_v2, container);

        commitButton = (TextView) view.findViewById(R.id.add_margin_commit);

        usdSymbol = "$";
        cnySymbol = "￥";
        double availableMargin = 0;

        // For any bond type but cross margin, the available margin is the one listed for the
        // contract whose id matches the position's, taken from the BTC or LTC contract list. When
        // no entry matches, the account-wide available amount is used instead.
        if (userInfo.bondType != FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) {
            double bond = 0;
            boolean find = false;
            Iterable<FutureUserInfoRequest.AccountContractInfo> accountContractInfos = coinType == 0 ? userInfo.btc.contracts
                    : userInfo.ltc.contracts;
            for (FutureUserInfoRequest.AccountContractInfo accountContractInfo : accountContractInfos) {
                if (accountContractInfo.contractid == position.holding.contractId) {
                    bond = accountContractInfo.available;
                    find = true;
                    break;
                }
            }

            if (!find) {
                bond = coinType == 0 ? userInfo.availableOpenBtc : userInfo.availableOpenLtc;
            }
            availableMargin = bond;
        } else {
            // bondType 1: use the account-wide available balance
            availableMargin = coinType == 0 ? userInfo.availableOpenBtc : userInfo.availableOpenLtc;
        }

        // A negative balance is clamped to zero, so the input limit and the message never show
        // less than 0.
        if (availableMargin < 0) {
            availableMargin = 0;
        }

        availableMessageView = (TextView) view.findViewById(R.id.available_message);
        flatPriceMessageView = (TextView) view.findViewById(R.id.flat_price_message);
        marginEdit = (EditText) view.findViewById(R.id.add_margin);

        // AppUtils.limitRange gets the available margin and its four-decimal text. The watcher is
        // attached only afterwards.
        AppUtils.limitRange(marginEdit, availableMargin, fourDigitFormat.format(availableMargin));
        marginEdit.addTextChangedListener(amountWatcher);

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // With no listener the button does nothing. If the text fails to parse, the
                // exception is swallowed and the dialog stays open; otherwise the dialog is
                // dismissed after the listener has been notified.
                if (listener != null) {
                    try {
                        listener.onMarginAdded(Double.parseDouble(marginEdit.getText().toString()));
                        getDialog().dismiss();
                    } catch (Exception exception) {
                    }
                }
            }
        });

        Resources resources = getResources();

        String positionSide = position.side == 1 ? resources
                .getString(R.string.futures_open_position_side_long) : resources
                .getString(R.string.futures_open_position_side_short);
        String contractType = ContractIds.getContractType(position.holding.contractId);
        // Shows the available margin with the BTC or LTC symbol, floored to four decimals.
        availableMessageView.setText(resources.getString(R.string.futures_add_margin_available_message,
                coinType == 0 ? getResources().getString(R.string.btc_symbol) : getResources().getString(
                        R.string.ltc_symbol), fourDigitFormat.format(availableMargin)));

        // Fills in the flat price for the current position before anything is typed.
        updateFlatPrice(0);

        // The keyboard request is posted 100 ms later, so it runs once the dialog's window is up
        // rather than during view creation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) marginEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(marginEdit, 0);

            }
        }, 100);
        return view;
    }

    /**
     * Must be set before showing; 0 means BTC and any other value LTC.
     */
    public final void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public final void setUserInfo(FutureUserInfoRequest.Info userInfo) {
        this.userInfo = userInfo;
    }

    public final void setPosition(FuturesOpenPositionsView.PositionItem position) {
        this.position = position;
    }

    /**
     * Flat price if additionalMargin were added: 1 / (bond / (dir·unit·amount) + 1 / avgPrice − x
     * / (dir·costPrice·lever)). Here bond is the side's fixed bond plus the new margin, dir is +1
     * for long (side 1) and −1 otherwise, and x is FutureHoldingCache.getXValue for the lever
     * rate. Example: long, bond 1, unit 100, amount 10, avg 1000, x 0 gives 0.001 + 0.001 = 0.002,
     * so the flat price is 500. More margin enlarges the first term, which lowers a long's flat
     * price.
     */
    protected final void updateFlatPrice(double additionalMargin) {
        final double fixedBond = additionalMargin + (position.side == 1 ? position.holding.fixed_buy_bond : position.holding.fixed_sell_bond);
        final double priceAvg = (position.side == 1 ? position.holding.buy_price_avg : position.holding.sell_price_avg);
        final double x = FutureHoldingCache.getXValue(String.valueOf(position.holding.lever_rate));
        final int leverRate = position.holding.lever_rate;
        final int dir = position.side == 1 ? 1 : -1;
        final double contractValue = position.holding.unit_amount;
        final double priceCost = position.side == 1 ? position.holding.buy_price_cost : position.holding.sell_price_cost;
        final double amount = position.side == 1 ? position.holding.buy_amount : position.holding.sell_amount;

        final double divider = fixedBond / (dir * contractValue * amount) + 1 / priceAvg - x / (dir * priceCost * leverRate);
        double flatPrice = 1 / divider;
        // Written as !(> 0) so that NaN, which zero bond with zero amount produces, is shown as 0
        // along with negative results.
        if (!(flatPrice > 0.0)) {
            flatPrice = 0.0;
        }

        final String flatPriceText;
        final int prices = FuturesSettings.getPrices(context);
        // Price setting 1 shows the figure in CNY using the stored USD/CNY rate; otherwise it is
        // shown in USD. BTC gets two floored decimals and other coins three. For example, 500 at a
        // rate of 7.1 shows as "￥3550.00".
        if (prices == 1) {
            final double usdCnyRate = ExchangeRateSettings.getUsdCnyRate(context);
            flatPriceText = cnySymbol + (coinType == 0 ? twoDigitFormat.format((flatPrice * usdCnyRate))
                    : threeDigitFormat.format((flatPrice * usdCnyRate)));
        } else {
            flatPriceText = usdSymbol + (coinType == 0 ? twoDigitFormat.format(flatPrice) : threeDigitFormat.format(flatPrice));
        }

        Resources resources = getResources();
        flatPriceMessageView.setText(resources.getString(R.string.futures_add_margin_flat_price_message, flatPriceText));
    }

    public final void setListener(OnMarginAddedListener listener) {
        this.listener = listener;
    }
}
