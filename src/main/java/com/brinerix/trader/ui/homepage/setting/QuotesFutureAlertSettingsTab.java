/*
 * Shows price-alert settings for four futures contracts of one coin, with one row per contract
 * type, inside the alert settings tab. refresh requests futures ticker data, and applyTickerInfo
 * copies each contract's prices and id into the matching FutureAlertItem before the adapter
 * rebinds its rows. Each row's onResume shows the contract label and the converted last price,
 * then loads the stored high and low bounds from the shared alerts settings, keyed by contract id.
 * Editing a bound or pressing the open button changes that shared entry and saves it, while the
 * updating flag keeps programmatic changes from being treated as user edits.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.TickerFutureInfoRequest;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.NumberFormats;

import java.util.ArrayList;

public abstract class QuotesFutureAlertSettingsTab extends BaseQuotesAlertSettings
{
    /**
     * Selects the coin. 0 gives BTC rows and any other value gives LTC; 1 also makes the rows
     * compact.
     */
    protected abstract int getSymbol();

    /**
     * Row view for one contract. mDataProvider is the bound FutureAlertItem, and every handler
     * reads and writes the alerts entry keyed by its contractId.
     */
    class QuotesFutureItemView extends OItemView<FutureAlertItem>
    {
        protected TextView marketName, contractSite, lastPrice;
        protected TextView highEdit, lowEdit;
        protected Button openButton;
        protected String currencySymbol;
        /**
         * True while code, not the user, changes the edits or the button. The watchers and the
         * click listener then return early instead of writing to alerts.
         */
        protected boolean updating;

        final String thisWeekLabel = getResources().getString(R.string.quotes_futures_this_week);
        final String nextWeekLabel = getResources().getString(R.string.quotes_futures_next_week);
        final String monthLabel = getResources().getString(R.string.quotes_futures_month);
        final String quarterLabel = getResources().getString(R.string.quotes_futures_quarter);

        /**
         * Set for symbol 1 rows. With a non-zero autoUpdateCurrency it switches the price to three
         * decimals.
         */
        protected boolean compact = false;

        public QuotesFutureItemView(Context context, boolean compact)
        {
            super(context);
            this.compact = compact;
        }

        @Override
        public void onCreate()
        {
            setContentView(R.layout.tab_quotes_alert_settings_item);
            marketName = (TextView) getViewById(R.id.market_name);
            contractSite = (TextView) getViewById(R.id.site);
            highEdit = (EditText) getViewById(R.id.alert_high_edit);
            lastPrice = (TextView) getViewById(R.id.last);
            lowEdit = (TextView) getViewById(R.id.alert_low_edit);
            openButton = (Button) getViewById(R.id.alert_opened);

            // Listeners are attached once here. onResume can run many times for a row and relies
            // on updating to keep them quiet.
            highEdit.addTextChangedListener(new HighAlertWatcher());
            lowEdit.addTextChangedListener(new LowAlertWatcher());
            openButton.setOnClickListener(new OpenAlertClickListener());
        }

        @Override
        public void onResume()
        {
            marketName.setText(mDataProvider.contractName);
            // The contract id is only set by applyTickerInfo, so before a ticker arrives the site
            // shows a dash and no alert bounds are loaded below.
            if (TextUtils.isEmpty(mDataProvider.contractId))
            {
                contractSite.setText("——");
            }
            else
            {
                StringBuffer contracts = new StringBuffer();
                // Types 1 to 4 map to this week, next week, month and quarter; any other type adds
                // no label.
                switch (mDataProvider.contractType)
                {
                case 1:
                    contracts.append(thisWeekLabel);
                    break;
                case 2:
                    contracts.append(nextWeekLabel);
                    break;
                case 3:
                    contracts.append(monthLabel);
                    break;
                case 4:
                    contracts.append(quarterLabel);
                    break;
                default:
                    break;
                }
                // Appends the characters at indexes 4 through 7 of the contract id after the
                // label, so the id must be at least eight characters long.
                contracts.append(mDataProvider.contractId.substring(4, 8));
                contractSite.setText(contracts);
            }

            double lastVal;
            // Only a USD item keeps the raw price; any other currency multiplies it by the stored
            // USD to CNY rate. For example, last 400 with rate 6.5 gives lastVal 2600, shown with
            // the ¥ sign when the currency is CNY.
            if ("usd".equalsIgnoreCase(mDataProvider.currency))
            {
                lastVal = mDataProvider.last;
            }
            else
            {
                lastVal = mDataProvider.last * ExchangeRateSettings.getUsdCnyRate(getContext());
            }

            String lastStr;
            // Compact rows use three decimals unless autoUpdateCurrency is 0, the mode that
            // applyTickerInfo maps to CNY. Other rows use the grouped two-decimal format.
            if (compact && autoUpdateCurrency != 0)
            {
                lastStr = NumberFormats.formatThreeDecimalsOrDash(lastVal);
            }
            else
            {
                lastStr = NumberFormats.formatGroupedTwoOrDash(lastVal);
            }

            // Any currency other than CNY, compared case-insensitively, gets the dollar sign.
            currencySymbol = mDataProvider.currency.equalsIgnoreCase("CNY") ? "¥" : "$";
            lastPrice.setText(currencySymbol + lastStr);

            if (!TextUtils.isEmpty(mDataProvider.contractId))
            {
                // Raised so the setText calls below don't fire the watchers, which would otherwise
                // save the entry and close an open alert.
                updating = true;

                GlobalSettings.QuoteAlert alert = alerts.settings.get(String.valueOf(mDataProvider.contractId));
                String high = highEdit.getText().toString();
                String low = lowEdit.getText().toString();
                String highAlert = "";
                String lowAlert = "";

                if (alert != null)
                {
                    // A bound of 0 or less means unset and shows as an empty field, matching the
                    // watchers, which store 0 for empty text.
                    if (alert.high > 0)
                    {
                        highAlert = priceFormat.format(alert.high);
                    }

                    if (alert.low > 0)
                    {
                        lowAlert = priceFormat.format(alert.low);
                    }
                }

                // Writing only when the text differs leaves a field alone when it already shows
                // the stored value.
                if (!highAlert.equals(high))
                {
                    highEdit.setText(highAlert);
                }
                if (!lowAlert.equals(low))
                {
                    lowEdit.setText(lowAlert);
                }

                updating = false;
                refreshOpenState();
            }
        }

        /**
         * Sets the button's selected state and the price color from the stored opened flag. A
         * contract with no alert entry counts as closed.
         */
        public final void refreshOpenState()
        {
            // Guards the listeners while the button state changes. Because updating is reset to
            // false on exit, calling this in the middle of a guarded section ends that guard
            // early.
            updating = true;
            GlobalSettings.QuoteAlert alert = alerts.settings.get(String.valueOf(mDataProvider.contractId));
            if (alert != null)
            {
                openButton.setSelected(alert.opened);
                if (alert.opened)
                {
                    lastPrice.setTextColor(getResources().getColor(R.color.alert_open));
                }
                else
                {
                    lastPrice.setTextColor(getResources().getColor(R.color.alert_close));
                }
            }
            else
            {
                openButton.setSelected(false);
                lastPrice.setTextColor(getResources().getColor(R.color.alert_close));
            }
            updating = false;
        }
        final class HighAlertWatcher implements TextWatcher
        {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public final void afterTextChanged(Editable s)
            {
                if (updating)
                {
                    return;
                }
                // On the first edit, creates the alert entry, copies the contract's name, symbol
                // and currency into it, and registers it under the contract id.
                GlobalSettings.QuoteAlert alert = alerts.settings.get(String.valueOf(mDataProvider.contractId));
                if (alert == null)
                {
                    alert = new GlobalSettings.QuoteAlert();
                    alert.code = String.valueOf(mDataProvider.contractId);
                    alert.name = mDataProvider.contractName;
                    alert.symbol = mDataProvider.symbol;
                    alert.unit = mDataProvider.currency;
                    alerts.settings.put(alert.code, alert);
                }

                String str = s.toString();
                // Empty text clears the bound to 0. Text that doesn't parse as a double, such as a
                // lone "-", leaves the previous bound in place.
                if (str.isEmpty())
                {
                    alert.high = 0;
                }
                else
                {
                    try
                    {
                        alert.high = Double.parseDouble(str);
                    }
                    catch (Exception e)
                    {
                    }
                }

                // Any change to a bound closes an open alert, so the user must reopen it and pass
                // validation again.
                if (alert.opened)
                {
                    alert.opened = false;
                    refreshOpenState();
                }

                // Changes are persisted only for rows that already have a contract id.
                if (!TextUtils.isEmpty(mDataProvider.contractId))
                {
                    saveAlerts();
                }
            }
        }

        /**
         * Mirrors HighAlertWatcher for the lower bound, with the same rules for creating,
         * clearing, parsing and closing.
         */
        final class LowAlertWatcher implements TextWatcher
        {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public final void afterTextChanged(Editable s)
            {
                if (updating)
                {
                    return;
                }
                GlobalSettings.QuoteAlert alert = alerts.settings.get(String.valueOf(mDataProvider.contractId));
                if (alert == null)
                {
                    alert = new GlobalSettings.QuoteAlert();
                    alert.code = String.valueOf(mDataProvider.contractId);
                    alert.name = mDataProvider.contractName;
                    alert.symbol = mDataProvider.symbol;
                    alert.unit = mDataProvider.currency;
                    alerts.settings.put(alert.code, alert);
                }

                String str = s.toString();
                if (str.isEmpty())
                {
                    alert.low = 0;
                }
                else
                {
                    try
                    {
                        alert.low = Double.parseDouble(str);
                    }
                    catch (Exception e)
                    {
                    }
                }

                if (alert.opened)
                {
                    alert.opened = false;
                    refreshOpenState();
                }

                if (!TextUtils.isEmpty(mDataProvider.contractId))
                {
                    saveAlerts();
                }
            }
        }

        /**
         * Toggles the alert on or off. Only opening is validated; closing succeeds whenever an
         * entry exists.
         */
        final class OpenAlertClickListener implements View.OnClickListener
        {

            @Override
            public final void onClick(View v)
            {
                if (updating)
                {
                    return;
                }

                GlobalSettings.QuoteAlert alert = alerts.settings.get(String.valueOf(mDataProvider.contractId));
                if (alert == null)
                {
                    toast.show(emptyInputMessage, 2000);
                    return;
                }

                // Opening needs at least one bound, and when both are set the low must be below
                // the high. High 500 with low 600 or 500 is refused, while high 0 with low 300 is
                // accepted as a low-only alert.
                if (!alert.opened)
                {
                    if (alert.high == 0)
                    {
                        if (alert.low == 0)
                        {
                            toast.show(emptyInputMessage, 2000);
                            return;
                        }
                    }
                    else if (alert.low != 0 && alert.low >= alert.high)
                    {
                        toast.show(invalidRangeMessage, 2000);
                        return;
                    }
                }

                if (updating)
                {
                    return;
                }
                GlobalSettings.QuoteAlert al = alerts.settings.get(String.valueOf(mDataProvider.contractId));
                // Flips opened on the stored entry, then refreshOpenState updates the button and
                // the price color to match.
                al.opened = !al.opened;
                refreshOpenState();

                if (!TextUtils.isEmpty(mDataProvider.contractId))
                {
                    saveAlerts();
                }
            }

        }
    }

    /**
     * Quote values for one contract row, filled by applyTickerInfo. contractId stays null and
     * currency stays USD until a ticker result for that row's type arrives.
     */
    public static final class FutureAlertItem
    {
        public double buyPrice;
        /**
         * Difference between the newest and the previous last price. It stays 0 until a second
         * update arrives after a positive price.
         */
        public double change;
        public double high;
        public double last;
        public double low;
        public double sellPrice;
        public double volume;
        public int contractType;
        public String currency = "USD";
        public String symbol = "BTC";
        public String contractName;
        public String contractId;
        public FutureAlertItem(int contractType, String contractName, String symbol)
        {
            this.contractType = contractType;
            this.contractName = contractName;
            this.symbol = symbol;
        }
    }

    /**
     * Holds the fixed list of four contract rows and merges ticker results into them.
     */
    final class FuturesAlertAdapter extends LinearItemAdapter<FutureAlertItem>
    {
        protected ArrayList<FutureAlertItem> items = new ArrayList<FutureAlertItem>();

        /**
         * Most recent ticker passed to applyTickerInfo. It starts as an empty instance rather than
         * null.
         */
        protected TickerFutureInfoRequest.FutureTickerInfo latestTicker = new TickerFutureInfoRequest.FutureTickerInfo();

        public FuturesAlertAdapter()
        {
            String symbol;
            // Symbol 0 builds BTC rows and any other value builds LTC rows.
            if (getSymbol() == 0)
            {
                symbol = "BTC";
            }
            else
            {
                symbol = "LTC";
            }

            items.clear();
            // contract types: this week, next week, month, quarter
            items.add(new FutureAlertItem(1, "OKCoin", symbol));
            items.add(new FutureAlertItem(2, "OKCoin", symbol));
            items.add(new FutureAlertItem(3, "OKCoin", symbol));
            items.add(new FutureAlertItem(4, "OKCoin", symbol));
            setItems(items);
        }

        @Override
        public final OItemView<FutureAlertItem> createItemView()
        {
            // Symbol 1 rows are built compact.
            return new QuotesFutureItemView(getParentContext(), getSymbol() == 1);
        }

        /**
         * Updates each row from the ticker entry for its contract type, then rebinds the rows and
         * hides those that have no price.
         */
        public final void applyTickerInfo(TickerFutureInfoRequest.FutureTickerInfo info)
        {
            latestTicker = info;
            for (FutureAlertItem it : items)
            {
                // A contract type missing from the result leaves that row's values unchanged.
                TickerFutureInfoRequest.FutureResultItem item = info.result.get(it.contractType);
                if (item != null)
                {
                    // change is computed before last is overwritten, and only once a previous
                    // price exists. For example, 400.5 followed by 402 gives 1.5.
                    if (it.last > 0)
                    {
                        it.change = item.last - it.last;
                    }
                    it.buyPrice = item.buy;
                    it.high = item.high;
                    it.last = item.last;
                    it.low = item.low;
                    it.sellPrice = item.sell;
                    it.volume = item.volume;
                    it.contractId = item.contractId;

                    // autoUpdateCurrency 0 forces CNY and 1 forces USD; any other value keeps the
                    // row's current currency.
                    if (autoUpdateCurrency == 0)
                    {
                        it.currency = "CNY";
                    }
                    if (autoUpdateCurrency == 1)
                    {
                        it.currency = "USD";
                    }
                }
            }

            // Rebinding runs first so that each row's lastPrice text is current before it is
            // checked below.
            notifyDataSetChanged();

            // Rows whose price renders as the dash placeholder are hidden, and shown again once a
            // price arrives. The cast assumes every child is a QuotesFutureItemView.
            for (int i = 0; i < contentLayout.getChildCount(); i++)
            {
                QuotesFutureItemView view = (QuotesFutureItemView) contentLayout.getChildAt(i);
                if (view.lastPrice.getText().toString().contains("——"))
                {
                    view.setVisibility(View.GONE);
                }
                else
                {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Created in onInit. refresh checks it for null only on the cached-ticker path.
     */
    FuturesAlertAdapter adapter;
    /**
     * Last converted ticker response, reused by refresh when tickerLoaded is set instead of
     * sending another request.
     */
    Object tickerInfo;

    private LinearLayout contentLayout;

    public QuotesFutureAlertSettingsTab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public QuotesFutureAlertSettingsTab(Context context)
    {
        super(context);
    }

    @Override
    protected String[] getStrings()
    {
        return new String[]{"0", "2", "3", "4", "5", "7", "8", "9", "10", "19", "20", "30", "33"};
    }

    @Override
    public final void onInit()
    {
        super.onInit();

        // The adapter is created before its container, and the container is inserted at index 0 so
        // the futures rows come first in alertsLayout.
        adapter = new FuturesAlertAdapter();

        contentLayout = (LinearLayout) View
                .inflate(getContext(), R.layout.tab_quotes_child, null);
        adapter.setContainer(contentLayout);

        alertsLayout.addView(contentLayout, 0);
    }

    @Override
    public final void refresh()
    {
        super.refresh();

        if (!tickerLoaded)
        {
            int symbol = getSymbol();

            final TickerFutureInfoRequest req = new TickerFutureInfoRequest();
            // The symbol is passed through a static field of the request class. It is shared by
            // every request of that type and must be set before sending.
            TickerFutureInfoRequest.outSymbol = symbol;

            req.addListener(new AbstractNetTask()
            {
                @Override
                public void onException(QueueItem toke, Exception e)
                {
                    ExceptionHandler.handle(e, QuotesFutureAlertSettingsTab.this, 2000);
                }

                @Override
                public final void onComplete(NetTask toke, Object result)
                {
                    // Caches the converted response for later refreshes before applying it to the
                    // rows.
                    tickerInfo = ((TickerFutureInfoRequest) toke).getResponseConverted();
                    adapter.applyTickerInfo((TickerFutureInfoRequest.FutureTickerInfo) tickerInfo);
                }
            });

            sendRequest(req);
        }
        else
        {
            if (adapter != null && tickerInfo != null)
            {
                adapter.applyTickerInfo((TickerFutureInfoRequest.FutureTickerInfo) tickerInfo);
            }
        }

        // The alert settings are reloaded on every refresh. Rows read this object when they bind
        // and when the user edits.
        alerts = GlobalSettings.getQuoteAlerts(getContext());
    }
}
