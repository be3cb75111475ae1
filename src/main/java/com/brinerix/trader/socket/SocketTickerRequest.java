/*
 * Adapts the ticker push stream to SocketRequest. getType picks the BTC or LTC push type from
 * mSymbol, SocketManager decodes each message into TickerRes, and convertFromResponse copies its
 * fields into a TickerRequest.Ticker for the listener. The poll callbacks are passed straight
 * through.
 */
package com.brinerix.trader.socket;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.TickerRequest;

/**
 * Socket request for the BTC or LTC ticker.
 */
public class SocketTickerRequest implements SocketRequest<SocketTickerRequest.TickerRes> {
    private int mSymbol = 0;

    public TickerListener mListener;

    public static class TickerRes implements INoProguard{
        public TickerRequest.TickerResult data;
    }


    @Override
    public String getType() {
        // SocketManager keys requests by this type, so setSymbol must be called before
        // subscribing.
        if(mSymbol == 0) return "ok_btc_ticker";
        else return "ok_ltc_ticker";
    }

    @Override
    public void beginPoll(){
        // With no listener set, the poll callbacks do nothing.
        if(mListener != null) mListener.onBeginPoll();
    }

    @Override
    public void endPoll(){
        if(mListener != null)  mListener.onEndPoll();
    }

    /**
     * data must be non-null. The bid comes from buy and the ask from sell.
     */
    @Override
    public void convertFromResponse(SocketTickerRequest.TickerRes responseObj) {
        TickerRequest.Ticker ticker = new TickerRequest.Ticker();
        ticker.mLast = responseObj.data.last;
        ticker.mBid = responseObj.data.buy;
        ticker.mAsk = responseObj.data.sell;
        ticker.mHigh = responseObj.data.high;
        ticker.mLow = responseObj.data.low;
        ticker.mVolume = responseObj.data.vol;

        if(mListener != null)   mListener.onTicker(ticker);
    }

    @Override
    public Class getJsonClass() {
        return SocketTickerRequest.TickerRes.class;
    }

    /**
     * Sets the currency symbol for the Ticker request.
     * @param symbol 0 for BTC, any other value for LTC
     */
    public void setSymbol(int symbol) {
        mSymbol = symbol;
    }


    public void setListener(TickerListener listener) {
        mListener = listener;
    }

    public interface TickerListener
    {
        void onTicker(TickerRequest.Ticker ticker);

        void onBeginPoll();

        void onEndPoll();
    }


}
