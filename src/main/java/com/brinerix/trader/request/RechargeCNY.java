/*
 * Submits a bank-transfer top-up request on the current site. Req's constructor adds the total and
 * the service amount into one two-decimal money string. handleErrorCode is overridden to pass only
 * the server's errorMsg text to the FailListener set through setFailListener. Resp implements
 * Serializable with a fixed serialVersionUID.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCNY extends HttpRequester<RechargeCNY.Req, RechargeCNY.Resp> {



    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/rechargeCny.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class Req extends ORequest {
        public String phone;
        public int fromType;
        public String money;
        public int addressId;
        public Req(String phone, String totalMoney, String servicemoney, int addressId) {

            try{
                // Locale.US keeps the decimal point a dot whatever the device locale; for example,
                // "100" and "1.5" give "101.50". A null or unparseable amount lands in the catch,
                // and money becomes "0".
                this.money = String.format(Locale.US, "%.2f", Double.valueOf(totalMoney) + Double.valueOf(servicemoney));
            }catch (Exception e){
                this.money = "0";
            }
            
            this.phone = phone;
            this.fromType = 0; // fixed
            this.addressId = addressId;
        }
    }

    @Override
    protected void handleErrorCode(int errorCode, JSONObject errorJson) throws JSONException {
        // This does not call super, so the base error handling is skipped; with no listener or no
        // errorMsg key, the error is dropped silently.
        if(mFailListener != null){
            if(errorJson.has("errorMsg")){
                mFailListener.onFail(errorJson.getString("errorMsg"));
            }
        }
    }

    public static class Resp extends OResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public String CompanyAccountBankNo; // 收款银行帐户
        public String CompanyAccountBankName;// 收款方
        public String CompanyAccountBankAddr;//收款银行支行
        public String desc; //转入以下账户，即可完成充值申请
        public String money;//转账金额
        public String account;//汇款码
        public int tradeId;
        public boolean result;
        public int errorCode;
        public String errorMsg;
    }

    public FailListener mFailListener;

    public void setFailListener(FailListener l){
        this.mFailListener = l;
    }

    public interface FailListener {
        void onFail(String msg);
    }
}
