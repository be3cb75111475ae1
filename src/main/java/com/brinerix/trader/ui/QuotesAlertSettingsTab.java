package com.brinerix.trader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brinerix.trader.R;
import com.brinerix.trader.request.QuotesAlertPullRequest;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoReq;
import com.brinerix.trader.request.QuotesAlertPullRequest$SettingItem;
import com.brinerix.trader.request.QuotesAlertPullRequest$Settings;
import com.brinerix.trader.request.TickerInfoRequest;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GlobalSettings$QuoteAlert;
import com.brinerix.trader.util.GlobalSettings$QuoteAlerts;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.umeng.message.UmengRegistrar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Settings tab for price alerts. Each row edits one entry of quoteAlerts, keyed by the row's
 * typeId as a string, and every edit is saved locally through startSaveTask.
 */
public class QuotesAlertSettingsTab extends MultiStateView {
    protected String emptyHighMessage;
    protected String invalidRangeMessage;
    protected boolean dataLoaded = false;
    protected String titleText;

    protected GlobalSettings$QuoteAlerts quoteAlerts;
    protected QuotesAlertSettingsTab$QuotesAdapter quotesAdapter;
    protected LinearLayout listContainer;
    protected QuotesAlertSettingsTab$QuoteAlertsTask quoteAlertsTask;

    /**
     * Bounds are shown with at most two decimals and no trailing zeros, e.g. 1234.5678 becomes
     * "1234.57" and 12.0 becomes "12".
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
     * Pushes the stored alert settings to the server. The success listener then calls
     * onSettingsSaved.
     */
    @Override
    public void loadAlertSettings() {
        pushAlertSettings(GlobalSettings.getQuoteAlerts(getContext()));
    }

    /**
     * Both branches add at least one item, so device_token is always set to the registrationId
     * read in initView.
     */
    private void pushAlertSettings(GlobalSettings$QuoteAlerts quoteAlerts) {
        QuotesAlertPullRequest$Settings settings = new QuotesAlertPullRequest$Settings();
        HashMap<String, GlobalSettings$QuoteAlert> currentSettings = quoteAlerts.settings;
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

        setCurrentLanguageCode(settings);

        QuotesAlertPullRequest request = new QuotesAlertPullRequest();
        QuotesAlertPullRequest$AlertInfoReq req = new QuotesAlertPullRequest$AlertInfoReq();
        req.setting = settings;
        request.setRequestData(req);
        request.setListener(new QuotesAlertSettingsTab$3(this));
        sendRequest(request);
    }

    /**
     * Calls the superclass version, not this class's override, so a successful push does not start
     * another push.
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
            // For example, zh-HK and zh-TW give "zh_tw", and zh-CN gives "zh_cn". Other languages
            // leave lang untouched.
            settings.lang = (country.contains("TW") || country.contains("HK")) ? "zh_tw" : "zh_cn";
        }
    }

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

        // Holds the object the row watchers change in place and the save task writes out.
        quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());
        toast = (OToast) findView(R.id.toast);
        listContainer = (LinearLayout) findView(R.id.quotes_list);
        quotesAdapter = new QuotesAlertSettingsTab$QuotesAdapter(this);
        quotesAdapter.attachTo(listContainer);

        ScrollView scrollView = (ScrollView) findView(R.id.scroll_view);
        scrollView.setOnTouchListener(new QuotesAlertSettingsTab$1(this));

        // Read once per initView. pushAlertSettings sends whatever value is held here.
        registrationId = UmengRegistrar.getRegistrationId(getApplicationContext());
    }

    @Override
    public void onActivated() {
        super.onActivated();
        // dataLoaded is set only on a successful ticker response, so a failed request is retried
        // on the next activation.
        if (!dataLoaded) {
            requestTickerInfo();
        }
        // Reloaded on every activation, which replaces the object that later edits change and
        // later saves write.
        quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());
    }

    protected void requestTickerInfo() {
        TickerInfoRequest request = new TickerInfoRequest();
        request.setListener(new QuotesAlertSettingsTab$2(this));
        sendRequest(request);
    }

    /**
     * Called on every keystroke and toggle. A save still running is cancelled, and a new task
     * saves the whole current quoteAlerts.
     */
    public void startSaveTask() {
        if (quoteAlertsTask != null && quoteAlertsTask.getStatus() == AsyncTask.Status.RUNNING) {
            quoteAlertsTask.cancel(true);
        }

        quoteAlertsTask = new QuotesAlertSettingsTab$QuoteAlertsTask(this);
        quoteAlertsTask.execute(new Void[0]);
    }
}
