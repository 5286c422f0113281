package com.Renrivo.android.beacon.models;

public class SlitteBeacon {

    private String bluetoothAddress;
    private String uuid;
    private int major;
    private int minor;
    private int tobitMajor;
    private int tobitMinor;
    private long lastFound;

    public SlitteBeacon(String bluetoothAddress, String uuid, int major, int minor) {
        this.bluetoothAddress = bluetoothAddress;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTobitMajor() {
        return tobitMajor;
    }

    public void setTobitMajor(int tobitMajor) {
        this.tobitMajor = tobitMajor;
    }

    public int getTobitMinor() {
        return tobitMinor;
    }

    public void setTobitMinor(int tobitMinor) {
        this.tobitMinor = tobitMinor;
    }

    public long getLastFound() {
        return lastFound;
    }

    public void setLastFound(long lastFound) {
        this.lastFound = lastFound;
    }
}
