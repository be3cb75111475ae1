/*
 * Describes a GET request, with no request fields, for summary statistics on recent blocks.
 * setContext fixes the endpoint and the method. The reply is read into LastBlockStatRes, whose
 * blockBaseList holds one BlockBase for each listed block.
 */
package com.brinerix.trader.request.block;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;

import java.util.ArrayList;

// public 获取最新几个区块数据
public class LastBlockStatRequest extends HttpRequester<LastBlockStatRequest.LastBlockStatReq, LastBlockStatRequest.LastBlockStatRes>{

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://block.exchange-cn.example/api/v1/btc/last_block_stat.do";
        mRequestMethod = "GET";
    }
    
    
    /**
     * Declares no fields of its own; it exists to fill the request type slot of the requester.
     */
    public static class LastBlockStatReq extends ORequest {
        
    }

    public static class LastBlockStatRes extends  OResponse {
        public String bitcoinsMined;
        public int blocksMined;
        public double difficulty;
        public double hashRate;
        public String numOfTransactions;
        public double totalValue;
        public String timeBetweenBlocks;
        public String estimatedVolume;
        public String uestimatedVolume;
        public int unconfirmTx;
        public ArrayList<BlockBase> blockBaseList;
        
        {
            // Starts every new response with an empty list rather than null.
            blockBaseList = new ArrayList<BlockBase>();
        }
    }
    
    /**
     * A shorter block summary with a subset of the fields of BlockHeightRes; here fee is a double,
     * where BlockHeightRes uses a long.
     */
    public static class BlockBase implements INoProguard{
        public long createTime;
        public double fee;
        public String height;
        public long received_time;
        public String relayed_by;
        public int size;
        public long time;
        public long totalIn;
        public long totalOut;
        public int txcount;
        
    }
}
