/*
 * Loads per-symbol withdrawal limits, fee bounds, several flags and saved addresses from a
 * site-dependent withdrawBtcV3.do address. Resp exposes these values with the usual resultCode
 * test and error mapping. Address implements Parcelable, so a chosen address can be written to a
 * Parcel and rebuilt from it.
 */
package com.brinerix.trader.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class WithdrawalBtcPre extends HttpRequester<WithdrawalBtcPre.Req, WithdrawalBtcPre.Resp> {

  @Override
  public void setContext(Context context) {
    super.setContext(context);
    mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/withdrawBtcV3.do";
    mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-com.example";
  }

  public static class Req extends ORequest {
    public int symbol;

    public Req(int symbol) {
      this.symbol = symbol;
    }
  }

  public static class Resp extends OResponse {
    public boolean result;
    public int resultCode;
    public int errorNum;
    public double dayWithdrawMax;
    public double defaultWithdrawNetFee;
    public boolean isLend;
    public int authTrade;
    public boolean isCustomerCommit;
    /**
     * outMultiAddress holds a single Address and outMultiAddressList a list of them; both use the
     * Parcelable Address type below.
     */
    public Address outMultiAddress;
    public boolean isVerifyEmail;
    public ArrayList<Address> outMultiAddressList;
    public double minWithdrawNetFee;
    public int msgType;
    public double singleWithdrawMax;
    public double maxWithdrawNetFee;
    public boolean isHaveSixConfirm;
    public double resultMoney;
    public double withdrawMultiMax;
    public int errorCode;

    public boolean isSuccess() {
      return resultCode == 0;
    }

    /**
     * Unlike the other withdrawal responses, the default branch returns withdrawal_btc_err_100. An
     * unlisted code, and 0, therefore show the same text as code 100.
     */
    public String getErrMsg(Context context) {
      switch (resultCode) {
        case 100:	return context.getString(R.string.withdrawal_btc_err_100);
        case 10008:	return context.getString(R.string.withdrawal_btc_err_10008);
        case 10216:	return context.getString(R.string.withdrawal_btc_err_10216);
        default:	return context.getString(R.string.withdrawal_btc_err_100);
      }
    }

  }

  public static class Address implements Parcelable, INoProguard {
    public String address;
    public long createdDate;
    public int id;
    public String isLast;
    public long modifyDate;
    public int status;
    public int symbol;
    public String title;
    public long userId;
    public int targetType;
    public int emailTime;

    /**
     * Reads fields in exactly the order writeToParcel writes them: string, long, int, string,
     * long, int, int, string, long, int, int. Adding or reordering a field in one method but not
     * the other misreads every later value.
     */
    protected Address(Parcel in) {
    	address = in.readString();
    	createdDate = in.readLong();
    	id = in.readInt();
    	isLast = in.readString();
    	modifyDate = in.readLong();
    	status = in.readInt();
    	symbol = in.readInt();
    	title = in.readString();
    	userId = in.readLong();
    	targetType = in.readInt();
    	emailTime = in.readInt();
    }
    
    /**
     * The Parcel constructor is protected, so this is the only public way to create an empty
     * Address.
     */
    public Address() {}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract the Parcel constructor reads back; flags is not used.
		dest.writeString(address);
		dest.writeLong(createdDate);
		dest.writeInt(id);
		dest.writeString(isLast);
		dest.writeLong(modifyDate);
		dest.writeInt(status);
		dest.writeInt(symbol);
		dest.writeString(title);
		dest.writeLong(userId);
		dest.writeInt(targetType);
		dest.writeInt(emailTime);
	}

    /**
     * Android looks up this static CREATOR field to rebuild Address objects. createFromParcel
     * delegates to the protected constructor, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		@Override
		public final Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public final Address[] newArray(int size) {
			return new Address[size];
		}
	};
}

}
