/*
 * Loads the data shown before a fiat top-up on the current site. Req's constructor fixes type at
 * 102 and leaves version at 0. Resp returns the user's phone and real name, the Alipay flag and
 * address, and saved bank cards as BankCard objects.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.ui.bankcard.BankCard;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class RechargeCNYPre extends HttpRequester<RechargeCNYPre.Req, RechargeCNYPre.Resp> {

    /**
     * TYPE_ALIPAY is written in hex and is not the value Req sets, since Req always starts with
     * type 102.
     */
    public static final int TYPE_ALIPAY = 0X72;

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getRechargeCny.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class Req extends ORequest {
        public int type;
        public int version;

        public Req() {
            this.type = 102;
        }
    }

    public static class Resp extends OResponse {
        public int type;
        public boolean isAlipay;
        public int cantFin; // 是否显示银行列表 0:隐藏,1:显示
        public boolean result;
        public String userPhone;
        public String userRealName;
        public String random; // 充值码固定随机串
        public int errorCode;
        public BankCard alipayAddress;

        public BankCard lastAddress;
        public ArrayList<BankCard> finCnyAddressList;

    }

}
