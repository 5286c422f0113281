/*
 * Describes what a scan should look for: a service UUID that becomes an Android ScanFilter, plus a
 * readCharacteristicUuidList carried alongside it. Instances are made through Builder and can be
 * passed in Parcels, where writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

public class BleScanFilter implements Parcelable {
    private ParcelUuid serviceUuid;
    private List<ParcelUuid> readCharacteristicUuidList;

    BleScanFilter(Builder builder) {
        // The builder's list is stored as is, not copied, so later changes to a list passed to
        // setReadCharacterUuidList show through here.
        serviceUuid = builder.serviceUuid;
        readCharacteristicUuidList = builder.readCharacteristicUuidList;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    ScanFilter getScanFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setServiceUuid(serviceUuid);

        return builder.build();
    }

    private BleScanFilter(Parcel in) {
        // Reads in the order writeToParcel wrote: service UUID first, then the list.
        serviceUuid = in.readParcelable(ParcelUuid.class.getClassLoader());
        readCharacteristicUuidList = new ArrayList<>();
        in.readList(readCharacteristicUuidList, List.class.getClassLoader());
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public List<ParcelUuid> getReadCharacteristicUuidList() {
        return readCharacteristicUuidList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(serviceUuid, flags);
        dest.writeList(readCharacteristicUuidList);
    }

    public static final Parcelable.Creator<BleScanFilter> CREATOR = new Parcelable.Creator<BleScanFilter>() {
        public BleScanFilter createFromParcel(Parcel in) {
            return new BleScanFilter(in);
        }

        public BleScanFilter[] newArray(int size) {
            return new BleScanFilter[size];
        }
    };

    public static final class Builder {
        private ParcelUuid serviceUuid = null;
        private List<ParcelUuid> readCharacteristicUuidList = new ArrayList<>();

        /**
         * only devices that advertise this service are found in scan
         */
        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setReadCharacterUuidList(List<ParcelUuid> readCharacteristicUuidList) {
            // A null list is ignored and the empty default kept, so getReadCharacteristicUuidList
            // never returns null for built filters.
            if (readCharacteristicUuidList != null) this.readCharacteristicUuidList = readCharacteristicUuidList;
            return this;
        }

        public BleScanFilter build() {
            return new BleScanFilter(this);
        }
    }
}
