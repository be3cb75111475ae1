/*
 * Trading tab for symbol 0. createViews gives the buy and sell panels their layouts and type 0
 * after the base TradingTabView builds them. Each refresh also refreshes both panels. Plain trade,
 * depth and ticker requests are supplied through the factory overrides.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.TickerRequest;
import com.brinerix.trader.request.TradeRequest;
import com.brinerix.trader.ui.TradingTabView;

public class BTCBuySellView extends TradingTabView {
    public BTCBuySellView(Context context) {
        super(context);
    }

    public BTCBuySellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void createViews() {
        super.createViews();
        buyPanel.setContentLayout(R.layout.fragment_buy_view);
        buyPanel.setType(0);
        sellPanel.setContentLayout(R.layout.fragment_sell_view);
        sellPanel.setType(0);
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        // Both panels refresh after the base refresh, so they see whatever state the base updated.
        buyPanel.refresh();
        sellPanel.refresh();
    }

    @Override
    public TradeRequest createTradeRequest() {
        return new TradeRequest();
    }

    @Override
    protected DepthRequest createDepthRequest() {
        return new DepthRequest();
    }

    @Override
    public int getSymbol() {
        // Returns 0, the same value given to both panels' setType.
        return 0;
    }

    @Override
    protected TickerRequest createTickerRequest() {
        return new TickerRequest();
    }
}
