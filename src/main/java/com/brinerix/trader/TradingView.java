/*
 * A trading panel view that inflates its layout in initView and connects a trade icon, a state
 * frame and a tab control through listener classes that receive this view. The tab control and the
 * frame both start at index 0. getMarketCode turns tabIndex and the futures-mode flag into a
 * numeric market code.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.ui.PrivateMultiStateView;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabControl;

public class TradingView extends PrivateMultiStateView {


    private TabControl tabControl;
    MultiStateViewFrame stateFrame;

    public TradingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradingView(Context context){
    	super(context);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.layout_trading);

        View tradeIcon = this.findView(R.id.trade_icon);
        tradeIcon.setOnClickListener(new TabClickListener(this));
        
        this.stateFrame = (MultiStateViewFrame)this.findView(R.id.trade_view_frame);
        // The frame's own gesture detector is switched off, so its state is set only through code
        // such as the selectedIndex calls here.
        stateFrame.setGestureDetectorEnabled(false);
        
        this.tabControl = (TabControl)this.findView(R.id.trade_tab_control);
        tabControl.setSelectedIndex(0);
        tabControl.setOnSelectedIndexChangedListener(new TabSelectedListener(this));
        
        // The tab control and the frame both start at index 0, which matches the starting value of
        // tabIndex.
        this.stateFrame.setSelectedIndex(0);
        
    }
    
    /**
     * Read by getMarketCode. It starts at 0, which matches the initially selected tab.
     */
    int tabIndex = 0;
    
    /**
     * Tab 0 gives 0 in futures mode and 30 otherwise, and tab 1 gives 3 or 33. Any other index
     * returns 0, so for example tab 2 gives the same code as tab 0 in futures mode.
     */
    protected int getMarketCode() {
    	int result = 0;
    	boolean isFuturesMode = FuturesModeUtil.isFuturesMode(this.getContext());
    	switch (tabIndex) {
    		case 0: result = isFuturesMode ? 0 : 30; break;
    		case 1: result = isFuturesMode ? 3 : 33; break;
    		default: break;
    	}
    	return result;
    }

    

}
