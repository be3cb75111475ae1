/*
 * Buy/sell tab view for symbol 1. Unlike BTCBuySellView, it sets symbol 1 on both the ticker
 * request and the depth request it creates. After the base refresh it passes the same symbol to
 * the trade panel and refreshes the panel.
 */
package com.brinerix.trader.ui.trade.buysell;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.TickerRequest;

public class LTCBuySellView extends TradingTabView {
    public LTCBuySellView(Context context) {
        super(context);
    }

    public LTCBuySellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final TickerRequest createTickerRequest() {
        TickerRequest request = new TickerRequest();
        request.setSymbol(1);
        return request;
    }

    @Override
    protected final DepthRequest createDepthRequest() {
        DepthRequest request = new DepthRequest();
        request.setSymbol(1);
        return request;
    }

    @Override
    public int getSymbol() {
        // Must match the symbol given to both requests, since refresh passes this value to the
        // trade panel.
        return 1;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // The symbol is set before the trade panel refresh, so it uses 1 and not a previous value.
        tradePanel.setSymbol(getSymbol());
        tradePanel.refresh();
    }
}
