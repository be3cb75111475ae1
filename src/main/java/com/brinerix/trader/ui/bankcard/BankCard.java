/*
 * Holds one saved withdrawal card as eleven plain fields so it can travel between Android
 * components as a Parcelable. It also converts field by field to and from the withdraw request's
 * OutCnyAddress type. The OutCnyAddress constructor and toOutCnyAddress copy the same eleven
 * fields in both directions. writeToParcel and the Parcel constructor must write and read those
 * fields in the same order.
 */
package com.brinerix.trader.ui.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.AccountControllerWithdrawCNYRequest;

public class BankCard implements Parcelable, INoProguard {
    private String account;
    private String bank;
    private long bankId;
    private String isLast;
    private String payee;
    private String status;
    private int id;
    private long modifyDate;
    private int outType;
    private int userId;
    private long createdDate;

    /**
     * The empty constructor leaves every string null and every number 0, so getAccount returns ""
     * until an account is set.
     */
    public BankCard() {
    }

    /**
     * Copies all eleven fields one to one from the request's card. Passing a null card throws
     * NullPointerException on the first field read.
     */
    public BankCard(AccountControllerWithdrawCNYRequest.OutCnyAddress card) {
        this.account = card.account;
        this.bank = card.bank;
        this.bankId = card.bankId;
        this.isLast = card.isLast;
        this.payee = card.payee;
        this.status = card.status;
        this.id = card.id;
        this.modifyDate = card.modifyDate;
        this.outType = card.outType;
        this.userId = card.userId;
        this.createdDate = card.createdDate;
    }

    /**
     * Returns a new OutCnyAddress on each call, so changing the returned object does not change
     * this card.
     */
    public AccountControllerWithdrawCNYRequest.OutCnyAddress toOutCnyAddress() {
        AccountControllerWithdrawCNYRequest.OutCnyAddress card = new AccountControllerWithdrawCNYRequest.OutCnyAddress();
        card.account = this.account;
        card.bank = this.bank;
        card.bankId = this.bankId;
        card.isLast = this.isLast;
        card.payee = this.payee;
        card.status = this.status;
        card.id = this.id;
        card.modifyDate = this.modifyDate;
        card.outType = this.outType;
        card.userId = this.userId;
        card.createdDate = this.createdDate;
        return card;
    }

    /**
     * A null account reads as "". Every "&nbsp;" is removed, so "6222&nbsp;0000" reads as
     * "62220000". The stored field keeps the raw value, and the parcel and toOutCnyAddress carry
     * that raw value.
     */
    public String getAccount() {
        if (account == null) {
            return "";
        }
        return account.replace("&nbsp;", "");
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public long getBankId() {
        return bankId;
    }

    public void setBankId(long bankId) {
        this.bankId = bankId;
    }

    public String getIsLast() {
        return isLast;
    }

    public void setIsLast(String isLast) {
        this.isLast = isLast;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public int getOutType() {
        return outType;
    }

    public void setOutType(int outType) {
        this.outType = outType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no special content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format and must match the read order in the Parcel
        // constructor exactly. If a long and an int swapped places here but not there, every later
        // field would be read from the wrong bytes.
        dest.writeString(this.account);
        dest.writeString(this.bank);
        dest.writeLong(this.bankId);
        dest.writeString(this.isLast);
        dest.writeString(this.payee);
        dest.writeString(this.status);
        dest.writeInt(this.id);
        dest.writeLong(this.modifyDate);
        dest.writeInt(this.outType);
        dest.writeInt(this.userId);
        dest.writeLong(this.createdDate);
    }

    /**
     * Reads in the same order writeToParcel writes. A string that was null when written comes back
     * as null.
     */
    protected BankCard(Parcel in) {
        this.account = in.readString();
        this.bank = in.readString();
        this.bankId = in.readLong();
        this.isLast = in.readString();
        this.payee = in.readString();
        this.status = in.readString();
        this.id = in.readInt();
        this.modifyDate = in.readLong();
        this.outType = in.readInt();
        this.userId = in.readInt();
        this.createdDate = in.readLong();
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild BankCard instances, for example when one is
     * taken back out of an Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<BankCard> CREATOR = new Parcelable.Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel source) {
            return new BankCard(source);
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };
}
