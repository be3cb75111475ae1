package com.brinerix.trader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brinerix.trader.R;
import com.brinerix.trader.request.QuotesAlertPullRequest;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoReq;
import com.brinerix.trader.request.QuotesAlertPullRequest$SettingItem;
import com.brinerix.trader.request.QuotesAlertPullRequest$Settings;
import com.brinerix.trader.request.TickerFutureInfoRequest;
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
 * Tab listing futures contracts, BTC rows first and then LTC rows. Each row has high and low price
 * alerts that are stored locally on every change and uploaded on submit.
 */
public class QuotesFutureAlertSettingsTab extends MultiStateView {

	protected LinearLayout adapterContainer;
	protected Drawable closedIcon;
	protected Drawable openedIcon;
	protected boolean loaded = false;

	QuotesFutureAlertSettingsTab$QuotesFutureAdapter_BTC btcAdapter;
	QuotesFutureAlertSettingsTab$QuotesFutureAdapter_LTC ltcAdapter;
	
	LinearLayout btcContainer;
	LinearLayout ltcContainer;

	protected String emptyPriceMessage;
	protected String invalidRangeMessage;
	protected GlobalSettings$QuoteAlerts quoteAlerts;
    /**
     * Formats stored alert prices for the inputs with at most two decimals: 412.567 shows as
     * "412.57" and 400.0 as "400".
     */
    protected DecimalFormat priceFormat = new DecimalFormat("#.##");

	protected String defaultTitle;

	public QuotesFutureAlertSettingsTab(Context context) {
		super(context);
	}

	public QuotesFutureAlertSettingsTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		setContentView(2130903116);
		Resources resources = getResources();
		closedIcon = resources.getDrawable(2130837662);
		openedIcon = resources.getDrawable(2130837663);
		emptyPriceMessage = resources.getString(2131231321);
		invalidRangeMessage = resources.getString(2131231322);
		defaultTitle = resources.getString(2131231266);
		// The item views read and edit this object directly, so it must be set before any adapter
		// is bound.
		quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());

		toast = (OToast) findView(R.id.toast_future_alert);
		adapterContainer = (LinearLayout) findView(R.id.alertsFutureAdapterContainer);
		// Both containers must be assigned before tickers arrive, because each adapter's
		// updateTickers walks its container's children.
		btcAdapter = new QuotesFutureAlertSettingsTab$QuotesFutureAdapter_BTC(this);
		
		btcContainer = (LinearLayout) View.inflate(getContext(), 2130903118, null);
		btcAdapter.bindTo(btcContainer);
		// BTC rows go at index 0 and LTC rows at index 1 of the shared container.
		adapterContainer.addView(btcContainer, 0);

		ltcAdapter = new QuotesFutureAlertSettingsTab$QuotesFutureAdapter_LTC(this);
		
		ltcContainer = (LinearLayout) View.inflate(getContext(), 2130903118, null);
		ltcAdapter.bindTo(ltcContainer);
		adapterContainer.addView(ltcContainer, 1);
		
		((ScrollView)findView(R.id.alert_future_aa2_scroller)).setOnTouchListener(new QuotesFutureAlertSettingsTab$1(this));
		
		// Sent as device_token with every alert upload.
		deviceToken = UmengRegistrar.getRegistrationId(getApplicationContext());
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Starts the ticker chain with contract type 0 (BTC), and the listener asks for type 1
		// afterwards.
		if(!loaded){
			loadFutureTickers(0);
		}
		// Reread on every show so the rows work on the latest stored alerts.
		quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());
	}
	
	@Override
	public void onSubmit() {
		// Uploads the alerts read again through GlobalSettings, not the in-memory quoteAlerts. The
		// base submit runs only after the server accepts them.
		uploadAlerts(GlobalSettings.getQuoteAlerts(getContext()));
	}
	
	private String deviceToken;
	
	/**
	 * Builds one request holding every alert. With no stored alerts, a fixed set of codes is sent
	 * switched off. Otherwise each stored alert is sent with its code, name, state and both
	 * prices.
	 */
	private void uploadAlerts(GlobalSettings$QuoteAlerts quoteAlertsService){
        QuotesAlertPullRequest$Settings settings = new QuotesAlertPullRequest$Settings();
        HashMap<String, GlobalSettings$QuoteAlert> alerts = quoteAlertsService.settings;
    	if(alerts.size() == 0){
    		// No local alerts yet: send every code switched off
    		String[] codes = {"0", "2", "3", "4", "5", "7", "8", "9", "10", "19", "20", "30","33"};
    		for (String code : codes) {
    			QuotesAlertPullRequest$SettingItem settingItem = new QuotesAlertPullRequest$SettingItem(code, false);
    			settings.device_token = deviceToken;
    			settings.alerts.add(settingItem);
			}
    	} else {
            for (String key : alerts.keySet()) {
            	String codeStr = alerts.get(key).code;
            	String nameStr = alerts.get(key).name;
            	boolean opened = alerts.get(key).opened;
            	double highPrice = alerts.get(key).high;
            	double lowPrice = alerts.get(key).low;
            	QuotesAlertPullRequest$SettingItem settingItem = new QuotesAlertPullRequest$SettingItem(codeStr, nameStr, opened, highPrice, lowPrice);
            	settings.device_token = deviceToken;
            	settings.alerts.add(settingItem);
            }
		}

        // lang is only set for Chinese locales, so other locales keep whatever Settings starts
        // with.
        setCurrentLanguageCode(settings);
		
		QuotesAlertPullRequest request = new QuotesAlertPullRequest();
		QuotesAlertPullRequest$AlertInfoReq req = new QuotesAlertPullRequest$AlertInfoReq();
		req.setting = settings;
		request.setRequestData(req);
		request.setListener(new QuotesFutureAlertSettingsTab$3(this));

		sendRequest(request);
	}

	/**
	 * contractType is handed to the listener so the response reaches the matching adapter.
	 */
	final void loadFutureTickers(int contractType) {
		TickerFutureInfoRequest request = new TickerFutureInfoRequest();
        request.coinType = contractType;
		request.setListener(new QuotesFutureAlertSettingsTab$2(this, contractType));

		sendRequest(request);
	}
	
	/**
	 * Calls the base submit directly, because going through onSubmit again would upload a second
	 * time.
	 */
	final void onAlertsSaved(){
		super.onSubmit();
	}

    /**
     * Maps zh with a TW or HK region to zh_tw and any other zh to zh_cn.
     */
    private void setCurrentLanguageCode(QuotesAlertPullRequest$Settings settings) {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if ("zh".equals(language)) {
            if(country.contains("TW") || country.contains("HK")) {
                settings.lang = "zh_tw";
            } else {
                settings.lang = "zh_cn";
            }
        }
    }

    /**
     * Runs after every edit or toggle. A save that is still running is cancelled before a new one
     * starts, and the new task saves whatever quoteAlerts holds when it runs.
     */
    public void saveAlerts() {
        if(alertsTask != null && alertsTask.getStatus() == AsyncTask.Status.RUNNING){
            alertsTask.cancel(true);
        }
        alertsTask = new QuotesFutureAlertSettingsTab$QuoteAlertsTask(this);
        alertsTask.execute();
    }

    protected QuotesFutureAlertSettingsTab$QuoteAlertsTask alertsTask;
}
