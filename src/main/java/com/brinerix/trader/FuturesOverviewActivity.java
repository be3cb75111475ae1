/*
 * Futures account overview screen: onCreate inflates the layout and caches the text views for
 * balance, equity, margin, risk, profit and loss, fees and position figures, along with a
 * pull-to-refresh scroll. Every onResume sends an overview request for the inherited symbol, and
 * OverviewCallback, which receives this activity, handles the reply.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.widget.TextView;

import com.o.android.ui.OPullRefreshScroll;
import com.brinerix.trader.request.FutureOverviewRequest;
import com.brinerix.trader.request.FutureOverviewRequest.FutureOverviewReq;
import com.brinerix.trader.widget.OToast;

public class FuturesOverviewActivity extends FuturesActionBaseActivity {

    protected OPullRefreshScroll overviewRefresh;
    protected TextView balanceView;
    protected TextView equityView;
    protected TextView marginView;
    protected TextView riskView;
    protected TextView pnlView;
    protected TextView realizedView;
    protected TextView unrealizedView;
    protected TextView feeView;
    protected TextView feeRateView;
    protected TextView shortView;
    protected TextView holdView;
    protected TextView frozenView;
    protected TextView availableView;
    protected TextView ratioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_overview);

        toast = (OToast) findView(R.id.pwToast);
        overviewRefresh = (OPullRefreshScroll) findView(R.id.porView);
        // Pulling the scroll view triggers OverviewRefreshListener, which is given this activity.
        overviewRefresh.setOnRefreshListener(new OverviewRefreshListener(this));

        balanceView = (TextView) findView(R.id.favailableMoney);
        equityView = (TextView) findView(R.id.ftotalEq);
        marginView = (TextView) findView(R.id.fbondBalance);
        riskView = (TextView) findView(R.id.ffroceLevel);
        pnlView = (TextView) findView(R.id.fprofitAndLossBalance);
        realizedView = (TextView) findView(R.id.frealizedPnl);
        unrealizedView = (TextView) findView(R.id.funrealizedPnl);
        feeView = (TextView) findView(R.id.ftotalFee);
        feeRateView = (TextView) findView(R.id.ffundFeeRate);
        shortView = (TextView) findView(R.id.fsymbol);
        holdView = (TextView) findView(R.id.fposition);
        frozenView = (TextView) findView(R.id.fpositionFrozen);
        availableView = (TextView) findView(R.id.fpositionAvail);
        ratioView = (TextView) findView(R.id.fratio);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume follows onCreate, so the views are bound before the first request, and the data
        // reloads each time the screen returns to the foreground.
        loadOverview();
    }

    protected void loadOverview() {
        FutureOverviewReq req = new FutureOverviewReq();
        // The request uses the symbol inherited from the base activity.
        req.symbol = symbol;

        FutureOverviewRequest request = new FutureOverviewRequest();
        request.setParams(req);
        request.setListener(new OverviewCallback(this));
        sendRequest(request);
    }
}
