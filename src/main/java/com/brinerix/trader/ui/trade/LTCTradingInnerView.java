/*
 * Spot trading page for the second market, built the same way as BTCTradingInnerView but on its
 * own layout and LTCBuySellView. A four-tab action bar drives a frame of three pages: tabs 0 and 1
 * both show page 0 and put the buy/sell view on buy or sell with order type 0, tab 2 shows page 1
 * and tab 3 page 2, each with an analytics event. The buy/sell view pushes its own tab changes
 * back to the action bar. onShow points the open and history rows at their tabs when logged in or
 * at a login prompt when not, and onPause closes the prompt.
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
import com.brinerix.trader.ui.trade.buysell.LTCBuySellView;
import com.brinerix.trader.ui.trade.buysell.TradingTabView;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;
import com.umeng.analytics.MobclickAgent;

public class LTCTradingInnerView extends MultiStateView {

    private TabLLayout actionBar;
    private MultiStateViewFrame actionFrame;
    private LTCBuySellView buySellView;
    private RelativeLayout openLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout sellLayout;

    private DialogBuilder loginDialog;

    public LTCTradingInnerView(Context context) {
        super(context);
    }

    public LTCTradingInnerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.i_tab_view_ltc_trading_new);
        actionFrame = (MultiStateViewFrame) findView(R.id.trade_action_frame);
        // As on the BTC page, pages change only through the action bar, never by a swipe.
        actionFrame.setGestureDetectorEnabled(false);
        openLayout = (RelativeLayout) findView(R.id.rl_open);
        historyLayout = (RelativeLayout) findView(R.id.rl_history);
        sellLayout = (RelativeLayout) findView(R.id.rl_sell);
        buySellView = (LTCBuySellView) findView(R.id.ltc_buy_sell_view);
        // Forwards buy/sell tab changes to the action bar; actionBar is only assigned below, so
        // nothing may call this before that line runs.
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
                // Example: index 0 logs the buy event, shows frame page 0, selects the buy/sell
                // view's first tab and resets its order type to 0; index 3 only logs and shows
                // page 2. Other indices are ignored.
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

        // Starts on frame page 0, matching tab 0.
        actionFrame.setSelectedIndex(0);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Checked on every show, so the row listeners follow a login or logout made while the page
        // was hidden. When logged out, frame and bar are both pulled back to 0 before the rows are
        // pointed at the login prompt.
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
        // Closes the prompt left open when the page pauses; only the last one built is tracked.
        if (null != loginDialog) {
            loginDialog.dismiss();
        }
    }

    View.OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap creates a fresh dialog and overwrites the held reference.
            loginDialog = new DialogBuilder(getContext());
            loginDialog.setPositiveText(R.string.login);
            loginDialog.setNegativeText(R.string.cancel);
            loginDialog.setMessage(R.string.trading_login_dlg_msg);
            loginDialog.setListener(new DialogBuilder.DialogListener() {
                @Override
                public boolean onPositive(DialogBuilder dlg) {
                    // Starts LoginActivity with a request code that RequestCodes.forListener
                    // derives from this dialog listener.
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
     * Used for the open row only when logged in; a tap moves the action bar to tab 2.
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
