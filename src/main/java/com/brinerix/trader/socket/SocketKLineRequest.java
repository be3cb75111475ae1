/*
 * Builds kline channel names and turns kline pushes into a KLineDataRequest.KLineDataResponse for
 * the listener. getType combines the market, contract type, symbol and a period suffix from TYPES
 * into the channel name. convertFromResponse maps each numeric row to one DataItem, in order.
 */
package com.brinerix.trader.socket;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: k线协议实现
 */
public class SocketKLineRequest implements SocketRequest<SocketKLineRequest.KLineBean> {

    /**
     * Maps a candle period in milliseconds to its channel suffix, and -1 shares the one-minute
     * suffix. Example: 15 * MINUTE is 900000, which gives "_15min".
     */
    public static final HashMap<Long, String> TYPES = new HashMap<Long, String>() {{
        long MINUTE = 60 * 1000;
        long HOUR = MINUTE * 60;
        long DAY = HOUR * 24;
        put(-1L, "_1min");
        put(MINUTE, "_1min");
        put(3 * MINUTE, "_3min");
        put(5 * MINUTE, "_5min");
        put(15 * MINUTE, "_15min");
        put(30 * MINUTE, "_30min");
        put(HOUR, "_1hour");
        put(2 * HOUR, "_2hour");
        put(4 * HOUR, "_4hour");
        put(6 * HOUR, "_6hour");
        put(12 * HOUR, "_12hour");
        put(DAY, "_day");
        put(1000 * 60 * 60 * 24 * 7L, "_week");
    }};

    private long mLastDate = 0L; //K线数据日期 时间戳

    private String mType; //k线类型，取 TYPES 中的值
    private int mMarket; //市场

    private int mContractType; //合约类型

    private long mContractId; //合约Id
    private int mSymbol; //品种 0:btc 1:ltc
    public KLineListener mListener;

    @Override
    public String getType() {
        String type;
        // Markets 0 and 3 use spot names with no contract part, and setMarket folds 30 and 33 onto
        // them. For any other market, symbol 1, contract type 4 and "_1hour" give
        // "ok_future_ltc_kline_quarter_1hour".
        if (mMarket == 0) {
            type = "ok_btc_kline" + mType;
        } else if (mMarket == 3) {
            type = "ok_ltc_kline" + mType;
        } else {
            type = (mSymbol == 0) ? "ok_future_btc_kline" : "ok_future_ltc_kline";
            switch (mContractType) {
                case 1: //当周
                    type += "_this_week";
                    break;
                case 2: //下周
                    type += "_next_week";
                    break;
                case 4: //当季
                    type += "_quarter";
                    break;
                // Unknown contract types add no period part, so mType follows the symbol prefix
                // directly.
                default:
                    break;
            }
            type += mType;
        }
        return type;
    }

    public String getDate() {
        // Decimal text of the stored timestamp, "0" until setLastDate is called.
        return "" + mLastDate;
    }

    @Override
    public void beginPoll() {
        if (mListener != null) {
            mListener.onPollBegin();
        }
    }

    @Override
    public void endPoll() {
        if (mListener != null) {
            mListener.onPollEnd();
        }
    }

    @Override
    public void convertFromResponse(KLineBean kLineBean) {
        KLineDataRequest.KLineDataResponse kLineDataResponse = new KLineDataRequest.KLineDataResponse();
        for (int i = 0, z = kLineBean.data.size(); i < z; i++) {
            ArrayList<Double> data = kLineBean.data.get(i);
            // Seven-value rows pass index 6 ahead of index 5 to DataItem, and shorter rows pass
            // index 5 and then 0; either way a row needs at least six values.
            if (data.size() == 7) {
                kLineDataResponse.Items.add(new KLineDataRequest.KLineDataResponse.DataItem(data.get(0).longValue(), data.get(1), data.get(2), data.get(3), data.get(4), data.get(6), data.get(5)));
            } else {
                kLineDataResponse.Items.add(new KLineDataRequest.KLineDataResponse.DataItem(data.get(0).longValue(), data.get(1), data.get(2), data.get(3), data.get(4), data.get(5), 0));
            }
        }

        if (mListener != null) {
            mListener.onKLineData(kLineDataResponse);
        }
    }

    @Override
    public Class getJsonClass() {
        return KLineBean.class;
    }

    public void setLastDate(long date) {
        mLastDate = date;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setMarket(int market) {
        // 30 becomes 0 and 33 becomes 3; every other value is kept as given.
        mMarket = (market == 30 || market == 33) ? (market - 30) : market;
    }

    public void setContractId(long contractId) {
        mContractId = contractId;
        // getType takes the futures symbol from here, so until a contract id is set mSymbol stays
        // 0 and btc names are built.
        mSymbol = FuturesTickerHolder.parseContractDigit(contractId);
    }

    public void setContractType(int contractType) {
        mContractType = contractType;
    }

    public void setListener(KLineListener listener) {
        mListener = listener;
    }

    public static class KLineBean implements INoProguard {
        public ArrayList<ArrayList<Double>> data = new ArrayList<>();
    }

    public interface KLineListener {
        void onPollBegin();

        void onKLineData(KLineDataRequest.KLineDataResponse kLineDataResponse);

        void onPollEnd();
    }
}
