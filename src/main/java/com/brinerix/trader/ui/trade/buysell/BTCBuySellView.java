/*
 * Buy/sell tab view whose symbol is fixed at 0. It builds ticker and depth requests without
 * setting any symbol on them. After the base refresh it passes that symbol to the trade panel and
 * then refreshes the panel.
 */
package com.brinerix.trader.ui.trade.buysell;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.TickerRequest;

public class BTCBuySellView extends TradingTabView {
    public BTCBuySellView(Context context) {
        super(context);
    }

    public BTCBuySellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final TickerRequest createTickerRequest() {
        TickerRequest request = new TickerRequest();
        return request;
    }

    @Override
    protected final DepthRequest createDepthRequest() {
        DepthRequest request = new DepthRequest();
        return request;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // This runs after super.refresh(), so the trade panel refresh picks up symbol 0 from getSymbol().
        tradePanel.setSymbol(getSymbol());
        tradePanel.refresh();
    }

    @Override
    public int getSymbol() {
        // refresh forwards this value to the trade panel; LTCBuySellView returns 1 here instead.
        return 0;
    }
}
