/*
 * Asks the server to switch the futures margin mode, chosen by direction. The response has no
 * fields of its own.
 */
package com.brinerix.trader.request;

import android.content.Context;

public class FutureSwitchPositionRequest extends
        FutureNetHelper<FutureSwitchPositionRequest.FutureSwitchPositionReq, FutureSwitchPositionRequest.FutureSwitchPositionRes> {

    public static class FutureSwitchPositionReq extends ORequest {
        /**
         * 0：逐仓  1：全仓
         */
        public int direction;

        public FutureSwitchPositionReq() {
            // Defaults to 1, which the comment above gives as cross margin; set 0 for the other
            // mode.
            direction = 1;
        }
    }

    public static class FutureSwitchPositionRes extends OResponse {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/switchPosition.do";
        mReferer = "www.trade-global.example";
    }

}
