/*
 * Listens for future contract list messages and passes them on. getType picks the channel name
 * from the symbol: 0 gives the BTC channel and any other value gives the LTC channel. The message
 * is parsed into DepthBean, and convertFromResponse hands its contracts to the registered
 * ContractListener. beginPoll and endPoll do nothing here.
 */
package com.brinerix.trader.socket;

import com.o.android.io.INoProguard;

import java.util.ArrayList;

/**
 * BTC合约详情
 */
public class SocketBTCContractsRequest implements SocketRequest<SocketBTCContractsRequest.DepthBean> {
    private int mSymbol;
    public ContractListener mListener;

    @Override
    public String getType() {
        return mSymbol == 0 ? "ok_btc_future_contract" : "ok_ltc_future_contract";
    }

    @Override
    public void beginPoll() {

    }

    @Override
    public void endPoll() {

    }

    @Override
    public void convertFromResponse(DepthBean depth) {
        // A null message is dropped without a callback. Otherwise the rows are copied into a fresh
        // list, so the listener never holds the parsed bean's own list.
        if (depth != null) {
            ArrayList<Contract> list = new ArrayList<>();
            for (int i = 0; i < depth.data.size(); i++) {
                list.add(depth.data.get(i));
            }

            if (mListener != null) {
                mListener.onContractsReceived(list);
            }
        }
    }

    @Override
    public Class getJsonClass() {
        return DepthBean.class;
    }

    /**
     * Parsed message body; data starts empty, so a message with no data field still gives a list
     * to loop over.
     */
    public static class DepthBean implements INoProguard {
        public ArrayList<Contract> data = new ArrayList<>();
    }

    public static class Contract implements INoProguard {
        public String contractId;
        public String status;
        public String contractType;
    }

    public void setSymbol(int symbol) {
        this.mSymbol = symbol;
    }

    public void setListener(ContractListener listener) {
        this.mListener = listener;
    }

    /**
     * Called once per non-null message, with the contracts in the order they arrived.
     */
    public interface ContractListener {
        void onContractsReceived(ArrayList<Contract> list);
    }

}
