/*
 * Shows a ten-row order book under a K-line chart and keeps it filled by repeating a depth request
 * after each response or failure. onCreate builds the row list and fixes the amount and price
 * formats from marketCode and symbol, so setMarketCode, setSymbol and setContractId must be called
 * before the view is created. onResume then chooses the currency mode and starts a refresh. In
 * ticker mode a ticker request first sets unitRatio and then chains into the depth request.
 * updateDepth turns the raw ask and bid levels into formatted strings, converting and merging
 * prices when needed, and hands the rows to the adapter.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.ItemViewAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.NetRequest;
import com.o.android.net.ResponseListener;
import com.o.android.ui.OStateView;
import com.o.android.util.DisplayUtils;
import com.o.android.util.ResettableTimer;
import com.brinerix.trader.R;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.DepthRequest.DepthReq;
import com.brinerix.trader.request.DepthRequest.DepthRes;
import com.brinerix.trader.request.FutureDepthRequest;
import com.brinerix.trader.request.FutureDepthRequest.FutureDepthReq;
import com.brinerix.trader.request.FutureDepthRequest.FutureDepthRes;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.FutureTickerRequest.FutureTickerReq;
import com.brinerix.trader.request.FutureTickerRequest.FutureTickerRes;
import com.brinerix.trader.request.FutureTickerRequest.Ticker;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.util.ExchangeRates;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.GlobalProperties;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DepthViewInKLine extends OStateView {
  /**
   * Number of rows updateDepth builds; levels past this count are not shown, and a side with fewer
   * levels leaves blank cells.
   */
  protected final int depthRows = 10;
  protected final int headerHeight = 32;
  /**
   * Row height in dp, used for each item view and for getVisibleHeight; the list's minimum height
   * in onCreate comes from its own literal values instead.
   */
  protected final int rowHeight = 20;

  public DepthViewInKLine(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public DepthViewInKLine(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DepthViewInKLine(Context context) {
    super(context);
  }

  protected DepthAdapter adapter;
    
  @Override
  public void onCreate() {
    super.onCreate();
    setContentView(R.layout.kline_depth);
    
    LinearLayout header = (LinearLayout)findView(R.id.depth_list_header);
    header.setMinimumHeight(DisplayUtils.dpToPx(getContext(), 32));
    
    LinearLayout decl = (LinearLayout) findView(R.id.depth_list);
    // Reserves room for all ten rows at 20 dp each, so the list keeps its size while it is partly
    // empty.
    decl.setMinimumHeight(DisplayUtils.dpToPx(getContext(), 20) * 10);
    adapter = new DepthAdapter();
    adapter.bindLayout(decl);
    amountFormat = NumberFormat.getNumberInstance();
    amountFormat.setGroupingUsed(false);
    amountFormat.setRoundingMode(RoundingMode.DOWN);
    // Amount decimals: futures with amount unit 0 show whole numbers, futures with symbol 0 show
    // four and other futures two, while non-futures show three for symbol 0 and two otherwise.
    // Rounding DOWN truncates, so 1.23456 shown with four places becomes 1.2345.
    int decimal = 2;
    if(isFuturesMarket(marketCode)) {
      if(FuturesSettings.getAmountUnit(getContext())==0) {
        decimal = 0;
      }
      else if (symbol == 0) {
        decimal = 4;
      }
    }
    else {
      decimal = symbol == 0 ? 3 : 2;
    }
    amountFormat.setMaximumFractionDigits(decimal);
    amountFormat.setMinimumFractionDigits(decimal);
    
    // Price decimals depend on the same fields, so they are also fixed once at creation.
    updateFormats();
  }
  
  /**
   * One price level after formatting; the price is kept as its formatted string so that levels
   * which format alike can be merged by string comparison.
   */
  class DepthTempItem {
    protected String price = ""; 
    protected double amount;
  }
  
  /**
   * Reset by updateCurrencyMode on each resume; when true, prices are multiplied by the exchange
   * rate and neighbouring levels with equal formatted prices are merged.
   */
  boolean convertCurrency = false;
  protected void updateDepth(ArrayList<ArrayList<Double>> asks, ArrayList<ArrayList<Double>> bids) {
    double rate = ExchangeRates.getRate(getContext());
    List<DepthTempItem> asksTemp = new ArrayList<DepthTempItem>();
    // Index of the last entry added, advanced only in the converting branch where merging needs
    // it; -1 means nothing has been added yet.
    int count = -1;
    // when converting currency, adjacent levels that format to the same price are merged
    for (int i = asks.size() - 1; i > -1; i--) {
      ArrayList<Double> item = asks.get(i);
      if(convertCurrency) {
        String targerPriceStr = priceFormat.format(item.get(0) * rate);
        if(count>-1 && targerPriceStr.equals(asksTemp.get(count).price)) {
          asksTemp.get(count).amount += item.get(1);
        }
        else {
          DepthTempItem entry = new DepthTempItem();
          entry.amount = item.get(1);
          entry.price = priceFormat.format(item.get(0) * rate);
          asksTemp.add(entry);
          count++;
        }
      }
      else{
        DepthTempItem entry = new DepthTempItem();
        entry.amount = item.get(1);
        entry.price = priceFormat.format(item.get(0));
        asksTemp.add(entry);
      }
    }

    List<DepthTempItem> bidsTemp = new ArrayList<DepthTempItem>();
    count = -1;
    // Bids keep response order and use the same merge rule.
    for (int i = 0; i < bids.size(); i++) {
      ArrayList<Double> item = bids.get(i);
      if(convertCurrency) {
        String targerPriceStr = priceFormat.format(item.get(0) * rate);
        if(count>-1 && targerPriceStr.equals(bidsTemp.get(count).price)) {
          bidsTemp.get(count).amount += item.get(1);
        }
        else {
          DepthTempItem entry = new DepthTempItem();
          entry.amount = item.get(1);
          entry.price = priceFormat.format(item.get(0) * rate);
          bidsTemp.add(entry);
          count++;
        }
      }
      else {
        DepthTempItem entry = new DepthTempItem();
        entry.amount = item.get(1);
        entry.price = priceFormat.format(item.get(0));
        bidsTemp.add(entry);
      }
    }
    List<DepthItem4View> items = new ArrayList<DepthItem4View>();
    // Row i pairs the i-th entry of asksTemp with the i-th entry of bidsTemp; any missing side
    // keeps the empty strings set by DepthItem4View.
    for(int i=0;i<depthRows;i++) {
      DepthItem4View item = new DepthItem4View();
      if(i<asksTemp.size()) {
        DepthTempItem entry = asksTemp.get(i);
        // In ticker mode the amount is scaled by unitRatio, so 8 with a ratio of 0.25 shows as 2;
        // otherwise the raw amount is shown.
        item.bidAmount = amountFormat.format(tickerMode ? (entry.amount * unitRatio) : entry.amount);
        item.bidPrice = entry.price;
      }
      if(i<bidsTemp.size()) {
        DepthTempItem entry = bidsTemp.get(i);
        item.askAmount = amountFormat.format(tickerMode ? (entry.amount * unitRatio) : entry.amount);
        item.askPrice = entry.price;
      }
      items.add(item);
    }
    adapter.setItems(items);
  }
  
  /**
   * Passed to isFuturesMarket throughout; stays 0 unless setMarketCode is called.
   */
  protected int marketCode  = 0;
  
  protected int symbol = 0;
  /**
   * Stays -1 until setContractId is called; used only in the futures depth request.
   */
  protected long contractId = -1;
  /**
   * Recomputed by refreshData on each resume.
   */
  protected boolean tickerMode;
  /**
   * Set from the latest ticker and stays 0 until a ticker has arrived.
   */
  protected double unitRatio;
  
  protected NumberFormat priceFormat; 
  protected NumberFormat amountFormat; 

  @Override
  public void onResume() {
    super.onResume();
    // The currency mode is settled before the refresh because requestDepth reads convertCurrency
    // when it sets the request size.
    updateCurrencyMode();
    refreshData();
  }
  
  protected boolean isFuturesMarket(int market) {
    // Codes 0, 3, 30 and 33 count as non-futures; every other code is treated as futures.
    switch(market) {
    case 0:
    case 3:
    case 30:
    case 33:
      return false;
    default:
      return true;
    }
  }
  
  protected void updateCurrencyMode() {
    convertCurrency = false;
    if(!isFuturesMarket(marketCode)) {
      return;
    }
    // Only futures markets convert. If a currency can be selected, setting 1 turns conversion on;
    // if not, conversion follows a simplified-Chinese locale.
    if(GlobalProperties.isCurrencySelectable(getContext())) {
      convertCurrency = FuturesSettings.getCurrency(getContext()) != 1 ? false : true;
    }
    else{
      convertCurrency = getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE);
    }
  }
  
  protected void refreshData() {
    // Ticker mode applies only to futures markets whose amount unit setting is 1.
    tickerMode = isFuturesMarket(marketCode)
        && FuturesSettings.getAmountUnit(getContext()) == 1;
    if (tickerMode) {
      requestTicker();
    } else {
      requestDepth();
    }
  }

  public int getVisibleHeight() {
    // Pixel height of the header plus a single row.
    return DisplayUtils.dpToPx(getContext(), headerHeight) + DisplayUtils.dpToPx(getContext(), rowHeight);
  }
  
  protected void requestTicker() {
    FutureTickerReq req = new FutureTickerReq();
    req.symbol = symbol;
    FutureTickerRequest request = new FutureTickerRequest();
    request.setParams(req);
    request.setListener(new ResponseListener<FutureTickerReq, FutureTickerRes>() {

      @Override
      public void onSuccess(NetRequest<FutureTickerReq, FutureTickerRes> request,
          FutureTickerRes result) {
        List<Ticker> tickers = result.ticker;
        // Depth is requested only when at least one ticker came back; for a null or empty list
        // nothing further is requested and no timer is started.
        if(tickers!=null&&tickers.size()>=1) {
          // The ratio is the first ticker's unitAmount divided by its last price, so 100 / 400
          // gives 0.25.
          unitRatio = tickers.get(0).unitAmount/tickers.get(0).last;
          requestDepth();
        }

      }

      @Override
      public void onFailure(NetRequest<FutureTickerReq, FutureTickerRes> request,
          Exception error) {
        RequestErrorHandler.handle(error, DepthViewInKLine.this);
      }
    });
    sendRequest(request);
  }
  
  
  /**
   * Runs requestDepth when it fires, with 5000 as its argument; both depth callbacks start it
   * again, which keeps the refresh cycle going.
   */
  protected ResettableTimer refreshTimer = new ResettableTimer(new Runnable() {

    @Override
    public void run() {
      requestDepth();
      
    }
    
  },5000);
  protected void requestDepth() {
    // Clears earlier tasks before sending a new request; each depth callback then registers the
    // next timer start through addTask.
    cancelTasks();
    if(isFuturesMarket(marketCode)) {
      FutureDepthReq req = new FutureDepthReq();
      req.contractId = contractId;
      // Size 10 is sent only when no conversion is done; when levels may merge, size is left
      // unset.
      if(!convertCurrency) {
        req.size = 10;
      }
      FutureDepthRequest request = new FutureDepthRequest();
      request.setParams(req);
      request.setListener(new ResponseListener<FutureDepthReq, FutureDepthRes>() {

        @Override
        public void onSuccess(
            NetRequest<FutureDepthReq, FutureDepthRes> request,
            FutureDepthRes result) {
          updateDepth(result.asks,result.bids);
          addTask(refreshTimer.start());
        }
        
        @Override
        public void onFailure(
            NetRequest<FutureDepthReq, FutureDepthRes> request,
            Exception error) {
          RequestErrorHandler.handle(error, DepthViewInKLine.this);
          addTask(refreshTimer.start());
        }
        
      });
      sendRequest(request);
    }
    else{
      DepthRequest request = new DepthRequest();
      request.setSymbol(symbol);
      request.setMarketCode(marketCode);
      request.setListener(new ResponseListener<DepthReq, DepthRes>() {

        @Override
        public void onSuccess(NetRequest<DepthReq, DepthRes> request,
            DepthRes result) {
          updateDepth(result.asks,result.bids);
          addTask(refreshTimer.start());
        }
        
        @Override
        public void onFailure(NetRequest<DepthReq, DepthRes> request,
            Exception error) {
          RequestErrorHandler.handle(error, DepthViewInKLine.this);
          addTask(refreshTimer.start());
        }
        
      });
      sendRequest(request);
    }
  }
  
  /**
   * Codes 0, 3 and 30 use two price decimals and 33 uses three. Futures with currency setting 0
   * use three decimals unless symbol is 0, which gives two. Futures with any other currency
   * setting use one decimal for symbol 0 and two for other symbols.
   */
  protected void updateFormats() {
    priceFormat = NumberFormat.getNumberInstance();
    priceFormat.setGroupingUsed(false);
    int decimal = 2;
    switch(marketCode) {
    case 0:
    case 3:
    case 30:
      break;
    case 33:
      decimal = 3;
      break;
    default:
      if (FuturesSettings.getCurrency(getContext()) == 0) {
        if (symbol != 0) {
          decimal = 3;
        }
      }
      else {
        if (symbol == 0) {
          decimal = 1;
        }
      }
      break;
    }
    priceFormat.setMaximumFractionDigits(decimal);
    priceFormat.setMinimumFractionDigits(decimal);
  }
  
  
  /**
   * Four display strings for one row, all starting empty so that unfilled cells show blank.
   */
  class DepthItem4View {
    protected String askAmount;
    protected String askPrice;
    protected String bidPrice;
    protected String bidAmount;
    DepthItem4View() {
      askAmount = "";
      askPrice = "";
      bidPrice = "";
      bidAmount = "";
    }
  }
  
  /**
   * View for one row; onResume copies the bound item's four strings into its text views.
   */
  class DepthItemView extends OItemView<DepthItem4View> {

    protected TextView askAmountView;
    protected TextView askPriceView;
    protected TextView bidPriceView;
    protected TextView bidAmountView;
    
    public DepthItemView(Context context) {
      super(context);
    }

    @Override
    public void onCreate() {
      setContentView(R.layout.depth_item);
      
      setMinimumHeight(DisplayUtils.dpToPx(getContext(), rowHeight));
      
      askAmountView = (TextView) getViewById(R.id.depth_item_ask_amount);
      askPriceView = (TextView) getViewById(R.id.depth_item_ask_price);
      bidPriceView = (TextView) getViewById(R.id.depth_item_bid_price);
      bidAmountView = (TextView) getViewById(R.id.depth_item_bid_amount);
      
    }
    

    @Override
    public void onResume() {
      askPriceView.setText(mDataProvider.askPrice);
      bidPriceView.setText(mDataProvider.bidPrice);
      askAmountView.setText(mDataProvider.askAmount);
      bidAmountView.setText(mDataProvider.bidAmount);
      
    }
    
  }
    
  /**
   * Builds a DepthItemView for each row of the list layout bound in onCreate.
   */
  class DepthAdapter extends ItemViewAdapter<DepthItem4View>{

    DepthAdapter() {
      super();
    }
    
    @Override
    public OItemView<DepthItem4View> createItemView() {
      return new DepthItemView(getContext());
    }
  }

  /**
   * The setters only store values; because onCreate reads marketCode and symbol to build its
   * formats, call them before the view is created.
   */
  public void setContractId(long contractId) {
    this.contractId = contractId;
  }
  
  public void setMarketCode(int marketCode) {
    this.marketCode = marketCode;
  }
  
  public void setSymbol(int symbol) {
    this.symbol = symbol;
  }
}
