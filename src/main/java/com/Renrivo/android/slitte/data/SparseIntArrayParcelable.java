package com.Renrivo.android.slitte.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

public class SparseIntArrayParcelable extends SparseIntArray implements Parcelable {

    public SparseIntArrayParcelable(SparseIntArray source) {
        for (int i = 0; i < source.size(); i++) put(source.keyAt(i), source.valueAt(i));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (int i = 0; i < size(); i++) {
            dest.writeInt(keyAt(i));
            dest.writeInt(valueAt(i));
        }
    }

    public static final Creator<SparseIntArrayParcelable> CREATOR = new Creator<SparseIntArrayParcelable>() {
        @Override
        public SparseIntArrayParcelable createFromParcel(Parcel in) {
            SparseIntArray array = new SparseIntArray();
            for (int i = in.readInt(); i > 0; i--) array.put(in.readInt(), in.readInt());
            return new SparseIntArrayParcelable(array);
        }

        @Override
        public SparseIntArrayParcelable[] newArray(int size) {
            return new SparseIntArrayParcelable[size];
        }
    };
}
