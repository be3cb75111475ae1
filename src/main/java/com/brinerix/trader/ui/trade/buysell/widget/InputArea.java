/*
 * Builds the order-entry form for one trade strategy. setStrategyType clears the edit-area
 * container, sets the title text, inflates the layout for the chosen type into the container, and
 * passes a pair of event names to AnalyticsEvents.trackEvent. An optional StrategyTypeGuard can
 * veto any change before anything is touched. The buyOrSell flag is read only while a layout is
 * inflated, so it has to be set before the strategy type; when it is 1, most types relabel the
 * total field and give it the amount id. StrategyType holds the integer codes 1 to 8 that both
 * this class and InputAreaV2 switch on.
 */
package com.brinerix.trader.ui.trade.buysell.widget;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.AnalyticsEvents;

@Deprecated
public class InputArea extends RelativeLayout {
    /**
     * Current strategy code. It starts at 0, which matches no StrategyType constant, so the first
     * setStrategyType call with any valid code is never skipped as a repeat.
     */
    int strategyType;
    TextView titleView;
    ViewGroup layoutEditArea;
    /**
     * Optional veto on strategy changes; when null, every change is allowed.
     */
    StrategyTypeGuard strategyTypeListener;
    /**
     * Side flag. A value of 1 switches several layouts to their sell-side labels and ids; any
     * other value leaves them as inflated. Changing it later does not touch a form that is already
     * inflated.
     */
    private int buyOrSell;

    /**
     * Asked on every setStrategyType call, even one that repeats the current type. Returning false
     * drops the call without changing the stored type, title or fields.
     */
    public static interface StrategyTypeGuard {
        boolean canChange();
    }

    public int getStrategyType() {
        return this.strategyType;
    }

    public void setStrategyType(int strategyType) {
        if (this.strategyTypeListener == null || this.strategyTypeListener.canChange()) {
            // A repeated type is a no-op, so the fields already in the edit area, and anything
            // typed into them, are kept.
            if (this.strategyType != strategyType) {
                this.strategyType = strategyType;
                // Old fields are removed before the new layout is inflated into the same
                // container, or both forms would sit side by side. A code outside 1 to 8 is still
                // stored and leaves the area empty, because the default branch inflates nothing.
                this.layoutEditArea.removeAllViews();
                switch (strategyType) {
                    case StrategyType.LIMIT:
                        this.titleView.setText(R.string.trading_limit);
                        inflate(getContext(), R.layout.layout_trade_editarea_limit, this.layoutEditArea);
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Limit_Order", "USD_Spot_Limit_Order");
                        break;
                    case StrategyType.MARKET:
                        this.titleView.setText(R.string.trading_market);
                        inflate(getContext(), R.layout.layout_trade_editarea_market, this.layoutEditArea);
                        // On the sell side the total field holds the amount instead
                        if (this.buyOrSell == 1) {
                            ((TextView) this.layoutEditArea.findViewById(R.id.total_label)).setText(R.string.trading_market_amount_to_sell);
                            // After the id swap, lookups by R.id.amount find this field and
                            // lookups by R.id.total no longer do. Example: MARKET with buyOrSell 1
                            // shows the market layout with the amount-to-sell label on a view
                            // whose id is amount.
                            this.layoutEditArea.findViewById(R.id.total).setId(R.id.amount);
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Market_Order", "USD_Spot_Market_Order");
                        break;
                    // Trigger-limit, like limit, has no sell-side change.
                    case StrategyType.TRIGGER_LIMIT:
                        this.titleView.setText(R.string.trading_trigger_limit);
                        inflate(getContext(), R.layout.layout_trade_editarea_trigger_limit, this.layoutEditArea);
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Limit_Trigger_Order", "USD_Spot_Limit_Trigger_Order");
                        break;
                    case StrategyType.TRIGGER_MARKET:
                        this.titleView.setText(R.string.trading_trigger_market);
                        inflate(getContext(), R.layout.layout_trade_editarea_trigger_market, this.layoutEditArea);
                        if (this.buyOrSell == 1) {
                            ((TextView) this.layoutEditArea.findViewById(R.id.total_label)).setText(R.string.trading_market_amount_to_sell);
                            this.layoutEditArea.findViewById(R.id.total).setId(R.id.amount);
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Market_Trigger_Order", "USD_Spot_Market_Trigger_Order");
                        break;
                    case StrategyType.TRAIL:
                        this.titleView.setText(R.string.trading_trail);
                        inflate(getContext(), R.layout.layout_trade_editarea_trail, this.layoutEditArea);
                        if (this.buyOrSell == 1) {
                            ((TextView) this.layoutEditArea.findViewById(R.id.total_label)).setText(R.string.trading_market_amount_to_sell);
                            this.layoutEditArea.findViewById(R.id.total).setId(R.id.amount);
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Trail_Order", "USD_Spot_Trail_Order");
                        break;
                    case StrategyType.OCO:
                        this.titleView.setText(R.string.trading_oco);
                        inflate(getContext(), R.layout.layout_trade_editarea_oco, this.layoutEditArea);
                        if (this.buyOrSell == 1) {
                            ((TextView) this.layoutEditArea.findViewById(R.id.total_label)).setText(R.string.trading_market_amount_to_sell);
                            this.layoutEditArea.findViewById(R.id.total).setId(R.id.amount);
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_OCO", "USD_Spot_OCO");
                        break;
                    case StrategyType.ICEBERG:
                        this.titleView.setText(R.string.trading_iceberg);
                        inflate(getContext(), R.layout.layout_trade_editarea_iceberg, this.layoutEditArea);
                        if (this.buyOrSell == 1) {
                            ((TextView) this.layoutEditArea.findViewById(R.id.total_label)).setText(R.string.trading_iceberg_sell_total_order_amount);
                            // Iceberg and TWAP use a different sell label and also retitle the
                            // price field as a lowest sell price.
                            this.layoutEditArea.findViewById(R.id.total).setId(R.id.amount);
                            ((TextView)this.layoutEditArea.findViewById(R.id.proto_price_label)).setText(R.string.trading_iceberg_lowest_sell_price);
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Iceberg_Order", "USD_Spot_Iceberg_Order");
                        break;
                    case StrategyType.TWAP:
                        this.titleView.setText(R.string.trading_twap);
                        inflate(getContext(), R.layout.layout_trade_editarea_twap, this.layoutEditArea);
                        if (this.buyOrSell == 1) {
                            ((TextView) this.layoutEditArea.findViewById(R.id.total_label)).setText(R.string.trading_iceberg_sell_total_order_amount);
                            this.layoutEditArea.findViewById(R.id.total).setId(R.id.amount);
                            ((TextView)this.layoutEditArea.findViewById(R.id.proto_price_label)).setText(R.string.trading_iceberg_lowest_sell_price);
                        }
                        AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_TWAP", "USD_Spot_TWAP");
                        break;
                    // Unknown codes get no title, no fields and no analytics event.
                    default:
                        break;
                }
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

    public void setOnChangeStrategyTypeListener(StrategyTypeGuard listener) {
        this.strategyTypeListener = listener;
    }

    protected InputArea() {
        super(null);
    }

    public static final class StrategyType {
        public static final int LIMIT = 1;
        public static final int MARKET = 2;
        public static final int TRIGGER_LIMIT = 3;
        public static final int TRIGGER_MARKET = 4;
        public static final int TRAIL = 5;
        public static final int OCO = 6;
        public static final int ICEBERG = 7;
        public static final int TWAP = 8;
        /**
         * The codes in ascending order, 1 to 8.
         */
        private static final int[] VALUES = new int[]{LIMIT, MARKET, TRIGGER_LIMIT, TRIGGER_MARKET, TRAIL, OCO, ICEBERG, TWAP};

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected StrategyType() {
        }
    }
}
