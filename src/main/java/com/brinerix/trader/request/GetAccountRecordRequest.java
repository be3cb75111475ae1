/*
 * Fetches one page of the account's transaction history by POST and turns each raw RecordListItem
 * into an AccountRecord of display strings. SiteSettings.isDefaultSite picks the base URL and
 * referer, and the same check picks which type-name resources and which fiat balance are shown.
 * Type names are looked up by reflection on R.string, with separate names for sub-account
 * transfers seen by a sub user. Any lookup or parse failure falls back to a placeholder string
 * instead of failing the whole page.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.UserInfoManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GetAccountRecordRequest extends
        HttpRequester<GetAccountRecordRequest.GetAccountRecordReq, GetAccountRecordRequest.GetAccountRecordRes> {

    public static class GetAccountRecordReq extends ORequest {
        public static final int TYPE_ALL = 0;
        public static final int BTC_BUY = 1;
        public static final int BTC_SELL = 2;
        public static final int BTC_RECHARGE = 3;
        public static final int BTC_WITHDRAW = 4;
        public static final int USD_recharge = 5;
        public static final int USD_WITHDRAW = 6;
        public static final int BTC_FEE = 7;
        public static final int USD_FEE = 8;
        public static final int LTC_BUY = 14;
        public static final int LTC_SELL = 15;
        public static final int LTC_RECHARGE = 16;
        public static final int LTC_WITHDRAW = 17;
        public static final int LTC_FEE = 18;
        public static final int TASK_AWARD = 99;
        /**
         * The six sub-account transfer codes, 47 to 52, form the contiguous range that
         * convertFromResponse checks with typeCode > 46 && typeCode < 53.
         */
        public static final int LTC_INTO_SUB = 49;
        public static final int LTC_FROM_SUB = 50;
        public static final int USD_INTO_SUB = 51;
        public static final int USD_FROM_SUB = 52;
        public static final int BTC_INTO_SUB = 47;
        public static final int BTC_FROM_SUB = 48;
        /**
         * <pre>
         * 0=全部、
         * 1=BTC买入
         * 2=BTC卖出
         * 3=BTC充值
         * 4=BTC提|，
         * 5=USD充值、
         * 6=USD提|、
         * 7=BTC手续费
         * 8=USD手续费
         *14=LTC买入
         *15=LTC卖出
         *16=LTC充值
         *17=LTC提币
         *18=LTC手续费
         *49=LTC转入子账户
         *50=LTC转出子账户
         *51=USD 转入子账户
         *52=USD 转出子账户
         *47=BTC 转入子账户
         *48=BTC 转出子账户
         * </pre>
         */
        public int recordType; // 记录类型
        public int currentPage; // 当前页
        /**
         * 分页长度，每页长度最大只能为20
         */
        public int pageLength;

        /**
         * Defaults request the first page of all record types at the documented maximum length of
         * 20.
         */
        public GetAccountRecordReq() {
            recordType = TYPE_ALL;
            currentPage = 1;
            pageLength = 20;
        }

    }

    public static class GetAccountRecordRes extends OResponse {
        public int total;
        public int currentPage;
        public int pageLength;
        public ArrayList<RecordListItem> accountRecords;
    }

    public static class RecordListItem implements INoProguard {
        public long date; // 标识
        /**
         * amount and turnover arrive as strings and are parsed during conversion. date is a long
         * handed to NumberFormats.formatDateTime.
         */
        public String amount; // 金额
        public String symbol; //类型
        public String turnover; // 服务费
        public double ltcBalance; // 莱特币余额
        public double btcBalance; // 比特币余额
        public double cnyBalance; // 人民币余额
        public double usdBalance; // USD余额
        public int typeCode; // 类型
        public long id; // 账户记录表Id
        public double price; // 兑换价格
    }

    /**
     * Display form of one record. Every field except mId is a preformatted String, and mCNYBalance
     * holds the CNY balance on the default site but the USD balance elsewhere.
     */
    public static class AccountRecord {
        public String mSymbol; //类型
        public long mId;
        public String mAmount;
        public String mTurnover;
        public String mType;
        public String mDate;
        public String mLTCBalance;
        public String mBTCBalance;
        public String mCNYBalance;
    }

    /**
     * Returns an ArrayList of AccountRecord in the server's order instead of the response object,
     * so total and paging fields are not passed on.
     */
    @Override
    protected Object convertFromResponse(GetAccountRecordRes response) {
        ArrayList<AccountRecord> accountRecords = new ArrayList<AccountRecord>();
        int count = response.accountRecords.size();
        for (int i = 0; i < count; i++) {
            RecordListItem recordItem = response.accountRecords.get(i);
            AccountRecord record = new AccountRecord();
            record.mId = recordItem.id;
            try {
                Field field = null;
                String name;
                // Sub-account transfer codes get their own strings only for a sub user; a main
                // user sees the same codes under the plain names.
                if (UserInfoManager.getUserInfo(getContext()).isSubUser && recordItem.typeCode > 46
                        && recordItem.typeCode < 53) {
                    if (SiteSettings.isDefaultSite(mContext)) {
                        // Example: a sub user with typeCode 49 on the default site gets
                        // account_record_type_49_sub, and account_record_type_49_usd_sub on
                        // another site. A main user on another site gets
                        // account_record_type_49_usd.
                        name = "account_record_type_" + recordItem.typeCode + "_sub";
                        // Class.getField throws NoSuchFieldException when no such resource exists,
                        // and the catch below turns that into an empty type, so an unknown
                        // typeCode still yields a row.
                        field = R.string.class.getField(name);
                    } else {
                        name = "account_record_type_" + recordItem.typeCode + "_usd_sub";
                        field = R.string.class.getField(name);

                    }

                } else {
                    if (SiteSettings.isDefaultSite(mContext)) {
                        name = "account_record_type_" + recordItem.typeCode;
                        field = R.string.class.getField(name);

                    } else {
                        name = "account_record_type_" + recordItem.typeCode + "_usd";
                        field = R.string.class.getField(name);

                    }
                }
                if (field == null) {
                    record.mType = "";
                } else {
                    // field.getInt(null) reads the static int resource id, which getString
                    // resolves to localized text.
                    record.mType = mContext.getString(field.getInt(null));
                }

            } catch (Exception e) {
                record.mType = "";
            }
            record.mDate = NumberFormats.formatDateTime(recordItem.date);
            record.mSymbol = recordItem.symbol;
            // A missing or empty amount shows as "0", while an unparseable one shows as "".
            if (recordItem.amount == null || "".equals(recordItem.amount)) {
                record.mAmount = "0";
            } else {
                try {
                    double amount = Double.parseDouble(recordItem.amount);
                    // Only strictly positive amounts get a "+" prefix, so "12.5" is shown as "+"
                    // plus its six-decimal form. Zero and "-3" are formatted with no added sign.
                    if (amount > 0) {
                        record.mAmount = "+" + NumberFormats.formatSixDecimals(amount);
                    } else {
                        record.mAmount = NumberFormats.formatSixDecimals(amount);
                    }
                } catch (Exception e) {
                    record.mAmount = "";
                }

            }

            // Unlike amount, a missing turnover shows as an empty string, not "0". Parsed values
            // use four decimals with the same "+" rule.
            if (recordItem.turnover == null || "".equals(recordItem.turnover)) {
                record.mTurnover = "";
            } else {
                try {
                    double turnOver = Double.parseDouble(recordItem.turnover);
                    if (turnOver > 0) {
                        record.mTurnover = "+" + NumberFormats.formatFourDecimalsAlt(turnOver);
                    } else {
                        record.mTurnover = NumberFormats.formatFourDecimalsAlt(turnOver);

                    }
                } catch (Exception e) {
                    record.mTurnover = "";
                }
            }
            record.mBTCBalance = NumberFormats.formatSixDecimals(recordItem.btcBalance);
            record.mLTCBalance = NumberFormats.formatSixDecimals(recordItem.ltcBalance);
            // The same site check as the URL picks the balance: cnyBalance on the default site,
            // usdBalance otherwise, both with four decimals.
            record.mCNYBalance = NumberFormats.formatFourDecimalsAlt(
                    SiteSettings.isDefaultSite(mContext) ? recordItem.cnyBalance : recordItem.usdBalance);
            accountRecords.add(record);
        }
        return accountRecords;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Set alongside the convertFromResponse override. The URL and referer are chosen by the
        // same site check, so the default site pairs its API base with its own referer, and other
        // sites pair the other base with the global referer.
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM)
                + "/getAccountRecordHistory.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trade-cn.example" : "www.trade-global.example";
    }
}
