/*
 * Embeddable chart panel that loads K-line data the same way as ChartActivity. It derives the
 * market code from the symbol and the current spot/futures mode rather than from intent extras.
 * initView inflates and wires the views; setSymbol sets the symbol and its display name;
 * refreshView builds the titles, points the chart at its data source, copies the setting labels
 * and loads. Unlike the activity, it does not send a coin-volume mode with its requests.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.android.timer.ResettableTimer;
import com.brinerix.trader.chart.Chart;
import com.brinerix.trader.chart.ChartSettings;
import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.ui.ChartMACDSettingsView;
import com.brinerix.trader.ui.ChartMASettingsView;
import com.brinerix.trader.ui.ChartTimeIntervalSettingsView;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabControl;

import java.util.HashMap;

public class ChartView extends MultiStateView {

	Chart chart;
	/**
	 * Built in initView with a 2000 ms period around ChartViewRefreshTask.
	 */
	ResettableTimer refreshTimer;

	protected ImageView expandButton; // 展开图标

	TabControl tabControl;

	protected TextView intervalText;
	protected ChartTimeIntervalSettingsView intervalSettings;
	protected TextView macdText;
	protected ChartMACDSettingsView macdSettings;
	protected TextView maText;
	protected ChartMASettingsView maSettings;
	protected ImageView settingsButton;

	/**
	 * Same roles as in ChartActivity; refreshView needs intervalViewIds to hold an entry for the
	 * stored interval.
	 */
	static final SparseArray<Integer> intervalViewIds = new ChartViewIntervalViewIds();
	static final SparseArray<Integer> intervalIds = new ChartViewIntervalIds();
	static final HashMap<String, Integer> symbolCodes = new ChartViewSymbolCodes();
	static final SparseArray<String> intervalNames = new ChartViewIntervalNames();
	static final HashMap<String, Integer> symbolIndexes = new ChartViewSymbolIndexes();
	static final SparseArray<String> symbolNames = new ChartViewSymbolNames();

	private TextView titleView;
	/**
	 * Chart title built by updateTitle, including the spot or futures label.
	 */
	private String title;
	/**
	 * Assigned only through setSymbol, which refreshView relies on having run.
	 */
	protected String symbolName;
	
	protected int symbol = 0;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ChartView(Context context) {
		super(context);
	}
	
	@Override
	public void initView() {
		super.initView();

		setContentView(R.layout.chart_main_group);

		titleView = (TextView) findView(R.id.chart_title);

		findView(R.id.group_return_button).setOnClickListener(new ChartViewReturnClickListener(this));

		findView(R.id.back_button).setOnClickListener(new ChartViewBackClickListener(this));

		tabControl = (TabControl) findView(R.id.tab_control);
		// The tab selection is fixed at 2 here, with no shared default.
		tabControl.setSelectedIndex(2);
		tabControl.setOnSelectedIndexChangedListener(new ChartViewTabChangedListener(this));

		// chart
		chart = (Chart) findView(R.id.chart);

		// refresh timer
		refreshTimer = new ResettableTimer(new ChartViewRefreshTask(this), 2000);

		toast = (OToast) findView(R.id.toast);

		expandButton = (ImageView) findView(R.id.expand_button);
		if (expandButton != null) {
			expandButton.setOnClickListener(new ChartViewExpandClickListener(this));
		}
		intervalText = (TextView) findView(R.id.interval_text);
		intervalSettings = (ChartTimeIntervalSettingsView) findView(R.id.time_interval_settings);
		macdText = (TextView) findView(R.id.macd_text);
		macdSettings = (ChartMACDSettingsView) findView(R.id.macd_settings);
		maText = (TextView) findView(R.id.ma_text);
		maSettings = (ChartMASettingsView) findView(R.id.ma_settings);

		intervalText.setOnClickListener(new ChartViewIntervalClickListener(this));
		macdText.setOnClickListener(new ChartViewMacdClickListener(this));
		maText.setOnClickListener(new ChartViewMaClickListener(this));

		intervalSettings.setOnItemSelectedListener(new ChartViewIntervalSelectedListener(this));
		macdSettings.setOnItemSelectedListener(new ChartViewMacdSelectedListener(this));
		maSettings.setOnItemSelectedListener(new ChartViewMaSelectedListener(this));

		settingsButton = (ImageView) findView(R.id.fibonacci);
		settingsButton.setOnClickListener(new ChartViewSettingsClickListener(this));
	}
	
	private int cachedMode = -1;

	/**
	 * 0-比特币    1-莱特币
	 */
	public void setSymbol(int symbol) {
		this.symbol = symbol;
		setSymbolName(symbol);
	}

	/**
	 * Codes other than 0 and 1 give an empty name.
	 */
	protected void setSymbolName(int sym) {
		switch (sym) {
			case 0:
				symbolName = "BTC";
				break;
			case 1:
				symbolName = "LTC";
				break;
			default:
				symbolName = "";
				break;
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();
		
		// The header shows only "OKCoin " plus the coin name, while the chart title from
		// updateTitle also names spot or futures.
		titleView.setText("OKCoin " + symbolName);
		updateTitle();

		getContext();

		// The market code comes from getMarketCode, so symbol 1 in futures mode gives the key
		// "33.<interval>".
		chart.setCurrentDataSource(getMarketCode() + "." + ChartSettings.getInstance().getTimeInterval());
		chart.setTitle(title);
		chart.setMoneySymbol(getMoneySymbol(getMarketCode()));

		ChartSettings settings = ChartSettings.getInstance();
		intervalText.setText(((TextView) findView(intervalViewIds.get(settings.getTimeInterval()))).getText());
		maText.setText(settings.getMaLabel());
		macdText.setText(settings.getMacdLabel());
		
		loadKLineData();
	}

	protected String getMoneySymbol(int marketCode) {
		switch (marketCode) {
			case 0: // OKCoin现货
			case 3:
				return "¥";
			default:
				return "$";
		}
	}
	
	/**
	 * With no data it requests 1000 uncached bars, otherwise only bars since the chart's last
	 * date.
	 */
	final void loadKLineData() {
		prepareRequest();
		
		syncTimeInterval();

		long intervalId = ChartSettings.getInstance().getTimeInterval();
		KLineDataRequest request = new KLineDataRequest();
		request.setMarketCode(getMarketCode());
		request.setType(KLineDataRequest.TYPES_BY_INTERVAL.get(intervalId));

		long lastDate = chart.getLastDate();
		boolean refreshed;
		if (lastDate < 0) {
			// 尚无数据，首次加载
			refreshed = true;
			request.setSize(1000);
		} else {
			refreshed = false;
			request.setSince(lastDate);
		}

		request.setListener(new ChartViewKLineListener(this));
		if (refreshed) {
			request.setUseCache(false);
		}
		sendRequest(request);
	}

	protected void syncTimeInterval() {
		String interval = ((TextView) intervalText).getText().toString();
		chart.setTimeInterval(interval);
	}

	/**
	 * Example: spot mode with symbol 0 gives "OKCoin " + spot label + " BTC".
	 */
	protected void updateTitle() {
		Context context = getContext();
		if (cachedMode != FuturesModeUtil.getMode(getContext())) {
			title = "OKCoin " + (FuturesModeUtil.isSpot(context) ? context.getString(R.string.spot)
			        : context.getString(R.string.futures)) + " " + symbolName;
		}
	}

	/**
	 * Symbol 0 maps to 0 (spot) or 30 (futures), symbol 1 to 3 or 33, and any other symbol to -1,
	 * for which getMoneySymbol returns "$".
	 */
	protected int getMarketCode() {
		boolean isSpotMode = FuturesModeUtil.isSpot(getContext());
		int marketCode;
		switch (symbol) {
			case 0:
				marketCode = isSpotMode ? 0 : 30;
				break;
			case 1:
				marketCode = isSpotMode ? 3 : 33;
				break;
			default:
				marketCode = -1;
		}
		return marketCode;
	}

}
