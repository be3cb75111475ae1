/*
 * Top trading screen that switches between two market pages with a tab bar and opens a chart for
 * the current market. currentMarket follows the tab, 0 or 1, and feeds both the chart extra's
 * symbol and getMarketCode. When shown to a logged-out user on the alternate site, it moves to the
 * default site and sets pendingSettingsPrompt; the next onPause moves back to the alternate site
 * and clears the flag. onResume and onPause bracket analytics page tracking.
 */
package com.brinerix.trader.ui.trade;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.o.android.ui.OFragment;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.ui.ChartActivity;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabControl;
import com.umeng.analytics.MobclickAgent;

public class TradingView extends OFragment {

    private TabControl innerBar;
    private MultiStateViewFrame innerFrame;

    //当前交易市场：0=比特币；1=莱特币
    private int currentMarket = 0;
    /**
     * True only between an onShow that moved a logged-out user to the default site and the next
     * onPause, which restores the alternate site.
     */
    private boolean pendingSettingsPrompt;

    public TradingView(Context context) {
        super(context);
    }

    public TradingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.view_trading);
        findView(R.id.chart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "F_Spot_Kline");
                Intent intent = new Intent(getContext(), ChartActivity.class);
                ChartActivity.ChartExtra extra = new ChartActivity.ChartExtra();
                // Both values are read at click time, so the chart opens for whichever market tab
                // and site are current.
                extra.symbol = currentMarket;
                extra.marketCode = getMarketCode();
                extra.putTo(intent);
                startActivity(intent);
            }
        });
        innerFrame = (MultiStateViewFrame) findView(R.id.trade_inner_frame);
        // Swipes are off so pages change only through innerBar, the same place currentMarket is
        // updated, keeping the two in step.
        innerFrame.setGestureDetectorEnabled(false);
        innerBar = (TabControl) findView(R.id.trade_inner_bar);
        // Index 0 matches currentMarket's initial 0 and the frame page selected at the end of
        // initViews.
        innerBar.setSelectedIndex(0);
        innerBar.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                switch (index) {
                    case 0:
                        currentMarket = 0;
                        innerFrame.setSelectedIndex(0);
                        MobclickAgent.onEvent(getContext(), "F_Spot_N_BTC");
                        break;
                    case 1:
                        currentMarket = 1;
                        innerFrame.setSelectedIndex(1);
                        MobclickAgent.onEvent(getContext(), "F_Spot_N_LTC");
                        break;
                }
            }
        });
        innerFrame.setSelectedIndex(0);
    }

    @Override
    public final void onShow() {
        // The site switch happens before super.onShow, so the base show logic already runs against
        // the default site.
        if (!LoginManager.isLoggedIn(getContext())) {
            if (SiteSettings.isAltSite(getContext())) {
                SiteSettings.setDefaultSite(getContext());
                pendingSettingsPrompt = true;
            }
        }
        super.onShow();
    }

    @Override
    public final void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TradingView");
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (pendingSettingsPrompt) {
            pendingSettingsPrompt = false;
            SiteSettings.setAltSite(getContext());
        }
        MobclickAgent.onPageEnd("TradingView");
    }

    /**
     * Example: currentMarket 1 on a non-default site gives 33; currentMarket 0 on the default site
     * gives 0. Any other market value falls through and returns 0.
     */
    protected int getMarketCode() {
        int code = 0;
        boolean isDefaultSite = SiteSettings.isDefaultSite(getContext());
        switch (currentMarket) {
            case 0:
                //比特币：默认站=0；其他=30
                if (isDefaultSite) {
                    code = 0;
                } else {
                    code = 30;
                }
                break;
            case 1:
                //莱特币：默认站=3；其他=33
                if (isDefaultSite) {
                    code = 3;
                } else {
                    code = 33;
                }
                break;
        }
        return code;
    }
}
