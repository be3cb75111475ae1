/*
 * ChartManager is the one shared instance that holds every chart object in string-keyed maps:
 * series, areas, time and value axes, value ranges and layers, plus the display settings they
 * share. bindSeries links a key to a series by code, and updateSeries merges incoming K-line items
 * into that series. updateSeries also records in series.state how much changed, then moves the
 * time axis and recalculates the ranges. resize lays out the root group and computes min/max
 * values for the visible window. drawMain and then drawOverlays paint the layers whose names are
 * an area name plus a suffix. The indicator methods swap indicators, value axes and layers in
 * these maps and mark the area dirty for the next draw.
 */
package com.brinerix.trader.chart;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.brinerix.trader.chart.indicator.ParamStore;
import com.brinerix.trader.request.KLineDataRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * K线图表管理器，单例类。
 *
 */
public final class ChartManager {
    /**
	 * 以索引为键查找对应的K线序列。
	 */
    public final HashMap<String, KLineSeries> seriesByKey = new HashMap<String, KLineSeries>();

    /**
	 * 以代码为键查找对应的K线序列。
	 */
    public final HashMap<String, KLineSeries> seriesByCode = new HashMap<String, KLineSeries>();

    /**
	 * 以代码为键查找对应的颜色样式。
	 */
    public final HashMap<String, ColorPalette> dataByKey =
	new HashMap<String, ColorPalette>();

    /**
	 * 模板实例列表。
	 */
    final HashMap<String, TemplateSetting> templates =
	new HashMap<String, TemplateSetting>();

    /**
	 * 以索引为键查找主图容器。
	 */
    public final HashMap<String, ChartGroup> mainCharts =
	new HashMap<String, ChartGroup>();

    /**
	 * 以名称为键查找区域，不论是主图区域还是各个分区。
	 */
    public final HashMap<String, ChartArea> charts =
	new HashMap<String, ChartArea>();

    /**
     * Time axis per series key, read by updateSeries, resize and drawMain; drawMain expects one to
     * exist for the key it draws.
     */
    public final HashMap<String, TimeAxis> viewports =
	new HashMap<String, TimeAxis>();

    /**
	 * 以名称为键查找值坐标。
	 */
    public final HashMap<String, ValueAxis> views =
	new HashMap<String, ValueAxis>();

    /**
     * Value ranges by name, such as an area name plus ".m" for its candle range and plus ".s" for
     * its indicator range.
     */
    public final HashMap<String, ValueRange> indicators =
	new HashMap<String, ValueRange>();

    /**
	 * 以名称为键查找绘制器。
	 */
    public final HashMap<String, ChartLayer> drawers =
	new HashMap<String, ChartLayer>();

    /**
     * Currency symbol that getUnit returns when yuan mode is off.
     */
    String unit = "";
    /**
     * When true, getUnit returns ¥ and updateSeries scales prices by yuanRate.
     */
    boolean yuanMode = false;
    
    public int priceDecimals = 2;

    /**
     * Only cleared by reset here.
     */
    HashMap<String, Integer> indexCache = new HashMap<String, Integer>();
    /**
     * Set by setCoinVolume; KLineSeries.needsScaling treats 0 as using the contract volume.
     */
    int adjustMode;
    String lastKey;

    public android.content.Context context;
    /**
     * Multiplier applied to raw prices while yuan mode is on; 0 after reset.
     */
    double yuanRate;

    /**
	 * 将颜色样式应用到该合约的主图容器和绘制器。
	 *
	 * @param key
	 *            合约的键。
	 */
    public final void applyPalette(String key) {
	ColorPalette palette = this.dataByKey.get(key);

	// Only ChartGroup areas take the palette; the second loop colors the layers with the same
	// symbol.
	for (ChartArea chart : this.charts.values()) {
	    if (chart.getSymbol().equals(key) && chart instanceof ChartGroup) {
		((ChartGroup)chart).applyColors(palette);
	    }
	}

	for (ChartLayer layer : this.drawers.values()) {
	    if (layer.getSymbol().equals(key)) {
		layer.applyColorScheme(palette);
	    }
	}
    }

    /**
	 * 获取主图的模板，不存在时创建。
	 *
	 * @param symbol
	 *            合约代码。
	 * @return 模板。
	 */
    public final TemplateSetting getTemplate(String symbol) {
	TemplateSetting setting = this.templates.get(symbol);

	// Created once per symbol and cached, so later calls with the same symbol return the same
	// instance.
	if (setting == null) {
	    setting = TemplateSetting.create(symbol);

	    this.templates.put(symbol, setting);
	}

	return setting;
    }

    /**
     * Neither title nor timeInterval is touched by reset.
     */
    String title = "";
    String timeInterval = "";

    /**
     * Puts the display settings every chart shares back to their defaults. The charts, layers and
     * series, which are kept per key, stay.
     */
    public final void reset() {
	this.unit = "";
	this.yuanMode = false;
	this.yuanRate = 0;
	this.adjustMode = 0;
	this.priceDecimals = 2;
	this.indexCache.clear();
	this.lastKey = null;
    }

    /**
     * A chart can be drawn once its root group, its time axis and its series are in place.
     */
    public final boolean isReady(String key) {
	// For key "k1" this needs "k1.root" in mainCharts plus "k1" in both viewports and seriesByKey.
	return this.mainCharts.containsKey(key + ".root") && this.viewports.containsKey(key)
		&& this.seriesByKey.containsKey(key);
    }

    /**
     * 0 shows contract volume for contracts, 1 shows coin volume.
     */
    public final void setCoinVolume(int mode) {
	// Takes effect on a series at its next updateSeries with data, where needsScaling is compared
	// with the stored choice and the volumes are reselected.
	this.adjustMode = mode;
    }

    public final void setConvertCNY(boolean convert) {
	// Existing candles are rescaled at the next updateSeries with data, not here.
	this.yuanMode = convert;
    }

    public final void setUsdCnyRate(double rate) {
	// A series in yuan mode picks up a new rate at its next updateSeries with data.
	this.yuanRate = rate;
    }

    public final void setMoneySymbol(String symbol) {
	this.unit = symbol;
    }

    public final String getTitle() {
	return this.title;
    }

    public final void setTitle(String title) {
	this.title = title;
    }

    public final String getTimeInterval() {
	return this.timeInterval;
    }

    public final void setTimeInterval(String timeInterval) {
	this.timeInterval = timeInterval;
    }

    /**
	 * 获取币种单位。
	 *
	 * @return 用于显示的单位，如果是人民币模式，返回人民币单位符号，否则返回保存的单位。
	 */
    public final String getUnit() {
	return this.yuanMode ? "¥" : this.unit;
    }

    /**
	 * 保存应用的上下文。
	 */
    public final void setContext(android.content.Context context) {
	// Keeping the application context rather than the given one means the shared instance does not
	// hold on to that caller's context.
	this.context = context.getApplicationContext();
    }

    /**
     * 获取该图表的实例。
     *
     * @return 图表的实例对象。
     */
    public static ChartManager getInstance() {
	// Created on first call; every later call returns the same instance.
	if (instance == null) {
	    instance = new ChartManager();
	}
	return instance;
    }

    private static ChartManager instance = null;

    /**
     * Private, so getInstance is the only way to get a ChartManager.
     */
    private ChartManager() {
    }

    /**
	 * 绑定K线序列到索引，并刷新该序列。
	 *
	 * @param key
	 *            序列的索引。
	 * @param code
	 *            K线代码。
	 */
    public final void bindSeries(String key, String code) {
	// Series are shared by code: two keys bound to the same code use one KLineSeries and the same
	// candles.
	KLineSeries series = this.seriesByCode.get(code);

	if (series == null) {
	    series = new KLineSeries(code);
	    this.seriesByCode.put(code, series);
	}

	this.seriesByKey.put(key, series);
	// A null response sets state 1, so the axis and ranges are rebuilt for the newly bound series.
	this.updateSeries(key, null);
    }

    /**
	 * 增加K线序列的数据。
	 * @param key 序列的索引。
	 * @param response K线数据项的集合，为null时只刷新。
	 */
    public final void updateSeries(String key, KLineDataRequest.KLineDataResponse response) {
	// An unbound key does nothing.
	KLineSeries series = this.seriesByKey.get(key);

	if (series != null) {
	    if (response != null) {
		ChartManager manager = getInstance();

		// State starts at 0 for this response and is raised later: 1 for a full rebuild, 2 when
		// only the last candle was replaced and 3 when candles were appended.
		series.state = 0;

		// A scale below 0 (the initial -1) means this series has not been set up yet, so settings
		// are taken as they are and no candles are rescaled.
		if (series.scale < 0) {
		    series.yuanMode = manager.yuanMode;

		    if (series.yuanMode) {
			series.scale = manager.yuanRate;
		    } else {
			series.scale = 1;
		    }

		    series.needsScale = series.needsScaling();
		// 如果本地数据与当前的系统配置不一致则修改复权因子。
		} else {
		    // The mode changed since the last load, so every candle is recomputed from its raw
		    // values; for example, a raw close of 10 at rate 7 becomes 70, and switching back to
		    // scale 1 gives 10 again with no compounding.
		    if (series.yuanMode != manager.yuanMode) {
			series.yuanMode = manager.yuanMode;

			if (series.yuanMode) {
			    series.scale = manager.yuanRate;
			} else {
			    series.scale = 1;
			}

			for (int i = 0; i < series.candles.size(); i++) {
			    series.candles.get(i).applyScale(series.scale);
			}

			series.state = 1;
		    }

		    // 人民币模式下需要更新到最新的汇率。
		    if (series.yuanMode && series.scale != manager.yuanRate) {
			series.scale = manager.yuanRate;

			for (int i = 0; i < series.candles.size(); i++) {
			    series.candles.get(i).applyScale(series.scale);
			}

			series.state = 1;
		    }

		    // needsScaling depends on adjustMode and the code, so a changed setting reselects the
		    // volume field of each candle.
		    if (series.needsScale != series.needsScaling()) {
			series.needsScale = series.needsScaling();

			for (int i = 0; i < series.candles.size(); i++) {
			    series.candles.get(i).selectVolume(series.needsScale);
			}

			series.state = 1;
		    }
		}

		// Set when the previous response lacked the last stored date; clearing here makes total 0,
		// so the whole response is loaded by the empty branch below.
		if (series.resetPending) {
		    series.candles.clear();
		    series.state = 1;
		    series.resetPending = false;
		}

		int count = response.Items.size();
		int total = series.candles.size();
		boolean goOn = true;

		if (total > 0) {
		    KLineSeries.Candle last = series.candles.get(series.candles.size() - 1);
		    KLineDataRequest.KLineDataResponse.DataItem item = null;
		    int index;

		    // The loop finds the response item whose date equals the last stored candle's date;
		    // index ends at count when there is none.
		    for (index = 0; index < count; index++) {
			item = response.Items.get(index);

			if (item.Date == last.date) {
			    break;
			}
		    }

		    // 如果找不到最后一根K线的时间则下次重新加载。
		    if (index < count) {
			// A state of 1 from the steps above is kept over 2 or 3, because a full rebuild covers
			// both.
			if (series.state != 1) {
			    series.state = 2;
			}

			// The stored last candle is overwritten with the response's item of the same date,
			// using the current scale and volume choice.
			series.candles.set(series.candles.size() - 1, series.new
				Candle(item.Date, item.Open, item.High, item.Low, item.Close,
					item.VolumeOfCoin, item.
					VolumeOfContract, series.scale,
					series.needsScale));

			// Items after the match are new; for example, stored last date D and response [D-1, D,
			// D+1, D+2] give index 1, so D is replaced, D+1 and D+2 are appended and state becomes
			// 3.
			if (index + 1 < count) {
			    if (series.state != 1) {
				series.state = 3;
			    }

			    for (int i = index + 1; i < count; i++) {
				item = response.Items.get(i);

				series.candles.add(series.new Candle(item.Date,
					item.Open, item.High, item.Low, item.Close,
					item.VolumeOfCoin, item.VolumeOfContract,
					series.scale, series.needsScale));
			    }

			    // Past 2000 candles the oldest are dropped down to 1800: with 2005 candles, 205
			    // are removed. Indexes shift, so state 1 forces the axis to reposition.
			    if (series.candles.size() > 2000) {
				series.candles.trimFront(series.candles.size() - 1800);
				series.state = 1;
			    }
			}
		    } else {
			// Nothing is merged now; the next response clears the series and reloads it, and goOn
			// stops the axis update below.
			series.resetPending = true;
			goOn = false;
		    }
		} else {
		    // An empty series takes the whole response in order as a full rebuild.
		    series.candles.clear();
		    series.state = 1;

		    for (int i = 0; i < count; i++) {
			KLineDataRequest.KLineDataResponse.DataItem item = response.Items.get(i);

			series.candles.add(series.new Candle(item.Date, item.Open, item.High,
			    item.Low, item.Close, item.VolumeOfCoin,
			    item.VolumeOfContract, series.scale,
			    series.needsScale));
		    }
		}

		if (!goOn || series.state == 0) {
		    return;
		}
	    // 没有新数据时整体刷新。
	    } else {
		// A refresh with no data is treated as a full rebuild.
		series.state = 1;
	    }

	    if (series.candles.size() > 0) {
		TimeAxis axis = this.viewports.get(key);

		if (axis != null) {
		    // The axis follows the series bound to its own symbol and reads candle counts from it,
		    // not from the series just updated.
		    KLineSeries axisSeries = getInstance().seriesByKey.get(axis.getSymbol());
		    // The old count shows whether the view was showing the last candle before new ones
		    // were appended.
		    int oldCount = axis.maxCount;

		    axis.minIndex = axisSeries.getStartIndex();
		    axis.maxCount = axisSeries.candles.size();

		    // Incremental moves happen only when the axis is already placed and the change was not
		    // a full rebuild; state 2 leaves the axis where it is.
		    if (axis.firstIndex >= 0 && axisSeries.state != 1) {
			// 只追加了新的K线。
			if (axisSeries.state == 3) {
			    // 原来显示到最后一根时，跟随到最新的K线。
			    if (axis.getLastVisibleIndex() == oldCount) {
				// For example, 105 candles with 50 visible give a firstIndex of 55, so the newest
				// candle stays at the right edge.
				axis.firstIndex = axis.maxCount - axis.visibleCount;
				axis.dirty = true;
			    }

			    if (axis.firstIndex < axis.minIndex) {
				axis.firstIndex = axis.minIndex;
				axis.dirty = true;
			    }

			    if (axis.dirty) {
				axis.clampFocus();
			    }
			}
		    } else {
			// On a full rebuild the axis shows the newest visibleCount candles: 300 candles with
			// 80 visible give 220. With fewer candles than that it starts at minIndex.
			axis.dirty = true;
			axis.firstIndex = -1;
			axis.focusIndex = -1;

			if (axisSeries.candles.size() > 0 && axis.visibleCount > 0) {
			    axis.firstIndex = Math.max(axis.maxCount - axis.visibleCount, axis.minIndex);
			}
		    }
		}

		// "m" and "s" name the candle range and the indicator range of each non-group area of this
		// key.
		String[] intervals = new String[] { "m", "s" };

		for (ChartArea chart : this.charts.values()) {
		    if (!(chart instanceof ChartGroup) && chart.getSymbol().equals(key)) {
			for (int i = 0; i < 2; i++) {
			    String interval = intervals[i];
			    ValueRange range = this.indicators.get(chart.getName() + "." + interval);

			    if (range != null) {
				range.recalculate();
			    }
			}
		    }
		}
	    // 没有K线时只标记需要重绘。
	    } else {
		// With no candles there is nothing to recalculate, so the matching axes are only flagged
		// for redraw.
		this.markDirty(key);
	    }
	}
    }

    /**
     * Flags every time axis and value axis whose symbol equals the key; the flags are cleared by
     * drawMain.
     */
    public final void markDirty(String key) {
	for (TimeAxis axis : this.viewports.values()) {
	    if (axis.getSymbol().equals(key)) {
		axis.dirty = true;
	    }
	}

	for (ValueAxis range : this.views.values()) {
	    if (range.getSymbol().equals(key)) {
		range.needsUpdate = true;
	    }
	}
    }

    /**
	 * 更新值坐标数据。
	 */
    private void updateRanges(String key) {
	// For each non-group area of the key, both ranges get the min and max over the visible window,
	// and then the area's value axis updates from them; nothing happens without candles.
	KLineSeries series = this.seriesByKey.get(key);

	if (series != null && series.candles.size() > 0) {
	    String[] intervals = new String[] { "m", "s" };
	    ValueRange range;
	    TimeAxis axis;

	    for (ChartArea chart : this.charts.values()) {
		if (chart instanceof ChartGroup) {
		    continue;
		}

		if (chart.getSymbol().equals(key)) {
		    // 所有的坐标都要更新。
		    for (int i = 0; i < intervals.length; i++) {
			String interval = intervals[i];

			range = this.indicators.get(chart.getName() + "." + interval);

			if (range != null) {
			    axis = getInstance().viewports.get(range.getSymbol());

			    // One window gives one row: values[0] holds min and max, and indexes[0] holds
			    // where they occur.
			    double[][] values = new double[1][2];
			    int[][] indexes = new int[1][2];

			    // computeRange treats the end argument as one past the last candle, scanning from
			    // getLastVisibleIndex()-1 down to firstIndex.
			    if (range.computeRange(new int[] { axis.firstIndex },
				    axis.getLastVisibleIndex(), values, indexes)) {
				range.minValue = values[0][0];
				range.maxValue = values[0][1];
				range.minIndex = indexes[0][0];
				range.maxIndex = indexes[0][1];
			    } else {
				// With no valid value, min is left above max and the indexes are -1, so consumers
				// can tell that the window is empty.
				range.minValue = Double.MAX_VALUE;
				range.maxValue = -Double.MAX_VALUE;
				range.minIndex = -1;
				range.maxIndex = -1;
			    }
			}
		    }

		    ValueAxis range2 = this.views.get(chart.getName());

		    if (range2 != null) {
			range2.update();
		    }
		}
	    }
	}
    }

    @SuppressLint("WrongCall")
    public final void resize(String key, int width, int height) {
	// The root group gets the full size first, so the main area's left and width are laid out
	// before the time axis reads them.
	ChartGroup group = this.mainCharts.get(key + ".root");
	group.dispatchResize(width + 0, height + 0);
	group.setBounds(0, 0, width, height, false);

	TimeAxis axis = this.viewports.get(key);
	ChartArea chart = getInstance().charts.get(axis.getSymbol() + ".m");

	if (chart != null) {
	    // The axis starts at the main area's left edge plus its margin, and it relays out only
	    // when its length changes.
	    axis.offset = chart.left + axis.marginLeft;

	    int length = axis.toLeftEdge(chart.width());

	    if (axis.length != length) {
		axis.length = length;
		axis.updateLayout();
	    }
	}

	// Ranges are recomputed last because a new axis length can change the visible window.
	this.updateRanges(key);
    }

    /**
     * Layers are named as the area name plus a suffix; missing layers are skipped, and later
     * suffixes draw over earlier ones.
     */
    private void drawParts(String key,
	    String[] partNames, android.graphics.Canvas canvas) {
	ChartLayer layer;

	for (int i = 0; i < partNames.length; i++) {
	    layer = this.drawers.get(key + partNames[i]);

	    if (layer != null) {
		layer.draw(canvas);
	    }
	}
    }

    /**
	 * 主图重绘，绘制后清除脏标记。
	 *
	 * @param key
	 *            合约的键。
	 * @param canvas 用于绘图的画布。
	 */
    public final void drawMain(String key, android.graphics.Canvas canvas) {
	KLineSeries series;

	for (ChartArea chart : this.charts.values()) {
	    if (chart.getSymbol().equals(key)) {
		series = this.seriesByKey.get(chart.getSymbol());

		if (series != null && series.candles.size() > 0) {
		    // With candles, the ".b", ".g", ".m" and ".s" layers are drawn in that order; without
		    // candles only ".b" is drawn.
		    drawParts(chart.getName(), new String[] {
			".b",
			".g",
			".m",
			".s"
		    }, canvas);
		} else {
		    drawParts(chart.getName(), new String[] { ".b" }, canvas);
		}

		chart.dirty = false;
		chart.dirty = false;
	    }
	}

	// Drawing has used the current values, so the update flags set by markDirty are cleared.
	for (ValueAxis range : this.views.values()) {
	    if (range.getSymbol().equals(key)) {
		range.needsUpdate = false;
	    }
	}

	// The time axis for the key must exist; its dirty flag is cleared with the others.
	this.viewports.get(key).dirty = false;
    }

    /**
	 * 重绘叠加层。
	 *
	 * @param key
	 *            合约的键。
	 * @param canvas
	 *            用于绘图的画布。
	 */
    public final void drawOverlays(String key, android.graphics.Canvas canvas) {
	// Groups of the key are drawn first, then the ".d", ".i" and ".t" layers on top, and those
	// only when the series has candles.
	for (ChartArea chart : this.charts.values()) {
	    if (chart instanceof ChartGroup) {
		if (chart.getSymbol().equals(key)) {
		    ((ChartGroup)chart).draw(canvas);
		}
	    }
	}

	KLineSeries series;

	for (ChartArea chart : this.charts.values()) {
	    if (chart.getSymbol().equals(key)) {
		series = this.seriesByKey.get(chart.getSymbol());

		if (series != null && series.candles.size() > 0) {
		    drawParts(chart.getName(), new String[] {
			".d",
			".i",
			".t"
		    }, canvas);
		}
	    }
	}
    }

    /**
	 * 添加主图叠加指标。
	 *
	 * @param interval
	 *            图表的键。
	 * @param label
	 *            要添加的指标。
	 * @return 是否添加成功。
	 */
    public final boolean addSubIndicator(String interval, String label) {
	// For interval "k" the main area is "k.m", its candle range is "k.m.m" and the overlay range
	// is "k.m.s".
	String baseKey = interval + ".m";
	OhlcRange candleRange = (OhlcRange)this.indicators.get(baseKey + ".m");

	// 没有主图K线范围时不能添加。
	if (candleRange == null) {
	    return false;
	}

	String key = baseKey + ".s";
	ValueRange2 range = (ValueRange2)this.indicators.get(key);
	// A stored parameter text for this interval replaces the label when it is not empty.
	String fixed = ParamStore.readParam(interval, label);

	if (!TextUtils.isEmpty(fixed)) {
	    label = fixed;
	}

	if (range == null) {
	    range = new ValueRange2(key);
	    this.indicators.put(key, range);
	} else if (range.lineGroup.getLabel().equals(label)) {
	    return true;
	}

	IndicatorChart indicator;
	IndicatorSpec spec = new IndicatorSpec(label);
	String type = spec.name;

	// Only MA, EMA, BOLL and SAR are accepted as overlays; any other name throws
	// IllegalArgumentException.
	if (type.equals("MA")) {
	    indicator = new com.brinerix.trader.chart.indicator.MovingAverageIndicator(label);

	} else if (type.equals("EMA")) {
	    indicator = new com.brinerix.trader.chart.indicator.EmaIndicator(label);
	} else if (type.equals("BOLL")) {
	    indicator = new com.brinerix.trader.chart.indicator.BollIndicator(label);
	} else if (type.equals("SAR")) {
	    indicator = new com.brinerix.trader.chart.indicator.SarIndicator(label);
	} else {
	    throw new IllegalArgumentException();
	}

	range.attach(indicator);

	ChartLayer renderer = this.drawers.get(key);

	// The plot layer is created once per overlay key and reused when the indicator is swapped.
	if (renderer == null) {
	    renderer = new PlotRenderer(key);
	    this.drawers.put(renderer.getName(), renderer);
	}

	ChartArea chart = this.charts.get(baseKey);
	// 标记为脏，在主图重绘时更新。
	chart.dirty = true;
	return true;
    }

    /**
	 * 移除主图叠加指标。
	 *
	 * @param interval
	 *            图表的键。
	 */
    public final void removeSubIndicator(String interval) {
	// Only an overlay range of type ValueRange2 is removed, together with its layer under the same
	// key.
	String baseKey = interval + ".m";
	String key = baseKey + ".s";
	ValueRange range = this.indicators.get(key);

	if (range == null) {
	    return;
	}

	if (!(range instanceof ValueRange2)) {
	    return;
	}

	this.indicators.remove(key);
	this.drawers.remove(key);

	ChartArea chart = this.charts.get(baseKey);
	// 标记为脏，在主图重绘时更新。
	chart.dirty = true;
    }

    /**
	 * 更换子图指标。
	 *
	 * @param chartKey
	 *            子图的键。
	 * @param label
	 *            新的指标。
	 * @return 是否更换成功。
	 */
    public final boolean changeIndicator(String chartKey, String label) {
	ChartArea chart = this.charts.get(chartKey);

	// Main areas, whose second key part is "m", are refused; a sub chart also needs an existing
	// ValueRange2 under chartKey + ".s".
	if (chart == null || "m".equals(chart.key.getPart(1))) {
	    return false;
	}

	ValueRange2 range = (ValueRange2)this.indicators.get(chartKey + ".s");

	if (range == null) {
	    return false;
	}

	String fixed = ParamStore.readParam(chart.getSymbol(), label);

	if (!TextUtils.isEmpty(fixed)) {
	    label = fixed;
	}

	Binding binding = new Binding();

	IndicatorSpec spec = new IndicatorSpec(label);
	String type = spec.name;

	boolean matched = true;

	// Each type chooses both its indicator and the kind of value axis that scales it.
	switch (type) {
	case "BOLL":
	    binding.indicator = new com.brinerix.trader.chart.indicator.BollIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "SAR":
	    binding.indicator = new com.brinerix.trader.chart.indicator.SarIndicator(label);
	    binding.view = new NonNegativeAxis(chartKey);
	    break;

	case "MA":
	    binding.indicator = new com.brinerix.trader.chart.indicator.MovingAverageIndicator(label);
	    binding.view = new NonNegativeAxis(chartKey);
	    break;
	case "EMA":
	    binding.indicator = new com.brinerix.trader.chart.indicator.EmaIndicator(label);
	    binding.view = new NonNegativeAxis(chartKey);
	    break;
	case "VOLUME":
	    binding.indicator = new com.brinerix.trader.chart.indicator.VolumeIndicator(label);
	    binding.view = new ZeroBasedScale(chartKey);
	    break;
	case "MACD":
	    binding.indicator = new com.brinerix.trader.chart.indicator.MacdIndicator(label);
	    binding.view = new SymmetricScale(chartKey);
	    break;
	case "DMI":
	    binding.indicator = new com.brinerix.trader.chart.indicator.DmiIndicator(label);
	    binding.view = new ValueGridAxis(chartKey);
	    break;
	case "DMA":
	    binding.indicator = new com.brinerix.trader.chart.indicator.DifIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "TRIX":
	    binding.indicator = new com.brinerix.trader.chart.indicator.TrixIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "BRAR":
	    binding.indicator = new com.brinerix.trader.chart.indicator.BrArIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "VR":
	    binding.indicator = new com.brinerix.trader.chart.indicator.VrIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "OBV":
	    binding.indicator = new com.brinerix.trader.chart.indicator.ObvIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "EMV":
	    binding.indicator = new com.brinerix.trader.chart.indicator.EmvIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "RSI":
	    binding.indicator = new com.brinerix.trader.chart.indicator.RsiIndicator(label);
	    binding.view = new ValueGridAxis(chartKey);
	    break;
	case "WR":
	    binding.indicator = new com.brinerix.trader.chart.indicator.WilliamsRIndicator(label);
	    binding.view = new ValueGridAxis(chartKey);
	    break;
	case "KDJ":
	    binding.indicator = new com.brinerix.trader.chart.indicator.KdjIndicator(label);
	    binding.view = new ValueGridAxis(chartKey);
	    break;
	case "ROC":
	    binding.indicator = new com.brinerix.trader.chart.indicator.RocIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "MTM":
	    binding.indicator = new com.brinerix.trader.chart.indicator.MomentumIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "PSY":
	    binding.indicator = new com.brinerix.trader.chart.indicator.PsychologicalIndicator(label);
	    binding.view = new ValueAxis(chartKey);
	    break;
	case "CCI":
	    binding.indicator = new com.brinerix.trader.chart.indicator.CciIndicator(label);
	    binding.view = new SymmetricScale(chartKey);
	    break;
	case "StochRSI":
	    binding.indicator = new com.brinerix.trader.chart.indicator.StochRsiIndicator(label);
	    binding.view = new ValueGridAxis(chartKey);
	    break;
	default:
	    matched = false;
	    break;
	}

	// An unknown type returns before anything is removed, so the current indicator stays.
	if (!matched) {
	    return false;
	}

	// The old candle range and layer, value axis and "Range.d" layer are removed, so layers added
	// for a previous BOLL, SAR or VOLUME do not remain.
	this.indicators.remove(chartKey + ".m");
	this.drawers.remove(chartKey + ".m");

	this.views.remove(chartKey);
	this.drawers.remove(chartKey + "Range.d");

	range.attach(binding.indicator);
	this.views.put(chartKey, binding.view);
	binding.view.topPadding = (int)com.brinerix.trader.util.DensityUtil.applyDimension(
		2, 16.0F);
	binding.view.bottomPadding = (int)com.brinerix.trader.util.DensityUtil.applyDimension(
		2, 6.0F);

	// The type is read again from the indicator's own name to choose the extra layers.
	type = binding.indicator.name;

	// VOLUME adds an arrow tag layer under chartKey + "Range.d"; BOLL and SAR add an OhlcRange,
	// computed at once, and a CandleRenderer under chartKey + ".m".
	if (type.equals("VOLUME")) {
	    ArrowTagRenderer renderer = new ArrowTagRenderer(chartKey + "Range.d");

	    this.drawers.put(renderer.getName(), renderer);
	} else if (type.equals("BOLL") || type.equals("SAR")) {
	    ValueRange range2 = new OhlcRange(chartKey + ".m");

	    this.indicators.put(range2.getName(), range2);
	    range2.recalculate();

	    CandleRenderer candleRenderer = new CandleRenderer(chartKey + ".m");
	    this.drawers.put(candleRenderer.getName(), candleRenderer);
	}

	return true;
    }
    
    /**
     * 移除子图。
     *
     * @param chartKey 需要移除的子图的键。
     */
    public final void removeSubChart(String chartKey) {
	// The area, its ValueRange2, its companion area chartKey + "Range" and the group symbol + ".s"
	// must all exist; otherwise it returns with nothing removed.
	ChartArea chart = charts.get(chartKey);

	if (chart == null || "m".equals(chart.key.getPart(1))) {
	    return;
	}

	ValueRange range = indicators.get(chartKey + ".s");

	if (range == null) {
	    return;
	}

	if (!(range instanceof ValueRange2)) {
	    return;
	}

	String rangeKey = chartKey + "Range";
	ChartArea rangeChart = charts.get(rangeKey);

	if (rangeChart == null) {
	    return;
	}

	ChartGroup group = (ChartGroup)charts.get(chart.getSymbol() + ".s");

	if (group == null) {
	    return;
	}

	group.removeChild(chart);
	charts.remove(chartKey);

	group.removeChild(rangeChart);
	charts.remove(rangeKey);

	// Entries are deleted through the iterator, because removing them from the map while looping
	// over it would throw ConcurrentModificationException.
	Iterator<Map.Entry<String, ValueRange>> iterator1 = indicators.entrySet().iterator();

	while (iterator1.hasNext()) {
	    Map.Entry<String, ValueRange> entry = iterator1.next();

	    if (entry.getValue().getInterval().equals(chartKey)) {
		iterator1.remove();
	    }
	}

	Iterator<Map.Entry<String, ChartLayer>> iterator2 = drawers.entrySet().iterator();

	while (iterator2.hasNext()) {
	    Map.Entry<String, ChartLayer> entry = iterator2.next();

	    // Layers of both the sub chart and its companion "Range" area are dropped.
	    if (entry.getValue().getInterval().equals(chartKey)) {
		iterator2.remove();
	    } else if (entry.getValue().getInterval().equals(rangeKey)) {
		iterator2.remove();
	    }
	}
    }

    public final String getSubLabel(String interval) {
	ChartGroup group = (ChartGroup)this.charts.get(
		interval + ".s");

	// Returns null when the group has fewer than 6 children; otherwise it returns the name of the
	// child at index 4.
	return group.childCount() < 6 ? null : group.childAt(4).getName();
    }

    // 指标与其值坐标的组合。
    private final class Binding {
	public IndicatorChart indicator;
	public ValueAxis view;
    }
}
