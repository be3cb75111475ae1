/*
 * Describes cancelling a borrow order: the request names the order by id together with an ispre
 * flag, and the reply returns resultCode and errorNum, to be compared with the constants in Resp.
 * setContext only chooses the endpoint and referer by site; the method and conversion are left to
 * the base requester.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class MarginBorrowCancelRequest extends HttpRequester<MarginBorrowCancelRequest.Req, MarginBorrowCancelRequest.Resp> {


    public static class Req extends ORequest {
        public int id;
        public int ispre;

        /**
         * The only constructor takes both values, so every request must be built with an explicit
         * id and ispre.
         */
        public Req(int id, int ispre) {
            this.id = id;
            this.ispre = ispre;
        }
    }


    public static class UserBalanceEntity {
        public boolean freezeByMaster;
        public double cnyBalance;
        public double ltcBalance;
        public double btcBalance;
        public boolean freeze;
        public double binterestLtcBalance;
        public double binterestCnyBalance;
        public double binterestBtcBalance;
        public int vipScore;
        public double borrowBtcBalance;
        public double borrowLtcBalance;
        public int userid;
        public double borrowCnyBalance;
        public int freezeCnyBalance;
        public int freezeLtcBalance;
        public int freezeBtcBalance;
        public int borrowFreeze;
        public int deletedFlag;
        public int vipLevel;
    }

    public static class FloatRatioEntity {
        public String result;
        public double estimatedLtc;
        public double estimatedBtc;
        public int showBtc;
        public int showLtc;
    }

    public static class BorrowsInfoEntity {
        public double alreadyBorrowLtc;
        public double alreadyBorrowCny;
        public double alreadyBorrowBtc;
        public double canBorrow;
    }

    /**
     * SUCCESS, MARGIN_FAIL, REFERER_ERROR and REQUEST_ERROR share their numbers with the submit
     * request's Resp, and so do the cancel codes 181 and 401.
     */
    public static class Resp extends OResponse {
        public static final int SUCCESS = 0;
        public static final int MARGIN_FAIL = 100;
        public static final int REFERER_ERROR = 10008;
        public static final int REQUEST_ERROR = 10216;
        public static final int MARGIN_CANCEL_ERROR_181 = 181;
        public static final int MARGIN_CANCEL_ERROR_401 = 401;

        public int resultCode;
        public int errorNum;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Both values follow the site setting at this moment, so a later site switch needs another
        // setContext call.
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/borrowCancel.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";

    }
}
