/*
 * A futures trading screen: it shows an order book, the index price, the margin available and open
 * positions, and it sends limit and strategy orders for the selected contract. Most data comes
 * from REST requests that reschedule themselves on two 3-second timers. A depth socket
 * subscription runs alongside them once the first REST depth succeeds. Shared fields carry state
 * between the steps: currencyMode and amountMode mirror FuturesSettings, leverRate and bondType
 * come from user info, and the close availability comes from holdings. Order buttons go through
 * submitOrder, then an optional confirm dialog, then placeOrder. A success or error from that
 * request feeds back into onTradeSuccess or handleTradeError.
 */
package com.brinerix.trader.ui.futures;

import com.brinerix.trader.util.RequestCodes;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.LifecycleHelper;
import com.o.android.codec.AppUtils;
import com.o.android.codec.DelayedRunnable;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OTab;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.AgreementActivity;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ConfirmFutureRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureChangeLeverRateRequest;
import com.brinerix.trader.request.FutureDepthV1Request;
import com.brinerix.trader.request.FutureHoldingRequest;
import com.brinerix.trader.request.FutureIndexRequest;
import com.brinerix.trader.request.FutureNetHelper;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.request.futures.AgreeStrategyRequest;
import com.brinerix.trader.request.futures.BaseFuturesTradeReq;
import com.brinerix.trader.request.futures.FutureTradeRequest;
import com.brinerix.trader.request.futures.TradeIceRequest;
import com.brinerix.trader.request.futures.TradeInitiativeRequest;
import com.brinerix.trader.request.futures.TradePlanRequest;
import com.brinerix.trader.request.futures.TradeTrackRequest;
import com.brinerix.trader.socket.SocketFutureDepthRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.ui.futures.widget.DepthGradientRadioGroup;
import com.brinerix.trader.ui.futures.widget.DepthSettingsUtils;
import com.brinerix.trader.ui.futures.widget.EditArea;
import com.brinerix.trader.ui.futures.widget.FuturesDepthView;
import com.brinerix.trader.ui.futures.widget.StrategyMenu;
import com.brinerix.trader.ui.futures.widget.TradingConfirmDialog;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.Keyboard;
import com.brinerix.trader.widget.MultiStateView;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FuturesTradeView extends MultiStateView implements Refreshable {
    protected TextView closeLongButton;
    protected TextView closeShortButton;
    protected View openArea;
    protected View closeArea;
    protected TextView closeLongPositionsView;
    protected TextView closeLongAvailableView;
    protected TextView closeShortPositionsView;
    protected TextView closeShortAvailableView;
    protected TextView closeLongPositionsLabel;
    protected TextView closeLongAvailableLabel;
    protected TextView closeShortPositionsLabel;
    protected TextView closeShortAvailableLabel;
    protected DepthGradientRadioGroup gradientGroup;
    protected OTab openCloseTab;
    protected OTab leverageTab;
    protected TextView depthIndexView;
    StrategyMenu strategyMenu;
    EditArea editArea;
    protected TextView openLongButton;
    protected TextView openShortButton;
    protected FuturesDepthView depthView;
    protected Animation showAnimation;
    protected Animation hideAnimation;
    /**
     * Fixed at 2 and not read anywhere in this class.
     */
    protected final int depthLevelCount = 2;
    /**
     * Last depth snapshot per contract, keyed by the ticker's contractId. Both the REST depth
     * response and socket pushes that carry both sides write here. refresh() empties it.
     */
    protected HashMap<Long, FuturesDepthView.DepthData> depthSnapshotCache = new HashMap<>();
    protected String btcLabel;
    protected String ltcLabel;
    protected String contractUnitLabel;
    protected String usdLabel;
    protected String cnyLabel;
    protected TextView availableTitleView;
    protected TextView availableValueView;
    protected TextView availableContractView;
    /**
     * Fractions for priceFormat and amountFormat are set per symbol and currency in
     * updatePrecision. Grouping is off and Locale.US is used, so formatted prices can be parsed
     * back with Double.valueOf.
     */
    protected NumberFormat priceFormat;
    protected NumberFormat amountFormat;
    /**
     * Price decimals chosen in updatePrecision. The same value is pushed into editArea so keyboard
     * input is capped at it.
     */
    protected int priceFractionDigits;
    protected NumberFormat volumeFormat;
    /**
     * Always rounds down to four decimals, so a shown balance never exceeds the real one. For
     * example, 0.12349 shows as 0.1234.
     */
    protected DecimalFormat floorFormat = new HalfUpDecimalFormat("0.0000") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };
    /**
     * Margin that can be used to open positions, taken from user info and clamped at 0.
     * updateAvailableDisplay multiplies it by leverRate.
     */
    protected double availableOpen;
    /**
     * Upper bound on contracts, derived in updateAvailableDisplay. A depth tap on the open tab
     * never fills more than this.
     */
    protected int maxContracts;
    protected int bondType = FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN;
    /**
     * Either 10 or 20 in this class. Index 0 of leverageTab maps to 10 and index 1 maps to 20.
     * Both the tab and user info overwrite it.
     */
    protected int leverRate = 10;
    /**
     * Contract counts that can be closed at the selected leverage, set in updatePositionDisplay. A
     * value of 0 disables the matching close button.
     */
    protected int closeLongAvailable;
    protected int closeShortAvailable;
    /**
     * Holdings for the selected symbol and contract. Key 0 holds the 10x position and key 1 the
     * 20x position, which are the same indexes as leverageTab.
     */
    protected SparseArray<FutureHoldingRequest.Holding> holdingsByLeverage = new SparseArray<>();
    /**
     * Copy of FuturesSettings.getPrices. A value of 1 makes prices get multiplied by the USD/CNY
     * rate, and checkSettings refreshes the display only when it changes.
     */
    protected int currencyMode = 0;
    /**
     * Copy of FuturesSettings.getAmount. A value of 0 shows amounts in contracts, and 1 shows them
     * in coin.
     */
    protected int amountMode = 0;
    DialogBuilder agreementDialog;
    private DialogBuilder pendingDialog;
    /**
     * Symbol index seen at the last check. Because it starts at 0, the first check for symbol
     * index 0 does not trigger a depth settings refresh.
     */
    int lastSymbol = 0;
    private SocketFutureDepthRequest depthSocketRequest;
    protected Keyboard keyboard;
    /**
     * Depth polling. It is rescheduled after every REST depth result and when the socket starts
     * polling, and it is stopped when socket polling ends. It reloads in background mode.
     */
    DelayedRunnable depthTimer = new DelayedRunnable(new Runnable() {
        @Override
        public void run() {
            requestDepth(true);
        }
    }, 3000L);
    /**
     * Index polling. requestIndex reschedules it after both success and failure, so polling
     * continues after a network error.
     */
    DelayedRunnable indexTimer = new DelayedRunnable(new Runnable() {
        @Override
        public void run() {
            requestIndex();
        }
    }, 3000L);
    /**
     * Read from the "LTC_20" online config. When false, 20x leverage for opening positions on
     * symbol index 1 is blocked.
     */
    boolean ltc20Enabled = true;
    final String ltc20ConfigKey = "LTC_20";
    private RelativeLayout loginLayout;
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // this is the click listener itself, so the request code is tied to this listener.
            LoginActivity.start(getContext(), LoginActivity.class, RequestCodes.forListener(this));
        }
    };

    public FuturesTradeView(Context context) {
        super(context);
    }

    public FuturesTradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initViews() {
        // The parent must set up first, because findView and the layout below rely on it.
        super.initViews();

        // bind views
        setContentView(R.layout.view_futures_trade_v2);
        Resources r = getResources();
        btcLabel = r.getString(R.string.btc);
        ltcLabel = r.getString(R.string.ltc);
        contractUnitLabel = r.getString(R.string.futures_available_cont);
        usdLabel = r.getString(R.string.usd);
        cnyLabel = r.getString(R.string.cny);
        toast = (OToast) findView(R.id.toast);

        priceFormat = NumberFormat.getNumberInstance(Locale.US);
        priceFormat.setGroupingUsed(false);
        amountFormat = NumberFormat.getNumberInstance(Locale.US);
        amountFormat.setGroupingUsed(false);
        volumeFormat = NumberFormat.getNumberInstance(Locale.US);
        volumeFormat.setGroupingUsed(false);
        // HALF_UP rounding for depth coin amounts. updatePrecision later sets its fraction digits.
        volumeFormat.setRoundingMode(RoundingMode.HALF_UP);
        keyboard = (Keyboard) findView(R.id.keyboard);
        keyboard.setOnCloseListener(new Keyboard.OnCloseListener() {
            @Override
            public void onClose() {
                hideKeyboard();
            }
        });
        keyboard.setKeyboardListener(new Keyboard.KeyboardListener() {
            @Override
            public void onKeyPressed(char key) {
                // Keys go to whichever edit item is selected. If none is selected, the key press
                // is ignored.
                EditArea.EditItem item = editArea.items.get(editArea.selectedEditId);
                if (item != null) {
                    TextView edit = item.editText;
                    String originText = edit.getText().toString();
                    // The first non-space key typed into a newly selected field starts from "0"
                    // and replaces the old text. selectedIndex records the field that has already
                    // been typed into.
                    if (key != ' ' && editArea.selectedIndex != editArea.selectedEditId) {
                        originText = "0";
                    }
                    String newText = Keyboard.appendKey(originText, key);
                    int fractionDigits;
                    // Allowed decimals depend on the item type. Type 0 uses the price precision.
                    // Type 1 allows 4 decimals in coin mode and falls through to 0 in contract
                    // mode. Type 3 allows 0. Type 2 allows 1 for the callback rate and 2
                    // otherwise.
                    switch (item.type) {
                        case 0:
                            fractionDigits = editArea.priceFractionDigits;
                            break;
                        case 1:
                            if (FuturesSettings.getAmount(editArea.getContext()) != 0) {
                                fractionDigits = 4;
                                break;
                            }
                            // falls through: whole contracts only
                        case 3:
                            fractionDigits = 0;
                            break;
                        case 2:
                            if (editArea.selectedEditId == R.id.callback_rate) {
                                fractionDigits = 1;
                                break;
                            }
                            fractionDigits = 2;
                            break;
                        default:
                            fractionDigits = 2;
                            break;
                    }
                    // The key is dropped if it would add a decimal point where none is allowed, or
                    // exceed the allowed decimals. For example, "12.345" with 2 allowed gives
                    // 6-2-1=3 > 2, so it is rejected.
                    int index = newText.indexOf('.');
                    if (index >= 0) {
                        if (fractionDigits == 0) { // no fraction allowed
                            return; // cancel
                        } else { // check user input
                            int length = newText.length();
                            if (length - index - 1 > fractionDigits) {
                                return; // cancel
                            }
                        }
                    }
                    // Marked only after the input passes the checks, so later keys append instead
                    // of restarting from "0".
                    editArea.selectedIndex = editArea.selectedEditId;
                    edit.setText(newText);

                    // Any validation message from editArea goes to the toast through the callback.
                    // After that, the amount equivalents are updated and the trade buttons are
                    // re-evaluated.
                    String msg = editArea.onEditTextChanged(item);
                    if (!StringUtil.isEmpty(msg)) {
                        if (editArea.callback != null) {
                            editArea.callback.onMessage(msg);
                        }
                    }
                    editArea.updateAmountEquals();

                    if (editArea.callback != null) {
                        editArea.callback.onValuesChanged();
                    }
                }
            }

            @Override
            public void onPlus() {

            }

            @Override
            public void onMinus() {

            }

            @Override
            public void onPercentageChanged(int percentage) {

            }
        });

        openLongButton = (TextView) findView(R.id.open_long);
        openShortButton = (TextView) findView(R.id.open_short);
        closeLongButton = (TextView) findView(R.id.close_long);
        closeShortButton = (TextView) findView(R.id.close_short);
        strategyMenu = (StrategyMenu) findView(R.id.menu_strategy);
        editArea = (EditArea) findView(R.id.layout_edit_area);
        strategyMenu.setOnChangeStrategyListener(new StrategyMenu.OnChangeStrategyListener() {
            @Override
            public void onBeforeChange() {
                // The keyboard is closed before any strategy switch, so keys cannot reach a field
                // the new strategy removes.
                hideKeyboard();
            }

            @Override
            public boolean confirmChange(final int strategy) {
                // Limit orders never need agreement. Other strategies are allowed at once when
                // logged out or when the account has no recorded flag. They are held back only
                // when the stored flag is false.
                switch (strategy) {
                    case StrategyMenu.StrategyType.LIMIT:
                        return true;

                    default:
                        boolean agreed;
                        if (LoginManager.isLoggedIn(strategyMenu.getContext())) {
                            String accountKey = GlobalSettings.getAccountKey(strategyMenu.getContext());
                            if (strategyMenu.agreedByAccount.containsKey(accountKey)) {
                                agreed = strategyMenu.agreedByAccount.get(accountKey).booleanValue();
                            } else {
                                agreed = true;
                            }
                        } else {
                            agreed = true;
                        }
                        // The dialog path below returns false, so the strategy does not change
                        // now. It is applied later in onComplete, after the agreement request
                        // succeeds.
                        if (agreed) return true;
                        DialogBuilder strategyDialog = new DialogBuilder(getContext());
                        strategyDialog.setPositiveText(R.string.start_deal);
                        strategyDialog.setNegativeText(R.string.cancel);
                        View strategyTitle = View.inflate(getContext(), R.layout.dialog_futures_title, null);
                        TextView message1 = (TextView) strategyTitle.findViewById(R.id.message_1);
                        message1.setText(R.string.trading_strategy_agreement_message_1);
                        TextView userDeal = (TextView) strategyTitle.findViewById(R.id.tv_user_deal);
                        userDeal.setText(R.string.trading_strategy_agreement);
                        userDeal.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AgreementActivity.start(getContext(), 3);
                            }
                        });
                        strategyDialog.setContentView(strategyTitle);
                        strategyDialog.setListener(new DialogBuilder.DialogListener() {
                            @Override
                            public boolean onPositive(DialogBuilder dialog) {
                                // do agreement request
                                AgreeStrategyRequest.Req req = new AgreeStrategyRequest.Req();
                                AgreeStrategyRequest r = new AgreeStrategyRequest();
                                r.setRequest(req);
                                r.addListener(new AbstractNetTask() {
                                    @Override
                                    public void onComplete(NetTask task, Object result) {
                                        // The agreement is recorded first, so that setStrategy
                                        // calling confirmChange again passes the agreement check.
                                        strategyMenu.setAgreeStrategy(true);
                                        strategyMenu.setStrategy(strategy);
                                    }

                                    @Override
                                    public void onException(QueueItem item, Exception e) {
                                        ExceptionHandler.handle(e, FuturesTradeView.this);
                                    }
                                });
                                r.setRunInBackground(false);
                                r.setBlockUI(true);
                                sendRequest(r);
                                // Returning false here and in onNegative follows the DialogBuilder
                                // contract, whose effect is defined outside this class.
                                return false;
                            }

                            @Override
                            public boolean onNegative() {
                                return false;
                            }
                        });
                        strategyDialog.show();
                        return false;
                }
            }

            @Override
            public void onChanged(int strategy) {
                editArea.setStrategy(strategy);

                // All four buttons start disabled after a strategy change. They are enabled again
                // only through refreshTradeButtons, once the new inputs are all positive.
                openLongButton.setEnabled(false);
                openShortButton.setEnabled(false);
                closeLongButton.setEnabled(false);
                closeShortButton.setEnabled(false);
            }
        });
        // Limit is the initial strategy and passes confirmChange without any agreement check.
        strategyMenu.setStrategy(StrategyMenu.StrategyType.LIMIT);
        editArea.setCallback(new EditArea.Callback() {
            @Override
            public void onEditSelected() {
                showKeyboard();
            }

            @Override
            public void onValuesChanged() {
                refreshTradeButtons();
            }

            @Override
            public void onMessage(String message) {
                toast.show(message, 3000);
            }

            // Supplies the price behind the quick-price buttons. It returns 0 when no depth or
            // ticker is available.
            @Override
            public double getValue(int id) {
                double priceValue = 0;
                switch (id) {
                    // bid1 reads the first entry of the bids list.
                    case R.id.bid1: {
                        FuturesDepthView.DepthData.DepthEntry entry = null;
                        if (depthView.depth != null && depthView.depth.bids != null &&
                                depthView.depth.bids.size() > 0) {
                            entry = depthView.depth.bids.get(0);
                        }
                        if (entry != null) {
                            priceValue = entry.price;
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Bid", "USD_Future_Bid");
                        break;
                    }
                    case R.id.ask1: {
                        FuturesDepthView.DepthData.DepthEntry entry = null;
                        if (depthView.depth != null && depthView.depth.asks != null) {
                            // ask1 reads the last entry of the asks list. The bounds check makes
                            // an empty list yield no entry instead of index -1.
                            int index = depthView.depth.asks.size() - 1;
                            if (index >= 0 && index < depthView.depth.asks.size()) {
                                entry = depthView.depth.asks.get(index);
                            }
                        }
                        if (entry != null) {
                            priceValue = entry.price;
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Ask", "USD_Future_Ask");
                        break;
                    }
                    case R.id.bbo:
                        // bbo uses the ticker's last price. It is converted to CNY when the price
                        // setting is 1, and is 0 with no selected ticker.
                        priceValue = FuturesTickerHolder.getInstance().getSelectedTicker() == null ? 0 :
                                FuturesTickerHolder.getInstance().getSelectedTicker().last;
                        if (FuturesSettings.getPrices(getContext()) == 1) {
                            priceValue *= ExchangeRateSettings.getUsdCnyRate(getContext());
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Future_BBO", "USD_Future_BBO");
                        break;
                }
                return priceValue;
            }
        });
        openLongButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order codes are 1 open long, 2 open short, 3 close long and 4 close short. They
                // are passed to the server as the order type.
                submitOrder(1);
            }
        });
        openShortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(2);
            }
        });
        closeLongButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Close", "USD_Future_Close");
                submitOrder(3);
            }
        });
        closeShortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Close", "USD_Future_Close");
                submitOrder(4);
            }
        });
        depthView = (FuturesDepthView) findView(R.id.depth);
        depthView.setStyleSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
        depthView.setOnPriceSelectedListener(new FuturesDepthView.PriceSelectedListener() {
            @Override
            public void onPriceSelected(double selectedPrice) {
                // A zero volume from the depth view means there is nothing to fill, so the tap is
                // ignored.
                double selectedVolume = depthView.getEnoughVol4Selected();
                if (selectedVolume == 0) {
                    return;
                }
                // A depth tap always fills a limit order, so a strategy form is switched back to
                // limit first.
                if (strategyMenu.getStrategy() != StrategyMenu.StrategyType.LIMIT) {
                    strategyMenu.setStrategy(StrategyMenu.StrategyType.LIMIT);
                }
                if (openCloseTab.getSelectedIndex() == 0) { // open
                    // On the open tab the tapped volume is capped at maxContracts. It is then
                    // converted to coin when the amount setting is 1. On the close tab only the
                    // price is filled, and -1 leaves the amount as it was.
                    if (selectedVolume > maxContracts) {
                        selectedVolume = maxContracts;
                    }
                    int amountMode = FuturesSettings.getAmount(FuturesTradeView.this.getContext());
                    if (amountMode == 1) {
                        double coinVolume = editArea.contractsToCoin(selectedVolume);
                        editArea.setPriceAndAmount(selectedPrice, coinVolume);
                    } else {
                        editArea.setPriceAndAmount(selectedPrice, selectedVolume);
                    }
                } else { // close
                    editArea.setPriceAndAmount(selectedPrice, -1);
                }

                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Click_Depth", "USD_Future_Click_Depth");
            }
        });
        gradientGroup = (DepthGradientRadioGroup) findView(R.id.radioGroup_gradient);
        gradientGroup.setOnGradientChangeListener(new DepthGradientRadioGroup.OnGradientChangeListener() {
            @Override
            public void onGradientChanged(String value) {
                // The chosen gradient is stored per symbol, contract type and price unit.
                // getCombinedFlags picks the slot, and a negative result means no slot, so nothing
                // is saved.
                int symbol = FuturesTickerHolder.getInstance().getCachedIndex();
                int unit = FuturesSettings.getPrices(getContext());
                FutureTickerRequest.Ticker tickerItem = FuturesTickerHolder.getInstance().getSelectedTicker();
                int type = tickerItem == null ? 1 : tickerItem.contractType;
                OKApplication application = OKApplication.getInstance();
                int gradientIndex = DepthSettingsUtils.getCombinedFlags(symbol, type, unit);
                if (gradientIndex >= 0) {
                    // the saved gradients are one comma separated list of 12 entries
                    String[] gradients = AppUtils.getStringPref(application, "futures_gradient",
                            GlobalSettings.getAccountKey(application), "").split(",", -1);
                    // Any stored list that is not exactly 12 entries is replaced with an empty
                    // one. split(",", -1) keeps trailing empty entries, so unset slots do not
                    // shorten the list.
                    if (gradients.length != 12) {
                        gradients = new String[12];
                    }
                    // The preference is written only when the slot's value actually changes. A
                    // null slot from a fresh array always differs.
                    if (!value.equals(gradients[gradientIndex])) {
                        gradients[gradientIndex] = value;
                        AppUtils.putStringPref(application, "futures_gradient",
                                GlobalSettings.getAccountKey(application), DepthSettingsUtils.joinWithComma(gradients));
                    }
                }
                AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Group_Depth", "USD_Future_Group_Depth");

                // The socket is resubscribed only if one is active. A new subscription picks up
                // the merged depth type from the new gradient selection.
                if (depthSocketRequest != null) {
                    SocketManager.getInstance().unsubscribe(depthSocketRequest);
                    subscribeDepthSocket();
                }
            }
        });
        availableTitleView = (TextView) findView(R.id.available_title);
        availableValueView = (TextView) findView(R.id.available_value);
        availableContractView = (TextView) findView(R.id.available_contract);
        depthIndexView = (TextView) findView(R.id.depth_index);
        findView(R.id.scrollview).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on touch down. It returns false so the scroll view still
                // receives and scrolls with the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });
        openArea = findView(R.id.open_area);
        closeArea = findView(R.id.close_area);
        loginLayout = (RelativeLayout) findView(R.id.rl_login);
        loginLayout.setOnClickListener(loginClickListener);
        openCloseTab = (OTab) findView(R.id.tab_open_close);
        openCloseTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int selectedIndex) {
                // Switching between open and close clears all inputs and the keyboard. The areas
                // and leverage tabs are updated only for a logged-in user outside the default
                // site.
                clearInputs();
                if (LoginManager.isLoggedIn(getContext()) && !SiteSettings.isDefaultSite(getContext())) {
                    if (selectedIndex == 0) {
                        openArea.setVisibility(View.VISIBLE);
                        closeArea.setVisibility(View.GONE);
                    } else {
                        openArea.setVisibility(View.GONE);
                        closeArea.setVisibility(View.VISIBLE);
                    }
                    // The price field is refilled from the last ticker price after the inputs were
                    // cleared.
                    fillPriceFromTicker();
                    updateLeverageTabs();
                }
            }
        });
        closeShortPositionsView = (TextView) findView(R.id.close_short_positions);
        closeShortAvailableView = (TextView) findView(R.id.close_short_available_positions);
        closeShortPositionsLabel = (TextView) findView(R.id.close_short_positions_label);
        closeShortAvailableLabel = (TextView) findView(R.id.close_short_available_positions_label);
        closeLongPositionsView = (TextView) findView(R.id.close_long_positions);
        closeLongAvailableView = (TextView) findView(R.id.close_long_available_positions);
        closeLongPositionsLabel = (TextView) findView(R.id.close_long_positions_label);
        closeLongAvailableLabel = (TextView) findView(R.id.close_long_available_positions_label);
        findView(R.id.close_short_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Tapping the close-short summary fills the amount with all closable short
                // contracts, converted to coin in coin mode. The price is left alone. Nothing
                // happens when none are closable.
                if (closeShortAvailable > 0) {
                    double closeShortValue = closeShortAvailable;
                    int amountMode = FuturesSettings.getAmount(FuturesTradeView.this.getContext());
                    if (amountMode == 1) {
                        closeShortValue = editArea.contractsToCoin(closeShortValue);
                    }
                    editArea.setPriceAndAmount(-1, closeShortValue);
                }
            }
        });
        findView(R.id.close_long_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Same as the short side, but for closable long contracts.
                if (closeLongAvailable > 0) {
                    double closeLongValue = closeLongAvailable;
                    int amountMode = FuturesSettings.getAmount(FuturesTradeView.this.getContext());
                    if (amountMode == 1) {
                        closeLongValue = editArea.contractsToCoin(closeLongValue);
                    }
                    editArea.setPriceAndAmount(-1, closeLongValue);
                }
            }
        });
        leverageTab = (OTab) findView(R.id.tab_leverage);
        leverageTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int selectedIndex) {
                // Leverage drives the available contracts and selects which holding is shown, so
                // both displays and the buttons are recomputed.
                if (selectedIndex == 0) {
                    leverRate = 10;
                } else {
                    leverRate = 20;
                }
                updateAvailableDisplay();
                updatePositionDisplay();
                refreshTradeButtons();
            }
        });
        leverageTab.setOnItemClickListener(new OTab.ItemClickInterceptor() {
            @Override
            public boolean intercept(final int index) {
                hideKeyboard();
                // Logged-out users and the default site cannot change leverage, so the click is
                // swallowed.
                if (SiteSettings.isDefaultSite(getContext()) ||
                        !LoginManager.isLoggedIn(getContext())) {
                    return true;
                }
                // Reselecting the current tab, or any change under fixed margin, passes through
                // without a server call.
                if (leverageTab.getSelectedIndex() == index ||
                        bondType != FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) {
                    return false;
                } else {
                    // In cross margin, changing leverage is a server request for the cached
                    // symbol. The tab index is set only in onComplete, after the server accepts
                    // the change.
                    FutureChangeLeverRateRequest.FutureChangeLeverRateReq req = new FutureChangeLeverRateRequest.FutureChangeLeverRateReq();
                    req.symbol = FuturesTickerHolder.getInstance().getCachedIndex();
                    if (index == 0) {
                        req.leverRate = 10.0;
                    } else {
                        req.leverRate = 20.0;
                    }
                    FutureChangeLeverRateRequest r = new FutureChangeLeverRateRequest();
                    r.setRequest(req);
                    r.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object result) {
                            leverageTab.setSelectedIndex(index);
                        }

                        @Override
                        public void onException(QueueItem item, Exception e) {
                            ExceptionHandler.handle(e, FuturesTradeView.this);
                            requestUserInfo();
                            requestHolding();
                            refreshTradeButtons();
                        }
                    });
                    sendRequest(r);
                    return true;
                }
            }
        });

        // Reads the remote config flag once, after the views are bound.
        getLtc20();
    }

    /**
     * Puts the last ticker price into the price field, converted to CNY when needed. Nothing
     * happens without a ticker or with a non-positive price.
     */
    private void fillPriceFromTicker() {
        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
        if (ticker != null && ticker.last > 0) {
            double lastPrice = ticker.last;
            if (FuturesSettings.getPrices(FuturesTradeView.this.getContext()) == 1) {
                double usdCnyRate = ExchangeRateSettings.getUsdCnyRate(FuturesTradeView.this.getContext());
                double price = lastPrice * usdCnyRate;
                // Rounds the converted price to the current precision by formatting and then
                // parsing it back. For example, 400.12 × 6.5 = 2600.78 becomes 2600.8 with one
                // HALF_UP decimal.
                lastPrice = Double.valueOf(priceFormat.format(price));
            }
            editArea.setPriceAndAmount(lastPrice, -1);
        }
    }

    @Override
    public final boolean handleBackPress() {
        // A visible keyboard consumes the back press. Only a hidden keyboard lets the parent
        // handle back.
        if (keyboard.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            return true;
        } else {
            return super.handleBackPress();
        }
    }

    /**
     * Builds one request for the current strategy and sends it with the UI blocked. A targetPrice
     * of -1 reads the price from the form, and any other value overrides it. Only the limit branch
     * reads targetPrice.
     */
    protected final void placeOrder(int orderCode, double targetPrice) {
        // fillRequest reads fields from the selected ticker, so nothing is sent without one.
        if(FuturesTickerHolder.getInstance().getSelectedTicker() == null) {
            return;
        }
        FutureNetHelper orderRequest = null;
        switch (strategyMenu.getStrategy()) {
            case StrategyMenu.StrategyType.LIMIT: {
                FutureTradeRequest.FutureTradeReq tr = new FutureTradeRequest.FutureTradeReq();
                if (targetPrice == -1) {
                    TextView bbo = editArea.priceButtons.get(R.id.bbo);
                    TextView bid1 = editArea.priceButtons.get(R.id.bid1);
                    TextView ask1 = editArea.priceButtons.get(R.id.ask1);
                    // The selected quick-price button decides the limit price. bbo sends
                    // matchPrice=1 and leaves price unset. bid1 and ask1 take the current book
                    // values. Otherwise the typed price is used.
                    if (bbo.isSelected()) {
                        tr.matchPrice = 1;
                    } else if (bid1.isSelected()) {
                        tr.price = editArea.callback.getValue(R.id.bid1);
                    } else if (ask1.isSelected()) {
                        tr.price = editArea.callback.getValue(R.id.ask1);
                    } else {
                        tr.price = editArea.getInputValue(R.id.price);
                    }
                } else {
                    tr.price = targetPrice;
                }
                double amount = editArea.getInputValue(R.id.amount);
                // In coin mode the typed amount is converted to contracts. In contract mode the
                // double is truncated to a whole number of contracts.
                if (FuturesSettings.getAmount(editArea.getContext()) == 1) {
                    tr.amount = editArea.coinToContracts(amount);
                } else {
                    tr.amount = (int) amount;
                }
                fillRequest(tr, orderCode);
                FutureTradeRequest limitRequest = new FutureTradeRequest();
                orderRequest = limitRequest;
                limitRequest.setRequest(tr);
                limitRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object result) {
                        onTradeSuccess();
                    }

                    @Override
                    public void onException(QueueItem item, Exception e) {
                        handleTradeError(orderCode, e);
                    }
                });
                break;
            }
            case StrategyMenu.StrategyType.TRIGGER: {
                TradePlanRequest.Req trRequest = new TradePlanRequest.Req();
                trRequest.triggerprice = editArea.getInputValue(R.id.trigger_price);
                trRequest.price = editArea.getInputValue(R.id.price);
                double amount = editArea.getInputValue(R.id.amount);
                if (FuturesSettings.getAmount(editArea.getContext()) == 1) {
                    trRequest.amount = editArea.coinToContracts(amount);
                } else {
                    trRequest.amount = (int) amount;
                }
                fillRequest(trRequest, orderCode);
                TradePlanRequest triggerRequest = new TradePlanRequest();
                orderRequest = triggerRequest;
                triggerRequest.setRequest(trRequest);
                triggerRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object result) {
                        onTradeSuccess();
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Trigger_Order_success",
                                "USD_Future_Trigger_Order_success");
                    }

                    @Override
                    public void onException(QueueItem item, Exception e) {
                        handleTradeError(orderCode, e);
                    }
                });
                break;
            }
            case StrategyMenu.StrategyType.TRAIL: {
                TradeTrackRequest.Req ttrRequest = new TradeTrackRequest.Req();
                // Callback rate is typed as a percentage and sent as a fraction. For example, 1.5
                // becomes 0.015.
                ttrRequest.range = editArea.getInputValue(R.id.callback_rate) / 100.0;
                ttrRequest.price = editArea.getInputValue(R.id.price);
                double amount = editArea.getInputValue(R.id.amount);
                if (FuturesSettings.getAmount(editArea.getContext()) == 1) {
                    ttrRequest.amount = editArea.coinToContracts(amount);
                } else {
                    ttrRequest.amount = (int) amount;
                }
                fillRequest(ttrRequest, orderCode);
                TradeTrackRequest trailRequest = new TradeTrackRequest();
                orderRequest = trailRequest;
                trailRequest.setRequest(ttrRequest);
                trailRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object result) {
                        onTradeSuccess();
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Trail_Order_success",
                                "USD_Future_Trail_Order_success");
                    }

                    @Override
                    public void onException(QueueItem item, Exception e) {
                        handleTradeError(orderCode, e);
                    }
                });
                break;
            }
            case StrategyMenu.StrategyType.ICEBERG: {
                TradeIceRequest.Req tiRequest = new TradeIceRequest.Req();
                // Price variance is typed as a percentage and sent as a fraction. The per-order
                // average is converted the same way as the total amount.
                tiRequest.depthRate = editArea.getInputValue(R.id.price_variance) / 100.0;
                tiRequest.continuousPrice = editArea.getInputValue(R.id.price_limit);
                double amount = editArea.getInputValue(R.id.amount);
                double avgAmount = editArea.getInputValue(R.id.avg_amount);
                if (FuturesSettings.getAmount(editArea.getContext()) == 1) {
                    tiRequest.amount = editArea.coinToContracts(amount);
                    tiRequest.singleAvg = editArea.coinToContracts(avgAmount);
                } else {
                    tiRequest.amount = (int) amount;
                    tiRequest.singleAvg = (int) avgAmount;
                }
                fillRequest(tiRequest, orderCode);
                TradeIceRequest iceRequest = new TradeIceRequest();
                orderRequest = iceRequest;
                iceRequest.setRequest(tiRequest);
                iceRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object result) {
                        onTradeSuccess();
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Iceberg_Order_success",
                                "USD_Future_Iceberg_Order_success");
                    }

                    @Override
                    public void onException(QueueItem item, Exception e) {
                        handleTradeError(orderCode, e);
                    }
                });
                break;
            }
            case StrategyMenu.StrategyType.TWAP: {
                TradeInitiativeRequest.Req tiniRequest = new TradeInitiativeRequest.Req();
                // Both ratios are typed as percentages and sent as fractions. The time interval is
                // truncated to an integer.
                tiniRequest.pricevarianceRadio = editArea.getInputValue(R.id.price_variance) / 100.0;
                tiniRequest.sweepratioRadio = editArea.getInputValue(R.id.sweep_ratio) / 100.0;
                tiniRequest.initiativePrice = editArea.getInputValue(R.id.price_limit);
                tiniRequest.initiativeTime = (int) editArea.getInputValue(R.id.time_interval);
                double amount = editArea.getInputValue(R.id.amount);
                double perOrderLimit = editArea.getInputValue(R.id.per_order_limit);
                if (FuturesSettings.getAmount(editArea.getContext()) == 1) {
                    tiniRequest.tradeValueIni = editArea.coinToContracts(amount);
                    tiniRequest.singleMax = editArea.coinToContracts(perOrderLimit);
                } else {
                    tiniRequest.tradeValueIni = (int) amount;
                    tiniRequest.singleMax = (int) perOrderLimit;
                }
                fillRequest(tiniRequest, orderCode);
                TradeInitiativeRequest twapRequest = new TradeInitiativeRequest();
                orderRequest = twapRequest;
                twapRequest.setRequest(tiniRequest);
                twapRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object result) {
                        onTradeSuccess();
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Future_TWAP_success",
                                "USD_Future_TWAP_success");
                    }

                    @Override
                    public void onException(QueueItem item, Exception e) {
                        handleTradeError(orderCode, e);
                    }
                });
                break;
            }
        }

        // orderRequest stays null only for a strategy value that no case handles. The buttons are
        // disabled while the request runs, and they come back through clearInputs or the error
        // path.
        if (orderRequest != null) {
            orderRequest.setRunInBackground(false);
            orderRequest.setBlockUI(true);
            sendRequest(orderRequest);

            openLongButton.setEnabled(false);
            openShortButton.setEnabled(false);
            closeLongButton.setEnabled(false);
            closeShortButton.setEnabled(false);
        }
    }

    /**
     * Adds the fields every order type shares: symbol, order code, the ticker's contract id and
     * the current leverRate. current_symbol is set only when prices are shown in CNY.
     */
    private void fillRequest(BaseFuturesTradeReq req, int orderCode) {
        FutureTickerRequest.Ticker t = FuturesTickerHolder.getInstance().getSelectedTicker();
        req.symbol = FuturesTickerHolder.getInstance().getCachedIndex();
        req.type = orderCode;
        req.contractId = t.contractId;
        req.leverRate = leverRate;
        if (FuturesSettings.getPrices(getContext()) == 1) {
            req.current_symbol = 1;
        }
    }

    @Override
    public final void refreshLoginState() {
        super.refreshLoginState();
        // Trading areas appear only for a logged-in user outside the default site. In that case
        // the price is prefilled and the area for the selected open/close tab is shown. Otherwise
        // the login prompt replaces both areas.
        if (LoginManager.isLoggedIn(getContext()) && !SiteSettings.isDefaultSite(getContext())) {
            fillPriceFromTicker();
            loginLayout.setVisibility(GONE);
            if (openCloseTab.getSelectedIndex() == 0) {
                openArea.setVisibility(View.VISIBLE);
                closeArea.setVisibility(View.GONE);
            } else {
                openArea.setVisibility(View.GONE);
                closeArea.setVisibility(View.VISIBLE);
            }
        } else {
            openArea.setVisibility(View.GONE);
            closeArea.setVisibility(View.GONE);
            loginLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * After an order succeeds, balances and positions are reloaded. The form is cleared, which
     * leaves the buttons disabled until new values are entered.
     */
    final void onTradeSuccess() {
        toast.showResource(R.string.futures_trade_success, 2000);
        requestUserInfo();
        requestHolding();
        clearInputs();
    }

    final void handleTradeError(final int orderCode, Exception e) {
        // An invalid price error carries a limit price from the server. The user is offered a
        // retry at that price, converted to CNY when needed. It is shown with three decimals for
        // symbol index 1 and two for others.
        if (e instanceof FutureNetHelper.InvalidPriceException) {
            double priceFlag = ((FutureNetHelper.InvalidPriceException) e).getPriceFlag();
            if (FuturesSettings.getPrices(getContext()) == 1) {
                double usdCnyRate = ExchangeRateSettings.getUsdCnyRate(getContext());
                priceFlag *= usdCnyRate;
            }
            final double p = priceFlag;
            String symbol = FuturesSettings.getPrices(getContext()) == 1 ?
                    "￥" : "$";
            String priceString;
            if (FuturesTickerHolder.getInstance().getCachedIndex() == 1) {
                priceString = symbol + NumberFormats.threeDecimalsFloor.format(priceFlag);
            } else {
                priceString = symbol + NumberFormats.twoDecimalsFloor.format(priceFlag);
            }
            DialogBuilder dialog = new DialogBuilder(getContext());
            dialog.setTitle(R.string.app_name);
            // Codes 1 to 3 get their own message. Any other code, including 4, uses the
            // close-short text.
            if (orderCode == 1) {
                dialog.setMessage(getResources().getString(R.string.invalid_price_dialog_open_long, priceString));
                toast.showResource(R.string.invalid_price_toast_open_long, 3000);
            } else if (orderCode == 2) {
                dialog.setMessage(getResources().getString(R.string.invalid_price_dialog_open_short, priceString));
                toast.showResource(R.string.invalid_price_toast_open_short, 3000);
            } else if (orderCode == 3) {
                dialog.setMessage(getResources().getString(R.string.invalid_price_dialog_close_long, priceString));
                toast.showResource(R.string.invalid_price_toast_close_long, 3000);
            } else {
                dialog.setMessage(getResources().getString(R.string.invalid_price_dialog_close_short, priceString));
                toast.showResource(R.string.invalid_price_toast_close_short, 3000);
            }
            dialog.setPositiveText(R.string.ok);
            dialog.setNegativeText(R.string.cancel);
            dialog.setListener(new DialogBuilder.DialogListener() {
                @Override
                public boolean onPositive(DialogBuilder dialog) {
                    // Retries with the server's price passed as targetPrice, so a limit order uses
                    // it instead of the form value.
                    placeOrder(orderCode, p);
                    return false;
                }

                @Override
                public boolean onNegative() {
                    refreshTradeButtons();
                    return false;
                }
            });
            dialog.show();
        } else {
            // Any other error is reported, and the buttons are re-evaluated because placeOrder had
            // disabled them.
            ExceptionHandler.handle(e, FuturesTradeView.this);
            refreshTradeButtons();
        }
    }

    @Override
    public final void refreshOnShow() {
        // Settings are checked first, because currencyMode and amountMode feed the gradient list,
        // the precision and the formats. Precision must be set before reloadData so the depth is
        // formatted with it.
        super.refreshOnShow();
        checkSettings();
        updateGradientSelection();
        checkSymbolChange();
        updatePrecision();
        // The flag is true when the view is not on screen, so a hidden view loads in background
        // mode.
        reloadData(!isShown());
    }

    /**
     * @param runInBackground whether is showing loading
     */
    private void reloadData(boolean runInBackground) {
        // Stops whatever earlier bindStopable calls bound to this view, such as the rescheduled
        // timers, before the new requests schedule them again.
        LifecycleHelper.stopStopables(this, false);
        requestUserInfo();
        requestHolding();
        requestIndex();
        requestDepth(runInBackground);
    }

    /**
     * Reapplies the symbol and amount style to the depth view. It rebuilds the edit form for the
     * current strategy, then re-evaluates the buttons.
     */
    private void refreshDepthSettings() {
        depthView.setStyleSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
        depthView.setStyleAmount(amountMode == 0 ? 1 : 0);
        editArea.setStrategy(strategyMenu.getStrategy());
        refreshTradeButtons();
    }

    /**
     * Refreshes depth settings only when the cached symbol index differs from the last one seen.
     */
    private void checkSymbolChange() {
        int curSymbol = FuturesTickerHolder.getInstance().getCachedIndex();
        if (lastSymbol != curSymbol) {
            refreshDepthSettings();
            lastSymbol = curSymbol;
        }
    }

    /**
     * Compares the stored modes with FuturesSettings. Views are rebuilt only for the mode that
     * changed. A currency change also resets the price display, the depth price style and the
     * gradients.
     */
    final void checkSettings() {
        if (currencyMode != FuturesSettings.getPrices(getContext())) {
            currencyMode = FuturesSettings.getPrices(getContext());
            updatePriceDisplay();
            depthView.setStylePrice(currencyMode == 0 ? 0 : 1);
            editArea.setStrategy(strategyMenu.getStrategy());
            refreshTradeButtons();
            updateGradientSelection();
        }
        if (amountMode != FuturesSettings.getAmount(getContext())) {
            amountMode = FuturesSettings.getAmount(getContext());
            refreshDepthSettings();
        }
    }

    /**
     * Precision depends on symbol index and currency. Index 0 uses 2 price decimals rounding DOWN
     * in USD, or 1 with HALF_UP in CNY, plus 4 volume and 2 amount decimals. Other indexes use 3
     * DOWN or 2 HALF_UP, 2 volume and 3 amount decimals. Minimum equals maximum, so trailing zeros
     * are kept.
     */
    private void updatePrecision() {
        RoundingMode roundingMode;
        int maxAmountFractionDigits;
        int maxVolumeFractionDigits = 2;
        if (FuturesTickerHolder.getInstance().getCachedIndex() == 0) {
            if (currencyMode == 0) {
                priceFractionDigits = 2;
                roundingMode = RoundingMode.DOWN;
            } else {
                priceFractionDigits = 1;
                roundingMode = RoundingMode.HALF_UP;
            }
            maxVolumeFractionDigits = 4;
            maxAmountFractionDigits = 2;
        } else {
            if (currencyMode == 0) {
                priceFractionDigits = 3;
                roundingMode = RoundingMode.DOWN;
            } else {
                priceFractionDigits = 2;
                roundingMode = RoundingMode.HALF_UP;
            }
            maxAmountFractionDigits = 3;
        }
        priceFormat.setMaximumFractionDigits(priceFractionDigits);
        priceFormat.setMinimumFractionDigits(priceFractionDigits);
        priceFormat.setRoundingMode(roundingMode);
        amountFormat.setMaximumFractionDigits(maxAmountFractionDigits);
        amountFormat.setMinimumFractionDigits(maxAmountFractionDigits);
        amountFormat.setRoundingMode(roundingMode);
        volumeFormat.setMaximumFractionDigits(maxVolumeFractionDigits);
        volumeFormat.setMinimumFractionDigits(maxVolumeFractionDigits);
        editArea.setPriceFractionDigits(priceFractionDigits);
    }

    @Override
    public final void refresh() {
        // The socket is dropped and nulled, so the next successful depth load subscribes again
        // with the new settings. Cached snapshots are cleared because they may belong to another
        // contract.
        if (depthSocketRequest != null) {
            SocketManager.getInstance().unsubscribe(depthSocketRequest);
            depthSocketRequest = null;
        }
        toast.cancel();
        updateGradientSelection();
        checkSymbolChange();
        updatePrecision();
        updatePriceDisplay();
        depthSnapshotCache.clear();
        reloadData(false);
    }

    /**
     * Loads the gradient list for the symbol and unit, then restores the saved choice for the
     * symbol, contract type and unit. A missing slot or a malformed list gives an empty selection.
     * With no ticker, contract type 1 is assumed.
     */
    private void updateGradientSelection() {
        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
        int contractType = ticker == null ? 1 : ticker.contractType;
        int symbol = FuturesTickerHolder.getInstance().getCachedIndex();
        int unit = currencyMode;
        gradientGroup.setGradients(DepthSettingsUtils.getDepthGradientArray(false, symbol, unit));
        DepthGradientRadioGroup group = gradientGroup;
        OKApplication application = OKApplication.getInstance();
        int gradientIndex = DepthSettingsUtils.getCombinedFlags(symbol, contractType, unit);
        String selectedGradient;
        if (gradientIndex < 0) {
            selectedGradient = "";
        } else {
            String[] gradients = AppUtils.getStringPref(application, "futures_gradient",
                    GlobalSettings.getAccountKey(application), "").split(",", -1);
            selectedGradient = gradients.length != 12 ? "" : gradients[gradientIndex];
        }
        group.setSelectedGradient(selectedGradient);
    }

    /**
     * Shows the BTC or LTC future index for the cached symbol. It is converted to CNY in currency
     * mode 1 and formatted with amountFormat. The timer is rescheduled on both outcomes.
     */
    protected final void requestIndex() {
        FutureIndexRequest.FutureIndexReq req = new FutureIndexRequest.FutureIndexReq();
        FutureIndexRequest r = new FutureIndexRequest();
        r.setRequest(req);
        r.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                FutureIndexRequest.FutureIndexRes res = (FutureIndexRequest.FutureIndexRes) result;
                double index = 0;
                if (FuturesTickerHolder.getInstance().getCachedIndex() == 0) {
                    index = res.btcFutureIndex;
                } else {
                    index = res.ltcFutureIndex;
                }
                if (currencyMode == 1) {
                    index *= ExchangeRateSettings.getUsdCnyRate(FuturesTradeView.this.getContext());
                }
                depthIndexView.setText(amountFormat.format(index));
                LifecycleHelper.bindStopable(FuturesTradeView.this, indexTimer.schedule());
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                ExceptionHandler.handle(e, FuturesTradeView.this);
                LifecycleHelper.bindStopable(FuturesTradeView.this, indexTimer.schedule());
            }
        });
        sendRequest(r);
    }

    public final void hideKeyboard() {
        if (keyboard.getVisibility() == View.VISIBLE) {
            if (hideAnimation == null) {
                // Slides the keyboard out by its own width to the right over 200 ms. The animation
                // is built once and reused.
                hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
                hideAnimation.setDuration(200);
            }
            keyboard.startAnimation(hideAnimation);
            keyboard.setVisibility(View.GONE);
        }
        // Runs even when the keyboard is already hidden, so the edit selection is always cleared.
        editArea.clearSelection();
    }

    /**
     * Subscribes to pushed depth for the selected contract, with the same symbol, merge, currency
     * and formats as the REST depth. It does nothing when socket connections are not allowed or no
     * ticker is selected.
     */
    protected final void subscribeDepthSocket() {
        if (SocketManager.isConnectionAllowed(getContext())) {
            FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
            if (ticker != null) {
                if (depthSocketRequest != null) {
                    depthSocketRequest = null;
                }
                depthSocketRequest = new SocketFutureDepthRequest();
                depthSocketRequest.setSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
                depthSocketRequest.setDecimalFormat(priceFormat, volumeFormat);
                depthSocketRequest.setContractType(ticker.contractType);
                // Any gradient other than the first asks for merged depth, matching req.merge in
                // requestDepth.
                if (gradientGroup.getSelectedIndex() > 0) {
                    depthSocketRequest.setDepthType(2);
                }
                if (currencyMode == 1) {
                    depthSocketRequest.setCurrentSymbol(FutureDepthV1Request.FutureDepthV1Req.CNY);
                }
                depthSocketRequest.setListener(new SocketFutureDepthRequest.DepthListener() {
                    @Override
                    public void onPollBegin() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LifecycleHelper.bindStopable(FuturesTradeView.this, depthTimer.schedule());
                            }
                        });
                    }

                    @Override
                    public void onPollEnd() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                depthTimer.stop();
                            }
                        });
                    }

                    @Override
                    public void onDepthData(final FuturesDepthView.DepthData depth) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A push with both sides non-empty is cached and drawn. A push
                                // with an empty side clears every socket subscription instead.
                                if (depth.asks.size() != 0 && depth.bids.size() != 0) {
                                    depthSnapshotCache.put(FuturesTickerHolder.getInstance().getSelectedTicker().contractId, depth);
                                    depthView.setDepth(depth);
                                } else {
                                    SocketManager.getInstance().clearSubscriptions();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFourKLineData(SocketFutureDepthRequest.DataBean dataBean) {

                    }
                });
                SocketManager.getInstance().subscribe(depthSocketRequest, 2);
            }
        }
    }

    /**
     * Fetches the order book for the selected contract, draws it, then schedules the next poll and
     * starts the socket. blockUi is passed straight to setRunInBackground. The timer calls this
     * with true.
     */
    protected final void requestDepth(boolean blockUi) {
        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
        if (ticker != null) {
            updatePriceDisplay();
            FutureDepthV1Request.FutureDepthV1Req req = new FutureDepthV1Request.FutureDepthV1Req();
            req.setSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
            req.setContractType(ticker.contractType);
            if (gradientGroup.getSelectedIndex() > 0) {
                req.merge = FutureDepthV1Request.FutureDepthV1Req.MERGE_ON;
            }
            if (currencyMode == 1) {
                req.current_symbol = FutureDepthV1Request.FutureDepthV1Req.CNY;
            }
            // Asks for only as many levels as the depth view can show. Without a positive size the
            // request default applies.
            int maxDepthSize = depthView.getMaxDepthSize();
            if (maxDepthSize > 0) {
                req.size = maxDepthSize;
            }
            FutureDepthV1Request r = new FutureDepthV1Request();
            r.setRequest(req);
            r.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object data) {
                    FutureDepthV1Request.FutureDepthV1Res res = (FutureDepthV1Request.FutureDepthV1Res) data;
                    FuturesDepthView.DepthData depthData = new FuturesDepthView.DepthData();
                    depthData.asks = new ArrayList<>();
                    // Each row holds price, contract volume and coin amount. Price and coin amount
                    // are split at the decimal point for separate drawing, and the fraction keeps
                    // the dot. For example, "401.50" becomes "401" and ".50".
                    int depthLevel = res.sellDepthList.size();
                    for (int i = 0; i < depthLevel; i++) {
                        ArrayList<Double> depthDatum = res.sellDepthList.get(i);
                        FuturesDepthView.DepthData.DepthEntry entry = new FuturesDepthView.DepthData.DepthEntry();
                        entry.price = depthDatum.get(0);
                        String priceString = priceFormat.format(entry.price);
                        int dot = priceString.indexOf('.');
                        if (dot == -1) {
                            entry.priceIntText = priceString;
                            entry.priceFracText = "";
                        } else {
                            entry.priceIntText = priceString.substring(0, dot);
                            entry.priceFracText = priceString.substring(dot);
                        }

                        entry.volume = depthDatum.get(1);
                        // Contract volume is shown as a truncated whole number with no fraction
                        // part.
                        entry.contractAmountIntText = (int) entry.volume + "";
                        entry.contractAmountFracText = "";

                        entry.amount = depthDatum.get(2);
                        String amountString = volumeFormat.format(entry.amount);
                        int dot2 = amountString.indexOf('.');
                        if (dot2 == -1) {
                            entry.coinAmountIntText = amountString;
                            entry.coinAmountFracText = "";
                        } else {
                            entry.coinAmountIntText = amountString.substring(0, dot2);
                            entry.coinAmountFracText = amountString.substring(dot2);
                        }

                        depthData.asks.add(entry);
                    }

                    depthData.bids = new ArrayList<>();
                    int depthLevel2 = res.buyDepthList.size();
                    for (int i = 0; i < depthLevel2; i++) {
                        ArrayList<Double> depthDatum = res.buyDepthList.get(i);
                        FuturesDepthView.DepthData.DepthEntry entry = new FuturesDepthView.DepthData.DepthEntry();
                        entry.price = depthDatum.get(0);
                        String priceString = priceFormat.format(entry.price);
                        int dot = priceString.indexOf('.');
                        if (dot == -1) {
                            entry.priceIntText = priceString;
                            entry.priceFracText = "";
                        } else {
                            entry.priceIntText = priceString.substring(0, dot);
                            entry.priceFracText = priceString.substring(dot);
                        }

                        entry.volume = depthDatum.get(1);
                        entry.contractAmountIntText = (int) entry.volume + "";
                        entry.contractAmountFracText = "";

                        entry.amount = depthDatum.get(2);
                        String amountString = volumeFormat.format(entry.amount);
                        int dot2 = amountString.indexOf('.');
                        if (dot2 == -1) {
                            entry.coinAmountIntText = amountString;
                            entry.coinAmountFracText = "";
                        } else {
                            entry.coinAmountIntText = amountString.substring(0, dot2);
                            entry.coinAmountFracText = amountString.substring(dot2);
                        }

                        depthData.bids.add(entry);
                    }

                    // The snapshot is cached under the contract id of the ticker selected now,
                    // when the response arrives.
                    Long idKey = FuturesTickerHolder.getInstance().getSelectedTicker().contractId;
                    depthSnapshotCache.put(idKey, depthData);
                    depthView.setDepth(depthData);

                    // The next poll is scheduled before the socket is subscribed, so the REST
                    // refresh continues either way.
                    LifecycleHelper.bindStopable(FuturesTradeView.this, depthTimer.schedule());
                    subscribeDepthSocket();
                }

                @Override
                public void onException(QueueItem item, Exception e) {
                    ExceptionHandler.handle(e, FuturesTradeView.this);
                    // A failed load still schedules the next attempt.
                    LifecycleHelper.bindStopable(FuturesTradeView.this, depthTimer.schedule());
                }
            });
            r.setRunInBackground(blockUi);
            sendRequest(r);
        }
    }

    /**
     * Shows the last ticker price on the depth view, split into integer and fraction text, then
     * redraws. Nothing happens without a ticker.
     */
    protected final void updatePriceDisplay() {
        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
        if (ticker != null) {
            double price = ticker.last;
            if (currencyMode == 1) {
                price *= ExchangeRateSettings.getUsdCnyRate(getContext());
            }
            FuturesDepthView depthView = this.depthView;
            String priceString = priceFormat.format(price);
            int dot = priceString.indexOf('.');
            if (dot < 0) {
                depthView.priceText = priceString;
                depthView.priceSuffix = "";
            } else {
                depthView.priceText = priceString.substring(0, dot);
                depthView.priceSuffix = priceString.substring(dot);
            }
            depthView.invalidate();
        }
    }

    /**
     * Loads margin data for a logged-in user outside the default site. It sets bondType,
     * leverRate, the strategy agreement flag and availableOpen, then refreshes the available
     * display.
     */
    protected final void requestUserInfo() {
        if (LoginManager.isLoggedIn(getContext()) && !SiteSettings.isDefaultSite(getContext())) {
            FutureUserInfoRequest r = null;
            FutureUserInfoRequest.FutureUserInfoReq req = new FutureUserInfoRequest.FutureUserInfoReq();
            r = new FutureUserInfoRequest();
            r.setRequest(req);
            r.addListener(new AbstractNetTask() {

                @Override
                public void onComplete(NetTask task, Object result) {
                    FutureUserInfoRequest.FutureUserInfoRes res = (FutureUserInfoRequest.FutureUserInfoRes) result;
                    // Settings are checked first, so currencyMode and amountMode are current
                    // before anything is displayed.
                    checkSettings();
                    boolean agreed = StrategyMenu.matchesFlagMask(res.info.settingflag);
                    strategyMenu.setAgreeStrategy(agreed);
                    bondType = res.info.bondType;
                    double available = 0;
                    // In cross margin, the available amount and leverage are account-wide per
                    // symbol. The tab follows a leverage of 10 or 20, and any other value leaves
                    // the tab as it was.
                    if (bondType == FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) {
                        if (FuturesTickerHolder.getInstance().getCachedIndex() == 0) {
                            available = res.info.availableOpenBtc;
                            leverRate = res.info.btc_leverRate;
                        } else {
                            available = res.info.availableOpenLtc;
                            leverRate = res.info.ltc_leverRate;
                        }
                        if (leverRate == 10) {
                            leverageTab.setChildEnabled(true, 0);
                            leverageTab.setChildEnabled(true, 1);
                            leverageTab.setSelectedIndex(0);
                        } else if (leverRate == 20) {
                            leverageTab.setChildEnabled(true, 0);
                            leverageTab.setChildEnabled(true, 1);
                            leverageTab.setSelectedIndex(1);
                        }

                        updateLeverageTabs();
                    } else {
                        // In fixed margin, the available amount comes from the entry whose
                        // contract id matches the ticker. The account-wide value is used when no
                        // entry matches, and with no ticker it stays 0.
                        FutureTickerRequest.Ticker tiker = FuturesTickerHolder.getInstance().getSelectedTicker();
                        if (tiker != null) {
                            boolean found = false;
                            List<FutureUserInfoRequest.AccountContractInfo> contractInfos;
                            if (FuturesTickerHolder.getInstance().getCachedIndex() == 0) {
                                contractInfos = res.info.btc.contracts;
                            } else {
                                contractInfos = res.info.ltc.contracts;
                            }
                            for (FutureUserInfoRequest.AccountContractInfo info : contractInfos) {
                                if (info.contractid == tiker.contractId) {
                                    available = info.available;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                if (FuturesTickerHolder.getInstance().getCachedIndex() == 0) {
                                    available = res.info.availableOpenBtc;
                                } else {
                                    available = res.info.availableOpenLtc;
                                }
                            }
                        }
                        leverageTab.setChildEnabled(true, 0);
                        leverageTab.setChildEnabled(true, 1);
                        updateLeverageTabs();
                    }
                    // A negative available amount is shown and used as 0, so maxContracts cannot
                    // go negative.
                    if (available < 0) {
                        available = 0;
                    }

                    availableOpen = available;
                    availableValueView.setText(floorFormat.format(availableOpen) + " "
                            + (FuturesTickerHolder.getInstance().getCachedIndex() ==
                            0 ? "BTC" : "LTC"));
                    updateAvailableDisplay();
                }

                @Override
                public void onException(QueueItem item, Exception e) {
                    // A missing futures account on the alternate site, for a user not yet marked
                    // as futures, shows an agreement dialog. The dialog is created only once and
                    // then kept, so later failures do not show it again until release clears it.
                    // Other errors are just reported.
                    if (e instanceof FutureNetHelper.NoFutureUserException) {
                        UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(
                                getContext());
                        if (SiteSettings.isAltSite(FuturesTradeView.this.getContext()) && !userInfo.isFuture) {
                            if (agreementDialog == null) {
                                agreementDialog = new DialogBuilder(getContext());
                                agreementDialog.setPositiveText(R.string.start_deal);
                                agreementDialog.setNegativeText(R.string.cancel);
                                View strategyTitle = View.inflate(getContext(), R.layout.dialog_futures_title, null);
                                TextView userDeal = (TextView) strategyTitle.findViewById(R.id.tv_user_deal);
                                userDeal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AgreementActivity.start(getContext(), 1);
                                        agreementDialog.dismiss();
                                    }
                                });
                                agreementDialog.setContentView(strategyTitle);
                                agreementDialog.setListener(new DialogBuilder.DialogListener() {
                                    @Override
                                    public boolean onPositive(DialogBuilder dialog) {
                                        ConfirmFutureRequest conetractReq = new ConfirmFutureRequest();
                                        conetractReq.setRequest(new ConfirmFutureRequest.ConfirmFutureReq());
                                        conetractReq.addListener(new AbstractNetTask() {
                                            @Override
                                            public void onComplete(NetTask task, Object data) {
                                                ConfirmFutureRequest.ConfirmFutureRes res =
                                                        (ConfirmFutureRequest.ConfirmFutureRes) data;
                                                UserInfoManager.UserInfo userInfo =
                                                        UserInfoManager.getUserInfo(getContext());
                                                // Result codes 0 and 1 both mark the user as a
                                                // futures user. Any other code leaves the flag as it
                                                // was, and the dialog is dismissed either way.
                                                if (res.resultCode == 0) {
                                                    userInfo.isFuture = true;
                                                } else if (res.resultCode == 1) {
                                                    userInfo.isFuture = true;
                                                }
                                                UserInfoManager.setUserInfo(getContext(), userInfo);
                                                agreementDialog.dismiss();
                                            }

                                            @Override
                                            public void onException(QueueItem item, Exception e) {
                                                ExceptionHandler.handle(e, FuturesTradeView.this, 2000);
                                                agreementDialog.dismiss();
                                            }
                                        });
                                        conetractReq.setRunInBackground(false);
                                        conetractReq.setBlockUI(true);
                                        sendRequest(conetractReq);
                                        return true;
                                    }

                                    @Override
                                    public boolean onNegative() {
                                        return false;
                                    }
                                });
                                agreementDialog.show();
                            }
                            // The strategy agreement is reset, so non-limit strategies need
                            // consent.
                            strategyMenu.setAgreeStrategy(false);
                        }
                    } else {
                        ExceptionHandler.handle(e, FuturesTradeView.this);
                    }
                }
            });
            sendRequest(r);
        }

    }

    /**
     * Reloads positions for a logged-in user outside the default site. The map is cleared before
     * the request, so a failure leaves no stale positions and the close buttons disabled.
     */
    protected final void requestHolding() {
        if (LoginManager.isLoggedIn(getContext()) && !SiteSettings.isDefaultSite(getContext())) {
            holdingsByLeverage.clear();
            FutureHoldingRequest.FutureHoldingReq req = new FutureHoldingRequest.FutureHoldingReq();
            FutureHoldingRequest r = new FutureHoldingRequest();
            r.setRequest(req);
            r.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object result) {
                    FutureHoldingRequest.FutureHoldingRes res = (FutureHoldingRequest.FutureHoldingRes) result;
                    FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
                    if (ticker != null) {
                        // Keeps only holdings for the cached symbol and the selected contract. A
                        // 10x holding goes to key 0 and a 20x holding to key 1. Other leverage
                        // values are skipped, and a later duplicate overwrites an earlier one.
                        for (FutureHoldingRequest.Holding holding : res.holding) {
                            if (holding.symbol == FuturesTickerHolder.getInstance().getCachedIndex()) {
                                if (holding.contractId == ticker.contractId) {
                                    if (holding.lever_rate == 10) {
                                        holdingsByLeverage.put(0, holding);
                                    } else if (holding.lever_rate == 20) {
                                        holdingsByLeverage.put(1, holding);
                                    }
                                }
                            }
                        }
                    }
                    updatePositionDisplay();
                    refreshTradeButtons();
                }

                @Override
                public void onException(QueueItem item, Exception e) {
                    // Displays and buttons are refreshed even on failure. Errors about a missing
                    // futures account are not reported.
                    updatePositionDisplay();
                    refreshTradeButtons();
                    if (!(e instanceof FutureNetHelper.NoFutureUserException)) {
                        ExceptionHandler.handle(e, FuturesTradeView.this);
                    }
                }
            });
            sendRequest(r);
        }
    }

    /**
     * Every input in the current form must be above zero to enable opening. Closing also needs
     * closable contracts on that side.
     */
    protected final void refreshTradeButtons() {
        boolean inputValueOk = true;
        // every input must hold a positive value
        for (int i = 0; i < editArea.items.size(); i++) {
            if (editArea.getInputValue(editArea.items.keyAt(i)) <= 0) {
                inputValueOk = false;
                break;
            }
        }
        openLongButton.setEnabled(inputValueOk);
        openShortButton.setEnabled(inputValueOk);
        closeLongButton.setEnabled(inputValueOk && closeLongAvailable > 0);
        closeShortButton.setEnabled(inputValueOk && closeShortAvailable > 0);
    }

    protected final void updateAvailableDisplay() {
        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
        double price;
        double unit;
        // maxContracts = price × available × leverage ÷ contract unit, truncated. For example, 400
        // × 0.5 × 10 ÷ 100 = 20. Without a ticker the previous value stays.
        if (ticker != null) {
            price = ticker.last;
            unit = ticker.unitAmount;
            maxContracts = (int) (price * availableOpen * leverRate / unit);
        }

        StringBuilder sb = new StringBuilder();
        // In contract mode the display shows maxContracts. In coin mode it shows available ×
        // leverage, floored to four decimals.
        if (amountMode == 0) {
            sb.append(maxContracts);
            sb.append(contractUnitLabel);
        } else {
            sb.append(floorFormat.format(availableOpen * leverRate));
            sb.append(" ");
            sb.append(FuturesTickerHolder.getInstance().getCachedIndex() == 0 ? btcLabel : ltcLabel);
        }
        availableContractView.setText(sb.toString());
    }

    protected final void updatePositionDisplay() {
        // Shows the holding for the selected leverage tab. With none, both closable counts become
        // 0.
        FutureHoldingRequest.Holding holding = holdingsByLeverage.get(leverageTab.getSelectedIndex());
        int buyAmount = 0;
        int sellAmount = 0;
        if (holding == null) {
            closeLongAvailable = 0;
            closeShortAvailable = 0;
        } else {
            buyAmount = (int) holding.buy_amount;
            sellAmount = (int) holding.sell_amount;
            closeLongAvailable = (int) holding.buy_available_amount;
            closeShortAvailable = (int) holding.sell_available_amount;
        }

        if (amountMode == 0) {
            closeLongPositionsView.setText(buyAmount + contractUnitLabel);
            closeShortPositionsView.setText(sellAmount + contractUnitLabel);
            closeLongAvailableView.setText(closeLongAvailable + contractUnitLabel);
            closeShortAvailableView.setText(closeShortAvailable + contractUnitLabel);
        } else {
            // Coin mode converts contracts to coin with unit ÷ last price, rounding UP. For
            // example, unit 100, last 400 and 6 contracts give 6 × 0.25 = 1.5. Without a ticker
            // the factor is 0, so everything shows 0.
            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
            format.setRoundingMode(RoundingMode.UP);
            String unit = "";
            if (FuturesTickerHolder.getInstance().getCachedIndex() == 0) {
                format.setMaximumFractionDigits(2);
                unit = " " + btcLabel;
            } else {
                format.setMaximumFractionDigits(1);
                unit = " " + ltcLabel;
            }
            double conversion = 0;
            FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
            if (ticker != null) {
                conversion = ticker.unitAmount / ticker.last;
            }
            closeLongPositionsView.setText(format.format(buyAmount * conversion) + unit);
            closeShortPositionsView.setText(format.format(sellAmount * conversion) + unit);
            closeLongAvailableView.setText(format.format(closeLongAvailable * conversion) + unit);
            closeShortAvailableView.setText(format.format(closeShortAvailable * conversion) + unit);
        }
        int gray = getResources().getColor(R.color.futures_grey);
        int green = getResources().getColor(R.color.trading_green);
        int red = getResources().getColor(R.color.trading_red);
        // Labels are colored only when that side has closable contracts: red for long and green
        // for short. They are grey otherwise.
        if (closeLongAvailable > 0) {
            closeLongPositionsLabel.setTextColor(red);
            closeLongAvailableLabel.setTextColor(red);
        } else {
            closeLongPositionsLabel.setTextColor(gray);
            closeLongAvailableLabel.setTextColor(gray);
        }
        if (closeShortAvailable > 0) {
            closeShortPositionsLabel.setTextColor(green);
            closeShortAvailableLabel.setTextColor(green);
        } else {
            closeShortPositionsLabel.setTextColor(gray);
            closeShortAvailableLabel.setTextColor(gray);
        }
    }

    @Override
    public final void release() {
        // Dialogs are dismissed and the socket is unsubscribed, so nothing outlives the view.
        // Fields are nulled so they are rebuilt on next use.
        super.release();

        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }

        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }

        hideKeyboard();

        SocketManager.getInstance().unsubscribe(depthSocketRequest);
        depthSocketRequest = null;
    }

    protected final void showKeyboard() {
        if (keyboard.getVisibility() != View.VISIBLE) {
            if (showAnimation == null) {
                // Slides the keyboard in from the right over 200 ms. The animation is built once
                // and reused.
                showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
                showAnimation.setDuration(200);
            }

            keyboard.startAnimation(showAnimation);
            keyboard.setVisibility(View.VISIBLE);
        }
    }

    protected final void submitOrder(final int orderCode) {
        hideKeyboard();

        // Leverage error
        boolean error = false;
        // With the LTC 20x flag off, opening at 20x on symbol index 1 in cross margin is refused
        // with a dialog. Fixed margin is handled by updateLeverageTabs instead.
        if (!ltc20Enabled) {
            if (FuturesTickerHolder.getInstance().getCachedIndex() == 1) {
                if (bondType == FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) {
                    if (openCloseTab.getSelectedIndex() == 0) {
                        if (leverRate == 20) {
                            DialogBuilder dialog = new DialogBuilder(getContext());
                            dialog.setTitle(R.string.app_name);
                            dialog.setMessage(R.string.futures_leverage_error_msg);
                            dialog.setPositiveText(R.string.ok);
                            dialog.show();
                            error = true;
                        }
                    }
                }
            }
        }
        if (error) return;

        // A confirm setting of 0 sends at once. Any other value first shows a summary built from
        // the form.
        if (FuturesSettings.getConfirm(getContext()) == 0) {
            placeOrder(orderCode, -1);
        } else {
            TradingConfirmDialog dialog = new TradingConfirmDialog(getContext());
            switch (orderCode) {
                case 1: // open long
                    dialog.setTitle(R.string.futures_open_long);
                    break;
                case 2: // open short
                    dialog.setTitle(R.string.futures_open_short);
                    break;
                case 3: // close long
                    dialog.setTitle(R.string.futures_close_long);
                    break;
                case 4: // close short
                    dialog.setTitle(R.string.futures_close_short);
                    break;
            }
            List<String> labels = new ArrayList<>();
            List<String> values = new ArrayList<>();
            List<String> units = new ArrayList<>();
            // Each form row adds its "prefix" label. It adds the bbo tip with an empty unit when
            // that tip is visible, and otherwise the "edit" text and its "suffix" unit.
            for (int i = 0; i < editArea.getChildCount(); i++) {
                View view = editArea.getChildAt(i);
                TextView tv = (TextView) view.findViewWithTag("prefix");
                if (tv != null) {
                    labels.add(tv.getText().toString());
                }
                TextView bboTips = (TextView) view.findViewById(R.id.bbo_tips);
                if (bboTips != null && bboTips.getVisibility() == View.VISIBLE) {
                    values.add(bboTips.getText().toString());
                    units.add("");
                } else {
                    tv = (TextView) view.findViewWithTag("edit");
                    if (tv != null) {
                        values.add(tv.getText().toString());
                    }
                    tv = (TextView) view.findViewWithTag("suffix");
                    if (tv != null) {
                        units.add(tv.getText().toString());
                    }
                }
            }
            dialog.labels = labels;
            dialog.values = values;
            dialog.units = units;
            dialog.setListener(new TradingConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    placeOrder(orderCode, -1);
                }
            });
            dialog.show();
        }
    }

    protected final void clearInputs() {
        hideKeyboard();
        // Each selected quick-price button is clicked so that its own click handling undoes the
        // choice. Then every field is emptied and the buttons are re-evaluated, which disables
        // them.
        for (int id : editArea.priceButtonIds) {
            TextView button = editArea.priceButtons.get(id);
            if (button != null && button.isSelected()) {
                button.performClick();
            }
        }
        for (int i = 0; i < editArea.items.size(); i++) {
            editArea.items.get(editArea.items.keyAt(i)).editText.setText("");
        }
        refreshTradeButtons();
    }

    protected void getLtc20() {
        // Only the value "off", in any case, disables the flag. A missing value leaves it enabled.
        if ("off".equalsIgnoreCase(OnlineConfigAgent.getInstance().getConfigParams(getContext(), ltc20ConfigKey))) {
            ltc20Enabled = false;
        } else {
            ltc20Enabled = true;
        }
    }

    /**
     * With the LTC 20x flag off, for symbol index 1 in fixed margin, the 20x tab is disabled while
     * opening and enabled again while closing. Other cases leave the tabs unchanged.
     */
    protected final void updateLeverageTabs() {
        if (!ltc20Enabled) {
            if (FuturesTickerHolder.getInstance().getCachedIndex() == 1) {
                if (bondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {
                    if (openCloseTab.getSelectedIndex() == 0) {
                        leverageTab.setChildEnabled(true, 0);
                        leverageTab.setChildEnabled(false, 1);
                    } else {
                        leverageTab.setChildEnabled(true, 0);
                        leverageTab.setChildEnabled(true, 1);
                    }
                }
            }
        }
    }
}
