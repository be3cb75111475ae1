/*
 * Sends a combined borrow-and-trade order and turns its numeric error codes into localized
 * messages. setContext picks the API base and Referer by site. Req carries the side, the limit or
 * market choice, price, amount and trade password. getMsgByCode maps a reply error code to a
 * string resource.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class BorrowAndTradeRequest extends HttpRequester<BorrowAndTradeRequest.Req, BorrowAndTradeRequest.Res> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/borrowAndTrade.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    public static class Req extends ORequest {
        public int symbol = 0;
        public static final int BUY = 1;
        public static final int SELL = 2;
        public int tradeType = BUY;
        public static final int LIMIT = 0;
        public static final int MARKET = 1;
        public int limited = LIMIT;
        public double tradeCnyPrice;
        public double tradeAmount;
        public String tradePwd;
    }

    public static class Res extends OResponse {
        public int errorNum;
        public int errorCode;
    }

    /**
     * Maps an error code to its localized message through the application's resources. Several
     * codes share one message: -2 and -20200 give the same text, and -10011 to -10016, except
     * -10015, all give BorrowAndTrade_n10011. For example, -10013 falls into that group and
     * returns that string. Any unlisted code, including 0, returns an empty string without
     * touching resources.
     */
    public static String getMsgByCode(int code) {
        int id;

        switch (code) {
            case -2:
            case -20200:
                id = R.string.BorrowAndTrade_n20200;
                break;
            case -10001:
                id = R.string.BorrowAndTrade_n10001;
                break;
            case -10007:
                id = R.string.BorrowAndTrade_n10007;
                break;
            case -10010:
                id = R.string.BorrowAndTrade_n10010;
                break;
            case -10011:
            case -10012:
            case -10013:
            case -10014:
            case -10016:
                id = R.string.BorrowAndTrade_n10011;
                break;
            case -10015:
                id = R.string.BorrowAndTrade_n10015;
                break;
            case -10017:
                id = R.string.BorrowAndTrade_n10017;
                break;

            default:
                return "";
        }

        return OKApplication.getInstance().getString(id);
    }
}
