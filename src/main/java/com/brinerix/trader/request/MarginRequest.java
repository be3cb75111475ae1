/*
 * Fetches a user's borrowing overview for one symbol: setContext targets the borrows endpoint on
 * the current site, Req sends the symbol, and Resp gathers borrowed amounts, rate estimates,
 * balances and coupon lists into nested entity types. Coupons implements Parcelable by hand, so
 * its writeToParcel and its Parcel constructor must list the fields in the same order.
 */
package com.brinerix.trader.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class MarginRequest extends HttpRequester<MarginRequest.Req, MarginRequest.Resp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/borrows.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class Req extends ORequest {

        public int symbol;

        public Req(int symbol) {
            this.symbol = symbol;
        }
    }

    public static class Resp extends OResponse {

        public static final int REFERER_ERROR = 10008;
        public static final int REQUEST_ERROR = 10216;
        // 失败
        public static final int MARGIN_FAIL = 100;

        public boolean result;
        public String flag;
        public BorrowsInfoEntity borrowsInfo;
        public FloatRatioEntity floatRatio;
        /**
         * Both coupon lists are created empty when Resp is built, so they are non-null until
         * something assigns over them.
         */
        public ArrayList<Coupons> enabledCoupons = new ArrayList<>();
        public ArrayList<Coupons> overdueCoupons = new ArrayList<>();
        public UserBalanceEntity userBalance;
        public int prN;
        public int errorCode;
        public double lendScale;
        public double minRate;
        public int symbol;//币种
        public int unDealTotal;//未处理借入借出金额
        public int unRepayTotal;//未归还借入借出金额
        public int todayInterest;//今日利息
        public int isopen;

    }

    /**
     * Holds the amounts already borrowed per currency plus the remaining borrowable amount,
     * reached through Resp.borrowsInfo.
     */
    public static class BorrowsInfoEntity {
        public double alreadyBorrowLtc;//已借莱特币
        public double alreadyBorrowCny;//已借人民币
        public double canBorrow;//可借金额
        public double alreadyBorrowBtc;//已借比特币
    }

    /**
     * The show fields are ints rather than booleans, so callers compare them numerically instead
     * of testing them as flags.
     */
    public static class FloatRatioEntity {
        public int showBtc;// BTC是否显示
        public int showLtc;// 莱特币是否显示
        public double estimatedBtc;//预估BTC利率
        public double estimatedLtc;//预估LTC利率
        public String result;
    }

    public static class UserBalanceEntity {
        public double borrowBtcBalance;//借入比特币
        public double borrowLtcBalance; //借入莱特币
        public int userid;
        public double borrowCnyBalance;//借入人民币
    }

    /**
     * A plain data holder; the no-argument constructor leaves every field at its Java default,
     * such as 0, false and 0L.
     */
    public static class Coupons implements Parcelable {
        public double amount;
        public long createdDate;
        public long deadlineDate;
        public double discount;
        public int id;
        public int objectId;
        public boolean overdue;
        public int status;
        public int symbol;
        public int type;
        public long userId;

        public Coupons() {
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.amount);
            dest.writeLong(this.createdDate);
            dest.writeLong(this.deadlineDate);
            dest.writeDouble(this.discount);
            dest.writeInt(this.id);
            dest.writeInt(this.objectId);
            dest.writeInt(this.status);
            dest.writeInt(this.symbol);
            dest.writeInt(this.type);
            dest.writeLong(this.userId);
            if (this.overdue) {
                dest.writeInt(1);
            } else {
                dest.writeInt(0);
            }
        }

        /**
         * Mirrors writeToParcel by reading each value in the same order, then maps the trailing
         * int back to overdue, treating 1 as true and any other value as false.
         */
        protected Coupons(Parcel in) {
            this.amount = in.readDouble();
            this.createdDate = in.readLong();
            this.deadlineDate = in.readLong();
            this.discount = in.readDouble();
            this.id = in.readInt();
            this.objectId = in.readInt();
            this.status = in.readInt();
            this.symbol = in.readInt();
            this.type = in.readInt();
            this.userId = in.readLong();
            if (in.readInt() == 1) {
                this.overdue = true;
            } else {
                this.overdue = false;
            }
        }

        /**
         * Android uses this creator to rebuild Coupons from a Parcel and to allocate typed arrays;
         * newArray returns an array of nulls of the requested size.
         */
        public static final Parcelable.Creator<Coupons> CREATOR = new Parcelable.Creator<Coupons>() {
            @Override
            public final Coupons createFromParcel(Parcel source) {
                return new Coupons(source);
            }

            @Override
            public final Coupons[] newArray(int size) {
                return new Coupons[size];
            }
        };
    }

}
