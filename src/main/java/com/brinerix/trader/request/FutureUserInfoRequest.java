/*
 * Fetches the futures account summary: per-coin Account records with their per-contract
 * AccountContractInfo rows, the margin mode, openable and transferable balances, leverage and
 * display settings. convertFromResponse returns the response object it is given, so callers
 * receive the FutureUserInfoRes itself.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;

import java.util.ArrayList;

public class FutureUserInfoRequest extends
        FutureNetHelper<FutureUserInfoRequest.FutureUserInfoReq, FutureUserInfoRequest.FutureUserInfoRes> {

    public static class FutureUserInfoReq extends ORequest {
        public FutureUserInfoReq() {
        }
    }

    public static class FutureUserInfoRes extends OResponse {
        /**
         * 合约交易者成为高级交易者需要交保证金，分为全仓和逐仓，合约交易者可以根据自身情况选择保证金类型。
         * 切换为全仓保证金时，不需要在个人账户中固定保证金，保证金水平是根据您账户的资产情况浮动。
         * 切换为逐仓保证金时，需要在您个人账户中固定保证金，保证金水平不会随您的资产水平浮动
         */
        public Info info;

        public FutureUserInfoRes() {
        }
    }

    /**
     * Top-level settings and per-coin accounts. bondType is compared against
     * BOND_TYPE_CROSS_MARGIN and BOND_TYPE_FIXED_MARGIN, and FutureHoldingRes uses the
     * cross-margin constant as its own default.
     */
    public static class Info implements INoProguard {
        public Account btc;
        public Account ltc;

        /**
         * 保证金类型(固定保证金 全仓保证金)
         */
        public int bondType;

        /**
         * Values of bondType; any other value, such as 0, matches neither constant.
         */
        public static final int BOND_TYPE_CROSS_MARGIN = 1;
        public static final int BOND_TYPE_FIXED_MARGIN = 2;

        /**
         * 可用来开仓的保证金
         */
        public double availableOpenBtc;

        /**
         * 可用来开仓的保证金
         */
        public double availableOpenLtc;
        /**
         * 可用来划转到币币账户保证金
         */
        public double availableBtc;
        /**
         * 可用来划转到币币账户保证金
         */
        public double availableLtc;
        public long settingflag; //标志字段 0=默认,1=只有下单的时候才做下单结果的提示
        public int currencySymbol; //默认的币种显示：0=人民币、1=美元
        public int contractSymbol; //币种合约：1=比特币、2=莱特币
        public int btc_leverRate; // btc当前杠杆倍数
        public int ltc_leverRate; // ltc当前杠杆倍数
        public int masterAccountId; //主帐号Id，值为0表示是主帐号，子帐号的值为主帐号Id
        public int isAutoConvert; //自动换仓和平仓

        public final static int AUTO_CONVERT_NO = 0;//不进行自动转仓、平仓
        public final static int AUTO_CONVERT_YES = 1;//进行自动转仓、平仓

        public Info() {
        }
    }

    /**
     * Totals for one coin. contracts starts as an empty list rather than null, so iterating it
     * needs no null check when no contracts are listed.
     */
    public static class Account implements INoProguard {
        /**
         * 账户权益=fundvalue -账户亏损+账户盈利
         */
        public double accountRights;
        /**
         * 可用资金
         */
        public double balance;
        public ArrayList<AccountContractInfo> contracts = new ArrayList<AccountContractInfo>();
        /**
         * 总保证金=总资产 -可用资金
         */
        public double keepDeposit;
        public double profit;
        /**
         * 人民币总盈亏
         */
        public double profitReal;
        public double rights;// 权益
        public double riskRate;// 风险率

        public double unprofit;
        public double profitUnreal;// 可用盘亏
    }

    public static class AccountContractInfo implements INoProguard {
        public long contractid;
        /**
         * 可用保证金
         */
        public double available;
        /**
         * 账户余额
         */
        public double balance;
        /**
         * 固定保证金1、全仓保证金2、逐仓保证金
         */
        public double bond;
        /**
         * 已实现盈亏
         */
        public double profit;
        /**
         * 冻结保证金
         */
        public double freeze;
        /**
         * 未实现盈亏
         */
        public double unprofit;

    }

    /**
     * Returns the same object it receives; nothing is derived or cached here, unlike the holdings
     * and ticker requests.
     */
    @Override
    protected Object convertFromResponse(FutureUserInfoRes response) {
        return response;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mResponseConvertible = true;
        mUrl = URL_OKCOIN_COM + "/future/api/userinfo.do";
        mReferer = "www.trade-global.example";
    }
}
