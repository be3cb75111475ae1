/*
 * A buy-order panel that keeps three linked inputs in step: price, amount and total, where total
 * equals price times amount. Input arrives from a custom Keyboard through keyboardListener, which
 * routes each key to the focused editor. The setter for that field recomputes the other fields,
 * the maximum affordable amount, the insufficient-funds warning, the percentage bar and the submit
 * button state. Available funds and the market and reference prices are pushed in from outside by
 * the public setters. Submitting builds a TradeRequest, can pass it through a confirmation dialog
 * and a trade-password dialog, and then sends it through sendRequest. The success and failure
 * callbacks either reset the panel or reopen the right dialog.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.o.android.net.NetHelper.BalanceNotEnoughException;
import com.o.android.net.NetHelper.TradePasswordNotFoundException;
import com.o.android.net.NetHelper.VolumeTooLowException;
import com.o.android.net.NetRequest;
import com.o.android.net.RequestCallback;
import com.o.android.ui.MessageBox;
import com.o.android.ui.MessageBoxListener;
import com.o.android.ui.OnSelectedIndexChangedListener;
import com.brinerix.trader.R;
import com.brinerix.trader.request.AssetsData;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.TradeRequest;
import com.brinerix.trader.request.TradeResult;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.DecimalEditor;
import com.brinerix.trader.widget.Keyboard;
import com.brinerix.trader.widget.KeyboardListener;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.TabControl;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Touch handling is done here rather than by the editors: a touch on an editor focuses it, and a
 * touch anywhere else clears focus. bindViews, setKeyboard and setTraddingTabView must all run
 * before any update or touch path, because those paths dereference the views, the keyboard and
 * tradingTabView without checking for null.
 */
public class BuyActionPanel extends MultiStateView implements View.OnTouchListener{

    private TextView titleText;
    TextView priceLabel;
    TextView amountLabel;

    private TextView hintText;

    private TextView secondaryLabel;

    private TextView balanceText;
    private TextView quoteText;
    private TextView sizeText;
    private TextView valueText;
    private TextView maxQuantityText;

    private TextView descriptionText;
    DecimalEditor priceEditor;
    DecimalEditor amountEditor;
    DecimalEditor totalEditor;

    private TextView availableText;
    private View fillButton;
    private TextView titleLabel;
    private TextView submitText;
    private TextView submitButton;


    private ScrollView scrollView;

    private boolean compact = false;  // small font size
    /**
     * Three editor trackers with different jobs: focusedEditor receives keystrokes, lastEditor
     * records whether amount or total last led the calculation, and activeEditor records whether
     * the next key appends to the existing text or starts again from "0".
     */
    DecimalEditor focusedEditor = null;
    DecimalEditor lastEditor = null;
    DecimalEditor activeEditor = null;

    /**
     * A value of -1 means the balance is not loaded yet; the keyboard percentage keys, the plus
     * and minus keys and the fill button do nothing while it is negative. reset(true) restores
     * this value.
     */
    double availableFunds = -1;
    /**
     * Holds the amount affordable at the current price, or at the market price when no price is
     * set. A value of -1 means it has not been computed yet, and updateMaxQuantityText skips
     * drawing it.
     */
    double maxQuantity = -1;
    double price = 0;
    double quantity = 0;
    double total = 0;

    private double marketPrice = 0;
    private double referencePrice = 0;

    boolean insufficientFunds = false;
    /**
     * Starts as true, so the password dialog is shown until setTradePasswordRequired(false) is
     * called. A TradePasswordNotFoundException sets it back to true.
     */
    boolean tradePasswordRequired = true;
    private int currencyType = 0;

    private Keyboard keyboard = null;

    TradingTabView tradingTabView;
    private TabControl orderTypeTab;

    /**
     * Value 0 selects formatSpot and the buy texts. Any other value selects the contract hint and
     * submit texts, and value 1 also selects formatFutures and the high-precision price limit.
     */
    private int type;


    /**
     * Set by prepareRequest and read later by the dialog callbacks, so each submit or password
     * retry replaces the request that will be sent.
     */
    protected TradeRequest request;


    private KeyboardListener keyboardListener = new KeyboardListener() {
        @Override
        public void onKey(char c) {
            // Keys go only to the editor that onEditorFocused selected; when no editor has focus
            // the key is dropped.
            if (focusedEditor == priceEditor) {
                onPriceKey(c);
            } else if (focusedEditor == amountEditor) {
                onAmountKey(c);
            } else if (focusedEditor == totalEditor) {
                onTotalKey(c);
            }
        }

        @Override
        public void onPlus() {
            // Stepping the price is ignored until funds are known, because setPrice would
            // otherwise derive maxQuantity from the -1 sentinel.
            if (availableFunds < 0) {
                return;
            }
            if (focusedEditor == priceEditor) {
                try {
                    String text = priceEditor.getText().toString();
                    if (!text.isEmpty()) {
                        // Steps by one whole unit. For example, "40.5" becomes 41.5. An unparsable
                        // text throws, the catch swallows it, and the price stays unchanged.
                        double v = Double.parseDouble(text) + 1;
                        setPrice(v, true);
                    }
                } catch (Exception e) {
                }

                // Marks price as active, so a following digit key appends to the stepped value
                // instead of replacing it.
                activeEditor = priceEditor;
            }
        }

        @Override
        public void onPercentage(int percentage) {
            if (availableFunds < 0) {
                return;
            }
            if (focusedEditor == amountEditor) {
                // When amount has focus, the amount can only be derived from a price, so without a
                // price the key does nothing at all.
                if (price > 0) {
                    lastEditor = amountEditor;
                    // The percentage is taken of the available funds. For example, with funds 1000
                    // and 25%, total is 250, and at price 50 the quantity becomes 250 / 50 = 5.
                    total = BuyActionPanel.multiply(1, (availableFunds * (percentage / 100.0)));
                    updateTotalText();

                    quantity = BuyActionPanel.divide(total, price);
                    updateAmountText();

                    // A percentage of the funds can never be more than the funds, so any active
                    // warning is cleared directly without calling updateInsufficientFunds.
                    if (insufficientFunds) {
                        insufficientFunds = false;
                        setEditorsInsufficient(false);
                    }
                }
            } else if (focusedEditor == totalEditor) {
                lastEditor = totalEditor;
                // When total has focus, total is set even when no price is known yet. The amount
                // is left as it was until a price arrives.
                total = BuyActionPanel.multiply(1, (availableFunds * (percentage / 100.0)));
                updateTotalText();

                if (price > 0) {
                    quantity = BuyActionPanel.divide(total, price);
                    updateAmountText();
                }

                if (insufficientFunds) {
                    insufficientFunds = false;
                    setEditorsInsufficient(false);
                }
            }

            updateSubmitEnabled();
        }

        @Override
        public void onMinus() {
            if (availableFunds < 0) {
                return;
            }
            if (focusedEditor == priceEditor) {
                try {
                    String text = priceEditor.getText().toString();
                    if (!text.isEmpty()) {
                        double v = Double.parseDouble(text) - 1;
                        // The step is refused when it would bring the price to zero or below. For
                        // example, 0.5 stays at 0.5 instead of becoming -0.5.
                        if (v > 0) {
                            setPrice(v, true);
                        }
                    }
                } catch (Exception e) {
                }

                activeEditor = priceEditor;
            }
        }
    };

    private View.OnClickListener fillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both values must be loaded; fillMaxAmount divides the funds and copies them into
            // total.
            if (availableFunds < 0 || maxQuantity < 0) {
                return;
            }
            fillMaxAmount();
            // Clearing focus also hides the keyboard panel, so the filled values are shown without
            // an editor left half-edited.
            clearEditorFocus();
        }
    };

    private OnSelectedIndexChangedListener tabChangeListener = new OnSelectedIndexChangedListener() {
        @Override
        public void onSelectedIndexChanged(int selectedIndex) {
            // Index 0 is the limit order, which uses price, amount and total. Index 1 is the
            // market order, which hides price and amount and leaves only total, the sum to spend.
            // Both cases clear quantity and total, so a value typed under one order type is never
            // submitted under the other.
            switch (selectedIndex) {
                case 0:
                    priceEditor.setVisibility(VISIBLE);
                    priceLabel.setVisibility(VISIBLE);
                    amountEditor.setVisibility(VISIBLE);
                    amountLabel.setVisibility(VISIBLE);
                    quantity = 0;
                    total = 0;
                    updateAmountText();
                    updateTotalText();
                    updatePercentage();
                    updateSubmitEnabled();
                    break;
                case 1:
                    priceEditor.setVisibility(GONE);
                    priceLabel.setVisibility(GONE);
                    amountEditor.setVisibility(GONE);
                    amountLabel.setVisibility(GONE);
                    quantity = 0;
                    total = 0;
                    updateAmountText();
                    updateTotalText();
                    updatePercentage();
                    updateSubmitEnabled();
                    break;
                default:
                    break;
            }

            updatePercentage();
            clearEditorFocus();
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Focus is cleared first so the keyboard panel is hidden before any confirmation or
            // password dialog opens.
            clearEditorFocus();
            submit();
        }
    };

    /**
     * A confirm-then-send path with its own local request. It builds the request from the editor
     * texts the same way prepareRequest does, shows the password input only when
     * tradePasswordRequired is set, and attaches the callback only once the user confirms.
     */
    final void showConfirmOrderDialog() {
        TradeRequest request = tradingTabView.createTradeRequest();
        if (orderTypeTab.getSelectedIndex() == 1) {
            request.setType(TradeRequest.TYPE.BUY_MARKET);
            // For a market buy, the total field's text travels in the price slot of the request
            // and no amount is set.
            request.setPrice(totalEditor.getText().toString());
        } else {
            request.setType(TradeRequest.TYPE.BUY);
            request.setPrice(priceEditor.getText().toString());
            request.setAmount(amountEditor.getText().toString());
            // For a limit buy, the total travels as the remark alongside price and amount.
            request.setRemark(totalEditor.getText().toString());
        }

        ConfirmOrderDialog dialog = new ConfirmOrderDialog(getContext());
        dialog.setRequest(request);
        dialog.setInputVisible(tradePasswordRequired);
        dialog.setDialogListener(new TopDialog.DialogListener() {
            @Override
            public void onDialogConfirm(TopDialog dialog) {
                TradeRequest request = ((ConfirmOrderDialog) dialog).getRequest();
                request.setCallback(new RequestCallback<TradeRequest.TradeReq, TradeRequest.TradeRes>() {
                    @Override
                    public void onSuccess(NetRequest<TradeRequest.TradeReq, TradeRequest.TradeRes> req, TradeRequest.TradeRes tradeRes) {
                        TradeResult result = (TradeResult) ((TradeRequest) req).getResult();
                        // A response that arrives but reports failure is handled here rather than
                        // in onFailure. No remaining attempts means the lock message with no
                        // retry; otherwise the message shows the attempt count, and confirming it
                        // reopens this dialog.
                        if (result.success) {
                            resetAll();
                            tradingTabView.getToast().show(R.string.okc_exchange_submit_succeeded,
                                    5000);
                        } else {
                            MessageBox box = new MessageBox(getContext());
                            box.setPositiveButton(R.string.ok_btn_confirm);
                            box.setCancelable(false);
                            if (result.remainingAttempts < 1) {
                                box.setMessage(R.string.okc_trade_verify_locked_hint);
                            } else {
                                box.setMessage(String.format(getContext().getString(R.string.okc_trade_password_error_format),
                                        result.remainingAttempts));
                                box.setListener(new MessageBoxListener() {
                                    @Override
                                    public boolean onConfirm(MessageBox box) { // 重新确认订单.
                                        showConfirmOrderDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onCancel(MessageBox box) {
                                        return false;
                                    }
                                });
                            }
                            box.show();
                        }
                    }

                    @Override
                    public void onFailure(NetRequest<TradeRequest.TradeReq, TradeRequest.TradeRes> req, Exception e) {
                        // A missing trade password forces the password input on and reopens the
                        // dialog so the user can supply it.
                        if (e instanceof TradePasswordNotFoundException) {
                            tradePasswordRequired = true;
                            showConfirmOrderDialog();
                        } else if (e instanceof VolumeTooLowException) {
                            // Only coin codes 0 and 1 have a volume message; any other code shows
                            // nothing.
                            switch (((TradeRequest) req).getCoin()) {
                                case 0:
                                    tradingTabView.getToast().show(R.string.volume_too_low_message_btc,
                                            5000);
                                    break;
                                case 1:
                                    tradingTabView.getToast().show(R.string.volume_too_low_message_ltc,
                                            5000);
                                    break;
                            }
                        } else if (e instanceof BalanceNotEnoughException) {
                            tradingTabView.getToast().show(R.string.okc_trade_insufficient_balance,
                                    3000);
                        } else {
                            RequestErrorHandler.handle(e, tradingTabView);
                        }
                    }
                });

                HashMap<String, String> map = new HashMap<>();
                // The analytics symbol is BTC for coin 0 and LTC for every other code. A market
                // buy reports the spend held in the price slot, and a limit buy reports the
                // amount.
                if (request.getCoin() == 0) {
                    map.put("Symbol", "BTC");
                } else {
                    map.put("Symbol", "LTC");
                }

                if (request.getType() == TradeRequest.TYPE.BUY_MARKET) {
                    map.put("Amount", request.getPrice());
                    MobclickAgent.onEvent(getContext(), "Buy_by_Market", map);
                } else {
                    map.put("Amount", request.getAmount());
                    MobclickAgent.onEvent(getContext(), "Buy_by_Price", map);
                }
                request.setCacheable(false);
                request.setShowProgress(true);

                // 发送交易请求.
                sendRequest(request);
            }

            @Override
            public void onDialogCancel(TopDialog dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Builds the new text from the current text and the key. When price is not yet the active
     * editor, the first key starts from "0", so typing replaces the text that was shown. A space
     * key always edits the text that is already present.
     */
    private void onPriceKey(char key) {
        String currentText;
        if (key == ' ') {
            currentText = priceEditor.getText().toString();
        } else if (activeEditor != priceEditor) {
            currentText = "0";
        } else {
            currentText = priceEditor.getText().toString();
        }

        String text = Keyboard.applyKey(currentText, key);

        int length = text.length();
        // Limits the number of decimals by rejecting the key that would add one too many. In
        // high-precision mode with type 1, a dot at length-5 means four decimals, so "1.234" is
        // accepted and "1.2345" is refused. Otherwise at most two decimals are allowed, so "1.23"
        // is accepted and "1.234" is refused.
        if (FuturesModeUtil.isHighPrecision(getContext()) && type == 1) {
            if (length > 5 && text.charAt(length - 5) == '.') {
                return;
            }
        } else if (length > 4 && text.charAt(length - 4) == '.') {
            return;
        }
        priceEditor.setText(text);
        // The text has already been set, so setPrice is called with update false to avoid
        // reformatting what the user is typing.
        setPrice(Double.parseDouble(text), false);
        activeEditor = priceEditor;
    }

    private void onAmountKey(char key) {
        String currentText;
        if (key == ' ') {
            currentText = amountEditor.getText().toString();
        } else if (activeEditor != amountEditor) {
            currentText = "0";
        } else {
            currentText = amountEditor.getText().toString();
        }

        String text = Keyboard.applyKey(currentText, key);

        int length = text.length();
        // Amounts keep at most four decimals: "0.1234" is accepted, while "0.12345", with the dot
        // at length-6, is refused.
        if (length > 6 && text.charAt(length - 6) == '.') {
            return;
        }

        // Recording amount as the leading field makes a later price change recompute total from
        // this amount.
        lastEditor = amountEditor;
        amountEditor.setText(text);
        setQuantity(Double.parseDouble(text), false);
        activeEditor = amountEditor;
    }

    private void onTotalKey(char key) {
        String currentText;
        if (key == ' ') {
            currentText = totalEditor.getText().toString();
        } else if (activeEditor != totalEditor) {
            currentText = "0";
        } else {
            currentText = totalEditor.getText().toString();
        }

        String text = Keyboard.applyKey(currentText, key);

        int length = text.length();
        // Totals keep at most two decimals, the same limit as the non-high-precision price.
        if (length > 4 && text.charAt(length - 4) == '.') {
            return;
        }

        // Recording total as the leading field makes a later price change recompute the amount
        // from this total.
        lastEditor = totalEditor;
        totalEditor.setText(text);
        setTotal(Double.parseDouble(text), false);
        activeEditor = totalEditor;
    }

    private void setQuantity(double newQuantity, boolean update) {
        quantity = newQuantity;

        if (update) {
            updateAmountText();
        }

        // Total follows from price times amount. For example, price 50 and amount 3 give 150. The
        // total text is always refreshed, while the amount text is only refreshed on request.
        total = BuyActionPanel.multiply(price, quantity);
        updateTotalText();

        updateInsufficientFunds();
        updatePercentage();
        updateSubmitEnabled();
    }

    private void setTotal(double newTotal, boolean update) {
        total = newTotal;

        if (update) {
            updateTotalText();
        }

        // Without a price the amount cannot be derived, so it falls to 0. For example, total 150
        // at price 50 gives amount 3.
        if (price > 0) {
            quantity = BuyActionPanel.divide(total, price);
        } else {
            quantity = 0;
        }
        updateAmountText();

        updateInsufficientFunds();
        updatePercentage();
        updateSubmitEnabled();
    }

    final void updateSubmitEnabled() {
        // A warning always disables submit. A market order (tab 1) needs only a positive total; a
        // limit order needs both a positive price and a positive amount.
        if (insufficientFunds) {
            submitButton.setEnabled(false);
        } else if (orderTypeTab.getSelectedIndex() == 1) {
            submitButton.setEnabled(total > 0 ? true : false);
        } else {
            submitButton.setEnabled(price > 0 && quantity > 0 ? true : false);
        }
    }

    final void updatePercentage() {
        if (keyboard == null) {
            return;
        }

        if (availableFunds > 0) {
            // Shows how much of the funds the total uses. For example, total 250 with funds 1000
            // gives round(25.0) = 25. With funds of zero or below (including the -1 sentinel), the
            // bar shows 0, which avoids dividing by zero.
            int percentage = (int) Math.round(total * 100 / availableFunds);
            keyboard.setPercentage(percentage);
        } else {
            keyboard.setPercentage(0);
        }
    }

    /**
     * Plain double arithmetic with no rounding. Formatting to the allowed decimals happens only in
     * the update...Text methods.
     */
    final static double multiply(double v1, double v2) {
        return v1 * v2;
    }

    /**
     * Division by zero gives Infinity or NaN instead of throwing, which is why each caller checks
     * that price is above zero first.
     */
    final static double divide(double v1, double v2) {
        return v1 / v2;
    }

    private void updateAvailableText() {
        availableText.setText(DateFormatter.MONEY_FORMAT.format(availableFunds));
    }

    private void updateMaxQuantityText() {
        if (maxQuantity < 0) {
            return;
        }
        maxQuantityText.setText(DateFormatter.COIN_FORMAT.format(maxQuantity));
    }

    private void updatePriceText() {
        priceEditor.setText(DateFormatter.formatPrice(price));
    }

    final void updateAmountText() {
        amountEditor.setText(DateFormatter.COIN_FORMAT.format(quantity));
    }

    final void updateTotalText() {
        totalEditor.setText(DateFormatter.MONEY_FORMAT.format(total));
    }

    private void updateInsufficientFunds() {
        // The local variable shadows the field so the method can compare the new state with the
        // old one. The toast and the warning are raised only on the change to insufficient, not on
        // every keystroke that stays over the limit.
        boolean insufficientFunds = availableFunds < total;
        if (insufficientFunds && !this.insufficientFunds) {
            tradingTabView.getToast().show(R.string.okc_trade_insufficient_balance, 3000);
            setEditorsInsufficient(true);
        } else if (!insufficientFunds && this.insufficientFunds) {
            setEditorsInsufficient(false);
        }
        this.insufficientFunds = insufficientFunds;
    }

    final void setEditorsInsufficient(boolean insufficient) {
        amountEditor.setWarning(insufficient);
        totalEditor.setWarning(insufficient);
    }

    public BuyActionPanel(Context context) {
        super(context);
    }

    public BuyActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvailableFunds(double availableFunds) {
        // An unchanged balance returns early. Otherwise the method recomputes maxQuantity from the
        // entered price, or else from the market price. For example, funds 1000 at price 40 give
        // 25.
        if (this.availableFunds == availableFunds) {
            return;
        }

        this.availableFunds = availableFunds;
        updateAvailableText();

        if (price > 0) {
            maxQuantity = availableFunds / price;
        } else if (marketPrice > 0) {
            maxQuantity = availableFunds / marketPrice;
        } else {
            maxQuantity = 0;
        }
        updateMaxQuantityText();

        updateInsufficientFunds();
        updatePercentage();
        updateSubmitEnabled();
    }

    /**
     * Fills the panel from an outside price and amount, for instance a tapped quote, and always
     * switches to the limit tab. The total is capped at the available funds and the amount is
     * derived back from it. For example, price 50 and amount 30 give 1500; with funds 1000 this is
     * capped to 1000, and the amount becomes 20.
     */
    public void setPriceAndAmount(double price, double amount) {
        // Does nothing until both funds and maxQuantity are loaded.
        if (availableFunds < 0 || maxQuantity < 0) {
            return;
        }
        // The amount is treated as the leading field, so later price changes keep this amount and
        // recompute the total.
        lastEditor = amountEditor;

        setOrderTypeSelectedIndex(0);
        this.price = price;
        updatePriceText();


        if (availableFunds >= 0) {
            if (this.price > 0) {
                this.maxQuantity = availableFunds / this.price;
            } else if (marketPrice > 0) {
                maxQuantity = availableFunds / marketPrice;
            } else {
                maxQuantity = 0;
            }
        } else {
            maxQuantity = 0;
        }

        updateMaxQuantityText();

        total = price * amount;
        total = total < availableFunds ? total : availableFunds;
        if (this.price == 0) {
            quantity = 0;
        } else {
            quantity = total / this.price;
        }

        updateInsufficientFunds();
        updateTotalText();
        updateAmountText();
        updatePercentage();
        updateSubmitEnabled();
    }

    /**
     * Sets the price and recomputes maxQuantity, falling back to the market price when the price
     * is zero or below. The field that lastEditor names stays fixed and the other one follows.
     */
    public void setPrice(double price, boolean update) {
        this.price = price;

        if (update) {
            updatePriceText();
        }

        if (availableFunds >= 0) {
            if (this.price > 0) {
                this.maxQuantity = availableFunds / this.price;
            } else if (marketPrice > 0) {
                maxQuantity = availableFunds / marketPrice;
            } else {
                maxQuantity = 0;
            }
        }

        updateMaxQuantityText();

        // Only the amount-led branch changes total, so it alone re-checks funds and the
        // percentage. The total-led branch keeps total fixed and only re-derives the amount. With
        // no leading field, nothing else changes.
        if (lastEditor == amountEditor) {
            total = BuyActionPanel.multiply(price, quantity);
            updateTotalText();
            updateInsufficientFunds();
            updatePercentage();
        } else if (lastEditor == totalEditor) {
            if (price > 0) {
                quantity = BuyActionPanel.divide(total, price);
            } else {
                quantity = 0;
            }
            updateAmountText();
        }

        updateSubmitEnabled();
    }


    /**
     * Sends the same analytics event as the confirm-dialog path. A market buy records the spend
     * held in the price slot, and a limit buy records the amount.
     */
    protected void reportBuyEvent(TradeRequest request) {
        HashMap<String, String> map = new HashMap<>();
        if (request.getCoin() == 0) {
            map.put("Symbol", "BTC");
        } else {
            map.put("Symbol", "LTC");
        }
        if (request.getType() == TradeRequest.TYPE.BUY_MARKET) {
            map.put("Amount", request.getPrice());
            MobclickAgent.onEvent(getContext(), "Buy_by_Market", map);
        } else {
            map.put("Amount", request.getAmount());
            MobclickAgent.onEvent(getContext(), "Buy_by_Price", map);
        }
    }

    public void showQuote(AssetsData assets) {
        String balance = DateFormatter.formatAmount(assets.balance);
        // The currency symbol comes from the CNY setting and is placed before the formatted
        // balance.
        String currency = FuturesModeUtil.isCny(getContext()) ? "￥" : "$";
        balanceText.setText(currency + balance);

        String quote = DateFormatter.formatAmount(assets.quote);
        quoteText.setText(quote);
        // The secondary quote and its label are hidden when they would show the same formatted
        // text as the balance.
        if (balance.equals(quote)) {
            quoteText.setVisibility(View.GONE);
            secondaryLabel.setVisibility(View.GONE);
        } else {
            quoteText.setVisibility(View.VISIBLE);
            secondaryLabel.setVisibility(View.VISIBLE);
        }

        valueText.setText(DateFormatter.formatAmount(assets.coin.amount));

        switch (type) {
            case 0:
                sizeText.setText(DateFormatter.formatSpot(assets.size.spot));
                break;
            case 1:
                sizeText.setText(DateFormatter.formatFutures(assets.size.futures));
                break;
        }

        // Balances longer than 11 characters switch every text in the panel to the smaller font.
        setCompact(balance.length() > 11);
    }

    public void setMarketPrice(double marketPrice) {
        if (this.marketPrice == marketPrice) {
            return;
        }
        this.marketPrice = marketPrice;
        // The market price only matters for the maximum while no price is entered; once a price
        // exists, maxQuantity stays based on that price.
        if (price <= 0 && marketPrice > 0) {
            maxQuantity = availableFunds / this.marketPrice;
            updateMaxQuantityText();
        }
    }


    /**
     * Inflates the layout and caches every view, then wires the listeners. The panel itself and
     * the scroll view also get the touch listener, so a touch outside the editors clears focus.
     */
    public void bindViews(int layoutRes) {
        setContentView(layoutRes);

        fillButton = findView(R.id.okc_assets_panel_fill);
        availableText = (TextView) findView(R.id.okc_assets_panel_available);
        maxQuantityText = (TextView) findView(R.id.okc_assets_panel_maximum);
        orderTypeTab = (TabControl) findView(R.id.okc_assets_panel_order_type_text);
        priceEditor = (DecimalEditor) findView(R.id.okc_assets_panel_price_text);
        priceLabel = (TextView) findView(R.id.okc_assets_panel_price_label);
        amountEditor = (DecimalEditor) findView(R.id.okc_assets_panel_amount_text);
        amountLabel = (TextView) findView(R.id.okc_assets_panel_amount_label);
        totalEditor = (DecimalEditor) findView(R.id.okc_assets_panel_total_text);
        submitButton = (TextView) findView(R.id.okc_assets_panel_submit);
        balanceText = (TextView) findView(R.id.okc_assets_panel_balance);
        quoteText = (TextView) findView(R.id.okc_assets_panel_quote);
        sizeText = (TextView) findView(R.id.okc_assets_panel_value_text);
        valueText = (TextView) findView(R.id.okc_assets_panel_btc_balance_text);
        secondaryLabel = (TextView) findView(R.id.okc_assets_panel_cny_secondary_text);
        titleText = (TextView) findView(R.id.okc_assets_panel_title_text);
        hintText = (TextView) findView(R.id.okc_assets_panel_hint_text);
        descriptionText = (TextView) findView(R.id.okc_assets_panel_cny_available_text) ;
        titleLabel = (TextView) findView(R.id.okc_assets_panel_title_label);
        submitText = (TextView) findView(R.id.okc_assets_panel_submit_text) ;
        scrollView = (ScrollView) findView(R.id.okc_scroll_view);



        orderTypeTab.setOnSelectedIndexChangedListener(tabChangeListener);
        scrollView.setOnTouchListener(this);
        priceEditor.setOnTouchListener(this);
        amountEditor.setOnTouchListener(this);
        totalEditor.setOnTouchListener(this);
        setOnTouchListener(this);

        submitButton.setOnClickListener(submitClickListener);
        fillButton.setOnClickListener(fillListener);

    }


    /**
     * Clears price, amount and total and drops focus. Clearing lastEditor means a later price
     * change moves neither amount nor total. With resetAll, the funds and maximum go back to their
     * -1 sentinels and the market and reference prices to 0, and the tab view is asked to refresh,
     * which is expected to push new values through the setters.
     */
    public void reset(boolean resetAll) {
        price = 0;
        quantity = 0;
        total = 0;
        updatePriceText();
        updateAmountText();
        updateTotalText();

        clearEditorFocus();
        lastEditor = null;

        submitButton.setEnabled(false);

        if (resetAll) {
            availableFunds = -1;
            maxQuantity = -1;
            marketPrice = 0;
            referencePrice = 0;
            tradingTabView.refresh();
        }
    }

    public void setReferencePrice(double referencePrice) {
        if (this.referencePrice == referencePrice) {
            return;
        }

        this.referencePrice = referencePrice;
        // The reference price fills the price field only when the user is not editing price and
        // has not entered one, so typed prices are never overwritten.
        if (focusedEditor != priceEditor && price <= 0) {
            setPrice(referencePrice, true);
        }
    }

    /**
     * Moves the focus highlight to the touched editor and shows the keyboard mode for it: step
     * buttons for price, the percentage bar for amount and total. When the touched editor is not
     * the active one, activeEditor is cleared, so the first key replaces the shown value rather
     * than appending to it.
     */
    public void onEditorFocused(int viewId) {
        if (viewId == R.id.okc_assets_panel_price_text) {
            focusedEditor = priceEditor;
            priceEditor.setFocused(true);
            amountEditor.setFocused(false);
            totalEditor.setFocused(false);
            keyboard.showAdjustButtons();
            if (activeEditor != priceEditor) {
                activeEditor = null;
            }
        } else if (viewId == R.id.okc_assets_panel_amount_text) {
            focusedEditor = amountEditor;
            priceEditor.setFocused(false);
            amountEditor.setFocused(true);
            totalEditor.setFocused(false);
            keyboard.showPercentageBar(true);
            if (activeEditor != amountEditor) {
                activeEditor = null;
            }
        } else if (viewId == R.id.okc_assets_panel_total_text) {
            focusedEditor = totalEditor;
            priceEditor.setFocused(false);
            amountEditor.setFocused(false);
            totalEditor.setFocused(true);
            keyboard.showPercentageBar(true);
            if (activeEditor != totalEditor) {
                activeEditor = null;
            }
        } else {
            // Any other id leaves focusedEditor unchanged, but the next key will still start from
            // "0".
            activeEditor = null;
        }

        tradingTabView.showPanel(true);
    }

    /**
     * Returns early when the state is unchanged, so frequent showQuote calls do not resize the
     * texts again. Compact mode uses 10 sp and normal mode 14 sp for the same twelve texts.
     */
    public void setCompact(boolean compact) {
        if (this.compact == compact) {
            return;
        }

        this.compact = compact;
        if (compact) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            secondaryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            quoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            availableText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            submitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            maxQuantityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            secondaryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            quoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            availableText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            submitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            maxQuantityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    public void updateCurrency() {
        Context context = getContext();
        // Compares against the last applied currency code and skips relabeling when it has not
        // changed.
        if (currencyType == FuturesModeUtil.getCurrency(context)) {
            return;
        }

        currencyType = FuturesModeUtil.getCurrency(context);

        if (FuturesModeUtil.isCny(context)) {
            titleLabel.setText(R.string.okc_exchange_amount_cny);
            descriptionText.setText(R.string.okc_exchange_value_cny_format);
        } else {
            titleLabel.setText(R.string.okc_exchange_amount_usd);
            descriptionText.setText(R.string.okc_exchange_value_usd_format);
        }
    }

    /**
     * Fills the panel with the largest amount the funds buy at the reference price, with amount as
     * the leading field. For example, funds 1000 at reference 40 give amount 25 and total 1000.
     * Without a reference price, both amount and total are 0.
     */
    public void fillMaxAmount() {
        lastEditor = amountEditor;
        price = referencePrice;
        updatePriceText();

        if (price > 0) {
            maxQuantity = availableFunds / price;
        } else {
            maxQuantity = 0;
        }
        updateMaxQuantityText();

        quantity = maxQuantity;
        total = maxQuantity != 0 ? availableFunds : 0;

        updateInsufficientFunds();
        updateTotalText();
        updateAmountText();
        updatePercentage();
        updateSubmitEnabled();
    }

    public int getType() {
        return type;
    }

    /**
     * The labels are only rewritten when the type actually changes.
     */
    public void setType(int type) {
        if (this.type == type) {
            return;
        }

        this.type = type;
        updateLabelsByType();
    }

    public void resetAll() {
        reset(true);
    }

    // Sets the submit and hint texts for the current trade type.
    protected void updateLabelsByType() {
        if (type == 0) {
            submitText.setText(R.string.okc_trade_buy_market);
            hintText.setText(R.string.okc_trade_buy_title_hint);

        } else {
            submitText.setText(R.string.okc_trade_open_long);
            hintText.setText(R.string.okc_trade_buy_contract_title_hint);

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled. A touch on an editor focuses it and consumes the event; any
        // other view clears focus and returns false so scrolling and clicks still work.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            switch (id) {
                case R.id.okc_assets_panel_price_text:
                case R.id.okc_assets_panel_amount_text:
                case R.id.okc_assets_panel_total_text:
                    onEditorFocused(id);
                    return true;
                default:
                    clearEditorFocus();
                    break;
            }
        }
        return false;
    }

    /**
     * Rebuilds the request from the editors, then sends it. Confirm mode 0 sends at once, and any
     * other mode first shows a confirmation dialog. Either way the password dialog comes first
     * when a trade password is required, and the analytics event is logged only when the request
     * is sent without it.
     */
    protected void submit() {
        prepareRequest();

        if (FuturesSettings.getTradeConfirmMode(getContext()) == 0) {
            if (tradePasswordRequired) {
                showTradePasswordDialog();
            } else {
                sendRequest(request);
                reportBuyEvent(request);
            }
        } else {
            TradingConfirmDialog dialog = new TradingConfirmDialog(getContext());
            dialog.setTradeRequest(request);
            dialog.setConfirmListener(new TradingConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(TradingConfirmDialog dialog) {
                    if (tradePasswordRequired) {
                        showTradePasswordDialog();
                    } else {
                        sendRequest(request);
                        reportBuyEvent(request);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads the current editor texts into a new request and attaches the shared result handling.
     * On a failed result with attempts left, or on a missing password, the handling reopens
     * showTradePasswordDialog, which calls this method again, so each retry sends freshly read
     * values.
     */
    protected void prepareRequest() {
        request = tradingTabView.createTradeRequest();

        if (orderTypeTab.getSelectedIndex() == 1) {
            request.setType(TradeRequest.TYPE.BUY_MARKET);
            request.setPrice(totalEditor.getText().toString());

        } else {
            request.setType(TradeRequest.TYPE.BUY);
            request.setPrice(priceEditor.getText().toString());
            request.setAmount(amountEditor.getText().toString());
            request.setRemark(totalEditor.getText().toString());
        }

        request.setCallback(new RequestCallback<TradeRequest.TradeReq, TradeRequest.TradeRes>() {
            @Override
            public void onSuccess(NetRequest<TradeRequest.TradeReq, TradeRequest.TradeRes> req, TradeRequest.TradeRes tradeRes) {
                TradeResult result = (TradeResult) ((TradeRequest) req).getResult();
                if (result.success) {
                    resetAll();
                    tradingTabView.getToast().show(R.string.okc_exchange_submit_succeeded, 5000);
                } else {
                    MessageBox box = new MessageBox(getContext());
                    box.setPositiveButton(R.string.ok_btn_confirm);
                    box.setCancelable(false);
                    // Fewer than one remaining attempt shows the lock message with no retry
                    // listener.
                    if (result.remainingAttempts < 1) {
                        box.setMessage(R.string.okc_trade_verify_locked_hint);
                    } else {
                        box.setMessage(String.format(getContext().getString(R.string.okc_trade_password_error_format), result.remainingAttempts));
                        box.setListener(new MessageBoxListener() {
                            @Override
                            public boolean onConfirm(MessageBox box) {
                                showTradePasswordDialog();
                                return false;
                            }

                            @Override
                            public boolean onCancel(MessageBox box) {
                                return false;
                            }
                        });
                    }
                    box.show();
                }
            }

            @Override
            public void onFailure(NetRequest<TradeRequest.TradeReq, TradeRequest.TradeRes> req, Exception e) {
                if (e instanceof TradePasswordNotFoundException) {
                    tradePasswordRequired = true;
                    showTradePasswordDialog();
                } else if (e instanceof VolumeTooLowException) {
                    switch (((TradeRequest) req).getCoin()) {
                        case 0:
                            tradingTabView.getToast().show(R.string.volume_too_low_message_btc, 5000);
                            break;
                        case 1:
                            tradingTabView.getToast().show(R.string.volume_too_low_message_ltc, 5000);
                            break;
                    }
                } else if (e instanceof BalanceNotEnoughException) {
                    tradingTabView.getToast().show(R.string.okc_trade_insufficient_balance, 3000);
                } else {
                    RequestErrorHandler.handle(e, tradingTabView);
                }
            }
        });
        request.setCacheable(false);
        request.setShowProgress(true);
    }

    protected void showTradePasswordDialog() {
        // Rebuilding here replaces the field request, so the password is set on a request that
        // reflects the editors as they are now.
        prepareRequest();
        TradePasswordDialog dialog = new TradePasswordDialog(getContext());
        dialog.setDialogListener(new TopDialog.DialogListener() {
            @Override
            public void onDialogConfirm(TopDialog dialog) {
                // An empty password is never sent; the message box reopens this dialog when
                // confirmed.
                if (((TradePasswordDialog) dialog).getPassword().length() == 0) {
                    MessageBox box = new MessageBox(getContext());
                    box.setCancelable(false);
                    box.setMessage(R.string.okc_settings_passwd_null);
                    box.setPositiveButton(R.string.ok_btn_confirm);
                    box.setListener(new MessageBoxListener() {
                        @Override
                        public boolean onConfirm(MessageBox box) {
                            showTradePasswordDialog();
                            return false;
                        }

                        @Override
                        public boolean onCancel(MessageBox box) {
                            return false;
                        }
                    });
                    box.show();
                } else {
                    request.setTradePassword(((TradePasswordDialog) dialog).getPassword());
                    sendRequest(request);
                    reportBuyEvent(request);
                }
            }

            @Override
            public void onDialogCancel(TopDialog dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Clears every kind of focus, including activeEditor, and hides the keyboard panel through
     * tradingTabView, so it needs that view to be set.
     */
    public void clearEditorFocus() {
        focusedEditor = null;
        priceEditor.setFocused(false);
        amountEditor.setFocused(false);
        totalEditor.setFocused(false);
        tradingTabView.showPanel(false);
        activeEditor = null;
    }

    /**
     * The panel's listener is attached whenever a keyboard is given; passing null detaches the
     * panel, and updatePercentage then skips the bar.
     */
    public void setKeyboard(Keyboard keyboard) {
        if (keyboard == null) {
            this.keyboard = null;
        } else {
            this.keyboard = keyboard;
            this.keyboard.setKeyboardListener(keyboardListener);
        }
    }

    public void setOrderTypeSelectedIndex(int selectedIndex) {
        // Changing the tab here goes through orderTypeTab, whose selection listener is
        // tabChangeListener.
        orderTypeTab.setSelectedIndex(selectedIndex);
    }

    public void setTraddingTabView(TradingTabView tabView) {
        tradingTabView = tabView;
    }

    public void setTradePasswordRequired(boolean required) {
        tradePasswordRequired = required;
    }
}
