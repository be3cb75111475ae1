/*
 * Spot trading page that keeps a four-tab action bar, a frame of three pages and a buy/sell view
 * in step. Tabs 0 and 1 show frame page 0 and set the buy/sell view to its first or second tab
 * with order type 0; tab 2 shows frame page 1 and tab 3 frame page 2, and each tab logs an
 * analytics event. Tab changes made inside the buy/sell view are forwarded to the action bar. On
 * each show, login state decides whether the open and history rows jump to their tabs or open a
 * login prompt, and onPause dismisses that prompt if one was built.
 */
package com.brinerix.trader.ui.trade;

import com.brinerix.trader.util.RequestCodes;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.trade.buysell.BTCBuySellView;
import com.brinerix.trader.ui.trade.buysell.TradingTabView;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;
import com.umeng.analytics.MobclickAgent;

public class BTCTradingInnerView extends MultiStateView {

    private TabLLayout actionBar;
    private MultiStateViewFrame actionFrame;
    private BTCBuySellView buySellView;
    private RelativeLayout openLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout sellLayout;

    private DialogBuilder loginDialog;

    public BTCTradingInnerView(Context context) {
        super(context);
    }

    public BTCTradingInnerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.i_tab_view_btc_trading_new);
        actionFrame = (MultiStateViewFrame) findView(R.id.trade_action_frame);
        // Swipes are turned off, so page changes come only from the action-bar handler below,
        // which keeps the frame and the bar on matching pages.
        actionFrame.setGestureDetectorEnabled(false);
        openLayout = (RelativeLayout) findView(R.id.rl_open);
        historyLayout = (RelativeLayout) findView(R.id.rl_history);
        sellLayout = (RelativeLayout) findView(R.id.rl_sell);
        buySellView = (BTCBuySellView) findView(R.id.btc_buy_sell_view);
        // The callback reads actionBar, which is assigned a few lines down, so no index change may
        // reach it before that assignment.
        buySellView.setOnSelectedIndexChangedListener(new TradingTabView.OnSelectedIndexChangedListener() {
            @Override
            public void onSelectedIndexChanged(int index) {
                actionBar.setSelectedIndex(index);
            }
        });
        actionBar = (TabLLayout) findView(R.id.trade_action_bar);
        actionBar.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {
            @Override
            public void onIndexChanged(int index) {
                // Example: index 1 logs the sell event, shows frame page 0, switches the buy/sell
                // view to its second tab and resets its order type to 0. Indices outside 0 to 3
                // change nothing.
                switch (index) {
                    case 0:
                        MobclickAgent.onEvent(getContext(), "F_Spot_N_Buy");
                        actionFrame.setSelectedIndex(0);
                        buySellView.setSelectedIndex(0);
                        buySellView.setOrderTypeSelectedIndex(0);
                        break;
                    case 1:
                        MobclickAgent.onEvent(getContext(), "F_Spot_N_Sell");
                        actionFrame.setSelectedIndex(0);
                        buySellView.setSelectedIndex(1);
                        buySellView.setOrderTypeSelectedIndex(0);
                        break;
                    case 2:
                        MobclickAgent.onEvent(getContext(), "F_Spot_N_Pending_Order");
                        actionFrame.setSelectedIndex(1);
                        break;
                    case 3:
                        MobclickAgent.onEvent(getContext(), "F_Spot_N_History_order");
                        actionFrame.setSelectedIndex(2);
                        break;
                }
            }
        });

        // Opens on frame page 0, the page holding the buy/sell view.
        actionFrame.setSelectedIndex(0);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Listeners are reassigned on every show, so a login made elsewhere takes effect the next
        // time the page appears. Logged out, the page is forced back to tab 0 and both rows open
        // the login prompt.
        if (!LoginManager.isLoggedIn(getContext())) {
            actionFrame.setSelectedIndex(0);
            actionBar.setSelectedIndex(0);
            openLayout.setOnClickListener(loginClickListener);
            historyLayout.setOnClickListener(loginClickListener);
        } else {
            openLayout.setOnClickListener(pendingOrderTabListener);
            historyLayout.setOnClickListener(historyTabListener);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the most recently built dialog is held; it is dismissed when the page pauses.
        if (null != loginDialog) {
            loginDialog.dismiss();
        }
    }

    View.OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog is built on each tap and replaces the reference that onPause dismisses.
            loginDialog = new DialogBuilder(getContext());
            loginDialog.setPositiveText(R.string.login);
            loginDialog.setNegativeText(R.string.cancel);
            loginDialog.setMessage(R.string.trading_login_dlg_msg);
            loginDialog.setListener(new DialogBuilder.DialogListener() {
                @Override
                public boolean onPositive(DialogBuilder dlg) {
                    // The request code comes from RequestCodes.forListener, given this dialog
                    // listener.
                    LoginActivity.startWithBackActivity(getContext(), LoginActivity.class, RequestCodes.forListener(this));
                    return false;
                }

                @Override
                public boolean onNegative() {
                    return false;
                }
            });
            loginDialog.show();
        }
    };

    View.OnClickListener sellTabListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            actionBar.setSelectedIndex(1);
        }
    };

    /**
     * Attached to the open row in onShow, and only while logged in.
     */
    View.OnClickListener pendingOrderTabListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            actionBar.setSelectedIndex(2);
        }
    };
    View.OnClickListener historyTabListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            actionBar.setSelectedIndex(3);
        }
    };
}
