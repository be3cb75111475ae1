/*
 * Describes the mining-pool share query: a GET carrying a pool mode that returns a ranked list of
 * pool entries. It defines no conversion methods and sets no conversion flags, so the base
 * requester decides how the reply is delivered.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class GetMinePoolShareDataRequest extends HttpRequester<GetMinePoolShareDataRequest.GetMinePoolShareDataReq, GetMinePoolShareDataRequest.GetMinePoolShareDataRes> {

    public static class GetMinePoolShareDataReq extends ORequest {
        public String poolMode;
    }

    /**
     * One pool row as the server sends it; computingPower stays a string, so any numeric use needs
     * parsing by the caller.
     */
    public static class MinePoolListEntity implements INoProguard {
        public int rank;
        public String name;
        public String poolMode;
        public String computingPower;
        public int blockAmount;
        public int avgBlockSize;
        public double avgBlockMinerFee;
        public int emptyBlockProportion;
        public double minerFeeAndBlockBonusProportion;
        public double marketShareOfPool;
    }

    public static class GetMinePoolShareDataRes extends OResponse {
        public boolean result;
        public ArrayList<MinePoolListEntity> minePoolList;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestMethod = "GET";
        // The URL is fixed to the default-site host on every site; only the referer follows the
        // site setting.
        mUrl = "https://www.exchange-cn.example/api/getMinePoolShareData.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }
}
