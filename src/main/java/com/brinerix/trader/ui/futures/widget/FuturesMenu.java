/*
 * Shows futures menu rows in a ListView: MenuAdapter creates one FuturesMenuItemView per row, and
 * each row displays an optional section header and a title taken from its MenuEntry. Clicking a
 * row selects an action by the entry's titleRes, tracks an analytics event given both a CNY and a
 * USD event name, and starts the matching screen. Most actions share a final step that attaches
 * the cached index symbol as a FuturesIntentExtra. The K-line and calculator actions instead need
 * the selected ticker, build their own extras and start their screens directly.
 */
package com.brinerix.trader.ui.futures.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.o.android.adapter.PopupMenuAdapter;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.ui.ChartActivity;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.ui.futures.menu.FuturesAccountActivity;
import com.brinerix.trader.ui.futures.menu.FuturesActionBaseActivity;
import com.brinerix.trader.ui.futures.menu.FuturesCalculatorActivity;
import com.brinerix.trader.ui.futures.menu.FuturesOpenOrdersActivity;
import com.brinerix.trader.ui.futures.menu.FuturesOpenPositionsActivity;
import com.brinerix.trader.ui.futures.menu.FuturesOrderHistoryActivity;
import com.brinerix.trader.ui.futures.menu.FuturesOverviewActivity;
import com.brinerix.trader.ui.futures.menu.FuturesSettingsActivity;
import com.brinerix.trader.ui.futures.menu.FuturesTransactionsActivity;
import com.brinerix.trader.ui.futures.menu.FuturesTransferActivity;
import com.brinerix.trader.ui.futures.menu.Liquidation.LiquidationActivity;
import com.brinerix.trader.ui.futures.menu.calculator.FuturesCalculatorV2Activity;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.ContractIds;

/**
 * The constructors only pass through to ListView; rows come from whatever adapter a caller
 * attaches.
 */
public class FuturesMenu extends ListView {

    public FuturesMenu(final Context context) {
        super(context);
    }

    public FuturesMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FuturesMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A sectionRes of 0 means the row has no group header. titleRes supplies the row text and
     * also selects the click action.
     */
    public static final class MenuEntry {
        public int sectionRes;
        public int titleRes;
    }

    /**
     * Inner row view; mDataProvider is the MenuEntry bound to the row and is read both when the
     * row is shown and when it is clicked.
     */
    class FuturesMenuItemView extends OItemView<MenuEntry> {

        protected TextView groupLabel;
        protected TextView titleLabel;

        public FuturesMenuItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            // Inflates the row layout and looks up its two labels, which onResume fills in.
            setContentView(R.layout.menu_item_futures_drawer);

            groupLabel = (TextView) getViewById(R.id.txt_group);
            titleLabel = (TextView) getViewById(R.id.txt_title);

            // The handler reads mDataProvider at click time, so it acts on whichever entry the row
            // holds at that moment.
            setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Left null when titleRes matches no case, so clicking such a row starts
                    // nothing.
                    Intent intent = null;

                    // The action is keyed on the title string resource, so two entries with the
                    // same titleRes behave identically.
                    switch (mDataProvider.titleRes) {
                        case R.string.account_equity: {
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Account_Equity", "USD_Future_Menu_Account_Equity");
                            intent = new Intent(getContext(), FuturesAccountActivity.class);
                            break;
                        }
                        case R.string.futures_menu_open_positions: {
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Order_Position", "USD_Future_Menu_Order_Position");
                            intent = new Intent(getContext(), FuturesOpenPositionsActivity.class);
                            break;
                        }
                        case R.string.futures_menu_order_history: {
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Order_History", "USD_Future_Menu_Order_History");
                            intent = new Intent(getContext(), FuturesOrderHistoryActivity.class);
                            break;
                        }
                        case R.string.futures_menu_open_orders: {
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Order", "USD_Future_Menu_Order");
                            intent = new Intent(getContext(), FuturesOpenOrdersActivity.class);
                            break;
                        }
                        case R.string.futures_transactions:{
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Transactions",
                                    "USD_Future_Menu_Transactions");
                            intent = new Intent(getContext(), FuturesTransactionsActivity.class);
                            break;
                        }
                        case R.string.futures_menu_Liquidation:
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Liquidation", "USD_Future_Menu_Liquidation");
                            intent = new Intent(getContext(), LiquidationActivity.class);
                            break;
                        case R.string.futures_menu_transfer: {
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Transfer", "USD_Future_Menu_Transfer");
                            intent = new Intent(getContext(), FuturesTransferActivity.class);
                            break;
                        }
                        case R.string.futures_menu_kline: {
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_K_Line", "USD_Future_Menu_K_Line");

                            // Without a selected ticker the case breaks with intent still null:
                            // the analytics event has been tracked, but no screen opens.
                            FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
                            if (ticker == null) {
                                break;
                            }

                            intent = new Intent(getContext(), ChartActivity.class);

                            ChartActivity.ChartExtra extra = new ChartActivity.ChartExtra();

                            // The chart receives the cached index as symbol, along with the
                            // ticker's contract id, contract type and the sequence ContractIds
                            // derives from that id.
                            extra.symbol = FuturesTickerHolder.getInstance().getCachedIndex();
                            extra.marketCode = ContractIds.getSequence(ticker.contractId);
                            extra.contractId = ticker.contractId;
                            extra.contractType = ticker.contractType;

                            extra.putTo(intent);

                            getContext().startActivity(intent);

                            // The chart is already started here; clearing intent keeps the common
                            // block below from starting it a second time with a
                            // FuturesIntentExtra.
                            intent = null;

                            break;
                        }
                        case R.string.futures_menu_calculator: {
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Calculator", "USD_Future_Menu_Calculator");

                            FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
                            if (ticker == null) break;

                            // Opens FuturesCalculatorV2Activity, carrying the extra type declared
                            // in FuturesCalculatorActivity.
                            intent = new Intent(getContext(), FuturesCalculatorV2Activity.class);

                            FuturesCalculatorActivity.FuturesCalculaotrExtra extra = new FuturesCalculatorActivity.FuturesCalculaotrExtra();
                            extra.symbol = FuturesTickerHolder.getInstance().getCachedIndex();
                            // The ticker's unit amount and last price preset the calculator's
                            // values.
                            extra.unitAmount = ticker.unitAmount;
                            extra.last = ticker.last;

                            extra.putTo(intent);

                            getContext().startActivity(intent);

                            // Cleared for the same reason as in the K-line case: the screen has
                            // already been started above.
                            intent = null;

                            break;
                        }
                        case R.string.futures_menu_settings:
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Account_Setting", "USD_Future_Menu_Account_Setting");
                            intent = new Intent(getContext(), FuturesSettingsActivity.class);
                            break;
                        case R.string.futures_menu_overview:
                            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Menu_Overview", "USD_Future_Menu_Overview");
                            intent = new Intent(getContext(), FuturesOverviewActivity.class);
                            break;
                    }

                    // Common tail for every case that left intent set: it attaches the cached
                    // index symbol and starts the screen.
                    if (intent != null) {
                        FuturesActionBaseActivity.FuturesIntentExtra extra = new FuturesActionBaseActivity.FuturesIntentExtra();
                        extra.symbol = FuturesTickerHolder.getInstance().getCachedIndex();
                        extra.putTo(intent);

                        getContext().startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onResume() {
            // A sectionRes of 0 hides the header with GONE, so it takes no space; any other value
            // is treated as a string resource id.
            if (mDataProvider.sectionRes == 0) {
                groupLabel.setVisibility(GONE);
            } else {
                groupLabel.setText(mDataProvider.sectionRes);
                groupLabel.setVisibility(VISIBLE);
            }

            titleLabel.setText(mDataProvider.titleRes);
        }
    }

    /**
     * Non-static inner class, so each adapter belongs to a FuturesMenu and builds its rows with
     * that menu's context.
     */
    public final class MenuAdapter extends PopupMenuAdapter<MenuEntry> {
        @Override
        public final OItemView<MenuEntry> createItemView() {
            return new FuturesMenuItemView(getContext());
        }
    }

    /**
     * Neither assigned nor read within this class; it holds whatever adapter a caller stores here.
     */
    public MenuAdapter adapter;
}
