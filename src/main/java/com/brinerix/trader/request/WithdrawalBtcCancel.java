/*
 * Cancels a coin withdrawal, identified by symbol and transaction id, through a site-dependent
 * cancelWithdrawBtc.do call. Resp uses the same resultCode test as the other withdrawal calls and
 * maps three codes to messages.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

public class WithdrawalBtcCancel extends HttpRequester<WithdrawalBtcCancel.Req, WithdrawalBtcCancel.Resp> {

  @Override
  public void setContext(Context context) {
    super.setContext(context);
    mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/cancelWithdrawBtc.do";
    mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-com.example";
  }

  public static class Req extends ORequest {
    public int symbol;
    public long transactionId;

    /**
     * transactionId is a long, matching the long id of WithdrawalBtcHis.Order rather than the int
     * id of RecentOutCny.
     */
    public Req(int symbol, long transactionId) {
      this.symbol = symbol;
      this.transactionId = transactionId;
    }
  }

  public static class Resp extends OResponse {
    public boolean result;
    public int resultCode;
    public int errorCode;
    public int errorNum;

    /**
     * Only resultCode 0 counts as success; the result flag is not read.
     */
    public boolean isSuccess() {
      return resultCode == 0;
    }

    public String getErrMsg(Context context) {
      // Only 100, 10008 and 10216 get their own strings. Any other value, 0 included, returns
      // withdrawal_btc_err_dft, so call isSuccess first.
      switch (resultCode) {
        case 100:	return context.getString(R.string.withdrawal_btc_err_100);
        case 10008:	return context.getString(R.string.withdrawal_btc_err_10008);
        case 10216:	return context.getString(R.string.withdrawal_btc_err_10216);
        default:	return context.getString(R.string.withdrawal_btc_err_dft);
      }
    }
  }
}
