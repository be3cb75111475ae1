/*
 * Inner trading container. It inflates a layout holding a page frame, a buy/sell tab view and
 * footer tabs. Index changes from the buy/sell view and from the footer tabs go to listeners that
 * hold this view. Gestures on the frame are disabled, and the frame starts on page 0 once the
 * listeners are in place.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;

public class BTCTradingInnerView extends MultiStateView {
    BTCBuySellView buySellView;
    MultiStateViewFrame frameView;
    TabLLayout tabLayout;

    public BTCTradingInnerView(Context context) {
        super(context);
    }

    public BTCTradingInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void createViews() {
        super.createViews();

        setContentView(R.layout.fragment_trading_inner_view);

        frameView = (MultiStateViewFrame) findView(R.id.trading_view_frame);
        // With the gesture detector off, swipes on the frame do not switch its pages.
        frameView.setGestureDetectorEnabled(false);

        buySellView = (BTCBuySellView) findView(R.id.buySellView);
        buySellView.setOnSelectedIndexChangedListener(new BuySellIndexChangedListener(this));

        tabLayout = (TabLLayout) findView(R.id.footer_tabs);
        tabLayout.setmOnSelectedIndexChangedListener(new TradingTabIndexChangedListener(this));

        // The first page is selected only after both listeners are attached.
        frameView.setSelectedIndex(0);
    }
}
