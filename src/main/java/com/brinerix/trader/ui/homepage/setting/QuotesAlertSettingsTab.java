/*
 * Builds the alert list for one coin. A fixed set of exchange rows, chosen by getSymbol, is bound
 * to the alerts container and filled with prices from one ticker request, which later refreshes
 * reuse. Each row shows the last price in the chosen display currency and lets the user enter high
 * and low bounds and switch the alert on or off. Every edit writes straight into the inherited
 * alerts map and calls saveAlerts. Editing a bound switches an open alert off, and switching an
 * alert on is refused until its bounds form a valid range.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.TickerInfoRequest;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.NumberFormats;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class QuotesAlertSettingsTab extends BaseQuotesAlertSettings {

    /**
     * Created in onInit after the base layout is set, because it needs alertsLayout as its
     * container.
     */
    protected TickerAdapter tickerAdapter;
    /**
     * Last ticker response, cached so that refreshes after the first can redraw the rows without a
     * new request.
     */
    TickerInfoRequest.TickerInfo tickerInfo;

    public QuotesAlertSettingsTab(Context context) {
        super(context);
    }

    public QuotesAlertSettingsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 selects the btc market list in TickerAdapter; any other value selects the ltc list.
     */
    protected abstract int getSymbol();

    @Override
    protected String[] getStrings() {
        String as[];
        as = new String[15];
        as[0] = "0";
        as[1] = "2";
        as[2] = "3";
        as[3] = "4";
        as[4] = "5";
        as[5] = "7";
        as[6] = "8";
        as[7] = "9";
        as[8] = "10";
        as[9] = "19";
        as[10] = "20";
        as[11] = "25";
        as[12] = "27";
        as[13] = "30";
        as[14] = "33";
        return as;
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Built after super.onInit so that alertsLayout already exists to hold the rows.
        tickerAdapter = new TickerAdapter();
        tickerAdapter.setContainer(alertsLayout);
    }

    @Override
    public void onRefresh() {
        // Runs first so that autoUpdateCurrency is current before tickers are applied.
        super.onRefresh();
        // Only a successful response sets tickerLoaded; after a failure it stays false and the
        // next refresh asks again.
        if (!tickerLoaded) {
            TickerInfoRequest tickerinforequest;
            tickerinforequest = new TickerInfoRequest();
            tickerinforequest.addListener(new AbstractNetTask() {

                @Override
                public final void onComplete(NetTask nettask, Object obj) {
                    TickerInfoRequest tickerinforequest1;
                    tickerinforequest1 = (TickerInfoRequest) nettask;
                    // The converted response replaces obj and is cached in both tickerInfo and the
                    // adapter.
                    obj = tickerinforequest1.getResponseConverted();
                    tickerLoaded = true;
                    tickerInfo = (TickerInfoRequest.TickerInfo) obj;
                    tickerAdapter.updateTickers(tickerInfo);
                }

                @Override
                public final void onException(QueueItem queueitem, Exception exception) {
                    ExceptionHandler.handle(exception, QuotesAlertSettingsTab.this,
                            2000);
                }

            });
            sendRequest(tickerinforequest);
        } else if (tickerAdapter != null && tickerInfo != null) {
            tickerAdapter.updateTickers(tickerInfo);
        }
        // Reloads the stored map, so edits made after this point go into the freshly loaded object
        // that saveAlerts writes.
        alerts = GlobalSettings.getQuoteAlerts(getContext());
    }

    /**
     * One exchange row: its id, display name and coin, price fields copied from the ticker, the
     * unit shown, and flags that mark a price needing conversion between USD and CNY.
     */
    public static final class TickerItem {

        public int exchangeId;
        public String exchangeName;
        public double buy;
        public double change;
        public double high;
        public double last;
        public double low;
        public double sell;
        public double volume;
        public String unit;
        public String coinSymbol;
        /**
         * Set when the display mode is USD but the exchange quotes in CNY; convertedFromUsd marks
         * the reverse case.
         */
        public boolean convertedFromCny;
        public boolean convertedFromUsd;

        public TickerItem(int exchangeId, String exchangeName, String unit, String coinSymbol) {
            this.exchangeId = exchangeId;
            this.exchangeName = exchangeName;
            this.unit = unit;
            this.coinSymbol = coinSymbol;
        }
    }

    /**
     * Adapter over a fixed row list. The rows keep their TickerItem objects across updates, so
     * each update changes values in place and then notifies.
     */
    final class TickerAdapter extends LinearItemAdapter<TickerItem> {

        /**
         * Gives each exchange id a distinct index, 0 to 8 for the btc ids and 9 to 14 for the ltc
         * ids; for example, id 30 maps to 1.
         */
        protected SparseIntArray alertIndexByExchange;
        protected ArrayList<TickerItem> items4;
        /**
         * Starts as an empty TickerInfo and holds the last one passed to updateTickers.
         */
        protected TickerInfoRequest.TickerInfo tickerInfo;

        public TickerAdapter() {
            super();
            items4 = new ArrayList<TickerItem>();
            alertIndexByExchange = new SparseIntArray();
            tickerInfo = new TickerInfoRequest.TickerInfo();
            // The btc branch adds nine exchanges and the other branch six; each row starts with a
            // lowercase unit that updateTickers may replace.
            if (getSymbol() == 0) {
                items4.add(new TickerItem(0, getResources().getString(R.string.quotes_alert_okcoin_cn), "cny", "btc"));
                alertIndexByExchange.put(0, 0);
                items4.add(new TickerItem(30, getResources().getString(R.string.quotes_alert_okcoin_com), "usd", "btc"));
                alertIndexByExchange.put(30, 1);
                items4.add(new TickerItem(2, getResources().getString(R.string.quotes_name_btcchina), "cny", "btc"));
                alertIndexByExchange.put(2, 7);
                items4.add(new TickerItem(4, getResources().getString(R.string.quotes_name_bitstamp), "usd", "btc"));
                alertIndexByExchange.put(4, 3);
                items4.add(new TickerItem(8, getResources().getString(R.string.quotes_name_huobi), "cny", "btc"));
                alertIndexByExchange.put(8, 6);
                items4.add(new TickerItem(27, getResources().getString(R.string.quotes_name_coinbase), "usd", "btc"));
                alertIndexByExchange.put(27, 4);
                items4.add(new TickerItem(19, getResources().getString(R.string.quotes_name_bitfinex), "usd", "btc"));
                alertIndexByExchange.put(19, 2);
                items4.add(new TickerItem(25, getResources().getString(R.string.quotes_name_itbit), "usd", "btc"));
                alertIndexByExchange.put(25, 5);
                items4.add(new TickerItem(7, getResources().getString(R.string.quotes_name_btce), "usd", "btc"));
                alertIndexByExchange.put(7, 8);
            } else {
                items4.add(new TickerItem(3, getResources().getString(R.string.quotes_alert_okcoin_cn), "cny", "ltc"));
                alertIndexByExchange.put(3, 9);
                items4.add(new TickerItem(33, getResources().getString(R.string.quotes_alert_okcoin_com), "usd", "ltc"));
                alertIndexByExchange.put(33, 10);
                items4.add(new TickerItem(10, getResources().getString(R.string.quotes_name_btcchina), "cny", "ltc"));
                alertIndexByExchange.put(10, 13);
                items4.add(new TickerItem(9, getResources().getString(R.string.quotes_name_huobi), "cny", "ltc"));
                alertIndexByExchange.put(9, 12);
                items4.add(new TickerItem(20, getResources().getString(R.string.quotes_name_bitfinex), "usd", "ltc"));
                alertIndexByExchange.put(20, 11);
                items4.add(new TickerItem(5, getResources().getString(R.string.quotes_name_btce), "usd", "ltc"));
                alertIndexByExchange.put(5, 14);
            }
            setItems(items4);
        }

        @Override
        public final OItemView<TickerItem> createItemView() {
            // Each row is drawn by a QuotesItemView.
            return new QuotesItemView(getContext());
        }

        /**
         * For each row, the result entry with the row's exchange id is copied in; rows without an
         * entry keep their earlier values.
         */
        public final void updateTickers(TickerInfoRequest.TickerInfo tickerinfo) {
            Iterator<TickerItem> iterator;
            tickerInfo = tickerinfo;
            iterator = items4.iterator();
            while (iterator.hasNext()) {
                TickerItem tickeritem;
                TickerInfoRequest.ResultItem resultitem;
                tickeritem = iterator.next();
                resultitem = tickerinfo.result.get(tickeritem.exchangeId);
                if (resultitem != null) {
                    // change is set only when a previous last price exists, so the first update
                    // leaves it at 0; a last price of 600 followed by 605 gives a change of 5.
                    if (tickeritem.last > 0) {
                        tickeritem.change = resultitem.last - tickeritem.last;
                    }
                    tickeritem.buy = resultitem.buy;
                    tickeritem.high = resultitem.high;
                    tickeritem.last = resultitem.last;
                    tickeritem.low = resultitem.low;
                    tickeritem.sell = resultitem.sell;
                    tickeritem.volume = resultitem.volume;
                    // Both flags are cleared first, so a changed mode never leaves an old
                    // conversion mark behind.
                    tickeritem.convertedFromCny = false;
                    tickeritem.convertedFromUsd = false;
                    // Mode 0 shows every row in CNY and marks USD-quoted exchanges for conversion,
                    // mode 1 does the reverse, and mode 2 shows the exchange's own moneytype; any
                    // other mode keeps the previous unit.
                    if (autoUpdateCurrency == 0) {
                        tickeritem.unit = "CNY";
                        if ("usd".equalsIgnoreCase(resultitem.moneytype)) {
                            tickeritem.convertedFromUsd = true;
                        }
                    }
                    if (autoUpdateCurrency == 1) {
                        tickeritem.unit = "USD";
                        if ("cny".equalsIgnoreCase(resultitem.moneytype)) {
                            tickeritem.convertedFromCny = true;
                        }
                    }
                    if (autoUpdateCurrency == 2) {
                        tickeritem.unit = resultitem.moneytype;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Row view for one exchange: mDataProvider holds its TickerItem, and every handler reads that
     * exchange's alert from the shared map, using the exchange id as a string key.
     */
    class QuotesItemView extends OItemView<TickerItem> {

        protected TextView marketName;
        protected TextView highEdit;
        protected TextView lastPrice;
        protected TextView lowEdit;
        protected Button toggleButton;
        // set while the view itself changes the inputs, so the listeners ignore those changes
        protected boolean updating;
        /**
         * Currency sign chosen in onResume, either the yen sign or "$".
         */
        protected String priceSymbol;

        public QuotesItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.tab_quotes_alert_settings_item);
            marketName = (TextView) getViewById(R.id.market_name);
            highEdit = (EditText) getViewById(R.id.alert_high_edit);
            lastPrice = (TextView) getViewById(R.id.last);
            lowEdit = (TextView) getViewById(R.id.alert_low_edit);
            toggleButton = (Button) getViewById(R.id.alert_opened);
            // Both bound fields and the toggle respect the updating guard, so text the view sets
            // itself is not taken as a user edit.
            highEdit.addTextChangedListener(new HighPriceWatcher());
            lowEdit.addTextChangedListener(new LowPriceWatcher());
            toggleButton.setOnClickListener(new ToggleClickListener());
        }

        @Override
        public void onResume() {
            GlobalSettings.QuoteAlert quotealert;
            double price;
            marketName.setText(mDataProvider.exchangeName);
            price = mDataProvider.last;
            // Rows at mPosition 0 and 1 always show last unconverted. On other rows a CNY price is
            // divided by the stored rate and a USD price is multiplied by it, so 600 USD at a rate
            // of 6.2 shows as 3720.
            if (mDataProvider.convertedFromCny && mPosition != 0) {
                price = mDataProvider.last / ExchangeRateSettings.getUsdCnyRate(getContext());
            }
            if (mDataProvider.convertedFromUsd && mPosition != 1) {
                price = mDataProvider.last * ExchangeRateSettings.getUsdCnyRate(getContext());
            }
            // mPosition 0 always shows the yen sign and mPosition 1 always shows "$"; other rows
            // show the yen sign only when the unit reads CNY in any letter case.
            priceSymbol = "$";
            if (mPosition == 0) {
                priceSymbol = "\u00A5";
            } else if (mPosition != 1 && mDataProvider.unit
                    .equalsIgnoreCase("CNY")) {
                priceSymbol = "\u00A5";
            }
            lastPrice.setText((new StringBuilder()).append(priceSymbol).append
                    (NumberFormats.formatGroupedTwoOrDash(price)).toString());
            // The guard stays on while the fields are filled, so the watchers do not create an
            // alert, switch one off or save.
            updating = true;
            quotealert = alerts.settings.get(String.valueOf(mDataProvider.exchangeId));
            String shownHigh = highEdit.getText().toString();
            String shownLow = lowEdit.getText().toString();
            String highText = "";
            String lowText = "";
            // A bound of 0 or below means unset and is shown as an empty field; a missing alert
            // leaves both fields empty.
            if (quotealert != null) {
                if (quotealert.high > 0) {
                    highText = priceFormat.format(quotealert.high);
                }
                if (quotealert.low > 0) {
                    lowText = priceFormat.format(quotealert.low);
                }

            }

            // Text is set only when it differs from what is shown, so a rebind leaves matching
            // input untouched.
            if (!highText.equals(shownHigh)) {
                highEdit.setText(highText);
            }

            if (!lowText.equals(shownLow)) {
                lowEdit.setText(lowText);
            }
            updating = false;
            // Called after the guard is cleared; refreshToggleState sets and clears the guard
            // itself.
            refreshToggleState();
        }

        /**
         * Selects the toggle and colours the last price from the alert's open flag; a row with no
         * stored alert is shown as closed.
         */
        public final void refreshToggleState() {
            updating = true;
            GlobalSettings.QuoteAlert quotealert = alerts.settings.get(String.valueOf(mDataProvider.exchangeId));
            if (quotealert != null) {
                toggleButton.setSelected(quotealert.opened);
                if (quotealert.opened) {
                    lastPrice.setTextColor(getResources().getColor(R.color.alert_open));
                } else {
                    lastPrice.setTextColor(getResources().getColor(R.color.alert_close));
                }
            } else {
                toggleButton.setSelected(false);
                lastPrice.setTextColor(getResources().getColor(R.color.alert_close));
            }
            updating = false;
        }

        final class HighPriceWatcher implements TextWatcher {

            @Override
            public final void afterTextChanged(Editable editable) {
                GlobalSettings.QuoteAlert quotealert;
                if (!updating) {
                    // On the first edit the alert is created, with its key and code set to the
                    // exchange id as a string, and with the row's name, coin and unit.
                    quotealert = alerts.settings.get(String.valueOf(mDataProvider.exchangeId));
                    if (quotealert == null) {
                        quotealert = new GlobalSettings.QuoteAlert();
                        quotealert.code = String.valueOf(mDataProvider.exchangeId);
                        quotealert.name = mDataProvider.exchangeName;
                        quotealert.symbol = mDataProvider.coinSymbol;
                        quotealert.unit = mDataProvider.unit;
                        alerts.settings.put(quotealert.code, quotealert);
                    }
                    String s = editable.toString();
                    // Empty input clears the bound to 0; text that fails to parse keeps the
                    // previous value, so "6.2.1" leaves the old high in place.
                    if (s.isEmpty()) {
                        quotealert.high = 0.0D;
                    } else {
                        try {
                            quotealert.high = Double.parseDouble(s);
                        } catch (Exception exception) {
                        }
                    }
                    // Changing a bound switches an open alert off, so the alert must be switched
                    // on again and pass the range check.
                    if (quotealert.opened) {
                        quotealert.opened = false;
                        refreshToggleState();
                    }
                    // Every change not made under the guard triggers a save.
                    saveAlerts();
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence charsequence, int i, int j,
                                                int k) {
            }

            @Override
            public final void onTextChanged(CharSequence charsequence, int i, int j,
                                            int k) {
            }
        }

        final class LowPriceWatcher implements TextWatcher {

            @Override
            public final void afterTextChanged(Editable editable) {
                GlobalSettings.QuoteAlert quotealert;
                if (!updating) {
                    quotealert = alerts.settings.get(String.valueOf(mDataProvider.exchangeId));
                    if (quotealert == null) {
                        quotealert = new GlobalSettings.QuoteAlert();
                        quotealert.code = String.valueOf(mDataProvider.exchangeId);
                        quotealert.name = mDataProvider.exchangeName;
                        quotealert.symbol = mDataProvider.coinSymbol;
                        quotealert.unit = mDataProvider.unit;
                        alerts.settings.put(quotealert.code, quotealert);
                    }
                    String s = editable.toString();
                    if (s.isEmpty()) {
                        quotealert.low = 0.0D;
                    } else {
                        try {
                            quotealert.low = Double.parseDouble(s);
                        } catch (Exception exception) {
                        }
                    }
                    if (quotealert.opened) {
                        quotealert.opened = false;
                        refreshToggleState();
                    }
                    saveAlerts();
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence charsequence, int i, int j,
                                                int k) {
            }

            @Override
            public final void onTextChanged(CharSequence charsequence, int i, int j,
                                            int k) {
            }
        }

        final class ToggleClickListener implements View.OnClickListener {

            @Override
            public final void onClick(View view) {
                if (!updating) {
                    GlobalSettings.QuoteAlert quotealert = alerts.settings.get(String.valueOf(mDataProvider.exchangeId));
                    // A row that has never been edited has no alert and cannot be switched on.
                    if (quotealert == null) {
                        toast.show(
                                emptyInputMessage, Integer.valueOf(2000)
                                        .intValue());
                        return;
                    }
                    // an alert can only be switched on with a valid price range
                    if (!quotealert.opened) {
                        // Both bounds at 0 are rejected, and a single bound passes. With both set,
                        // low must be below high, so low 620 with high 600 is refused while low
                        // 580 passes.
                        if (quotealert.high == 0) {
                            if (quotealert.low == 0) {
                                toast.show(
                                        emptyInputMessage, Integer
                                                .valueOf(2000).intValue());
                                return;
                            }
                        } else if (quotealert.low != 0) {
                            if (quotealert.low >= quotealert.high) {
                                toast.show(
                                        invalidRangeMessage,
                                        Integer.valueOf(2000)
                                                .intValue());
                                return;
                            }
                        }
                    }

                    if (updating) {
                        return;
                    }

                    // Switching off skips the checks above; the new flag is then redrawn and
                    // saved.
                    quotealert = alerts.settings.get(String.valueOf(mDataProvider.exchangeId));
                    quotealert.opened = !quotealert.opened;
                    refreshToggleState();
                    saveAlerts();
                }
            }
        }
    }

}
