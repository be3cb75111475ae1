/*
 * Lets the user set high and low price alerts for the futures contracts of two coins, then stores
 * them and sends them to a server. onCreate builds two row lists, one per coin, each driven by an
 * adapter that holds four contract rows. onShow starts a ticker request for coin type 0; its
 * listener fills the first adapter and then requests coin type 1 for the second. Row views read
 * and change the shared quoteAlerts map, keyed by contract id, and each change calls saveAlerts to
 * write that map on a background task. onSubmit uploads the stored alerts with the device token,
 * and only a successful upload runs the superclass onSubmit.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureTickerResult;
import com.brinerix.trader.request.QuotesAlertPullRequest;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoReq;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoRes;
import com.brinerix.trader.request.QuotesAlertPullRequest$SettingItem;
import com.brinerix.trader.request.QuotesAlertPullRequest$Settings;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.TickerFutureInfoRequest;
import com.brinerix.trader.request.TickerFutureInfoRequest$FutureResultItem;
import com.brinerix.trader.request.TickerFutureInfoRequest$TickerFutureInfoReq;
import com.brinerix.trader.request.TickerFutureInfoRequest$TickerFutureInfoRes;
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

public class QuotesFutureAlertSettingsTab extends MultiStateView {

	/**
	 * Holds the two coin lists: the first coin's container at index 0 and the second's at index 1.
	 */
	protected LinearLayout adapterContainer;
	protected Drawable closedIcon;
	protected Drawable openedIcon;
	protected boolean loaded = false;

	/**
	 * Filled by FutureTickerListener with the result for contract type 0; ltcAdapter gets every
	 * other type.
	 */
	QuotesFutureAdapter_BTC btcAdapter;
	QuotesFutureAdapter_LTC ltcAdapter;
	
	/**
	 * The adapters walk these containers' children after each update to hide rows that show the
	 * empty price placeholder.
	 */
	LinearLayout btcContainer;
	LinearLayout ltcContainer;

	/**
	 * Both messages are toasted by the toggle listener when an alert cannot be switched on.
	 */
	protected String emptyPriceMessage;
	protected String invalidRangeMessage;
	/**
	 * One map shared by every row view and by QuoteAlertsTask; rows change its entries in place,
	 * and the task writes the whole map.
	 */
	protected GlobalSettings$QuoteAlerts quoteAlerts;
    /**
     * Up to two decimals and no trailing zeros, so 1234.567 becomes "1234.57" and 100.0 becomes
     * "100"; used to fill the price inputs.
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
		
		// The layout must be set before any findView call below.
		setContentView(2130903116);
		Resources resources = getResources();
		closedIcon = resources.getDrawable(2130837662);
		openedIcon = resources.getDrawable(2130837663);
		emptyPriceMessage = resources.getString(2131231321);
		invalidRangeMessage = resources.getString(2131231322);
		defaultTitle = resources.getString(2131231266);
		// Loaded before the adapters are built, because their row views look up alerts in this
		// map.
		quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());

		toast = (OToast) findView(R.id.toast_future_alert);
		adapterContainer = (LinearLayout) findView(R.id.alertsFutureAdapterContainer);
		// The adapter is bound to its own inflated container, and the container is then inserted
		// at a fixed index so the first coin stays above the second.
		btcAdapter = new QuotesFutureAdapter_BTC(this);
		
		btcContainer = (LinearLayout) View.inflate(getContext(), 2130903118, null);
		btcAdapter.bindTo(btcContainer);
		adapterContainer.addView(btcContainer, 0);

		ltcAdapter = new QuotesFutureAdapter_LTC(this);
		
		// The same row layout is inflated again, so each coin has a separate container that its
		// adapter can walk.
		ltcContainer = (LinearLayout) View.inflate(getContext(), 2130903118, null);
		ltcAdapter.bindTo(ltcContainer);
		adapterContainer.addView(ltcContainer, 1);
		
		((ScrollView)findView(R.id.alert_future_aa2_scroller)).setOnTouchListener(new ScrollTouchListener(this));
		
		// uploadAlerts copies this token into every request it builds.
		deviceToken = UmengRegistrar.getRegistrationId(getApplicationContext());
	}
	
	@Override
	public void onShow() {
		super.onShow();
		if(!loaded){
			// Only the first coin is requested here; the second request is chained from the first
			// request's success.
			loadFutureTickers(0);
		}
		// Re-read on every show, so rows refreshed afterwards see the stored state.
		quoteAlerts = GlobalSettings.getQuoteAlerts(getContext());
	}
	
	@Override
	public void onSubmit() {
		// Reads the alerts through GlobalSettings again rather than sending the quoteAlerts field.
		uploadAlerts(GlobalSettings.getQuoteAlerts(getContext()));
	}
	
	private String deviceToken;
	
	/**
	 * Builds one SettingItem per alert and sends them in one request, whose outcome goes to
	 * AlertUploadListener.
	 */
	private void uploadAlerts(GlobalSettings$QuoteAlerts quoteAlertsService){
        QuotesAlertPullRequest$Settings settings = new QuotesAlertPullRequest$Settings();
        HashMap<String, GlobalSettings$QuoteAlert> alerts = quoteAlertsService.settings;
    	// With no stored alerts, the 13 fixed codes below are each sent with opened set to false.
    	if(alerts.size() == 0){
    		// No local alerts yet: send every code switched off
    		String[] codes = {"0", "2", "3", "4", "5", "7", "8", "9", "10", "19", "20", "30","33"};
    		for (String code : codes) {
    			QuotesAlertPullRequest$SettingItem settingItem = new QuotesAlertPullRequest$SettingItem(code, false);
    			// Set inside each loop, but both loops run over non-empty input, so the token is
    			// always set once the loops finish.
    			settings.device_token = deviceToken;
    			settings.alerts.add(settingItem);
			}
    	} else {
            // Each stored alert goes out with its code, name, opened flag and both prices; a price
            // of 0 is what the row watchers store for an empty field.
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

        // Changes lang only for Chinese locales; any other locale leaves the field as Settings
        // created it.
        setCurrentLanguageCode(settings);
		
		QuotesAlertPullRequest request = new QuotesAlertPullRequest();
		QuotesAlertPullRequest$AlertInfoReq req = new QuotesAlertPullRequest$AlertInfoReq();
		req.setting = settings;
		request.setRequestData(req);
		request.setListener(new AlertUploadListener(this));

		sendRequest(request);
	}

	/**
	 * The contract type becomes the request's coinType, and the listener keeps it as well so it
	 * can route the result to the matching adapter.
	 */
	final void loadFutureTickers(int contractType) {
		TickerFutureInfoRequest request = new TickerFutureInfoRequest();
        request.coinType = contractType;
		request.setListener(new FutureTickerListener(this, contractType));

		sendRequest(request);
	}
	
	/**
	 * Reached only from AlertUploadListener.onSuccess, so the parent's submit runs only after the
	 * server has accepted the upload.
	 */
	final void onAlertsSaved(){
		super.onSubmit();
	}

    /**
     * zh_TW and zh_HK give "zh_tw", zh_CN or zh with no country gives "zh_cn", and en_US leaves
     * lang untouched; contains() matches the country code anywhere in the string.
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
     * Called after each row edit or toggle. An earlier task that is still running is cancelled
     * first, then a new task writes the full current map.
     */
    public void saveAlerts() {
        if(alertsTask != null && alertsTask.getStatus() == AsyncTask.Status.RUNNING){
            alertsTask.cancel(true);
        }
        alertsTask = new QuoteAlertsTask(this);
        alertsTask.execute();
    }

    /**
     * Holds the most recently started task and stays null until the first save.
     */
    protected QuoteAlertsTask alertsTask;

	// Hands touches on the alert scroller to the tab.
	static class ScrollTouchListener
	  implements View.OnTouchListener
	{
	  final QuotesFutureAlertSettingsTab owner;

	  ScrollTouchListener(QuotesFutureAlertSettingsTab tab)
	  {
	    this.owner = tab;
	  }

	  @Override
	  public boolean onTouch(View view, MotionEvent event)
	  {
	    // The scroller uses handleTouch's return value; true means the touch is consumed.
	    return this.owner.handleTouch(view, event);
	  }
	}

	/**
	 * Routes ticker results by the contract type it was created with, which chains the first
	 * coin's request to the second.
	 */
	static class FutureTickerListener extends RequestListener<TickerFutureInfoRequest$TickerFutureInfoReq, TickerFutureInfoRequest$TickerFutureInfoRes>
	{
	  final QuotesFutureAlertSettingsTab owner;
	  final int contractType;

	  FutureTickerListener(QuotesFutureAlertSettingsTab tab, int contractType)
	  {
	    super();
	    this.owner = tab;
	    this.contractType = contractType;
	  }

	  @Override
	  public void onFailure(BaseRequest<TickerFutureInfoRequest$TickerFutureInfoReq, TickerFutureInfoRequest$TickerFutureInfoRes> request, Exception exception)
	  {
	    // A failed first request never reaches onSuccess, so the second coin is not requested.
	    RequestErrorHandler.handle(exception, this.owner, 2000);
	  }

	  @Override
	  public void onSuccess(BaseRequest<TickerFutureInfoRequest$TickerFutureInfoReq, TickerFutureInfoRequest$TickerFutureInfoRes> request, TickerFutureInfoRequest$TickerFutureInfoRes response)
	  {
	    // The typed result comes from the request itself; the response argument is not read.
	    FutureTickerResult result = (FutureTickerResult)((TickerFutureInfoRequest)request).getResult();
	    // BTC tickers come first, then the LTC ones are requested
	    if (this.contractType == 0)
	    {
	      this.owner.btcAdapter.updateTickers(result);
	      this.owner.loadFutureTickers(1);
	      return;
	    }
	    // Any contract type other than 0 is treated as the second coin.
	    this.owner.ltcAdapter.updateTickers(result);
	  }
	}

	static class AlertUploadListener extends RequestListener<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes>
	{
	  final QuotesFutureAlertSettingsTab owner;

	  AlertUploadListener(QuotesFutureAlertSettingsTab tab)
	  {
	    super();
	    this.owner = tab;
	  }

	  @Override
	  public void onFailure(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, Exception exception)
	  {
	    RequestErrorHandler.handle(exception, this.owner, 2000);
	  }

	  @Override
	  public void onSuccess(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, QuotesAlertPullRequest$AlertInfoRes response)
	  {
	    // Finishes the submit only once the upload has succeeded.
	    this.owner.onAlertsSaved();
	  }
	}

	/**
	 * Model for one contract row. contractType is the key that updateTickers looks up in the
	 * result's items, and the price fields are overwritten on each update.
	 */
	public static class FutureQuotes
	{
	  public double buyPrice;
	  public int contractType;
	  public String contractId;
	  public double highPrice;
	  public double lastPrice;
	  public String name;
	  public double lowPrice;
	  public double priceChange;
	  public double sellPrice;
	  public double volume;
	  /**
	   * Defaults used by the first coin's rows; the second coin's rows pass their own symbol.
	   */
	  public String unit = "USD";
	  public String symbol = "BTC";

	  public FutureQuotes(int contractType, String name)
	  {
	    this.contractType = contractType;
	    this.name = name;
	  }

	  public FutureQuotes(int contractType, String name, String symbol)
	  {
	    this.contractType = contractType;
	    this.name = name;
	    this.symbol = symbol;
	  }
	}

	// Stores the tab's alert settings off the UI thread.
	static class QuoteAlertsTask extends AsyncTask<Void, Void, Void>
	{
	  final QuotesFutureAlertSettingsTab owner;

	  QuoteAlertsTask(QuotesFutureAlertSettingsTab tab)
	  {
	    super();
	    this.owner = tab;
	  }

	  @Override
	  protected Void doInBackground(Void... params)
	  {
	    // Saves the owner's live map, the same object the row views change on the UI thread, using
	    // the application context.
	    GlobalSettings.saveQuoteAlerts(OKApplication.getInstance(), this.owner.quoteAlerts);
	    return null;
	  }
	}

	/**
	 * Adapter for the first coin's four contract rows, built from FutureQuotes models that it
	 * updates in place.
	 */
	static class QuotesFutureAdapter_BTC extends ItemAdapter<FutureQuotes>
	{
	  final QuotesFutureAlertSettingsTab owner;
	  protected FutureTickerResult lastResult = new FutureTickerResult();
	  protected ArrayList<FutureQuotes> quotes = new ArrayList<>();

	  public QuotesFutureAdapter_BTC(QuotesFutureAlertSettingsTab tab)
	  {
	    super();
	    this.owner = tab;
	    // Four rows with contract types 1 to 4, in that order; each type is a lookup key in
	    // result.items.
	    this.quotes.add(new FutureQuotes(1, "OKCoin"));
	    this.quotes.add(new FutureQuotes(2, "OKCoin"));
	    this.quotes.add(new FutureQuotes(3, "OKCoin"));
	    this.quotes.add(new FutureQuotes(4, "OKCoin"));
	    setItems(this.quotes);
	  }

	  @Override
	  public OItemView<FutureQuotes> createItemView()
	  {
	    return new QuotesFutureItemView(this.owner, getContext());
	  }

	  public void updateTickers(FutureTickerResult result)
	  {
	    this.lastResult = result;
	    for (FutureQuotes quote : this.quotes)
	    {
	      // If the result has no entry for this type, the row keeps its earlier values.
	      TickerFutureInfoRequest$FutureResultItem item = result.items.get(quote.contractType);
	      if (item != null)
	      {
	        // The change is computed only when an earlier price exists: a previous 250.0 and a new
	        // last of 252.5 give priceChange 2.5, while the first update leaves it at 0.
	        if (quote.lastPrice > 0.0D)
	          quote.priceChange = (item.last - quote.lastPrice);
	        quote.buyPrice = item.buy;
	        quote.highPrice = item.high;
	        quote.lastPrice = item.last;
	        quote.lowPrice = item.low;
	        quote.sellPrice = item.sell;
	        quote.volume = item.volume;
	        quote.contractId = item.contractId;
	      }
	    }
	    // Rows are refreshed first, so the placeholder check below reads their current text.
	    notifyDataSetChanged();
	    // Hide rows whose price shows the empty placeholder
	    for (int i = 0; i < this.owner.btcContainer.getChildCount(); i++)
	    {
	      // The cast expects every child of the container to be a row view created by this
	      // adapter.
	      QuotesFutureItemView itemView = (QuotesFutureItemView)this.owner.btcContainer.getChildAt(i);
	      if ("\u2014\u2014".equals(itemView.priceView.getText().toString()))
	        itemView.setVisibility(8);
	    }
	  }
	}

	/**
	 * Same update flow as the first coin's adapter; it differs only in the rows' symbol and in
	 * using plain price formatting.
	 */
	static class QuotesFutureAdapter_LTC extends ItemAdapter<FutureQuotes>
	{
	  final QuotesFutureAlertSettingsTab owner;
	  protected FutureTickerResult lastResult = new FutureTickerResult();
	  protected ArrayList<FutureQuotes> quotes = new ArrayList<>();

	  public QuotesFutureAdapter_LTC(QuotesFutureAlertSettingsTab tab)
	  {
	    super();
	    this.owner = tab;
	    this.quotes.add(new FutureQuotes(1, "OKCoin", "LTC"));
	    this.quotes.add(new FutureQuotes(2, "OKCoin", "LTC"));
	    this.quotes.add(new FutureQuotes(3, "OKCoin", "LTC"));
	    this.quotes.add(new FutureQuotes(4, "OKCoin", "LTC"));
	    setItems(this.quotes);
	  }

	  @Override
	  public OItemView<FutureQuotes> createItemView()
	  {
	    // Passing true makes these rows format the price with formatAmount instead of formatPrice.
	    return new QuotesFutureItemView(this.owner, getContext(), true);
	  }

	  public void updateTickers(FutureTickerResult result)
	  {
	    this.lastResult = result;
	    for (FutureQuotes quote : this.quotes)
	    {
	      // Same lookup by contract type; a row with no entry keeps its earlier values.
	      TickerFutureInfoRequest$FutureResultItem item = result.items.get(quote.contractType);
	      if (item != null)
	      {
	        // As for the first coin, priceChange is set only once a previous positive price
	        // exists.
	        if (quote.lastPrice > 0.0D)
	          quote.priceChange = (item.last - quote.lastPrice);
	        quote.buyPrice = item.buy;
	        quote.highPrice = item.high;
	        quote.lastPrice = item.last;
	        quote.lowPrice = item.low;
	        quote.sellPrice = item.sell;
	        quote.volume = item.volume;
	        quote.contractId = item.contractId;
	      }
	    }
	    notifyDataSetChanged();
	    // Hide rows whose price shows the empty placeholder
	    for (int i = 0; i < this.owner.ltcContainer.getChildCount(); i++)
	    {
	      QuotesFutureItemView itemView = (QuotesFutureItemView)this.owner.ltcContainer.getChildAt(i);
	      if ("\u2014\u2014".equals(itemView.priceView.getText().toString()))
	        itemView.setVisibility(8);
	    }
	  }
	}

	/**
	 * One contract row: it shows the quote and edits that contract's entry in the owner's
	 * quoteAlerts map.
	 */
	static class QuotesFutureItemView extends OItemView<FutureQuotes>
	{
	  protected TextView symbolView;
	  protected TextView nameView;
	  protected TextView priceView;
	  protected TextView unitView;
	  protected Button openButton;
	  /**
	   * When true, onResume formats the price with formatAmount; otherwise it uses formatPrice.
	   */
	  protected boolean plainPrice = false;
	  protected TextView highInput;
	  protected TextView lowInput;
	  // set while the view itself changes the inputs, so the listeners ignore it
	  protected boolean updating;
	  final QuotesFutureAlertSettingsTab owner;

	  public QuotesFutureItemView(QuotesFutureAlertSettingsTab tab, Context context)
	  {
	    super(context);
	    this.owner = tab;
	  }

	  public QuotesFutureItemView(QuotesFutureAlertSettingsTab tab, Context context, boolean plainPrice)
	  {
	    super(context);
	    this.owner = tab;
	    this.plainPrice = plainPrice;
	  }

	  @Override
	  public void onCreate()
	  {
	    setContentView(2130903117);
	    this.nameView = ((TextView)getViewById(2131362124));
	    this.symbolView = ((TextView)getViewById(2131361835));
	    this.highInput = ((EditText)getViewById(2131362179));
	    this.priceView = ((TextView)getViewById(2131362180));
	    this.unitView = ((TextView)getViewById(2131362181));
	    this.lowInput = ((TextView)getViewById(2131362182));
	    this.openButton = ((Button)getViewById(2131362183));
	    // Listeners are added once, but each one looks up the alert by the row's current data on
	    // every event, so a reused view follows its new contract.
	    this.highInput.addTextChangedListener(new AlertHighEditWatcher(this));
	    this.lowInput.addTextChangedListener(new AlertLowEditWatcher(this));
	    this.openButton.setOnClickListener(new AlertOpenedAreaClickListener(this));
	  }

	  @Override
	  public void onResume()
	  {
	    // Without a contract id, the name is followed by the placeholder; otherwise characters 4
	    // to 7 of the id are appended, so an id "abcd1234xyz" shows "1234". This needs an id at
	    // least 8 characters long.
	    if (TextUtils.isEmpty(((FutureQuotes)this.mDataProvider).contractId))
	      this.nameView.setText(((FutureQuotes)this.mDataProvider).name + "——");
	    else
	      this.nameView.setText(((FutureQuotes)this.mDataProvider).name + " " + ((FutureQuotes)this.mDataProvider).contractId.substring(4, 8));
	    String price = this.plainPrice ? DateFormatter.formatAmount(((FutureQuotes)this.mDataProvider).lastPrice, "") : DateFormatter.formatPrice(((FutureQuotes)this.mDataProvider).lastPrice);
	    this.priceView.setText(price);
	    this.symbolView.setText(((FutureQuotes)this.mDataProvider).symbol.toUpperCase(Locale.US));
	    this.unitView.setText(((FutureQuotes)this.mDataProvider).unit.toUpperCase(Locale.US));
	    // Until tickers supply a contract id, the inputs and toggle are not refreshed, because the
	    // alert key would be unknown.
	    if (!TextUtils.isEmpty(((FutureQuotes)this.mDataProvider).contractId))
	    {
	      refreshInputs();
	      refreshToggle();
	    }
	  }

	  /**
	   * Raises updating so the watchers ignore the setText calls below. Prices of 0 or less show
	   * as empty, so high 0 and low 245.5 show "" and "245.5".
	   */
	  public void refreshInputs()
	  {
	    this.updating = true;
	    GlobalSettings$QuoteAlert alert = this.owner.quoteAlerts.settings.get(String.valueOf(((FutureQuotes)this.mDataProvider).contractId));
	    String currentHigh = this.highInput.getText().toString();
	    String currentLow = this.lowInput.getText().toString();
	    String high = "";
	    String low = "";
	    if (alert != null)
	    {
	      if (alert.high > 0.0D)
	        high = this.owner.priceFormat.format(alert.high);
	      if (alert.low > 0.0D)
	        low = this.owner.priceFormat.format(alert.low);
	    }
	    // setText is called only when the text differs, so a field that already holds the value is
	    // not rewritten.
	    if (!high.equals(currentHigh))
	      this.highInput.setText(high);
	    if (!low.equals(currentLow))
	      this.lowInput.setText(low);
	    this.updating = false;
	  }

	  /**
	   * The button's selected state mirrors alert.opened, and a contract with no alert shows as
	   * unselected.
	   */
	  public void refreshToggle()
	  {
	    this.updating = true;
	    GlobalSettings$QuoteAlert alert = this.owner.quoteAlerts.settings.get(String.valueOf(((FutureQuotes)this.mDataProvider).contractId));
	    if (alert != null)
	      this.openButton.setSelected(alert.opened);
	    else
	      this.openButton.setSelected(false);
	    this.updating = false;
	  }

		/**
		 * Turns each edit of the high field into alert.high for the row's contract and then saves.
		 */
		static class AlertHighEditWatcher
		  implements TextWatcher
		{
		  final QuotesFutureItemView itemView;

		  AlertHighEditWatcher(QuotesFutureItemView view)
		  {
		    this.itemView = view;
		  }

		  @Override
		  public void afterTextChanged(Editable editable)
		  {
		    if (this.itemView.updating)
		      return;
		    // String.valueOf turns a null contractId into the key "null"; the save at the end is
		    // skipped in that case.
		    GlobalSettings$QuoteAlert alert = this.itemView.owner.quoteAlerts.settings.get(String.valueOf(((FutureQuotes)this.itemView.mDataProvider).contractId));
		    if (alert == null)
		    {
		      // The first edit on a contract creates and registers its alert, which the toggle
		      // listener needs before it can switch anything on.
		      alert = new GlobalSettings$QuoteAlert();
		      alert.code = String.valueOf(((FutureQuotes)this.itemView.mDataProvider).contractId);
		      alert.name = ((FutureQuotes)this.itemView.mDataProvider).name;
		      alert.symbol = ((FutureQuotes)this.itemView.mDataProvider).symbol;
		      alert.unit = ((FutureQuotes)this.itemView.mDataProvider).unit;
		      this.itemView.owner.quoteAlerts.settings.put(alert.code, alert);
		    }
		    String text = editable.toString();
		    if (text.isEmpty())
		    {
		      // An empty field stores 0, which the toggle check treats as no price.
		      alert.high = 0.0D;
		    }
		    else
		    {
		      try
		      {
		        // Input such as "12." parses as 12.0, while "." fails and leaves the earlier
		        // value.
		        alert.high = Double.parseDouble(text);
		      }
		      catch (Exception e)
		      {
		        // keep the previous value when the input is not a number
		      }
		    }
		    // a changed price switches the alert off
		    if (alert.opened)
		    {
		      alert.opened = false;
		      // refreshToggle raises updating itself, so updating the button does not re-enter the
		      // listeners.
		      this.itemView.refreshToggle();
		    }
		    if (!TextUtils.isEmpty(((FutureQuotes)this.itemView.mDataProvider).contractId))
		      this.itemView.owner.saveAlerts();
		  }

		  @Override
		  public void beforeTextChanged(CharSequence text, int start, int count, int after)
		  {
		  }

		  @Override
		  public void onTextChanged(CharSequence text, int start, int before, int count)
		  {
		  }
		}

		/**
		 * Mirror of the high watcher, writing alert.low instead.
		 */
		static class AlertLowEditWatcher
		  implements TextWatcher
		{
		  final QuotesFutureItemView itemView;

		  AlertLowEditWatcher(QuotesFutureItemView view)
		  {
		    this.itemView = view;
		  }

		  @Override
		  public void afterTextChanged(Editable editable)
		  {
		    // Ignores text set by refreshInputs.
		    if (this.itemView.updating)
		      return;
		    GlobalSettings$QuoteAlert alert = this.itemView.owner.quoteAlerts.settings.get(String.valueOf(((FutureQuotes)this.itemView.mDataProvider).contractId));
		    if (alert == null)
		    {
		      alert = new GlobalSettings$QuoteAlert();
		      alert.code = String.valueOf(((FutureQuotes)this.itemView.mDataProvider).contractId);
		      alert.name = ((FutureQuotes)this.itemView.mDataProvider).name;
		      alert.symbol = ((FutureQuotes)this.itemView.mDataProvider).symbol;
		      alert.unit = ((FutureQuotes)this.itemView.mDataProvider).unit;
		      this.itemView.owner.quoteAlerts.settings.put(alert.code, alert);
		    }
		    String text = editable.toString();
		    if (text.isEmpty())
		    {
		      // An empty field stores 0, meaning no low price.
		      alert.low = 0.0D;
		    }
		    else
		    {
		      try
		      {
		        alert.low = Double.parseDouble(text);
		      }
		      catch (Exception e)
		      {
		        // keep the previous value when the input is not a number
		      }
		    }
		    // a changed price switches the alert off
		    if (alert.opened)
		    {
		      alert.opened = false;
		      this.itemView.refreshToggle();
		    }
		    if (!TextUtils.isEmpty(((FutureQuotes)this.itemView.mDataProvider).contractId))
		      this.itemView.owner.saveAlerts();
		  }

		  @Override
		  public void beforeTextChanged(CharSequence text, int start, int count, int after)
		  {
		  }

		  @Override
		  public void onTextChanged(CharSequence text, int start, int before, int count)
		  {
		  }
		}

		/**
		 * Toggles the alert for the row's contract after checking that the prices allow it to be
		 * switched on.
		 */
		static class AlertOpenedAreaClickListener
		  implements View.OnClickListener
		{
		  final QuotesFutureItemView itemView;

		  AlertOpenedAreaClickListener(QuotesFutureItemView view)
		  {
		    this.itemView = view;
		  }

		  @Override
		  public void onClick(View view)
		  {
		    if (this.itemView.updating)
		      return;
		    // A missing alert means no price was ever typed for this contract.
		    GlobalSettings$QuoteAlert alert = this.itemView.owner.quoteAlerts.settings.get(String.valueOf(((FutureQuotes)this.itemView.mDataProvider).contractId));
		    if (alert == null)
		    {
		      this.itemView.owner.toast.show(this.itemView.owner.emptyPriceMessage, 2000);
		      return;
		    }
		    // switching on needs at least one price, and low below high when both are set
		    if (!alert.opened)
		    {
		      // Examples: high 0 and low 0 give the empty-price toast, high 300 and low 310 give
		      // the range toast, and high 300 with low 0 or high 0 with low 250 pass. Switching
		      // off skips these checks.
		      if (alert.high == 0.0D)
		      {
		        if (alert.low == 0.0D)
		        {
		          this.itemView.owner.toast.show(this.itemView.owner.emptyPriceMessage, 2000);
		          return;
		        }
		      }
		      else if ((alert.low != 0.0D) && (alert.low >= alert.high))
		      {
		        this.itemView.owner.toast.show(this.itemView.owner.invalidRangeMessage, 2000);
		        return;
		      }
		    }
		    if (this.itemView.updating)
		      return;
		    // The same key is looked up again; it cannot be null here, because that case returned
		    // above.
		    alert = this.itemView.owner.quoteAlerts.settings.get(String.valueOf(((FutureQuotes)this.itemView.mDataProvider).contractId));
		    alert.opened = (!alert.opened);
		    this.itemView.refreshToggle();
		    // Saves only when the row has a contract id, the same rule the watchers follow.
		    if (!TextUtils.isEmpty(((FutureQuotes)this.itemView.mDataProvider).contractId))
		      this.itemView.owner.saveAlerts();
		  }
		}
	}
}
