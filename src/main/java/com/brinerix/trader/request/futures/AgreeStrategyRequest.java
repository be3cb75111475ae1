/*
 * Describes a futures request to the agreeStrategy endpoint, and both its request and response
 * types are empty. setContext appends the path to the shared futures base URL and sets the Referer
 * host after the superclass setup.
 */
package com.brinerix.trader.request.futures;

import android.content.Context;

import com.brinerix.trader.request.FutureNetHelper;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;

public class AgreeStrategyRequest extends FutureNetHelper<AgreeStrategyRequest.Req, AgreeStrategyRequest.Res> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/agreeStrategy.do";
        mReferer = "www.exchange-global.example";
    }

    public static class Req extends ORequest {

    }

    public static class Res extends OResponse {

    }
}
