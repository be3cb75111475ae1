/*
 * Shows a two-tab order-entry panel restricted to the LIMIT and MARKET codes of
 * InputArea.StrategyType. Each constructor inflates the panel layout, finds the TabControl and the
 * edit-area container, and maps tab index 0 to LIMIT and 1 to MARKET. The stored type and the edit
 * area change only in applyStrategyType, which in this class is called from that tab listener;
 * setStrategyType just moves the tab selection. After each apply, the registered
 * StrategyTypeListener is notified once the new fields exist.
 */
package com.brinerix.trader.ui.trade.buysell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.widget.TabControl;

public class InputAreaV2 extends RelativeLayout {
    /**
     * Starts at 0, so it holds neither code until a tab change has applied one.
     */
    int strategyType;
    ViewGroup layoutEditArea;
    StrategyTypeListener strategyTypeListener;
    /**
     * Read only inside applyStrategyType; set it before the tab changes so the sell-side label is
     * used.
     */
    private int buyOrSell;
    TabControl tabControl;

    /**
     * Notified after every applyStrategyType call, including one whose code inflated nothing.
     */
    public static interface StrategyTypeListener {
        void onStrategyTypeApplied();
    }

    public int getStrategyType() {
        return this.strategyType;
    }

    public void setStrategyType(int strategyType) {
        // Only selects the matching tab. The field is updated and the form rebuilt when the tab
        // listener calls applyStrategyType. Codes other than LIMIT and MARKET select nothing.
        if (this.strategyType != strategyType) {
            switch (strategyType) {
                case InputArea.StrategyType.LIMIT:
                    this.tabControl.setSelectedIndex(0);
                    break;
                case InputArea.StrategyType.MARKET:
                    this.tabControl.setSelectedIndex(1);
                    break;
                default:
                    break;
            }
        }
    }

    public int getBuyOrSell() {
        return this.buyOrSell;
    }

    public void setBuyOrSell(int buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public ViewGroup getLayoutEditArea() {
        return this.layoutEditArea;
    }

    public InputAreaV2(Context context) {
        super(context);
        // Inflation into this must come first, since both findViewById calls below search the
        // inflated children.
        inflate(getContext(), R.layout.layout_trade_inputarea_v2, this);
        this.tabControl = (TabControl) findViewById(R.id.tab);
        this.layoutEditArea = (ViewGroup) findViewById(R.id.layout_edit_area);
        // Index 0 applies LIMIT and index 1 applies MARKET; any other index is ignored.
        this.tabControl.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public final void onIndexChanged(int index) {
                switch (index) {
                    case 0:
                        InputAreaV2.this.applyStrategyType(InputArea.StrategyType.LIMIT);
                        return;
                    case 1:
                        InputAreaV2.this.applyStrategyType(InputArea.StrategyType.MARKET);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Same setup as the one-argument constructor, with attributes from XML.
     */
    public InputAreaV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.layout_trade_inputarea_v2, this);
        this.tabControl = (TabControl) findViewById(R.id.tab);
        this.layoutEditArea = (ViewGroup) findViewById(R.id.layout_edit_area);
        this.tabControl.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public final void onIndexChanged(int index) {
                switch (index) {
                    case 0:
                        InputAreaV2.this.applyStrategyType(InputArea.StrategyType.LIMIT);
                        return;
                    case 1:
                        InputAreaV2.this.applyStrategyType(InputArea.StrategyType.MARKET);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Same setup again, with a default style attribute as well.
     */
    public InputAreaV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.layout_trade_inputarea_v2, this);
        this.tabControl = (TabControl) findViewById(R.id.tab);
        this.layoutEditArea = (ViewGroup) findViewById(R.id.layout_edit_area);
        this.tabControl.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public final void onIndexChanged(int index) {
                switch (index) {
                    case 0:
                        InputAreaV2.this.applyStrategyType(InputArea.StrategyType.LIMIT);
                        return;
                    case 1:
                        InputAreaV2.this.applyStrategyType(InputArea.StrategyType.MARKET);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Unlike setStrategyType, this does not skip a repeated code. It always clears and
     * re-inflates, so values already entered are lost.
     */
    final void applyStrategyType(int strategyType) {
        this.strategyType = strategyType;
        this.layoutEditArea.removeAllViews();
        switch (strategyType) {
            case InputArea.StrategyType.LIMIT:
                inflate(getContext(), R.layout.layout_trade_editarea_limit, this.layoutEditArea);
                AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Limit_Order", "USD_Spot_Limit_Order");
                break;
            case InputArea.StrategyType.MARKET:
                inflate(getContext(), R.layout.layout_trade_editarea_market, this.layoutEditArea);
                // On the sell side the total field holds the amount instead
                if (this.buyOrSell == 1) {
                    ((TextView) this.layoutEditArea.findViewById(R.id.total_label)).setText(R.string.trading_market_amount_to_sell);
                    // Swapping the id makes later R.id.amount lookups find this field.
                    this.layoutEditArea.findViewById(R.id.total).setId(R.id.amount);
                }
                AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Market_Order", "USD_Spot_Market_Order");
                break;
            default:
                break;
        }
        // Runs after inflation so the listener can find the new fields through
        // getLayoutEditArea().
        if (this.strategyTypeListener != null) {
            this.strategyTypeListener.onStrategyTypeApplied();
        }
    }

    public void setOnChangeStrategyTypeListener(StrategyTypeListener listener) {
        this.strategyTypeListener = listener;
    }
}
