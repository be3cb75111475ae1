/*
 * Private trading view with two pages in a frame: page 0 for trading and page 1 for the chart. A
 * ShowChartEvent sets the chart to symbol 0 and switches to page 1; every other event goes to the
 * base. Back on the chart page returns to page 0 and consumes the press; on any other page the
 * base decides.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.ui.PrivateMultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;

public class BTCTradingView extends PrivateMultiStateView {
    protected ChartView chartView;
    protected MultiStateViewFrame frameView;

    public BTCTradingView(Context context) {
        super(context);
    }

    public BTCTradingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void createViews() {
        super.createViews();

        setContentView(R.layout.fragment_trading_view);

        chartView = (ChartView) findView(R.id.chartView);
        frameView = (MultiStateViewFrame) findView(R.id.trading_view_switcher);
        frameView.setSelectedIndex(0);
        // The login title is set after the views exist.
        setLoginTitle(R.string.action_settings);
    }

    @Override
    public void onEvent(Object param) {
        // Only ShowChartEvent is handled here; the base never sees it.
        if(param instanceof ShowChartEvent)
            showChart();
        else
            super.onEvent(param);
    }

    @Override
    public boolean onBackPressed() {
        // leave the chart page and go back to the first page
        if(frameView.getSelectedIndex() == 1)
            frameView.setSelectedIndex(0);
        else
            return super.onBackPressed();

        // Returning true marks the back press as handled, so the screen stays open.
        return true;
    }

    public void showChart() {
        // The symbol is set before the chart page becomes visible.
        chartView.setSymbol(0);
        frameView.setSelectedIndex(1);
    }
}
