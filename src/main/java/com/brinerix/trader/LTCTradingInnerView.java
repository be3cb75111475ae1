/*
 * Holds the LTC trading sub-pages in an inner frame. initViews inflates the layout and turns off
 * the frame's gesture detection. It hands listeners to the buy/sell view and the tab layout, then
 * shows page 0. The two listeners receive this view, so they can switch pages.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;

/**
 * LTC交易
 *
 *
 */
public class LTCTradingInnerView extends MultiStateView {

    MultiStateViewFrame contentFrame;
    LTCBuySellView buySellView;
    TabLLayout tabLayout;

    public LTCTradingInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTCTradingInnerView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        super.initViews();

        setContentView(R.layout.layout_trading_ltc_inner);
        contentFrame = (MultiStateViewFrame) findView(R.id.inner_content_frame);
        // Unlike QuotesSettingsActivity and RechargeActivity, which enable gesture detection on
        // their frames, this frame turns it off.
        contentFrame.setGestureDetectorEnabled(false);

        buySellView = (LTCBuySellView) findView(R.id.buysell_view);
        buySellView.setOnSelectedIndexChangedListener(new LTCTabChangeListener(this));
        tabLayout = (TabLLayout) findView(R.id.tab_layout);
        tabLayout.setmOnSelectedIndexChangedListener(new LTCTabLayoutChangeListener(this));

        // Page 0 is selected only after both listeners are attached.
        contentFrame.setSelectedIndex(0);
    }
}
