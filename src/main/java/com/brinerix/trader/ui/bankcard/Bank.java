package com.brinerix.trader.ui.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.BankListRequest;

/**
 * Parcelable bank entry for the bank selector, copied from a BankListRequest.Bank. The "other"
 * entry built from a name alone has id 0, which BankResources shows as bank_other with the
 * default icon.
 */
public class Bank implements Parcelable, INoProguard {
    private long id;
    private String name;

    public Bank(BankListRequest.Bank bank) {
        this.id = bank.id;
        this.name = bank.name;
    }

    public Bank(String name) {
        this.id = 0;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    protected Bank(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel source) {
            return new Bank(source);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };
}
