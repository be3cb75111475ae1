/*
 * Runs a buy/sell order entry panel. Key presses and percentage changes from the keyboard go to
 * setPrice, setAmount and setTotal, which keep price, amount and total consistent, rewrite the
 * editors, recheck the balance and enable or disable the submit button. The editors map is rebuilt
 * each time the input area applies a strategy type, and touch events on those editors track which
 * one has focus. The submit button builds a request, which is a borrow-and-trade request when
 * checkBalance found an amount to borrow and a plain trade request otherwise, then may show a
 * confirmation dialog and a trade password dialog before sending it. initViews must run before any
 * setter that reaches okButton or borrowLayout, and tabView must be set before balance checks,
 * keyboard percentage updates or focus clearing.
 */
package com.brinerix.trader.ui.trade.buysell.widget;

import com.brinerix.trader.util.RequestCodes;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.AgreementActivity;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.trade.BorrowAndTradeRequest;
import com.brinerix.trader.request.trade.ConfirmStrategyRequest;
import com.brinerix.trader.request.trade.ErrorCodeUtil;
import com.brinerix.trader.request.trade.TradeRequest;
import com.brinerix.trader.ui.AdminPasswordDialog;
import com.brinerix.trader.ui.LayoutDialog;
import com.brinerix.trader.ui.TradePasswordDialog;
import com.brinerix.trader.ui.trade.buysell.TradeStrategyActivity;
import com.brinerix.trader.ui.trade.buysell.TradingTabView;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.DecimalEditor;
import com.brinerix.trader.widget.Keyboard;
import com.brinerix.trader.widget.MultiStateView;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交易面板：买入、出售
 */
public class TradePanel extends MultiStateView implements View.OnTouchListener {
    // 买或卖
    public int buyOrSell = 0;
    // 品种（比特币、莱特币）
    private int symbol = 0;
    /**
     * Set by checkBalance to the order's shortfall over the balance, clamped to the borrow range,
     * or 0 when borrowing is off or not needed. buildRequest and the password dialog both pick the
     * request type by testing whether it is above 0.
     */
    private double borrowAmount = 0;

    // 填入的各项
    private double price = 0;
    /**
     * After each edit, amount and total satisfy total = price * amount, computed from whichever
     * side was typed last. lastInputId says which side to recompute when the price changes.
     */
    private double amount = 0;
    private double total = 0;

    /**
     * While true, every submission goes through the trade password dialog. A password error
     * response sets it back to true.
     */
    boolean tradePasswordRequired = true;

    /**
     * Maps editor view ids (price, amount, total) to their editors. onStrategyTypeApplied fills it
     * from input area children tagged "editor", so its contents depend on the current strategy
     * type.
     */
    SparseArray<DecimalEditor> editors = new SparseArray<>();
    private Keyboard keyboard = null;

    /**
     * The keyboard is wired to the panel only through this listener. Every callback acts on
     * focusedEditorId, which onTouch sets.
     */
    private Keyboard.KeyboardListener keyboardListener = new Keyboard.KeyboardListener() {

        @Override
        public final void onPlus() {
            // Plus affects only the price editor, and an empty price is left unset. For example
            // "12.5" becomes 13.5, which setPrice writes back into the editor.
            if (focusedEditorId == R.id.price) {
                String s = editors.get(R.id.price).getText().toString();
                if (!s.isEmpty()) {
                    double p = Double.parseDouble(s) + 1;
                    setPrice(p, true);
                }
            }
        }

        @Override
        public final void onMinus() {
            if (focusedEditorId == R.id.price) {
                String s = editors.get(R.id.price).getText().toString();
                if (!s.isEmpty()) {
                    double p = Double.parseDouble(s) - 1;
                    // The step is skipped when the result would not be positive. For example "0.8"
                    // minus 1 gives -0.2, and the price stays 0.8.
                    if (p > 0) {
                        setPrice(p, true);
                    }
                }
            }
        }

        @Override
        public final void onKeyPressed(char ch) {
            // Assumes an editor is focused. Keys can only arrive once onTouch has set
            // focusedEditorId.
            DecimalEditor editor = editors.get(focusedEditorId);

            // 焦点切换后的首次按键（' '除外）从"0"开始输入，替换原有内容
            String text = editor.getText().toString();
            if (ch != ' ' && previousFocusedId != focusedEditorId) {
                text = "0";
            }
            text = Keyboard.appendKey(text, ch);

            // 根据输入项（价格、数量、总计）及交易品种限制小数位数
            int scale = 2;
            // Total keeps the default of 2 places. Amount allows 3 places for symbol 0 and 2
            // otherwise. Price allows 3 places only on the alt site with symbol 1.
            switch (focusedEditorId) {
            case R.id.amount:
                scale = symbol == 0 ? 3 : 2;
                break;
            case R.id.price:
                if (SiteSettings.isAltSite(getContext()) && symbol == 1) {
                    scale = 3;
                }
                break;
            }
            int i = text.indexOf('.');
            // The digits after the point are length - i - 1. With scale 2, "1.23" plus '4' gives
            // "1.234": 5 - 1 - 1 = 3, so the key is dropped. The editor keeps its text and
            // previousFocusedId is not updated.
            if (i < 0 || text.length() - i - 1 <= scale) {
                // Recording the id here ends the "first key after focus change" state, so later
                // keys append to the existing text.
                previousFocusedId = focusedEditorId;

                double value = 0;
                try {
                    value = Double.parseDouble(text);
                    editor.setText(text);
                } catch (NumberFormatException e) {
                    editor.setText("0");
                }

                switch (focusedEditorId) {
                case R.id.price:
                    setPrice(value, false);
                    break;
                case R.id.amount:
                    // Marking amount as last typed makes a later price change recompute total from
                    // it. updateTotal true recomputes total right now.
                    lastInputId = focusedEditorId;
                    setAmount(value, false, true);
                    break;
                case R.id.total:
                    lastInputId = focusedEditorId;
                    setTotal(value, false, true);
                    break;
                default:
                    // An editor other than price, amount or total only refreshes the submit
                    // button.
                    updateSubmitState();
                    break;
                }
            }
        }

        @Override
        public final void onPercentageChanged(int percentage) {
            // A negative available value makes the percentage slider do nothing.
            double available = tabView.getMoneyArea().getAvailable();
            if (available < 0) {
                return;
            }

            if (focusedEditorId == R.id.amount
             || focusedEditorId == R.id.total
                ) {
                // Buying applies the percentage to total and selling applies it to amount. For
                // example, buying with 2000 available at 25% sets total to 500, and at price 250
                // setTotal derives amount 2.
                if (buyOrSell == 0) {
                    // With the amount editor focused, the percentage still sets total. Without a
                    // price the amount could not be derived, so the change is refused.
                    if (focusedEditorId == R.id.amount && price <= 0) {
                        return;
                    }
                    setTotal(available * (percentage / 100.0), true, true);
                } else {
                    if (focusedEditorId == R.id.total && price <= 0) {
                        return;
                    }
                    setAmount(available * (percentage / 100.0), true, true);
                }
                // The focused editor's id is recorded even when the percentage was written into
                // the other field, as it is with amount focused while buying.
                lastInputId = focusedEditorId;
            }
        }
    };

    /**
     * Shows at most 3 decimals and truncates, so 1.23456 becomes "1.234". The initializer block
     * runs after the superclass constructor, so RoundingMode.DOWN replaces whatever mode that
     * constructor set.
     */
    private final DecimalFormat fineFormat = new HalfUpDecimalFormat("#.###") {
        {
            setRoundingMode(RoundingMode.DOWN);
        }
    };

    /**
     * Same as fineFormat but with 2 decimals: 1.239 becomes "1.23".
     */
    private final DecimalFormat coarseFormat = new HalfUpDecimalFormat("#.##") {
        {
            setRoundingMode(RoundingMode.DOWN);
        }
    };

    /**
     * Built by submitOrder and rebuilt by showTradePasswordDialog. The password is attached to
     * this object just before it is sent.
     */
    protected HttpRequester pendingRequest;

    public TradePanel(Context context) {
        super(context);
    }

    public TradePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置键盘
     *
     * @param keyboard Keyboard
     */
    public void setKeyboard(Keyboard keyboard) {
        // A non-null keyboard gets the panel's one shared listener. Passing null only drops the
        // reference.
        if (keyboard == null) {
            this.keyboard = null;
        } else {
            this.keyboard = keyboard;
            this.keyboard.setKeyboardListener(keyboardListener);
        }
    }

    public void setTradePasswordRequired(boolean required) {
        tradePasswordRequired = required;
    }

    /**
     * 价格输入框未获得焦点且尚未设置价格时，填入给定价格
     *
     * @param price 价格
     */
    public final void setPriceIfUnset(double price) {
        // Leaves the price alone while its editor has focus or once a positive price is set, so
        // typed prices are not overwritten.
        if (focusedEditorId != R.id.price && this.price <= 0) {
            setPrice(price, true);
        }
    }

    private View borrowLayout;
    private TextView borrowLabel;
    private TextView borrowText;
    private TextView okButton;

    private View loginView;

    public int lastInputId;
    int focusedEditorId;
    int previousFocusedId;

    public TradingTabView tabView;

    public void setOrderTypeSelectedIndex(int index) {
        for (int type : InputArea.StrategyType.values()) {
            // The index is matched against each type's position (value - 1). An index with no
            // matching type leaves the strategy unchanged.
            if (index == type - 1) {
                inputArea.setStrategyType(type);
                break;
            }
        }
    }

    /**
     * 设置价格
     *
     * @param price 价格
     * @param formatIn 是否同时填入价格输入框
     */
    public final void setPrice(double price, boolean formatIn) {
        // Setting the same value does nothing: no editor rewrite and no recompute. A price of 0
        // shows as empty text instead of "0".
        if (this.price != price) {
            this.price = price;

            if (formatIn) {
                DecimalEditor editor = editors.get(R.id.price);
                if (editor != null) {
                    editor.setText(this.price == 0.0 ? "" : NumberFormats.formatNumber(this.price));
                }
            }

            // Recomputes the field that was not typed last. Amount 2 at new price 300 gives total
            // 600. Total 600 at price 250 gives amount 2.4. With no prior input, only the button
            // state is refreshed.
            if (lastInputId == R.id.amount) {
                setTotal(amount * this.price, true, false);
            } else if (lastInputId == R.id.total) {
                setAmount(price > 0 ? total / price : 0, true, false);
            } else {
                updateSubmitState();
            }
        }
    }

    /**
     * setAmount
     *
     * @param amount 数量
     * @param formatIn 是否同时填入数量输入框
     * @param updateTotal 更新合计
     */
    public final void setAmount(double amount, boolean formatIn, boolean updateTotal) {
        // With updateTotal, total becomes price * amount, so 0.5 at price 4000 gives 2000. Setting
        // the same amount again skips every step below.
        if (this.amount != amount) {
            this.amount = amount;
            if (formatIn) {
                refreshAmountEditor();
            }
            if (updateTotal) {
                total = price * amount;
                refreshTotalEditor();
            }

            // checkBalance runs before updateSubmitState because the submit state reads the
            // balanceError it sets.
            checkBalance();
            updateKeyboardPercentage();
            updateSubmitState();
        }
    }

    /**
     * 设置合计
     *
     * @param total 合计
     * @param formatIn 是否同时填入合计输入框
     * @param updateAmount 更新数量
     */
    public final void setTotal(double total, boolean formatIn, boolean updateAmount) {
        if (this.total != total) {
            this.total = total;
            if (formatIn) {
                refreshTotalEditor();
            }
            // Writes amount directly rather than through setAmount, so the balance check and
            // button update run once. A price of 0 gives amount 0 instead of dividing by zero.
            if (updateAmount) {
                if (price > 0) {
                    amount = this.total / price;
                } else {
                    amount = 0;
                }
                refreshAmountEditor();
            }

            checkBalance();
            updateKeyboardPercentage();
            updateSubmitState();
        }
    }

    private void updateSubmitState() {
        // Enables the button only when there is no balance error and every registered editor
        // parses to a positive value. Empty editors count as 0 and disable it.
        if (!balanceError) {
            for (int i = 0; i < editors.size(); i++) {
                if (getEditorValue(editors.keyAt(i)) <= 0) {
                    okButton.setEnabled(false);
                    return;
                }
            }
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private void updateKeyboardPercentage() {
        if (keyboard != null) {
            double available = tabView.getMoneyArea().getAvailable();
            if (available <= 0) {
                keyboard.setPercentage(0);
            } else if (buyOrSell == 0) {
                // The percentage is the share of available used by the order, rounded to the
                // nearest integer. Total 500 of 2000 available gives 25.
                keyboard.setPercentage((int) Math.round(total * 100 / available));
            } else {
                keyboard.setPercentage((int) Math.round(amount * 100 / available));
            }
        }
    }

    private void refreshAmountEditor() {
        DecimalEditor editor = editors.get(R.id.amount);
        if (editor != null) {
            // Amount formatting matches the key-entry limit in onKeyPressed: 3 truncated decimals
            // for symbol 0 and 2 for other symbols.
            if (symbol == 0) {
                editor.setText(fineFormat.format(amount));
            } else {
                editor.setText(coarseFormat.format(amount));
            }
        }
    }

    private void refreshTotalEditor() {
        DecimalEditor editor = editors.get(R.id.total);
        if (editor != null) {
            // Buy totals and sell totals are formatted by different NumberFormats helpers.
            if (buyOrSell == 0) {
                editor.setText(NumberFormats.formatTwoDigitsUp(total));
            } else {
                editor.setText(NumberFormats.formatTwoDigits(total));
            }
        }
    }

    /**
     * A missing or empty editor reads as 0. Text that is not a number makes Double.parseDouble
     * throw NumberFormatException.
     */
    private double getEditorValue(int editorId) {
        DecimalEditor editor = editors.get(editorId);
        if (editor != null) {
            String text = editor.getText().toString();
            if (!StringUtil.isEmpty(text)) {
                return Double.parseDouble(text);
            }
        }

        return 0.0d;
    }

    /**
     * True while the order exceeds available funds or available is negative. It disables
     * submission and keeps the amount and total editors activated.
     */
    private boolean balanceError;

    private void checkBalance() {
        // Logged-out users skip the whole check, so balanceError and borrowAmount keep their
        // previous values.
        if (LoginManager.isLoggedIn(getContext())) {
            double available = tabView.getMoneyArea().getAvailable();
            double balance = tabView.getMoneyArea().getBalance();

            // A negative available value sets the error and returns without a toast, editor
            // highlighting or borrow update.
            if (available < 0) {
                balanceError = true;
                return;
            }

            int errorId = 0;
            boolean newError;
            // Buy orders compare total with available cash and sell orders compare amount with
            // available coin. Both compare against available, but the borrow need below is
            // measured against balance.
            if (buyOrSell == 0) {
                if (total > available) {
                    newError = true;
                    errorId = R.string.cash_balance_not_enough;
                } else {
                    newError = false;
                }

                // For example, total 1500 with balance 1000 gives a shortfall of 500 to borrow.
                borrowAmount = total - balance;
            } else {
                if (amount > available) {
                    newError = true;
                    errorId = R.string.coin_balance_not_enough;
                } else {
                    newError = false;
                }

                borrowAmount = amount - balance;
            }

            // No borrowing happens when the account has not enabled it or when the balance covers
            // the order.
            if (!tabView.getMoneyArea().isOpenBorrow() || borrowAmount < 0) {
                borrowAmount = 0;
            }
            if (borrowAmount > 0) {
                double maxBorrow = tabView.getMoneyArea().getBorrowUpTo();
                double minBorrow = 0;
                if (buyOrSell == 0) {
                    minBorrow = 100;
                } else {
                    minBorrow = symbol == 0 ? 0.1 : 1;
                }
                // Buy borrowing has a minimum of 100. Sell borrowing has a minimum of 0.1 for
                // symbol 0 and 1 otherwise. The maximum comes from getBorrowUpTo. For example, a
                // buy shortfall of 30 becomes 100. The minimum is checked first, so a shortfall
                // below it is raised to it even when the maximum is lower.
                if (borrowAmount < minBorrow) {
                    borrowAmount = minBorrow;
                } else if (borrowAmount > maxBorrow) {
                    borrowAmount = maxBorrow;
                }
                borrowLayout.setVisibility(VISIBLE);
            } else {
                borrowLayout.setVisibility(GONE);
            }
            // The label is updated even when hidden, so it never shows a stale figure when
            // borrowLayout reappears.
            borrowText.setText(NumberFormats.formatTwoDigitsUp(borrowAmount));

            // The toast and highlighting fire only on the change into the error state, so further
            // keystrokes that stay over the limit do not repeat the toast.
            if (newError && !balanceError) {
                // 从正常状态切换至错误状态
                tabView.getToast().showResource(errorId, 3000);
                setEditorsActivated(true);
            } else if (!newError && balanceError) {
                // 关闭错误状态
                setEditorsActivated(false);
            }
            balanceError = newError;
        }
    }

    /**
     * Only amount and total are highlighted. The price editor never shows the balance error.
     */
    private void setEditorsActivated(boolean activated) {
        DecimalEditor editor = editors.get(R.id.amount);
        if (editor != null) {
            editor.setActivated(activated);
        }
        editor = editors.get(R.id.total);
        if (editor != null) {
            editor.setActivated(activated);
        }
    }

    /**
     * 重置价格、数量、总计3个数字输入框
     *
     * @param resetTab boolean
     */
    public final void reset(boolean resetTab) {
        // Clearing focus first means the next key press starts from "0". lastInputId is reset
        // before setPrice so the price change does not recompute amount or total. The two setters
        // then run with their update flags off so they do not feed each other.
        clearEditorFocus();

        lastInputId = 0;
        setPrice(0, true);
        setAmount(0, true, false);
        setTotal(0, true, false);
        if (resetTab) {
            setPriceIfUnset(0);

            // Resets the trading tab's own state, which is used after a successful order.
            tabView.reset();
        }
    }

    public void setTraddingTabView(TradingTabView tabView) {
        this.tabView = tabView;
    }

    // 输入区域
    InputAreaV2 inputArea;

    TextView strategyView;

    @Override
    public final void initViews() {
        // The strategy type listener is registered before applyStrategyType(LIMIT) so that the
        // first application fills the editors map.
        setContentView(R.layout.trade_panel);

        inputArea = (InputAreaV2) findView(R.id.input_area);

        borrowLayout = findView(R.id.layout_to_borrow);
        borrowLabel = (TextView) findView(R.id.label_to_borrow);
        borrowText = (TextView) findView(R.id.txt_to_borrow);
        okButton = (TextView) findView(R.id.btn_ok);

        strategyView = (TextView) findView(R.id.txt_strategy);
        strategyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "F_Spot_Trade_Strategy_Setting");

                // Users already enabled for strategies go straight to the strategy screen with the
                // current symbol, side, balance and borrow settings. Others first see an agreement
                // dialog.
                UserInfoManager.UserInfo ui = UserInfoManager.getUserInfo(getContext());
                if (ui.isStrategy) {
                    TradeStrategyActivity.TradeStrategyExtra extra = new TradeStrategyActivity.TradeStrategyExtra();
                    extra.symbol = symbol;
                    extra.buyOrSell = buyOrSell;
                    extra.balance = tabView.getMoneyArea().getBalance();
                    extra.isOpenBorrow = tabView.getMoneyArea().isOpenBorrow();
                    extra.tradePasswordRequired = tradePasswordRequired;
                    TradeStrategyActivity.start(getContext(), extra);
                } else {
                    DialogBuilder builder = new DialogBuilder(getContext());
                    builder.setPositiveText(R.string.start_deal);
                    builder.setNegativeText(R.string.cancel);
                    View dialogView = View.inflate(getContext(), R.layout.dialog_futures_title, null);
                    TextView textView = (TextView) dialogView.findViewById(R.id.message_1);
                    textView.setText(R.string.trading_strategy_agreement_message_1);
                    TextView dealTextView = (TextView) dialogView.findViewById(R.id.tv_user_deal);
                    dealTextView.setText(R.string.trading_strategy_agreement);
                    dealTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AgreementActivity.start(getContext(), 3);
                        }
                    });
                    builder.setContentView(dialogView);
                    builder.setListener(new DialogBuilder.DialogListener() {
                        @Override
                        public boolean onPositive(DialogBuilder uiHelper) {
                            // Confirming the agreement sends a request. On success it stores
                            // isStrategy locally and clicks strategyView again, which now takes
                            // the first branch and opens the strategy screen.
                            ConfirmStrategyRequest.ConfirmStrategyReq req = new ConfirmStrategyRequest.ConfirmStrategyReq();
                            ConfirmStrategyRequest request = new ConfirmStrategyRequest();
                            request.setRequest(req);
                            request.addListener(new AbstractNetTask() {

                                @Override
                                public void onComplete(NetTask task, Object obj) {
                                    UserInfoManager.UserInfo ui = UserInfoManager.getUserInfo(getContext());
                                    ui.isStrategy = true;
                                    UserInfoManager.setUserInfo(getContext(), ui);
                                    strategyView.performClick();
                                }

                                @Override
                                public void onException(QueueItem task, Exception ex) {
                                    ExceptionHandler.handle(ex, tabView);
                                }
                            });
                            request.setRunInBackground(false);
                            request.setBlockUI(true);

                            sendRequest(request);
                            return false;
                        }

                        @Override
                        public boolean onNegative() {
                            return false;
                        }
                    });
                    builder.show();
                }
            }
        });

        inputArea.setOnChangeStrategyTypeListener(new InputAreaV2.StrategyTypeListener() {
            @Override
            public void onStrategyTypeApplied() {
                // Rebuilds the map from scratch for the new layout. Every child of the edit area
                // holding a view tagged "editor" is registered by id and gets this panel as its
                // touch listener.
                editors.clear();
                clearEditorFocus();
                ViewGroup group = inputArea.getLayoutEditArea();
                for (int i = 0; i < group.getChildCount(); i++) {
                    DecimalEditor editor = (DecimalEditor)group.getChildAt(i).findViewWithTag("editor");
                    if (editor != null) {
                        editor.setOnTouchListener(TradePanel.this);
                        editors.put(editor.getId(), editor);
                    }
                }

                // Zeroes the values without writing into the editors. Because of the equality
                // checks, values that are already 0 trigger nothing.
                setPrice(0, false);
                setAmount(0, false, false);
                setTotal(0, false, false);
            }
        });

        inputArea.applyStrategyType(InputArea.StrategyType.LIMIT);

        loginView = findView(R.id.rl_login);
        okButton.setOnClickListener(okClickListener);
        loginView.setOnClickListener(loginClickListener);
        // Touches on the trade area outside the editors reach onTouch, which clears focus and
        // hides the keyboard.
        findView(R.id.layout_trade).setOnTouchListener(this);
    }

    @Override
    public final void refreshLoginState() {
        super.refreshLoginState();
        // The logged-out branch hides the borrow row. The logged-in branch leaves it alone, since
        // checkBalance decides its visibility.
        if (LoginManager.isLoggedIn(getContext())) {
            okButton.setVisibility(VISIBLE);
            strategyView.setVisibility(VISIBLE);
            loginView.setVisibility(GONE);
        } else {
            okButton.setVisibility(GONE);
            strategyView.setVisibility(GONE);
            borrowLayout.setVisibility(GONE);
            loginView.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void onHide() {
        super.onHide();
        // Dismisses any open "set trade password" dialog so it does not outlive the hidden panel.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    /**
     * Changes only the side and its labels and button style. Values and the balance error are not
     * rechecked until the next edit.
     */
    public void setBuyOrSell(int buyOrSell) {
        this.buyOrSell = buyOrSell;
        inputArea.setBuyOrSell(buyOrSell);

        if (buyOrSell == 0) {
            borrowLabel.setText(R.string.trading_to_borrow);
            okButton.setBackgroundResource(R.drawable.trade_action_panel_buy_button);
            okButton.setText(R.string.execute_buying);
        } else {
            borrowLabel.setText(R.string.trading_to_borrow_coin);
            okButton.setBackgroundResource(R.drawable.trade_action_panel_sell_button);
            okButton.setText(R.string.execute_selling);
        }
    }

    public int getBuyOrSell() {
        return buyOrSell;
    }

    public int getSymbol() {
        return symbol;
    }

    /**
     * Affects only later formatting and the key-entry decimal limit. Values already shown are not
     * reformatted.
     */
    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    // 确定按钮
    private OnClickListener okClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean showPwDialog = false;
            UserInfoManager.UserInfo info = UserInfoManager.getUserInfo(getContext());
            // An account without a trade password is shown the setup dialog and the order is not
            // submitted. Sub users skip this check.
            if (!info.isSetTradePwd && !info.isSubUser) {
                // 当前账户尚未设置交易密码，弹出“设置交易密码”提示框
                passwordDialog = new AdminPasswordDialog(getContext());
                passwordDialog.show();
                showPwDialog = true;
            }

            if (!showPwDialog) {
                clearEditorFocus();
                submitOrder();
            }
        }
    };

    protected final void submitOrder() {
        pendingRequest = buildRequest();
        // A confirm setting of 0 skips the confirmation dialog. Either way, sending goes through
        // the password dialog while tradePasswordRequired is true.
        if (FuturesSettings.getConfirm(getContext()) == 0) {
            if (tradePasswordRequired) {
                showTradePasswordDialog();
            } else {
                sendRequest(pendingRequest);
                reportTradeEvent();
            }
        } else {
            TradeConfirmDialog confirmDialog = new TradeConfirmDialog(getContext());
            confirmDialog.symbol = symbol;
            confirmDialog.side = buyOrSell;
            confirmDialog.orderType = inputArea.getStrategyType();
            ViewGroup group = inputArea.getLayoutEditArea();

            List<String> labels = new ArrayList<>();
            List<String> values = new ArrayList<>();

            // Confirmation rows come from each edit area child that has both a "label" and an
            // "editor" tagged view, in layout order, showing the text as typed.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView label = (TextView)child.findViewWithTag("label");
                DecimalEditor value = (DecimalEditor)child.findViewWithTag("editor");
                if (label != null && value != null) {
                    labels.add(label.getText().toString());
                    values.add(value.getText().toString());
                }
            }

            confirmDialog.labels = labels;
            confirmDialog.values = values;
            confirmDialog.setListener(new TradeConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (tradePasswordRequired) {
                        showTradePasswordDialog();
                    } else {
                        sendRequest(pendingRequest);
                        reportTradeEvent();
                    }
                }
            });
            confirmDialog.show();
        }
    }

    private OnClickListener loginClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The login activity is started with a request code derived from this listener.
            LoginActivity.startWithBackActivity(getContext(), LoginActivity.class, RequestCodes.forListener(this));
        }
    };

    private AdminPasswordDialog passwordDialog;

    /**
     * 创建提交订单请求
     *
     * @return HttpRequester
     */
    private HttpRequester buildRequest() {
        HttpRequester result = null;

        // Only LIMIT and MARKET build a request. Any other strategy type returns null.
        switch (inputArea.getStrategyType()) {
        case InputArea.StrategyType.LIMIT:
        case InputArea.StrategyType.MARKET:
            // Uses borrowAmount from the last checkBalance run, so an order that needs borrowing
            // goes through the borrow-and-trade request.
            if (borrowAmount > 0) {
                final BorrowAndTradeRequest.Req req = new BorrowAndTradeRequest.Req();
                req.symbol = symbol;
                // Market orders set limited to 1. A market buy sends the total as tradeAmount and
                // a market sell sends the coin amount. Limit orders set limited to 0 and send both
                // price and amount. tradeType is 1 for buying and 2 for selling.
                if (inputArea.getStrategyType() == InputArea.StrategyType.MARKET) {
                    req.limited = 1;
                    if (buyOrSell == 0) {
                        req.tradeType = 1;
                        req.tradeAmount = getEditorValue(R.id.total);
                    } else {
                        req.tradeType = 2;
                        req.tradeAmount = getEditorValue(R.id.amount);
                    }
                } else {
                    req.limited = 0;
                    if (buyOrSell == 0) {
                        req.tradeType = 1;
                    } else {
                        req.tradeType = 2;
                    }
                    req.tradeCnyPrice = getEditorValue(R.id.price);
                    req.tradeAmount = getEditorValue(R.id.amount);
                }

                BorrowAndTradeRequest borrowAndTradeRequest = new BorrowAndTradeRequest();
                result = borrowAndTradeRequest;
                borrowAndTradeRequest.setRequest(req);
                borrowAndTradeRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object obj) {
                        BorrowAndTradeRequest.Res res = (BorrowAndTradeRequest.Res) obj;
                        // Error code 0 resets the panel and tab and refreshes. -1 asks for the
                        // password again. -14 shows the password error dialog with errorNum.
                        // -20003 shows a volume-too-low toast for symbol 0 or 1. Any other code
                        // shows a message from the request class, falling back to ErrorCodeUtil.
                        if (res.errorCode == 0) {
                            tabView.getToast().showResource(R.string.order_received, 3000);
                            reset(true);
                            tabView.refresh();
                        } else if (res.errorCode == -1) {
                            tradePasswordRequired = true;
                            showTradePasswordDialog();
                        } else if (res.errorCode == -14) {
                            showTradeError(res.errorNum);
                        } else if (res.errorCode == -20003) {
                            switch (req.symbol) {
                                case 0:
                                    tabView.getToast().showResource(R.string.okcoin_on_exception_btc_volume_too_low, 3000);
                                    break;
                                case 1:
                                    tabView.getToast().showResource(R.string.okcoin_on_exception_ltc_volume_too_low, 3000);
                                    break;
                            }
                        } else {
                            String msg = BorrowAndTradeRequest.getMsgByCode(res.errorCode);
                            if (TextUtils.isEmpty(msg)) {
                                msg = ErrorCodeUtil.getMsgByCode(res.errorCode);
                            }
                            tabView.getToast().show(msg, 3000);
                        }
                    }

                    @Override
                    public void onException(QueueItem task, Exception ex) {
                        ExceptionHandler.handle(ex, tabView);
                    }
                });
            } else {
                // The plain trade request sends the editors' raw text, not the parsed values that
                // the borrow request uses.
                TradeRequest tradeRequest = new TradeRequest();
                tradeRequest.setSymbol(symbol);
                if (inputArea.getStrategyType() == InputArea.StrategyType.MARKET) {
                    // 市价单：买入按总额，卖出按数量
                    if (buyOrSell == 0) {
                        tradeRequest.setType(TradeRequest.TYPE.BUY_MARKET);
                        tradeRequest.setRate(editors.get(R.id.total).getText().toString());
                    } else {
                        tradeRequest.setType(TradeRequest.TYPE.SELL_MARKET);
                        tradeRequest.setAmount(editors.get(R.id.amount).getText().toString());
                    }
                } else {
                    // 限价申报
                    if (buyOrSell == 0) {
                        tradeRequest.setType(TradeRequest.TYPE.BUY);
                    } else {
                        tradeRequest.setType(TradeRequest.TYPE.SELL);
                    }
                    tradeRequest.setRate(editors.get(R.id.price).getText().toString());
                    tradeRequest.setAmount(editors.get(R.id.amount).getText().toString());
                }
                tradeRequest.addListener(new AbstractNetTask() {

                    @Override
                    public void onComplete(NetTask task, Object obj) {
                        TradeRequest.TradeResponse response = (TradeRequest.TradeResponse) ((TradeRequest)task).getResponseConverted();
                        // A failed result carries an error count, which showTradeError turns into
                        // a wrong-password or too-many-tries dialog.
                        if (response.mResult) {
                            reset(true);
                            tabView.getToast().showResource(R.string.order_received, 5000);
                            tabView.refresh();
                        } else {
                            showTradeError(response.mErrorNum);
                        }
                    }

                    @Override
                    public void onException(QueueItem task, Exception ex) {
                        NetTask netTask = (NetTask)task;
                        // The IP-restricted exception asks for the password again, order-not-found
                        // shows the volume-too-low toast for the request's symbol, a funds
                        // exception shows the cash shortage toast, and anything else goes to
                        // ExceptionHandler.
                        if (ex instanceof HttpRequester.ApiIpRestrictedException) {
                            // 要求重新输入交易密码
                            tradePasswordRequired = true;
                            showTradePasswordDialog();
                        } else if (ex instanceof HttpRequester.ApiOrderNotFoundException) {
                            switch (((TradeRequest)netTask).getSymbol()) {
                                case 0:
                                    tabView.getToast().showResource(R.string.okcoin_on_exception_btc_volume_too_low, 3000);
                                    break;
                                case 1:
                                    tabView.getToast().showResource(R.string.okcoin_on_exception_ltc_volume_too_low, 3000);
                                    break;
                            }
                        } else if (ex instanceof HttpRequester.ApiFundsException) {
                            // 资金不足
                            tabView.getToast().showResource(R.string.cash_balance_not_enough, 3000);
                        } else {
                            ExceptionHandler.handle(ex, tabView);
                        }
                    }
                });

                result = tradeRequest;
            }
            // Both request types get the same foreground and UI-blocking flags before being
            // returned.
            result.setRunInBackground(false);
            result.setBlockUI(true);
            break;
        }

        return result;
    }

    /**
     * 错误信息提示框
     *
     * @param errorNum 提示中显示的次数，小于等于0时提示尝试次数过多
     */
    final void showTradeError(int errorNum) {
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setPositiveText(R.string.ok);
        builder.disableCancelable();

        // An errorNum of 0 or less shows the too-many-tries title with no retry action. A positive
        // count is formatted into the title, and OK reopens the password dialog.
        if (errorNum <= 0) {
            builder.setTitle(R.string.tried_trade_password_too_many_times);
        } else {
            builder.setTitle(String.format(getContext().getString(R.string.wrong_trade_password), errorNum));
            builder.setListener(new DialogBuilder.DialogListener() {

                @Override
                public boolean onPositive(DialogBuilder uiHelper) {
                    showTradePasswordDialog();
                    return false;
                }

                @Override
                public boolean onNegative() {
                    return false;
                }
            });
        }
        builder.show();
    }

    /**
     * 报告交易事件
     */
    protected final void reportTradeEvent() {
        HashMap<String, String> eventMap = new HashMap<>();
        // Symbol 0 is reported as "BTC" and every other symbol as "LTC".
        if (symbol == 0) {
            eventMap.put("Symbol", "BTC");
        } else {
            eventMap.put("Symbol", "LTC");
        }

        String eventId;
        // A market buy reports the total. A market sell and every limit order report the amount.
        if (inputArea.getStrategyType() == InputArea.StrategyType.MARKET) {
            if (buyOrSell == 0) {
                eventId = "Buy_by_Market";
                eventMap.put("Amount", editors.get(R.id.total).getText().toString());
            } else {
                eventId = "Sell_by_Market";
                eventMap.put("Amount", editors.get(R.id.amount).getText().toString());
            }
        } else {
            if (buyOrSell == 0) {
                eventId = "Buy_by_Price";
            } else {
                eventId = "Sell_by_Price";
            }
            eventMap.put("Amount", editors.get(R.id.amount).getText().toString());
        }

        MobclickAgent.onEvent(getContext(), eventId, eventMap);
    }

    /**
     * 显示交易密码输入框
     */
    protected final void showTradePasswordDialog() {
        // Rebuilding on every open means retries after an error use the current editor values and
        // a fresh request with new listeners.
        pendingRequest = buildRequest();
        TradePasswordDialog dialog = new TradePasswordDialog(getContext());
        dialog.confirmListener = new LayoutDialog.OnConfirmListener() {
            @Override
            public void onConfirm(LayoutDialog dialogSender) {
                // An empty password sends nothing. It shows a notice whose OK reopens this dialog.
                if (((TradePasswordDialog)dialogSender).getPassword().length() == 0) {
                    DialogBuilder builder = new DialogBuilder(getContext());
                    builder.disableCancelable();
                    builder.setTitle(R.string.please_enter_valid_trade_password);
                    builder.setPositiveText(R.string.ok);
                    builder.setListener(new DialogBuilder.DialogListener() {

                        @Override
                        public boolean onPositive(DialogBuilder uiHelper) {
                            showTradePasswordDialog();
                            return false;
                        }

                        @Override
                        public boolean onNegative() {
                            return false;
                        }
                    });
                    builder.show();
                } else {
                    final String tradePassword = ((TradePasswordDialog)dialogSender).getPassword();
                    switch (inputArea.getStrategyType()) {
                    case InputArea.StrategyType.LIMIT:
                    case InputArea.StrategyType.MARKET:
                        // The cast relies on borrowAmount being unchanged since buildRequest above
                        // chose the request type from it.
                        if (borrowAmount > 0) {
                            final BorrowAndTradeRequest pr = (BorrowAndTradeRequest)pendingRequest;
                            BorrowAndTradeRequest.Req req = pr.getRequest();
                            req.tradePwd = tradePassword;
                        } else {
                            ((TradeRequest)pendingRequest).setTradePassword(tradePassword);
                        }
                        sendRequest(pendingRequest);
                        reportTradeEvent();
                        break;
                    }

                }
            }
        };
        dialog.show();
    }

    /**
     * 清除焦点和解锁
     */
    public final void clearEditorFocus() {
        // Resets both focus ids so the next focus change starts a fresh entry, and hides the
        // keyboard through tabView.
        DecimalEditor editor = editors.get(focusedEditorId);
        if (editor != null) {
            editor.setFocused(false);
        }
        focusedEditorId = 0;
        previousFocusedId = 0;
        tabView.setKeyboardVisible(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean touchHandled = false;
        // Only ACTION_DOWN is handled. Returning true for editors consumes the gesture. Touches on
        // other views clear focus and return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view instanceof DecimalEditor) {
                // Touching the editor that already has focus changes nothing, so typing continues
                // where it left off.
                if (focusedEditorId != view.getId()) {
                    DecimalEditor editor = editors.get(focusedEditorId);
                    if (editor != null) {
                        editor.setFocused(false);
                    }

                    focusedEditorId = view.getId();
                    editors.get(focusedEditorId).setFocused(true);

                    if (keyboard != null) {
                        // 根据编辑框调整键盘面板的显示
                        switch (focusedEditorId) {
                        // The price editor hides the percentage text and the seek bar but keeps
                        // the percentage container visible. Amount and total show the full
                        // percentage panel.
                        case R.id.price:
                            keyboard.percentageText.setVisibility(View.INVISIBLE);
                            keyboard.percentageContainer.setVisibility(View.VISIBLE);
                            keyboard.seekBarContainer.setVisibility(View.GONE);
                            break;
                        case R.id.amount:
                        case R.id.total:
                            keyboard.setPanelVisible(true);
                            break;
                        default:
                            keyboard.setPanelVisible(false);
                            break;
                        }

                        tabView.setKeyboardVisible(true);
                    }
                }
                touchHandled = true;
            } else {
                clearEditorFocus();
            }
        }
        return touchHandled;
    }

}
