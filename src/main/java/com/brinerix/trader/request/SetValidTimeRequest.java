/*
 * Submits a new login validity period. setContext picks the endpoint and referer by site,
 * SetValidTimeReq carries the single loginValidity int, and SetValidTimeResp returns only
 * resultCode.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class SetValidTimeRequest extends HttpRequester<SetValidTimeRequest.SetValidTimeReq, SetValidTimeRequest.SetValidTimeResp> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mUrl = (SiteSettings.isDefaultSite(_context)?URL_OKCOIN_API :URL_OKCOIN_API_COM) + "/loginValiditySubmit.do";
        mReferer = SiteSettings.isDefaultSite(mContext)?"www.trader-cn.example":"www.trader.example";
    }

    public static class SetValidTimeReq extends ORequest {
       /**
        * Same name and type as the loginValidity field that SecurityPageResp receives.
        */
       public int loginValidity;
    }
    public static class SetValidTimeResp extends OResponse{
        public int resultCode;
    }
}
