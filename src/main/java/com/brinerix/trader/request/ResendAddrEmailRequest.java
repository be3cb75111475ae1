/*
 * Asks the current site to resend the email that confirms a withdrawal address. Req names the
 * address by type, symbol and id. Resp reports success through result and maps resultCode to a
 * localized message in getErrMsg.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

/**
 重新发送提币地址认证邮件
 请求方式：	POST
 */
public class ResendAddrEmailRequest extends HttpRequester<ResendAddrEmailRequest.Req, ResendAddrEmailRequest.Resp> {

    /**
     type		C	int	是
     symbol		C	int	是		币种
     id			C	int	是		标识
     */
    public static class Req extends ORequest {
        public int type;
        public int symbol;
        public int id;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/resendWithdrawAddressEmail.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }


    public static class Resp extends OResponse {

        // true：操作成功 false：操作失败
        public boolean result;
        public int errorCode;
        public int resultCode;
        public int errorNum;

        /**
         * Looks only at result; resultCode and errorNum are not consulted here.
         */
        public boolean isSuccess() {
            return result;
        }

        public String getErrMsg(Context context) {
            // Switches on resultCode, not on errorCode or errorNum. Codes 249, 255 and 606 get
            // email-specific strings, while 10008 and 10216 reuse withdrawal messages. Any other
            // value, including 0 when the field was never set, falls to the generic
            // withdrawal_btc_err_100 string.
            String toast = "";
            switch (resultCode) {
                case 249:
                    toast = context.getString(R.string.retry_email_error_249);
                    break;
                case 255:
                    toast = context.getString(R.string.retry_email_error_255);
                    break;
                case 606:
                    toast = context.getString(R.string.retry_email_error_606);
                    break;
                case 10008:
                    toast = context.getString(R.string.withdrawal_btc_err_10008);
                    break;
                case 10216:
                    toast = context.getString(R.string.withdrawal_btc_err_10216);
                    break;
                default:
                    toast = context.getString(R.string.withdrawal_btc_err_100);
                    break;
            }
            return toast;
        }
    }
}
