/*
 * Shows a candlestick (K-line) chart for one market, either as a full-screen landscape board or as
 * a portrait board with a title and a depth list, chosen from the requested orientation. onCreate
 * reads the intent extras, builds the views and hands the activity itself to the listener, timer
 * and layout-callback objects. onResume pushes currency, exchange-rate and volume settings into
 * the chart and selects its data source, then either forces landscape or loads data. loadKLineData
 * asks for 1000 bars when the chart is empty and otherwise only for bars since the chart's last
 * date. The lookup tables and defaultTabIndex are static, so every instance shares them.
 */
package com.brinerix.trader;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.o.android.io.IntentExtra;
import com.o.android.timer.ResettableTimer;
import com.brinerix.trader.chart.Chart;
import com.brinerix.trader.chart.ChartSettings;
import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.ui.BaseActivity;
import com.brinerix.trader.ui.ChartMACDSettingsView;
import com.brinerix.trader.ui.ChartMASettingsView;
import com.brinerix.trader.ui.ChartTimeIntervalSettingsView;
import com.brinerix.trader.ui.DepthViewInKLine;
import com.brinerix.trader.util.ExchangeRates;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabControl;

import java.util.HashMap;
import java.util.Locale;

public class ChartActivity extends BaseActivity {
    /**
     * The chart's last date decides whether loadKLineData does a full load or an incremental one.
     */
    Chart chart;
    /**
     * Built in onCreate with a 5000 ms period around ChartRefreshTask; nothing in this class
     * starts it.
     */
    ResettableTimer refreshTimer;
    private ChartExtra extra;

    protected ImageView expandButton; // 展开图标

    private TabControl tabControl;

    protected TextView intervalText;
    protected ChartTimeIntervalSettingsView intervalSettings;
    protected TextView macdText;
    protected ChartMACDSettingsView macdSettings;
    protected TextView maText;
    protected ChartMASettingsView maSettings;
    protected ImageView settingsButton;

    /**
     * Static, so a non-negative indexOfTimeInterval from one launch stays the selected tab for
     * later instances in the same process.
     */
    static int defaultTabIndex = 2; // 默认选中的交易时间
    /**
     * Lookup tables filled by their own classes; intervalViewIds maps ChartSettings' time interval
     * to the view whose text onResume copies into intervalText.
     */
    static final SparseArray<Integer> intervalViewIds = new ChartIntervalViewIds();
    static final SparseArray<Integer> intervalIds = new ChartIntervalIds();
    static final HashMap<String, Integer> symbolCodes = new ChartSymbolCodes();
    static final SparseArray<String> intervalLabels = new ChartIntervalLabels();
    static final HashMap<String, Integer> symbolIndexes = new ChartSymbolIndexes();
    static final SparseArray<String> symbolNames = new ChartSymbolNames();

    /**
     * isFuturesCode treats 0, 3, 30 and 33 as non-futures and every other code as futures.
     */
    int marketCode;
    private int symbol; // 用来区分是比特币还是莱特币
    boolean openedByTradingView; // 是否是从TradingView打开，如果是从TradingView打开且为竖屏，则切换为横屏
    private int indexOfTimeInterval;
    /**
     * Set only for futures markets in updateChartSettings; otherwise it keeps its default 0, and
     * it is sent with each request.
     */
    private int coinVolMode;//0-合约张数    1-币数张数

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, any open popup (interval, MA or MACD) is closed and its label
        // deselected when the touch falls outside both the label and its panel. The event is still
        // passed on, so the touched view receives it too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are needed because isTouchInside compares against on-screen
            // positions.
            int touchX = (int) ev.getRawX();
            int touchY = (int) ev.getRawY();
            if (intervalText.isSelected()) {
                if (!isTouchInside(intervalText, touchX, touchY)
                        && !isTouchInside(intervalSettings, touchX, touchY)) {
                    intervalText.setSelected(false);
                    intervalSettings.setVisibility(View.GONE);
                }
            }
            if (maText.isSelected()) {
                if (!isTouchInside(maText, touchX, touchY)
                        && !isTouchInside(maSettings, touchX, touchY)) {
                    maText.setSelected(false);
                    maSettings.setVisibility(View.GONE);
                }
            }
            if (macdText.isSelected()) {
                if (!isTouchInside(macdText, touchX, touchY)
                        && !isTouchInside(macdSettings, touchX, touchY)) {
                    macdText.setSelected(false);
                    macdSettings.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the drawing rectangle onto the screen: getDrawingRect gives the size, then left/top
     * become the screen location and right/bottom are shifted by it. Example: an unscrolled 100x40
     * view at screen (20, 300) gives (20,300)-(120,340), and Rect.contains excludes the right and
     * bottom edges.
     */
    protected boolean isTouchInside(View view, int touchX, int touchY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        rect.left = location[0];
        rect.top = location[1];
        rect.right += location[0];
        rect.bottom += location[1];
        return rect.contains(touchX, touchY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before any layout, because the title, depth list and tab index depend on
        // them.
        extra = new ChartExtra();
        extra.getFrom(getIntent());

        marketCode = extra.marketCode;
        symbol = extra.symbol;
        openedByTradingView = extra.openedByTradingView;
        indexOfTimeInterval = extra.indexOfTimeInterval;

        // The branch follows the orientation that was requested, not the current configuration;
        // only the landscape request takes this path.
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Full-screen plus no-limits flags let the landscape board cover the status-bar area
            // as well.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            setContentView(R.layout.chart_board);

            findView(R.id.return_button).setOnClickListener(new ChartReturnClickListener(this));
        } else {
            setContentView(R.layout.chart_board_portrait);

            findView(R.id.back_button).setOnClickListener(new ChartBackClickListener(this));

            // Codes 0/3 give "OKCoin " plus the spot label, and 30/33 give the futures label. Any
            // other code replaces the prefix with the okcoin_futures string plus the contract-type
            // label, and contractType -1 adds only the space. Example: marketCode 33, symbol 1
            // gives "OKCoin " + futures + " " + LTC name.
            StringBuffer sb = new StringBuffer("OKCoin ");
            switch (marketCode) {
                case 0: // OKCoin现货
                case 3:
                    sb.append(getString(R.string.spot));
                    break;
                case 30: // OKCoin期货
                case 33:
                    sb.append(getString(R.string.futures));
                    break;
                default:
                    sb = new StringBuffer(getString(R.string.okcoin_futures));
                    sb.append(" ");
                    switch (extra.contractType) {
                        case 1:
                            sb.append(getString(R.string.this_week_contract));
                            break;
                        case 2:
                            sb.append(getString(R.string.next_week_contract));
                            break;
                        case 3:
                            sb.append(getString(R.string.quarter_week_contract));
                            break;
                        case 4:
                            sb.append(getString(R.string.next_quarter_week_contract));
                            break;
                    }
                    break;
            }
            String coin;
            // Every symbol other than 0 shows the LTC name.
            if (symbol == 0) {
                coin = getString(R.string.str_coin_name_BTC);
            } else {
                coin = getString(R.string.str_coin_name_LTC);
            }
            sb.append(" ").append(coin);

            ((TextView) findView(R.id.title)).setText(sb.toString());

            // The depth list gets market, symbol and contract id before the scroll view's layout
            // callback is registered with it.
            DepthViewInKLine depthlist = (DepthViewInKLine) findView(R.id.depthlist);
            depthlist.setMarketCode(marketCode);
            depthlist.setSymbol(symbol);

            //加ContractId对应关系
            depthlist.setContractId(extra.contractId);

            ScrollView scrollview = (ScrollView) findView(R.id.scrollview);
            scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ChartScrollLayoutListener(this, scrollview, depthlist));
        }

        // The extra defaults to -1, meaning no tab was requested, so the static default is kept.
        if (indexOfTimeInterval >= 0) {
            defaultTabIndex = indexOfTimeInterval;
        }

        // tabs
        tabControl = (TabControl) findView(R.id.tab_control);
        tabControl.setSelectedIndex(defaultTabIndex);
        tabControl.setOnSelectedIndexChangedListener(new ChartTabChangedListener(this));

        // chart
        chart = (Chart) findView(R.id.chart);

        // refresh timer
        refreshTimer = new ResettableTimer(new ChartRefreshTask(this), 5000);

        toast = (OToast) findView(R.id.toast);

        expandButton = (ImageView) findView(R.id.expand_button);
        // The null check allows a layout without an expand button; the views below are not
        // checked, so both layouts must contain them.
        if (expandButton != null) {
            expandButton.setOnClickListener(new ChartExpandClickListener(this));
        }
        intervalText = (TextView) findView(R.id.interval_text);
        intervalSettings = (ChartTimeIntervalSettingsView) findView(R.id.time_interval_settings);
        macdText = (TextView) findView(R.id.macd_text);
        macdSettings = (ChartMACDSettingsView) findView(R.id.macd_settings);
        maText = (TextView) findView(R.id.ma_text);
        maSettings = (ChartMASettingsView) findView(R.id.ma_settings);

        intervalText.setOnClickListener(new ChartIntervalClickListener(this));
        macdText.setOnClickListener(new ChartMacdClickListener(this));
        maText.setOnClickListener(new ChartMaClickListener(this));

        intervalSettings.setOnItemSelectedListener(new ChartIntervalSelectedListener(this));
        macdSettings.setOnItemSelectedListener(new ChartMacdSelectedListener(this));
        maSettings.setOnItemSelectedListener(new ChartMaSelectedListener(this));

        settingsButton = (ImageView) findView(R.id.fibonacci);
        settingsButton.setOnClickListener(new ChartSettingsClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Settings go in first, so currency, rate and coinVolMode are current before the data
        // source changes and before loadKLineData reads coinVolMode.
        updateChartSettings();
        chart.setMoneySymbol(getMoneySymbol(marketCode));
        // The data source key is "<marketCode>.<interval>", for example "30." followed by the
        // stored interval.
        chart.setCurrentDataSource(marketCode + "." + ChartSettings.getInstance().getTimeInterval());
        // When opened from TradingView in portrait, only landscape is requested and nothing loads
        // in this pass; loading waits for a resume where the requested orientation is no longer
        // portrait.
        if (openedByTradingView && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ChartSettings settings = ChartSettings.getInstance();
            // intervalViewIds must hold an entry for the stored interval; that view's label
            // becomes intervalText, which syncTimeInterval later passes to the chart.
            intervalText.setText(((TextView) findView(intervalViewIds.get(settings.getTimeInterval()))).getText());
            maText.setText(settings.getMaLabel());
            macdText.setText(settings.getMacdLabel());

            loadKLineData();
        }
    }

    /**
     * Codes 0 and 3 show yuan and every other code shows dollars.
     */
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
     * prepareRequest and syncTimeInterval run before the request is built. The request type is
     * looked up in TYPES_BY_INTERVAL by the stored interval, and the listener gets the response.
     */
    final void loadKLineData() {
        prepareRequest();

        syncTimeInterval();

        long timeInterval = ChartSettings.getInstance().getTimeInterval();
        KLineDataRequest request = new KLineDataRequest();
        request.setMarketCode(marketCode);
        request.setType(KLineDataRequest.TYPES_BY_INTERVAL.get(timeInterval));
        request.setCoinVol(coinVolMode);

        long lastDate = chart.getLastDate();
        boolean refreshed;
        // A negative last date means the chart holds no bars: fetch 1000 and bypass the cache.
        // Otherwise fetch only since lastDate, keeping the request's default cache setting.
        if (lastDate < 0) {
            // 尚无数据，首次加载
            refreshed = true;
            request.setSize(1000);
        } else {
            refreshed = false;
            request.setSince(lastDate);
        }

        request.setListener(new ChartKLineListener(this));
        if (refreshed) {
            request.setUseCache(false);
        }
        sendRequest(request);
    }

    protected boolean isFuturesCode(int marketCode) {
        switch (marketCode) {
            case 0:
            case 3:
            case 30:
            case 33:
                return false;
            default:
                return true;
        }
    }

    protected void syncTimeInterval() {
        // The label text is passed as is, so intervalText must already hold the label set in
        // onResume.
        String interval = ((TextView) intervalText).getText().toString();
        chart.setTimeInterval(interval);
    }

    /**
     * For futures codes, a logged-in user converts when FuturesSettings' currency is 1, and a
     * logged-out user converts when the locale is simplified Chinese. Volume mode becomes 1 only
     * when getCoinVol returns 1. Non-futures codes never convert and leave coinVolMode as it was.
     * The final invalidate redraws with the new settings.
     */
    protected void updateChartSettings() {
        boolean convertCNY = false;

        if (isFuturesCode(marketCode)) {
            if (GlobalProperties.isLoggedIn(this)) {
                int currency = FuturesSettings.getCurrency(this);
                convertCNY = currency == 1;
            } else {
                Configuration conf = getResources().getConfiguration();
                // Locale.equals needs language and country to match, so zh_TW or a bare zh locale
                // gives false.
                convertCNY = conf.locale.equals(Locale.SIMPLIFIED_CHINESE);
            }

            if (FuturesSettings.getCoinVol(this) == 1) {
                coinVolMode = 1;
            } else {
                coinVolMode = 0;
            }
            chart.setCoinVol(coinVolMode);
        } else {
            convertCNY = false;
        }

        chart.setConvertCNY(convertCNY);

        // The USD/CNY rate is passed even when conversion is off.
        chart.setUsdCnyRate(ExchangeRates.getUsdCnyRate(this));

        chart.invalidate();
    }

    /**
     * getFrom fills these fields from the launching intent; the initializers give their starting
     * values.
     */
    public static class ChartExtra extends IntentExtra {

        /**
         * 0-比特币    1-莱特币
         */
        public int symbol = 0;

        public int marketCode = 0;

        /**
         * TradingView 从TradingView直接打开
         */
        public boolean openedByTradingView = false;

        /**
         * -1 leaves defaultTabIndex untouched in onCreate.
         */
        public int indexOfTimeInterval = -1;

        /**
         * 展示哪个期货合约
         */
        public long contractId = -1;

        /**
         * -1-未知    1-本周  2-次周  3-本季度  4-次季度
         */
        public int contractType = -1;

    }
}
