/*
 * Turns ticker pushes for the selected futures contract into a FutureTickerRequest.Ticker for the
 * listener. setSelectTicker supplies the contract type that getType uses, plus the fields the
 * socket payload lacks. convertFromResponse merges the two on each response.
 */
package com.brinerix.trader.socket;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.FutureTickerRequest;

/**
 * Description: Ticker协议实现
 */
public class SocketFutureTickerRequest implements SocketRequest<SocketFutureTickerRequest.FutureTickerRes> {

    private int mSymbol = 0; //品种 0:btc 1:ltc


    private FutureTickerRequest.Ticker mTicker;


    public TickerListener mListener;

    @Override
    public String getType() {
        String type;
        // With no ticker selected, the btc this-week channel is used whatever mSymbol holds.
        if(mTicker == null) {
            return "ok_btc_future_ticker_this_week";
        }
        switch (mTicker.contractType) {
            case 1: //当周
                type = (mSymbol == 0) ? "ok_btc_future_ticker_this_week" : "ok_ltc_future_ticker_this_week";
                break;
            case 2: //下周
                type = (mSymbol == 0) ? "ok_btc_future_ticker_next_week" : "ok_ltc_future_ticker_next_week";
                break;
            case 4: //当季
                type = (mSymbol == 0) ? "ok_btc_future_ticker_quarter" : "ok_ltc_future_ticker_quarter";
                break;
            default:
                type = "ok_btc_future_ticker_this_week";
                break;
        }
        return type;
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
    public void convertFromResponse(FutureTickerRes futureTickerRes) {
        // A new Ticker is built per response; with no selected ticker it reaches the listener with
        // every field left at its default.
        FutureTickerRequest.Ticker ticker = new FutureTickerRequest.Ticker();

        if(mTicker != null) {
            // Prices, contract id and unit amount come from the socket, while contract type,
            // status, volume and rate are carried over from the selected ticker. last and
            // contractId arrive as strings and are parsed, so non-numeric text throws
            // NumberFormatException.
            ticker.buy = futureTickerRes.data.buy;
            ticker.contractId = Long.valueOf(futureTickerRes.data.contractId);
            ticker.contractType = mTicker.contractType;
            ticker.high = futureTickerRes.data.high;
            ticker.last = Double.valueOf(futureTickerRes.data.last);
            ticker.low = futureTickerRes.data.low;
            ticker.sell = futureTickerRes.data.sell;
            ticker.status = mTicker.status;
            ticker.unitAmount = futureTickerRes.data.unitAmount;
            ticker.volume = mTicker.volume;
            ticker.usdCnyRate = mTicker.usdCnyRate;
        }
        if (mListener != null) {
            mListener.onTicker(ticker);
        }
    }

    @Override
    public Class getJsonClass() {
        return FutureTickerRes.class;
    }

    public void setSymbol(int symbole) {
        mSymbol = symbole; //品种 btc : 0;  ltc : 1
    }

    public void setSelectTicker(FutureTickerRequest.Ticker ticker) {
        this.mTicker = ticker;
    }

    public void setListener(TickerListener listener) {
        mListener = listener;
    }

    /**
     * Socket payload: last and contractId are strings, and the other values are doubles.
     */
    public static class FutureTicker implements INoProguard {
        public double buy;  //买一价

        public double high;  //最高价

        public String last;  //成交价

        public double low;  //最低价

        public double sell;  //卖一价

        public String contractId;  //合约ID

        public double unitAmount;  //合约价值
    }

    public static class FutureTickerRes implements INoProguard {
        public FutureTicker data;
    }

    public interface TickerListener {
        void onPollBegin();

        void onTicker(FutureTickerRequest.Ticker ticker);

        void onPollEnd();
    }
}
