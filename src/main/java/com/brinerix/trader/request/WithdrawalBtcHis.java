/*
 * Fetches withdrawal history for one symbol from a site-dependent getWithdrawBtcList.do address.
 * Resp carries success and error fields plus recentOutBtcList of Order rows, and each Order can
 * format its createdDate on two lines.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WithdrawalBtcHis extends HttpRequester<WithdrawalBtcHis.Req, WithdrawalBtcHis.Resp> {
  @Override
  public void setContext(Context context) {
    super.setContext(context);
    mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getWithdrawBtcList.do";
    mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-com.example";
  }

  public static class Req extends ORequest {
    public int symbol;

    public Req(int symbol) {
      this.symbol = symbol;
    }
  }

  public static class Resp extends OResponse {
    public boolean result;
    public int resultCode;
    public int errorNum;
    /**
     * Unlike WithdrawCNYListRes, no constructor creates this list, so its contents rest entirely
     * on how the response is filled.
     */
    public ArrayList<Order> recentOutBtcList;
    public int errorCode;

    public boolean isSuccess() {
      return resultCode == 0;
    }

    public String getErrMsg(Context context) {
      // Uses the same three-code mapping as WithdrawalBtcCancel, with withdrawal_btc_err_dft for
      // every other value, including 0.
      switch (resultCode) {
        case 100:	return context.getString(R.string.withdrawal_btc_err_100);
        case 10008:	return context.getString(R.string.withdrawal_btc_err_10008);
        case 10216:	return context.getString(R.string.withdrawal_btc_err_10216);
        default:	return context.getString(R.string.withdrawal_btc_err_dft);
      }
    }

  }

  /**
   * One withdrawal record. fee is a long while btcAmount is a double, and the status appears as an
   * int and as three text fields.
   */
  public static class Order implements INoProguard {
    public int target;
    public long userId;
    public String txid;
    public long createdDate;
    public long modifyDate;
    public long fee;
    public double btcAmount;
    public String btcAddrStr;
    public long id;
    public long ipAddress;
    public String outDesc;
    public int status;
    public String statusCN;
    public String statusEN;
    public String statusHK;
    public long emailTime;
    public int settingFlag;

    /**
     * DateFormat.format accepts a Number and reads it as milliseconds since the epoch, so
     * createdDate becomes that instant in the default time zone. The pattern puts yyyy-MM-dd, a
     * line break, then HH:mm:ss. A new formatter is built on each call, so no formatter state is
     * shared between orders.
     */
    public String getDate() {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.CHINA);
      return formatter.format(createdDate);
    }

  }
}
