/*
 * Hosts two TransferView pages, set to symbol 0 and symbol 1, inside a swipeable frame with a tab
 * bar above it. The tab bar and the frame each push their new index to the other, so tapping a tab
 * or swiping a page keeps both showing the same index.
 */
package com.brinerix.trader.ui.account.transfer;

import android.os.Bundle;

import com.o.android.ui.OFragmentFrame;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.FuturesLoginRequiredActivity;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;

public class TransferActivity extends FuturesLoginRequiredActivity {
	
	
	private TabLLayout tabBar;
	private MultiStateViewFrame viewPager;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        viewPager = (MultiStateViewFrame) findViewById(R.id.vPager);
        viewPager.setGestureDetectorEnabled(true);
        
		TransferView btcView = (TransferView) findViewById(R.id.btc_transfer);
		btcView.setSymbol(0);
		
		TransferView ltcView = (TransferView) findViewById(R.id.ltc_transfer);
		ltcView.setSymbol(1);
        // Both indexes are set before either listener is attached, so these calls cannot reach the
        // cross-update listeners below.
        tabBar.setSelectedIndex(0);
        viewPager.setSelectedIndex(0);
        tabBar.setmOnSelectedIndexChangedListener(tabListener);
        viewPager.setOnSelectedIndexChangedListener(pagerListener);
	}
	
	
	private TabLLayout.OnTabSelectedListener tabListener = new TabLLayout.OnTabSelectedListener() {

        @Override
        public final void onIndexChanged(int newIndex) {
            viewPager.setSelectedIndex(newIndex);
        }
    };

    private OFragmentFrame.OnIndexChangedListener pagerListener = new OFragmentFrame.OnIndexChangedListener() {
        @Override
        public final void onIndexChanged(int newIndex) {
            tabBar.setSelectedIndex(newIndex);
        }
    };
	
	
}
