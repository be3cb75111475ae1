package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

/**
 * Pushes the whole set of price alerts of this device (identified by its push device token) to the
 * server, which sends the alert notifications. The settings go as one JSON parameter "setting".
 */
public class QuotesAlertPullRequest extends HttpRequester<QuotesAlertPullRequest.AlertInfoReq, QuotesAlertPullRequest.Res> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/setQuotesAlert.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? REFERER_OKCOIN : REFERER_OKCOIN_COM;
    }

    public static class AlertInfoReq extends ORequest {
        public Settings setting;
    }

    /**
     * lang stays "en" unless the caller sets a Chinese code.
     */
    public static class Settings implements INoProguard {
        public String device_token;
        public String lang = "en";
        public ArrayList<SettingItem> alerts = new ArrayList<SettingItem>();
    }

    /**
     * One market's alert: its code, whether it is on, and the high/low bounds.
     */
    public static class SettingItem implements INoProguard {
        public String code;
        public String name;
        public boolean opened;
        public double high;
        public double low;

        public SettingItem(String code, boolean opened) {
            this.code = code;
            this.opened = opened;
        }

        public SettingItem(String code, String name, boolean opened, double high, double low) {
            this.code = code;
            this.name = name;
            this.opened = opened;
            this.high = high;
            this.low = low;
        }
    }

    public static class Res extends OResponse {
        public boolean result;
    }
}
