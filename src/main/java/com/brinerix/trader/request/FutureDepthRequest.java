/*
 * Requests order-book depth for one contract with a GET call. FutureDepthReq names the contract
 * and the number of levels wanted, 60 by default. FutureDepthRes receives asks and bids as lists
 * of numeric rows.
 */
package com.brinerix.trader.request;

import android.content.Context;

import java.util.ArrayList;

public class FutureDepthRequest
        extends FutureNetHelper<FutureDepthRequest.FutureDepthReq, FutureDepthRequest.FutureDepthRes> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = URL_OKCOIN_COM + "/future/api/depth.do";
        // The method is set after the super call so GET stays in force for this endpoint.
        mRequestMethod = "GET";
        mReferer = "www.brinerix.com";
    }

    public static class FutureDepthReq extends ORequest {
        public long contractId;
        public int size = 60;
    }

    public static class FutureDepthRes extends OResponse {
        public ArrayList<ArrayList<Double>> asks = new ArrayList<ArrayList<Double>>();
        public ArrayList<ArrayList<Double>> bids = new ArrayList<ArrayList<Double>>();

    }
}
