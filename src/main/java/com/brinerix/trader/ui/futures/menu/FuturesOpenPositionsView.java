/*
 * Shows the user's open futures positions for one symbol as a pull-to-refresh list, and lets each
 * row close its position or add margin. Every load is a chain. The ticker reply fills the shared
 * contract-id ticker map, then the holdings reply is split into one row per side with a non-zero
 * amount. When the holdings reply reports fixed margin, an account-info request runs before the
 * list is filled. Rows read the outer view's symbol, bondType, userInfo, tickers and formats when
 * they bind, so those must be set before the adapter receives items.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.o.android.LifecycleHelper;
import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureAddFixedBondRequest;
import com.brinerix.trader.request.FutureAddFixedBondRequest.FutureAddFixedBondReq;
import com.brinerix.trader.request.FutureDealAllRequest;
import com.brinerix.trader.request.FutureDealAllRequest.FutureDealAllReq;
import com.brinerix.trader.request.FutureHoldingRequest;
import com.brinerix.trader.request.FutureHoldingRequest.FutureHoldingReq;
import com.brinerix.trader.request.FutureHoldingRequest.FutureHoldingRes;
import com.brinerix.trader.request.FutureHoldingRequest.Holding;
import com.brinerix.trader.request.FutureNetHelper.InvalidPriceException;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.FutureTickerRequest.FutureTickerReq;
import com.brinerix.trader.request.FutureTickerRequest.FutureTickerRes;
import com.brinerix.trader.request.FutureTickerRequest.Ticker;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.request.FutureUserInfoRequest.FutureUserInfoReq;
import com.brinerix.trader.request.FutureUserInfoRequest.FutureUserInfoRes;
import com.brinerix.trader.request.futures.FutureTradeRequest;
import com.brinerix.trader.request.futures.FutureTradeRequest.FutureTradeReq;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FuturesOpenPositionsView extends MultiStateView {
    /**
     * Chooses the coin for the whole view: 0 picks the BTC sign and two-digit amount format in
     * rows, any other value the LTC ones. It is sent with ticker, close-all and trade requests and
     * filters holdings.
     */
    protected int symbol = 0;
    protected OPullRefreshList listView;
    protected PositionAdapter adapter;
    /**
     * Rows from the latest holdings reply that produced any rows; loadUserInfo hands this list to
     * the adapter, so it must be assigned before that request is sent.
     */
    protected List<PositionItem> positions;
    /**
     * Account info from the latest fixed-margin load. It is null until that reply arrives and is
     * cleared each time a fixed-margin holdings reply starts a new info request; add-margin stays
     * hidden and its click does nothing while it is null.
     */
    protected FutureUserInfoRequest.Info userInfo;
    /**
     * Starts as cross margin and is replaced by the holdings reply only when that reply yields
     * rows, then by the account info for fixed margin. Rows show the fixed-margin area for any
     * value other than cross margin.
     */
    protected int bondType = FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN;
    /**
     * Latest ticker per contract id. Entries are added or replaced on each ticker reply and never
     * removed here, so a contract missing from a later reply keeps its earlier ticker.
     */
    protected LongSparseArray<Ticker> tickers = new LongSparseArray<Ticker>();
    protected String btcSymbol;
    protected String ltcSymbol;
    protected String availableContractSuffix;
    protected String dollarSymbol;
    protected String yuanSymbol;
    protected NumberFormat btcValueFormat;
    protected NumberFormat ltcValueFormat;
    protected NumberFormat costFormat;
    protected NumberFormat bondFormat;
    protected NumberFormat profitFormat;

    public FuturesOpenPositionsView(Context context) {
        super(context);
    }

    public FuturesOpenPositionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored: costFormat in onCreate and every request read the value current at that moment,
     * so a change after onCreate leaves costFormat built for the old symbol.
     */
    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    /**
     * Builds the layout, caches resource strings and currency signs, wires pull-to-refresh and
     * creates every number format; rows read these fields, so this must run before any item is
     * bound.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        setContentView(R.layout.view_list);

        Resources res = getResources();
        this.btcSymbol = res.getString(R.string.btc_symbol);
        this.ltcSymbol = res.getString(R.string.ltc_symbol);
        this.availableContractSuffix = res.getString(R.string.futures_available_cont);
        this.dollarSymbol = "$";
        this.yuanSymbol = "￥";

        this.toast = (OToast) findView(R.id.toast);

        adapter = new PositionAdapter();
        listView = (OPullRefreshList) findView(R.id.list_view);
        // A pull hides any toast left from the previous load and restarts the whole chain as a
        // background load.
        listView.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FuturesOpenPositionsView.this.toast.hide();
                loadTickers(true);
            }
        });
        listView.setAdapter(adapter);

        // Amount formats round UP, away from zero, so a value just above a step always moves to
        // the next printed step.
        btcValueFormat = NumberFormat.getNumberInstance(Locale.US);
        btcValueFormat.setRoundingMode(RoundingMode.UP);
        btcValueFormat.setMaximumFractionDigits(2);

        ltcValueFormat = NumberFormat.getNumberInstance(Locale.US);
        ltcValueFormat.setRoundingMode(RoundingMode.UP);
        ltcValueFormat.setMaximumFractionDigits(1);

        // Price format for the current symbol from FuturesSettings, forced to round UP; it prints
        // average and flat prices in both currencies.
        this.costFormat = FuturesSettings.getPriceFormat(getContext(), symbol);
        this.costFormat.setRoundingMode(RoundingMode.UP);

        bondFormat = NumberFormat.getNumberInstance(Locale.US);
        bondFormat.setRoundingMode(RoundingMode.UP);
        bondFormat.setMaximumFractionDigits(4);

        // Profit alone rounds HALF_UP, so with four digits 0.12344 prints 0.1234 and -0.12346
        // prints -0.1235, while bond values with the same digit count round UP.
        profitFormat = NumberFormat.getNumberInstance(Locale.US);
        profitFormat.setRoundingMode(RoundingMode.HALF_UP);
        profitFormat.setMaximumFractionDigits(4);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Each resume reloads in the foreground, with isPullFresh false.
        loadTickers(false);
    }

    /**
     * Runs the load chain: ticker request, then, from its success handler, the holdings request,
     * then loadUserInfo for fixed margin. isPullFresh goes to setRunInBackground on both requests
     * and is true only from pull-to-refresh; resume and every successful action pass false. A
     * failure at either step ends the refresh animation and passes the exception to
     * ExceptionHandler, leaving the current rows in place.
     */
    protected final void loadTickers(final boolean isPullFresh) {
        LifecycleHelper.stopStopables(this, false);

        // load tickers
        FutureTickerReq req = new FutureTickerReq();
        // Only the ticker request carries the symbol; the holdings request is sent without one and
        // its reply is filtered by symbol on arrival.
        req.symbol = this.symbol;

        FutureTickerRequest request = new FutureTickerRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask netTask, Object data) {
                FutureTickerRes result = (FutureTickerRes) data;
                // Holdings are requested even when the ticker list is absent. Rows without a known
                // ticker then show blank coin amounts.
                if (result.ticker != null) {
                    // handle tickers
                    for (Ticker ticker : result.ticker) {
                        // Keyed by contract id, the same key rows and the close dialog use to look
                        // a ticker up.
                        FuturesOpenPositionsView.this.tickers.put(ticker.contractId, ticker);
                    }
                }

                    // load positions
                    FutureHoldingReq req = new FutureHoldingReq();
                    FutureHoldingRequest request = new FutureHoldingRequest();
                    request.setRequest(req);
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask netTask, Object data) {
                            FutureHoldingRes result = (FutureHoldingRes) data;
                            // Ends the pull animation as soon as holdings arrive, even when an
                            // account-info request still follows.
                            listView.onRefreshComplete();
                            ArrayList<PositionItem> positions = new ArrayList<PositionItem>();
                            // Each holding yields up to two rows sharing the same Holding: side 1
                            // when buy_amount is above zero and side 2 when sell_amount is above
                            // zero; holdings of other symbols are skipped. For example buy_amount
                            // 3 with sell_amount 0 gives one side-1 row, and both above zero give
                            // two rows.
                            final int len = result.holding.size();
                            for (int i = 0; i < len; i++) {
                                Holding holding = result.holding.get(i);
                                if (holding.symbol == symbol) {
                                    if (holding.buy_amount > 0) {
                                        PositionItem position = new PositionItem();
                                        position.side = 1;
                                        position.holding = holding;
                                        positions.add(position);
                                    }

                                    if (holding.sell_amount > 0) {
                                        PositionItem position = new PositionItem();
                                        position.side = 2;
                                        position.holding = holding;
                                        positions.add(position);
                                    }
                                }
                            }

                            FuturesOpenPositionsView.this.positions = positions;
                            // With no rows the adapter is cleared and the empty message shown,
                            // while bondType and userInfo keep their earlier values.
                            if (positions.size() == 0) {
                                adapter.setItems(positions);
                                toast.showResource(R.string.futures_open_position_none);
                            } else {
                                bondType = result.bondType;
                                // For fixed margin the rows wait for account info, and the adapter
                                // keeps showing its previous rows until loadUserInfo fills it.
                                // userInfo is cleared first so add-margin is hidden and ignored
                                // during that wait.
                                if (bondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {
                                    userInfo = null;
                                    loadUserInfo();
                                } else {
                                    adapter.setItems(positions);
                                }
                            }
                        }

                        @Override
                        public void onException(QueueItem queueItem, Exception e) {
                            listView.onRefreshComplete();
                            ExceptionHandler.handle(e, FuturesOpenPositionsView.this);
                        }
                    });
                    // Both requests of one chain share the same background flag.
                    request.setRunInBackground(isPullFresh);
                    sendRequest(request);
            }

            @Override
            public void onException(QueueItem queueItem, Exception e) {
                // A ticker failure stops the chain here, so holdings are not requested at all.
                listView.onRefreshComplete();
                ExceptionHandler.handle(e, FuturesOpenPositionsView.this);
            }
        });
        request.setRunInBackground(isPullFresh);
        sendRequest(request);
    }

    /**
     * Fetches account info and only then gives the stored positions to the adapter, so
     * fixed-margin rows bind with userInfo already set. bondType is overwritten with the account's
     * value, which can switch the rows back to the cross-margin layout. This request is always
     * sent in the default mode, without setRunInBackground.
     */
    protected final void loadUserInfo() {
        FutureUserInfoReq req = new FutureUserInfoReq();

        FutureUserInfoRequest request = new FutureUserInfoRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask netTask, Object data) {
                FutureUserInfoRes result = (FutureUserInfoRes) data;
                bondType = result.info.bondType;
                userInfo = result.info;
                adapter.setItems(positions);
            }

            @Override
            public void onException(QueueItem queueItem, Exception e) {
                // On failure the new positions never reach the adapter and userInfo stays null.
                listView.onRefreshComplete();
                ExceptionHandler.handle(e, FuturesOpenPositionsView.this);
            }
        });
        sendRequest(request);
    }

    /**
     * Row views are OpenPositionItemView, an inner class, so each can read the outer view's state
     * and send requests through it.
     */
    final class PositionAdapter extends ItemAdapter<PositionItem> {

        @Override
        public OItemView<PositionItem> createItemView() {
            return new OpenPositionItemView(getContext());
        }

    }

    /**
     * One list row: side selects which half of the shared Holding is shown, and which close type
     * and margin type are sent.
     */
    public static final class PositionItem {
        public int side;
        public Holding holding;
        public double value;
        public double total;
        /**
         * Forced-liquidation prices of the holdings reply, shown by FuturesOpenPositionsViewV2.
         */
        public double btcForcePrice;
        public double ltcForcePrice;

        /**
         * Defaults to side 1; loadTickers still sets 1 or 2 explicitly on every row it builds.
         */
        public PositionItem() {
            this.side = 1;
        }
    }

    /**
     * Binds one PositionItem held in mDataProvider and runs the close, priced-close and add-margin
     * actions for it. Every action reads mDataProvider at the moment it runs.
     */
    class OpenPositionItemView extends OItemView<PositionItem> {
        protected TextView contractNameView;
        protected TextView leverageView;
        protected TextView sideView;
        protected TextView holdingView;
        protected TextView avgPriceView;
        protected TextView availableView;
        protected TextView marginView;
        protected TextView flatPriceView;
        protected TextView profitView;
        protected TextView profitRateView;

        protected View fixedAreaLine;
        protected View fixedArea;
        protected TextView addMarginButton;
        protected TextView closeButton;

        /**
         * Read once per row view; leverageFormat is filled in onResume with the formatted lever
         * rate.
         */
        final String leverageFormat = OpenPositionItemView.this.getResources().getString(R.string.futures_leverage_value);
        final int greenColor = getResources().getColor(R.color.futures_green);
        final int redColor = getResources().getColor(R.color.futures_red);

        public OpenPositionItemView(Context context) {
            super(context);
        }

        /**
         * Only looks up the row's views and attaches listeners; the values are written in
         * onResume.
         */
        @Override
        public void onCreate() {
            setContentView(R.layout.list_item_open_position);

            contractNameView = (TextView) getViewById(R.id.contract_name);
            leverageView = (TextView) getViewById(R.id.leverage);
            sideView = (TextView) getViewById(R.id.side);
            holdingView = (TextView) getViewById(R.id.holding);
            avgPriceView = (TextView) getViewById(R.id.avg);
            availableView = (TextView) getViewById(R.id.avaiable);
            marginView = (TextView) getViewById(R.id.margin);
            flatPriceView = (TextView) getViewById(R.id.flat_price);
            profitView = (TextView) getViewById(R.id.profit);
            profitRateView = (TextView) getViewById(R.id.profit_rate);

            fixedAreaLine = getViewById(R.id.fixed_area_line);

            fixedArea = getViewById(R.id.fixed_area);

            addMarginButton = (TextView) getViewById(R.id.fixed_add_margin);
            closeButton = (TextView) getViewById(R.id.fixed_close);

            // closeClickListener is the field declared at the end of this class.
            closeButton.setOnClickListener(closeClickListener);

            addMarginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without account info the click does nothing, matching the button being
                    // invisible in that case.
                    if (userInfo != null) {
                        AddMarginDialog marginDialog = new AddMarginDialog(getContext());
                        marginDialog.setCoinType(symbol);
                        marginDialog.setPosition(mDataProvider);
                        marginDialog.setAccountInfo(userInfo);
                        marginDialog.setMarginListener(new AddMarginDialog.AddMarginListener() {
                            @Override
                            public void onMarginAdded(double bond) {
                                // Reads the row when the amount is confirmed, not when the dialog
                                // was created.
                                final PositionItem position = mDataProvider;

                                FutureAddFixedBondReq req = new FutureAddFixedBondReq();
                                req.amount = bond;
                                req.contractId = position.holding.contractId;
                                // type carries the row side, 1 or 2, unchanged, unlike closing,
                                // which maps side 1 to 3 and any other side to 4.
                                req.type = position.side;
                                req.leverRate = position.holding.lever_rate;

                                FutureAddFixedBondRequest request = new FutureAddFixedBondRequest();
                                request.setRequest(req);
                                request.addListener(new AbstractNetTask() {
                                    @Override
                                    public void onComplete(NetTask netTask, Object data) {
                                        // Success reloads the whole chain in the foreground, then
                                        // shows the confirmation toast for 3000.
                                        loadTickers(false);

                                        // toast
                                        toast.showResource(R.string.futures_positons_msg_add_margin_success, 3000);
                                    }

                                    @Override
                                    public void onException(QueueItem queueItem, Exception e) {
                                        ExceptionHandler.handle(e, FuturesOpenPositionsView.this);
                                    }
                                });
                                // Sent in the foreground with the UI blocked until the reply, as
                                // are closeAll and tradeAtPrice.
                                request.setRunInBackground(false);
                                request.setBlockUI(true);
                                sendRequest(request);
                            }
                        });
                        marginDialog.show();
                    }
                }
            });
        }

        /**
         * Closes the whole row at once through FutureDealAllRequest with the contract, symbol and
         * lever rate; side 1 sends type 3, any other side type 4. Success reloads the list and
         * shows the trade toast, and failures go to ExceptionHandler.
         */
        protected final void closeAll() {
            PositionItem position = mDataProvider;

            FutureDealAllReq req = new FutureDealAllReq();
            req.contractId = position.holding.contractId;
            req.symbol = symbol;
            req.leverRate = position.holding.lever_rate;

            if (position.side == 1) {
                req.type = 3;
            } else {
                req.type = 4;
            }

            FutureDealAllRequest request = new FutureDealAllRequest();
            request.setRequest(req);
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask netTask, Object data) {
                    loadTickers(false);

                    // toast
                    toast.showResource(R.string.futures_trade_success, 3000);
                }

                @Override
                public void onException(QueueItem queueItem, Exception e) {
                    ExceptionHandler.handle(e, FuturesOpenPositionsView.this);
                }
            });
            request.setRunInBackground(false);
            request.setBlockUI(true);
            sendRequest(request);
        }

        /**
         * Sends a close order for amount contracts at price, with matchPrice 0 and the same
         * side-to-type mapping as closeAll. An InvalidPriceException is not reported as an error:
         * its price flag opens showInvalidPriceDialog, whose OK resends this method, so a repeated
         * rejection opens the dialog again.
         */
        protected final void tradeAtPrice(final double price, final int amount) {
            PositionItem position = mDataProvider;

            FutureTradeReq req = new FutureTradeReq();
            req.contractId = position.holding.contractId;
            req.symbol = symbol;
            req.leverRate = position.holding.lever_rate;
            req.matchPrice = 0;

            if (position.side == 1) {
                req.type = 3;
            } else {
                req.type = 4;
            }
            req.price = price;
            req.amount = amount;

            FutureTradeRequest request = new FutureTradeRequest();
            request.setRequest(req);
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask netTask, Object data) {
                    loadTickers(false);

                    // toast
                    toast.showResource(R.string.futures_trade_success, 3000);
                }

                @Override
                public void onException(QueueItem queueItem, Exception e) {
                    if (e instanceof InvalidPriceException) {
                        double priceFlag = ((InvalidPriceException) e).getPriceFlag();
                        showInvalidPriceDialog(priceFlag, amount);
                    } else {
                        ExceptionHandler.handle(e, FuturesOpenPositionsView.this);
                    }
                }
            });
            request.setRunInBackground(false);
            request.setBlockUI(true);
            sendRequest(request);
        }

        /**
         * price is only for display. When getPrices is 1 it is multiplied by
         * ExchangeRateSettings.getUsdCnyRate and prefixed ￥, so a flag of 250 with a rate of 6.5
         * shows 1625; otherwise it stays in $. Symbol 1 uses the two-decimal floor format and
         * other symbols the three-decimal one.
         */
        protected final void showInvalidPriceDialog(final double priceFlag, final int amount) {
            double price = priceFlag;

            // price unit
            String unit = "$";
            int unitValue = FuturesSettings.getPrices(getContext());
            if (unitValue == 1) {
                price = priceFlag * ExchangeRateSettings.getUsdCnyRate(getContext());
                unit = "￥";
            }

            // price string
            String priceString;
            if (symbol == 1) {
                priceString = unit + NumberFormats.twoDecimalsFloor.format(price);
            } else {
                priceString = unit + NumberFormats.threeDecimalsFloor.format(price);
            }

            // message
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setTitle(R.string.app_name);
            PositionItem position = mDataProvider;
            // The side picks the dialog message, which receives priceString, and a matching toast
            // shown at the same time for 3000.
            if (position.side == 1) {
                builder.setMessage(getResources().getString(R.string.invalid_price_dialog_close_long, priceString));
                toast.showResource(R.string.invalid_price_toast_close_long, 3000);
            } else {
                builder.setMessage(getResources().getString(R.string.invalid_price_dialog_close_short, priceString));
                toast.showResource(R.string.invalid_price_toast_close_short, 3000);
            }
            builder.setPositiveText(R.string.ok);
            builder.setNegativeText(R.string.cancel);

            // dialog listener; the trade is retried with the unconverted price
            builder.setListener(new DialogBuilder.DialogListener() {
                @Override
                public boolean onPositive(DialogBuilder builder) {
                    OpenPositionItemView.this.tradeAtPrice(priceFlag, amount);
                    return false;
                }

                @Override
                public boolean onNegative() {
                    return false;
                }
            });
            builder.show();
        }

        /**
         * Fills the row from mDataProvider and the outer view's settings each time it binds.
         * Amounts show as contract counts when FuturesSettings.getAmount is 0; otherwise they are
         * converted to coin through the ticker and stay blank while that contract has no ticker.
         * Prices switch to yuan with the exchange rate when getPrices is 1.
         */
        @Override
        public void onResume() {
            Context context = getContext();

            contractNameView.setText(ContractIds.getContractType(mDataProvider.holding.contractId));
            leverageView.setText(String.format(leverageFormat, NumberFormats.formatNumber(mDataProvider.holding.lever_rate)));

            // holdings and availables
            int holding;
            int available;
            // Side 1 reads the buy amounts and any other side the sell amounts, each cast to int
            // for display.
            if (mDataProvider.side == 1) {
                holding = (int) mDataProvider.holding.buy_amount;
                available = (int) mDataProvider.holding.buy_available_amount;
            } else {
                holding = (int) mDataProvider.holding.sell_amount;
                available = (int) mDataProvider.holding.sell_available_amount;
            }

            String holdingString;
            String availableString;
            if (FuturesSettings.getAmount(getContext()) == 0) {
                holdingString = holding + availableContractSuffix;
                availableString = available + availableContractSuffix;
            } else {
                Ticker ticker = tickers.get(mDataProvider.holding.contractId);
                if (ticker != null) {
                    // Coin per contract is unitAmount divided by the last price: with unitAmount
                    // 100 and last 300, 5 contracts are 5 × 0.3333 = 1.6667, printed 1.67 in BTC
                    // or 1.7 in LTC because of UP rounding.
                    double coinPerContract = ticker.unitAmount / ticker.last;
                    if (symbol == 0) {
                        holdingString = btcSymbol + btcValueFormat.format(holding * coinPerContract);
                        availableString = btcSymbol + btcValueFormat.format(available * coinPerContract);
                    } else {
                        holdingString = ltcSymbol + ltcValueFormat.format(holding * coinPerContract);
                        availableString = ltcSymbol + ltcValueFormat.format(available * coinPerContract);
                    }
                } else {
                    holdingString = "";
                    availableString = "";
                }
            }
            holdingView.setText(holdingString);
            availableView.setText(availableString);

            // Cross margin: the fixed area is hidden and add-margin set INVISIBLE so it still
            // holds its space; margin comes from buy_bond or sell_bond.
            if (FuturesOpenPositionsView.this.bondType == FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) { // non-fixed bonds
                fixedAreaLine.setVisibility(View.GONE);
                fixedArea.setVisibility(View.GONE);
                addMarginButton.setVisibility(View.INVISIBLE);

                if (mDataProvider.side == 1) {
                    // A long row gets the open-short background on its close button, a short row
                    // the open-long one.
                    closeButton.setBackgroundResource(R.drawable.futures_trade_open_short);

                    sideView.setText(R.string.futures_open_position_side_long);
                    sideView.setTextColor(greenColor);

                    double avg = mDataProvider.holding.buy_price_cost;
                    // Average cost is multiplied by the rate and prefixed ￥ when getPrices is 1,
                    // otherwise prefixed $; costFormat rounds UP either way.
                    if (FuturesSettings.getPrices(context) == 1) {
                        avg *= ExchangeRateSettings.getUsdCnyRate(context);
                        avgPriceView.setText(yuanSymbol + costFormat.format(avg));
                    } else {
                        avgPriceView.setText(dollarSymbol + costFormat.format(avg));
                    }

                    marginView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.buy_bond));

                    profitView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + profitFormat.format(mDataProvider.holding.buy_profit));
                    // The profit rate is printed as received with formatFixedTwo and a % appended,
                    // without scaling.
                    profitRateView.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.buy_profit_rate) + "%");
                } else {
                    closeButton.setBackgroundResource(R.drawable.futures_trade_open_long);

                    sideView.setText(R.string.futures_open_position_side_short);
                    sideView.setTextColor(redColor);

                    double avg = mDataProvider.holding.sell_price_cost;
                    if (FuturesSettings.getPrices(context) == 1) {
                        avg *= ExchangeRateSettings.getUsdCnyRate(context);
                        avgPriceView.setText(yuanSymbol + costFormat.format(avg));
                    } else {
                        avgPriceView.setText(dollarSymbol + costFormat.format(avg));
                    }

                    marginView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.sell_bond));

                    profitView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + profitFormat.format(mDataProvider.holding.sell_profit));
                    profitRateView.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.sell_profit_rate) + "%");
                }
            } else { // fixed bonds
                // Any bondType other than cross margin: the fixed area is shown, margin comes from
                // fixed_buy_bond or fixed_sell_bond, and add-margin is visible only once userInfo
                // is loaded.
                fixedAreaLine.setVisibility(View.VISIBLE);
                fixedArea.setVisibility(View.VISIBLE);
                addMarginButton.setVisibility(userInfo != null ? View.VISIBLE : View.INVISIBLE);

                if (mDataProvider.side == 1) {
                    closeButton.setBackgroundResource(R.drawable.futures_trade_open_short);

                    sideView.setText(R.string.futures_open_position_side_long);
                    sideView.setTextColor(greenColor);

                    double avg = mDataProvider.holding.buy_price_cost;
                    if (FuturesSettings.getPrices(context) == 1) {
                        avg *= ExchangeRateSettings.getUsdCnyRate(context);
                        avgPriceView.setText(yuanSymbol + costFormat.format(avg));
                    } else {
                        avgPriceView.setText(dollarSymbol + costFormat.format(avg));
                    }

                    marginView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.fixed_buy_bond));

                    profitView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + profitFormat.format(mDataProvider.holding.buy_profit));
                    profitRateView.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.buy_profit_rate) + "%");

                    // Flat price uses the same currency switch and UP-rounding costFormat as the
                    // average cost, and is written only in this fixed-margin branch.
                    double flat = mDataProvider.holding.fixed_buy_flat_price;
                    if (FuturesSettings.getPrices(context) == 1) {
                        flat *= ExchangeRateSettings.getUsdCnyRate(context);
                        flatPriceView.setText(yuanSymbol + costFormat.format(flat));
                    } else {
                        flatPriceView.setText(dollarSymbol + costFormat.format(flat));
                    }
                } else {
                    closeButton.setBackgroundResource(R.drawable.futures_trade_open_long);

                    sideView.setText(R.string.futures_open_position_side_short);
                    sideView.setTextColor(redColor);

                    double avg = mDataProvider.holding.sell_price_cost;
                    if (FuturesSettings.getPrices(context) == 1) {
                        avg *= ExchangeRateSettings.getUsdCnyRate(context);
                        avgPriceView.setText(yuanSymbol + costFormat.format(avg));
                    } else {
                        avgPriceView.setText(dollarSymbol + costFormat.format(avg));
                    }

                    marginView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.fixed_sell_bond));

                    profitView.setText((symbol == 0 ? btcSymbol : ltcSymbol) + profitFormat.format(mDataProvider.holding.sell_profit));
                    profitRateView.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.sell_profit_rate) + "%");

                    double flat = mDataProvider.holding.fixed_sell_flat_price;
                    if (FuturesSettings.getPrices(context) == 1) {
                        flat *= ExchangeRateSettings.getUsdCnyRate(context);
                        flatPriceView.setText(yuanSymbol + costFormat.format(flat));
                    } else {
                        flatPriceView.setText(dollarSymbol + costFormat.format(flat));
                    }
                }
            }
        }

        /**
         * Opens ClosePositionDialog only when the row's contract has a ticker; without one the tap
         * does nothing. The dialog gets the last price as preset and unitAmount divided by last as
         * coin per contract; its close-all choice calls closeAll and a priced close calls
         * tradeAtPrice.
         */
        protected View.OnClickListener closeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Ticker ticker = tickers.get(mDataProvider.holding.contractId);
                if (ticker != null) {
                    ClosePositionDialog dialog = new ClosePositionDialog(getContext());
                    dialog.setCoinType(symbol);
                    dialog.setPresetPrice(ticker.last);
                    dialog.setContractUnitValue(ticker.unitAmount / ticker.last);
                    dialog.setPosition(mDataProvider);
                    dialog.setCloseAllListener(new ClosePositionDialog.CloseAllListener() {
                        @Override
                        public void onCloseAll() {
                            closeAll();
                        }
                    });
                    dialog.setListener(new ClosePositionDialog.ClosePositionListener() {
                        @Override
                        public void onClose(double price, int amount) {
                            tradeAtPrice(price, amount);
                        }
                    });
                    dialog.show();
                }
            }
        };
    }
}
