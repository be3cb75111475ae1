/*
 * Screen for placing conditional spot orders (trigger limit, trigger market, trail, iceberg, TWAP
 * and OCO) on the buy or sell side given by a TradeStrategyExtra. Picking a strategy in the radio
 * group calls setTradeType, which relabels up to six shared numeric inputs, sets their decimal
 * limits and decides how many rows carry a label. AmountWatcher keeps limit price, amount and
 * total consistent, and updateSubmitEnabled checks the input against the available balance. A
 * submit passes through an optional admin-password prompt, an optional confirm dialog and an
 * optional trade-password dialog before buildRequest's request is sent. handleSubmitResult then
 * reads the server error code, refreshing the balance on success or asking again for the trade
 * password on password errors.
 */
package com.brinerix.trader.ui.trade.buysell;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.o.android.io.IntentExtra;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.binding.ActivityTradeStrategyBinding;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.trade.ErrorCodeUtil;
import com.brinerix.trader.request.trade.SubmitContinuousEntrustRequest;
import com.brinerix.trader.request.trade.SubmitInitiativeEntrustRequest;
import com.brinerix.trader.request.trade.SubmitOCOEntrustRequest;
import com.brinerix.trader.request.trade.SubmitPlanEntrustRequest;
import com.brinerix.trader.request.trade.SubmitTraceEntrustRequest;
import com.brinerix.trader.ui.AdminPasswordDialog;
import com.brinerix.trader.ui.LayoutDialog;
import com.brinerix.trader.ui.TradePasswordDialog;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.ui.common.helper.DecimalInputFilter;
import com.brinerix.trader.ui.trade.buysell.widget.InputArea.StrategyType;
import com.brinerix.trader.ui.trade.buysell.widget.TradeConfirmDialog;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.CompoundRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class TradeStrategyActivity extends LoginRequiredActivity {
    /**
     * Copied from TradeStrategyExtra.isOpenBorrow in onCreate.
     */
    public boolean openBorrow;
    /**
     * Set once in onCreate by inflating the layout; its mViewModel, mPriceData, mStrategyGroup and
     * mToast fields are read throughout the activity.
     */
    @SuppressWarnings("FieldCanBeLocal")
    ActivityTradeStrategyBinding binding;
    /**
     * Current StrategyType value; it changes only through setTradeType and selects the balance
     * field in updateSubmitEnabled, the request class in buildRequest and the casts in
     * showTradePasswordDialog.
     */
    int tradeType;
    /**
     * 0 selects BTC labels, balances and symbol text; any other value selects LTC. It is also sent
     * as the symbol of every request.
     */
    int symbol = 0;
    /**
     * 0 means buy and any other value sell; buildRequest turns it into request type 1 or 2.
     */
    public int buyOrSell = 0;
    /**
     * When true, each submission path ends in the trade-password dialog instead of sending
     * directly; error code -1 from the server sets it back to true.
     */
    boolean tradePasswordRequired = true;
    /**
     * Request shared by submitOrder, the confirm listener and showTradePasswordDialog; the
     * password dialog casts it by tradeType, so it must come from buildRequest for that same
     * tradeType.
     */
    protected HttpRequester currentRequest;
    /**
     * Kept so onPause can dismiss the admin-password dialog and drop the reference.
     */
    private AdminPasswordDialog setPwdDialog;

    /**
     * Enables the submit control (the view bound as mCancelText) only when the amount that spends
     * funds fits in the balance and every visible input is above zero. It runs after every text
     * change through AmountWatcher.
     */
    private void updateSubmitEnabled() {
        boolean buttonEnabled = true;
        // Picks the field holding the spendable amount: a trigger limit buy checks the total
        // (edit_3) and a sell the amount (edit_2), trigger market checks edit_1, and every other
        // strategy checks edit_0.
        int cashEditId = R.id.edit_0;
        switch (tradeType) {
            case StrategyType.TRIGGER_LIMIT:
                cashEditId = buyOrSell == 0 ? R.id.edit_3 : R.id.edit_2; // 委托金额:委托数量
                break;

            case StrategyType.TRIGGER_MARKET:
                cashEditId = R.id.edit_1;
                break;
        }
        // Example: a balance of 100 and a limit-buy total of 150 disables the control and shows
        // the cash-balance hint for 3000 ms; with buyOrSell non-zero the coin-balance hint is
        // used. The toast shows again on each change while the value stays above the balance.
        if (getEditValue(cashEditId) > binding.mViewModel.balance) {
            buttonEnabled = false;
            int hintResId = buyOrSell == 0 ? R.string.cash_balance_not_enough : R.string.coin_balance_not_enough;
            getToast().showResource(hintResId, 3000);
        }

        // Rows whose parent is not VISIBLE are skipped, so a strategy showing two rows only needs
        // edit_0 and edit_1 above zero; an empty field reads as 0 and disables submission.
        if (buttonEnabled) {
            for (int id : editIds) {
                ViewGroup parent = (ViewGroup) editTexts.get(id).getParent();
                if (parent.getVisibility() == View.VISIBLE && getEditValue(id) <= 0) {
                    buttonEnabled = false;
                    break;
                }
            }
        }
        binding.mCancelText.setEnabled(buttonEnabled);
    }

    /**
     * 如果下单需要显示管理员密码输入框, 则显示管理员密码
     *
     * @return true - 显示, false - 不显示
     */
    private boolean showAdminPasswordIfNeeded() {
        boolean show = false;
        UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(this);
        // Only users who have not set a trade password and are not sub-users get the admin dialog;
        // returning true makes submit() stop without building or sending an order.
        if (!userInfo.isSetTradePwd && !userInfo.isSubUser) {
            setPwdDialog = new AdminPasswordDialog(this);
            setPwdDialog.show();
            show = true;
        }
        return show;
    }

    /**
     * Carried through the Intent by putTo in start and read back by getFrom in onCreate; balance
     * seeds the view model and tradePasswordRequired seeds the activity flag.
     */
    public static class TradeStrategyExtra extends IntentExtra {
        public int symbol = 0; // 币种类型
        public int buyOrSell = 0; // 买/卖
        public double balance;
        public boolean tradePasswordRequired;
        public boolean isOpenBorrow;//是否开通过借币
    }

    /**
     * The Intent is filled from the extra before launching, so the caller sets every field it
     * relies on; int fields left unset stay 0, which here means BTC and buy.
     */
    public static void start(Context context, TradeStrategyExtra extra) {
        Intent intent = new Intent(context, TradeStrategyActivity.class);
        extra.putTo(intent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the toast and click handler are bound first, and every EditText is
        // registered in editTexts before the default strategy is selected, because setTradeType
        // sets filters on all six entries and getEditValue reads them.
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_trade_strategy);
        toast = binding.mToast;
        binding.setClickHandler(new SubmitClickHandler());
        binding.mStrategyGroup.setOnCheckedChangeListener(new CompoundRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.radio_trigger_limit:
                        setTradeType(StrategyType.TRIGGER_LIMIT);
                        break;
                    case R.id.radio_trigger_market:
                        setTradeType(StrategyType.TRIGGER_MARKET);
                        break;
                    case R.id.radio_trail:
                        setTradeType(StrategyType.TRAIL);
                        break;
                    case R.id.radio_iceberg:
                        setTradeType(StrategyType.ICEBERG);
                        break;
                    case R.id.radio_twap:
                        setTradeType(StrategyType.TWAP);
                        break;
                    case R.id.radio_oco:
                        setTradeType(StrategyType.OCO);
                        break;
                }

            }
        });

        // Each input gets its own AmountWatcher holding its id, so afterTextChanged knows whether
        // price, amount or total changed.
        for (int id : editIds) {
            EditText edit = (EditText) findViewById(id);
            edit.addTextChangedListener(new AmountWatcher(id));
            editTexts.put(id, edit);
        }

        TradeStrategyExtra extra = new TradeStrategyExtra();
        extra.getFrom(getIntent());
        symbol = extra.symbol;
        buyOrSell = extra.buyOrSell;
        openBorrow = extra.isOpenBorrow;
        tradePasswordRequired = extra.tradePasswordRequired;
        // View model for the action panel: balance from the caller, button text and drawable by
        // side, and an available-funds line naming the fiat symbol for buys (CNY on the default
        // site, USD otherwise) or the coin for sells.
        ActionPanelInfo model = new ActionPanelInfo();
        model.balance = extra.balance;
        String coinSymbol;
        if (buyOrSell == 0) {
            coinSymbol = SiteSettings.isDefaultSite(this) ? getString(R.string.symbol_cny) : getString(R.string.symbol_usd);
            model.buttonTextRes = R.string.buy;
            model.buttonBackground = getResources().getDrawable(R.drawable.trade_action_panel_buy_button);
        } else {
            coinSymbol = symbol == 0 ? getString(R.string.btc_symbol) : getString(R.string.ltc_symbol);
            model.buttonTextRes = R.string.sell;
            model.buttonBackground = getResources().getDrawable(R.drawable.trade_action_panel_sell_button);
        }
        model.text = getString(R.string.MoneyArea_available, coinSymbol);
        binding.setViewModel(model);
        // 默认选中触发限价委托
        CompoundRadioGroup strategyGroup = binding.mStrategyGroup;
        // Forces the trigger-limit radio on when another button or none (-1) is checked, clearing
        // the old button's checked state first so it does not stay shown as checked.
        if (R.id.radio_trigger_limit != strategyGroup.checkedId) {
            if (strategyGroup.checkedId != -1) {
                strategyGroup.setCheckedStateForView(strategyGroup.checkedId, false);
            }
            strategyGroup.setCheckedStateForView(R.id.radio_trigger_limit, true);
            strategyGroup.setCheckedId(R.id.radio_trigger_limit);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the admin dialog from outliving the paused screen; the null lets a
        // later submit create a fresh one.
        if (setPwdDialog != null) {
            setPwdDialog.dismiss();
            setPwdDialog = null;
        }
    }

    /**
     * Bound as mViewModel; handleSubmitResult changes balance on this same instance and binds it
     * again to refresh the panel.
     */
    public final class ActionPanelInfo {
        /**
         * Gives the layout a reference to the activity.
         */
        public final TradeStrategyActivity activity = TradeStrategyActivity.this;
        public int buttonTextRes;
        public Drawable buttonBackground;
        public String text;
        /**
         * -1 until onCreate copies the caller's balance in.
         */
        public double balance = -1d;
    }

    /**
     * Watches one input, identified by editId; after every change it rechecks submit enablement
     * and, for trigger limit only, recomputes total or amount.
     */
    final class AmountWatcher implements TextWatcher {
        int editId;

        public AmountWatcher(int id) {
            editId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs before the strategy check so enablement is refreshed for every strategy,
            // including after the watcher's own programmatic updates.
            updateSubmitEnabled();
            if (tradeType != StrategyType.TRIGGER_LIMIT) {
                return;
            }
            // syncingText false means this change came from a setText below; that callback resets
            // the flag and stops, so the computed value does not trigger another recompute and
            // loop. While the flag is true, user edits go on to the sync.
            if (!syncingText) {
                syncingText = true;
                return;
            }
            // Trigger limit layout: edit_1 limit price, edit_2 amount, edit_3 total; edit_0, the
            // trigger price, takes no part in the sync.
            final int priceId = R.id.edit_1;
            final int amountId = R.id.edit_2;
            final int totalId = R.id.edit_3;
            double price = getEditValue(priceId);
            double amount = getEditValue(amountId);
            double total = getEditValue(totalId);
            double calcValue;
            // Price or amount edits rewrite the total, a total edit rewrites the amount. Example:
            // price 10 and amount 2 give total 20; typing total 50 at price 10 gives amount 5.
            switch (editId) {
                case priceId:
                case amountId:
                    calcValue = price * amount;
                    // Writes only when the value differs; if it already matches, no setText
                    // happens and the flag stays true.
                    if (calcValue != total) {
                        syncingText = false;
                        editTexts.get(totalId).setText(NumberFormats.formatFourDigits(calcValue));
                    }
                    break;

                case totalId:
                    // A price or total of 0 gives amount 0 instead of dividing by zero.
                    calcValue = price == 0 || total == 0 ? 0 : total / price;
                    if (calcValue != amount) {
                        syncingText = false;
                        editTexts.get(amountId).setText(NumberFormats.formatFourDigits(calcValue));
                    }
                    break;
            }
        }
    }

    /**
     * Order of the six inputs; index i lines up with InputHints labelIds and hints and with
     * digitLimits in setTradeType, and the request builders read inputs by this position.
     */
    final int[] editIds = new int[]{R.id.edit_0, R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4, R.id.edit_5};
    /**
     * Filled in onCreate from editIds; getEditValue returns 0 for an id missing from it.
     */
    SparseArray<EditText> editTexts = new SparseArray<>();
    /**
     * True while edits come from the user; set false just before a computed setText so that
     * callback is skipped. setTradeType and a successful submit reset it to true.
     */
    boolean syncingText = true;

    /**
     * Per-strategy labels and unit hints for the input rows, bound as mPriceData; arrays shorter
     * than six leave later rows without a label.
     */
    public final class InputHints {
        public int labelIds[];
        public String[] hints;

        /**
         * Indexes past labelIds give 0, meaning no label.
         */
        private int resIdAt(int index) {
            return index >= labelIds.length ? 0 : labelIds[index];
        }

        /**
         * Empty string for a row without a label resource.
         */
        public final String getLabel(int index) {
            int resId = resIdAt(index);
            return resId == 0 ? "" : getString(resId);
        }

        /**
         * Hints may be shorter than labelIds or hold null; both give an empty string.
         */
        public final String getHint(int index) {
            return index >= hints.length || hints[index] == null ? "" : hints[index];
        }

        /**
         * GONE for rows without a label resource, so the length of labelIds sets how many rows a
         * strategy reports as visible.
         */
        public final int getVisibility2(int index) {
            return resIdAt(index) == 0 ? View.GONE : View.VISIBLE;
        }
    }

    /**
     * Bound as the layout's click handler in onCreate.
     */
    public final class SubmitClickHandler {
        /**
         * 提交
         */
        public final void submit() {
            // The admin-password check comes first; when it shows a dialog nothing is submitted on
            // this tap.
            if (!showAdminPasswordIfNeeded()) {
                submitOrder();
            }
        }
    }

    /**
     * Reconfigures the shared inputs for a new strategy; selecting the current one again returns
     * at once, so filters and the selection event are not reapplied.
     */
    final void setTradeType(int type) {
        if (tradeType == type) {
            return;
        }
        tradeType = type;
        // Clears any pending skip so the first user edit in the new layout gets synced.
        syncingText = true;
        InputHints hints = new InputHints();
        // 所有币种锁定输入的精度为4位
        int[] digitLimits = new int[] {4, 4, 4, 4, 4, 4};

        // Unit texts: fiat by site and coin by symbol; percent rows get "%" and the TWAP interval
        // row gets "S".
        String label = SiteSettings.isDefaultSite(this) ? "CNY" : "USD";
        String coinLabel = symbol == 0 ? "BTC" : "LTC";
        // Each case sets labels and hints for both sides and logs a selection event given as a CNY
        // and a USD name.
        switch (type) {
            case StrategyType.TRIGGER_LIMIT:
                hints.labelIds = new int[]{
                        R.string.trading_trigger_price,
                        R.string.trading_limit_price,
                        R.string.trading_limit_amount,
                        R.string.trading_limit_total,
                };
                hints.hints = new String[]{
                        label,
                        label,
                        coinLabel,
                        label,
                };
                //点击触发限价委托
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Limit_Trigger_Order", "USD_Spot_Limit_Trigger_Order");
                break;

            case StrategyType.TRIGGER_MARKET:
                if (buyOrSell == 0) {
                    hints.labelIds = new int[]{
                            R.string.trading_trigger_price,
                            R.string.trading_market_amount_to_buy,
                    };
                    hints.hints = new String[]{
                            label,
                            label,
                    };
                } else {
                    hints.labelIds = new int[]{
                            R.string.trading_trigger_price,
                            R.string.trading_market_amount_to_sell,
                    };
                    hints.hints = new String[]{
                            label,
                            coinLabel,
                    };
                }
                //点击触发市价委托
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Market_Trigger_Order", "USD_Spot_Market_Trigger_Order");
                break;

            case StrategyType.TRAIL:
                if (buyOrSell == 0) {
                    hints.labelIds = new int[]{
                            R.string.trading_trail_amount_to_buy,
                            R.string.trading_trail_callback_rate,
                            R.string.trading_trail_price_trigger_level,
                    };
                    hints.hints = new String[]{
                            label,
                            "%",
                            label,
                    };
                } else {
                    hints.labelIds = new int[]{
                            R.string.trading_market_amount_to_sell,
                            R.string.trading_trail_callback_rate,
                            R.string.trading_trail_price_trigger_level,
                    };
                    hints.hints = new String[]{
                            coinLabel,
                            "%",
                            label,
                    };
                }
                // Trail's callback rate (index 1) is limited to 2 decimals instead of 4.
                digitLimits[1] = 2; // 只针对第二个输入框有限制
                //追踪委托
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Trail_Order", "USD_Spot_Trail_Order");
                break;

            case StrategyType.OCO:
                if (buyOrSell == 0) {
                    hints.labelIds = new int[]{
                            R.string.trading_oco_amount_to_buy,
                            R.string.trading_oco_profit_trigger,
                            R.string.trading_oco_profit_order,
                            R.string.trading_oco_stop_trigger,
                            R.string.trading_oco_stop_order,
                    };
                    hints.hints = new String[]{
                            label,
                            label,
                            label,
                            label,
                            label,
                    };
                } else {
                    hints.labelIds = new int[]{
                            R.string.trading_market_amount_to_sell,
                            R.string.trading_oco_profit_trigger,
                            R.string.trading_oco_profit_order,
                            R.string.trading_oco_stop_trigger,
                            R.string.trading_oco_stop_order,
                    };
                    hints.hints = new String[]{
                            coinLabel,
                            label,
                            label,
                            label,
                            label,
                    };
                }
                //OCO交易
                AnalyticsEvents.trackEvent(this, "CNY_Spot_OCO", "USD_Spot_OCO");
                break;

            case StrategyType.ICEBERG:
                if (buyOrSell == 0) {
                    hints.labelIds = new int[]{
                            R.string.trading_iceberg_buy_total_order_amount,
                            R.string.trading_iceberg_average_order_amount,
                            R.string.trading_iceberg_price_variance,
                            R.string.trading_iceberg_highest_buy_price,
                    };
                    hints.hints = new String[]{
                            label,
                            label,
                            "%",
                            label,
                    };
                } else {
                    hints.labelIds = new int[]{
                            R.string.trading_iceberg_sell_total_order_amount,
                            R.string.trading_iceberg_average_order_amount,
                            R.string.trading_iceberg_price_variance,
                            R.string.trading_iceberg_lowest_sell_price,
                    };
                    hints.hints = new String[]{
                            coinLabel,
                            coinLabel,
                            "%",
                            label,
                    };
                }
                // Iceberg's price variance (index 2) is limited to 2 decimals.
                digitLimits[2] = 2;
                //冰山委托
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Iceberg_Order", "USD_Spot_Iceberg_Order");
                break;

            case StrategyType.TWAP:
                if (buyOrSell == 0) {
                    hints.labelIds = new int[]{
                            R.string.trading_iceberg_buy_total_order_amount,
                            R.string.trading_twap_price_variance,
                            R.string.trading_twap_sweep_ratio,
                            R.string.trading_twap_per_order_limit,
                            R.string.trading_iceberg_highest_buy_price,
                            R.string.trading_twap_time_interval,
                    };
                    hints.hints = new String[]{
                            label,
                            "%",
                            "%",
                            label,
                            label,
                            "S",
                    };
                } else {
                    hints.labelIds = new int[]{
                            R.string.trading_iceberg_sell_total_order_amount,
                            R.string.trading_twap_price_variance,
                            R.string.trading_twap_sweep_ratio,
                            R.string.trading_twap_per_order_limit,
                            R.string.trading_iceberg_lowest_sell_price,
                            R.string.trading_twap_time_interval,
                    };
                    hints.hints = new String[]{
                            coinLabel,
                            "%",
                            "%",
                            coinLabel,
                            label,
                            "S",
                    };
                }
                // TWAP: price variance and sweep ratio are limited to 2 decimals and the time
                // interval, index 5, to 0.
                digitLimits[1] = 2;
                digitLimits[2] = 2;
                digitLimits[5] = 0;
                //TWAP交易
                AnalyticsEvents.trackEvent(this, "CNY_Spot_TWAP", "USD_Spot_TWAP");
                break;
        }
        //标签提示和格式设置
        binding.setPriceData(hints);
        // Filters are replaced on all six inputs, shown or not, with digitLimits[i] applied to
        // editIds[i]; rows a case did not touch keep the limit of 4.
        for (int i = 0; i < editIds.length; i++) {
            int id = editIds[i];
            editTexts.get(id).setFilters(new InputFilter[]{new DecimalInputFilter(digitLimits[i])});
        }
    }

    /**
     * Parses an input as a double; a missing id or empty text counts as 0, which
     * updateSubmitEnabled treats as not filled in.
     */
    private double getEditValue(int editId) {
        EditText edit = editTexts.get(editId);
        if (edit != null) {
            String text = edit.getText().toString();
            if (!StringUtil.isEmpty(text)) {
                return Double.parseDouble(text);
            }
        }

        return 0;
    }

    /**
     * 根据条件决定是否需要弹出输入交易密码的对话框
     */
    protected final void submitOrder() {
        // 先构造请求
        currentRequest = buildRequest();

        // FuturesSettings.getConfirm decides whether a confirmation dialog comes first; 0 skips
        // it.
        int confirmOrder = FuturesSettings.getConfirm(this);
        // 如果不需要弹出确认框
        if (confirmOrder == 0) {
            // Without the confirm dialog, the password flag alone decides between prompting and
            // sending at once.
            if (tradePasswordRequired) { //需要输入交易密码
                showTradePasswordDialog();
            } else {
                // 发送请求
                sendRequest(currentRequest);
                trackSubmitSuccess();
            }
        } else {
            // The dialog gets symbol, side and strategy, plus one label and value per visible
            // input, taken from each field's hint and text in editIds order.
            TradeConfirmDialog confirmDialog = new TradeConfirmDialog(this);

            // 设置币种, 方向和类型
            confirmDialog.symbol = symbol;
            confirmDialog.side = buyOrSell;
            confirmDialog.orderType = tradeType;

            // 输入框内的数据
            List<String> labels = new ArrayList<>();
            List<String> values = new ArrayList<>();
            for (int id : editIds) {
                EditText edit = editTexts.get(id);
                ViewGroup parent = (ViewGroup) edit.getParent();
                if (parent.getVisibility() == View.VISIBLE) {
                    labels.add(edit.getHint().toString());
                    values.add(edit.getText().toString());
                }
            }
            confirmDialog.labels = labels;
            confirmDialog.values = values;

            confirmDialog.setListener(new TradeConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming follows the same password-or-send rule; when sending directly,
                    // the request is the one built before the dialog opened.
                    if (tradePasswordRequired) {
                        showTradePasswordDialog();
                    } else {
                        // 发送请求
                        sendRequest(currentRequest);
                        trackSubmitSuccess();
                    }
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Logs a success event for the current strategy. It is called right after sendRequest, before
     * the server answers, so it counts sent orders whatever the result.
     */
    protected final void trackSubmitSuccess() {
        switch (tradeType) {
            case StrategyType.TRIGGER_LIMIT:
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Limit_Trigger_Order_success", "USD_Spot_Limit_Trigger_Order_success");
                break;

            case StrategyType.TRIGGER_MARKET:
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Market_Trigger_Order_success", "USD_Spot_Market_Trigger_Order_success");
                break;

            case StrategyType.TRAIL:
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Trail_Order_success", "USD_Spot_Trail_Order_success");
                break;

            case StrategyType.OCO:
                AnalyticsEvents.trackEvent(this, "CNY_Spot_OCO_success", "USD_Spot_OCO_success");
                break;

            case StrategyType.ICEBERG:
                AnalyticsEvents.trackEvent(this, "CNY_Spot_Iceberg_Order_success", "USD_Spot_Iceberg_Order_success");
                break;

            case StrategyType.TWAP:
                AnalyticsEvents.trackEvent(this, "CNY_Spot_TWAP_success", "USD_Spot_TWAP_success");
                break;
        }
    }

    /**
     * Rebuilds currentRequest so the password goes into a request holding the inputs' current
     * values; this method is entered again after an empty password, after error -1 and from the
     * wrong-password dialog.
     */
    protected final void showTradePasswordDialog() {
        currentRequest = buildRequest();

        TradePasswordDialog dialog = new TradePasswordDialog(this);
        dialog.confirmListener = new LayoutDialog.OnConfirmListener() {
            @Override
            public void onConfirm(LayoutDialog dialog) {
                // An empty password opens a non-cancelable tip whose OK reopens this dialog, so
                // nothing is sent until a non-empty password is given.
                if (((TradePasswordDialog) dialog).getPassword().length() == 0) {
                    DialogBuilder tipsDialogBuilder = new DialogBuilder(TradeStrategyActivity.this);
                    tipsDialogBuilder.disableCancelable();
                    tipsDialogBuilder.setTitle(R.string.please_enter_valid_trade_password);
                    tipsDialogBuilder.setPositiveText(R.string.ok);
                    tipsDialogBuilder.setListener(new DialogBuilder.DialogListener() {
                        @Override
                        public boolean onPositive(DialogBuilder builder) {
                            showTradePasswordDialog();
                            return false;
                        }

                        @Override
                        public boolean onNegative() {
                            return false;
                        }
                    });
                    tipsDialogBuilder.show();
                } else {
                    String password = ((TradePasswordDialog) dialog).getPassword();

                    // Each cast matches the class buildRequest creates for the same tradeType;
                    // trigger limit and trigger market share SubmitPlanEntrustRequest.
                    switch (tradeType) {
                        case StrategyType.TRIGGER_LIMIT:
                        case StrategyType.TRIGGER_MARKET:
                            ((SubmitPlanEntrustRequest) currentRequest).getRequest().tradePwd = password;
                            break;

                        case StrategyType.TRAIL:
                            ((SubmitTraceEntrustRequest) currentRequest).getRequest().tradePwd = password;
                            break;

                        case StrategyType.OCO:
                            ((SubmitOCOEntrustRequest) currentRequest).getRequest().tradePwd = password;
                            break;

                        case StrategyType.ICEBERG:
                            ((SubmitContinuousEntrustRequest) currentRequest).getRequest().tradePwd = password;
                            break;

                        case StrategyType.TWAP:
                            ((SubmitInitiativeEntrustRequest) currentRequest).getRequest().tradePwd = password;
                            break;

                        // Other types return without sending, matching buildRequest giving null
                        // for them.
                        default:
                            return;
                    }
                    // Sent only after the password is set, then logged as a success event.
                    sendRequest(currentRequest);
                    trackSubmitSuccess();
                }
            }
        };
        dialog.show();
    }

    /**
     * Maps tradeType to a request class, copies inputs by position and attaches a listener that
     * passes the server's errorCode and errorNum to handleSubmitResult and exceptions to
     * ExceptionHandler.
     */
    @SuppressWarnings("ConstantConditions")
    private HttpRequester buildRequest() {
        HttpRequester request;

        switch (tradeType) {
            case StrategyType.TRIGGER_LIMIT:
            case StrategyType.TRIGGER_MARKET:
                SubmitPlanEntrustRequest.SubmitPlanEntrustReq planReq = new SubmitPlanEntrustRequest.SubmitPlanEntrustReq();
                planReq.symbol = symbol;
                // Every request uses type 1 for buy and 2 for sell.
                if (buyOrSell == 0) {
                    planReq.type = 1; // 买
                } else {
                    planReq.type = 2; // 卖
                }
                planReq.triggerPrice = getEditValue(R.id.edit_0); // 触发金额
                // marketed 1 sends the trigger price and the amount from edit_1; marketed 0 sends
                // edit_1 as limit price and edit_2 as amount. The total in edit_3 is not sent.
                if (tradeType == StrategyType.TRIGGER_MARKET) { // 触发市价委托
                    planReq.marketed = 1;
                    planReq.amount = getEditValue(R.id.edit_1);
                } else { //限价委托
                    planReq.marketed = 0;
                    planReq.price = getEditValue(R.id.edit_1); // 委托金额
                    planReq.amount = getEditValue(R.id.edit_2); // 委托数量
                }
                SubmitPlanEntrustRequest planRequest = new SubmitPlanEntrustRequest();
                planRequest.setRequest(planReq);
                planRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object convertedResult) {
                        SubmitPlanEntrustRequest.SubmitPlanEntrustRes result = (SubmitPlanEntrustRequest.SubmitPlanEntrustRes) convertedResult;
                        handleSubmitResult(result.errorCode, result.errorNum);
                    }

                    @Override
                    public void onException(QueueItem queueItem, Exception exception) {
                        ExceptionHandler.handle(exception, TradeStrategyActivity.this);
                    }
                });
                request = planRequest;
                break;

            case StrategyType.TRAIL:
                SubmitTraceEntrustRequest.SubmitTraceEntrustReq traceReq = new SubmitTraceEntrustRequest.SubmitTraceEntrustReq();
                traceReq.symbol = symbol;
                if (buyOrSell == 0) {
                    traceReq.type = 1; // 买
                } else {
                    traceReq.type = 2; // 卖
                }
                // Trail reads three inputs: edit_0 amount, edit_1 callback rate and edit_2
                // protection price, in the order of the labels set in setTradeType.
                traceReq.tradeValue = getEditValue(R.id.edit_0); // 买入/卖出数量
                traceReq.range = getEditValue(R.id.edit_1); // 回调比例
                traceReq.protePrice = getEditValue(R.id.edit_2); // 价格保护

                SubmitTraceEntrustRequest traceRequest = new SubmitTraceEntrustRequest();
                traceRequest.setRequest(traceReq);
                traceRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object convertedResult) {
                        SubmitTraceEntrustRequest.SubmitTraceEntrustRes result = (SubmitTraceEntrustRequest.SubmitTraceEntrustRes) convertedResult;
                        handleSubmitResult(result.errorCode, result.errorNum);
                    }

                    @Override
                    public void onException(QueueItem queueItem, Exception exception) {
                        ExceptionHandler.handle(exception, TradeStrategyActivity.this);
                    }
                });
                request = traceRequest;
                break;

            case StrategyType.OCO:
                SubmitOCOEntrustRequest.SubmitOCOEntrustReq ocoReq = new SubmitOCOEntrustRequest.SubmitOCOEntrustReq();
                ocoReq.symbol = symbol;
                if (buyOrSell == 0) {
                    ocoReq.type = 1; // 买
                } else {
                    ocoReq.type = 2; // 卖
                }
                // OCO sends five inputs, edit_0 through edit_4; edit_5 is not read.
                ocoReq.openAmount = getEditValue(R.id.edit_0); // 委托金额
                ocoReq.spTriggerPrice = getEditValue(R.id.edit_1); // 止盈触发价格
                ocoReq.spPrice = getEditValue(R.id.edit_2); // 止盈委托价格
                ocoReq.slTriggerPrice = getEditValue(R.id.edit_3); // 止损触发价格
                ocoReq.slPrice = getEditValue(R.id.edit_4); // 止损委托价格

                SubmitOCOEntrustRequest ocoRequest = new SubmitOCOEntrustRequest();
                ocoRequest.setRequest(ocoReq);
                ocoRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object convertedResult) {
                        SubmitOCOEntrustRequest.SubmitOCOEntrustRes result = (SubmitOCOEntrustRequest.SubmitOCOEntrustRes) convertedResult;
                        handleSubmitResult(result.errorCode, result.errorNum);
                    }

                    @Override
                    public void onException(QueueItem queueItem, Exception exception) {
                        ExceptionHandler.handle(exception, TradeStrategyActivity.this);
                    }
                });
                request = ocoRequest;
                break;

            case StrategyType.ICEBERG:
                SubmitContinuousEntrustRequest.SubmitContinuousEntrustReq icebergReq = new SubmitContinuousEntrustRequest.SubmitContinuousEntrustReq();
                icebergReq.symbol = symbol;
                if (buyOrSell == 0) {
                    icebergReq.type = 1; // 买
                } else {
                    icebergReq.type = 2; // 卖
                }
                // Iceberg sends edit_0 through edit_3.
                icebergReq.tradeValue = getEditValue(R.id.edit_0); // 总金额/总数量
                icebergReq.singleAvg = getEditValue(R.id.edit_1); // 单笔均量
                icebergReq.depthRange = getEditValue(R.id.edit_2); // 深度范围
                icebergReq.protePrice = getEditValue(R.id.edit_3); // 价格保护

                SubmitContinuousEntrustRequest icebergRequest = new SubmitContinuousEntrustRequest();
                icebergRequest.setRequest(icebergReq);
                icebergRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object convertedResult) {
                        SubmitContinuousEntrustRequest.SubmitContinuousEntrustRes result = (SubmitContinuousEntrustRequest.SubmitContinuousEntrustRes) convertedResult;
                        handleSubmitResult(result.errorCode, result.errorNum);
                    }

                    @Override
                    public void onException(QueueItem queueItem, Exception exception) {
                        ExceptionHandler.handle(exception, TradeStrategyActivity.this);
                    }
                });
                request = icebergRequest;
                break;

            case StrategyType.TWAP:
                SubmitInitiativeEntrustRequest.SubmitInitiativeEntrustReq twapReq = new SubmitInitiativeEntrustRequest.SubmitInitiativeEntrustReq();
                twapReq.symbol = symbol;
                if (buyOrSell == 0) {
                    twapReq.type = 1; // 买
                } else {
                    twapReq.type = 2; // 卖
                }
                // TWAP reads all six inputs, edit_5 being the time interval.
                twapReq.tradeValue = getEditValue(R.id.edit_0); // 总金额/总数量
                twapReq.priceRange = getEditValue(R.id.edit_1); // 价格变动
                twapReq.orderRatio = getEditValue(R.id.edit_2); // 盘口占比
                twapReq.singleMax = getEditValue(R.id.edit_3); // 单笔上限
                twapReq.protePrice = getEditValue(R.id.edit_4); // 价格保护
                twapReq.orderInterval = getEditValue(R.id.edit_5); // 委托间隔

                SubmitInitiativeEntrustRequest twapRequest = new SubmitInitiativeEntrustRequest();
                twapRequest.setRequest(twapReq);
                twapRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object convertedResult) {
                        SubmitInitiativeEntrustRequest.SubmitInitiativeEntrustRes result = (SubmitInitiativeEntrustRequest.SubmitInitiativeEntrustRes) convertedResult;
                        handleSubmitResult(result.errorCode, result.errorNum);
                    }

                    @Override
                    public void onException(QueueItem queueItem, Exception exception) {
                        ExceptionHandler.handle(exception, TradeStrategyActivity.this);
                    }
                });
                request = twapRequest;
                break;

            // Any other type gives null, which submitOrder stores as currentRequest.
            default:
                return null;
        }
        // Applied after the switch so every request type is flagged alike: not run in background
        // and blocking the UI.
        request.setRunInBackground(false);
        request.setBlockUI(true);
        return request;
    }

    /**
     * Handles the server result: 0 is success, -1 asks for the trade password, -14 is a wrong
     * trade password with retryTime attempts left, and any other code is shown as a mapped
     * message.
     */
    final void handleSubmitResult(int errorCode, int retryTime) {
        if (errorCode == 0) { // 提交成功
            // 显示委托提交成功的提示
            getToast().showResource(R.string.order_received, 3000);
            // Resets sync and binds the same InputHints again to refresh the input rows after the
            // order.
            syncingText = true;
            binding.setPriceData(binding.mPriceData);
            // The balance is refreshed only when logged in; buys read mCNY, sells read mBTC or
            // mLTC by symbol, and a failed fetch is ignored so the old balance stays.
            if (LoginManager.isLoggedIn(this)) {
                GetAssetsRequest assetsRequest = new GetAssetsRequest();
                assetsRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object convertedResult) {
                        GetAssetsRequest.Assets assets = (GetAssetsRequest.Assets) ((GetAssetsRequest) task).getResponseConverted();
                        ActionPanelInfo model = binding.mViewModel;
                        if (buyOrSell == 0) {
                            model.balance = assets.mTradingAvailable.mCNY;
                        } else {
                            if (symbol == 0) {
                                model.balance = assets.mTradingAvailable.mBTC;
                            } else {
                                model.balance = assets.mTradingAvailable.mLTC;
                            }
                        }
                        binding.setViewModel(model);
                    }

                    @Override
                    public void onException(QueueItem queueItem, Exception exception) {
                        // do nothing
                    }
                });
                sendRequest(assetsRequest);
            }
        } else if (errorCode == -1) {
            // Later submissions will prompt as well, and the dialog rebuilds the request with the
            // current inputs.
            tradePasswordRequired = true;
            showTradePasswordDialog();
        } else if (errorCode == -14) {
            // With no retries left the dialog only informs; otherwise the title carries retryTime
            // and OK reopens the password dialog. Example: retryTime 2 puts the count 2 into the
            // wrong-password title.
            DialogBuilder unableEntrustDialogBuilder = new DialogBuilder(this);
            unableEntrustDialogBuilder.setPositiveText(R.string.ok);
            unableEntrustDialogBuilder.disableCancelable();
            if (retryTime <= 0) {
                unableEntrustDialogBuilder.setTitle(R.string.tried_trade_password_too_many_times);
            } else {
                unableEntrustDialogBuilder.setTitle(String.format(getString(R.string.wrong_trade_password), retryTime));
                unableEntrustDialogBuilder.setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public boolean onPositive(DialogBuilder builder) {
                        showTradePasswordDialog();
                        return false;
                    }

                    @Override
                    public boolean onNegative() {
                        return false;
                    }
                });
            }
            unableEntrustDialogBuilder.show();
        } else { // 可以给出相应错误代码的报错信息
            // Other codes become a 3000 ms toast with ErrorCodeUtil's message for that code.
            String message = ErrorCodeUtil.getMsgByCode(errorCode);
            getToast().show(message, 3000);
        }
    }

}
