// Stand-in for the SumUp merchant SDK's TransactionInfo (not served): payment; no transaction is ever made.
package com.sumup.merchant.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        public TransactionInfo createFromParcel(Parcel in) { return new TransactionInfo(); }
        public TransactionInfo[] newArray(int size) { return new TransactionInfo[size]; }
    };
}
