/*
 * Shows a price chart for one market and symbol taken from the launching intent, with drop-down
 * panels for the time interval, main indicator, sub indicator and indicator parameters. Picks from
 * the panels are written into the chart view's TemplateSetting and saved, and onResume fills the
 * headers from that setting. Each resume loads candle data over HTTP through loadKLineData. A
 * completed load subscribes to socket updates handled by ChartKLineListener and arms refreshTimer,
 * which calls loadKLineData again after three seconds. onPause drops every socket subscription.
 */
package com.brinerix.trader.chart.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.o.android.LifecycleHelper;
import com.o.android.codec.DelayedRunnable;
import com.o.android.io.IntentExtra;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.binding.ChartParamSettingsBinding;
import com.brinerix.trader.chart.ChartManager;
import com.brinerix.trader.chart.ChartView;
import com.brinerix.trader.chart.IndicatorChart;
import com.brinerix.trader.chart.TemplateSetting;
import com.brinerix.trader.chart.ValueRange;
import com.brinerix.trader.chart.ValueRange2;
import com.brinerix.trader.chart.indicator.SarIndicator;
import com.brinerix.trader.chart.ui.view.ChartMACDSettingsView;
import com.brinerix.trader.chart.ui.view.ChartMASettingsView;
import com.brinerix.trader.chart.ui.view.ChartParamSettingsView;
import com.brinerix.trader.chart.ui.view.ChartSettingsView;
import com.brinerix.trader.chart.ui.view.ChartTimeIntervalSettingsView;
import com.brinerix.trader.chart.ui.view.DepthViewInKLine;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.socket.SocketKLineRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.common.helper.ShareHelper;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.OToast;

import java.util.HashMap;

import org.json.JSONException;

public class ChartActivity extends BaseActivity {
  /**
   * Maps an interval in milliseconds to the id of its item in the interval panel, so the panel can
   * preselect the current interval. The -1 entry is the line-chart style (chart style 1). Keep
   * this map the exact inverse of viewIdToInterval. The largest key, seven days, is 604,800,000 ms
   * and fits in the int key a SparseArray needs.
   */
  private static final SparseArray<Integer> intervalToViewId = new SparseArray<Integer>() {
    {
      put(-1, R.id.chart_em_line);
      put(1000 * 60, R.id.chart_minute_1);
      put(1000 * 60 * 3, R.id.chart_minute_3);
      put(1000 * 60 * 5, R.id.chart_minute_5);
      put(1000 * 60 * 15, R.id.chart_minute_15);
      put(1000 * 60 * 30, R.id.chart_minute_30);
      put(1000 * 60 * 60, R.id.chart_hour_1);
      put(1000 * 60 * 60 * 2, R.id.chart_hour_2);
      put(1000 * 60 * 60 * 4, R.id.chart_hour_4);
      put(1000 * 60 * 60 * 6, R.id.chart_hour_6);
      put(1000 * 60 * 60 * 12, R.id.chart_hour_12);
      put(1000 * 60 * 60 * 24, R.id.chart_day_1);
      put(1000 * 60 * 60 * 24 * 7, R.id.chart_day_7);
    }
  };
  /**
   * Inverse of intervalToViewId, used when a panel item is picked; an id missing here makes the
   * selection listener ignore the click.
   */
  private static final SparseArray<Integer> viewIdToInterval = new SparseArray<Integer>() {
    {
      put(R.id.chart_em_line, -1);
      put(R.id.chart_minute_1, 1000 * 60);
      put(R.id.chart_minute_3, 1000 * 60 * 3);
      put(R.id.chart_minute_5, 1000 * 60 * 5);
      put(R.id.chart_minute_15, 1000 * 60 * 15);
      put(R.id.chart_minute_30, 1000 * 60 * 30);
      put(R.id.chart_hour_1, 1000 * 60 * 60);
      put(R.id.chart_hour_2, 1000 * 60 * 60 * 2);
      put(R.id.chart_hour_4, 1000 * 60 * 60 * 4);
      put(R.id.chart_hour_6, 1000 * 60 * 60 * 6);
      put(R.id.chart_hour_12, 1000 * 60 * 60 * 12);
      put(R.id.chart_day_1, 1000 * 60 * 60 * 24);
      put(R.id.chart_day_7, 1000 * 60 * 60 * 24 * 7);
    }
  };

  /**
   * Main indicator name to its item id in the main indicator panel, used to preselect the saved
   * mainIndicName; viewIdToMainIndicator is its inverse and must stay in step.
   */
  private static final HashMap<String, Integer> mainIndicatorToViewId = new HashMap<String, Integer>() {
    {
      put("MA", R.id.chart_ma);
      put("EMA", R.id.chart_ema);
      put("BOLL", R.id.chart_boll);
      put("SAR", R.id.chart_sar);
      put("M", R.id.chart_close);
    }
  };
  private static final SparseArray<String> viewIdToMainIndicator = new SparseArray<String>() {
    {
      put(R.id.chart_ma, "MA");
      put(R.id.chart_ema, "EMA");
      put(R.id.chart_boll, "BOLL");
      put(R.id.chart_sar, "SAR");
      put(R.id.chart_close, "M");
    }
  };

  /**
   * Sub indicator name to its item id in the sub indicator panel, used to preselect the saved
   * indicName; viewIdToIndicator is its inverse and must stay in step.
   */
  private static final HashMap<String, Integer> indicatorToViewId = new HashMap<String, Integer>() {
    {
      put("MACD", R.id.chart_macd);
      put("KDJ", R.id.chart_kdj);
      put("I", R.id.chart_close);
      put("BOLL", R.id.chart_boll);
      put("RSI", R.id.chart_rsi);
      put("StochRSI", R.id.chart_stochrsi);
      put("OBV", R.id.chart_obv);
      put("SAR", R.id.chart_sar);
      put("DMA", R.id.chart_dma);
      put("TRIX", R.id.chart_trix);
      put("VR", R.id.chart_vr);
      put("BRAR", R.id.chart_brar);
      put("EMV", R.id.chart_emv);
      put("WR", R.id.chart_wr);
      put("ROC", R.id.chart_roc);
      put("MTM", R.id.chart_mtm);
      put("PSY", R.id.chart_psy);
      put("DMI", R.id.chart_dmi);
      put("CCI", R.id.chart_cci);
    }
  };

  private static final SparseArray<String> viewIdToIndicator = new SparseArray<String>() {
    {
      put(R.id.chart_macd, "MACD");
      put(R.id.chart_kdj, "KDJ");
      put(R.id.chart_close, "I");
      put(R.id.chart_boll, "BOLL");
      put(R.id.chart_rsi, "RSI");
      put(R.id.chart_stochrsi, "StochRSI");
      put(R.id.chart_obv, "OBV");
      put(R.id.chart_sar, "SAR");
      put(R.id.chart_dma, "DMA");
      put(R.id.chart_trix, "TRIX");
      put(R.id.chart_vr, "VR");
      put(R.id.chart_brar, "BRAR");
      put(R.id.chart_emv, "EMV");
      put(R.id.chart_wr, "WR");
      put(R.id.chart_roc, "ROC");
      put(R.id.chart_mtm, "MTM");
      put(R.id.chart_psy, "PSY");
      put(R.id.chart_dmi, "DMI");
      put(R.id.chart_cci, "CCI");
    }
  };

  /**
   * Assigned in onCreate and also read by ChartKLineListener, which pushes socket updates into it.
   */
  ChartView chartView;
  /**
   * Runs loadKLineData once its delay passes; package-private because ChartKLineListener arms and
   * stops it.
   */
  DelayedRunnable refreshTimer;

  // Share Button
  protected ImageView shareButton;

  //only for heads
  protected TextView timeIntervalHeader;
  /**
   * A header's selected flag marks its panel as open, and dispatchTouchEvent reads that flag to
   * close panels on an outside touch.
   */
  protected TextView macdHeader;
  protected TextView maHeader;
  protected TextView paramHeader;
  //only for setting views
  protected ChartTimeIntervalSettingsView timeIntervalSettings;
  /**
   * Each panel reports the picked item id through the ItemSelectedListener set in onCreate.
   */
  protected ChartMACDSettingsView macdSettings;
  protected ChartMASettingsView maSettings;
  protected ChartParamSettingsView paramSettings;

  /**
   * Set from the intent. When true, onResume forces landscape and the landscape portrait button
   * finishes the activity instead of rotating.
   */
  private boolean openedByTradingView;

  private int market;
  /**
   * 1 when the futures settings ask for detailed coin volume, else 0; set in onResume only for
   * contract markets and sent with each HTTP request.
   */
  private int coinVolume;
  /**
   * Current socket subscription, replaced on each completed load and unsubscribed when the
   * interval changes.
   */
  private SocketKLineRequest socketRequest;
  private long contractId;
  private int contractType;


  /**
   * Reads the intent extras, inflates the layout for the current orientation and wires the
   * headers, panels and share button; data loading waits for onResume.
   */
  @Override
  public void onCreate( final Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    ChartExtra options = new ChartExtra();
    options.getFrom( getIntent() );
    market = options.marketCode;
    int coin = options.symbol;
    openedByTradingView = options.openedByTradingView;
    contractId = options.contractId;
    contractType = options.contractType;

    // Landscape shows the chart full screen without the title row; the portrait branch adds the
    // title and a depth view.
    if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
      WindowManager.LayoutParams attrs = getWindow().getAttributes();
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes( attrs );
      getWindow().addFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
      setContentView( R.layout.activity_chart_landscape );
      findViewById( R.id.portrait ).setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
          if ( openedByTradingView ) {
            finish();
          } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
          }
        }
      } );
    } else {
      setContentView( R.layout.activity_chart_portrait );
      findViewById( R.id.landscape ).setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
          setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }
      } );
      // For markets 0 and 3, and for markets 30 and 33, the title is the prefix plus a site name.
      // Any other market is treated as a contract: the buffer is reset and filled with the period
      // label for contractType 1 to 4, or left empty for other types.
      StringBuffer buffer = new StringBuffer( "OKCoin " );
      switch ( market ) {
        case 0:
        case 3:
          buffer.append( getString( R.string.site_cn ) );
          break;
        case 30:
        case 33:
          buffer.append( getString( R.string.site_com ) );
          break;
        default:
          buffer = new StringBuffer();
          switch ( options.contractType ) {
            case 1:
              buffer.append( getString( R.string.futures_contract_this_week ) );
              break;
            case 2:
              buffer.append( getString( R.string.futures_contract_next_week ) );
              break;
            case 3:
              buffer.append( getString( R.string.futures_contract_month ) );
              break;
            case 4:
              buffer.append( getString( R.string.futures_contract_quarter ) );
              break;
          }
          break;
      }
      // Symbol 0 is shown with the btc string and every other value with the ltc string.
      String symbol = coin == 0 ? getString( R.string.btc ) : getString( R.string.ltc );
      buffer.append( " " ).append( symbol );
      String contract = contractId + "";
      // An id longer than eight characters adds its fifth to eighth characters; for example,
      // 123456789 adds 5678. The default id -1 adds nothing.
      if ( contract.length() > 8 ) {
        buffer.append( contract.substring( 4, 8 ) );
      }
      ( ( TextView ) findViewById( R.id.symbol ) ).setText( buffer.toString() );
      final DepthViewInKLine depthView = ( DepthViewInKLine ) findViewById( R.id.depth_view );

      depthView.setMarketCode( market );
      depthView.setSymbol( coin );
      depthView.setContractType( options.contractType );
      final ScrollView scrollView = ( ScrollView ) findViewById( R.id.scrollview );
      // Runs once after the first layout, then removes itself. The chart's minimum height becomes
      // the scroll view height less the depth view's visible part, e.g. 1600 - 400 = 1200, so
      // chart and visible depth fill the scroll view.
      scrollView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          int scrollViewHeight = scrollView.getMeasuredHeight();
          int adjustedChartHeight = scrollViewHeight - depthView.getVisibleHeight();
          chartView.setMinimumHeight( adjustedChartHeight );
        }
      } );
    }
    chartView = ( ChartView ) findViewById( R.id.chart );
    // Refresh delay of 3000 ms. Every completed or failed load arms it again, so the chart keeps
    // reloading until the timer is stopped.
    refreshTimer = new DelayedRunnable(new Runnable() {
      @Override
      public void run() {
        loadKLineData();
      }
    }, 3000L);
    toast = ( OToast ) findViewById( R.id.toast );
    shareButton = (ImageView)findViewById(R.id.share_button);
    // The button is only in some layouts, hence the null check. After sharing, the next refresh is
    // rescheduled 180000 ms (three minutes) away instead of 3000 ms.
    if(null != shareButton)
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ShareHelper.shareScreenshot(chartView,toast);
        refreshTimer.scheduleWithDelay(180000L);
      }
    });

    //Time Interval Settings
    timeIntervalHeader = (TextView)findViewById( R.id.settings_head_time_interval );
    timeIntervalSettings = (ChartTimeIntervalSettingsView)findViewById( R.id.chart_time_interval_settings );

    //MACD Settings
    macdHeader = (TextView)findViewById( R.id.settings_head_macd );
    macdSettings = (ChartMACDSettingsView)findViewById( R.id.chart_macd_settings );

    //MA Settings
    maHeader = (TextView)findViewById( R.id.settings_head_ma );
    maSettings = (ChartMASettingsView)findViewById( R.id.chart_ma_settings );

    //Param Settings
    paramHeader = (TextView)findViewById(R.id.settings_head_param);
    paramSettings = (ChartParamSettingsView)findViewById(R.id.view_setting_param);
    // The param panel looks up indicators in ChartManager under keys built from this data source
    // name.
    paramSettings.setDataSourceName(chartView.getDataSourceName());
    // When parameters change, the panel's header is deselected and the chart is reset and redrawn
    // so the new values apply.
    paramSettings.setChartParamSettingCallback(new ChartParamSettingsView.ParamChangeCallback() {
      @Override public void onSettingsChanged() {
        paramHeader.setSelected(false);
        chartView.reset();
        chartView.invalidate();
      }
    });

    // Each header click toggles its panel. Opening a hidden panel first preselects the value saved
    // in TemplateSetting; the interval is cast to int to match the SparseArray keys.
    timeIntervalHeader.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        if(timeIntervalSettings.getVisibility()==View.GONE){
          TemplateSetting templateSetting = chartView.getTemplateSetting();
          timeIntervalSettings.setSelectedItem(intervalToViewId.get((int)templateSetting.timeInterval));
        }
        timeIntervalHeader.setSelected( !timeIntervalHeader.isSelected() );
        timeIntervalSettings.setVisibility( timeIntervalSettings.getVisibility() ==  View.VISIBLE ? View.GONE : View.VISIBLE );
      }
    } );

    macdHeader.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        if(macdSettings.getVisibility()==View.GONE){
          TemplateSetting templateSetting = chartView.getTemplateSetting();
          macdSettings.setSelectedItem(indicatorToViewId.get(templateSetting.indicName));
        }
        macdHeader.setSelected( !macdHeader.isSelected() );
        macdSettings.setVisibility( macdSettings.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
      }
    } );

    maHeader.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        if(maSettings.getVisibility()==View.GONE){
          TemplateSetting templateSetting = chartView.getTemplateSetting();
          maSettings.setSelectedItem(mainIndicatorToViewId.get(templateSetting.mainIndicName));
        }
        maHeader.setSelected( !maHeader.isSelected() );
        maSettings.setVisibility( maSettings.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
      }
    } );

    paramHeader.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        // A selected header means the panel holds a binding; clicking again clears it.
        if (paramHeader.isSelected()) {
          paramHeader.setSelected(false);
          paramSettings.clear();
        } else {
          // Slot 0 holds the main chart indicator and slot 1 the sub chart indicator. A SAR main
          // indicator never gets a slot, and a sub indicator with count 0 is skipped. saveValues
          // is called on each indicator before it is handed to the panel.
          ChartParamSettingsView.IndicatorHolder settings = new ChartParamSettingsView.IndicatorHolder();
          ChartManager manager = ChartManager.getInstance();
          ValueRange mainElement = manager.indicators.get( paramSettings.dataSourceName + ".m.s" );
          IndicatorChart mainIndicator = null;
          if ( mainElement instanceof ValueRange2 ) {
            mainIndicator = ( ( ValueRange2 ) mainElement ).lineGroup;
          }
          if ( mainIndicator != null && !( mainIndicator instanceof SarIndicator ) ) {
            mainIndicator.saveValues();
            settings.indicators[0] = mainIndicator;
          }
          // getSubLabel may return null, which leaves no sub indicator.
          String subKey = manager.getSubLabel( paramSettings.dataSourceName );
          IndicatorChart subIndicator = null;
          if ( subKey != null ) {
            ValueRange subElement = manager.indicators.get( subKey + ".s" );
            if ( subElement instanceof ValueRange2 ) {
              subIndicator = ( ( ValueRange2 ) subElement ).lineGroup;
            }
          }
          if ( subIndicator != null && subIndicator.count() > 0 ) {
            subIndicator.saveValues();
            // Same indicator on main and sub chart: its params are edited once
            if ( mainIndicator != null && mainIndicator.name.equals( subIndicator.name ) ) {
              settings.defaultIndicator = subIndicator;
            } else {
              settings.indicators[1] = subIndicator;
            }
          }
          boolean shown;
          // With neither slot filled, nothing is inflated and the header stays unselected.
          if ( settings.indicators[0] == null && settings.indicators[1] == null ) {
            shown = false;
          } else {
            // A fresh binding is inflated into the panel on every open, with a ParamStepper as
            // listener and the holder as its data.
            paramSettings.controller = ChartParamSettingsBinding.inflate( LayoutInflater.from( paramSettings.getContext() ), paramSettings );
            paramSettings.controller.setListener( paramSettings.new ParamStepper() );
            paramSettings.controller.setSettings( settings );
            shown = true;
          }
          paramHeader.setSelected( shown );
        }
      }
    } );

    timeIntervalSettings.setOnItemSelectedListener( new ChartSettingsView.ItemSelectedListener() {
      @Override public void onItemSelected( int id ) {
        timeIntervalHeader.setSelected( false );
        // Ids outside viewIdToInterval are ignored apart from deselecting the header.
        if(viewIdToInterval.indexOfKey(id)>=0){
          timeIntervalHeader.setText(((TextView)findViewById(id)).getText());
          TemplateSetting templateSetting = chartView.getTemplateSetting();
          int interval = viewIdToInterval.get(id);
          // The setting is saved only when the interval really changed.
          if(interval!=templateSetting.timeInterval){
            templateSetting.timeInterval = interval;
            templateSetting.save();
          }
          // The data source key is the market and the interval joined by a dot; for example,
          // market 0 at one minute gives "0.60000". A negative interval selects chart style 1, any
          // other selects style 0.
          chartView.setCurrentDataSource(market + "." + templateSetting.timeInterval);
          if(templateSetting.timeInterval<0){
            chartView.setChartStyle(1);
          }else{
            chartView.setChartStyle(0);
          }
          // The old subscription is for the old interval. loadKLineData then fetches data for the
          // new interval and subscribes again after it completes.
          if(socketRequest!=null){
            SocketManager.getInstance().unsubscribe(socketRequest);
          }
          loadKLineData();
        }
      }
    } );

    macdSettings.setOnItemSelectedListener(new ChartSettingsView.ItemSelectedListener() {
      @Override public void onItemSelected(int id) {
        macdHeader.setSelected(false);
        // An unknown id gives null and leaves the header and the setting unchanged.
        String indicator = viewIdToIndicator.get(id);
        if(indicator!=null) {
          macdHeader.setText(indicator);
          TemplateSetting templateSetting = chartView.getTemplateSetting();
          if(!indicator.equals(templateSetting.indicName)){
            templateSetting.indicName =indicator;
            templateSetting.save();
          }
          chartView.setIndicator(indicator);
        }
      }
    });
    maSettings.setOnItemSelectedListener(new ChartSettingsView.ItemSelectedListener() {
      @Override public void onItemSelected(int id) {
        maHeader.setSelected(false);
        String mainIndicator = viewIdToMainIndicator.get(id);
        if(mainIndicator!=null) {
          maHeader.setText(mainIndicator);
          TemplateSetting templateSetting = chartView.getTemplateSetting();
          if(!mainIndicator.equals(templateSetting.mainIndicName)){
            templateSetting.mainIndicName =mainIndicator;
            templateSetting.save();
          }
          // The choice is saved for any interval but applied only for positive ones, so the
          // line-chart entry (-1) stores it without drawing it.
          if(templateSetting.timeInterval>0){
            chartView.setMainIndicator(mainIndicator);
          }
        }
      }
    });
  }

  /**
   * Reapplies currency and volume settings on every resume, points the chart at the saved
   * interval's data source and starts a load.
   */
  @Override
  public void onResume() {
    super.onResume();
    boolean isContract;
    // Markets 0, 3, 30 and 33 are non-contract. Any other code is a contract market, whose CNY
    // conversion and coin volume come from FuturesSettings; non-contract markets always have
    // conversion off.
    switch ( market ) {
      case 0:
      case 3:
      case 30:
      case 33:
        isContract = false;
        break;
      default:
        isContract = true;
        break;
    }
    boolean convertToCNY = false;
    if ( isContract ) {
      convertToCNY = FuturesSettings.getConvertCny( this ) == 1;
      boolean isUseDetailedNumber = ( FuturesSettings.getCoinVol( this ) == 1 );
      coinVolume =  isUseDetailedNumber ? 1 : 0;
      chartView.setCoinVol(coinVolume);
    }
    chartView.setConvertCNY(convertToCNY);
    chartView.setUsdCnyRate( ExchangeRateSettings.getUsdCnyRate( this ) );
    chartView.invalidate();

    TemplateSetting templateSetting = chartView.getTemplateSetting();

    // Markets 0 and 3 show ¥; all others show $.
    chartView.setMoneySymbol(market == 0 || market == 3 ? "¥" : "$");
    chartView.setCurrentDataSource(market + "." + templateSetting.timeInterval);
    if(templateSetting.timeInterval<0){
      chartView.setChartStyle(1);
    }else{
      chartView.setChartStyle(0);
    }
    // When opened from the trading view in portrait, only the orientation is switched, and the
    // header setup and load are skipped in this pass.
    if ( openedByTradingView && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {

      setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

    } else {

      // The interval header copies the text of the panel item for the saved interval; the
      // indicator headers show the saved names.
      timeIntervalHeader.setText(((TextView) findViewById(intervalToViewId.get((int)templateSetting.timeInterval))).getText());
      maHeader.setText(templateSetting.mainIndicName);
      macdHeader.setText(templateSetting.indicName);

      loadKLineData();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Every socket subscription ends while paused; the next resume loads again and resubscribes.
    SocketManager.getInstance().unsubscribeAll();
  }

  /**
   * Intent extras for this activity. The defaults are market 0, symbol 0 and -1 for both contract
   * id and contract type.
   */
  public static class ChartExtra extends IntentExtra {
    public int marketCode = 0;
    public int symbol = 0;
    public boolean openedByTradingView = false;
    public long contractId = -1L;
    public int contractType = -1;
  }

  /**
   * Loads K-line data over HTTP and, once loaded, subscribes to socket updates.
   */
  private void loadKLineData() {
    // Stops the stopables bound to this activity before a new request; each load's refresh timer
    // is bound with bindStopable below.
    LifecycleHelper.stopStopables( this, false );
    long interval = chartView.getTemplateSetting().timeInterval;
    KLineDataRequest kLineDataRequest = new KLineDataRequest();
    kLineDataRequest.setMarket( market );
    kLineDataRequest.setType(KLineDataRequest.TYPES.get(interval));
    kLineDataRequest.setCoinVol(coinVolume);
    long lastDate = chartView.getLastDate();
    boolean initialized;
    // A negative lastDate means the chart has no data. Then up to 1000 bars are requested and the
    // request runs in the foreground. Otherwise lastDate is sent instead of a limit, and the
    // request keeps its default background mode.
    if ( lastDate < 0 ) {
      initialized = true;
      kLineDataRequest.setLimit( 1000 );
    } else {
      initialized = false;
      kLineDataRequest.setLastDate( lastDate );
    }
    kLineDataRequest.addListener( new AbstractNetTask() {
      @Override
      public void onComplete( NetTask task, Object o ) {
        KLineDataRequest.KLineDataResponse data = ( KLineDataRequest.KLineDataResponse ) ( ( KLineDataRequest ) task ).getResponseConverted();
        chartView.updateData(data);
        toast.hide();
        // Arms the 3000 ms refresh and binds it to the activity, so the next loadKLineData call
        // stops it.
        LifecycleHelper.bindStopable( ChartActivity.this, refreshTimer.schedule() );

        //// Subscribe Socket
        SocketManager.getInstance();
        // Socket updates are used only when SocketManager allows a connection. Otherwise the
        // refreshTimer reloads alone keep the chart current.
        if(SocketManager.isConnectionAllowed(ChartActivity.this)){
          // Any previous subscription is dropped so only one is active. The new one starts from
          // the chart's last date after this update.
          if(socketRequest!=null){
            SocketManager.getInstance().unsubscribe(socketRequest);
            socketRequest = null;
          }
          socketRequest = new SocketKLineRequest();
          long interval = chartView.getTemplateSetting().timeInterval;
          socketRequest.setType(SocketKLineRequest.TYPES.get(interval));
          long lastDate = chartView.getLastDate();
          socketRequest.setLastDate(lastDate);
          socketRequest.setMarket( market );
          socketRequest.setContractId(contractId);
          socketRequest.setContractType(contractType);
          socketRequest.setListener(new ChartKLineListener(ChartActivity.this));
          // Markets above 3 subscribe with 2 as the second argument, the others with 1.
          SocketManager.getInstance().subscribe(socketRequest, market > 3 ? 2 : 1);
        }
      }

      @Override
      public void onException( QueueItem item, Exception e ) {
        // A JSONException is shown as "No Data." for 3000 ms; other errors go to ExceptionHandler.
        // Either way the refresh is armed again, so loading retries.
        if(e instanceof JSONException){
          toast.show("No Data.",3000);
        }else {
          ExceptionHandler.handle(e, ChartActivity.this);
        }
        LifecycleHelper.bindStopable( ChartActivity.this, refreshTimer.schedule() );
      }
    } );
    if ( initialized ) {
      kLineDataRequest.setRunInBackground( false );
    }
    sendRequest(kLineDataRequest);
  }

  /**
   * On each touch down, closes any open panel when the touch is outside both its header and its
   * panel; the param panel is also cleared. Exceptions thrown while dispatching are printed and
   * swallowed, and the event is then reported as not handled (false).
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if(ev.getAction()==MotionEvent.ACTION_DOWN){
      int x = (int)ev.getRawX();
      int y = (int)ev.getRawY();
      if(timeIntervalHeader.isSelected()&& !isTouchInside(timeIntervalHeader,x,y)&&!isTouchInside(timeIntervalSettings,x,y)){
        timeIntervalHeader.setSelected(false);
        timeIntervalSettings.setVisibility(View.GONE);
      }
      if(maHeader.isSelected()&&!isTouchInside(maHeader,x,y)&&!isTouchInside(maSettings,x,y)){
        maHeader.setSelected(false);
        maSettings.setVisibility(View.GONE);
      }
      if(macdHeader.isSelected()&&!isTouchInside(macdHeader,x,y)&&!isTouchInside(macdSettings,x,y)){
        macdHeader.setSelected(false);
        macdSettings.setVisibility(View.GONE);
      }
      if(paramHeader.isSelected()&&!isTouchInside(paramHeader,x,y)&&!isTouchInside(paramSettings,x,y)){
        paramHeader.setSelected(false);
        paramSettings.clear();
      }
    }
    boolean result = false;
    try{
        result = super.dispatchTouchEvent(ev);
    }catch (Exception e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Tests raw screen coordinates against the view's on-screen bounds. For a view with no scroll
   * offset at (100, 200) sized 50 x 30, the rect is 100,200 to 150,230; Rect.contains includes the
   * left and top edges but excludes the right and bottom.
   */
  private static boolean isTouchInside(View v, int x, int y){
    int [] l = new int[2];
    v.getLocationOnScreen(l);
    Rect r = new Rect();
    v.getDrawingRect(r);
    r.left = l[0];
    r.top = l[1];
    r.right = r.right+l[0];
    r.bottom = r.bottom +l[1];
    return r.contains(x,y);
  }
}
