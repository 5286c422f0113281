package com.Renrivo.android.chayns.calls.data;

public class BleDevice {

    private String name;
    private String macAddress;

    public BleDevice(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }
}
