/*
 * Submits a coin withdrawal, selected by symbol, to a site-dependent withdrawBtcSubmit.do address
 * and turns the server's result code into a localized message. Req is built in one constructor
 * call with the symbol, address id, amount, verification codes, trade password and a fee string.
 * Resp.isSuccess tests resultCode alone, and getErrMsg resolves a string resource for the failure
 * case.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

public class WithdrawalBtc extends HttpRequester<WithdrawalBtc.Req, WithdrawalBtc.Resp> {

  @Override
  public void setContext(Context context) {
    super.setContext(context);
    // The URL test reads the context argument, while the referer test reads mContext. No request
    // method is set here, unlike the CNY requests.
    mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/withdrawBtcSubmit.do";
    mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-com.example";
  }

  public static class Req extends ORequest {
    public int symbol;
    public int addressId;
    public double withdrawAmount;
    public String tradePwd;
    public String totpCode;
    public String phoneCode;
    public String serviceChargeFee;

    /**
     * Parameter order differs from field order: phoneCode, totpCode and tradePwd arrive in that
     * sequence here, so a caller following the field list would swap the password and the codes.
     * serviceChargeFee stays a String, while the amount is a double.
     */
    public Req(int symbol, int addressId, double withdrawAmount, String phoneCode, String totpCode, String tradePwd, String serviceChargeFee) {
      this.symbol = symbol;
      this.addressId = addressId;
      this.withdrawAmount = withdrawAmount;
      this.tradePwd = tradePwd;
      this.totpCode = totpCode;
      this.phoneCode = phoneCode;
      this.serviceChargeFee = serviceChargeFee;
    }
  }

  public static class Resp extends OResponse {
    public int resultCode;
    public int errorNum;
    public boolean result;
    public int errorCode;

    /**
     * Success depends only on resultCode being 0; result, errorNum and errorCode are not read.
     */
    public boolean isSuccess() {
      return resultCode == 0;
    }

    /**
     * Maps each listed resultCode to a string resource, with several codes reusing bind_phone or
     * bind_email texts. Any unlisted code, including 0, returns withdrawal_btc_err_dft, so check
     * isSuccess first. Example: 183 yields withdrawal_btc_err_183, while 178 falls to the default.
     */
    public String getErrMsg(Context context) {
      switch (resultCode) {
        case 100:	return context.getString(R.string.withdrawal_btc_err_100);
        case 161:	return context.getString(R.string.withdrawal_btc_err_161);
        case 167:	return context.getString(R.string.bind_email_error_167);
        case 169:	return context.getString(R.string.bind_phone_error_169);
        case 170:	return context.getString(R.string.bind_phone_error_170);
        case 171:	return context.getString(R.string.bind_phone_error_171);
        case 172:	return context.getString(R.string.bind_phone_error_172);
        case 173:	return context.getString(R.string.bind_email_error_173);
        case 174:	return context.getString(R.string.bind_phone_error_174);
        case 177:	return context.getString(R.string.bind_email_error_177);
        case 179:	return context.getString(R.string.bind_email_error_179);
        case 181:	return context.getString(R.string.withdrawal_btc_err_181);
        case 183:	return context.getString(R.string.withdrawal_btc_err_183);
        case 201:	return context.getString(R.string.withdrawal_btc_err_201);
        case 202:	return context.getString(R.string.withdrawal_btc_err_202);
        case 203:	return context.getString(R.string.withdrawal_btc_err_203);
        case 204:	return context.getString(R.string.withdrawal_btc_err_204);
        case 205:	return context.getString(R.string.withdrawal_btc_err_205);
        case 210:	return context.getString(R.string.withdrawal_btc_err_210);
        case 211:	return context.getString(R.string.withdrawal_btc_err_211);
        case 212:	return context.getString(R.string.withdrawal_btc_err_212);
        case 213:	return context.getString(R.string.withdrawal_btc_err_213);
        case 214:	return context.getString(R.string.withdrawal_btc_err_214);
        case 215:	return context.getString(R.string.withdrawal_btc_err_215);
        case 216:	return context.getString(R.string.withdrawal_btc_err_216);
        case 10008:	return context.getString(R.string.withdrawal_btc_err_10008);
        case 10216:	return context.getString(R.string.withdrawal_btc_err_10216);
        default:	return context.getString(R.string.withdrawal_btc_err_dft);
      }
    }
  }
}
