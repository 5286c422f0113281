/*
 * Holds the configuration for a BLE scan session: scan and match modes, a list of BleScanFilter
 * entries, timing values for scan periods, pauses, total duration and connect timeout, and whether
 * the scanning service runs in the background or in the foreground with a notification. Instances
 * come from the no-arg constructor with the defaults, from the Builder, or from a Parcel. The
 * first two paths build a platform ScanSettings carrying only the scan mode, and the Parcel path
 * restores the written one. writeToParcel and the Parcel constructor must handle the fields in the
 * same order. Package-private getters convert the stored filters to platform ScanFilter objects
 * and look up read characteristics by service UUID.
 */
package com.Renrivo.labs.blescanner;

import android.annotation.TargetApi;
import android.app.Notification;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleScanSettings implements Parcelable {

    /**
     * Defaults are shared by the field initializers here and in Builder, so every creation path
     * starts from the same values.
     */
    public static final int DEFAULT_MATCH_MODE = 1;
    public static final int DEFAULT_SCAN_MODE = 2;
    public static final int DEFAULT_SCAN_PERIOD_MS = 8000;
    /**
     * A total scan duration of 0 means no automatic stop; BleScanner only arms its stop timer when
     * this value is above 0.
     */
    public static final int DEFAULT_TOTAL_SCAN_DURATION_MS = 0;
    public static final int DEFAULT_SCANNING_PAUSE_MS = 250;
    public static final int DEFAULT_CONNECTING_TIMEOUT_MS = 10000;
    /**
     * Values stored in serviceType; setForegroundService pairs the foreground value with a
     * notification.
     */
    public static final int SERVICE_TYPE_BACKGROUND = 0;
    public static final int SERVICE_TYPE_FOREGROUND = 1;

    @SerializedName("scanMode")
    private int scanMode = DEFAULT_SCAN_MODE;

    @SerializedName("matchMode")
    private int matchMode = DEFAULT_MATCH_MODE;

    /**
     * The no-arg and Parcel constructors start this as a new list; through the Builder it is
     * whatever list the Builder held.
     */
    private List<BleScanFilter> scanFilterList;

    @SerializedName("scanningPeriodMs")
    private int scanningPeriodMs = DEFAULT_SCAN_PERIOD_MS;

    @SerializedName("totalScanDurationMs")
    private int totalScanDurationMs = DEFAULT_TOTAL_SCAN_DURATION_MS;

    @SerializedName("connectingTimeoutMs")
    private int connectingTimeoutMs = DEFAULT_CONNECTING_TIMEOUT_MS;

    @SerializedName("scanningPauseMs")
    private int scanningPauseMs = DEFAULT_SCANNING_PAUSE_MS;

    @SerializedName("serviceType")
    private int serviceType = SERVICE_TYPE_BACKGROUND;

    /**
     * Only set through setForegroundService; it stays null when the Builder never received a
     * notification.
     */
    private Notification serviceNotification = null;

    /**
     * Built from scanMode by the no-arg and Builder constructors and restored as-is from a Parcel;
     * only the scan mode reaches the platform builder, not matchMode.
     */
    private ScanSettings scanSettings;

    static final int MAX_TRY_COUNT_DISCOVERING_SERVICES = 3;
    static final String INTENT_EXTRA_NAME = "scanSettings";

    /**
     * Relies on the field initializers for every value except the filter list and the platform
     * settings.
     */
    public BleScanSettings() {
        scanFilterList = new ArrayList<>();
        scanSettings = new ScanSettings.Builder().setScanMode(scanMode).build();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private BleScanSettings(Builder builder) {
        this.scanMode = builder.scanMode;
        this.matchMode = builder.matchMode;
        // The Builder's list is assigned, not copied, so later changes to a list passed to
        // setScanFilterList show up in this instance.
        this.scanFilterList = builder.scanFilterList;
        this.scanningPeriodMs = builder.scanningPeriodMs;
        this.totalScanDurationMs = builder.totalScanDurationMs;
        this.connectingTimeoutMs = builder.connectingTimeoutMs;
        this.scanningPauseMs = builder.scanningPauseMs;
        this.serviceType = builder.serviceType;
        this.serviceNotification = builder.serviceNotification;
        this.scanSettings = new ScanSettings.Builder().setScanMode(scanMode).build();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private BleScanSettings(Parcel in) {
        // Reads in exactly the order writeToParcel writes: scanMode, matchMode, filter list,
        // period, total duration, connect timeout, pause, service type, notification, platform
        // settings; any change on one side must be mirrored on the other.
        this.scanMode = in.readInt();
        this.matchMode = in.readInt();
        this.scanFilterList = new ArrayList<>();
        // readList fills the fresh list, using this class's loader to recreate the BleScanFilter
        // entries.
        in.readList(this.scanFilterList, getClass().getClassLoader());
        this.scanningPeriodMs = in.readInt();
        this.totalScanDurationMs = in.readInt();
        this.connectingTimeoutMs = in.readInt();
        this.scanningPauseMs = in.readInt();
        this.serviceType = in.readInt();
        this.serviceNotification = in.readParcelable(Notification.class.getClassLoader());
        this.scanSettings = in.readParcelable(ScanSettings.class.getClassLoader());
    }

    public static final Parcelable.Creator<BleScanSettings> CREATOR
            = new Parcelable.Creator<BleScanSettings>() {
        @Override
        public BleScanSettings createFromParcel(Parcel in) {
            return new BleScanSettings(in);
        }

        @Override
        public BleScanSettings[] newArray(int size) {
            return new BleScanSettings[size];
        }
    };

    /**
     * Fluent builder; every setter returns this so calls can be chained, and values never set keep
     * the class defaults.
     */
    public static final class Builder {
        private int scanMode = DEFAULT_SCAN_MODE;
        private int matchMode = DEFAULT_MATCH_MODE;
        private int scanningPeriodMs = DEFAULT_SCAN_PERIOD_MS;
        private int totalScanDurationMs = DEFAULT_TOTAL_SCAN_DURATION_MS;
        private int connectingTimeoutMs = DEFAULT_CONNECTING_TIMEOUT_MS;
        private int scanningPauseMs = DEFAULT_SCANNING_PAUSE_MS;
        private int serviceType = SERVICE_TYPE_BACKGROUND;
        private Notification serviceNotification;
        private List<BleScanFilter> scanFilterList;

        public Builder() {
            this.scanFilterList = new ArrayList<>();
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setMatchMode(int matchMode) {
            this.matchMode = matchMode;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setScanningPeriodMs(int scanningPeriodMs) {
            this.scanningPeriodMs = scanningPeriodMs;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setScanningPauseMsBetweenPeriods(int scanningPauseMs) {
            this.scanningPauseMs = scanningPauseMs;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setTotalScanDurationMs(int totalScanDurationMs) {
            this.totalScanDurationMs = totalScanDurationMs;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setConnectingTimeoutMs(int connectingTimeoutMs) {
            this.connectingTimeoutMs = connectingTimeoutMs;
            return this;
        }

        /**
         * Replaces any earlier filters with a new one-element list rather than appending to them.
         */
        public Builder setScanFilter(BleScanFilter scanFilter) {
            this.scanFilterList = new ArrayList<>();
            this.scanFilterList.add(scanFilter);
            return this;
        }

        /**
         * Stores the given list by reference, replacing any filter set before.
         */
        public Builder setScanFilterList(List<BleScanFilter> scanFilterList) {
            this.scanFilterList = scanFilterList;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setBackgroundService() {
            this.serviceType = SERVICE_TYPE_BACKGROUND;
            return this;
        }

        /**
         * Stores the notification together with the foreground type; setBackgroundService later
         * changes only the type and keeps this notification.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setForegroundService(Notification serviceNotification) {
            this.serviceType = SERVICE_TYPE_FOREGROUND;
            this.serviceNotification = serviceNotification;
            return this;
        }

        public BleScanSettings build() {
            return new BleScanSettings(this);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public int getScanMode() {
        return scanMode;
    }

    @SuppressWarnings("WeakerAccess")
    public int getMatchMode() {
        return matchMode;
    }

    /**
     * Builds a new list of platform ScanFilter objects, one per stored filter in the same order;
     * an empty filter list gives an empty list.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    List<ScanFilter> getScanFilterList() {
        List<ScanFilter> scanFilterList = new ArrayList<>();

        for (BleScanFilter bleScanFilter: this.scanFilterList) {
            scanFilterList.add(bleScanFilter.getScanFilter());
        }

        return scanFilterList;
    }

    @SuppressWarnings("WeakerAccess")
    public int getScanningPeriodMs() {
        return scanningPeriodMs;
    }

    @SuppressWarnings("WeakerAccess")
    public int getConnectingTimeoutMs() {
        return connectingTimeoutMs;
    }

    @SuppressWarnings("WeakerAccess")
    public int getTotalScanDurationMs() {
        return totalScanDurationMs;
    }

    @SuppressWarnings("WeakerAccess")
    public int getScanningPauseMs() {
        return scanningPauseMs;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    ScanSettings getScanSettings() {
        return scanSettings;
    }

    public Notification getServiceNotification() {
        return serviceNotification;
    }

    @SuppressWarnings("WeakerAccess")
    public int getServiceType() {
        return serviceType;
    }

    /**
     * Returns the read-characteristic list of the first filter whose service UUID matches,
     * compared as lower-cased strings; filters without a service UUID are skipped, and no match
     * gives a new empty list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    List<ParcelUuid> getReadCharacteristics(UUID serviceUuid) {
        for (BleScanFilter bleScanFilter : scanFilterList) {
            if (bleScanFilter.getServiceUuid() != null && bleScanFilter.getServiceUuid().toString().toLowerCase().equals(serviceUuid.toString().toLowerCase())) {
                return bleScanFilter.getReadCharacteristicUuidList();
            }
        }

        return new ArrayList<>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String toString() {
        // Each filter's text is followed by ", ", so the filter part ends with a separator before
        // "scanMode"; the notification and platform settings are not included.
        String filterListDescription = "";
        for (BleScanFilter bleScanFilter : scanFilterList) {
            filterListDescription += bleScanFilter.toString() + ", ";
        }

        return "BleScanSettings: filterList: " + filterListDescription + "scanMode: " + scanMode + ", matchMode: " +
            matchMode + ", scanningPeriodMs: " + scanningPeriodMs + ", " +
                "totalScanDurationMs: " + totalScanDurationMs + ", connectingTimeoutMs: " + connectingTimeoutMs +
                ", scanningPauseMs: " + scanningPauseMs + ", serviceType: " + serviceType;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scanMode);
        dest.writeInt(this.matchMode);
        dest.writeList(this.scanFilterList);
        dest.writeInt(this.scanningPeriodMs);
        dest.writeInt(this.totalScanDurationMs);
        dest.writeInt(this.connectingTimeoutMs);
        dest.writeInt(this.scanningPauseMs);
        dest.writeInt(this.serviceType);
        dest.writeParcelable(this.serviceNotification, flags);
        dest.writeParcelable(this.scanSettings, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
