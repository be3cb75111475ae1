/*
 * Fetches the user's balances with an empty POST and flattens the nested trading and lending
 * account reply into an Assets object. setContext must run first: it reads the site setting to
 * choose the endpoint and referer, and it turns on request and response conversion. The site
 * setting is read again inside convertFromResponse to decide which cash currency to copy, so a
 * site switch between sending and receiving changes what is read. A separate factory builds an
 * instance whose listener stores the user info that arrives in the same reply.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.UserInfoManager;

public class GetAssetsRequest extends HttpRequester<GetAssetsRequest.GetAssetsReq, GetAssetsRequest.GetAssetsRes> {

    /**
     * One amount per currency as the server sends it; convertFromResponse reads cny on the default
     * site and usd on the other, so the other cash field is ignored.
     */
    public static class Fund implements INoProguard {
        public double cny;
        public double usd;
        public double btc;
        public double ltc;
    }

    /**
     * net and total are copied unchanged into Assets; the three Fund blocks are split into
     * per-currency Account objects.
     */
    public static class TradeAccount implements INoProguard {
        public Fund available;
        public Fund borrowed;
        public Fund frozen;
        public double net;
        public double total;
    }

    public static class LendAccount implements INoProguard {
        public Fund available;
        public Fund frozen;
        public Fund lent;
        public double total;
    }

    /**
     * Top-level assets block of the reply; both accounts must be present, since
     * convertFromResponse dereferences each one without a null check.
     */
    public static class AssetsResult implements INoProguard {
        public TradeAccount trading_account;
        public LendAccount lending_account;
    }

    public static class GetAssetsReq extends ORequest {

    }

    /**
     * Read only when SiteSettings.isAltSite is true; on any other site these values are never
     * copied and the block may be absent.
     */
    public static class MaxBalance implements INoProguard {
        public double cnyMaxBalance;
        public double btcMaxBalance;
        public double ltcMaxBalance;
        public double btcFutureMaxBalance;
        public double ltcFutureMaxBalance;
    }

    /**
     * Raw reply: assets feeds convertFromResponse, maxBalance is read only on the alternate site,
     * and info is what the listener from getUpdateUserInfoRequest stores.
     */
    public static class GetAssetsRes extends OResponse {
        public AssetsResult assets;
        public MaxBalance maxBalance;
        public UserInfoManager.UserInfo info;
    }

    /**
     * App-side view of the reply with the currency choice already made: each Account's mCNY holds
     * the site's cash amount, CNY on the default site and USD otherwise.
     */
    public static class Assets {

        public static class Account {
            public double mCNY;
            public double mBTC;
            public double mLTC;
        }

        /**
         * Each Account is created up front so convertFromResponse can assign into its fields
         * directly.
         */
        public Account mLendingAvailable = new Account();
        public Account mLendingFrozen = new Account();
        public Account mLendingLent = new Account();
        public Account mTradingAvailable = new Account();
        public Account mTradingFrozen = new Account();
        public Account mTradingBorrowed = new Account();

        /**
         * These four come from MaxBalance, not from the account funds, and stay 0.0 unless the
         * alternate site is active; mTradingBTC and mTradingLTC are therefore maximum balances,
         * separate from the available amounts in mTradingAvailable.
         */
        public double mFutureBTC;
        public double mFutureLTC;

        public double mTradingBTC;
        public double mTradingLTC;
        public double mTradingNet;
        public double mTradingTotal;
        public double mLendingTotal;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";
        // Endpoint and referer follow the site setting at the moment setContext runs; a later site
        // switch does not move an existing instance.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getAssets.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    @Override
    protected GetAssetsReq convertToRequest() {
        // The request carries no fields beyond those inherited from ORequest.
        GetAssetsReq req = new GetAssetsReq();
        return req;
    }

    @Override
    protected Object convertFromResponse(GetAssetsRes response) {
        Assets a = new Assets();
        // Cash comes from cny on the default site and from usd otherwise, while BTC and LTC are
        // read the same way on both sites. Every nested block (assets, each account, each Fund)
        // must be non-null, or this throws NullPointerException.
        a.mTradingAvailable.mCNY = SiteSettings.isDefaultSite(mContext) ? response.assets.trading_account.available.cny : response.assets.trading_account.available.usd;
        a.mTradingAvailable.mBTC = response.assets.trading_account.available.btc;
        a.mTradingAvailable.mLTC = response.assets.trading_account.available.ltc;
        a.mTradingBorrowed.mCNY = SiteSettings.isDefaultSite(mContext) ? response.assets.trading_account.borrowed.cny : response.assets.trading_account.borrowed.usd;
        a.mTradingBorrowed.mBTC = response.assets.trading_account.borrowed.btc;
        a.mTradingBorrowed.mLTC = response.assets.trading_account.borrowed.ltc;
        a.mTradingFrozen.mCNY = SiteSettings.isDefaultSite(mContext) ? response.assets.trading_account.frozen.cny : response.assets.trading_account.frozen.usd;
        a.mTradingFrozen.mBTC = response.assets.trading_account.frozen.btc;
        a.mTradingFrozen.mLTC = response.assets.trading_account.frozen.ltc;
        a.mTradingNet = response.assets.trading_account.net;
        a.mTradingTotal = response.assets.trading_account.total;
        a.mLendingAvailable.mCNY = SiteSettings.isDefaultSite(mContext) ? response.assets.lending_account.available.cny : response.assets.lending_account.available.usd;
        a.mLendingAvailable.mBTC = response.assets.lending_account.available.btc;
        a.mLendingAvailable.mLTC = response.assets.lending_account.available.ltc;
        a.mLendingLent.mCNY = SiteSettings.isDefaultSite(mContext) ? response.assets.lending_account.lent.cny : response.assets.lending_account.lent.usd;
        a.mLendingLent.mBTC = response.assets.lending_account.lent.btc;
        a.mLendingLent.mLTC = response.assets.lending_account.lent.ltc;
        a.mLendingFrozen.mCNY = SiteSettings.isDefaultSite(mContext) ? response.assets.lending_account.frozen.cny : response.assets.lending_account.frozen.usd;
        a.mLendingFrozen.mBTC = response.assets.lending_account.frozen.btc;
        a.mLendingFrozen.mLTC = response.assets.lending_account.frozen.ltc;
        a.mLendingTotal = response.assets.lending_account.total;

        // isAltSite is a separate test from isDefaultSite; only when it returns true are the
        // max-balance fields filled, otherwise they keep their 0.0 defaults.
        if (SiteSettings.isAltSite(getContext())){
            a.mFutureBTC = response.maxBalance.btcFutureMaxBalance;
            a.mTradingLTC = response.maxBalance.ltcMaxBalance;
            a.mTradingBTC = response.maxBalance.btcMaxBalance;
            a.mFutureLTC = response.maxBalance.ltcFutureMaxBalance;
        }

        return a;
    }


    /**
     * Factory for a request that refreshes the stored user profile. No context is set here, so
     * setContext must still be called before the request has a URL.
     */
    public static GetAssetsRequest getUpdateUserInfoRequest() {
        GetAssetsRequest net = new GetAssetsRequest();
        net.addListener(new AbstractNetTask<GetAssetsReq, GetAssetsRes>() {
            // Failures are ignored, and the stored profile stays as it was.
            @Override
            public final void onException(NetTask<GetAssetsReq, GetAssetsRes> net, Exception e) {

            }

            @Override
            public final void onComplete(NetTask<GetAssetsReq, GetAssetsRes> net, GetAssetsRes resp) {
                // The listener receives the raw GetAssetsRes, not the converted Assets, and passes
                // its info to UserInfoManager along with the application instance.
                UserInfoManager.setUserInfo(OKApplication.getInstance(), resp.info);
            }
        });
        return net;
    }
}
