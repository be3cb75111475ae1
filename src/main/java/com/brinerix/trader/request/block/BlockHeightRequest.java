/*
 * Describes a GET request for the details of one block. setContext fixes the endpoint and the
 * method. BlockHeightReq carries the query fields, and the reply is read into the fields of
 * BlockHeightRes. The generic arguments of the requester bind these two nested classes to it.
 */
package com.brinerix.trader.request.block;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;

public class BlockHeightRequest extends HttpRequester<BlockHeightRequest.BlockHeightReq, BlockHeightRequest.BlockHeightRes>{

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://block.exchange-cn.example/api/v1/block_height.do";
        mRequestMethod = "GET";
    }

    public static class BlockHeightReq extends ORequest {
        /**
         * Defaults to BTC, so a caller that sets only block_height queries that coin.
         */
        public String symbol = "BTC";
        public String block_height;
    }

    public static class BlockHeightRes extends  OResponse {
        public String chainwork;
        public String version;
        public String merkleroot;
        public double difficulty;
        public boolean orphaned;
        public long received_time;
        public String relayed_by;
        public String bits;
        public long createTime;
        public String nonce;
        public long fee;
        public long time;
        public String nextblockhash;
        public String height;
        public String hash;
        public String previousblockhash;
        public int size;
        public long totalOut;
        public long totalIn;
        public int txcount;
        public int tranNum;
    }
}
