/*
 * Fetches the user's total, futures-account and net asset values, with base URL and referer picked
 * by the site setting. It sends an empty request built in convertToRequest, and server errors pass
 * through FutureNetHelper's futures code mapping.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.brinerix.trader.util.SiteSettings;

public class GetAllAssetsRequest extends
        FutureNetHelper<GetAllAssetsRequest.GetAllAssetsReq, GetAllAssetsRequest.GetAllAssetsResp> {

    public static class GetAllAssetsReq extends ORequest {

    }

    public static class GetAllAssetsResp extends OResponse {
        public double allAsset;
        public double futureaccount;
        public double netAsset;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getAllssets.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trade-cn.example" : "www.trade-global.example";
        // Paired with convertToRequest, which builds a new empty GetAllAssetsReq each time.
        mRequestConvertible = true;
    }

    @Override
    protected GetAllAssetsReq convertToRequest() {
        return new GetAllAssetsReq();
    }
}
