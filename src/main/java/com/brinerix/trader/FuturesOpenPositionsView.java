/*
 * Pull-to-refresh list of open futures positions. init inflates the layout, attaches
 * PositionAdapter and a refresh listener, and builds the number formats used for amounts, prices,
 * leverage, rates and profit and loss. A load starts with loadTickers, whose callback receives the
 * manual flag; loadHoldings and loadUserInfo build the holdings and account requests the same way.
 * Tickers, userInfo and positions are fields on this view, which is passed to each callback and to
 * the adapter.
 */
package com.brinerix.trader;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;

import com.o.android.ui.OPullRefreshList;
import com.brinerix.trader.request.FutureHoldingRequest;
import com.brinerix.trader.request.FutureHoldingRequest.FutureHoldingReq;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.FutureTickerRequest.FutureTickerReq;
import com.brinerix.trader.request.FutureTickerRequest.Ticker;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.request.FutureUserInfoRequest.FutureUserInfoReq;
import com.brinerix.trader.request.FutureUserInfoRequest.Info;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;

public class FuturesOpenPositionsView extends MultiStateView {

    protected LongSparseArray<Ticker> tickers = new LongSparseArray<Ticker>();
    protected int symbol = 0;
    protected PositionAdapter adapter;
    protected Info userInfo;
    protected String longLabel;
    protected String shortLabel;
    protected String noneLabel;
    protected String dollarSign;
    protected String yuanSign;
    protected List<PositionItem> positions;
    protected NumberFormat amountFormat;
    protected NumberFormat priceFormat;
    protected NumberFormat leverageFormat;
    protected OPullRefreshList refreshList;
    protected NumberFormat rateFormat;
    protected NumberFormat pnlFormat;
    protected int orderMode = 1;

    public FuturesOpenPositionsView(Context context) {
        super(context);
    }

    public FuturesOpenPositionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();

        setContentView(R.layout.view_private_future);

        Resources resources = getResources();

        longLabel = resources.getString(R.string.content_long_text);
        shortLabel = resources.getString(R.string.content_short_text);
        noneLabel = resources.getString(R.string.content_none);
        dollarSign = "$";
        yuanSign = "￥";
        toast = (OToast) findView(R.id.pwToast);

        adapter = new PositionAdapter(this);
        refreshList = (OPullRefreshList) findView(R.id.prlPrivateList);
        refreshList.setOnRefreshListener(new PositionRefreshListener(this));
        refreshList.setAdapter(adapter);

        amountFormat = NumberFormat.getNumberInstance();
        // UP rounds away from zero, so with two fraction digits 1.231 shows as 1.24.
        amountFormat.setRoundingMode(RoundingMode.UP);
        amountFormat.setMaximumFractionDigits(2);

        priceFormat = NumberFormat.getNumberInstance();
        priceFormat.setRoundingMode(RoundingMode.UP);
        priceFormat.setMaximumFractionDigits(1);

        // Built from symbol as it is when init runs, so a later setSymbol does not change this
        // format.
        leverageFormat = FuturesSettings.getNumberFormat(getContext(), symbol);
        leverageFormat.setRoundingMode(RoundingMode.UP);

        rateFormat = NumberFormat.getNumberInstance();
        rateFormat.setRoundingMode(RoundingMode.UP);
        rateFormat.setMaximumFractionDigits(4);

        pnlFormat = NumberFormat.getNumberInstance();
        // Unlike the other formats this rounds half up, so 0.00004 shows as 0 and 0.00005 as
        // 0.0001.
        pnlFormat.setRoundingMode(RoundingMode.HALF_UP);
        pnlFormat.setMaximumFractionDigits(4);
    }

    @Override
    public void reload() {
        super.reload();

        // The list's refresh indicator starts before the non-manual data load.
        refreshList.beginRefresh();
        refreshData(false);
    }

    protected void refreshData(boolean manual) {
        // The loading state is shown first; the ticker request starts the load and its callback
        // carries the manual flag on.
        showLoading();
        loadTickers(manual);
    }

    protected void loadHoldings(boolean manual) {
        FutureHoldingReq req = new FutureHoldingReq();

        FutureHoldingRequest request = new FutureHoldingRequest();
        request.setParams(req);
        request.setListener(new HoldingCallback(this));
        // The manual flag tells the request whether the load came from a user pull rather than a
        // reload.
        request.setManualRefresh(manual);

        sendRequest(request);
    }

    protected void loadUserInfo() {
        FutureUserInfoReq req = new FutureUserInfoReq();

        FutureUserInfoRequest request = new FutureUserInfoRequest();
        request.setParams(req);
        request.setListener(new UserInfoCallback(this));

        sendRequest(request);
    }

    protected void loadTickers(boolean manual) {
        FutureTickerReq req = new FutureTickerReq();
        // Only the ticker request carries the symbol; the holdings and user info requests are sent
        // with default parameters.
        req.symbol = symbol;

        FutureTickerRequest request = new FutureTickerRequest();
        request.setParams(req);
        request.setListener(new TickerCallback(this, manual));
        request.setManualRefresh(manual);

        sendRequest(request);
    }

    /**
     * Only stores the value; it takes effect on the next ticker request.
     */
    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }
}
