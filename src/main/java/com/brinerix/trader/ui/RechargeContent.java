/*
 * Shows the deposit address for one coin as text and QR code, with a list of past deposits below
 * it. symbol picks the coin; initView reads it once for the title and logo, while each request and
 * each history row reads it again. Showing the view or pulling to refresh calls loadAddress, which
 * clears the list, replaces the running service and fills the address and rows from the response.
 * Rows go through RechargeHistoryAdapter, whose item layouts read row colors and symbol from this
 * view.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.ItemViewAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.BaseRequest;
import com.o.android.net.RequestListener;
import com.o.android.ui.OPullRefreshScroll;
import com.o.android.ui.QRCodeView;
import com.o.android.ui.pullrefresh.OnRefreshListener;
import com.brinerix.trader.request.RechargeAddressService;
import com.brinerix.trader.request.RechargeAddressService.HistoryItem;
import com.brinerix.trader.request.RechargeAddressService.RechargeAddressReq;
import com.brinerix.trader.request.RechargeAddressService.RechargeAddressRes;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.List;

public class RechargeContent extends MultiStateView {

    protected int symbol = 0; // BTC
    
    /**
     * Holds the only tracked request; onDestroyView cancels it and loadAddress replaces it.
     */
    protected RechargeAddressService addressService;
    
    protected TextView          titleText;
    protected TextView          addrText;
    protected QRCodeView        qrCodeView;
    protected LinearLayout      historyContainer;
    protected OPullRefreshScroll pullRefresh;
    
    protected View historyView;
    protected View emptyView;
    
    protected int evenRowColor;    // 偶数行颜色
    protected int oddRowColor;     // 奇数行颜色

    protected RechargeHistoryAdapter historyAdapter;
    
    public RechargeContent(Context context) {
        super(context);
    }

    public RechargeContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void initView() {
        super.initView();
        
        setContentView(2130903114);
        
        titleText = (TextView) findView(2131362163);
        addrText = (TextView) findView(2131362164);
        qrCodeView = (QRCodeView) findView(2131362165);
        historyContainer = (LinearLayout) findView(2131362167);
        pullRefresh = (OPullRefreshScroll) findView(2131361853);
        pullRefresh.setOnRefreshListener(refreshListener);
        
        historyView = findView(2131362169);
        emptyView = findView(2131362168);
        
        qrCodeView.setContentBgRes(2130837657);
        toast = (OToast) findView(2131361822);

        // Only 0 and 1 set a title and logo; other values keep the layout defaults. Call setSymbol
        // before this runs, since later changes don't reach these views.
        switch (symbol) {
        case 0:
            titleText.setText(2131230847);
            qrCodeView.setLogoRes(2130837524);
            break;

        case 1:
            titleText.setText(2131231229);
            qrCodeView.setLogoRes(2130837625);
            break;

        default:
            break;
        }
        
        // Returning false passes the touch on, so the scroll still handles it after
        // handleChildTouch has seen it.
        pullRefresh.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RechargeContent.this.handleChildTouch(v, event);
                
                return false;
            }
        });
        
        // Rows alternate between these two colors by position; see
        // RechargeHistoryItemLayout.onResume.
        evenRowColor = Color.parseColor("#FFFFFF");
        oddRowColor = Color.parseColor("#F5F5F5");
        
        historyAdapter = new RechargeHistoryAdapter(this);
        historyAdapter.bindLayout(historyContainer);
    }
    
    @Override
    public void onShow() {
        super.onShow();
        
        // Ends any refresh indicator left over before starting a fresh load.
        pullRefresh.onRefreshComplete();
        loadAddress();
    }
    
    @Override
    public void onDestroyView() {
        // Cancels any request still in flight and drops the reference before the parent tears down
        // the view.
        if (addressService != null) {
            addressService.cancel();
            addressService = null;
        }
        
        super.onDestroyView();
    }
    
    protected void loadAddress() {
        // Empties the list first, so the empty view shows until a response arrives.
        setHistoryListData(new ArrayList<HistoryItem4View>());
        
        // Any earlier service is cancelled before being replaced, so only the newest request is
        // tracked for cancellation.
        if (addressService != null) {
            addressService.cancel();
        }
        addressService = new RechargeAddressService();
        addressService.setListener(new RequestListener<RechargeAddressReq, RechargeAddressRes>() {
            @Override
            public void onSuccess(
                    BaseRequest<RechargeAddressReq, RechargeAddressRes> reqCall,
                    RechargeAddressRes response) {
                // Success and failure both end the refresh indicator.
                pullRefresh.onRefreshComplete();

                setAddr(response.finAddress);
                
                List<HistoryItem4View> tempList = new ArrayList<HistoryItem4View>();
                
                for (int i = 0; i < response.finHistory.size(); i++) {
                    HistoryItem item = response.finHistory.get(i);
                    
                    HistoryItem4View item4View = new HistoryItem4View();
                    item4View.address = item.address;
                    // amount comes as a string and is parsed to a double before formatting.
                    item4View.amount = DateFormatter.formatAmount(Double.parseDouble(item.amount));
                    item4View.status = item.status;
                    // lastupdate is scaled by 1000 as a long, so 1500000000 becomes 1500000000000
                    // without int overflow.
                    item4View.time = DateFormatter.formatTime(item.lastupdate * 1000L);
                    
                    tempList.add(item4View);
                }
                
                setHistoryListData(tempList);
            }
            
            @Override
            public void onFailure(
                    BaseRequest<RechargeAddressReq, RechargeAddressRes> reqCall,
                    Exception e) {
                pullRefresh.onRefreshComplete();
                
                // Error reporting is handed to the shared handler along with this view.
                RequestErrorHandler.handleError(e, RechargeContent.this);
            }
        });
        
        RechargeAddressReq request = new RechargeAddressReq();
        // Symbol 0 requests a btc pair, any other value an ltc pair, and the CNY or USD mode picks
        // the quote currency.
        if (symbol == 0)
            request.symbol = FuturesModeUtil.isCnyMode(getContext()) ? "btc_cny" : "btc_usd";
        else
            request.symbol = FuturesModeUtil.isCnyMode(getContext()) ? "ltc_cny" : "ltc_usd";

        addressService.send(request);
        sendRequest(addressService);
    }
    
    /**
     * 获取钱包地址
     */
    public String getAddr() {
        // Reads back whatever setAddr last wrote, or the layout text before any load.
        return addrText.getText().toString();
    }

    /**
     * 设置钱包地址
     */
    public void setAddr(String addr) {
        // Text and QR code are set from the same string so they show the same address.
        addrText.setText(addr);
        qrCodeView.setContent(addr);
    }
    
    /**
     * 获取币种
     */
    public int getSymbol() {
        return symbol;
    }
    
    /**
     * 设置币种
     */
    public void setSymbol(int symbol) {
        // Only stores the value; the title and logo chosen in initView don't change, but the next
        // request and row bind use it.
        this.symbol = symbol;
    }
    
    protected void setHistoryListData(List<HistoryItem4View> data) {
        historyAdapter.setData(data);

        // Any non-empty list shows the history view; an empty one shows the empty view instead.
        if (data.size() > 0) {
            historyView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            historyView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }

    /**
     * A pull repeats the full load, address included.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadAddress();
        }        
    };
    
    /**
     * Creates one RechargeHistoryItemLayout per item, passing this view so rows can read its
     * colors and symbol.
     */
    static class RechargeHistoryAdapter extends ItemViewAdapter<HistoryItem4View> {

        final RechargeContent content;
        
        RechargeHistoryAdapter(RechargeContent content) {
            this.content = content;
        }
        
        @Override
        public OItemView<HistoryItem4View> createItemView() {
            return new RechargeHistoryItemLayout(content, getContext());
        }
    }
    
    static class RechargeHistoryItemLayout extends OItemView<HistoryItem4View> {

        protected final RechargeContent content;
        
        protected TextView timeText;
        protected TextView addressText;
        protected TextView statusText;
        protected TextView amountText;
        protected TextView symbolText;
        
        public RechargeHistoryItemLayout(RechargeContent content, Context context) {
            super(context);
            
            this.content = content;
        }
        
        @Override
        public void onCreate() {
            setContentView(2130903115);
            
            timeText = (TextView) getViewById(2131362171);
            addressText = (TextView) getViewById(2131362174);
            statusText = (TextView) getViewById(2131362172);
            amountText = (TextView) getViewById(2131362177);
            symbolText = (TextView) getViewById(2131362176);
        }
        
        @Override
        public void onResume() {
            // Even positions use evenRowColor and odd ones oddRowColor: rows 0 and 2 get #FFFFFF,
            // row 1 gets #F5F5F5.
            setBackgroundColor(mPosition % 2 == 0 ? content.evenRowColor : content.oddRowColor);
            
            timeText.setText(mDataProvider.time);
            addressText.setText(mDataProvider.address);
            
            // Status 1 picks one background and label; every other status, 0 included, picks the
            // other.
            statusText.setBackgroundResource(mDataProvider.status == 1 ? 2130837688 : 2130837687);
            statusText.setText(mDataProvider.status == 1 ? 2131231355 : 2131231354);
            
            amountText.setText(mDataProvider.amount);
            // The unit label follows the view's current symbol, 0 or not 0, not a per-row field.
            symbolText.setText(content.symbol == 0 ? 2131230849 : 2131231231);
        }
    }
 
    /**
     * View-ready row built from a response item; strings hold formatted text and default to empty
     * so an unset field shows blank.
     */
    public static class HistoryItem4View {
        /**
         * 钱包地址
         */
        public String address = "";
        
        /**
         * 充值数量
         */
        public String amount = "";
        
        
        /**
         * 状态
         */
        public int status = 0;
        
        /**
         * 充值时间
         */
        public String time = "";
    }
}
