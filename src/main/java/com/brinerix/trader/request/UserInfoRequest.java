/*
 * Loads the account summary over POST. convertToRequest sends an empty request.
 * convertFromResponse flattens the nested info.config and info.funds reply into a UserInfo with
 * the nickname, master account id, trade-password flag, settingFlag, and free and frozen balances.
 * Which fiat amount fills the mCNY slots depends on the site at conversion time.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.util.SiteSettings;

public class UserInfoRequest extends HttpRequester<UserInfoRequest.UserInfoReq, UserInfoRequest.UserInfoRes> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/userinfo.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    @Override
    protected UserInfoReq convertToRequest() {
        UserInfoReq uir = new UserInfoReq();
        return uir;
    }

    @Override
    protected Object convertFromResponse(UserInfoRes _r) {
        UserInfo ui = new UserInfo();
        ui.mNickname = _r.info.config.nickName;
        ui.mMasterAccountId = _r.info.config.masterAccountId;
        // Any positive value turns the flag on: 1 or 2 gives true, while 0 or a negative number
        // gives false.
        ui.mTradePasswordRequired = _r.info.config.tradePasswordRequired > 0;
        ui.settingFlag = _r.info.config.settingFlag;
        // On the default site the mCNY slot holds the cny balance. On any other site it holds the
        // usd balance under the same name, so callers must read it per site. The frozen amount
        // below follows the same rule.
        ui.mFree.mCNY = SiteSettings.isDefaultSite(mContext) ? _r.info.funds.free.cny : _r.info.funds.free.usd;
        ui.mFree.mBTC = _r.info.funds.free.btc;
        ui.mFree.mLTC = _r.info.funds.free.ltc;
        ui.mFrozen.mCNY = SiteSettings.isDefaultSite(mContext) ? _r.info.funds.freezed.cny : _r.info.funds.freezed.usd;
        ui.mFrozen.mBTC = _r.info.funds.freezed.btc;
        ui.mFrozen.mLTC = _r.info.funds.freezed.ltc;
        return ui;
    }

    public static class UserInfoReq extends ORequest {

    }

    public static class UserInfoRes extends OResponse {
        public Info info;
    }

    public static class Info implements INoProguard {
        public Config config;
        public Funds funds;
    }

    public static class Config implements INoProguard {
        public int masterAccountId;
        public String nickName;
        public int tradePasswordRequired;
        public long settingFlag;
    }

    public static class Fund implements INoProguard {
        public double usd;//	美金
        public double btc;//	比特币
        public double ltc;//	莱特币
        public double cny;//	人民币
    }

    public static class FundAll implements INoProguard {
        public double all;//	资产总估值
    }

    public static class Funds implements INoProguard {
        public Fund free;
        public FundAll freeall;
        public Fund freezed;
    }

    /**
     * The converted result. mFree and mFrozen are created along with the object, so they are never
     * null after construction, and they hold zeros until convertFromResponse fills them.
     */
    public static class UserInfo {
        public static class Account {
            public double mCNY;
            public double mBTC;
            public double mLTC;
        }

        public String mNickname;
        public int mMasterAccountId;
        public long settingFlag;
        public boolean mTradePasswordRequired;
        public Account mFree = new Account();
        public Account mFrozen = new Account();
    }
}
