/*
 * Base view for a quote-alert settings screen. It loads the layout, icons, messages and the stored
 * alert map, and keeps that map in the shared alerts field for subclasses to edit. saveAlerts
 * writes the map to storage off the UI thread. On close it rebuilds the alert list from storage,
 * adds the push registration id and a Chinese locale code, and sends it to the server, finishing
 * the close only after the request completes. Subclasses supply getStrings, the market codes sent
 * when nothing has been stored yet.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.QuotesAlertPullRequest;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public abstract class BaseQuotesAlertSettings extends MultiStateView {
    protected Drawable alertOffIcon;
    protected Drawable alertOnIcon;
    /**
     * Alert map shared by the subclasses and their row views; edits go into alerts.settings, and
     * saveAlerts writes this whole object.
     */
    protected GlobalSettings.QuoteAlerts alerts;
    /**
     * Currency display mode, reread on every refresh; the subclass treats 0 as CNY, 1 as USD and 2
     * as each market's own currency.
     */
    protected int autoUpdateCurrency;
    protected String connectionErrorMessage;
    /**
     * Push registration id, read once in onInit and attached to the alert upload in onClose.
     */
    protected String deviceToken;
    protected String emptyInputMessage;
    protected String invalidRangeMessage;
    /**
     * Most recent background save, kept so that a new save can cancel one that is still running.
     */
    protected AlertSaveTask saveTask;
    protected LinearLayout alertsLayout;
    /**
     * Set by the subclass when the first ticker response arrives, so later refreshes reuse that
     * response instead of fetching again.
     */
    protected boolean tickerLoaded = false;
    /**
     * Formats stored bounds for the input fields with the '#.##' pattern, which shows at most two
     * fraction digits, so 600.5 shows as "600.5".
     */
    protected DecimalFormat priceFormat = new HalfUpDecimalFormat("#.##");

    public BaseQuotesAlertSettings(Context context) {
        super(context);
    }

    public BaseQuotesAlertSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {
        super.onInit();
        Resources resources;
        setContentView(R.layout.tab_quotes_alert_settings);
        resources = getResources();
        this.alertOffIcon = resources.getDrawable(R.drawable.quotes_alert_off);
        this.alertOnIcon = resources.getDrawable(R.drawable.quotes_alert_on);
        this.emptyInputMessage = resources.getString(R.string.quotes_alert_settings_empty_input);
        this.invalidRangeMessage = resources.getString(R.string.quotes_alert_settings_invalid_high_low);
        this.connectionErrorMessage = resources.getString(R.string.okcoin_on_exception_connection_not_found);
        // Loads the stored alerts; the subclass reloads this map on each refresh as well.
        this.alerts = GlobalSettings.getQuoteAlerts(getContext());
        this.toast = ((OToast)findView(R.id.toast));
        this.alertsLayout = ((LinearLayout)findView(R.id.quote_alerts));
        ScrollView scrollView = (ScrollView)findView(R.id.scrollview);
        // Touches on the scroll view are passed to the inherited handleTouch.
        scrollView.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public final boolean onTouch(View view, MotionEvent motionevent)
            {
                return handleTouch(view, motionevent);
            }

        });
        // Read only here; onClose sends whatever value the push agent returned at init.
        this.deviceToken = PushAgent.getInstance(getContext()).getRegistrationId();
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // The default of 2 keeps each market's own currency when the preference has never been
        // set.
        this.autoUpdateCurrency = GlobalSettings.getPrefInt(getContext(), "quotesAutoUpdateCurrency", 2);
    }

    /**
     * Called after each edit or toggle. A save that is still running is cancelled with
     * interruption, and a fresh task then writes the current alerts object.
     */
    public final void saveAlerts() {
        if (this.saveTask != null && this.saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.saveTask.cancel(true);
        }
        this.saveTask = new AlertSaveTask();
        this.saveTask.execute(new Void[0]);
    }


    // Pushes the alert settings to the server before closing.
    @Override
    public final void onClose() {
        QuotesAlertPullRequest topushrequest;
        com.brinerix.trader.request.QuotesAlertPullRequest.Settings settings;
        GlobalSettings.QuoteAlerts quotealerts;
        String as[];
        // Reads the map back from storage rather than using the alerts field, so the upload holds
        // what has been persisted.
        quotealerts = GlobalSettings.getQuoteAlerts(getContext());
        settings = new com.brinerix.trader.request.QuotesAlertPullRequest.Settings();
        HashMap hashmap = quotealerts.settings;
        if(hashmap.size() == 0) {
            // nothing saved yet: send every market as a closed alert
            as = getStrings();
            for (String str : as) {
                // These items carry only the code and a false open flag.
                com.brinerix.trader.request.QuotesAlertPullRequest.SettingItem settingitem = new com.brinerix.trader.request.QuotesAlertPullRequest.SettingItem(str, false);
                settings.device_token = deviceToken;
                settings.alerts.add(settingitem);
            }
        } else {
            // HashMap order, so items go out in no fixed order; each stored alert becomes one item
            // with its code, name, open flag and both bounds.
            Iterator iterator = hashmap.keySet().iterator();
            do {
                if(!iterator.hasNext())
                    break;
                String key = (String)iterator.next();
                String code = ((GlobalSettings.QuoteAlert)hashmap.get(key)).code;
                String name = ((GlobalSettings.QuoteAlert)hashmap.get(key)).name;
                boolean opened = ((GlobalSettings.QuoteAlert)hashmap.get(key)).opened;
                double high = ((GlobalSettings.QuoteAlert)hashmap.get(key)).high;
                double low = ((GlobalSettings.QuoteAlert)hashmap.get(key)).low;
                com.brinerix.trader.request.QuotesAlertPullRequest.SettingItem alertItem = new com.brinerix.trader.request.QuotesAlertPullRequest.SettingItem(code, name, opened, high, low);
                settings.device_token = deviceToken;
                settings.alerts.add(alertItem);
            } while(true);
        }
        // Only Chinese locales set lang; any other language leaves the Settings default.
        setCurrentLanguageCode(settings);
        topushrequest = new QuotesAlertPullRequest();
        QuotesAlertPullRequest.AlertInfoReq alertinforeq = new QuotesAlertPullRequest.AlertInfoReq();
        alertinforeq.setting = settings;
        topushrequest.setRequest(alertinforeq);
        // super.onClose runs only in onComplete, so the view stays open until the upload succeeds;
        // on failure the exception handler reports the error and the close does not happen.
        topushrequest.addListener(new AbstractNetTask() {

            @Override
            public final void onComplete(NetTask nettask, Object obj)
            {
                BaseQuotesAlertSettings.super.onClose();
            }

            @Override
            public final void onException(QueueItem queueitem, Exception exception)
            {
                ExceptionHandler.handle(exception, BaseQuotesAlertSettings.this,
                        2000);
            }
        });
        sendRequest(topushrequest);
    }

    /**
     * A zh locale maps to "zh_tw" when the country contains TW or HK, and to "zh_cn" otherwise, so
     * zh-HK gives zh_tw and zh-CN gives zh_cn.
     */
    private void setCurrentLanguageCode(com.brinerix.trader.request.QuotesAlertPullRequest.Settings settings)
    {
        String language, country;
        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        language = locale.getLanguage();
        country = locale.getCountry();
        if("zh".equals(language))
        {
            if(country.contains("TW") || country.contains("HK"))
                settings.lang = "zh_tw";
            else
                settings.lang = "zh_cn";
        }

    }

    /**
     * Market codes uploaded as closed alerts when no alert has been stored yet.
     */
    protected abstract String[] getStrings();

    /**
     * Writes the shared alerts object through the application instance in doInBackground, off the
     * UI thread, and returns no result.
     */
    final class AlertSaveTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected final Void doInBackground(Void avoid[])
        {
            return persistAlerts();
        }

        private Void persistAlerts() {
            GlobalSettings.saveQuoteAlerts(OKApplication.getInstance(), alerts);
            return null;
        }
    }
}
