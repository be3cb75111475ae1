/*
 * Shows a settings tab where the user sets high and low price alerts for a fixed list of fifteen
 * quote types and switches each alert on or off. QuotesAdapter builds the rows from a hard-coded
 * list and fills in prices when a ticker request succeeds. Each QuotesItemView edits entries in
 * the shared quoteAlerts map, keyed by the type id as a string, and every edit or toggle starts a
 * QuoteAlertsTask that writes the whole map to GlobalSettings in the background. loadAlertSettings
 * sends the stored alerts to the server with the push registration id and language, and calls the
 * parent's loadAlertSettings once the server accepts them. initView must run before any of this,
 * since it creates the adapter, toast, alert map and registration id.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.QuotesAlertPullRequest;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoReq;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoRes;
import com.brinerix.trader.request.QuotesAlertPullRequest$SettingItem;
import com.brinerix.trader.request.QuotesAlertPullRequest$Settings;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.TickerInfoRequest;
import com.brinerix.trader.request.TickerInfoRequest$ResultItem;
import com.brinerix.trader.request.TickerInfoRequest$TickInfoReq;
import com.brinerix.trader.request.TickerInfoRequest$TickInfoRes;
import com.brinerix.trader.request.TickerInfoResult;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GlobalSettings$QuoteAlert;
import com.brinerix.trader.util.GlobalSettings$QuoteAlerts;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.BaseRequest;
import com.o.android.net.RequestListener;
import com.umeng.message.UmengRegistrar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class QuotesAlertSettingsTab extends MultiStateView {
    /**
     * Shown by the toggle when a row has no alert entry yet, or when both its bounds are zero.
     */
    protected String emptyHighMessage;
    /**
     * Shown when opening an alert whose nonzero low bound is at or above its high bound.
     */
    protected String invalidRangeMessage;
    /**
     * Set true only by a successful ticker response, so onActivated keeps requesting prices on
     * each activation until one succeeds.
     */
    protected boolean dataLoaded = false;
    protected String titleText;

    /**
     * Alert map shared by every row view: rows change its entries in place and QuoteAlertsTask
     * saves it. It is replaced by a fresh read from GlobalSettings in initView and on every
     * onActivated.
     */
    protected GlobalSettings$QuoteAlerts quoteAlerts;
    protected QuotesAdapter quotesAdapter;
    protected LinearLayout listContainer;
    /**
     * The latest save task, kept so that a new save can cancel one that is still running.
     */
    protected QuoteAlertsTask quoteAlertsTask;

    /**
     * Formats bounds for the inputs with at most two decimals and no trailing zeros. For example,
     * 1234.5 shows as "1234.5" and 1234.567 shows as "1234.57".
     */
    protected DecimalFormat priceFormat = new DecimalFormat("#.##");

    protected Drawable selectedIcon;

    protected Drawable normalIcon;

    private String registrationId;

    public QuotesAlertSettingsTab(Context context) {
        super(context);
    }

    public QuotesAlertSettingsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the stored alerts fresh from GlobalSettings rather than using the quoteAlerts field.
     * The parent's loadAlertSettings runs later, only after the server accepts the push.
     */
    @Override
    public void loadAlertSettings() {
        pushAlertSettings(GlobalSettings.getQuoteAlerts(getContext()));
    }

    /**
     * Builds one SettingItem per alert into a single Settings object, adds the language, and sends
     * it as one request whose result goes to AlertSettingsPushListener.
     */
    private void pushAlertSettings(GlobalSettings$QuoteAlerts quoteAlerts) {
        QuotesAlertPullRequest$Settings settings = new QuotesAlertPullRequest$Settings();
        HashMap<String, GlobalSettings$QuoteAlert> currentSettings = quoteAlerts.settings;
        // When nothing is stored yet, the default list holds the same fifteen codes as the adapter
        // rows. Each one is sent switched off, so the server still gets an entry for every row.
        if (currentSettings.size() == 0) {
            // push all alert items with default configs.
            String[] defaultTypes = new String[]{
                    "0",
                    "2",
                    "3",
                    "4",
                    "5",
                    "7",
                    "8",
                    "9",
                    "10",
                    "19",
                    "20",
                    "25",
                    "27",
                    "30",
                    "33"
            };
            boolean alertOpened = false;
            for (String type : defaultTypes) {
                QuotesAlertPullRequest$SettingItem item = new QuotesAlertPullRequest$SettingItem(type, alertOpened);
                // The device token is set inside the loop but gets the same value on each pass, so
                // it ends up as the registration id even when the list is long.
                settings.device_token = registrationId;
                settings.alerts.add(item);
            }
        } else {
            // push all alert items with currently user configs
            for (String code : currentSettings.keySet()) {
                String type = currentSettings.get(code).code;
                String displayName = currentSettings.get(code).name;
                boolean isOpened = currentSettings.get(code).opened;
                double high = currentSettings.get(code).high;
                double low = currentSettings.get(code).low;
                QuotesAlertPullRequest$SettingItem item = new QuotesAlertPullRequest$SettingItem(type, displayName, isOpened, high, low);
                settings.device_token = registrationId;
                settings.alerts.add(item);
            }
        }

        // Runs after the items are added. Only Chinese locales set a lang value; any other locale
        // leaves it as the Settings default.
        setCurrentLanguageCode(settings);

        QuotesAlertPullRequest request = new QuotesAlertPullRequest();
        QuotesAlertPullRequest$AlertInfoReq req = new QuotesAlertPullRequest$AlertInfoReq();
        req.setting = settings;
        request.setRequestData(req);
        // The listener keeps the tab so that a success can call onSettingsSaved and a failure can
        // report through RequestErrorHandler.
        request.setListener(new AlertSettingsPushListener(this));
        sendRequest(request);
    }

    /**
     * Called on push success. It calls the parent's loadAlertSettings directly, which skips this
     * class's override and so does not push again.
     */
    final void onSettingsSaved() {
        super.loadAlertSettings();
    }

    private void setCurrentLanguageCode(QuotesAlertPullRequest$Settings settings) {
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // The language code is only set when the language is Chinese; the country picks the variant.
        if ("zh".equals(language)) {
            // For example, zh_HK and zh_TW give "zh_tw", while zh_CN, or Chinese with an empty
            // country, gives "zh_cn".
            settings.lang = (country.contains("TW") || country.contains("HK")) ? "zh_tw" : "zh_cn";
        }
    }

    /**
     * The parent's setup runs first, then the layout, resources and view lookups. The adapter must
     * exist before any ticker result arrives, because TickerListener writes straight into it.
     */
    @Override
    public void initView() {
        super.initView();
        setContentView(2130903116);

        Resources resources = getResources();
        selectedIcon = resources.getDrawable(2130837662);
        normalIcon = resources.getDrawable(2130837663);
        emptyHighMessage = resources.getString(2131231321);
        invalidRangeMessage = resources.getString(2131231322);
        titleText = resources.getString(2131231266);

        // The map is loaded before the adapter is built, since every row view reads it when it
        // binds.
        quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());
        toast = (OToast) findView(R.id.toast);
        listContainer = (LinearLayout) findView(R.id.quotes_list);
        quotesAdapter = new QuotesAdapter(this);
        // The adapter creates its row views inside listContainer, not in a list view, so all
        // fifteen rows live inside the scroll view.
        quotesAdapter.attachTo(listContainer);

        ScrollView scrollView = (ScrollView) findView(R.id.scroll_view);
        // Touches on the scroll view are passed to the tab's handleTouch, and its return value
        // decides whether the event is consumed.
        scrollView.setOnTouchListener(new ScrollTouchListener(this));

        // Read once here and reused by every settings push from this tab.
        registrationId = UmengRegistrar.getRegistrationId(getApplicationContext());
    }

    @Override
    public void onActivated() {
        super.onActivated();
        if (!dataLoaded) {
            requestTickerInfo();
        }
        quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());
    }

    protected void requestTickerInfo() {
        TickerInfoRequest request = new TickerInfoRequest();
        request.setListener(new TickerListener(this));
        sendRequest(request);
    }

    /**
     * Called after every bound edit and every toggle. A save that is still running is cancelled
     * with interruption allowed before a new one starts. Each task writes the map as it stands
     * when it runs.
     */
    public void startSaveTask() {
        if (quoteAlertsTask != null && quoteAlertsTask.getStatus() == AsyncTask.Status.RUNNING) {
            quoteAlertsTask.cancel(true);
        }

        quoteAlertsTask = new QuoteAlertsTask(this);
        // The task takes no arguments, so it gets an empty array.
        quoteAlertsTask.execute(new Void[0]);
    }

    /**
     * Forwards scroll-view touches to the tab through an explicit reference rather than an
     * inner-class capture.
     */
    static class ScrollTouchListener implements View.OnTouchListener {
        final QuotesAlertSettingsTab tab;

        ScrollTouchListener(QuotesAlertSettingsTab tab) {
            this.tab = tab;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return tab.handleTouch(v, event);
        }
    }

    /**
     * Stores the ticker result in the adapter and marks the tab as loaded; a failure leaves
     * dataLoaded false so the next activation tries again.
     */
    static class TickerListener extends RequestListener<TickerInfoRequest$TickInfoReq, TickerInfoRequest$TickInfoRes> {
        final QuotesAlertSettingsTab tab;

        TickerListener(QuotesAlertSettingsTab tab) {
            super();
            this.tab = tab;
        }

        @Override
        public void onSuccess(BaseRequest<TickerInfoRequest$TickInfoReq, TickerInfoRequest$TickInfoRes> request, TickerInfoRequest$TickInfoRes result) {
            // The prices come from the request's own getResult, not from the result parameter.
            final TickerInfoResult tickerInfoResult = (TickerInfoResult) ((TickerInfoRequest) request).getResult();
            // Set before the rows update, so a later activation will not request prices again.
            tab.dataLoaded = true;
            tab.quotesAdapter.setTickerInfo(tickerInfoResult);
        }

        @Override
        public void onFailure(BaseRequest<TickerInfoRequest$TickInfoReq, TickerInfoRequest$TickInfoRes> request, Exception e) {
            // Both listeners pass errors to RequestErrorHandler with the tab and 2000, the same
            // duration value the row toasts use.
            RequestErrorHandler.handle(e, tab, 2000);
        }
    }

    /**
     * Handles the reply to pushAlertSettings. Success triggers onSettingsSaved; failure only
     * reports the error, so the parent's loadAlertSettings does not run.
     */
    static class AlertSettingsPushListener extends RequestListener<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> {
        final QuotesAlertSettingsTab tab;

        AlertSettingsPushListener(QuotesAlertSettingsTab tab) {
            super();
            this.tab = tab;
        }

        @Override
        public void onSuccess(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, QuotesAlertPullRequest$AlertInfoRes result) {
            tab.onSettingsSaved();
        }

        @Override
        public void onFailure(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, Exception error) {
            RequestErrorHandler.handle(error, tab, 2000);
        }
    }

    /**
     * A raw AsyncTask: doInBackground hands off to saveAlerts, which writes tab.quoteAlerts
     * through GlobalSettings using the application instance as context. It returns null and has no
     * post-execute step.
     */
    static class QuoteAlertsTask extends AsyncTask {
        final QuotesAlertSettingsTab tab;

        QuoteAlertsTask(QuotesAlertSettingsTab tab) {
            this.tab = tab;
        }

        protected Void saveAlerts(Void... arg) {
            GlobalSettings.saveQuoteAlerts(OKApplication.getInstance(), tab.quoteAlerts);
            return null;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return saveAlerts((Void[]) args);
        }
    }

    /**
     * One row's data. typeId matches both the alert code and the key into the ticker items. The
     * price fields stay at zero until the first ticker response fills them.
     */
    public static class Quotes {
        public double buyPrice;
        public double change;
        public double highPrice;
        public double lastPrice;
        public double lowPrice;
        public String name;
        public double sellPrice;
        public String symbol;
        public int typeId;
        public String unit;
        public double volume;

        public Quotes(int typeId, String name, String unit, String symbol) {
            this.typeId = typeId;
            this.name = name;
            this.unit = unit;
            this.symbol = symbol;
        }
    }

    /**
     * Holds the fixed list of fifteen rows. positionById maps a type id to its row index; for
     * example, 30 maps to 1 and 5 maps to 14.
     */
    static class QuotesAdapter extends ItemAdapter<Quotes> {
        final QuotesAlertSettingsTab tab;
        protected ArrayList<Quotes> quotes = new ArrayList<>();
        protected SparseIntArray positionById = new SparseIntArray();
        protected TickerInfoResult tickerInfo = new TickerInfoResult();

        public QuotesAdapter(QuotesAlertSettingsTab quotesAlertSettingsTab) {
            super();
            this.tab = quotesAlertSettingsTab;
            // Rows are added in a fixed display order. Some rows share a name string, for example
            // types 0 and 3, and differ by their btc or ltc symbol.
            this.quotes.add(new Quotes(0, quotesAlertSettingsTab.getResources().getString(2131231319), "cny", "btc"));
            this.positionById.put(0, 0);
            this.quotes.add(new Quotes(30, quotesAlertSettingsTab.getResources().getString(2131231320), "usd", "btc"));
            this.positionById.put(30, 1);
            this.quotes.add(new Quotes(19, quotesAlertSettingsTab.getResources().getString(2131231329), "usd", "btc"));
            this.positionById.put(19, 2);
            this.quotes.add(new Quotes(4, quotesAlertSettingsTab.getResources().getString(2131231330), "usd", "btc"));
            this.positionById.put(4, 3);
            this.quotes.add(new Quotes(27, quotesAlertSettingsTab.getResources().getString(2131231334), "usd", "btc"));
            this.positionById.put(27, 4);
            this.quotes.add(new Quotes(25, quotesAlertSettingsTab.getResources().getString(2131231337), "usd", "btc"));
            this.positionById.put(25, 5);
            this.quotes.add(new Quotes(8, quotesAlertSettingsTab.getResources().getString(2131231336), "cny", "btc"));
            this.positionById.put(8, 6);
            this.quotes.add(new Quotes(2, quotesAlertSettingsTab.getResources().getString(2131231331), "cny", "btc"));
            this.positionById.put(2, 7);
            this.quotes.add(new Quotes(7, quotesAlertSettingsTab.getResources().getString(2131231332), "usd", "btc"));
            this.positionById.put(7, 8);
            this.quotes.add(new Quotes(3, quotesAlertSettingsTab.getResources().getString(2131231319), "cny", "ltc"));
            this.positionById.put(3, 9);
            this.quotes.add(new Quotes(33, quotesAlertSettingsTab.getResources().getString(2131231320), "usd", "ltc"));
            this.positionById.put(33, 10);
            this.quotes.add(new Quotes(20, quotesAlertSettingsTab.getResources().getString(2131231329), "usd", "ltc"));
            this.positionById.put(20, 11);
            this.quotes.add(new Quotes(9, quotesAlertSettingsTab.getResources().getString(2131231336), "cny", "ltc"));
            this.positionById.put(9, 12);
            this.quotes.add(new Quotes(10, quotesAlertSettingsTab.getResources().getString(2131231331), "cny", "ltc"));
            this.positionById.put(10, 13);
            this.quotes.add(new Quotes(5, quotesAlertSettingsTab.getResources().getString(2131231332), "usd", "ltc"));
            this.positionById.put(5, 14);
            setItems(this.quotes);
        }

        @Override
        public OItemView<Quotes> createItemView() {
            return new QuotesItemView(this.tab, getContext());
        }

        /**
         * Looks up each row's ticker item by typeId; rows with no matching item keep their old
         * values. change is computed only when a previous last price exists. For example, a last
         * price of 100.0 followed by 102.5 gives a change of 2.5. On the first response lastPrice
         * is 0, so change stays 0.
         */
        public void setTickerInfo(TickerInfoResult tickerInfoResult) {
            this.tickerInfo = tickerInfoResult;
            for (Quotes quote : this.quotes) {
                TickerInfoRequest$ResultItem resultItem = tickerInfoResult.items.get(quote.typeId);
                if (resultItem != null) {
                    if (quote.lastPrice > 0.0d) {
                        quote.change = resultItem.last - quote.lastPrice;
                    }
                    quote.buyPrice = resultItem.buy;
                    quote.highPrice = resultItem.high;
                    quote.lastPrice = resultItem.last;
                    quote.lowPrice = resultItem.low;
                    quote.sellPrice = resultItem.sell;
                    quote.volume = resultItem.volume;
                }
            }
            // Re-binds the rows so that onResume shows the new last prices.
            notifyDataSetChanged();
        }
    }

    /**
     * One row: a name, symbol, unit and price, two bound inputs, and an on/off button, all backed
     * by the shared alert entry for the row's typeId.
     */
    static class QuotesItemView extends OItemView<Quotes> {
        final QuotesAlertSettingsTab tab;
        protected TextView highInput;
        protected TextView lowInput;
        protected TextView nameView;
        protected TextView priceView;
        protected TextView symbolView;
        protected Button toggleButton;
        /**
         * True while the view writes into its own inputs or button. The watchers and the click
         * listener check it, so these writes neither close an alert nor start a save.
         */
        protected boolean updating;
        protected TextView unitView;

        public QuotesItemView(QuotesAlertSettingsTab quotesAlertSettingsTab, Context context) {
            super(context);
            this.tab = quotesAlertSettingsTab;
        }

        @Override
        public void onCreate() {
            setContentView(2130903117);
            this.nameView = (TextView) getViewById(2131362124);
            this.symbolView = (TextView) getViewById(2131361835);
            this.highInput = (EditText) getViewById(2131362179);
            this.priceView = (TextView) getViewById(2131362180);
            this.unitView = (TextView) getViewById(2131362181);
            this.lowInput = (TextView) getViewById(2131362182);
            this.toggleButton = (Button) getViewById(2131362183);
            this.highInput.addTextChangedListener(new AlertHighEditWatcher(this));
            this.lowInput.addTextChangedListener(new AlertLowEditWatcher(this));
            this.toggleButton.setOnClickListener(new AlertOpenedAreaClickListener(this));
        }

        @Override
        public void onResume() {
            this.nameView.setText(((Quotes) this.mDataProvider).name);
            this.priceView.setText(DateFormatter.formatPrice(((Quotes) this.mDataProvider).lastPrice));
            // Symbol and unit are uppercased with Locale.US, so the result does not depend on the
            // device locale's case rules.
            this.symbolView.setText(((Quotes) this.mDataProvider).symbol.toUpperCase(Locale.US));
            this.unitView.setText(((Quotes) this.mDataProvider).unit.toUpperCase(Locale.US));
            updateInputs();
            updateToggle();
        }

        /**
         * A bound of zero or less, or a missing entry, shows as an empty input. Text is replaced
         * only when it differs, so re-binding a row with the same value leaves the field
         * untouched.
         */
        public void updateInputs() {
            this.updating = true;
            GlobalSettings$QuoteAlert setting = this.tab.quoteAlerts.settings.get(String.valueOf(((Quotes) this.mDataProvider).typeId));
            String currentValueHigh = this.highInput.getText().toString();
            String currentValueLow = this.lowInput.getText().toString();
            String newValueHigh = "";
            String newValueLow = "";
            if (setting != null) {
                if (setting.high > 0.0d) {
                    newValueHigh = this.tab.priceFormat.format(setting.high);
                }
                if (setting.low > 0.0d) {
                    newValueLow = this.tab.priceFormat.format(setting.low);
                }
            }
            if (!newValueHigh.equals(currentValueHigh)) {
                this.highInput.setText(newValueHigh);
            }
            if (!newValueLow.equals(currentValueLow)) {
                this.lowInput.setText(newValueLow);
            }
            this.updating = false;
        }

        /**
         * A row with no entry shows as off.
         */
        public void updateToggle() {
            this.updating = true;
            GlobalSettings$QuoteAlert setting = this.tab.quoteAlerts.settings.get(String.valueOf(((Quotes) this.mDataProvider).typeId));
            if (setting != null) {
                this.toggleButton.setSelected(setting.opened);
            } else {
                this.toggleButton.setSelected(false);
            }
            this.updating = false;
        }

        /**
         * Turns typing in the high input into the entry's high bound, closes the alert if it was
         * open, and saves.
         */
        static class AlertHighEditWatcher implements TextWatcher {
            final QuotesItemView itemView;

            AlertHighEditWatcher(QuotesItemView itemView) {
                this.itemView = itemView;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!this.itemView.updating) {
                    GlobalSettings$QuoteAlert setting = this.itemView.tab.quoteAlerts.settings.get(String.valueOf(((Quotes) this.itemView.mDataProvider).typeId));
                    // The first edit on a row creates its entry, copying the row's type id, name,
                    // symbol and unit, and stores it under the type id string.
                    if (setting == null) {
                        setting = new GlobalSettings$QuoteAlert();
                        setting.code = String.valueOf(((Quotes) this.itemView.mDataProvider).typeId);
                        setting.name = ((Quotes) this.itemView.mDataProvider).name;
                        setting.symbol = ((Quotes) this.itemView.mDataProvider).symbol;
                        setting.unit = ((Quotes) this.itemView.mDataProvider).unit;
                        this.itemView.tab.quoteAlerts.settings.put(setting.code, setting);
                    }
                    String highStr = s.toString();
                    // An empty input stores 0, which the toggle and updateInputs treat as no
                    // bound.
                    if (highStr.isEmpty()) {
                        setting.high = 0.0d;
                    } else {
                        // Text that does not parse, such as "1.2.3" or a lone ".", leaves the
                        // previous high value in place.
                        try {
                            setting.high = Double.parseDouble(highStr);
                        } catch (Exception e) {
                        }
                    }
                    // Any change to a bound closes an open alert. It must then be switched on
                    // again, which runs the range checks in the click listener.
                    if (setting.opened) {
                        setting.opened = false;
                        this.itemView.updateToggle();
                    }
                    this.itemView.tab.startSaveTask();
                }
            }
        }

        /**
         * Handles the low input the same way AlertHighEditWatcher handles the high input, writing
         * the low field instead.
         */
        static class AlertLowEditWatcher implements TextWatcher {
            final QuotesItemView itemView;

            AlertLowEditWatcher(QuotesItemView itemView) {
                this.itemView = itemView;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!this.itemView.updating) {
                    GlobalSettings$QuoteAlert setting = this.itemView.tab.quoteAlerts.settings.get(String.valueOf(((Quotes) this.itemView.mDataProvider).typeId));
                    if (setting == null) {
                        setting = new GlobalSettings$QuoteAlert();
                        setting.code = String.valueOf(((Quotes) this.itemView.mDataProvider).typeId);
                        setting.name = ((Quotes) this.itemView.mDataProvider).name;
                        setting.symbol = ((Quotes) this.itemView.mDataProvider).symbol;
                        setting.unit = ((Quotes) this.itemView.mDataProvider).unit;
                        this.itemView.tab.quoteAlerts.settings.put(setting.code, setting);
                    }
                    String lowStr = s.toString();
                    // An empty input stores 0; text that does not parse keeps the previous low
                    // value.
                    if (lowStr.isEmpty()) {
                        setting.low = 0.0d;
                    } else {
                        try {
                            setting.low = Double.parseDouble(lowStr);
                        } catch (Exception e) {
                        }
                    }
                    // Closes an open alert whenever its low bound changes, as the high watcher
                    // does.
                    if (setting.opened) {
                        setting.opened = false;
                        this.itemView.updateToggle();
                    }
                    this.itemView.tab.startSaveTask();
                }
            }
        }

        /**
         * Toggles a row's alert. Opening is checked against the bounds, while closing always goes
         * through.
         */
        static class AlertOpenedAreaClickListener implements View.OnClickListener {
            final QuotesItemView itemView;

            AlertOpenedAreaClickListener(QuotesItemView itemView) {
                this.itemView = itemView;
            }

            @Override
            public void onClick(View v) {
                if (!this.itemView.updating) {
                    GlobalSettings$QuoteAlert setting = this.itemView.tab.quoteAlerts.settings.get(String.valueOf(((Quotes) this.itemView.mDataProvider).typeId));
                    if (setting == null) {
                        // A row with no entry has never had a bound typed in, so the empty-bound
                        // message shows and nothing changes.
                        this.itemView.tab.toast.show(this.itemView.tab.emptyHighMessage, 2000);
                    } else {
                        // Opening an alert needs at least one bound, and a low bound below the high one.
                        if (!setting.opened) {
                            // Examples: high 0 and low 0 is rejected; high 0 and low 50 is
                            // allowed; high 100 and low 120 is rejected; high 100 and low 0 is
                            // allowed.
                            if (setting.high == 0.0d) {
                                if (setting.low == 0.0d) {
                                    this.itemView.tab.toast.show(this.itemView.tab.emptyHighMessage, 2000);
                                    return;
                                }
                            } else if (setting.low != 0.0d && setting.low >= setting.high) {
                                this.itemView.tab.toast.show(this.itemView.tab.invalidRangeMessage, 2000);
                                return;
                            }
                        }
                        // Re-reads the same map entry, then flips it, refreshes the button and
                        // saves the whole map.
                        if (!this.itemView.updating) {
                            setting = this.itemView.tab.quoteAlerts.settings.get(String.valueOf(((Quotes) this.itemView.mDataProvider).typeId));
                            setting.opened = !setting.opened;
                            this.itemView.updateToggle();
                            this.itemView.tab.startSaveTask();
                        }
                    }
                }
            }
        }
    }
}
